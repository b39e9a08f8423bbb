/*
 * Exercises WebViewActivity's install attribution and advertising-ID flows under Robolectric.
 * Install parameters set on OpenInstall feed the launch URL, the stored preferences and the
 * bridge's device info. An advertising ID taken after the bridge's getAdId handler runs is stored
 * and pushed to the page through updateAdid. State lives in top-level variables (adId, gpsAdId,
 * timer, prefs) and static fields on OpenInstall and AdvertisingIdClient, which reset clears
 * before each test so one test cannot steer the next.
 */
package com.jalvenix.k1_browser

import android.content.Context
import android.os.Looper
import app.network.NativeBridge
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.openinstall.api.OpError
import io.openinstall.api.OpenInstall
import io.sentry.config.adId
import io.sentry.config.gpsAdId
import io.sentry.config.prefs
import io.sentry.config.timer
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AttributionTest {
    /**
     * These are the preference keys that install data may write;
     * badOrFailedInstallDataStoresNothing checks that none of them exists.
     */
    private val keys = listOf("currency_code", "promotion_code", "channelId", "k1_fbc", "k1_fbp")

    @Before fun reset() {
        // timer is nulled so that a timer from an earlier test is not reused; DeferredTask creates
        // a new one when it finds null.
        adId = ""; gpsAdId = ""; timer = null
        OpenInstall.bindData = ""; OpenInstall.error = null; AdvertisingIdClient.advertisingId = null
    }

    /**
     * Only the OpenInstall fields are cleared here; the rest are reset before the next test.
     */
    @After fun clear() { OpenInstall.bindData = ""; OpenInstall.error = null }

    private fun launch(): WebViewActivity =
        Robolectric.buildActivity(WebViewActivity::class.java).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * This is the object the activity registers as nativeBridge; handlers take their arguments as
     * a JSON array string.
     */
    private fun WebViewActivity.bridge() = shadowOf(webView).getJavascriptInterface("nativeBridge") as NativeBridge

    /**
     * The last script evaluated in the WebView shows what was pushed to the page.
     */
    private fun WebViewActivity.pageJs(): String? = shadowOf(webView).lastEvaluatedJavascript

    /**
     * Opens the "k1_browser" preference file straight from the application.
     */
    private fun storedPrefs() = RuntimeEnvironment.getApplication().getSharedPreferences("k1_browser", Context.MODE_PRIVATE)

    @Test fun installDataReachesLaunchUrlAndDeviceInfo() {
        // Install keys are renamed downstream: channel_id appears as channelId, and promotion_code
        // as promotionCode.
        OpenInstall.bindData = """{"currency_code":"INR","promotion_code":"P9","channel_id":"55","_fbc":"fb.c","_fbp":"fb.p"}"""
        val a = launch()
        val url = shadowOf(a.webView).lastLoadedUrl
        // Calling buildLaunchUrl again gives the same URL that was loaded.
        assertEquals(url, a.buildLaunchUrl())
        assertTrue(url, url.contains("channel_id=55") && url.contains("promotion_code=P9") && url.contains("currency_code=INR"))
        // getAllDeviceInfo returns a JSON object string; install values use camelCase names, while
        // _fbc and _fbp keep their own names.
        val info = JSONObject(a.bridge().callHandler("getAllDeviceInfo", "[]"))
        assertEquals(listOf("55", "P9", "INR", "fb.c", "fb.p"),
            listOf("channelId", "promotionCode", "currencyCode", "_fbc", "_fbp").map { info.getString(it) })
    }

    /**
     * A stored channelId other than "0" wins over install data, while "0" counts as unset and is
     * replaced.
     */
    @Test fun storedChannelIsKeptButZeroIsReplaced() {
        OpenInstall.bindData = """{"channel_id":"55","currency_code":"INR"}"""
        // commit writes synchronously, so the value is stored before the launch reads it.
        storedPrefs().edit().putString("channelId", "9").commit()
        launch()
        assertEquals("9", prefs!!.getString("channelId", null))
        // Install fields other than the channel are still stored even when the channel is kept.
        assertEquals("INR", prefs!!.getString("currency_code", null))
        storedPrefs().edit().putString("channelId", "0").commit()
        // After "0" is stored, the relaunch takes the install channel 55.
        assertTrue(launch().buildLaunchUrl().contains("channel_id=55"))
    }

    @Test fun badOrFailedInstallDataStoresNothing() {
        // Truncated JSON is logged as "Invalid JSON data", and nothing from it is kept.
        OpenInstall.bindData = """{"currency_code":"INR",bad"""
        ShadowLog.clear()
        var url = shadowOf(launch().webView).lastLoadedUrl
        assertTrue(ShadowLog.getLogsForTag("OpenInstallHelper").any { it.msg.startsWith("Invalid JSON data") })
        OpenInstall.bindData = """{"currency_code":"INR","channel_id":"55"}"""
        // The data is valid, but with an OpError the error is logged and the data is ignored.
        OpenInstall.error = OpError("timeout")
        // The two URLs are joined so one check covers both: INR must be absent from each, and
        // channel_id=0 must appear in at least one.
        url += shadowOf(launch().webView).lastLoadedUrl
        assertTrue(ShadowLog.getLogsForTag("OpenInstallHelper").any { it.msg == "getInstallParam error: timeout" })
        keys.forEach { assertNull(it, storedPrefs().getString(it, null)) }
        assertTrue(url, !url.contains("INR") && url.contains("channel_id=0"))
    }

    @Test fun adIdStartsSdkStoresAndPushesAdidToPage() {
        // The surrounding spaces are trimmed before the ID lands in gpsAdId.
        AdvertisingIdClient.advertisingId = " gaid-1 "
        val a = launch()
        // This first call returns an empty JSON string, yet by the time it returns adjust_id has
        // been stored and matches adId.
        assertEquals("\"\"", a.bridge().callHandler("getAdId", """[{"appToken":"tok"}]"""))
        val id = prefs!!.getString("adjust_id", null)!!
        assertTrue(id.isNotEmpty() && id == adId && gpsAdId == "gaid-1")
        // The looper is advanced 5 s of fake time so that delayed main-thread work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // The test then polls in real time for up to 5 s, idling the looper each round, until work
        // from other threads posts an updateAdid( call.
        val deadline = System.currentTimeMillis() + 5000
        while (a.pageJs()?.startsWith("updateAdid(") != true && System.currentTimeMillis() < deadline) {
            Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle()
        }
        val js = a.pageJs()!!
        assertTrue(js, js.startsWith("updateAdid(") && js.endsWith(");"))
        // The argument is a JSON object carrying adid and gps_ad_id.
        val pushed = JSONObject(js.removePrefix("updateAdid(").removeSuffix(");"))
        assertEquals(listOf(id, "gaid-1"), listOf(pushed.getString("adid"), pushed.getString("gps_ad_id")))
        // Once the ID is stored, getAdId returns it as a quoted JSON string.
        assertEquals(JSONObject.quote(id), a.bridge().callHandler("getAdId", """[{"appToken":"tok"}]"""))
    }

    /**
     * With an empty appToken, no ID is stored, adId stays empty, no timer is created and
     * updateAdid is never evaluated.
     */
    @Test fun emptyAppTokenStartsNothing() {
        val a = launch()
        assertEquals("\"\"", a.bridge().callHandler("getAdId", """[{"appToken":""}]"""))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // A short real-time wait lets any background work post before the final idle.
        Thread.sleep(200); shadowOf(Looper.getMainLooper()).idle()
        assertNull(prefs!!.getString("adjust_id", null))
        assertTrue(adId.isEmpty() && timer == null && a.pageJs()?.startsWith("updateAdid") != true)
    }
}
