/*
 * Checks googleSignIn end to end. The call shows a SignInDialog and starts the sign-in activity
 * for result with request code 1001; the result Intent fed back through receiveResult then decides
 * the JSON passed to nativeGoogleSignInSuccess on the page. The signIn helper performs these
 * shared steps and returns the dialog with the parsed answer. Tests then check the success flag,
 * the token or error code, that the dialog has closed, and on success that the static callback is
 * cleared.
 */
package com.jalvenix.k1_browser

import android.app.Activity
import android.content.Intent
import android.os.Looper
import app.network.GoogleSignInHelper
import app.network.NativeBridge
import dialog.SignInDialog
import java.util.Base64
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private lateinit var a: WebViewActivity

    @Before fun launch() {
        // The callback is static, so a leftover from an earlier test could otherwise receive this
        // test's result.
        GoogleSignInHelper.callback = null
        a = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    // Calls googleSignIn, answers the started sign-in screen with [result]; gives the dialog and the page's answer.
    private fun signIn(result: Intent): Pair<SignInDialog, JSONObject> {
        val bridge = shadowOf(a.webView).getJavascriptInterface("nativeBridge") as NativeBridge
        // The handler returns "isAndroid" at once; the real answer arrives later as evaluated
        // script.
        assertEquals("isAndroid", bridge.callHandler("googleSignIn", "[]"))
        val dialog = ShadowDialog.getLatestDialog() as SignInDialog
        assertTrue(dialog.isShowing)
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(1001, started.requestCode)
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", started.intent.action)
        // Delivers the result to the activity, and idling runs what that posts before the last
        // script is read.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, result)
        shadowOf(Looper.getMainLooper()).idle()
        val js = shadowOf(a.webView).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("nativeGoogleSignInSuccess(") && js.endsWith(");"))
        // Strips the call wrapper so the argument can be parsed as JSON.
        return dialog to JSONObject(js.removePrefix("nativeGoogleSignInSuccess(").removeSuffix(");"))
    }

    @Test fun signInSendsIdTokenToPage() {
        val (dialog, answer) = signIn(Intent().putExtra("idToken", "g-tok"))
        // The page receives "fb." followed by the URL-safe, unpadded Base64 of the raw token.
        // "g-tok" is 5 bytes, which encode to 7 characters.
        val fbToken = "fb." + Base64.getUrlEncoder().withoutPadding().encodeToString("g-tok".toByteArray())
        assertTrue(answer.getBoolean("isSuccess"))
        assertEquals(fbToken, answer.getString("idToken"))
        assertFalse(dialog.isShowing)
        assertEquals(null, GoogleSignInHelper.callback)
    }

    @Test fun failedSignInReportsCodeAndClosesDialog() {
        // A result with no idToken is reported with code 12501.
        val (dialog, answer) = signIn(Intent())
        assertFalse(answer.getBoolean("isSuccess"))
        assertEquals(12501, answer.getInt("code"))
        assertFalse(dialog.isShowing)
        // Reuses the same activity. An empty idToken counts as a failure with code -1, and the
        // dialog still closes.
        val (dialog2, answer2) = signIn(Intent().putExtra("idToken", ""))
        assertEquals(listOf(false, -1), listOf(answer2.getBoolean("isSuccess"), answer2.getInt("code")))
        assertFalse(dialog2.isShowing)
    }
}
