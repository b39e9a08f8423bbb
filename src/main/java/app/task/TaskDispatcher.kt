/*
 * Packs many small deferred jobs into one Runnable: the constructor stores two untyped arguments
 * and an integer kind, and run() casts first and second to the types that branch expects and
 * performs one UI, install, config, crash-reporting or cache step. A kind paired with arguments of
 * the wrong type fails with ClassCastException. Each branch runs on whatever thread or executor
 * the instance is posted to, so branches that work on views run on the main thread only if they
 * are posted there. Branches also chain: kind 4 posts kind 1, kind 12 installs kind 13 as a
 * callback, and kind 2 publishes a progress bar that kind 1 later hides.
 */
package app.task

import android.app.Activity
import android.app.Dialog
import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.view.Choreographer
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.jalvenix.k1_browser.R
import com.jalvenix.k1_browser.WebViewActivity
import com.jalvenix.k1_browser.view.ImageProgressBar

import io.sentry.F1
import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.W2
import io.sentry.a3
import io.sentry.android.core.AnrIntegration
import io.sentry.android.core.AppState
import io.sentry.android.core.FeedbackShakeIntegration
import io.sentry.android.core.H_2
import io.sentry.android.core.N
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.core.anr.AnrProfilingIntegration
import io.sentry.android.core.internal.util.r_2
import io.sentry.android.core.q0_2
import io.sentry.android.core.v_2
import io.sentry.config.*
import io.sentry.f0_2
import io.sentry.ndk.NativeScope

import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import unnamed.LocalizedStrings

import app.compat.GameApkDownloader
import app.compat.WebViewRef
import app.compat.WebViewTask
import app.network.ClickHandler
import app.network.DialogConfig
import app.network.Response as HttpResponse
import app.network.NativeBridge
import app.update.ForceUpdateModel

