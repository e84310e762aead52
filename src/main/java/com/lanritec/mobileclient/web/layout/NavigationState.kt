/*
 * Holds an optional navigation model: a list of primary items, each with id and label.
 */
package com.lanritec.mobileclient.web.layout

class NavigationState(val navigationModel: Model?) {
    class Model(val primaryItems: List<Item>)

    class Item(val id: String, val label: String)
}
