/*
 * Web login activity that starts the offline client store before base initialization when the
 * offline settings flag is enabled. It requires login whenever the base rules do, or when offline
 * login is enabled but the store is not yet initialized.
 */
package com.lanritec.mobileclient.web.login;

import com.lanritec.mobile.offline.clientstore.OfflineClientStore;
import com.lanritec.mobileclient.lib.configuration.ConfigurationProvider;
import com.lanritec.mobileclient.lib.login.BaseLoginActivity;
import com.lanritec.mobileclient.lib.login.LoginPresenter;

public final class WebLoginActivity extends BaseLoginActivity
{
	@Override
	protected LoginPresenter createPresenter()
	{
		return new WebLoginPresenter();
	}

    @Override
    protected void initialize() {
        if (ConfigurationProvider.Companion.getInstance().getOfflineSettings().getFlag().getEnabled()) {
            OfflineClientStore.Companion.getInstance().start();
        }
        super.initialize();
    }

    private boolean needsOfflineLogin() {
        if (!ConfigurationProvider.Companion.getInstance().getOfflineSettings().isOfflineLoginEnabled()) {
            return false;
        }

        return !OfflineClientStore.Companion.getInstance().isInitialized();
    }

    @Override
    protected boolean isLoginRequired() {
        // Either condition alone forces login, so the offline check can only add cases where login
        // is required and never removes any.
        return super.isLoginRequired() || needsOfflineLogin();

    }
}
