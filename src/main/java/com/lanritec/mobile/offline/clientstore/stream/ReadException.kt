/*
 * An open exception extended by RecordParseException. The one-argument constructor reuses the
 * cause's message.
 */
package com.lanritec.mobile.offline.clientstore.stream

open class ReadException(message: String?, cause: Throwable?) : Exception(message, cause) {
    constructor(cause: Throwable) : this(cause.message, cause)
}
