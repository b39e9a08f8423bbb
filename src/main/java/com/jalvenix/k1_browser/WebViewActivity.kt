/*
 * Hosts a full-screen WebView that loads a launch address built from saved preferences and shows a
 * loading screen over it until the page signals it is ready. onCreate must assign prefs before
 * anything reads it, and must bind the WebView before the language cookie is set and the first
 * load starts. The page, the client classes and the 10-second WebViewTask share pageReady, pageUrl
 * and the loading and error views. Back presses walk the page history and then need a second press
 * to leave. Google sign-in results go on to Firebase, and pause and resume are forwarded to the
 * page as JavaScript calls.
 */
package com.jalvenix.k1_browser

import analytics.AnalyticsClient
import app.bridge.ActionDispatcher

import app.task.TaskRunner

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.window.OnBackInvokedDispatcher

import app.compat.WebViewChromeClient
import app.compat.WebViewClientImpl
import app.compat.WebViewMenuClickListener
import app.compat.WebViewRef
import app.compat.WebViewTask
import app.compat.WebViewToolbarClickListener

import app.network.GoogleSignInHelper
import app.network.NativeBridge

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.jalvenix.k1_browser.view.CustomerAnimationView
import com.jalvenix.k1_browser.view.ImageProgressBar

import io.openinstall.api.OpenInstall
import io.sentry.L1
import io.sentry.config.*
import io.sentry.hints.j_2

import unnamed.LocalizedStrings

class WebViewActivity : Activity() {
    lateinit var webView: WebView
    lateinit var loadingPage: RelativeLayout
    lateinit var mCustomerAnimationView: CustomerAnimationView
    lateinit var mErrorPage: LinearLayout
    lateinit var mErrorCustomer: LinearLayout
    lateinit var mReloadButton: Button
    lateinit var mErrorText: TextView
    lateinit var mLoadingText: TextView
    lateinit var mFirstReload: Button
    lateinit var mClickEnter: TextView
    /**
     * Cleared by reloadPage before a new load; the shown code never sets it to true.
     */
    @JvmField var pageReady = false
    // The address the WebView last started loading; set by its client
    @Volatile @JvmField var pageUrl: String? = null
    var pendingReload = false

    @JvmField val entryUrl =
        "https://im-chat.example/web/im?cptid=YOUR_CPT_ID&lng=en&nickname=user_id"

    /**
     * Holds the elapsedRealtime value of the last back press that found no page history; 0 until
     * then.
     */
    var lastBackPressTime: Long = 0
    val backPressIntervalMs = 2000L
    var dialog: Dialog? = null

    /**
     * The APK channel wins unless it is null or "0"; then the stored "channelId" is used; if that
     * is missing, or anything throws, the result is "0".
     */
    fun getChannelId(): String {
        return try {
            val channel = getApkChannel() ?: "0"
            if (channel != "0") return channel
            prefs?.getString("channelId", null) ?: "0"
        } catch (_: Exception) {
            "0"
        }
    }

    /**
     * Values are added through Uri.Builder, so they are encoded. With default preferences the
     * query is source=app&channel_id=0&currency_code=PKR. channel_id is always added unless a
     * stored empty channel is returned, because the "0" fallback is not empty. promotion_code is
     * left out when nothing is stored.
     */
    fun buildLaunchUrl(): String {
        val channelId = getChannelId()
        val promotionCode =
            prefs?.getString("promotion_code", null) ?: ""
        val currencyCode =
            prefs?.getString("currency_code", null)
                ?: "PKR"

        val builder = Uri.parse("https://app-home.example/").buildUpon()
            .appendQueryParameter("source", "app")
        if (channelId.isNotEmpty()) {
            builder.appendQueryParameter("channel_id", channelId)
        }
        if (promotionCode.isNotEmpty()) {
            builder.appendQueryParameter("promotion_code", promotionCode)
        }
        if (currencyCode.isNotEmpty()) {
            builder.appendQueryParameter("currency_code", currencyCode)
        }
        return builder.build().toString()
    }
    /**
     * The super call is skipped on purpose, so the Activity only closes through handleBack.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        handleBack()
    }
    @Suppress("DEPRECATION")
    fun handleBack() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            val now = SystemClock.elapsedRealtime()
            if (now - lastBackPressTime < backPressIntervalMs) {
                super.onBackPressed()
            } else {
                lastBackPressTime = now
            }
        }
    }

    fun openInExternalBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(url))
        // If no app can handle the view intent, a localized toast is shown and nothing starts.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            Toast.makeText(
                this,
                LocalizedStrings.get("no_browser_detected"),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
    /**
     * If webView.url is null nothing is reloaded, but the loading screen is still reset. A "http"
     * prefix also matches https.
     */
    fun reloadPage(bar: ImageProgressBar?) {
        mFirstReload.visibility = View.GONE

        val currentUrl = webView.url
        if (currentUrl != null) {
            if (currentUrl.startsWith("http")) {
                webView.reload()
            } else {
                // 如果当前处于 about:blank 或非http，则清历史并重新加载启动 URL
                webView.clearHistory()
                webView.loadUrl(buildLaunchUrl())
            }
        }

        // The running animation is cancelled first, so it cannot push the bar back above zero
        // after the reset.
        if (bar != null) {
            bar.progressAnimator?.cancel()
            bar.targetProgress = 0f
            bar.progress = 0f
            bar.invalidate()
        }
        mErrorPage.visibility = View.GONE
        if (loadingPage.visibility == View.GONE) {
            loadingPage.visibility = View.VISIBLE
        }
        pageReady = false
        // Schedules the same 10-second WebViewTask that onCreate posts, for the new load attempt.
        webView.postDelayed(WebViewTask(this,0), 10000L)
    }
    /**
     * Reads lateinit views, so it may only run after onCreate has bound them with findViewById.
     */
    fun applyLocalizedTexts() {
        mErrorText.text = LocalizedStrings.get("common_no_network")
        mReloadButton.text = LocalizedStrings.get("common_reload")
        mFirstReload.text = LocalizedStrings.get("common_reload")
        mClickEnter.text = LocalizedStrings.get("common_click_to_enter")
        mLoadingText.text = LocalizedStrings.get("loading_hint")
    }

