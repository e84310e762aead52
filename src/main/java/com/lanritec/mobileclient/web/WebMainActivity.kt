/*
 * Hosts the portal fragment under an error overlay. showInAppError fills in and shows the overlay;
 * restartSession clears session and error state, hides the overlay and reloads the portal page.
 */
package com.lanritec.mobileclient.web

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.lanritec.mobileclient.lib.MainActivity
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.sdk.components.InAppError
import com.lanritec.mobileclient.sdk.webview.PMCWebView
import com.lanritec.mobileclient.web.layout.PortalLayout

/**
 * The main screen: the portal, with the in-app error view over it.
 */
class WebMainActivity : MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockPortrait(this)
        setContentView(R.layout.main)
    }

    /**
     * Looked up on each access, so it is usable only after setContentView.
     */
    private val errorView
        get() = findViewById<View>(R.id.error_view)!!

    override fun restartSession() {
        PegaSdk.instance.browserSession().resetSessionState()
        PegaSdk.instance.errorState.reset()
        // The overlay is hidden before the reload. The portal fragment must be a PortalLayout, or
        // the cast that follows throws.
        errorView.visibility = View.GONE
        (supportFragmentManager.findFragmentById(R.id.portal) as PortalLayout).webView.reload()
    }

    override fun showInAppError(error: InAppError, webView: PMCWebView?) {
        // An error without an icon passes 0, which clears the image.
        findViewById<ImageView>(R.id.error_icon)!!.setImageResource(error.icon?.drawable ?: 0)
        findViewById<TextView>(R.id.error_message)!!.text = error.message
        val button = findViewById<Button>(R.id.error_button)!!
        button.text = error.buttonLabel
        // The overlay hides before the action runs, so an action that shows a new error leaves the
        // overlay visible.
        button.setOnClickListener {
            errorView.visibility = View.GONE
            error.action()
        }
        errorView.visibility = View.VISIBLE
    }
}
