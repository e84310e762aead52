/*
 * Base for the app's login screen. onCreate runs initialize, then skips to the main activity when
 * a saved token exists. Otherwise signIn passes the typed credentials to the subclass's
 * LoginPresenter off the main thread and opens the main activity on success.
 */
package com.lanritec.mobileclient.lib.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lanritec.mobileclient.lib.ActivityRegistry
import com.lanritec.mobileclient.lib.MainActivity
import com.lanritec.mobileclient.lib.R
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.sdk.oidc.errors.OidcAuthException
import com.lanritec.mobileclient.sdk.oidc.task.AuthTokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * The login form. With a saved session no login is required: the main screen opens and asks for
 * the PIN.
 */
abstract class BaseLoginActivity : AppCompatActivity() {

    companion object {
        /**
         * The message is shown on the form; clear forgets the saved session first.
         */
        fun createIntent(context: Context, message: String?, clear: Boolean): Intent {
            // The tokens are cleared when the intent is built, whether or not it is ever started.
            if (clear) AuthTokenManager.INSTANCE.clearAll()
            return Intent(context, ActivityRegistry.from(context).loginActivity.java).putExtra("message", message)
        }
    }

    private lateinit var presenter: LoginPresenter

    protected abstract fun createPresenter(): LoginPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MainActivity.lockPortrait(this)
        initialize()
        // initialize has already run, so the layout and presenter exist even when this screen
        // closes at once.
        if (!isLoginRequired()) openMain(true)
    }

    /**
     * An override must still set a layout with the sign_in, user, password and message ids and
     * must create the presenter, since signIn and showMessage rely on them.
     */
    protected open fun initialize() {
        setContentView(R.layout.login)
        presenter = createPresenter()
        intent.getStringExtra("message")?.let(::showMessage)
        findViewById<Button>(R.id.sign_in)!!.setOnClickListener { signIn() }
    }

    /**
     * Required when no access token is saved.
     */
    protected open fun isLoginRequired() = AuthTokenManager.INSTANCE.activeToken == null

    private fun signIn() {
        val user = findViewById<TextView>(R.id.user)!!.text.toString()
        val password = findViewById<TextView>(R.id.password)!!.text.toString()
        if (user.isEmpty() || password.isEmpty()) return showMessage(getString(R.string.login_fields_required))
        // This runs on the SDK scope, which uses the main dispatcher, so the messages and openMain
        // run on the main thread after the IO call.
        PegaSdk.instance.scope.launch {
            try {
                withContext(Dispatchers.IO) { presenter.login(user, password) }
                // After a fresh login no PIN is asked.
                openMain(false)
            } catch (e: OidcAuthException) {
                showMessage(getString(R.string.authorization_error))
            } catch (e: IOException) {
                showMessage(getString(R.string.no_connection_error))
            }
        }
    }

    private fun showMessage(message: String) {
        findViewById<TextView>(R.id.message)!!.text = message
    }

    private fun openMain(showPin: Boolean) {
        startActivity(MainActivity.createIntent(this, showPin))
        // finish removes the login screen, so Back does not return to it.
        finish()
    }
}
