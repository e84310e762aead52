/*
 * A data class, so two types are equal when their names are equal.
 */
package com.lanritec.mobileclient.sdk.components

data class ComponentType(val name: String)
