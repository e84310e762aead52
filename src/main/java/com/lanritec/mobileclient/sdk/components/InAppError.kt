/*
 * Describes an error that WebViewComponent passes to MainActivity.showInAppError.
 */
package com.lanritec.mobileclient.sdk.components

import androidx.annotation.DrawableRes
import com.lanritec.mobileclient.sdk.R

/**
 * An error shown in the app: an optional icon, the message and a button that runs the action.
 */
class InAppError(
    val icon: Icon?,
    val message: String,
    val buttonLabel: String,
    val throwable: Throwable?,
    val action: () -> Unit
) {
    /**
     * Each icon names the drawable resource shown for it.
     */
    enum class Icon(@DrawableRes val drawable: Int) {
        ERROR(R.drawable.ic_error),
        NO_ACCESS(R.drawable.ic_no_access),
        NO_CONNECTION(R.drawable.ic_no_connection)
    }
}
