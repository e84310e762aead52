package com.lanritec.mobileclient.sdk.utils

/**
 * Marks a configuration value.
 */
interface Value
