/*
 * Builds the root WebViewComponent in the content area, adds its listeners and the "configure"
 * handler, and mirrors the shared view model's primary items in a bottom bar. The bar's
 * BottomNavigationBehavior reports layout and translation back here, and these set the content's
 * bottom padding.
 */
package com.lanritec.mobileclient.web.layout

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.sdk.components.BottomBarListener
import com.lanritec.mobileclient.sdk.components.WebViewComponent
import com.lanritec.mobileclient.sdk.webview.PMCWebView
import com.lanritec.mobileclient.web.R
import com.lanritec.mobileclient.web.layout.behavior.BottomNavigationBehavior

/**
 * The portal: the root WebViewComponent, and the bottom bar with the primary navigation items.
 * The web content keeps clear of the visible part of the bar.
 */
class PortalLayout : Fragment(R.layout.portal), BottomBarListener {
    lateinit var webView: PMCWebView
        private set

    private lateinit var content: ViewGroup
    private var items = emptyList<NavigationState.Item>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        content = view.findViewById(R.id.portal_content)!!
        val bar = view.findViewById<LinearLayout>(R.id.bottom_bar)!!
        // The bar's layout params must be CoordinatorLayout params with a
        // BottomNavigationBehavior, or these casts throw.
        val behavior = (bar.layoutParams as CoordinatorLayout.LayoutParams).behavior as BottomNavigationBehavior
        behavior.setCallback(this)
        behavior.setScrollEnabled(true)

        val component = WebViewComponent(null, content)
        webView = component.webView
        webView.pmcWebViewClient.addListener(PortalWebViewListener(this))
        webView.pmcWebViewClient.addListener(DefaultWebViewListener(PegaSdk.instance))

        // Scoped to the activity, so this fragment shares the model with the activity and its
        // other fragments.
        val model = ViewModelProvider(requireActivity()).get(PortalViewModel::class.java)
        // The event's payload must be a Map, or the cast throws.
        component.addEventListener("configure") { model.configure(it as Map<*, *>) }
        // Observed with the view's lifecycle, so updates stop once the view is destroyed. A null
        // state or model shows no items.
        model.navigationState.observe(viewLifecycleOwner) { state ->
            showItems(bar, behavior, state?.navigationModel?.primaryItems.orEmpty())
        }
        // Loaded last, after the listeners and the configure handler are in place, so the first
        // page's events are handled.
        webView.loadUrl(PegaSdk.instance.baseUrl.toString())
    }

    /**
     * The bar slides in when items come and out when they go; it scrolls only while it has items.
     */
    private fun showItems(bar: LinearLayout, behavior: BottomNavigationBehavior, items: List<NavigationState.Item>) {
        this.items = items
        if (items.isEmpty()) {
            // Views are removed only after the slide-out, so the bar does not empty while it is
            // still visible.
            behavior.animateVisibility(bar, false) { bar.removeAllViews() }
            return
        }
        // A visible bar is rebuilt from scratch, with each item as an equal-weight TextView.
        bar.removeAllViews()
        items.forEach { item ->
            bar.addView(TextView(bar.context).apply {
                text = item.label
                gravity = Gravity.CENTER
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        }
        behavior.animateVisibility(bar, true) {}
    }

    override fun onLayout(view: View) = onTranslationChanged(view, view.translationY.toInt(), view.height)

    /**
     * The bottom padding equals the bar's visible height: with height 56, translation 0 gives 56,
     * translation 20 gives 36, and translation 56 (fully hidden) gives 0.
     */
    override fun onTranslationChanged(view: View, translation: Int, height: Int) = content.setPadding(0, 0, 0, height - translation)

    /**
     * Reads the items last set by showItems, even while a slide-out is still running.
     */
    override fun canScroll() = items.isNotEmpty()
}
