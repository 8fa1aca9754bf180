package com.bralevex.library.tts.config

/**
 * Where a prompt comes from. A barrier set on a scene mutes that scene's prompts.
 */
enum class Scene {
    Application,
    Push,
    Navigation
}
