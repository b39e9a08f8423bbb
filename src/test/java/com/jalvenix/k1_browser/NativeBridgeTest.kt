/*
 * Drives the activity's nativeBridge handlers directly through callHandler, passing arguments as a
 * JSON array string, and checks each handler's returned string and its side effects. Those side
 * effects are stored preferences, started intents, toasts, screen orientation and script evaluated
 * on the WebView. Each test starts from screenSetUp, so every domain points at a local server that
 * answers 404. The activity is launched lazily by the first call, so preferences or an advertising
 * id set before that call are already in place when it starts. Answers that arrive from a
 * background task are polled with awaitScript, which idles the main looper until the expected
 * script appears.
 */
package com.jalvenix.k1_browser

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.sentry.config.prefs
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class NativeBridgeTest {
    @Before fun up() = screenSetUp()
    /**
     * AdvertisingIdClient.advertisingId and failure are static, so both are cleared here;
     * otherwise a value set by one test would reach the next test's device-id lookup.
     */
    @After fun down() { AdvertisingIdClient.advertisingId = null; AdvertisingIdClient.failure = null; screenTearDown() }

    /**
     * Set only by call(), so any test that touches a directly must make at least one call first.
     */
    private lateinit var a: WebViewActivity
    private fun call(name: String, args: String = "[]"): String {
        // Launching here rather than in up() lets a test write preferences or set the advertising
        // id before the activity exists.
        if (!::a.isInitialized) a = screenLaunch().get()
        // The answer is always a string: quoted JSON for text values, "true" for acknowledgements,
        // and "{}" for an unknown handler name.
        return a.bridge.callHandler(name, args)
    }
    /**
     * Pops the next started activity from the shadow queue, so each call consumes one intent; it
     * returns null when nothing was started.
     */
    private fun started() = shadowOf(a).nextStartedActivity
    /**
     * Registers a placeholder activity for a VIEW intent on url. Once checkActivities(true) is on,
     * intents that resolve to nothing fail to start, so this decides which URL launchUrl can open.
     */
    private fun resolvable(url: String) = shadowOf(a.packageManager).addResolveInfoForIntent(
        Intent(Intent.ACTION_VIEW, Uri.parse(url)),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "x.example"; name = "x.example.A" } })

    // Waits for a background task's answer to be posted and evaluated on the page.
    private fun awaitScript(expected: String): String? {
        val web = shadowOf(a.webView)
        // A five-second deadline. On timeout the last evaluated script is still returned, so a
        // missing answer shows up as a failed assertEquals instead of a hang.
        val end = System.currentTimeMillis() + 5_000
        while (web.lastEvaluatedJavascript != expected && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            // Sleeping gives the worker thread time, and idling runs whatever it posted to the
            // main looper, which is where the script gets evaluated.
            shadowOf(Looper.getMainLooper()).idle()
        }
        return web.lastEvaluatedJavascript
    }

    /**
     * Setting the advertising id to "gaid-2" later changes nothing, which shows the first id is
     * kept under "device_id". After that key is removed, a null advertising id gives an id
     * starting with "uuid", while a lookup that throws gives a bare UUID.
     */
    @Test fun deviceInfoReportsStoredValuesAndKeepsDeviceId() {
        AdvertisingIdClient.advertisingId = "gaid-1"
        screenPrefs(mapOf("token" to "t1", "promotion_code" to "P1", "channelId" to "77", "save_accounts" to "[{\"username\":\"u\"}]"))
        val info = JSONObject(call("getAllDeviceInfo"))
        // The keys and expected values line up pairwise. currencyCode was never stored, so "PKR"
        // is the default.
        assertEquals(listOf("Android_APP", "77", "gaid-1", "t1", "P1", "PKR", "[{\"username\":\"u\"}]"),
            listOf("os", "channelId", "deviceId", "token", "promotionCode", "currencyCode", "saveAccounts").map { info.getString(it) })
        assertEquals(0, JSONObject(info.getString("systemScreen")).getInt("top"))
        AdvertisingIdClient.advertisingId = "gaid-2"
        assertEquals("gaid-1", JSONObject(call("getAllDeviceInfo")).getString("deviceId"))
        // Removing the stored id forces the next call to derive a fresh one.
        prefs!!.edit().remove("device_id").commit()
        AdvertisingIdClient.advertisingId = null
        assertTrue(JSONObject(call("getAllDeviceInfo")).getString("deviceId").startsWith("uuid"))
        prefs!!.edit().remove("device_id").commit()
        AdvertisingIdClient.failure = IllegalStateException("no Play services")
        // UUID.fromString throws on malformed text, which fails the test, so no assertion is
        // needed.
        UUID.fromString(JSONObject(call("getAllDeviceInfo")).getString("deviceId"))
    }

    /**
     * Once a page on another host has started, token, firebaseToken and saveAccounts are blanked
     * while os is still reported.
     */
    @Test fun otherSitesGetNoTokenOrAccounts() {
        screenPrefs(mapOf("token" to "t1", "firebaseToken" to "f1", "save_accounts" to "[{\"username\":\"u\"}]"))
        // The launch page reported by screenLaunch is still the current site here, so the stored
        // token is returned.
        assertEquals("\"t1\"", call("getToken"))
        a.webView.webViewClient.onPageStarted(a.webView, "https://game.example/play", null)
        val info = JSONObject(call("getAllDeviceInfo"))
        assertEquals(listOf("", "", "[]", "Android_APP"), listOf("token", "firebaseToken", "saveAccounts", "os").map { info.getString(it) })
        assertEquals("\"\"", call("getToken"))
    }

    /**
     * With nothing stored the language is "ur". languageChange takes an object holding a language
     * field, while updateToken takes a bare string.
     */
    @Test fun languageAndTokenAreKept() {
        assertEquals("\"ur\"", call("getLanguage"))
        assertEquals("true", call("languageChange", "[{\"language\":\"en\"}]"))
        assertEquals("\"en\"", call("getLanguage"))
        assertEquals("\"\"", call("getToken"))
        assertEquals("true", call("updateToken", "[\"tok-9\"]"))
        assertEquals("\"tok-9\"", call("getToken"))
        assertEquals("{}", call("noSuchHandler"))
    }

    /**
     * Saving "u1" again replaces its old entry and moves it to the front, giving [u1/p3, u2/p2]. A
     * missing accountType is stored as 1 and a missing areaCode as "".
     */
    @Test fun accountsKeptNewestFirstWithUsernameReplaced() {
        call("saveAccount", "[{\"username\":\"u1\",\"password\":\"p1\"}]")
        call("saveAccount", "[{\"username\":\"u2\",\"password\":\"p2\",\"accountType\":2,\"areaCode\":\"92\"}]")
        call("saveAccount", "[{\"username\":\"u1\",\"password\":\"p3\"}]")
        val list = JSONArray(prefs!!.getString("save_accounts", null))
        assertEquals(listOf("u1/p3/1/", "u2/p2/2/92"), (0 until list.length()).map { i ->
            list.getJSONObject(i).run { "${getString("username")}/${getString("password")}/${getInt("accountType")}/${getString("areaCode")}" } })
        // Deletion matches on username alone, so only u2 remains.
        assertEquals("true", call("deleteAccount", "[{\"username\":\"u1\"}]"))
        assertEquals("u2", JSONArray(prefs!!.getString("save_accounts", null)).getJSONObject(0).getString("username"))
        assertEquals(1, JSONArray(prefs!!.getString("save_accounts", null)).length())
    }

    @Test fun clipboardReloadAndOrientation() {
        // An empty clipboard answers "true" rather than a quoted string.
        assertEquals("true", call("readClipboard"))
        (a.getSystemService(ClipboardManager::class.java)).setPrimaryClip(ClipData.newPlainText("l", "code \"7\""))
        // The clip text is returned as a JSON string with its inner quotes escaped.
        assertEquals("\"code \\\"7\\\"\"", call("readClipboard"))
        // With a url the page loads that url; with an empty object the current page is reloaded.
        // The assertions below expect one load and one reload.
        call("nativeReload", "[{\"url\":\"https://app-home.example/x\"}]")
        call("nativeReload", "[{}]")
        // Runs any main-looper work the two calls queued before the WebView's shadow is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://app-home.example/x", shadowOf(a.webView).lastLoadedUrl)
        assertEquals(1, shadowOf(a.webView).reloadInvocations)
        // true requests sensor landscape and false requests portrait.
        call("autoLandscape", "[true]")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.requestedOrientation)
        call("autoLandscape", "[false]")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.requestedOrientation)
    }

    @Test fun sharingAndSms() {
        // An empty share text starts no activity at all.
        call("nativeSharing", "[\"\"]")
        assertNull(started())
        call("nativeSharing", "[\"join me\"]")
        // The started intent is a chooser, and the actual SEND intent is carried in its
        // EXTRA_INTENT.
        val share = started().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", "join me"), listOf(share.action, share.type, share.getStringExtra(Intent.EXTRA_TEXT)))
        // Only "smsto:123" is made resolvable. With checkActivities on, the intent for "456"
        // cannot start, and the handler answers with a toast instead.
        shadowOf(a.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:123")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "s.example"; name = "s.example.Sms" } })
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        call("nativeSms", "[{\"phone\":\"123\",\"message\":\"hi\"}]")
        val sms = started()
        assertEquals(listOf(Intent.ACTION_SENDTO, "smsto:123", "hi"), listOf(sms.action, sms.dataString, sms.getStringExtra("sms_body")))
        call("nativeSms", "[{\"phone\":\"456\",\"message\":\"hi\"}]")
        assertEquals("No text messaging app found", ShadowToast.getTextOfLatestToast())
    }

    @Test fun launchUrlRewritesIntentSchemesAndFallsBackToStore() {
        val store = "https://play.google.com/store/apps/details?hl=en_US&id=com.techlogix.mobilinkcustomer"
        call("launchUrl", "[{\"url\":\"intent://pay.example/a\",\"recharge_channel_type\":9}]")
        assertEquals("https://pay.example/a", started().dataString)
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        resolvable(store)
        // With type 8, only the store URL resolves at this point, so it is the one opened.
        call("launchUrl", "[{\"url\":\"intent://pay\",\"recharge_channel_type\":8}]")
        assertEquals(store, started().dataString)
        resolvable("jazzcash://pay")
        // Once the custom-scheme URL also resolves, it is preferred over the store URL.
        call("launchUrl", "[{\"url\":\"intent://pay\",\"recharge_channel_type\":8}]")
        assertEquals("jazzcash://pay", started().dataString)
    }

    @Test fun saveImageWritesPngAndAnswersPage() {
        // A fixed eight-byte array used as the image content.
        val png = byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)
        // Made only to launch the activity, so that a.contentResolver exists.
        call("getLanguage")
        val resolver = shadowOf(a.contentResolver)
        // Starting insert ids at 0 makes the image insert come back as .../1, the URI whose output
        // stream is registered next, so the written bytes land in out.
        resolver.setNextDatabaseIdForInserts(0)
        val out = ByteArrayOutputStream()
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), out)
        // The handler answers "true" straight away; the result of the write reaches the page later
        // as script.
        assertEquals("true", call("nativeSaveImg", "[\"data:image/png;base64,${Base64.getEncoder().encodeToString(png)}\"]"))
        val ok = "nativeSaveImgResult({\"success\":true});"
        assertEquals(ok, awaitScript(ok))
        assertArrayEquals(png, out.toByteArray())
        // The insert's ContentValues carry the mime type and the Pictures/K1App relative path.
        val values = resolver.insertStatements.last().contentValues
        assertEquals(listOf("image/png", "Pictures/K1App"), listOf(values.getAsString("mime_type"), values.getAsString("relative_path")))
        // Undecodable base64 is reported to the page with success false. The handler's return
        // value is not checked here.
        call("nativeSaveImg", "[\"data:image/png;base64,@@not base64@@\"]")
        val failed = "nativeSaveImgResult({\"success\":false});"
        assertEquals(failed, awaitScript(failed))
    }
}
