/*
 * Declares a wait for an authenticated session, written in Kotlin continuation form, that can fail
 * with auth, flow or hashing errors. A helper reads the shared watchdog and OIDC session from the
 * SDK singleton's services.
 */
package com.lanritec.mobileclient.sdk.oidc.task;

import com.lanritec.mobileclient.sdk.PegaSdk;
import com.lanritec.mobileclient.sdk.oidc.OidcSessionApi;
import com.lanritec.mobileclient.sdk.oidc.errors.OidcAuthException;
import com.lanritec.mobileclient.sdk.oidc.errors.OidcFlowException;
import kotlin.Unit;

import java.security.NoSuchAlgorithmException;

public interface SessionProvider {

    public static final class SessionLookup {
        /**
         * The provider argument is ignored; each call returns whatever the services hold at that
         * moment.
         */
        public static SessionTaskWatchdog getWatchdog(SessionProvider provider) {
            return PegaSdk.getInstance().getServices().getSessionTaskWatchdog();
        }

        public static OidcSessionApi getOidcSession(SessionProvider provider) {
            return PegaSdk.getInstance().getServices().getOidcSession();
        }
    }

    Object awaitSession(kotlin.coroutines.Continuation<? super Unit> continuation) throws OidcAuthException, OidcFlowException, NoSuchAlgorithmException;
}
