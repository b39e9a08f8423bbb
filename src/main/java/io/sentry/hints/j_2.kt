/*
 * A single class whose role is picked by the integer passed to its constructor, and which serves
 * as several callbacks and helpers at once. get() builds a priority-keyed job schedule, now()
 * reads a clock chosen by type, and onResult copies selected JSON fields from install or deep-link
 * data into prefs, which storeRemoteConfig also writes. h and i write and read ANR records as a
 * versioned binary stream, and onGoogleAdIdRead fills gpsAdId. The companion probes whether
 * classes load, reporting failures to an optional logger, and stores the token fields of two
 * config strings taken from an HTTP response.
 */
package io.sentry.hints

import android.os.SystemClock
import android.util.Log
import com.adjust.sdk.OnGoogleAdIdReadListener
import io.openinstall.api.OpData
import io.openinstall.api.OpError
import io.openinstall.api.ResultCallBack
import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.N
import io.sentry.b2
import io.sentry.config.*
import io.sentry.internal.debugmeta.c_2
import io.sentry.m_2
import logging.DebugLogger
import app.network.Response as HttpResponse
import provider.Supplier
import app.task.Constraint
import app.task.JobSchedule
import task.JobScheduleConfig
import transport.Priority
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.OutputStream
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import org.json.JSONObject