    /**
     * Falls back to "ur" when no language is stored. The cookie is set before the first loadUrl,
     * so the first request already carries systemLanguage.
     */
    fun setLanguageCookie() {
        val language = prefs?.getString("language", null)
            ?: "ur"
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Third-party cookie acceptance is set per WebView, which is why webView must be bound
        // before this runs.
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        val baseUrl = "https://app-home.example/"
        val cookie = "systemLanguage=$language"
        cookieManager.setCookie(baseUrl, cookie)
        // flush writes the cookie to storage at once instead of waiting for the next automatic
        // sync.
        cookieManager.flush()
        Log.d("CookieUtil", "✅ setLanguageCookie => $language for $baseUrl")
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come first, because getChannelId, buildLaunchUrl and setLanguageCookie all read
        // prefs.
        prefs = getSharedPreferences("k1_browser", MODE_PRIVATE)
        // An empty string is passed when no config is stored.
        mixpanel = AnalyticsClient(prefs?.getString("mixpanel_config", null) ?: "")
        setContentView(R.layout.activity_main)

        OpenInstall.getInstance().start(this)
        OpenInstall.getInstance().getInstallParam(10, j_2(12))


        // 绑定基础 UI 元素
        webView = findViewById(R.id.web_view)
        // 确保在页面加载前设置语言 cookie
        setLanguageCookie()
        loadingPage = findViewById(R.id.loading_page)
        mCustomerAnimationView = findViewById(R.id.loading_people)
        mErrorPage = findViewById(R.id.error_page)
        mErrorCustomer = findViewById(R.id.error_customer)
        mReloadButton = findViewById(R.id.reloading)
        mErrorText = findViewById(R.id.error_text)
        val loadingProgress: ImageProgressBar = findViewById(R.id.loading_background_progress)
        mFirstReload = findViewById(R.id.tv_reload)
        mClickEnter = findViewById(R.id.tv_click_enter)
        mLoadingText = findViewById(R.id.loading_text)

        applyLocalizedTexts()

        // 绑定点击事件
        mFirstReload.setOnClickListener(WebViewToolbarClickListener(this,loadingProgress,0))
        loadingProgress.setBackgroundImage(R.drawable.pro_unpass)
        loadingProgress.setProgressImage(R.drawable.pro_pass)
        mCustomerAnimationView.setFaceColor(Color.YELLOW)
        mCustomerAnimationView.setOnClickListener(WebViewMenuClickListener(this,0))
        mErrorCustomer.setOnClickListener(WebViewMenuClickListener(this,1))

        mReloadButton.setOnClickListener(WebViewToolbarClickListener(this,loadingProgress,1))

        val settings: WebSettings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowContentAccess = true
        settings.allowFileAccess = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        // Lets an https page load some http sub-resources instead of blocking all of them.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        webView.webViewClient = WebViewClientImpl(this)

        webView.webChromeClient = WebViewChromeClient(this,loadingProgress)

        // Page scripts reach this object as window.nativeBridge. loadListener gives it a reference
        // back to this Activity.
        webView.addJavascriptInterface(NativeBridge(this,webView).apply {
            loadListener = WebViewRef(this@WebViewActivity)
        }, "nativeBridge")


        // load the site
        webView.loadUrl(buildLaunchUrl())
        webView.postDelayed(WebViewTask(this,0), 10000L)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The notification permission is a runtime grant only from API 33. A request is made
            // only if it is not granted yet, with request code 1.
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
            }
        }

        // 设置全局 WebView 引用
        io.sentry.config.webView = webView
        // A plain background thread, not tied to the Activity lifecycle.
        Thread(TaskRunner(WebViewRef(this), 5)).start()

        // Any exception here is dropped, so a failure cannot stop onCreate.
        try { L1.h(getChannelId()) } catch (_: Exception) {}

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 back gestures come through this callback, and it sends them to the
                // same handleBack logic as onBackPressed.
                getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    { handleBack() }
                )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1001 is the request code handled as a Google sign-in result.
        if (requestCode == 1001) {
            try {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                val account = task.getResult(ApiException::class.java)
                val idToken = account?.idToken
                // A non-empty idToken becomes a Firebase credential, and ActionDispatcher receives
                // the sign-in completion. A missing token reports code -1 to the pending callback
                // but leaves it set.
                if (!idToken.isNullOrEmpty()) {
                    val credential = GoogleAuthProvider.getCredential(idToken, null)
                    FirebaseAuth.getInstance().signInWithCredential(credential)
                        .addOnCompleteListener(ActionDispatcher(10))
                } else {
                    GoogleSignInHelper.callback?.r(-1, "Google idToken is null")
                }
            } catch (e: ApiException) {
                // Reports the Google status code with the message, or a fixed text if there is
                // none, then clears the callback so it fires only once.
                GoogleSignInHelper.callback?.r(
                    e.status.statusCode,
                    e.localizedMessage ?: "Google login failed"
                )
                GoogleSignInHelper.callback = null
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The page must define global functions nativePaused and nativeResumed. The result
        // callback is null, so any return value is ignored.
        webView.evaluateJavascript("nativePaused();", null)
    }

    override fun onResume() {
        super.onResume()
        webView.evaluateJavascript("nativeResumed();", null)
    }

    companion object{
        const val DEFAULT_FLAG: Int = 0
    }

}
