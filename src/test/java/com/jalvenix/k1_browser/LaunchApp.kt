package com.jalvenix.k1_browser

import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: does the host's part for WebViewActivity (launches it, runs its looper) and prints
 * what it loaded and which of its pages show.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun launch() {
        val activity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        shadowOf(activity.mainLooper).idle()
        fun shown(view: View) = if (view.visibility == View.VISIBLE) "shown" else "hidden"
        println("Loaded URL: " + shadowOf(activity.webView).lastLoadedUrl)
        println("Loading page: " + shown(activity.loadingPage))
        println("Error page: " + shown(activity.mErrorPage))
        println("Reload button: " + shown(activity.mFirstReload))
    }
}
