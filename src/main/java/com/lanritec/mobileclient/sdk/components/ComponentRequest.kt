/*
 * Read by openChild: the type picks the child, and the id and configuration set it up.
 */
package com.lanritec.mobileclient.sdk.components

interface ComponentRequest {
    val id: String?
    val configuration: Map<String, Any?>
    val type: ComponentType
}
