/*
 * Appends each kept line to the file chosen by start, prefixed with the current time in
 * milliseconds; while no file is set, keep writes nothing.
 */
package com.lanritec.mobileclient.sdk.log.retrieval

import android.content.Context
import java.io.File

/**
 * Keeps the app's log lines in a file of the app's files, one file per subject, so that they can
 * be retrieved.
 */
object LogRetrieval {
    /**
     * Volatile so that keep, on any logging thread, sees the file set by start.
     */
    @Volatile
    private var file: File? = null

    /**
     * From now on log lines go to the subject's file as well; a null or empty subject keeps none.
     */
    fun start(context: Context, subject: String?) {
        file = subject?.takeIf { it.isNotEmpty() }?.let { File(context.filesDir, "log-$it.txt") }
    }

    @Synchronized
    internal fun keep(line: String) {
        file?.appendText("${System.currentTimeMillis()} $line\n")
    }
}
