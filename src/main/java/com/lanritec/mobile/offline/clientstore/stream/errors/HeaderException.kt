/*
 * An exception with a message and an optional cause, both passed to Exception.
 */
package com.lanritec.mobile.offline.clientstore.stream.errors

class HeaderException @JvmOverloads constructor(message: String, cause: Throwable? = null) : Exception(message, cause)
