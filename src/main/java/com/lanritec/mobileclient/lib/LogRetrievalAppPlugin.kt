/*
 * Starts log retrieval when its lifecycle owner reaches onStart, passing the app context and the
 * SDK setting stored under subject_key.
 */
package com.lanritec.mobileclient.lib

import androidx.lifecycle.LifecycleOwner
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.sdk.log.retrieval.LogRetrieval
import com.lanritec.mobileclient.sdk.observers.AppPlugin
import splitties.init.appCtx

class LogRetrievalAppPlugin : AppPlugin() {
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        LogRetrieval.start(appCtx, PegaSdk.instance().settings.getString("subject_key"))
    }
}
