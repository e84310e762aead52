/*
 * Exposes the shared ErrorState, which PegaSdk implements.
 */
package com.lanritec.mobileclient.sdk

interface PegaCore {
    val errorState: ErrorState
}
