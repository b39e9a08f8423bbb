/*
 * Bundles several unrelated callbacks in one class, with the constructor integer choosing the
 * behaviour at each entry point. The behaviours are a SQLite query that rebuilds transport
 * contexts, package and application info lookups, Firebase version extraction, small value
 * factories, FCM task continuations and a two-stage Google sign-in flow. The sign-in runs through
 * onComplete twice. An instance with kind 10 handles the credential sign-in task and, on success,
 * attaches a new instance with kind 11 to the ID-token task. Both stages read and clear
 * GoogleSignInHelper.callback, so that callback must be set before sign-in starts.
 */
package app.bridge

import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.util.Base64
import androidx.core.app.FrameMetricsAggregator
import app.compat.PackageCompat
import app.network.GoogleSignInHelper
import app.network.NativeBridge
import transport.Priority
import app.store.ActionHandler
import dialog.SignInDialog
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.messaging.FcmBroadcastProcessor
import com.google.firebase.platforminfo.LibraryVersionComponent
import io.sentry.A2
import io.sentry.N2
import io.sentry.O1
import io.sentry.W2
import io.sentry.Y2
import io.sentry.android.core.N
import io.sentry.util.d_2
import io.sentry.util.j_2
import io.sentry.util.m_2
import io.sentry.w0_2
import io.sentry.y1
import java.util.Timer

/**
 * Shared implementation of several callback interfaces; [kind] selects which behaviour a given
 * instance provides.
 */
