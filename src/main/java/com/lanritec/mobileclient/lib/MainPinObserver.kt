/*
 * A lifecycle observer that shows a PIN dialog when its owner is created. The dialog cannot be
 * cancelled, and a wrong PIN opens a fresh one, so the dialog keeps returning until the stored PIN
 * is entered.
 */
package com.lanritec.mobileclient.lib

import android.app.Activity
import android.app.AlertDialog
import android.widget.EditText
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.lanritec.mobileclient.sdk.PegaSdk

/**
 * When showPin is set, the main screen asks for the app PIN before it can be used. The first PIN
 * entered is kept in the settings; later ones must match it.
 */
internal class MainPinObserver(private val showPin: Boolean) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        // The owner must be an Activity, or the cast throws ClassCastException.
        if (showPin) ask(owner as Activity, null)
    }

    private fun ask(activity: Activity, message: String?) {
        val field = activity.layoutInflater.inflate(R.layout.pin_prompt, null) as EditText
        AlertDialog.Builder(activity)
            .setTitle(R.string.pin_title)
            .setMessage(message)
            .setView(field)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val settings = PegaSdk.instance.settings
                val pin = field.text.toString()
                // With no stored PIN, any entry is stored, even an empty one. A match just lets
                // the dialog close. A mismatch asks again with the wrong-PIN message.
                when (settings.getString(PIN_KEY)) {
                    null -> settings.putString(PIN_KEY, pin)
                    pin -> Unit
                    else -> ask(activity, activity.getString(R.string.pin_wrong))
                }
            }
            .show()
    }

    companion object {
        private const val PIN_KEY = "pin"
    }
}
