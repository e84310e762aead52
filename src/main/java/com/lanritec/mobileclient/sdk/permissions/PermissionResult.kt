/*
 * Permission names split by the system's answer into granted and denied.
 */
package com.lanritec.mobileclient.sdk.permissions

class PermissionResult(val granted: List<String>, val denied: List<String>)
