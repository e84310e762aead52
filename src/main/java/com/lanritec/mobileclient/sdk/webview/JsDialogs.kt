/*
 * Shows the page's alert, confirm and prompt as AlertDialogs built by dialog. OK confirms the
 * JsResult; Cancel, a back press or a touch outside cancels it, so the page gets exactly one
 * answer through these paths.
 */
package com.lanritec.mobileclient.sdk.webview

import android.app.AlertDialog
import android.content.Context
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.widget.EditText

/**
 * The page's alert, confirm and prompt as dialogs; each answers its JsResult once.
 */
object JsDialogs {
    fun alert(message: String?, result: JsResult?, context: Context) {
        // An alert has no Cancel button, but backing out still cancels the result.
        dialog(message, result, context) { result?.confirm() }.show()
    }

    fun confirm(message: String?, result: JsResult?, context: Context) {
        dialog(message, result, context) { result?.confirm() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> result?.cancel() }
            .show()
    }

    fun prompt(message: String?, defaultValue: String?, result: JsPromptResult?, context: Context) {
        val input = EditText(context).apply { setText(defaultValue) }
        // Confirms with the field's text at the moment OK is pressed; the field starts with
        // defaultValue.
        dialog(message, result, context) { result?.confirm(input.text.toString()) }
            .setView(input)
            .setNegativeButton(android.R.string.cancel) { _, _ -> result?.cancel() }
            .show()
    }

    /**
     * The cancel listener covers back presses and touches outside, which the buttons alone would
     * leave without an answer.
     */
    private fun dialog(message: String?, result: JsResult?, context: Context, onOk: () -> Unit) =
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onOk() }
            .setOnCancelListener { result?.cancel() }
}
