/*
 * A checked exception with only a message, thrown by ValueType.parse.
 */
package com.lanritec.mobile.offline.clientstore.httpmapsreplicator.type

class ValueTypeException(message: String) : Exception(message)
