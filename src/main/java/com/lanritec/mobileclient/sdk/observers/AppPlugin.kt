package com.lanritec.mobileclient.sdk.observers

import androidx.lifecycle.DefaultLifecycleObserver

/**
 * An application plugin follows the main activity's lifecycle (PegaSdk.bindLifecycle).
 */
abstract class AppPlugin : DefaultLifecycleObserver
