/*
 * Runs one of many unrelated jobs on whichever thread invokes it, choosing the job from an integer
 * type code fixed at construction and casting the stored target to the class that code expects.
 * Most codes forward a single call to the target or to a static method. Code 5 picks and saves an
 * API domain from cached preferences, reachability checks and a refresh, then resumes the web view
 * activity and starts a request across the API domains. Code 20 rebuilds an unfinished replay
 * segment from cached files and hands it on for capture. If the target's class does not match the
 * code, the cast throws ClassCastException at run time.
 */
package app.task

import app.adjust.AdidCallback
import app.compat.WebViewRef
import app.compat.WebViewTask
import app.dispatch.TaskStep
import app.holder.ValueHolder
import app.metrics.FrameMetricsHolder
import app.network.DomainManager
import app.network.DomainRequester
import app.network.NativeBridge
import app.sdk.SdkClock
import app.sdk.WatchdogContext
import com.adjust.sdk.ActivityHandler
import com.adjust.sdk.AdjustInstance
import com.google.firebase.installations.FirebaseInstallations
import io.sentry.L1
import io.sentry.O2
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.W2
import io.sentry.android.core.SystemEventsBreadcrumbsIntegration
import io.sentry.android.core.anr.AnrProfilingIntegration
import io.sentry.android.core.u_2
import io.sentry.android.replay.ReplayIntegration
import io.sentry.android.replay.w
import io.sentry.android.replay.z_2
import io.sentry.g2
import io.sentry.ndk.NativeScope
import io.sentry.protocol.v_2
import io.sentry.w1
import java.io.File
import java.io.IOException
import java.io.StringReader
import java.lang.reflect.Field
import java.util.Date
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.core.app.FrameMetricsAggregator

