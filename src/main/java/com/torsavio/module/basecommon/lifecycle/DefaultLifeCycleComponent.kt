package com.torsavio.module.basecommon.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver

/**
 * A part of a screen that follows its lifecycle; each event does nothing unless overridden.
 */
abstract class DefaultLifeCycleComponent : DefaultLifecycleObserver
