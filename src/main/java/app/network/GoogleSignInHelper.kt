/*
 * Starts Google sign-in by first signing out of the client and then continuing in
 * SentryInitCallback with 4. The options request an ID token for the web client ID, plus email, ID
 * and profile.
 */
package app.network

import app.task.SentryInitCallback
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.jalvenix.k1_browser.R
import com.jalvenix.k1_browser.WebViewActivity
import io.sentry.internal.debugmeta.c_2

object GoogleSignInHelper {
    var callback: c_2? = null

        fun signIn(activity: WebViewActivity, callback: c_2) {
           // The shared field holds only the latest callback; each call overwrites it.
           this.callback = callback
           val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
               .requestIdToken(activity.getString(R.string.default_web_client_id))
               .requestEmail()
               .requestId()
               .requestProfile()
               .build()

           val googleSignInClient = GoogleSignIn.getClient(activity, gso)
           // The complete listener runs whether sign-out succeeds or fails.
           googleSignInClient.signOut().addOnCompleteListener(SentryInitCallback(activity, googleSignInClient,4))
       }

}