class j_2(@JvmField val type: Int) : Supplier, ResultCallBack<OpData>, OnGoogleAdIdReadListener,
    io.sentry.cache.tape.f_2, io.sentry.util.d_2, io.sentry.clientreport.f_2, i_2 {

    // Builds the default scheduling configuration for every priority.
    override fun get(): Any {
        // The clock given to JobSchedule is a new instance with type 10, and type 10 makes now()
        // use System.currentTimeMillis().
        val clock = j_2(10)
        val configs = HashMap<Priority, JobScheduleConfig>()
        val noFlags = Collections.emptySet<Constraint>()
        // DEFAULT gets SECOND * 3 * 10 = 30 000 ms, HIGHEST gets 1 000 ms, and all three entries
        // pass DAY (86 400 000 ms) as the second argument.
        configs[Priority.DEFAULT] = JobScheduleConfig(SECOND * 3 * 10, DAY, noFlags)
        configs[Priority.HIGHEST] = JobScheduleConfig(SECOND, DAY, noFlags)
        // VERY_LOW is the only entry with a constraint, DEVICE_IDLE, held in an unmodifiable set.
        configs[Priority.VERY_LOW] = JobScheduleConfig(
            DAY,
            DAY,
            Collections.unmodifiableSet(HashSet(Arrays.asList(Constraint.DEVICE_IDLE)))
        )
        // Only three priorities are put in the map, so this passes only if Priority has no more
        // than three constants; adding a constant without a config makes get() throw.
        if (configs.keys.size < Priority.values().size) {
            throw IllegalStateException("Not all priorities have been configured")
        }
        return JobSchedule(clock, configs)
    }

    override fun f(): Any? {
        return N.k()
    }

    // Type 9 measures time since boot, every other type uses wall-clock time.
    fun now(): Long {
        return when (type) {
            9 -> SystemClock.elapsedRealtime()
            else -> System.currentTimeMillis()
        }
    }

    /**
     * Both branches copy the same five fields; type 12 catches parse failures and logs them, while
     * other types let the JSONException from JSONObject reach the caller.
     */
    override fun onResult(opData: OpData) {
        when (type) {
            12 -> {
                val bindData = opData.getBindData()
                // Empty bind data returns before any prefs write, leaving stored values as they
                // were.
                if (bindData.isEmpty()) {
                    N.r("OpenInstallHelper", "DeepLink callback data is empty")
                    return
                }
                try {
                    val json = JSONObject(bindData)
                    // A key missing from the JSON leaves its stored value untouched, while a
                    // present key overwrites it; every write is skipped when prefs is null.
                    if (json.has("currency_code")) {
                        val currencyCode = json.optString("currency_code")
                        prefs?.edit()?.putString("currency_code", currencyCode)
                            ?.apply()
                    }
                    if (json.has("promotion_code")) {
                        val promotionCode = json.optString("promotion_code")
                        prefs?.edit()?.putString("promotion_code", promotionCode)
                            ?.apply()
                    }
                    if (json.has("channel_id")) {
                        val channelId = json.optString("channel_id")
                        // The value read from channel_id is stored as channelId only when nothing
                        // is stored yet or the stored value is "0"; for example, a stored "0" and
                        // incoming "abc" gives "abc", but a stored "17" is kept.
                        if ((prefs?.getString("channelId", null) ?: "0") == "0") {
                            prefs?.edit()?.putString("channelId", channelId)?.apply()
                        }
                    }
                    if (json.has("_fbc")) {
                        val fbc = json.optString("_fbc")
                        // The _fbc and _fbp values are stored under the prefs keys k1_fbc and
                        // k1_fbp, not under their JSON names.
                        prefs?.edit()?.putString("k1_fbc", fbc)?.apply()
                    }
                    if (json.has("_fbp")) {
                        val fbp = json.optString("_fbp")
                        prefs?.edit()?.putString("k1_fbp", fbp)?.apply()
                    }
                    Log.d("OpenInstallHelper", "Install data=$bindData")

                } catch (e: Exception) {
                    // A parse error throws before any write, but a failure in a later step leaves
                    // the fields written before it stored.
                    N.e(
                        "OpenInstallHelper",
                        "Invalid JSON data: $bindData",
                        e
                    )
                }
                return
            }

            else -> {
                val bindData = opData.getBindData()
                if (bindData.isEmpty()) {
                    N.r("OpenInstallHelper", "DeepLink callback data is empty")
                    return
                }

                // Unlike the type 12 branch, malformed JSON here is not caught and propagates out
                // of onResult.
                val json = JSONObject(bindData)
                if (json.has("currency_code")) {
                    val currencyCode = json.optString("currency_code")
                    prefs?.edit()?.putString("currency_code", currencyCode)
                        ?.apply()
                }
                if (json.has("promotion_code")) {
                    val promotionCode = json.optString("promotion_code")
                    prefs?.edit()?.putString("promotion_code", promotionCode)
                        ?.apply()
                }
                if (json.has("channel_id")) {
                    val channelId = json.optString("channel_id")
                    if ((prefs?.getString("channelId", null) ?: "0") == "0") {
                        prefs?.edit()?.putString("channelId", channelId)?.apply()
                    }
                }
                if (json.has("_fbc")) {
                    val fbc = json.optString("_fbc")
                    prefs?.edit()?.putString("k1_fbc", fbc)?.apply()
                }
                if (json.has("_fbp")) {
                    val fbp = json.optString("_fbp")
                    prefs?.edit()?.putString("k1_fbp", fbp)?.apply()
                }
                Log.d("OpenInstallHelper", "DeepLink callback data=$bindData")
                return
            }
        }
    }

    override fun onError(error: OpError?) {

        // The error only gets logged, with a message text chosen by type; a null error passes a
        // null message.
        when (type) {
            12 -> {
                DebugLogger.log(
                    "getInstallParam error: ",
                    error?.getErrorMsg(),
                    "OpenInstallHelper"
                )
                return
            }
            else -> {
                DebugLogger.log(
                    "DeepLink callback error: ",
                    error?.getErrorMsg(),
                    "OpenInstallHelper"
                )
                return
            }
        }

    }

    override fun onGoogleAdIdRead(googleAdId: String?) {
        // A null id is stored as an empty string, so gpsAdId is never null after this call.
        gpsAdId = googleAdId?.trim() ?: ""
    }

    /**
     * These four client-report callbacks have empty bodies, so every report and item passed to
     * them is ignored.
     */
    override fun a(
        clientReport: io.sentry.clientreport.d_2?,
        data: c_2?
    ) {
    }

    override fun b(clientReport: io.sentry.clientreport.d_2?, item: m_2?) {
    }

    override fun e(clientReport: io.sentry.clientreport.d_2?, item: b2?) {
    }

    override fun c(clientReport: io.sentry.clientreport.d_2?, item: m_2?, bytes: Long) {
    }


    override fun h(value: Any?, writer: OutputStream) {
        // Any value other than an anr f_2 throws ClassCastException; the record writes its own
        // fields through a.
        val anrRecord = value as io.sentry.android.core.anr.f_2
        val stream = DataOutputStream(writer)
        // Closing the DataOutputStream also closes writer, so the caller's stream cannot be used
        // after h returns; both are flushed first.
        stream.use {
            anrRecord.a(it)
            stream.flush()
            writer.flush()
        }
    }

    /**
     * Reads a short version, of which only 1 is accepted, then a long timestamp, an int frame
     * count, and for each frame a class name, method, null flag, file name and int line number.
     */
    override fun i(rawData: ByteArray?): Any? {
        val byteArrayInputStream = ByteArrayInputStream(rawData)
        val dataStream = DataInputStream(byteArrayInputStream)
        return try {
            val version = dataStream.readShort()

            if (version.toInt() == 1) {
                val timestamp = dataStream.readLong()
                val framesSize = dataStream.readInt()

                // A count outside 0..1000 returns null before any array is made, so a corrupted
                // count such as -5 or 5000 gives null instead of a huge allocation.
                if (framesSize < 0 || framesSize > MAX_NUMBER_OF_STACKTRACE_FRAMES) {
                    return null
                }

                val frames = Array(framesSize) {
                    val className = dataStream.readUTF()
                    val method = dataStream.readUTF()
                    val fileNameIsNull = dataStream.readBoolean()
                    // The file name is always stored; the flag tells whether it was null.
                    val fileName = dataStream.readUTF()

                    StackTraceElement(
                        className, method,
                        if (fileNameIsNull) null else fileName, dataStream.readInt()
                    )
                }

                io.sentry.android.core.anr.f_2(timestamp, frames)
            } else {
                null
            }
        } catch (e: EOFException) {
            null
        }
    }

    companion object {
        private const val MAX_NUMBER_OF_STACKTRACE_FRAMES = 1000

        private const val SECOND = 1000L
        /**
         * DAY is 1 000 * 60 * 60 * 24 = 86 400 000 ms.
         */
        private const val DAY = SECOND * 60 * 60 * 24
        @JvmStatic
        fun isClassAvailable(options: SentryOptions?, className: String): Boolean {
            // When options is null the logger is null, so failures are not reported anywhere and
            // the result is only false.
            val logger = options?.logger
            return canLoadClass(className, logger)
        }

        /**
         * Checks whether a certain class can be loaded.
         *
         *
         * Exceptions are not thrown, however problems with the class loading
         * are reported to the logger.
         *
         * @param className the name of the class to be loaded.
         * @param logger    the optional `ILogger` where class loading problems are
         * reported.
         * @return `true` if the class was found or `false` if it was not found
         * or thrown some problems during loading
         */
        @JvmStatic
        fun canLoadClass(className: String, logger: ILogger?)
                : Boolean {
            val clazz = loadClass(className, logger)
            return clazz != null
        }

        @JvmStatic
        fun loadClass(className: String, logger: ILogger?): Class<*>? {
            // Class.forName also initializes the class, so a failing static initializer lands in
            // the Throwable catch; a missing class is reported with INFO and no throwable, other
            // failures with ERROR and the throwable, and each failure returns null.
            try {
                return Class.forName(className)
            } catch (e: ClassNotFoundException) {
                logger?.f(SentryLevel.INFO, "Class not available: $className")
            } catch (e: UnsatisfiedLinkError) {
                logger?.i(SentryLevel.ERROR, "Failed to load (UnsatisfiedLinkError) $className", e)
            } catch (e: Throwable) {
                logger?.i(SentryLevel.ERROR, "Failed to initialize $className", e)
            }
            return null
        }

        @JvmStatic
        fun storeRemoteConfig(response: HttpResponse) {
            // Storing needs a successful response, a non-null body, a code of 0 (a missing code
            // counts as 0) and a data object; invalid body JSON throws out of this method.
            if (response.success) {
                val body = response.body
                if (body != null) {
                    val json = JSONObject(body)
                    val code = json.optInt("code", 0)
                    if (code == 0) {
                        val data = json.optJSONObject("data")
                        if (data != null) {
                            // optString returns an empty string for a missing key, so an absent
                            // config is skipped by the emptiness checks, and each of the two
                            // configs is handled independently.
                            val configTokens = data.optString("mixpanel_config")
                            val configSentry = data.optString("sentry_config")
                            if (!configTokens.isNullOrEmpty()) {
                                // Each config string goes through decryptAes and must then parse as
                                // JSON. Only its "token" field is stored.
                                val mixpanelConfig = decryptAes(configTokens)
                                if (!mixpanelConfig.isNullOrEmpty()) {
                                    val tokenJson = JSONObject(mixpanelConfig)
                                    // A decrypted config without a token field stores an empty
                                    // string, replacing any earlier value.
                                    val token = tokenJson.optString("token")
                                    prefs?.edit()?.putString("mixpanel_config", token)?.apply()
                                }
                            }

                            if (!configSentry.isNullOrEmpty()) {
                                val sentryConfig = decryptAes(configSentry)
                                if (!sentryConfig.isNullOrEmpty()) {
                                    val sentryTokenJson = JSONObject(sentryConfig)
                                    val sentryToken = sentryTokenJson.optString("token")
                                    prefs?.edit()?.putString("sentry_config", sentryToken)?.apply()
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Returns its argument unchanged, including null.
     */
    override fun j(data: c_2?): c_2? {
        return data
    }
}
