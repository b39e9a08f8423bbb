/*
 * Exposes native handlers to a WebView page and can push results back into it. The page calls
 * callHandler with a handler name and a JSON array of arguments, and reads the returned string,
 * which is usually JSON text and sometimes the bare word "true" or "isAndroid". runScript sends
 * data the other way by evaluating `functionName({...});` in the page. Handlers read and write
 * prefs, start intents and show dialogs. Work that touches the WebView is posted to the UI thread,
 * because JavascriptInterface methods run on a WebView background thread. The stored token,
 * firebase token and saved accounts are released only while onOwnSite holds.
 */
package app.network

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Toast
import app.compat.WebViewRef
import com.jalvenix.k1_browser.WebViewActivity
import dialog.ConfirmDialog
import dialog.SignInDialog
import io.sentry.android.core.SentryLogcatAdapter
import io.sentry.config.*
import io.sentry.internal.debugmeta.c_2
import org.json.JSONArray
import org.json.JSONObject
import unnamed.LocalizedStrings

/**
 * Bridge through which the web page calls native handlers by name.
 */
class NativeBridge(
    @JvmField val activity: WebViewActivity,
    @JvmField val webView: WebView,
) {
    /**
     * Guards webNeedRefresh: while this holds a dialog, later refresh requests do nothing.
     */
    var refreshDialog: ConfirmDialog? = null
    /**
     * Told by webLoadingComplete that the page finished loading, on the UI thread; stays silent
     * while null.
     */
    @JvmField var loadListener: WebViewRef? = null

    // The stored tokens and accounts go only to a page on the app's own site
    private fun onOwnSite(): Boolean {
        // A missing page URL counts as off-site.
        val page = Uri.parse(activity.pageUrl ?: return false)
        val site = Uri.parse(activity.buildLaunchUrl())
        // Authority is compared as text, including user info and port, so a page URL with an
        // explicit port that the launch URL lacks is treated as off-site.
        return page.scheme == site.scheme && page.authority == site.authority
    }

    fun runScript(functionName: String, map: Map<*, *>) {
        // JSONObject renders the map as a literal, so runScript("f", mapOf("ok" to true))
        // evaluates `f({"ok":true});`.
        val script = "$functionName(${JSONObject(map)});"
        // evaluateJavascript must run on the UI thread, and this may be called from the bridge
        // thread; the script's result is discarded.
        webView.post {
            webView.evaluateJavascript(script, null)
        }
    }

    // ---------------------------------------------------------------------------
    // JavascriptInterface handlers
    // ---------------------------------------------------------------------------

    @JavascriptInterface
    fun callHandler(handlerName: String, argsJson: String): String {
        Log.d("NativeBridge", "callHandler: $handlerName")
        // argsJson must be JSON array text; this parse sits outside the try, so its JSONException
        // is not turned into "{}".
        val args = JSONArray(argsJson)
        return try {
            when (handlerName) {
                "getAllDeviceInfo" -> {
                    val channelId = try {
                        // The APK channel wins unless it is null or "0"; then the stored
                        // channelId, then "0". For example, APK "0" with stored "12" gives "12".
                        activity.getApkChannel()?.takeIf { it != "0" } ?: (prefs?.getString("channelId", null) ?: "0")
                    } catch (e: Exception) { "0" }
                    val appVersion = try {
                        activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: "unknown_version"
                    } catch (e: Exception) { "unknown_version" }
                    val deviceId = DeviceInfoHelper.getDeviceId(activity)
                    val deviceModel = Build.MODEL ?: "unknown_model"
                    val deviceSystem = "Android ${Build.VERSION.RELEASE ?: "unknown"}"
                    val systemScreen = DeviceInfoHelper.getSafeAreaInsetsJson(activity)
                    val ownSite = onOwnSite()
                    // takeIf turns the stored token into "" for any page not on the launch site.
                    val token = prefs?.getString("token", null)?.takeIf { ownSite } ?: ""
                    val promotionCode = prefs?.getString("promotion_code", null) ?: ""
                    val currencyCode = prefs?.getString("currency_code", null) ?: "PKR"
                    val firebaseToken = prefs?.getString("firebaseToken", null)?.takeIf { ownSite } ?: ""
                    // saveAccounts is always array text: off-site, missing or an empty stored
                    // string all give "[]". It is embedded as a string value, so the page must
                    // parse it again.
                    val saveAccounts = prefs?.getString("save_accounts", "[]")?.takeIf { ownSite }
                        ?.ifEmpty { "[]" } ?: "[]"
                    val fbc = prefs?.getString("k1_fbc", null) ?: ""
                    val fbp = prefs?.getString("k1_fbp", null) ?: ""
                    val result = mapOf(
                        "os" to "Android_APP",
                        "channelId" to channelId,
                        "appVersion" to appVersion,
                        "deviceId" to deviceId,
                        "deviceModel" to deviceModel,
                        "deviceSystem" to deviceSystem,
                        "systemScreen" to systemScreen,
                        "token" to token,
                        "promotionCode" to promotionCode,
                        "currencyCode" to currencyCode,
                        "firebaseToken" to firebaseToken,
                        "saveAccounts" to saveAccounts,
                        "_fbc" to fbc,
                        "_fbp" to fbp
                    )
                    // Only the key names are logged, never the values.
                    SentryLogcatAdapter.d("NativeBridge", "callHandler: ${result.keys}")
                    JSONObject(result).toString()
                }
                "nativeEnterGame" -> {
                    val data = args.optJSONObject(0)
                    // An absent or non-object first argument, or an empty url, loads nothing; the
                    // reply is "true" either way.
                    data?.optString("url")?.takeIf { it.isNotEmpty() }?.let { url ->
                        webView.post { webView.loadUrl(url) }
                    }
                    "true"
                }
                "languageChange" -> {
                    if (args.length() > 0) {
                        // getJSONObject throws if the first element is not an object, which ends
                        // up as the "{}" reply.
                        val lang = args.getJSONObject(0).optString("language")
                        prefs?.edit()?.putString("language", lang)?.apply()
                    }
                    "true"
                }
                "getLanguage" -> {
                    val lang = prefs?.getString("language", null) ?: "ur"
                    // quote yields a JSON string literal, so the default reply is "ur" with its
                    // quotes.
                    JSONObject.quote(lang)
                }
                "getAdId" -> {
                    val adjustId = prefs?.getString("adjust_id", null) ?: ""
                    // When no id is stored, initAdjust is started, but this call still replies
                    // with the quoted empty string.
                    if (adjustId.isEmpty()) {
                        // No stored ad id yet: pass the page's app token and the channel on
                        val data = args.optJSONObject(0)
                        if (data != null) {
                            val appToken = data.optString("appToken")
                            val channelId = prefs?.getString("channelId", null) ?: "0"
                            initAdjust(activity, appToken, channelId)
                        }
                    }
                    JSONObject.quote(adjustId)
                }
                "googleSignIn" -> {
                    val dialog = SignInDialog(activity)
                    // A failure to show the dialog is swallowed so the sign-in flow still starts.
                    if (!dialog.isShowing) runCatching { dialog.show() }
                    GoogleSignInHelper.signIn(activity, c_2(dialog, this@NativeBridge))
                    "isAndroid"
                }
                "deleteAccount" -> {
                    // Parses argsJson again, so data matches args; a missing username reaches
                    // removeAccount as "".
                    val data = JSONArray(argsJson)
                    if (data.length() > 0) {
                        val username = data.getJSONObject(0).optString("username")
                        removeAccount(username)
                    }
                    "true"
                }
                "getToken" -> {
                    val token = prefs?.getString("token", null)?.takeIf { onOwnSite() } ?: ""
                    JSONObject.quote(token)
                }
                "updateToken" -> {
                    // A missing first element stores an empty token; a non-string element is
                    // stored in its string form.
                    val token = args.optString(0, "")
                    prefs?.edit()?.putString("token", token)?.apply()
                    "true"
                }
                "readClipboard" -> {
                    val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = clipboard.primaryClip
                    // A non-text first item has null text, and an empty clipboard has no item;
                    // both reply with the bare "true" rather than a quoted string.
                    val text = if (clip != null && clip.itemCount > 0) clip.getItemAt(0).text else null
                    if (text != null) JSONObject.quote(text.toString())
                    else "true"
                }
                "nativeReload" -> {
                    val data = args.optJSONObject(0)
                    if (data != null) {
                        val url = data.optString("url")
                        // optString never returns null, so this check is really the empty case,
                        // which reloads the current page.
                        if (!url.isNullOrEmpty()) {
                            webView.post { webView.loadUrl(url) }
                        } else {
                            webView.post { webView.reload() }
                        }
                    }
                    "true"
                }
                "webNeedRefresh" -> {
                    // Show the refresh dialog only once
                    if (refreshDialog == null) {
                        // The callback gets this bridge, so the dialog's outcome can act on the
                        // bridge.
                        val handler = ResultCallback(this@NativeBridge)
                        refreshDialog = ConfirmDialog(activity, handler).also { it.show() }
                    }
                    "true"
                }
                "nativeSaveImg" -> {
                    val imageUrl = args.optString(0, "")
                    // Each call starts its own thread, and the reply comes back before the
                    // download work finishes.
                    Thread(JsTask(imageUrl, this@NativeBridge)).start()
                    "true"
                }
                "nativeSharing" -> {
                    val text = args.optString(0, "")
                    if (text.isNotEmpty()) {
                        // An empty text opens no chooser; a failure to start it falls through to
                        // the outer catch and replies "{}".
                        activity.startActivity(Intent.createChooser(Intent().apply {
                            action = Intent.ACTION_SEND
                            putExtra(Intent.EXTRA_TEXT, text)
                            type = "text/plain"
                        }, "Share"))
                    }
                    "true"
                }
                "nativeSms" -> {
                    val data = JSONArray(argsJson)
                    if (data.length() > 0) {
                        val obj = data.getJSONObject(0)
                        val phone = obj.optString("phone")
                        val msg = obj.optString("message")
                        // The phone number goes straight into the smsto: URI; the message rides in
                        // the sms_body extra.
                        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phone"))
                        intent.putExtra("sms_body", msg)
                        try {
                            activity.startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Failing to find an SMS app still replies "true", after the toast.
                            Toast.makeText(activity, "No text messaging app found", Toast.LENGTH_SHORT).show()
                        }
                    }
                    "true"
                }
                "launchUrl" -> {
                    try {
                        if (args.length() > 0) {
                            val json = args.getJSONObject(0)
                            var url = json.optString("url")
                            // optInt gives 0 when the field is missing, so no rewrite or store
                            // fallback applies.
                            val type = json.optInt("recharge_channel_type")
                            if (url.isNotEmpty()) {
                                if (url.startsWith("intent:")) {
                                    when (type) {
                                        8 -> url = url.replaceFirst("intent:", "jazzcash:")
                                        9 -> url = url.replaceFirst("intent:", "https:")
                                    }
                                }
                                try {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                    activity.startActivity(intent)
                                } catch (e: java.lang.Exception) {
                                    // Only type 8 falls back to the wallet's store listing, and a
                                    // failure there is only printed; other types rethrow to the
                                    // toast below.
                                    if (type == 8) {
                                        try {
                                            val intent =
                                                Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?hl=en_US&id=com.techlogix.mobilinkcustomer")
                                                )
                                            activity.startActivity(intent)
                                        } catch (e2: java.lang.Exception) {
                                            e2.printStackTrace()
                                        }
                                    } else throw e
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any launch failure, or a malformed argument object, shows the localized
                        // browser message.
                        Toast.makeText(activity, LocalizedStrings.get("no_browser_detected"), Toast.LENGTH_SHORT).show()
                    }
                    "true"
                }
                "autoLandscape" -> {
                    val landscape = args.optBoolean(0, false)
                    // True allows either landscape side through the sensor; false forces portrait
                    // rather than releasing the lock.
                    activity.requestedOrientation = if (landscape) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                                                    else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    "true"
                }
                "webLoadingComplete" -> {
                    // The listener is captured now, so a later reassignment doesn't change which
                    // one is notified.
                    loadListener?.let { listener ->
                        activity.runOnUiThread { listener.onPageFinished() }
                    }
                    "true"
                }
                "saveAccount" -> {
                    val accounts = JSONArray(argsJson)
                    if (accounts.length() > 0) {
                        val obj = accounts.getJSONObject(0)
                        val username = obj.optString("username")
                        val password = obj.optString("password")
                        // A missing accountType defaults to 1, and a missing areaCode to "".
                        val accountType = obj.optInt("accountType", 1)
                        val areaCode = obj.optString("areaCode", "")
                        saveAccount(accountType, mapOf("username" to username, "password" to password, "areaCode" to areaCode))
                    }
                    "true"
                }
                else -> {
                    // Unknown handler - return empty object
                    "{}"
                }
            }
        } catch (e: Exception) {
            // Handler failures reply "{}", the same as an unknown handler name, so the page cannot
            // tell the two apart.
            SentryLogcatAdapter.e("NativeBridge", "handler error", e)
            "{}"
        }
    }
}
