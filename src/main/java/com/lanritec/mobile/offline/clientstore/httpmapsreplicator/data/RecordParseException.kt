/*
 * A ReadException with a message and an optional cause. @JvmOverloads also gives Java a
 * message-only constructor.
 */
package com.lanritec.mobile.offline.clientstore.httpmapsreplicator.data

import com.lanritec.mobile.offline.clientstore.stream.ReadException

class RecordParseException @JvmOverloads constructor(message: String, cause: Throwable? = null) : ReadException(message, cause)
