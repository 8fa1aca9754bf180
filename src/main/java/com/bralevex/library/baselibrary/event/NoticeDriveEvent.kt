package com.bralevex.library.baselibrary.event

/**
 * Asks the home screen to check the face verification and start work.
 */
class NoticeDriveEvent
