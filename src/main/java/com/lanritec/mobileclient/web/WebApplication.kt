/*
 * Prepares the SDK when the process starts: it sets the app context, creates PegaSdk, loads the
 * default plugin factories and starts Firebase when push is enabled. It also names the main and
 * login activities.
 */
package com.lanritec.mobileclient.web

import android.app.Application
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.lanritec.mobile.plugins.DefaultApplicationPluginsFactory
import com.lanritec.mobile.plugins.DefaultWebViewPluginsFactory
import com.lanritec.mobileclient.lib.ActivityRegistry
import com.lanritec.mobileclient.lib.configuration.ConfigurationProvider
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.web.login.WebLoginActivity
import splitties.init.injectAsAppCtx

class WebApplication : Application(), ActivityRegistry {
    override val mainActivity = WebMainActivity::class
    override val loginActivity = WebLoginActivity::class

    override fun onCreate() {
        super.onCreate()
        // Runs first so that splitties' appCtx, which UrlUtils uses, is set before anything reads
        // it.
        injectAsAppCtx()
        PegaSdk.instance = PegaSdk()
        // Each factory registers itself when its class is initialized.
        DefaultApplicationPluginsFactory.Companion
        DefaultWebViewPluginsFactory.Companion
        if (ConfigurationProvider.isPushEnabled) {
            val configuration = ConfigurationProvider.instance
            // A missing application id or API key becomes an empty string; project and sender ids
            // are passed on as read, possibly null.
            FirebaseApp.initializeApp(
                this,
                FirebaseOptions.Builder()
                    .setApplicationId(configuration.value("push_application_id").orEmpty())
                    .setProjectId(configuration.value("push_project_id"))
                    .setApiKey(configuration.value("push_api_key").orEmpty())
                    .setGcmSenderId(configuration.value("push_sender_id"))
                    .build()
            )
        }
    }
}