// Each kind selects one deferred task; first and second are its arguments.
class TaskDispatcher(
    val first: Any?,
    val second: Any?,
    val kind: Int
) : Runnable {

    /**
     * Builds a kind-20 task from strategy and viewHierarchy; the view argument is accepted but not
     * kept.
     */
    constructor(
        strategy: io.sentry.android.replay.screenshot.d_2,
        viewHierarchy: io.sentry.android.replay.viewhierarchy.g_2,
        view: View
    ) : this(strategy, viewHierarchy, 20)

    /**
     * Builds a kind-5 task from the response and the replacement body; the hint argument is not
     * kept.
     */
    constructor(
        hint: io.sentry.hints.j_2,
        response: HttpResponse,
        body: String
    ) : this(response, body, 5)

    override fun run() {
        when (kind) {
            // Kind 0 reports the job as finished with wantsReschedule false, so the scheduler does
            // not run it again for these parameters.
            0 -> {
                (first as JobInfoSchedulerService).jobFinished(second as JobParameters, false)
            }
            1 -> {
                // progressBar is the shared field from io.sentry.config that kind 2 assigns; the
                // safe call covers the case where no update dialog set it. The toast puts the
                // localized failure text before the exception message, which may print as null.
                progressBar?.visibility =  View.GONE
                Toast.makeText(first as WebViewActivity, "${LocalizedStrings.get("download_failed")}: ${(second as Exception).message}", Toast.LENGTH_SHORT).show()
            }
            2 -> {
                val webViewRef = first as WebViewRef
                val versionInfo = second as ForceUpdateModel
                val act = webViewRef.activity
                val title = LocalizedStrings.get("update_new_feature_reinstall")
                val message = LocalizedStrings.get("update_new_feature_ready")
                val buttonText = LocalizedStrings.get("update_now")
                // The config bundles the three texts with a GameApkDownloader built for this
                // activity and version, and is handed to the confirm button's ClickHandler.
                val config = DialogConfig(title, message, buttonText, GameApkDownloader(act, versionInfo))

                val dialog = Dialog(act)
                // The title feature has to be removed before setContentView, because requesting a
                // window feature after content is added throws.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_update)
                val window = dialog.window
                if (window != null) {
                    // A transparent window background lets the layout's own drawables show; the
                    // dialog spans the screen width and its height fits the content.
                    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    window.setGravity(Gravity.CENTER)
                }
                val iconView = dialog.findViewById<ImageView>(R.id.update_icon)
                val titleView = dialog.findViewById<TextView>(R.id.update_title)
                val messageView = dialog.findViewById<TextView>(R.id.update_message)
                val confirmButton = dialog.findViewById<Button>(R.id.update_confirm)
                val cancelButton = dialog.findViewById<Button>(R.id.update_cancel)
                val progressBar: ImageProgressBar? = dialog.findViewById(R.id.update_progress)

                // The progress bar is shared so download callbacks can update or hide it
                io.sentry.config.progressBar = progressBar
                // The later setters go through the shared field, which now holds the same instance
                // as the local, so both null checks agree.
                progressBar?.setBackgroundImage(R.drawable.update_bar_bg)
                io.sentry.config.progressBar?.setProgressImage(R.drawable.update_bar_progress)
                io.sentry.config.progressBar?.setAnimationDuration(1L)

                iconView.setImageResource(R.drawable.update_icon)
                iconView.visibility = View.VISIBLE
                titleView.text = title
                messageView.text = message
                confirmButton.text = buttonText
                confirmButton.setOnClickListener(ClickHandler(config, 0))
                // Cancel is hidden and neither back nor an outside touch closes the dialog, so the
                // confirm button is the only way out.
                cancelButton.visibility = View.GONE
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                confirmButton.setBackgroundResource(R.drawable.update_button)
                dialog.show()
                act.dialog = dialog
            }
            3 -> {
                val webViewRef = first as WebViewRef
                val apkFile = second as File
                val act = webViewRef.activity
                // WebViewTask kind 2 is posted to the UI thread before the file check, so it is
                // posted whether or not installation goes ahead.
                act.runOnUiThread(WebViewTask(act, 2))
                if (!apkFile.exists()) {
                    N.d("UpdateDownloadManager", "Installation failed: The file does not exist")
                } else {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // getUriForFile throws IllegalArgumentException when no provider with this
                    // authority covers the file, and that exception is not caught here.
                    intent.data = FileProvider.getUriForFile(act, act.packageName + ".fileprovider", apkFile)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // setDataAndType keeps the content URI while adding the APK MIME type, since
                    // setType alone would clear the data; the read grant lets the installer open
                    // the URI.
                    intent.setDataAndType(intent.data, "application/vnd.android.package-archive")
                    act.startActivity(intent)
                }
            }
            4 -> {
                val webViewRef = first as WebViewRef
                val e = second as Exception

                // runOnUiThread moves the toast and the progress-bar change of kind 1 onto the
                // main thread, wherever this branch runs.
                webViewRef.activity.runOnUiThread(TaskDispatcher(webViewRef.activity, e, 1))
            }

            5 -> {
                val response = first as HttpResponse
                val body = second as String

                // The stored response is a copy of the original with only the body replaced;
                // success, code and exception carry over unchanged.
                io.sentry.hints.j_2.storeRemoteConfig(
                    HttpResponse(
                        success = response.success,
                        body = body,
                        code = response.code,
                        exception = response.exception
                    )
                )
            }
            6 -> {
                val webViewRef = first as WebViewRef
                val listener = second as NativeBridge

                with(webViewRef.activity) {
                    // Back history is cleared before the launch URL loads; pageReady is reset so
                    // the new load is treated as not ready, the loading overlay is shown again,
                    // and the listener's refresh dialog reference is dropped.
                    webView.clearHistory()
                    webView.loadUrl(buildLaunchUrl())

                    pageReady = false

                    if (loadingPage.visibility == View.GONE) loadingPage.visibility = View.VISIBLE

                    listener.refreshDialog = null
                }
            }
            7 -> {
                val configJson = first as String
                val context = second as Context
                try {
                    // The token is read from data.adjust.app_token with opt calls, so a missing
                    // level gives null and the init is skipped. The config is logged either way,
                    // and any exception is printed and reported as an error rather than thrown out
                    // of run().
                    val config = fetchPointConf(configJson)
                    val adjustToken = config?.optJSONObject("data")?.optJSONObject("adjust")?.optString("app_token")
                    if (!adjustToken.isNullOrEmpty()) {
                        initAdjust(context, adjustToken, configJson)
                    }
                    sendLogReport("info", "AdjustConf=$config")
                } catch (e: Exception) {
                    e.printStackTrace()
                    sendLogReport("error", "initAdjust error: $e")
                }
            }
            8 -> {
                val options = first as F1
                (second as f0_2).a(options.p().shutdownTimeoutMillis)
            }
            9 -> {
                val options = second as SentryAndroidOptions
                val integration = first as AnrIntegration

                // The token is closed on both paths: after a normal return, or before rethrowing,
                // with any close failure attached as suppressed so the original error is the one
                // thrown, the same contract as Kotlin's use().
                val token = integration.c.a()
                try {
                    if (!integration.b) {
                        integration.c(options)
                    }
                } catch (e: Throwable) {
                    try {
                        token.close()
                    } catch (closeError: Throwable) {
                        e.addSuppressed(closeError)
                    }
                    throw e
                }
                token.close()
            }
            10 -> {
                (first as H_2).e(second as ILogger)
            }
            11 -> {
                val observer = second as AppState.LifecycleObserver?

                if (observer != null) {
                    // Lifecycle registries reject observer changes off the main thread, so this
                    // kind has to be posted there; a null observer does nothing.
                    ProcessLifecycleOwner.get().lifecycle.removeObserver(observer)
                }
            }
            12 -> {
                val integration = first as FeedbackShakeIntegration
                val activity = second as Activity

                // A finishing or destroyed activity cannot host a dialog, so the shake is ignored
                // then as well as while one dialog is already open.
                if (!integration.e && !activity.isFinishing && !activity.isDestroyed) {
                    try {
                        // Keep track of open instances to prevent from opening multiple dialogs
                        integration.e = true

                        // Remember the previous close callback and chain it through kind 13
                        val f = integration.c.feedbackOptions.h
                        integration.f = f
                        integration.c.feedbackOptions.h = TaskDispatcher(integration, f, 13)
                        q0_2(activity).show()
                    } catch (t1: Throwable) {
                        // If show() throws, every earlier step is undone: the open flag is
                        // cleared, the saved callback is put back and the saved copy dropped, so a
                        // later shake can try again.
                        integration.e = false
                        integration.c.feedbackOptions.h = integration.f
                        integration.f = null

                        integration.c.logger.i(
                            SentryLevel.ERROR,
                            "Failed to show feedback dialog on shake.", t1
                        )
                    }
                }
            }
            13 -> {
                val integration = first as FeedbackShakeIntegration
                // Kind 13 is the close callback installed by kind 12: it clears the open flag and
                // restores the saved callback before running it, so the earlier callback still
                // sees the close; a null saved callback is skipped.
                integration.e = false
                integration.c.feedbackOptions.h = second as Runnable?

                (second as Runnable?)?.run()
                integration.f = null
            }
            14 -> {
                val anrProfileManager = second as io.sentry.android.core.anr.d_2?

                val integration = first as AnrProfilingIntegration

                // Only IOException from close() is caught and logged as a warning; any other
                // exception leaves run().
                if (anrProfileManager != null) {
                    try {
                        anrProfileManager.close()
                    } catch (ignored: IOException) {
                        integration.i.f(
                            SentryLevel.WARNING,
                            "Failed to close AnrProfileManager"
                        )
                    }
                }
            }
            15 -> {
                val collector = first as r_2

                try {
                    // Choreographer.getInstance() is per thread and throws when the current thread
                    // has no Looper; the error is then logged and collector.j keeps its old value.
                    collector.j = Choreographer.getInstance()
                } catch (e: Throwable) {
                    (second as v_2).i(
                        SentryLevel.ERROR,
                        "Error retrieving Choreographer instance. Slow and frozen frames will not be reported.",
                        e
                    )
                }
            }
            16 -> {
                val options: SentryOptions = (first as io.sentry.android.ndk.b_2).a
                val breadcrumb = second as io.sentry.f_2

                val level = breadcrumb.i
                val levelName: String? = if (level != null) level.name.lowercase(Locale.ROOT) else null
                val timestamp = formatIso8601(breadcrumb.b())

                var dataJson: String? = null
                try {
                    val data = breadcrumb.f
                    // Empty data is not serialized and dataJson stays null; a serialization
                    // failure also leaves it null and is only logged, so the breadcrumb is still
                    // sent, just without data.
                    if (!data.isEmpty()) {
                        dataJson = options.serializer.c(data)
                    }
                } catch (e: Throwable) {
                    options.logger.h(
                        SentryLevel.ERROR, e,
                        "Breadcrumb data is not serializable."
                    )
                }

                NativeScope.nativeAddBreadcrumb(
                    levelName,
                    breadcrumb.d,
                    breadcrumb.g,
                    breadcrumb.e,
                    timestamp,
                    dataJson
                )
            }
            17 -> {
                NativeScope.nativeSetTag("channelId",  second as String)
            }
            18 -> {
                val propagationContext = second as a3
                NativeScope.nativeSetTrace(
                    propagationContext.a.toString(), propagationContext.b.toString()
                )
            }
            19 -> {
                W2.m(first as File)
                val segmentRecorder = second as io.sentry.android.replay.capture.g_2
                segmentRecorder.l(-1)
            }
            20 -> {
                val strategy = first as io.sentry.android.replay.screenshot.d_2
                // Masking is skipped once k is set or the bitmap has been recycled, since a
                // recycled Bitmap cannot be read or drawn on.
                if (strategy.k.get() || strategy.f.isRecycled) {
                    strategy.b.logger.f(
                        SentryLevel.DEBUG,
                        "PixelCopyStrategy is closed, skipping masking"
                    )
                } else {
                    val bitmap: Bitmap = strategy.f

                    val viewHierarchy = second as io.sentry.android.replay.viewhierarchy.g_2

                    // The matrix comes from a Lazy, so it is computed on first access and the same
                    // instance is reused afterwards.
                    val matrix: Matrix = (strategy.g as Lazy<*>).value as Matrix

                    // i.c gets the bitmap, hierarchy and matrix before a.T receives the same
                    // bitmap; the h and j flags change only after both calls return, so a throw
                    // leaves them as they were.
                    strategy.i.c(bitmap, viewHierarchy, matrix)

                    strategy.a.T(bitmap)

                    strategy.h.set(true)
                    strategy.j.set(false)
                }
            }
            21 -> {
                // Any Throwable from the wrapped runnable is logged instead of rethrown, so it
                // does not escape to the executor running this task.
                try {
                    (first as Runnable).run()
                } catch (t: Throwable) {
                    (second as SentryOptions).logger.i(
                        SentryLevel.ERROR,
                        "Failed to execute task ReplayIntegration.finalize_previous_replay",
                        t
                    )
                }
            }
            22 -> {
                val workerWrapper = first as Runnable

                try {
                    workerWrapper.run()
                } catch (t: Throwable) {
                    // The logged task name is h_2.a when the wrapper is that type and empty
                    // otherwise.
                    val task = if (workerWrapper is io.sentry.android.replay.util.h_2) workerWrapper.a else ""
                    (second as io.sentry.android.replay.util.g_2)
                        .b.logger.i(
                            SentryLevel.ERROR,
                            "Failed to execute task $task", t
                        )
                }
            }
            23 -> {
                // Kinds 23, 25 and 26 each pass a possibly null value to the cache's d() together
                // with the JSON file name it is stored under.
                val tags = second as ConcurrentHashMap<String, String>?

                (first as io.sentry.cache.f_2)
                    .d(tags, "tags.json")
            }
            24 -> {
                val breadcrumb = second as io.sentry.f_2

                val cache = first as io.sentry.cache.f_2
                try {
                    val queue = cache.b.a() as io.sentry.cache.tape.g_2
                    queue.i(breadcrumb)
                } catch (e: IOException) {
                    cache.a.logger.i(
                        SentryLevel.ERROR,
                        "Failed to add breadcrumb to file queue", e
                    )
                }
            }
            25 -> {
                (first as io.sentry.cache.f_2)
                    .d(second as io.sentry.protocol.c_2?, "contexts.json")
            }
            26 -> {
                val replay = second as io.sentry.protocol.v_2?

                (first as io.sentry.cache.f_2).d(replay, "replay.json")
            }
            27 -> {
                val transaction = second as String?
                if (transaction == null) {
                    (first as io.sentry.cache.f_2).a("transaction.json")
                } else {
                    (first as io.sentry.cache.f_2).d(transaction, "transaction.json")
                }
            }
            else -> {
                // Any other kind, including negative numbers and values above 27, runs second as a
                // Runnable and logs a failure as a serialization error.
                try {
                    (second as Runnable).run()
                } catch (t: Throwable) {
                    (first as io.sentry.cache.f_2)
                        .a.logger.i(
                            SentryLevel.ERROR,
                            "Serialization task failed", t
                        )
                }
            }
        }
    }
}