// 通用任务执行器：按任务类型分派
class TaskRunner(
    @JvmField val target: Any,
    @JvmField val taskType: Int
) : Runnable {

    /**
     * The context argument is not kept. The watchdog becomes the target with code 11, so each run
     * stores the current uptime in its field h and sets its flag i to false.
     */
    constructor(watchdog: io.sentry.android.core.a_2, context: WatchdogContext) : this(watchdog, 11)

    /**
     * Any code outside 0 to 24 falls to the else branch, which casts the target to SdkClock.
     */
    override fun run() {
        when (taskType) {

            0 -> {
                val pendingTask = target as PendingTask
                // Code 0 does no work inline. It queues a TaskStep with step code 4 on the pending
                // task's own queue executor, so the step runs on that executor's thread.
                pendingTask.queue.execute(TaskStep(pendingTask, 4))
            }

            1 -> ActivityHandler.b(target as ActivityHandler)

            2 -> AdjustInstance.a(target as Context)

            3 -> FirebaseInstallations.d(target as FirebaseInstallations)

            // 此类型无需执行任何操作
            4 -> {
            }


            5 -> {
                // The lazy value is read on the next line, so it is computed at once. A missing
                // key or a null prefs object gives an empty list rather than null.
                val cachedDomains by lazy {
                    io.sentry.config.prefs?.getString("localDomainKey", null)
                        ?.let { DomainManager.parseStringList(it) }.orEmpty().toMutableList()
                }
                DomainManager.validDomains = cachedDomains
                if (DomainManager.validDomains.isNotEmpty()) {
                    // Only cached domains not already present are appended, so repeated runs add
                    // no duplicates. For example, apiDomains [A] with valid domains [A, B] becomes
                    // [A, B].
                    DomainManager.apiDomains.addAll(DomainManager.validDomains.filter { it !in DomainManager.apiDomains })
                }


                val configDomains by lazy {
                    // Unlike the valid list, a missing config key falls back to domainsfallbacks.
                    // activeDomains receives its own ArrayList built from that list.
                    val savedDomains = io.sentry.config.prefs?.getString("localConfigKey", null)
                    if (savedDomains != null) DomainManager.parseStringList(savedDomains).toMutableList()
                    else DomainManager.domainsfallbacks.toMutableList()
                }
                DomainManager.activeDomains = ArrayList(configDomains)

                // The elvis default covers a null prefs object. When prefs exists but the key is
                // missing, getString already returns the same default URL.
                DomainManager.lastUsedDomain = io.sentry.config.prefs?.getString(
                    "lastUseDomainKey",
                    "https://api.service.example/api"
                ) ?: "https://api.service.example/api"

                // With cached domains, the last used domain is tried first. Next each cached
                // domain is tried in order, stopping at the first reachable one, and only then is
                // a refresh tried. All checks run one after another on the calling thread.
                if (DomainManager.validDomains.isNotEmpty()) {

                    // 先测试缓存的链接是否有效
                    val cachedWorkingDomain =
                        if (DomainManager.isDomainReachable(DomainManager.lastUsedDomain)) {
                            DomainManager.lastUsedDomain
                        } else {
                            null
                        }
                    // Example: the last used domain X is unreachable and the valid list is [A, B]
                    // with only B reachable. The loop checks A, then B, saves B and returns B.
                    val usableDomain = if (cachedWorkingDomain != null) {
                        DomainManager.setLastUsedDomain(cachedWorkingDomain)
                        cachedWorkingDomain
                    } else {
                        var foundDomain: String? = null
                        for (domain in DomainManager.validDomains) {
                            if (DomainManager.isDomainReachable(domain)) {
                                foundDomain = domain
                                break
                            }
                        }
                        if (foundDomain != null) {
                            DomainManager.setLastUsedDomain(foundDomain)
                            foundDomain
                        } else {
                            // 如果没有可用域名，再刷新一次，刷新完还不行就使用默认域名
                            DomainManager.refreshDomains()
                            // After the refresh, the last used domain is checked once more. If it
                            // is still unreachable, the default URL is saved. The branch then
                            // yields whatever lastUsedDomain holds at that point, not the argument
                            // just passed.
                            DomainManager.setLastUsedDomain(
                                if (DomainManager.isDomainReachable(DomainManager.lastUsedDomain)) {
                                    DomainManager.lastUsedDomain
                                } else {
                                    "https://api.service.example/api"
                                }
                            )
                            DomainManager.lastUsedDomain
                        }
                    }

                    // Every path of this branch ends by assigning the chosen domain to the field
                    // directly.
                    DomainManager.lastUsedDomain = usableDomain
                } else {
                    // With no cached domains, the default is kept unless refreshDomains returns
                    // true and the last used domain is then reachable. The comparison with true
                    // also treats a null result as failure. The choice is saved through
                    // setLastUsedDomain only after a successful refresh, but the field is assigned
                    // in both cases.
                    var finalDomain = "https://api.service.example/api"
                    if (DomainManager.refreshDomains() == true) {
                        if (DomainManager.isDomainReachable(DomainManager.lastUsedDomain)) {
                            finalDomain = DomainManager.lastUsedDomain
                        }
                        DomainManager.setLastUsedDomain(finalDomain)
                    }
                    DomainManager.lastUsedDomain = finalDomain
                }
                val activity = (target as WebViewRef).activity
                // The activity's follow-up step, WebViewTask code 1, is posted to its UI thread
                // only after all reachability checks have finished.
                activity.runOnUiThread(WebViewTask(activity, 1))


                // The same callback serves both paths. With no API domains it goes to a
                // FallbackExhaustedTask posted on the main handler; otherwise requestWithFallback
                // starts at index 0 of the list.
                val domainCallback = io.sentry.hints.j_2(11)
                val apiDomains = DomainManager.apiDomains
                if (apiDomains.isEmpty()) {
                    DomainRequester.mainHandler.post(FallbackExhaustedTask(domainCallback, 1))
                } else {
                    DomainRequester.requestWithFallback(apiDomains, domainCallback, 0)
                }
            }

            6 -> {
                val activity = (target as WebViewRef).activity
                // Code 6 marks the page as ready before the language cookie is set and before the
                // delayed WebViewTask code 3 is posted to loadingPage after 600 ms.
                activity.pageReady = true
                //语言环境
                activity.setLanguageCookie()
                activity.loadingPage.postDelayed(WebViewTask(activity, 3), 600L)
                // 渠道
                val channelId = activity.getChannelId()
                // The channel is reported only for a channel other than "0" while the ad id is
                // still empty, and that happens on its own thread so this call does not wait for it.
                if (channelId != "0" && io.sentry.config.adId.length <= 0) {
                    Thread(TaskDispatcher(channelId, activity, 7)).start()
                }

                // The load event is tracked right after the reporting thread is started, without
                // waiting for it, and whatever the channel value is.
                io.sentry.config.trackEvent("app_load_success", emptyMap())
            }

            // Code 7 reloads the bridge's web view on the calling thread.
            7 -> (target as NativeBridge).webView.reload()

            8 -> {
                // Code 8 treats the target as JavaScript source. If no web view is set, the safe
                // call skips it, and AdidCallback receives the script's result otherwise.
                io.sentry.config.webView?.evaluateJavascript(
                    target as String,
                    AdidCallback()
                )
            }

            // 删除修改时间早于五分钟前的文件
            9 -> {
                (target as File).listFiles()?.filter {
                    // A file passes the filter when its lastModified is strictly below L1.f minus
                    // 300000 ms. listFiles returns null when the target is not a directory or
                    // cannot be read, and then the safe calls skip everything.
                    it.lastModified() < L1.f - TimeUnit.MINUTES.toMillis(5)
                }?.forEach {
                    W2.m(it)
                }
            }

            10 -> {
                // Code 10 schedules the target's task c 40 times, each 365 days ahead, and cancels
                // each right away with interruption. purge then drops the cancelled entries from
                // the executor's queue. A RejectedExecutionException at any step stops the
                // remaining steps and is ignored.
                val scheduledExecutor = (target as g2).a
                try {
                    repeat(40) {
                        scheduledExecutor.schedule(
                            (target as g2).c, 365L, TimeUnit.DAYS
                        ).cancel(true)
                    }
                    scheduledExecutor.purge()
                } catch (ignored: RejectedExecutionException) {
                }
            }

            11 -> (target as io.sentry.android.core.a_2).run {
                h = SystemClock.uptimeMillis()
                i.set(false)
            }

            // 移除仍存活的 Activity 上注册的帧指标监听
            12 -> {
                // Code 12 resolves the aggregator through the lazy holder. The list is walked from
                // the end so that removeAt never shifts an index that is still to be visited. Only
                // entries whose activity is still reachable are unregistered and removed; entries
                // whose reference has been cleared stay in the list.
                val aggregatorImpl = (((target as FrameMetricsHolder).lazyAggregator as io.sentry.util.e_2)
                    .a() as FrameMetricsAggregator).a
                val activities = aggregatorImpl.activities
                for (index in activities.size - 1 downTo 0) {
                    val reference = activities[index]
                    val activity = reference.get()
                    if (reference.get() != null) {
                        activity!!.window.removeOnFrameMetricsAvailableListener(aggregatorImpl.listener)
                        activities.removeAt(index)
                    }
                }
            }

            // Codes 13 to 15 and 17 to 19 each make one call on the target or a static method,
            // with the fixed arguments shown. Code 16 only stores the current uptime in the
            // integration's field e.
            13 -> (target as io.sentry.android.core.h_2).h(true)

            14 -> (target as u_2).a(null, true)

            15 -> (target as SystemEventsBreadcrumbsIntegration).run {
                y(c)
            }

            16 -> (target as AnrProfilingIntegration).run {
                e = SystemClock.uptimeMillis()
            }

            17 -> (target as io.sentry.internal.modules.f_2).a()

            // The ValueHolder is unwrapped first, and its value, not the holder, is passed to the
            // static method.
            18 -> io.sentry.android.core.performance.h_2.a(
                (target as ValueHolder).value as io.sentry.android.core.performance.h_2
            )

            19 -> NativeScope.nativeClearAttachments()

            // 恢复上一次未完成的重放片段并补发
            20 -> {
                // Every path through code 20 calls R exactly once. It passes the saved replay id
                // only when a segment was rebuilt, and an empty string when there is no scope
                // observer, no saved id, a match with v_2.b, or no usable segment.
                val integration = target as ReplayIntegration
                val scopeObserver = integration.options.findPersistingScopeObserver()
                if (scopeObserver != null) {
                    val lastReplayId =
                        scopeObserver.b(integration.options, "replay.json", String::class.java) as String?
                    if (lastReplayId != null) {
                        val lastReplay = v_2(lastReplayId)
                        if (lastReplay == v_2.b) {
                            integration.R("")
                            return
                        }
                        val segmentOptions = integration.options
                        val cacheDirPath = segmentOptions.cacheDirPath
                        val replayCacheDir: File?
                        if (cacheDirPath != null && cacheDirPath.length != 0) {
                            replayCacheDir = File(cacheDirPath, "replay_$lastReplay")
                            replayCacheDir.mkdirs()
                        } else {
                            segmentOptions.logger.log(
                                SentryLevel.WARNING,
                                "SentryOptions.cacheDirPath is not set, session replay is no-op"
                            )
                            replayCacheDir = null
                        }
                        // The segment file's presence decides the path. Without it, the folder is
                        // passed to W2.m and nothing is restored.
                        val ongoingSegmentFile = File(replayCacheDir, ".ongoing_segment")
                        val lastSegment: io.sentry.android.replay.e_2?
                        if (!ongoingSegmentFile.exists()) {
                            segmentOptions.logger.log(
                                SentryLevel.DEBUG,
                                "No ongoing segment found for replay: %s",
                                lastReplay
                            )
                            W2.m(replayCacheDir)
                            lastSegment = null
                        } else {
                            // Each line is split at its first equals sign only, so a value may
                            // itself contain equals signs. A repeated key keeps its last value.
                            val values = LinkedHashMap<String, String>()
                            ongoingSegmentFile.useLines { lines ->
                                lines.forEach { line ->
                                    val parts = line.split("=", limit = 2)
                                    values[parts[0]] = parts[1]
                                }
                            }
                            // An absent or non-integer entry becomes null, which later sends the
                            // replay down the incorrect-values path.
                            val height = values["config.height"]?.toIntOrNull()
                            val width = values["config.width"]?.toIntOrNull()
                            val frameRate = values["config.frame-rate"]?.toIntOrNull()
                            val bitRate = values["config.bit-rate"]?.toIntOrNull()
                            val segmentId = values["segment.id"]?.toIntOrNull()
                            var segmentTimestamp: Date? = null
                            // Parse failures are caught, so a bad timestamp or unknown replay type
                            // becomes null instead of ending the run.
                            try {
                                segmentTimestamp = io.sentry.config.parseIsoDate(values["segment.timestamp"] ?: "")
                            } catch (e: Throwable) {
                                // 无法解析时视为缺失
                            }
                            var replayType: O2? = null
                            try {
                                replayType = O2.valueOf(values["replay.type"] ?: "")
                            } catch (e: Throwable) {
                                // 无法解析时视为缺失
                            }
                            // All seven values must be present and the segment id must not be -1.
                            // Otherwise the folder is passed to W2.m and R receives an empty
                            // string.
                            if (height != null && width != null && frameRate != null && bitRate != null &&
                                segmentId != null && segmentId != -1 && segmentTimestamp != null &&
                                replayType != null
                            ) {
                                // The recorder config takes width before height, though the file
                                // stores height first, and uses 1.0f for both scale arguments.
                                val recorderConfig = w(width, height, 1.0f, 1.0f, frameRate, bitRate)
                                val recordingProvider =
                                    io.sentry.android.replay.k(segmentOptions, lastReplay)
                                val framesDir = recordingProvider.i()
                                framesDir?.listFiles(io.sentry.u_2(recordingProvider, 1))
                                val frames = recordingProvider.i
                                if (frames.isEmpty()) {
                                    segmentOptions.logger.log(
                                        SentryLevel.DEBUG,
                                        "No frames found for replay: %s, deleting the replay",
                                        lastReplay
                                    )
                                    W2.m(replayCacheDir)
                                    lastSegment = null
                                } else {
                                    // Frames are sorted with the g_2(0) comparator only when there
                                    // are at least two.
                                    if (frames.size > 1) {
                                        frames.sortWith(io.sentry.android.replay.g_2(0))
                                    }
                                    // A SESSION replay keeps its stored id and timestamp. Any
                                    // other type gets id 0 and takes its start from the first
                                    // frame's b value.
                                    val segmentIdValue = if (replayType == O2.SESSION) segmentId else 0
                                    if (replayType != O2.SESSION) {
                                        segmentTimestamp = io.sentry.config.dateFromMillis(frames.first().b)!!
                                    }
                                    // Duration is the last frame's time minus the start, plus one
                                    // frame interval in whole milliseconds. For example, start
                                    // 10000, last frame 14000 and frame rate 2 give 4000 + 500 =
                                    // 4500.
                                    val duration =
                                        frames.last().b - segmentTimestamp.time + 1000 / frameRate
                                    val recordingJson = values["replay.recording"]
                                    // The recording JSON is deserialized into w1 and its list b is
                                    // copied into a LinkedList. A missing key, a null result or a
                                    // null list all give an empty list.
                                    val recordedEvents = if (recordingJson != null) {
                                        val recording = segmentOptions.serializer.deserialize(
                                            StringReader(recordingJson),
                                            w1::class.java
                                        )
                                        (if (recording?.b != null) LinkedList(recording.b!!) else null)
                                            ?: emptyList()
                                    } else {
                                        emptyList()
                                    }
                                    val screenAtStart = values["replay.screen-at-start"]
                                    // Recorded events are sorted with the g_2(1) comparator before
                                    // they are stored in the segment.
                                    lastSegment = io.sentry.android.replay.e_2(
                                        recorderConfig,
                                        recordingProvider,
                                        segmentTimestamp,
                                        segmentIdValue,
                                        duration,
                                        replayType,
                                        screenAtStart,
                                        recordedEvents.sortedWith(io.sentry.android.replay.g_2(1))
                                    )
                                }
                            } else {
                                segmentOptions.logger.log(
                                    SentryLevel.DEBUG,
                                    "Incorrect segment values found for replay: %s, deleting the replay",
                                    lastReplay
                                )
                                W2.m(replayCacheDir)
                                lastSegment = null
                            }
                        }
                        if (lastSegment == null) {
                            integration.R("")
                            return
                        }
                        // Breadcrumbs come from the persisted breadcrumbs.json entry. A value that
                        // is not a List becomes null and is passed on as such.
                        @Suppress("UNCHECKED_CAST")
                        val breadcrumbs =
                            scopeObserver.b(
                                integration.options,
                                "breadcrumbs.json",
                                List::class.java
                            ) as? List<io.sentry.Breadcrumb>

                        val replayCaptureStrategy = integration.e
                        val captureOptions = integration.options
                        val segmentConfig = lastSegment.a
                        val segmentEvents = LinkedList(lastSegment.h)
                        val segmentStart = lastSegment.c
                        val segmentReplayType = lastSegment.f
                        val segmentCache = lastSegment.b
                        val segmentScreen = lastSegment.g
                        // The segment's fields are unpacked and passed, together with the capture
                        // strategy e and the options, to i_2.a. Only a j_2 result leads to a send.
                        val captureResult = io.sentry.android.replay.capture.i_2.a(
                            replayCaptureStrategy,
                            captureOptions,
                            lastSegment.e,
                            segmentStart,
                            lastReplay,
                            lastSegment.d,
                            segmentConfig.b,
                            segmentConfig.a,
                            segmentReplayType,
                            segmentCache,
                            segmentConfig.e,
                            segmentConfig.f,
                            segmentScreen,
                            breadcrumbs,
                            segmentEvents
                        )
                        // The hint's field g takes the result's b, and the send happens only while
                        // the strategy e is not null. R still receives the replay id whether or
                        // not anything was sent.
                        if (captureResult is io.sentry.android.replay.capture.j_2) {
                            val hint = W2.l(io.sentry.android.replay.m_2())
                            val captureStrategy = integration.e
                            if (captureStrategy != null) {
                                hint.g = captureResult.b
                                captureStrategy.w(captureResult.a, hint)
                            }
                        }
                        integration.R(lastReplayId)
                        return
                    }
                }
                integration.R("")
            }

            // 替换 WindowManager 中保存的视图列表
            21 -> (target as io.sentry.android.replay.t_2).let { rootViewsSpy ->
                if (!rootViewsSpy.a.get()) {
                    // Code 21 does nothing once the spy's flag a is true. Otherwise it reads the
                    // view list held in the window manager by reflection, passes it through the
                    // ReplayCallbacks code 2 and writes the result back. If either lazy value is
                    // null, nothing changes. Any Throwable is only logged, so a failure before the
                    // write leaves the list as it was.
                    val addToRootViews = sentry.replay.internal.ReplayCallbacks(rootViewsSpy, 2)
                    try {
                        val windowManager = z_2.b.value
                        if (windowManager != null) {
                            val viewsField: Field? = z_2.c.value as Field?
                            if (viewsField != null) {
                                val views: Any? = viewsField.get(windowManager)
                                @Suppress("UNCHECKED_CAST")
                                viewsField.set(windowManager, addToRootViews.invoke(views as ArrayList<View>))
                            }
                        }
                    } catch (e: Throwable) {
                        Log.w("WindowManagerSpy", e)
                    }
                }
            }

            22 -> (target as io.sentry.android.replay.screenshot.d_2).run {
                // The isRecycled check is repeated inside the lock, so when two threads race only
                // one calls recycle. After that, i.close() runs on every call.
                if (!f.isRecycled) {
                    @Suppress("SynchronizeOnNonFinalField")
                    synchronized(f) {
                        if (!f.isRecycled) {
                            f.recycle()
                        }
                    }
                }
                i.close()
            }

            // Code 23 clears the queue returned by b.a(). An IOException is logged at ERROR level
            // through the options logger; other exceptions propagate to the caller of run.
            23 -> (target as io.sentry.cache.f_2).run {
                try {
                    (b.a() as io.sentry.cache.tape.g_2).clear()
                } catch (e: IOException) {
                    a.logger.log(
                        SentryLevel.ERROR,
                        "Failed to clear breadcrumbs from file queue",
                        e
                    )
                }
            }

            24 -> {
                (target as io.sentry.logger.d_2).run {
                    // Code 24 passes the options' shutdown timeout to d.a, so that call is bounded
                    // by the same setting the else branch uses.
                    d.a(a.shutdownTimeoutMillis)
                }
            }


            else -> {
                // The else branch casts the clock's executor and options to their concrete types
                // and passes the configured shutdown timeout to the executor's a method.
                val clock = target as SdkClock
                val sentryExecutorService = clock.executorService as g2

                val sentryOptions = clock.options as SentryOptions
                sentryExecutorService.a(sentryOptions.shutdownTimeoutMillis)
            }
        }
    }
}
