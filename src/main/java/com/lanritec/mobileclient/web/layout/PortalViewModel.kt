/*
 * Holds the portal's navigation items as observable state, replaced whenever configure receives a
 * map carrying a navigation list.
 */
package com.lanritec.mobileclient.web.layout

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class PortalViewModel : ViewModel() {
    val navigationState = MutableLiveData<NavigationState?>()

    /**
     * Takes the navigation list of the portal component's configuration, each item an id and a
     * label; a configuration without one leaves the state as it is.
     */
    fun configure(configuration: Map<*, *>) {
        val items = configuration["navigation"] as? List<*> ?: return
        navigationState.value = NavigationState(NavigationState.Model(items.filterIsInstance<Map<*, *>>().map {
            // Entries that are not maps are dropped, and a missing id or label turns into the text
            // "null".
            NavigationState.Item(it["id"].toString(), it["label"].toString())
        }))
    }
}
