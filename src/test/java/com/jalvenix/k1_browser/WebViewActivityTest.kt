/*
 * Holds launch helpers shared with the other screen tests and checks WebViewActivity's start-up
 * and screen behaviour. screenSetUp starts a local HttpServer that answers 404 to every path,
 * grants notification permission, and points the domain lists and stored domain preferences at
 * that server. screenLaunch stores extra preferences, sets up the activity, reports its current
 * URL as started and idles the main looper. Timed behaviour is driven by screenIdle, which
 * advances the main looper's clock. The tests read results from the WebView shadow, view
 * visibility, dialogs, toasts and started intents.
 */
package com.jalvenix.k1_browser

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.widget.Button
import app.network.DomainManager
import app.network.NativeBridge
import app.update.AppExecutors
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/**
 * Kept so screenTearDown can stop the server; it is null until the first setUp.
 */
private var screenServer: HttpServer? = null

/** Starts a local server answering 404 and points every domain list and preference at it. */
fun screenSetUp() {
    // Port 0 lets the system pick a free port, which is read back below to build the local URL.
    val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    // A length of -1 sends the 404 with no body; close ends the exchange.
    s.createContext("/") { it.sendResponseHeaders(404, -1); it.close() }
    s.start()
    screenServer = s
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
    val local = "http://127.0.0.1:${s.address.port}"
    DomainManager.apiDomains.apply { clear(); add(local) }
    // Points at the same list object, so both see the single local domain.
    AppExecutors.domainList = DomainManager.apiDomains
    // All three domain keys point at the local server.
    screenPrefs(mapOf("localDomainKey" to "[\"$local\"]", "localConfigKey" to "[\"$local\"]", "lastUseDomainKey" to local))
}

/**
 * stop(0) does not wait for open exchanges to finish.
 */
fun screenTearDown() { screenServer?.stop(0) }

fun screenPrefs(values: Map<String, String>) {
    // Mode 0 is private. commit writes synchronously, so the values are stored before the activity
    // or a handler reads them.
    val e = RuntimeEnvironment.getApplication().getSharedPreferences("k1_browser", 0).edit()
    values.forEach { (k, v) -> e.putString(k, v) }
    e.commit()
}

fun screenLaunch(values: Map<String, String> = emptyMap()): ActivityController<WebViewActivity> {
    screenPrefs(values)
    val c = Robolectric.buildActivity(WebViewActivity::class.java).setup()
    // Reports the launch page as started, as a real load would. The bridge's token answers depend
    // on the site of the started page.
    c.get().webView.run { webViewClient.onPageStarted(this, url, null) }
    shadowOf(Looper.getMainLooper()).idle()
    return c
}

/**
 * Advances the main looper's clock by ms and runs every delayed task that falls due, such as the
 * 600 ms and 10 s timers.
 */
fun screenIdle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/**
 * The bridge is the object registered on the WebView under "nativeBridge".
 */
