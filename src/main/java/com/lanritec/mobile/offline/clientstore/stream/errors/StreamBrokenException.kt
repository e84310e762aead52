/*
 * An exception that carries only a message.
 */
package com.lanritec.mobile.offline.clientstore.stream.errors

class StreamBrokenException(message: String) : Exception(message)
