/*
 * Sends session events out to the observers, passing the SDK's OidcSession as it is looked up at
 * each call.
 */
package com.lanritec.mobileclient.sdk.oidc

import com.lanritec.mobileclient.sdk.PegaSdk
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The authentication observers of the SDK's OidcSession. Observers may remove themselves while
 * being called.
 */
class Authentication {
    /**
     * A copy-on-write set: adding an observer twice keeps one entry. forEach walks a snapshot, so
     * a removal during a call takes effect from the next event.
     */
    private val observers = CopyOnWriteArraySet<AuthenticationObserver>()

    private val session
        get() = PegaSdk.instance.services.oidcSession

    fun addObserver(observer: AuthenticationObserver) = observers.add(observer)

    fun removeObserver(observer: AuthenticationObserver) = observers.remove(observer)

    fun reportError(error: Throwable?) = observers.forEach { it.onSessionError(session, error) }

    internal fun sessionExpired() = observers.forEach { it.onSessionExpired(session) }
}