val WebViewActivity.bridge get() = shadowOf(webView).getJavascriptInterface("nativeBridge") as NativeBridge

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    @Before fun up() = screenSetUp()
    @After fun down() = screenTearDown()

    private fun shown(v: View) = v.visibility == View.VISIBLE
    private fun query(a: WebViewActivity) = Uri.parse(shadowOf(a.webView).lastLoadedUrl)
    /**
     * Collects Buttons depth-first through the view tree.
     */
    private fun buttons(v: View): List<Button> = when (v) {
        is Button -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) }
        else -> emptyList()
    }

    // An APK whose signing block holds {"channel": channel}, as the channel reader expects.
    private fun apkWithChannel(channel: String): File {
        // For "c9" the value is {"channel":"c9"}, which is 16 bytes.
        val v = "{\"channel\":\"$channel\"}".toByteArray()
        // The size counts everything after the first long: the 8-byte length, the 4-byte id, the
        // value and the 24 trailing bytes. For "c9" that gives 8+4+16+24 = 52.
        val size = 8L + 4 + v.size + 24
        // The leading 8 bytes, then size, then a 22-byte trailing record: 8+52+22 = 82 bytes for
        // "c9".
        val b = ByteBuffer.allocate(8 + size.toInt() + 22).order(ByteOrder.LITTLE_ENDIAN)
        b.putLong(size).putLong(4L + v.size).putInt(1903654775).put(v)
            .putLong(size).putLong(2334950737559900225L).putLong(3617552046287187010L)
        // The offset where the trailing record starts (60 for "c9"). It is written into that
        // record so a reader can find the block just before it.
        val cd = b.position()
        // The 22-byte record: a fixed int, 12 zero bytes, the offset cd and a zero short.
        b.putInt(101010256).put(ByteArray(12)).putInt(cd).putShort(0)
        return File.createTempFile("channel", ".apk").apply { writeBytes(b.array()); deleteOnExit() }
    }

    /**
     * Stored values appear in the launch URL's query alongside source=app, and the stored language
     * appears as a cookie. The first reload button stays hidden until 10 s pass with no ready
     * signal from the page.
     */
    @Test fun launchUsesStoredSettingsAndOffersReloadAfterTenSeconds() {
        val a = screenLaunch(mapOf("language" to "en", "channelId" to "77", "promotion_code" to "P1", "currency_code" to "INR")).get()
        assertSame(RuntimeEnvironment.getApplication().getSharedPreferences("k1_browser", 0), io.sentry.config.prefs)
        val q = query(a)
        // Without its query the launch URL is the fixed home address.
        assertEquals("https://app-home.example/", q.buildUpon().clearQuery().build().toString())
        assertEquals(listOf("app", "77", "P1", "INR"), listOf("source", "channel_id", "promotion_code", "currency_code").map { q.getQueryParameter(it) })
        assertTrue(CookieManager.getInstance().getCookie("https://app-home.example/").contains("systemLanguage=en"))
        assertEquals("No network connection, please check your network", a.mErrorText.text.toString())
        assertEquals(listOf("Reload", "Reload", "Click to enter", "Loading..."), listOf(a.mReloadButton, a.mFirstReload, a.mClickEnter, a.mLoadingText).map { it.text.toString() })
        assertFalse(shown(a.mFirstReload))
        // The page never reported ready, so the 10-second timer reveals the first reload button.
        screenIdle(10_000)
        assertTrue(shown(a.mFirstReload))
    }

    /**
     * With nothing stored, the channel is "0", there is no promotion code, the currency is PKR,
     * and the language is "ur" with Urdu button text. A channel read from the APK then beats the
     * stored "77".
     */
    @Test fun launchDefaultsThenApkChannelWinsOverStoredOne() {
        val a = screenLaunch().get()
        val q = query(a)
        assertEquals(listOf("0", null, "PKR"), listOf("channel_id", "promotion_code", "currency_code").map { q.getQueryParameter(it) })
        assertTrue(CookieManager.getInstance().getCookie("https://app-home.example/").contains("systemLanguage=ur"))
        assertEquals("دوبارہ لوڈ کریں", a.mReloadButton.text.toString())
        // The second launch reads its channel from the APK file at sourceDir.
        RuntimeEnvironment.getApplication().applicationInfo.sourceDir = apkWithChannel("c9").path
        assertEquals("c9", query(screenLaunch(mapOf("channelId" to "77")).get()).getQueryParameter("channel_id"))
    }

    /**
     * webLoadingComplete sets pageReady, logs app_load_success and hides the loading page 600 ms
     * later (it is still shown at 500 ms). It also keeps the first reload button hidden past 10 s.
     */
    @Test fun pageReadyHidesLoadingPageAfter600msAndTracksLoad() {
        val a = screenLaunch().get()
        // Clears the log so only this call's events are searched.
        ShadowLog.clear()
        assertEquals("true", a.bridge.callHandler("webLoadingComplete", "[]"))
        assertTrue(a.pageReady)
        assertTrue(ShadowLog.getLogsForTag("AnalyticsClient").any { it.msg.contains("app_load_success") })
        screenIdle(500)
        assertTrue(shown(a.loadingPage))
        screenIdle(100)
        assertFalse(shown(a.loadingPage))
        screenIdle(10_000)
        assertFalse(shown(a.mFirstReload))
    }

    /**
     * The first reload button reloads, resets pageReady, hides the error page and itself, shows
     * the loading page and restarts the 10-second timer (still hidden at 9.9 s, shown at 10 s).
     * The main reload button instead clears history and loads the launch URL again, so the reload
     * count stays at 1.
     */
    @Test fun reloadButtonsReloadOrRelaunchAndShowLoadingPage() {
        val a = screenLaunch().get()
        val web = shadowOf(a.webView)
        a.bridge.callHandler("webLoadingComplete", "[]")
        // Waits out both the 600 ms hide and the 10 s timer, so the later timing comes only from
        // the click.
        screenIdle(10_600)
        // Forced visible so that the click's hiding can be observed.
        a.mErrorPage.visibility = View.VISIBLE
        a.mFirstReload.visibility = View.VISIBLE
        a.mFirstReload.performClick()
        assertEquals(1, web.reloadInvocations)
        assertFalse(a.pageReady || shown(a.mErrorPage) || shown(a.mFirstReload))
        assertTrue(shown(a.loadingPage))
        screenIdle(9_900)
        assertFalse(shown(a.mFirstReload))
        screenIdle(100)
        assertTrue(shown(a.mFirstReload))
        // Changes lastLoadedUrl, so the final assertion proves the launch URL was loaded again.
        a.webView.loadUrl("about:blank")
        a.mReloadButton.performClick()
        assertEquals(1, web.reloadInvocations)
        assertTrue(web.wasClearHistoryCalled())
        assertEquals(a.buildLaunchUrl(), web.lastLoadedUrl)
    }

    /**
     * Errors on subresources are ignored. A main-frame error shows the error page and writes the
     * network-error text, which was cleared first to prove it is rewritten.
     */
    @Test fun onlyMainFrameErrorShowsErrorPage() {
        val a = screenLaunch(mapOf("language" to "en")).get()
        val client = shadowOf(a.webView).webViewClient
        fun request(main: Boolean) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://app-home.example/")
            override fun isForMainFrame() = main
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        a.mErrorText.text = ""
        client.onReceivedError(a.webView, request(false), error)
        assertFalse(shown(a.mErrorPage))
        client.onReceivedError(a.webView, request(true), error)
        assertTrue(shown(a.mErrorPage))
        assertEquals("No network connection, please check your network", a.mErrorText.text.toString())
    }

    @Test fun refreshPromptShowsOnceAndItsButtonRelaunches() {
        val a = screenLaunch().get()
        val bridge = a.bridge
        val web = shadowOf(a.webView)
        a.bridge.callHandler("webLoadingComplete", "[]")
        // Lets the 600 ms hide run, so the later loading-page check reflects the button's effect.
        screenIdle(600)
        assertEquals("true", bridge.callHandler("webNeedRefresh", "[]"))
        val dialog = bridge.refreshDialog!!
        assertSame(dialog, ShadowDialog.getLatestDialog())
        // A second prompt while one is showing keeps the same dialog.
        bridge.callHandler("webNeedRefresh", "[]")
        assertSame(dialog, bridge.refreshDialog)
        // Moves away from the launch URL, so the relaunch below is visible in lastLoadedUrl.
        a.webView.loadUrl("https://app-home.example/game")
        // single() fails unless the dialog holds exactly one button.
        buttons(dialog.window!!.decorView).single().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertNull(bridge.refreshDialog)
        assertTrue(web.wasClearHistoryCalled())
        assertEquals(a.buildLaunchUrl(), web.lastLoadedUrl)
        assertTrue(shown(a.loadingPage))
        assertFalse(a.pageReady)
        // After dismissal refreshDialog is null, so the next prompt builds a new dialog.
        bridge.callHandler("webNeedRefresh", "[]")
        assertNotSame(dialog, bridge.refreshDialog)
        assertTrue(bridge.refreshDialog!!.isShowing)
    }

    /**
     * When the page can go back, back goes back. Otherwise a press opens a two-second window. In
     * the trace, the press at 2.1 s falls outside the window and only opens a new one, and the
     * press 1.9 s later finishes the activity.
     */
    @Test fun backGoesBackElseSecondPressWithinTwoSecondsFinishes() {
        val a = screenLaunch().get()
        screenIdle(3_000)
        shadowOf(a.webView).setCanGoBack(true)
        a.onBackPressed()
        assertEquals(1, shadowOf(a.webView).goBackInvocations)
        shadowOf(a.webView).setCanGoBack(false)
        a.onBackPressed()
        screenIdle(2_100)
        a.onBackPressed()
        assertFalse(a.isFinishing)
        screenIdle(1_900)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test fun pauseAndResumeTellThePage() {
        val c = screenLaunch()
        val web = shadowOf(c.get().webView)
        // Launching resumes the activity, which already told the page nativeResumed.
        assertEquals("nativeResumed();", web.lastEvaluatedJavascript)
        c.pause()
        assertEquals("nativePaused();", web.lastEvaluatedJavascript)
        c.resume()
        assertEquals("nativeResumed();", web.lastEvaluatedJavascript)
    }

    @Test fun customerIconAnimatesOnlyWhileInWindow() {
        // Ties animation frames to the looper clock that screenIdle advances.
        ShadowChoreographer.setPaused(true)
        val icon = screenLaunch().get().mCustomerAnimationView
        // The last child is the part whose scale is sampled.
        val finger = icon.getChildAt(icon.childCount - 1)
        val parent = icon.parent as ViewGroup
        screenIdle(1_000)
        parent.removeView(icon)
        val scale = finger.scaleX
        screenIdle(1_000)
        // While detached from the window the scale does not change.
        assertEquals(scale, finger.scaleX)
        parent.addView(icon)
        screenIdle(1_000)
        val resumed = finger.scaleX
        screenIdle(300)
        // Once reattached, the scale keeps changing again.
        assertNotEquals(resumed, finger.scaleX)
    }

    /**
     * With no activity resolving entryUrl, a click starts nothing and shows a toast. Once a
     * browser is registered, both customer icons open entryUrl with VIEW.
     */
    @Test fun customerIconsOpenEntryUrlInBrowserElseToast() {
        val a = screenLaunch(mapOf("language" to "en")).get()
        a.mCustomerAnimationView.performClick()
        assertNull(shadowOf(a).nextStartedActivity)
        assertEquals("No browser detected", ShadowToast.getTextOfLatestToast())
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "b.example"; name = "b.example.Browser" } }
        shadowOf(a.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(a.entryUrl)), browser)
        for (icon in listOf(a.mCustomerAnimationView, a.mErrorCustomer)) {
            icon.performClick()
            val started = shadowOf(a).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(a.entryUrl, started.dataString)
        }
    }
}
