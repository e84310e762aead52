/*
 * Keeps the current OIDC token, JWT bearer token, user info and ROPC credentials in static fields
 * shared through one instance. Each non-null value is mirrored as JSON in a preference store.
 * Loading the class reloads all four from that store through the setters. getActiveToken chooses
 * which access token to hand out from the session's grant type. clearAll empties memory and the
 * store together.
 */
package com.lanritec.mobileclient.sdk.oidc.task;

import com.lanritec.mobileclient.sdk.PegaSdk;
import com.lanritec.mobileclient.sdk.oidc.OidcUtils;
import com.lanritec.mobileclient.sdk.oidc.model.OidcToken;
import com.lanritec.mobileclient.sdk.oidc.model.RopcCredentials;
import com.lanritec.mobileclient.sdk.oidc.model.UserInfo;
import com.lanritec.mobileclient.sdk.preferences.PreferenceStore;

public final class AuthTokenManager {
    /**
     * Every setter writes here, so it is opened first in the static block, before any value is
     * reloaded.
     */
    private static final PreferenceStore storage;
    /**
     * Initialized ahead of the static block in textual order, so INSTANCE already exists when the
     * block calls its setters.
     */
    public static final AuthTokenManager INSTANCE = new AuthTokenManager();
    private static OidcToken oidcToken;
    private static OidcToken jwtBearerToken;
    private static UserInfo userInfo;
    private static RopcCredentials ropcCredentials;

    private AuthTokenManager() {
    }

    public final OidcToken getOidcToken() {
        return oidcToken;
    }

    /**
     * A null clears only the in-memory value; the stored JSON stays until clearAll clears the
     * store.
     */
    public final void setOidcToken(OidcToken oidcToken) {
        AuthTokenManager.oidcToken = oidcToken;
        if (oidcToken != null) {
            storage.putString("oidc_token", oidcToken.toJson());
        }
    }

    public final OidcToken getJwtBearerToken() {
        return jwtBearerToken;
    }

    public final void setJwtBearerToken(OidcToken jwtBearerToken) {
        AuthTokenManager.jwtBearerToken = jwtBearerToken;
        if (jwtBearerToken != null) {
            storage.putString("jwt_bearer_token", jwtBearerToken.toJson());
        }
    }

    public final UserInfo getUserInfo() {
        return userInfo;
    }

    public final void setUserInfo(UserInfo userInfo) {
        AuthTokenManager.userInfo = userInfo;
        if (userInfo != null) {
            storage.putString("user_info", userInfo.toJson());
        }
    }

    public final RopcCredentials getRopcCredentials() {
        return ropcCredentials;
    }

    public final void setRopcCredentials(RopcCredentials ropcCredentials) {
        AuthTokenManager.ropcCredentials = ropcCredentials;
        if (ropcCredentials != null) {
            storage.putString("ropc_credentials", ropcCredentials.toJson());
        }
    }

    /**
     * The null setters skip the store, so storage.clear() is the step that removes the persisted
     * entries.
     */
    public final void clearAll() {
        setOidcToken(null);
        setJwtBearerToken(null);
        setUserInfo(null);
        setRopcCredentials(null);
        storage.clear();
    }

    public final String getActiveToken() {
        // Under a JWT bearer grant only the bearer token counts, otherwise the OIDC token. Either
        // token may be null, which gives a null result.
        if (OidcUtils.isJwtBearerGrant(PegaSdk.getInstance().getServices().getOidcSession().getGrantType())) {
            OidcToken token = jwtBearerToken;
            return token != null ? token.getAccessToken() : null;
        }
        OidcToken token = oidcToken;
        return token != null ? token.getAccessToken() : null;
    }

    static {
        storage = new PreferenceStore(splitties.init.AppCtxKt.getAppCtx(), "AUTHENTICATION");
        // Each setter writes a loaded value's JSON back to the store. If the factory returns null,
        // the field stays null and nothing is written.
        INSTANCE.setOidcToken(OidcToken.OidcTokenFactory.fromJson(storage.getString("oidc_token")));
        INSTANCE.setJwtBearerToken(OidcToken.OidcTokenFactory.fromJson(storage.getString("jwt_bearer_token")));
        INSTANCE.setUserInfo(UserInfo.UserInfoFactory.fromJson(storage.getString("user_info")));
        INSTANCE.setRopcCredentials(RopcCredentials.RopcCredentialsFactory.fromJson(storage.getString("ropc_credentials")));
    }
}
