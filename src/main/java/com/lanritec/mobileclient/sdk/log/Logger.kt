/*
 * Every call, whatever its short or long name, goes through log. log drops lines below level and
 * writes the rest to Android's log and to LogRetrieval.
 */
package com.lanritec.mobileclient.sdk.log

import android.util.Log
import android.webkit.ConsoleMessage
import com.lanritec.mobileclient.sdk.log.retrieval.LogRetrieval

/**
 * Logs to Android's log under the given tag, and to the retrieval file once LogRetrieval started.
 */
object Logger {
    /**
     * Lines below this android.util.Log priority are dropped.
     */
    var level = Log.DEBUG

    fun d(tag: String, message: String) = log(Log.DEBUG, tag, message)

    fun i(tag: String, message: String) = log(Log.INFO, tag, message)

    fun w(tag: String, message: String) = log(Log.WARN, tag, message)

    fun e(tag: String, message: String) = log(Log.ERROR, tag, message)

    fun debug(tag: String, message: String) = d(tag, message)

    fun info(tag: String, message: String) = i(tag, message)

    fun warn(tag: String, message: String, error: Throwable? = null) = log(Log.WARN, tag, message, error)

    fun error(tag: String, message: String, error: Throwable? = null) = log(Log.ERROR, tag, message, error)

    fun console(tag: String, message: ConsoleMessage) {
        // ERROR, WARNING and LOG map to ERROR, WARN and INFO; TIP, DEBUG and any other level map
        // to DEBUG.
        val priority = when (message.messageLevel()) {
            ConsoleMessage.MessageLevel.ERROR -> Log.ERROR
            ConsoleMessage.MessageLevel.WARNING -> Log.WARN
            ConsoleMessage.MessageLevel.LOG -> Log.INFO
            else -> Log.DEBUG
        }
        // The page's source and line follow the text, e.g. "boom (app.js:12)".
        log(priority, tag, "${message.message()} (${message.sourceId()}:${message.lineNumber()})")
    }

    private fun log(priority: Int, tag: String, message: String, error: Throwable? = null) {
        // Priorities are Log's ascending constants: with level set to INFO (4), a DEBUG (3) line
        // is dropped from both outputs.
        if (priority < level) return
        val text = if (error == null) message else message + "\n" + Log.getStackTraceString(error)
        Log.println(priority, tag, text)
        // The file line carries the tag in front, as "Auth: text"; until LogRetrieval.start sets a
        // file it is written nowhere.
        LogRetrieval.keep("$tag: $text")
    }
}
