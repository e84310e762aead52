/*
 * A named event with an optional payload that plugins send to the page.
 */
package com.lanritec.mobileclient.sdk.plugins

class PluginEvent(val name: String, val detail: Any? = null)