class ActionDispatcher(
    @JvmField val kind: Int
) : ActionHandler, A2, LibraryVersionComponent.VersionExtractor<Any?>, Continuation<Any?, Any?>,
    OnCompleteListener<Any?>, w0_2, d_2, y1 {

    /**
     * Does nothing for every kind.
     */
    override fun a(target: Y2) {}

    /** Loads every transport context that still has pending events. */
    override fun apply(db: Any?): Any? {
        // The join keeps only contexts referenced by at least one event, and DISTINCT collapses
        // the repeated rows a context with several events would otherwise produce.
        val cursor: Cursor = (db as SQLiteDatabase)
            .rawQuery(
                "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                arrayOf<String>()
            )
        // The finally block closes the cursor even when decoding or building throws.
        try {
            val list = ArrayList<Any?>()
            while (cursor.moveToNext()) {
                val builder = TransportContextFactory.newBuilder()
                builder.setBackendName(cursor.getString(1))
                builder.priority = Priority.fromInt(cursor.getInt(2))
                val extras = cursor.getString(3)
                // Extras are stored as Base64 text, and a null column gives null extras rather
                // than an empty array; a malformed string makes Base64.decode throw, and the
                // exception propagates after the cursor closes.
                builder.extras = if (extras == null) null else Base64.decode(extras, Base64.DEFAULT)
                list.add(builder.build())
            }
            return list
        } finally {
            cursor.close()
        }
    }

    /**
     * Every branch turns any Throwable into null, so callers must treat null as failure. Kinds 21
     * and 22 differ only in flags, with 22 passing 0 for basic package info. Kind 24 and the
     * default branch return ApplicationInfo, and kind 23 returns the label string.
     */
    fun loadAppInfo(context: Context): Any? = when (kind) {
        21 -> try {
            context.packageManager.getPackageInfo(context.packageName, PackageCompat.packageInfoFlags())
        } catch (e: Throwable) {
            null
        }
        22 -> try {
            context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: Throwable) {
            null
        }
        23 -> try {
            // Application label: string resource, else non-localized label, else the package manager's label
            val applicationInfo = context.applicationInfo
            val labelRes = applicationInfo.labelRes
            if (labelRes == 0) {
                val nonLocalizedLabel = applicationInfo.nonLocalizedLabel
                if (nonLocalizedLabel != null) {
                    nonLocalizedLabel.toString()
                } else {
                    context.packageManager.getApplicationLabel(applicationInfo).toString()
                }
            } else {
                context.getString(labelRes)
            }
        } catch (e: Throwable) {
            null
        }
        24 -> try {
            context.packageManager.getApplicationInfo(context.packageName, PackageCompat.applicationInfoFlags())
        } catch (e: Throwable) {
            null
        }
        else -> try {
            // GET_META_DATA makes the returned info include the manifest meta-data.
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Returns null for every kind.
     */
    override fun d(): Any? = null

    /**
     * A non-Context input throws ClassCastException. Kinds 3, 4 and 5 each call a different
     * FirebaseCommonRegistrar method, and any other kind calls a.
     */
    override fun extract(input: Any?): String {
        val context = input as Context
        return when (kind) {
            3 -> FirebaseCommonRegistrar.c(context)
            4 -> FirebaseCommonRegistrar.b(context)
            5 -> FirebaseCommonRegistrar.d(context)
            else -> FirebaseCommonRegistrar.a(context)
        }
    }

    /**
     * Kinds 13 and 14 both return N2.empty(). Kind 26 returns the first space-separated word of
     * Build.MODEL, so "Pixel 7" gives "Pixel", or null if that throws. Unlisted kinds get a daemon
     * Timer, whose thread does not keep the JVM alive.
     */
    override fun f(): Any? = when (kind) {
        13 -> N2.empty()
        14 -> N2.empty()
        16 -> O1()
        17 -> {
            // 16 hex characters from 8 random bytes, with the version nibble of byte 6 set to 4
            val random = j_2.a()
            val bytes = ByteArray(8)
            random.b(bytes)
            // For example, byte 0xA7 keeps its low nibble 7 and gets high nibble 4, giving 0x47.
            bytes[6] = ((bytes[6].toInt() and 0xf) or 0x40).toByte()
            var value = 0L
            for (i in 0 until 8) {
                // Packs the bytes big-endian into a Long; masking with 0xff stops negative bytes
                // from sign-extending over the higher bits.
                value = (value shl 8) or (bytes[i].toLong() and 0xff)
            }
            val chars = CharArray(16)
            m_2.a(chars, value)
            String(chars)
        }
        19 -> FrameMetricsAggregator()
        26 -> try {
            Build.MODEL.split(" ")[0]
        } catch (e: Throwable) {
            null
        }
        else -> Timer(true)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            10 -> {
                // Sign-in finished: request a fresh ID token for the current user
                if (task.isSuccessful) {
                    val currentUser = FirebaseAuth.getInstance().currentUser
                    if (currentUser != null) {
                        // Passing true forces a refreshed token rather than a cached one. The new
                        // kind 11 instance handles the result in the else branch below.
                        val idToken = currentUser.getIdToken(true)
                        if (idToken != null) {
                            (idToken as Task<Any?>).addOnCompleteListener(ActionDispatcher(11))
                        }
                    }
                } else {
                    val callback = GoogleSignInHelper.callback
                    if (callback != null) {
                        val exception = task.exception
                        val localizedMessage: String =
                            exception?.localizedMessage ?: "Firebase signInWithCredential failed"
                        // Error codes are -2 for sign-in failure, -3 for an empty token and -4 for
                        // a failed token request. Each uses a fixed fallback text when the
                        // exception or its message is null.
                        callback.r(-2, localizedMessage)
                    }
                    // Cleared here only on failure; on success the callback stays set for the kind
                    // 11 stage.
                    GoogleSignInHelper.callback = null
                }
            }
            else -> {
                // ID token request finished: hand the token to the native bridge or report the failure
                if (task.isSuccessful) {
                    val result = task.result as GetTokenResult?
                    val token = result?.token
                    // An empty string counts as no token and is reported with -3.
                    if (token != null && token.length != 0) {
                        val callback = GoogleSignInHelper.callback
                        if (callback != null) {
                            val dialog = callback.b as SignInDialog
                            if (dialog.isShowing) {
                                // A failure to dismiss is passed to W2.k and does not stop the
                                // success result from being sent.
                                try {
                                    dialog.dismiss()
                                } catch (e: Throwable) {
                                    W2.k(e)
                                }
                            }
                            N.d("GoogleLoginHelper", "onSuccess")
                            // The script receives isSuccess set to true and the token under
                            // idToken.
                            val map = mapOf(Pair("isSuccess", true), Pair("idToken", token))
                            (callback.c as NativeBridge).runScript("nativeGoogleSignInSuccess", map)
                        }
                    } else {
                        val callback = GoogleSignInHelper.callback
                        if (callback != null) {
                            callback.r(-3, "Firebase IdToken is null")
                        }
                    }
                } else {
                    val callback = GoogleSignInHelper.callback
                    if (callback != null) {
                        val exception = task.exception
                        val localizedMessage: String =
                            exception?.localizedMessage ?: "Firebase getIdToken failed"
                        callback.r(-4, localizedMessage)
                    }
                }
                // Cleared after every outcome of the token stage, so each callback serves one
                // sign-in.
                GoogleSignInHelper.callback = null
            }
        }
    }

    /**
     * Kind 7 continues the task with FcmBroadcastProcessor.d, and any other kind uses c.
     */
    override fun then(task: Task<Any?>): Any? = when (kind) {
        7 -> FcmBroadcastProcessor.d(task)
        else -> FcmBroadcastProcessor.c(task)
    }
}
