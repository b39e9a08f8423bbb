/*
 * Gathers app-wide helpers as top-level functions around a small set of shared mutable fields
 * (preferences, the WebView, ad IDs, log level, analytics client), which the account, tracking,
 * Adjust and log helpers read at call time. The APK channel is read in a chain: findSigningBlock
 * locates the signing block, parseSigningPairs splits it into ID-value pairs, readApkChannelBlock
 * picks one entry as UTF-8 text, and getApkChannel parses that as JSON. Other groups are blocking
 * HTTP calls for config, log reports, version checks and form POSTs with retry, protobuf map
 * parsing, Sentry event field writing and reading, and UTC date formatting and parsing. Most
 * helpers that use `prefs` or `webView` silently do nothing while those are null, so they must be
 * assigned before those helpers have any effect.
 */
@file:JvmName("AppHelper")

package io.sentry.config

import analytics.AnalyticsClient
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.webkit.WebView
import app.update.AppExecutors
import app.update.ForceUpdateModel
import app.adjust.AdidListener
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.jalvenix.k1_browser.WebViewActivity
import com.jalvenix.k1_browser.view.ImageProgressBar
import api.ApiDomain
import api.ApiModel
import events.TimedEvent
import io.sentry.ILogger
import io.sentry.ObjectReader
import io.sentry.SentryBaseEvent
import io.sentry.W2
import io.sentry.android.core.N
import io.sentry.clientreport.a_2
import io.sentry.e_2
import io.sentry.hints.j_2
import io.sentry.internal.debugmeta.c_2
import io.sentry.protocol.C_2
import io.sentry.protocol.DebugMeta
import io.sentry.protocol.Request
import io.sentry.protocol.SdkVersion
import io.sentry.protocol.SentryId
import io.sentry.protocol.User
import io.sentry.vendor.gson.internal.bind.util.ISO8601Utils
import jobs.CoroutineJob
import jobs.FailedState
import jobs.JobStates
import app.util.ServiceUnavailableException as RetryLaterException
import proto.ProtoBlock
import proto.ProtoHeader
import proto.ProtoMap
import signing.SigningBlock
import signing.SigningException
import support.ChannelInfo
import support.Dispatching
import support.ScopedJob
import tasks.ConfigRequestTask
import tasks.DeferredTask
import app.task.TaskRunner
import app.task.UpdateCheckTask
import app.compat.WebViewRef
import wire.ProtoReader
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.RandomAccessFile
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.HttpURLConnection
import java.net.URL
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel
import java.nio.charset.Charset
import java.text.ParseException
import java.text.ParsePosition
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Timer
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.math.abs
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@JvmField var initialized: Boolean = false
/**
 * With the default of WARN, only the warn and error helpers write anything until this is lowered.
 */
@JvmField var logLevel: Int = Log.WARN
/**
 * Read only by trackEvent; touching it before assignment throws
 * UninitializedPropertyAccessException, which trackEvent's catch absorbs and prints.
 */
lateinit var mixpanel: AnalyticsClient
/**
 * Holds the "save_accounts" JSON array and the "channelId" string; every access goes through a
 * safe call, so while null, reads fall back to defaults and writes are dropped.
 */
@JvmField var prefs: SharedPreferences? = null
@JvmField var progressBar: ImageProgressBar? = null
@JvmField var adId: String = ""
/**
 * Starts empty; pushAdidToH5 sends whatever value it holds at call time as "gps_ad_id".
 */
@JvmField var gpsAdId: String = ""
@JvmField var timer: Timer? = null
/**
 * pushAdidToH5 returns without doing anything while this is null.
 */
@JvmField var webView: WebView? = null

/**
 * Log tag for postWithRetry's verbose and debug messages.
 */
private val TAG = "MixpanelAPI.Message"

// Reads the channel entry (ID 1903654775) from the APK Signing Block of the given APK.
fun readApkChannelBlock(file: File): String? {
    // Both handles live outside the try so the finally block can close whichever one was opened,
    // even when the lookup throws part way.
    var randomAccessFile: RandomAccessFile? = null
    var fileChannel: FileChannel? = null
    // IOException and SigningException both become null, so a caller cannot tell a missing file
    // from an APK without a signing block; an IllegalArgumentException from parseSigningPairs is
    // not caught and propagates.
    val block: Map<Int, ByteBuffer>? = try {
        randomAccessFile = RandomAccessFile(file, "r")
        fileChannel = randomAccessFile.channel
        parseSigningPairs(findSigningBlock(fileChannel).buffer)
    } catch (e: IOException) {
        null
    } catch (e: SigningException) {
        null
    } finally {
        // Close failures are swallowed; the channel is closed before the file that owns it.
        if (fileChannel != null) {
            try {
                fileChannel.close()
            } catch (e: IOException) {
            }
        }
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close()
            } catch (e: IOException) {
            }
        }
    }
    // A null map (failed read) and a map without this ID both end as a null result.
    val buffer = block?.get(1903654775)
    return buffer?.let {
        // The value is a slice of a larger heap buffer, so its bytes in the backing array run from
        // arrayOffset+position to arrayOffset+limit; only that range is copied and decoded as
        // UTF-8.
        Arrays.copyOfRange(it.array(), it.position() + it.arrayOffset(), it.limit() + it.arrayOffset())
    }?.toString(Charsets.UTF_8)
}

/**
 * Log.isLoggable rejects tags longer than 23 characters before API 26, so older devices get a
 * truncated tag. Example: "NetworkConnectivity" gives "TRuntime.NetworkConnectivity" (28
 * characters), cut to "TRuntime.NetworkConnect" (23); API 26 and later keep the full tag.
 */
fun buildTag(stackTag: String): String {
    return if (Build.VERSION.SDK_INT < 26) {
        val maxTagLength = 23
        val baseTag = "TRuntime.$stackTag"
        if (baseTag.length > maxTagLength) baseTag.substring(0, maxTagLength) else baseTag
    } else {
        "TRuntime.$stackTag"
    }
}

/**
 * Always formats in ISO8601Utils.TIMEZONE_UTC, giving the shape yyyy-MM-ddTHH:mm:ss.SSS plus a
 * zone suffix; padInt left-pads with zeros, so a millisecond value of 89 is written as "089".
 */
fun formatIso8601(date: Date): String {
    val timeZone = ISO8601Utils.TIMEZONE_UTC
    val calendar = GregorianCalendar(timeZone, Locale.US)
    calendar.time = date

    // The fixed part "yyyy-MM-ddTHH:mm:ss.SSS" is 23 characters; the suffix is 1 for "Z" or 6 for
    // "+hh:mm", so a zero raw offset sizes the builder at 24.
    val capacity = 23 + if (timeZone.rawOffset == 0) 1 else 6
    val builder = StringBuilder(capacity)
    ISO8601Utils.padInt(builder, calendar[Calendar.YEAR], 4)
    builder.append('-')
    // MONTH is zero-based, hence +1.
    ISO8601Utils.padInt(builder, calendar[Calendar.MONTH] + 1, 2)
    builder.append('-')
    ISO8601Utils.padInt(builder, calendar[Calendar.DAY_OF_MONTH], 2)
    builder.append('T')
    ISO8601Utils.padInt(builder, calendar[Calendar.HOUR_OF_DAY], 2)
    builder.append(':')
    ISO8601Utils.padInt(builder, calendar[Calendar.MINUTE], 2)
    builder.append(':')
    ISO8601Utils.padInt(builder, calendar[Calendar.SECOND], 2)
    builder.append('.')
    ISO8601Utils.padInt(builder, calendar[Calendar.MILLISECOND], 3)

    // The offset is taken for the actual instant, so a zone with daylight saving would give the
    // offset in force at that moment.
    val offset = timeZone.getOffset(calendar.timeInMillis)
    if (offset != 0) {
        // Worked example for a nonzero offset: -19800000 ms is -330 minutes, so minutes = abs(-330
        // % 60) = 30, hours = abs(-330 / 60) = 5, and the sign branch writes "-05:30".
        val offsetMinutes = offset / (60 * 1000)
        val minutes = abs(offsetMinutes % 60)
        builder.append(if (offset < 0) '-' else '+')
        ISO8601Utils.padInt(builder, abs(offsetMinutes / 60), 2)
        builder.append(':')
        ISO8601Utils.padInt(builder, minutes, 2)
    } else {
        // With the UTC zone used above, the offset is zero, so this branch is the one taken and
        // the string ends in "Z".
        builder.append('Z')
    }

    return builder.toString()
}

/**
 * Expects Base64 text whose decoded bytes are a 16-byte IV followed by AES-CBC ciphertext with
 * PKCS5 padding. Every failure (bad Base64, fewer than 16 decoded bytes, an unusable key length,
 * wrong padding from a wrong key or damaged data) is printed and turned into null.
 */
fun decryptAes(cipherTextBase64: String): String? {
    return try {
        // Base64.DEFAULT accepts input that contains line breaks, so wrapped Base64 text decodes
        // the same as a single line.
        val fullDecoded = Base64.decode(cipherTextBase64, Base64.DEFAULT)

        // 从开头截取 IV（前 16 字节）
        val iv = fullDecoded.copyOfRange(0, 16)
        // 剩下的部分作为真正的密文
        val cipherText = fullDecoded.copyOfRange(16, fullDecoded.size)

        // AES accepts only 16, 24 or 32 key bytes; SecretKeySpec takes any length, but cipher.init
        // then throws InvalidKeyException, which the catch maps to null.
        val keyBytes = "REPLACE_WITH_KEY".toByteArray(Charsets.UTF_8) // 16字节密钥
        val key = SecretKeySpec(keyBytes, "AES")
        val ivSpec = IvParameterSpec(iv)

        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec)

        // doFinal checks and strips the PKCS5 padding; a mismatch throws BadPaddingException,
        // again ending in null.
        val decryptedBytes = cipher.doFinal(cipherText)
        String(decryptedBytes, Charset.forName("UTF-8"))
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Blocking GET that returns the parsed body only for HTTP 200; other status codes, network errors
 * and non-JSON bodies all return null. On the main thread Android throws
 * NetworkOnMainThreadException, which the catch also turns into null, so it must run on a
 * background thread to be useful.
 */
fun fetchPointConf(channelId: String): JSONObject? {
    return try {
        // channelId goes into the query string as is, without URL encoding, and is also sent in
        // the Channel-Id header.
        val url = URL("https://api.app.example/api/v1/public/getPointConf?channel_id=${channelId}")
        val headers = mapOf(
            "Os" to "Android_APP",
            "Content-Type" to "application/json",
            "Accept" to "application/json",
            "Channel-Id" to channelId
        )
        val connection = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            // Connect and read each wait at most 8 seconds before a SocketTimeoutException, which
            // ends in null.
            connectTimeout = 8000
            readTimeout = 8000
            headers.forEach { (k, v) -> setRequestProperty(k, v) }
        }

        if (connection.responseCode == HttpURLConnection.HTTP_OK) {
            val responseText = connection.inputStream.bufferedReader().use { it.readText() }
            Log.d("CommonApi", "getPointConf result: $responseText")
            JSONObject(responseText)
        } else {
            null
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * An empty token skips everything, including the log report. Adjust is started in production
 * environment with its own logging suppressed, then the ad ID callbacks are registered and a
 * delayed task is scheduled.
 */
fun initAdjust(context: Context, appToken: String, channelId: String?) {
        if (appToken.isEmpty()) return
        Log.d("AdjustUtils", "Adjust init, token=$appToken, channelId=$channelId")

        val config = AdjustConfig(
            context,
            appToken,
            AdjustConfig.ENVIRONMENT_PRODUCTION
        )
        config.setLogLevel(LogLevel.SUPPRESS)
        // initSdk runs before the online-mode switch and the ID lookups below, which rely on the
        // SDK being set up.
        Adjust.initSdk(config)

        // Takes the SDK out of offline mode if it was put there, so tracking resumes sending.
        Adjust.switchBackToOnlineMode()

        // The ad ID arrives asynchronously through AdidListener rather than as a return value.
        Adjust.getAdid(AdidListener())

        Adjust.getGoogleAdId(context, j_2(14))

        // DeferredTask(3) runs on the main looper 5000 ms after this call, not immediately.
        Handler(Looper.getMainLooper()).postDelayed(DeferredTask(3), 5000)

        // sendLogReport does network I/O on the calling thread; called from the main thread,
        // Android's NetworkOnMainThreadException is caught and printed inside sendLogReport.
        sendLogReport("info", "Adjust initialized with token=$appToken")
    }

/**
 * Builds a JavaScript call carrying both ad IDs and hands it to the main thread. Example: adid
 * "abc" with an empty gpsAdId gives a script of the form
 * updateAdid({"adid":"abc","gps_ad_id":""});.
 */
fun pushAdidToH5(adid: String?) {
        if (webView == null) return
        val params = mapOf(
            "adid" to adid,
            "gps_ad_id" to gpsAdId
        )

        val json = JSONObject(params).toString()
        val script = "updateAdid($json);"
        // The script goes into a TaskRunner posted to the main looper, so whatever consumes it
        // runs on the UI thread, not the caller's thread.
        Handler(Looper.getMainLooper()).post(TaskRunner(script, 8))
        Log.d("AdjustUtils", "pushAdidToH5 => $script")
    }

 /**
  * Compares Android priority values (VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6): with logLevel
  * at WARN, a DEBUG check is false and an ERROR check is true.
  */
 fun isLogEnabled(level: Int): Boolean {
    return logLevel <= level
}

 fun logVerbose(tag: String, msg: String) {
    if (isLogEnabled(Log.VERBOSE)) Log.v(tag, msg)
}

 fun logDebug(tag: String, msg: String) {
    if (isLogEnabled(Log.DEBUG)) Log.d(tag, msg)
}

 fun logWarn(tag: String, msg: String) {
    if (isLogEnabled(Log.WARN)) N.r(tag, msg)
}

 fun logError(tag: String, msg: String, e: Throwable) {
    if (isLogEnabled(Log.ERROR)) N.e(tag, msg, e)
}

 /**
  * Gated by Log.isLoggable on the built tag, not by logLevel; DEBUG is below the default loggable
  * level, so this prints only after the tag's level is lowered. args is passed as one vararg
  * element, so a format with two or more specifiers throws MissingFormatArgumentException.
  */
 fun logFormatted(tag: String, format: String, args: Any?) {
    val buildTag = buildTag(tag)
    if (Log.isLoggable(buildTag, Log.DEBUG)) {
        Log.d(buildTag, String.format(format, args))
    }
}

 /**
  * Same logLevel gate as logError but with no throwable passed on.
  */
 fun logErrorMessage(tag: String, msg: String) {
    if (isLogEnabled(Log.ERROR)) N.d(tag, msg)
}

 /**
  * Unlike logError, this ignores logLevel and checks Log.isLoggable on the built tag; ERROR passes
  * by default.
  */
 fun logTaggedError(throwable: Exception, tag: String, msg: String) {
    val t = buildTag(tag)
    if (Log.isLoggable(t, Log.ERROR)) {
        N.e(t, msg, throwable)
    }
}

/**
 * Returns null when the APK path is unavailable, the signing block or channel entry is missing, or
 * its text is not a JSON object; otherwise the "channel" value goes through ChannelInfo.
 */
fun WebViewActivity.getApkChannel(): String? {
    var info : HashMap<String, String>? = null
    // Any Throwable while reading applicationInfo is treated as "no path".
    val apkPath = try {
        this.applicationInfo?.sourceDir
    } catch (e: Throwable) {
        null
    }
    // TextUtils.isEmpty is true for null as well, so past this line the path is non-null and the
    // !! below cannot throw.
    if (TextUtils.isEmpty(apkPath)) return null
    try {
        val channelBlock = readApkChannelBlock(File(apkPath!!))
        if (channelBlock != null) {
            // The channel entry must be a JSON object; each of its values is read with getString,
            // which fails with JSONException for a JSON null value.
            val json = JSONObject(channelBlock)
            val keys = json.keys()
            val values = HashMap<String, String>()
            while (keys.hasNext()) {
                val key = keys.next().toString()
                values[key] = json.getString(key)
            }
            info = values
        }
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    // Reached with null when the entry was missing or failed to parse as JSON.
    if (info == null) return null
    val channel: String? = info["channel"]
    info.remove("channel")
    return ChannelInfo(channel, 1).channel

}

/**
 * Keeps a most-recent-first list of account objects under "save_accounts", one per username.
 * Example: stored [{username:a},{username:b}] and saving b yields [{new b},{a}]. While prefs is
 * null, reading yields an empty list and the final write is dropped.
 */
@Throws(JSONException::class)
fun saveAccount(accountType: Int, data: Map<String, Any?>) {
    // A null prefs, a missing key and an empty stored string all become "[]", and corrupt JSON
    // falls back to an empty array below.
    val raw = prefs?.getString("save_accounts", "[]").orEmpty().ifEmpty { "[]" }
    val list = try {
        JSONArray(raw)
    } catch (e: Exception) {
        JSONArray()
    }

    // accountType is put after the map is copied, so it replaces any "accountType" key already in
    // data.
    val item = JSONObject(data).apply {
        put("accountType", accountType)
    }

 // The new item goes in first so it leads the list; older entries are appended after it in their
 // stored order.
 val newList = JSONArray()
    newList.put(item)

    // Usernames are compared as strings; optString yields "" for a missing username, and a null
    // dataUsername never equals a string, so saving without a username removes no earlier entries.
    val dataUsername = data["username"]?.toString()
    for (i in 0 until list.length()) {
        val obj = list.optJSONObject(i)
        // Array elements that are not JSON objects are dropped from the rewritten list.
        if (obj == null) continue
        val uname = obj.optString("username")
        if (uname == dataUsername) continue
        newList.put(obj)
    }

    putPrefString("save_accounts", newList.toString())
}

// Interleaves the characters of both strings; the first may be at most one character longer.
fun interleave(first: String, second: String): String {
    val diff = first.length - second.length
    if (diff < 0 || diff > 1) {
        throw IllegalArgumentException("Invalid input received")
    }
    val builder = StringBuilder(first.length + second.length)
    for (index in first.indices) {
        builder.append(first[index])
        // When first is one character longer, its last character has no partner and is appended
        // alone.
        if (second.length > index) {
            builder.append(second[index])
        }
    }
    return builder.toString()
}

 /**
  * Rewrites "save_accounts" without every object whose username equals the argument; non-object
  * elements are also dropped. Because optString gives "" for a missing username, passing ""
  * removes objects that lack the field.
  */
 fun removeAccount(username: String) {
    val raw = prefs?.getString("save_accounts", "[]").orEmpty().ifEmpty { "[]" }
    val list = try {
        JSONArray(raw)
    } catch (e: Exception) {
        JSONArray()
    }

    val newList = JSONArray()
    for (i in 0 until list.length()) {
        val obj = list.optJSONObject(i) ?: continue
        val uname = obj.optString("username")
        if (uname != username) newList.put(obj)
    }
    putPrefString("save_accounts", newList.toString())
}

// 统一写入
fun putPrefString(key: String, value: String) {
    // apply() writes to disk asynchronously; while prefs is null nothing is written.
    prefs?.edit()?.putString(key, value)?.apply()
}

// 标记 Flutter 缓存已导入
fun markFlutterCacheImported() {
    prefs?.edit()?.putBoolean("isFlutterCacheImported", true)?.apply()
}

/**
 * Creates the coroutine from block with receiver and completion, wraps it with completion's
 * interceptor, and resumes it with Unit. If creating or resuming throws, completion is first
 * resumed with that failure and the exception is then rethrown, so both the completion and the
 * caller see it.
 */
fun startCoroutine(block: suspend CoroutineJob<Any?>.() -> Any?, receiver: CoroutineJob<Any?>, completion: CoroutineJob<Any?>) {
    try {
        Dispatching.resumeCancellable(Unit, block.createCoroutineUnintercepted(receiver, completion).intercepted())
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
        throw e
    }
}

/**
 * Runs block with cont and p, turning a thrown exception into a FailedState instead of letting it
 * escape. A suspended block returns COROUTINE_SUSPENDED as is; otherwise the result goes to
 * p.makeCompletingOnce, and the returned state decides the outcome.
 */
fun resumeSuspend(p: ScopedJob<Any?>, cont: ScopedJob<Any?>, block: Function2<Any?, Any?, Any?>): Any? {
    val result = try {
        block.invoke(cont, p)
    } catch (e: Throwable) {
        FailedState(e, false)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = p.makeCompletingOnce(result)
    // Children still running mean the final value is not ready, so the caller is told to suspend.
    if (state === JobStates.COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    // A failed state, whether from the block throwing or from completing p, is rethrown as its
    // cause.
    if (state is FailedState) throw state.cause
    return JobStates.unboxState(state)
}

/**
 * valueOf goes through the decimal string of the double, so 0.1 stays 0.1; scale 6 with DOWN
 * truncates toward zero: 1.23456789 gives 1.234567 and -1.23456789 gives -1.234567.
 */
fun Double.toBigDecimal(): BigDecimal {
    return BigDecimal.valueOf(this).setScale(6, RoundingMode.DOWN)
}

 /**
  * contexts is always written; tags, breadcrumbs and extra are skipped when null or empty, and
  * every other field only when null. parseEventField matches fields by name, so it can read them
  * back in this order or any other.
  */
 fun serializeEvent(event: SentryBaseEvent, jsonWriter: c_2, logger: ILogger) {
        if (event.eventId != null) {
            jsonWriter.q("event_id")
            jsonWriter.x(logger, event.eventId)
        }
        jsonWriter.q("contexts")
        jsonWriter.x(logger, event.contexts)
        if (event.sdk != null) {
            jsonWriter.q("sdk")
            jsonWriter.x(logger, event.sdk)
        }
        if (event.request != null) {
            jsonWriter.q("request")
            jsonWriter.x(logger, event.request)
        }
        if (event.tags != null && !event.tags.isEmpty()) {
            jsonWriter.q("tags")
            jsonWriter.x(logger, event.tags)
        }
        if (event.release != null) {
            jsonWriter.q("release")
            jsonWriter.A(event.release)
        }
        if (event.environment != null) {
            jsonWriter.q("environment")
            jsonWriter.A(event.environment)
        }
        if (event.platform != null) {
            jsonWriter.q("platform")
            jsonWriter.A(event.platform)
        }
        if (event.user != null) {
            jsonWriter.q("user")
            jsonWriter.x(logger, event.user)
        }
        if (event.serverName != null) {
            jsonWriter.q("server_name")
            jsonWriter.A(event.serverName)
        }
        if (event.dist != null) {
            jsonWriter.q("dist")
            jsonWriter.A(event.dist)
        }
        if (event.breadcrumbs != null && !event.breadcrumbs.isEmpty()) {
            jsonWriter.q("breadcrumbs")
            jsonWriter.x(logger, event.breadcrumbs)
        }
        if (event.debugMeta != null) {
            jsonWriter.q("debug_meta")
            jsonWriter.x(logger, event.debugMeta)
        }
        if (event.extra != null && !event.extra.isEmpty()) {
            jsonWriter.q("extra")
            jsonWriter.x(logger, event.extra)
        }
    }

 /**
  * Half-open range like Kotlin's until: (2, 5) gives 2..4. When i2 is Int.MIN_VALUE, i2 - 1 would
  * wrap to Int.MAX_VALUE and give a huge range, so EMPTY is returned.
  */
 fun untilRange(i: Int, i2: Int): IntRange {
    return if (i2 > Int.MIN_VALUE) IntRange(i, i2 - 1) else IntRange.EMPTY
}

// Reads one map entry: field 1 is the key, field 2 the nested value message.
@Throws(IOException::class)
 fun parseProtoMap(input: ProtoReader, outputMap: HashMap<Int, ProtoMap>) {

        // Until field 1 is seen the key stays 0, and value stays null until field 2 is seen.
        var key = 0
        var value: ProtoMap? = null
        while (true) {
            val tag = input.readTag()
            // A zero tag is taken as the end of this message.
            if (tag == 0) break
            // A protobuf tag packs field number and wire type as field shl 3 or wireType; for
            // example, tag 18 is field 2 with wire type 2 (length-delimited).
            val field = tag ushr 3
            val wireType = tag and 7
            when (field) {
                1 -> {
                    // checkWireType takes the field, the expected wire type (0 varint, 2
                    // length-delimited) and the actual one; field 1 must be a varint.
                    ProtoReader.checkWireType(field, 0, wireType)
                    key = input.readVarint().toInt()
                }
                2 -> {
                    ProtoReader.checkWireType(field, 2, wireType)
                    val sub = input.readMessage()

                    // These start fresh for each value message, so repeated fields 3, 4, 5, 7 and
                    // 9 accumulate within that one message only.
                    var appId = 0
                    var pkg = ""
                    val filesList = ArrayList<ProtoBlock>()
                    val headerList = ArrayList<String>()
                    val mfHeaders = ArrayList<String>()
                    val headers = ArrayList<ProtoHeader>()
                    val blocks = ArrayList<j_2>()

                    while (true) {
                        val t = sub.readTag()
                        if (t == 0) break
                        val fNum = t ushr 3
                        val wType = t and 7
                        when (fNum) {
                            1 -> { ProtoReader.checkWireType(fNum, 0, wType); appId = sub.readVarint().toInt() }
                            2 -> { ProtoReader.checkWireType(fNum, 2, wType); pkg = sub.readString() }
                            // Field 3 is a nested message of a file ID string (field 1) and a
                            // length varint (field 2); missing parts stay "" and 0.
                            3 -> {
                                ProtoReader.checkWireType(fNum, 2, wType)
                                val card = sub.readMessage()
                                var fileId = ""
                                var len = 0L
                                while (true) {
                                    val ct = card.readTag()
                                    if (ct == 0) break
                                    val cNum = ct ushr 3
                                    when (cNum) {
                                        1 -> { ProtoReader.checkWireType(cNum, 2, ct and 7); fileId = card.readString() }
                                        2 -> { ProtoReader.checkWireType(cNum, 0, ct and 7); len = card.readVarint() }
                                        else -> card.skip(ct and 7)
                                    }
                                }
                                filesList.add(ProtoBlock(fileId, len))
                            }
                            4 -> { ProtoReader.checkWireType(fNum, 2, wType); headers.add(parseProtoHeader(sub.readMessage())) }
                            5 -> { ProtoReader.checkWireType(fNum, 2, wType); blocks.add(parseProtoBlock(sub.readMessage())) }
                            // Fields 6 and 8 are read only to move past them; their values are not
                            // kept.
                            6 -> { ProtoReader.checkWireType(fNum, 0, wType); sub.readVarint() }
                            7 -> { ProtoReader.checkWireType(fNum, 2, wType); headerList.add(sub.readString()) }
                            8 -> { ProtoReader.checkWireType(fNum, 0, wType); sub.readVarint() }
                            9 -> { ProtoReader.checkWireType(fNum, 2, wType); mfHeaders.add(sub.readString()) }
                            else -> sub.skip(wType)
                        }
                    }

                    value = ProtoMap(appId, pkg, filesList, headerList, mfHeaders, headers, blocks)
                }
                else -> input.skip(wireType)
            }
        }

        // A message without field 2 adds nothing; repeated field 2 keeps only the last value, and
        // an existing entry with the same key in outputMap is overwritten.
        if (value != null) outputMap[key] = value
    }

// Reads and discards the fields of the message.
@Throws(IOException::class)
 fun parseProtoBlock(input: ProtoReader): j_2 {
        // The result is the same j_2(5) whatever the fields hold; each field is read only to move
        // the reader to the end of the message, and field 5 and any unknown field are skipped by
        // wire type.
        while (true) {
            val tag = input.readTag()
            if (tag == 0) return j_2(5)
            val fNum = tag ushr 3
            val wType = tag and 7
            when (fNum) {
                1 -> { ProtoReader.checkWireType(fNum, 2, wType); input.readString() }
                2 -> { ProtoReader.checkWireType(fNum, 2, wType); input.readString() }
                3 -> { ProtoReader.checkWireType(fNum, 0, wType); input.readVarint() }
                4 -> { ProtoReader.checkWireType(fNum, 2, wType); input.readBytes() }
                // Field 6 is a nested message whose field 1 bytes are read and dropped; its other
                // fields are skipped.
                6 -> {
                    ProtoReader.checkWireType(fNum, 2, wType)
                    val nested = input.readMessage()
                    while (true) {
                        val nt = nested.readTag()
                        if (nt == 0) break
                        val nFieldNum = nt ushr 3
                        val nWireType = nt and 7
                        if (nFieldNum == 1) {
                            ProtoReader.checkWireType(nFieldNum, 2, nWireType)
                            nested.readBytes()
                        } else {
                            nested.skip(nWireType)
                        }
                    }
                }
                else -> input.skip(wType)
            }
        }
    }

/**
 * Keeps only field 2 (size varint), field 4 (ID string) and field 6 (name string), defaulting to
 * 0, "" and ""; fields 1, 3, 5, 7 and 8 are read and ignored, and unknown fields skipped.
 */
@Throws(IOException::class)
 fun parseProtoHeader(input: ProtoReader): ProtoHeader {
        var theId = ""
        var theName = ""
        var theSize = 0L
        while (true) {
            val tag = input.readTag()
            if (tag == 0) return ProtoHeader(theId, theName, theSize)
            val fNum = tag ushr 3
            val wType = tag and 7
            when (fNum) {
                1 -> { ProtoReader.checkWireType(fNum, 0, wType); input.readVarint() }
                2 -> { ProtoReader.checkWireType(fNum, 0, wType); theSize = input.readVarint() }
                3 -> { ProtoReader.checkWireType(fNum, 0, wType); input.readVarint() }
                4 -> { ProtoReader.checkWireType(fNum, 2, wType); theId = input.readString() }
                5 -> { ProtoReader.checkWireType(fNum, 0, wType); input.readVarint() }
                6 -> { ProtoReader.checkWireType(fNum, 2, wType); theName = input.readString() }
                7 -> { ProtoReader.checkWireType(fNum, 0, wType); input.readVarint() }
                8 -> { ProtoReader.checkWireType(fNum, 2, wType); input.readString() }
                else -> input.skip(wType)
            }
        }
    }


/**
 * A transform, when given, takes priority and is applied even to null; without one, null becomes
 * "null", CharSequence and Char are appended directly, and other values use toString().
 */
@Throws(IOException::class)
 fun appendElement(sink: StringBuilder, element: Any?, transform: ((Any?) -> CharSequence)?) {
    when {
        transform != null -> sink.append(transform(element))
        element == null -> sink.append("null")
        element is CharSequence -> sink.append(element)
        element is Char -> sink.append(element)
        else -> sink.append(element.toString())
    }
}

/**
 * Returns the body parsed as one JSON object only for HTTP 200; any other status throws
 * IOException with the code, and a body that is not a JSON object throws JSONException.
 */
@Throws(IOException::class, JSONException::class)
fun readVersionCheckResponse(connection: HttpURLConnection): JSONObject {
    if (connection.responseCode == HttpURLConnection.HTTP_OK)
     return BufferedReader(InputStreamReader(connection.inputStream)).use { reader ->
     val versionCheckResult = StringBuilder()
        // Lines are joined without separators; JSON allows line breaks only as whitespace between
        // tokens, so dropping them does not change the parsed result.
        reader.lineSequence().forEach { line ->
            versionCheckResult.append(line)
        }
       JSONObject(versionCheckResult.toString())
     }
    else {
        throw IOException("The version check request failed: ${connection.responseCode}")
    }
}

/**
 * Missing keys fall back to "" for strings, 0 for internal_version, 2 for is_force_update and 1
 * for version_update_type; optInt also accepts numeric strings such as "3".
 */
fun parseVersionInfo(vJson: JSONObject): ForceUpdateModel {
        return ForceUpdateModel(
            vJson.optString("title", ""),
            vJson.optInt("internal_version", 0),
            vJson.optString("external_version", ""),
            vJson.optString("download_url", ""),
            vJson.optString("update_announcement", ""),
            vJson.optInt("is_force_update", 2),
            vJson.optInt("version_update_type", 1),
            vJson.optString("pkg_md5", "")
        )
    }

/**
 * Throws IllegalArgumentException naming the key when the bundle does not contain it.
 */
fun requireBundleKey(key: String, bundle: Bundle) {
    if (!bundle.containsKey(key)) throw IllegalArgumentException("Bundle must contain $key")
}

/**
 * The text is read as seconds with a fraction: scale 3 with DOWN truncates to whole milliseconds
 * and the point moves three places right. Example: "1.5" becomes 1.500 then 1500 ms; "12.3456"
 * becomes 12345 ms. Non-numeric text is reported as IllegalArgumentException.
 */
fun parseMillisDate(value: String): Date {
    try {
        val bigDecimal = BigDecimal(value).setScale(3, RoundingMode.DOWN).movePointRight(3)
        return dateFromMillis(bigDecimal.toLong())
    } catch (error: NumberFormatException) {
        throw IllegalArgumentException("timestamp is not millis format $value")
    }
}

fun parseIsoDate(value: String): Date {
    try {
       // Parsing starts at index 0; a ParseException from ISO8601Utils is rethrown as
       // IllegalArgumentException with the input in the message.
       return ISO8601Utils.parse(value, ParsePosition(0))
    } catch (error: ParseException) {
        throw IllegalArgumentException("timestamp is not ISO format $value")
    }
}

fun currentDate(): Date {
    // A Date holds only an instant, so the UTC calendar here gives the same value as the current
    // time in any zone.
    return Calendar.getInstance(ISO8601Utils.TIMEZONE_UTC).time
}

fun dateFromMillis(value: Long): Date {

    // The calendar's zone does not affect the result; the Date simply carries value as epoch
    // milliseconds.
    val calendar = Calendar.getInstance(ISO8601Utils.TIMEZONE_UTC)
    calendar.timeInMillis = value
    return calendar.time

}

// Requests the config path at urlIndex; once all paths are used up, the failure is posted to the main thread.
fun fetchConfig(
    webViewRef: WebViewRef,
    baseUrl: String,
    cachePath: String,
    urlIndex : Int
) {

    // An index at or past the end of configPaths, including any index with an empty list, skips
    // the request and posts TaskRunner(webViewRef, 4) to the main handler.
    if (urlIndex >= AppExecutors.configPaths.size) {
        AppExecutors.mainHandler.post(TaskRunner(webViewRef, 4))
        return
    }

    // The request runs on the shared executor, not on the calling thread.
    AppExecutors.executor.execute(ConfigRequestTask(baseUrl, cachePath, urlIndex, webViewRef, 1))

}

// Checks for an update against the domain at index; a failure moves on to the next domain, and past the list it stops.
fun checkUpdate(webViewRef: WebViewRef, appVersion: String, channelId: String, index: Int) {
    // Past the end of domainList, including with an empty list, nothing is queued and nothing is
    // posted.
    if (index >= AppExecutors.domainList.size) return
    AppExecutors.executor.execute(UpdateCheckTask(appVersion, channelId, index, webViewRef, 1))
}

/**
 * Makes one Bundle per event in list order, with "event_type" as an Int and "event_timestamp" as a
 * Long.
 */
fun ArrayList<TimedEvent>.toEventBundles(): ArrayList<Bundle> {
    return ArrayList(this.map { v ->
               val bundleItem = Bundle()
                bundleItem.putInt("event_type", v.type)
                bundleItem.putLong("event_timestamp", v.timestamp)
                bundleItem
            })
        }

// Locates the APK Signing Block through the ZIP End of Central Directory record.
@Throws(SigningException::class, IOException::class)
fun findSigningBlock(channel: FileChannel): SigningBlock {
        val footer: ByteBuffer
        val size = channel.size()
        // The End of Central Directory record is at least 22 bytes, so a smaller file cannot be a
        // ZIP.
        if (size < 22) {
            throw IOException("APK too small for ZIP End of Central Directory (EOCD) record")
        }
        // With an empty archive comment the record starts exactly 22 bytes before the end of the
        // file.
        val eocdStartPos = size - 22
        // The comment length is a 16-bit field, so the record can sit at most 65535 bytes further
        // back, and never before the start of the file.
        val maxCommentLength = min(eocdStartPos, 65535L)
        var eocdStartPosInFile: Long = -1
        var commentLength: Short = 0
        // Scans backward one byte at a time; for a 10-byte comment the record is found at size -
        // 32.
        for (expectedCommentLength in 0..maxCommentLength) {
            val eocdStartPos2 = eocdStartPos - expectedCommentLength
            val eocdMagic = ByteBuffer.allocate(4)
            channel.position(eocdStartPos2)
            channel.read(eocdMagic)
            eocdMagic.order(ByteOrder.LITTLE_ENDIAN)
            // The four bytes are read little-endian and compared with the constant the code treats
            // as the EOCD signature.
            if (eocdMagic.getInt(0) == 101010256) {
                val eocdCommentLengthBuf = ByteBuffer.allocate(2)
                channel.position(20 + eocdStartPos2)
                channel.read(eocdCommentLengthBuf)
                eocdCommentLengthBuf.order(ByteOrder.LITTLE_ENDIAN)
                val actualCommentLength = eocdCommentLengthBuf.getShort(0)
                // The comment-length field (record offset 20) must equal the distance scanned, so
                // signature-like bytes inside the comment do not count as the record.
                if (actualCommentLength.toLong() == expectedCommentLength) {
                    eocdStartPosInFile = eocdStartPos2
                    commentLength = actualCommentLength
                    break
                }
            }
        }
        if (eocdStartPosInFile == -1L) {
            throw IOException("ZIP End of Central Directory (EOCD) record not found")
        } else {
            val cdStartOffsetBuf = ByteBuffer.allocate(4)
            cdStartOffsetBuf.order(ByteOrder.LITTLE_ENDIAN)
            // The central directory offset is a 4-byte field at record offset 16, which is 6 bytes
            // before the comment (22 - 16), hence size - commentLength - 6.
            channel.position(channel.size() - commentLength - 6)
            channel.read(cdStartOffsetBuf)
            val cdStartOffset = cdStartOffsetBuf.getInt(0).toLong()
            // Offsets below 32 leave no room for the signing block's 8-byte leading size plus its
            // 24-byte footer.
            if (cdStartOffset < 32) {
                throw SigningException("APK too small for APK Signing Block. ZIP Central Directory offset: $cdStartOffset")
            } else {
                // The footer is the 24 bytes just before the central directory: an 8-byte block
                // size and then 16 bytes of magic, checked as two longs below.
                channel.position(cdStartOffset - 24)
                footer = ByteBuffer.allocate(24)
                channel.read(footer)
                footer.order(ByteOrder.LITTLE_ENDIAN)
                if (footer.getLong(8) == 2334950737559900225L && footer.getLong(16) == 3617552046287187010L) {
                    val apkSigBlockSizeInFooter = footer.getLong(0)
                    // The size must cover at least the 24-byte footer and be at most 2147483639 so
                    // that 8 + size fits in an Int: 2147483639 + 8 = 2147483647.
                    if (apkSigBlockSizeInFooter < footer.capacity() || apkSigBlockSizeInFooter > 2147483639) {
                        throw SigningException("APK Signing Block size out of range: $apkSigBlockSizeInFooter")
                    } else {
                        // The footer size excludes the leading 8-byte size field, so the whole
                        // block is 8 bytes larger; a footer size of 4096 gives a 4104-byte block
                        // at cdStartOffset - 4104.
                        val totalSize = (8 + apkSigBlockSizeInFooter).toInt()
                        val apkSigBlockOffset = cdStartOffset - totalSize
                        if (apkSigBlockOffset < 0) {
                            throw SigningException("APK Signing Block offset out of range: $apkSigBlockOffset")
                        } else {
                            channel.position(apkSigBlockOffset)
                            val buf = ByteBuffer.allocate(totalSize)
                            channel.read(buf)
                            buf.order(ByteOrder.LITTLE_ENDIAN)
                            // The size at the start of the block must equal the one in the footer
                            // before the block is accepted.
                            val apkSigBlockSizeInHeader = buf.getLong(0)
                            if (apkSigBlockSizeInHeader != apkSigBlockSizeInFooter) {
                                throw SigningException("APK Signing Block sizes in header and footer do not match: $apkSigBlockSizeInHeader vs $apkSigBlockSizeInFooter")
                            } else {
                                // After the read, buf's position sits at the end of the data;
                                // parseSigningPairs works from capacity and absolute positions, so
                                // that position does not matter to it.
                                return SigningBlock(
                                    buf,
                                    apkSigBlockOffset
                                )
                            }
                        }
                    }
                } else {
                    throw SigningException("No APK Signing Block before ZIP Central Directory")
                }
            }
        }
    }

@Throws(SigningException::class)
fun parseSigningPairs(
        apkSigningBlock: ByteBuffer
    ): LinkedHashMap<Int, ByteBuffer> {
        // FORMAT:
        // uint64:  size (excluding this field)
        // repeated ID-value pairs:
        //     uint64:           size (excluding this field)
        //     uint32:           ID
        //     (size - 4) bytes: value
        // uint64:  size (same as the one above)
        // uint128: magic
        if (apkSigningBlock.order() != ByteOrder.LITTLE_ENDIAN) {
            throw IllegalArgumentException("ByteBuffer byte order must be little endian")
        }
        // Entries lie between the 8-byte leading size and the 24-byte footer, so the area to parse
        // is [8, capacity - 24).
        val end = apkSigningBlock.capacity() - 24
        if (end < 8) {
            throw IllegalArgumentException("end < start: $end < 8")
        }
        val capacity = apkSigningBlock.capacity()
        if (end > apkSigningBlock.capacity()) {
            throw IllegalArgumentException("end > capacity: $end > $capacity")
        }
        // The caller's position and limit are saved so the buffer is handed back unchanged after
        // slicing.
        val originalLimit = apkSigningBlock.limit()
        val originalPosition = apkSigningBlock.position()
        val entries: ByteBuffer
        try {
            // Position goes to 0 before the limit is lowered, and on restore the limit goes back
            // before the original position is set, since a position past the limit cannot be set.
            apkSigningBlock.position(0)
            apkSigningBlock.limit(end)
            apkSigningBlock.position(8)
            entries = apkSigningBlock.slice()
            entries.order(apkSigningBlock.order())
        } finally {
            apkSigningBlock.position(0)
            apkSigningBlock.limit(originalLimit)
            apkSigningBlock.position(originalPosition)
        }

        val pairs = LinkedHashMap<Int, ByteBuffer>()
        var entryCount = 0
        // Each entry is an 8-byte length, then a 4-byte ID, then length - 4 value bytes; a length
        // of 12 means an ID plus an 8-byte value.
        while (entries.hasRemaining()) {
            entryCount++
            if (entries.remaining() < 8) {
                throw SigningException(
                        "Insufficient data to read size of APK Signing Block entry #$entryCount"
                )
            }
            val lenLong = entries.long
            // The length must at least cover the 4-byte ID and must fit in an Int.
            if (lenLong < 4 || lenLong > Int.MAX_VALUE) {
                throw SigningException(
                        "APK Signing Block entry #$entryCount size out of range: $lenLong"
                )
            }
            val len = lenLong.toInt()
            // Taken before reading the ID, so it points past the whole entry, ID and value
            // included.
            val nextEntryPos = entries.position() + len
            if (len > entries.remaining()) {
                throw SigningException(
                        "APK Signing Block entry #$entryCount size out of range: $len, available: " +
                                entries.remaining()
                )
            }
            val id = entries.int
            val valueSize = len - 4
            if (valueSize < 0) {
                throw IllegalArgumentException("size: $valueSize")
            }
            val entriesLimit = entries.limit()
            val valueStart = entries.position()
            val valueEnd = valueSize + valueStart
            if (valueEnd < valueStart || valueEnd > entriesLimit) {
                throw BufferUnderflowException()
            }
            // The limit is narrowed to the value's end only long enough to slice, then restored so
            // the loop can go on to later entries.
            entries.limit(valueEnd)
            val value: ByteBuffer
            try {
                value = entries.slice()
                value.order(entries.order())
                entries.position(valueEnd)
            } finally {
                entries.limit(entriesLimit)
            }
            // A repeated ID replaces the earlier value while keeping the key's first position in
            // the map.
            pairs[id] = value
            entries.position(nextEntryPos)
        }
        return pairs
    }

/**
 * Copies the stream in 8 KB chunks until read returns -1; the stream is left open for the caller.
 */
@Throws(IOException::class)
fun readStream(input:InputStream):ByteArray {
    val outStream = ByteArrayOutputStream()
    val buf = ByteArray(8192)
    var count = 0

    while (input.read(buf,0,buf.size).also{count=it} != -1) {
        outStream.write(buf,0,count)
    }

    outStream.flush()
    return outStream.toByteArray()

}

/**
 * Sends params form-encoded as a POST body and returns the response bytes. Only EOFException leads
 * to another try, up to 3 attempts, after which null is returned; any other IOException ends the
 * call, as RetryLaterException carrying the Retry-After header when the server answered 5xx, or as
 * the original exception.
 */
@Throws(RetryLaterException::class, IOException::class)
fun postWithRetry(url:String, params:HashMap<String, Any>, sslSocketFactory:SSLSocketFactory?): ByteArray? {
    logVerbose(TAG, "Attempting request to $url")
    var retries = 0
    var response:ByteArray? = null
    var succeeded = false

    while (retries < 3 && !succeeded) {
        var connection: HttpURLConnection? = null
        var out: OutputStream? = null
        var bout: BufferedOutputStream? = null
        var input: InputStream? = null

        try {

            connection = URL(url).openConnection() as HttpURLConnection

            if (sslSocketFactory != null && connection is HttpsURLConnection) {
                connection.sslSocketFactory = sslSocketFactory
            }

            // A 2-second connect timeout with a 30-second read timeout; a timeout surfaces as an
            // IOException and is not retried.
            connection.connectTimeout = 2000
            connection.readTimeout = 30000

            // Values are sent via toString() and percent-encoded by Uri.Builder: {a=1, b="x y"}
            // becomes "a=1&b=x%20y".
            val builder = Uri.Builder()
            for ((key,value) in params){
                builder.appendQueryParameter(key,value.toString())
            }

            val query = builder.build().encodedQuery
            // The encoded query is pure ASCII, so its byte count is the same in the platform
            // charset and in the UTF-8 bytes written below, matching the fixed length declared
            // here.
            connection.setFixedLengthStreamingMode(query!!.toByteArray().size)
            connection.doOutput = true
            connection.requestMethod = "POST"

            out = connection.outputStream
            bout = BufferedOutputStream(out)
            bout.write(query.toByteArray(Charsets.UTF_8))
            bout.flush()
            // Each stream is set to null right after it is closed so the finally block does not
            // close it again.
            bout.close()
            bout = null
            out.close()
            out = null

            input = connection.inputStream
            response = readStream(input)
            input.close()
            input = null
            succeeded = true

        } catch (e: EOFException) {
            logDebug(
                    TAG,
                    "Failure to connect, likely caused by a known issue with Android lib. Retrying.")
            retries++
        } catch (e: IOException) {
            // Reading responseCode here asks the server for its status; 500 to 599 are the only
            // codes turned into RetryLaterException.
            if (connection != null && connection.responseCode >= 500 && connection.responseCode <= 599) {
                throw RetryLaterException(connection.getHeaderField("Retry-After"))
            }
            throw e
        } finally {
            if (bout != null) {
                try {
                    bout.close()
                } catch (e: IOException) {
                }
            }
            if (out != null) {
                try {
                    out.close()
                } catch (e: IOException) {
                }
            }
            if (input != null) {
                try {
                    input.close()
                } catch (e: IOException) {
                }
            }
            // The connection is disconnected after every attempt, successful or not.
            connection?.disconnect()
        }
    }
    // Only the EOFException path increments retries, so this is reached only after three
    // consecutive EOF failures.
    if (retries >= 3) {
        logVerbose(TAG, "Could not connect to Mixpanel service after three retries.")
    }

    return response
}

     /**
      * Copies params and adds "version" and "channelId" (from prefs, or "0"), which replace
      * same-named keys from params; nothing is sent when the client has opted out, and every
      * exception is printed rather than thrown.
      */
     fun trackEvent(eventName: String, params: Map<String, String>) {
        try {
            val eventMap = LinkedHashMap<String, Any>(params).apply {
                put("version", "0.7.53")
                put("channelId", prefs?.getString("channelId", null) ?: "0")
            }
            val jsonParams = JSONObject(eventMap)
            if (!mixpanel.hasOptedOut()) {
                mixpanel.track(eventName, jsonParams, false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

 /**
  * Blocking POST of {"type":"Adjust","level":...,"content":...} with the stored channel ID as a
  * header; all errors are printed, never thrown. The logLevel parameter shadows the top-level
  * logLevel field inside this function.
  */
 fun sendLogReport(logLevel: String, msg: String) {
        try {
            val headers = mapOf(
                "Os" to "Android_APP",
                "Content-Type" to "application/json",
                "Accept" to "application/json",
                "Channel-Id" to (prefs?.getString("channelId", null) ?: "0")
            )
            val url = URL("https://api.app.example/api/v1/app/logReport")
            val connection = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 8000
                readTimeout = 8000
                doOutput = true
                headers.forEach { (k, v) -> setRequestProperty(k, v) }
            }

            val payload = JSONObject().apply {
                put("type", "Adjust")
                put("level", logLevel)
                put("content", msg)
            }
            connection.outputStream.use {
                it.write(payload.toString().toByteArray())
                it.flush()
            }
            // Reading responseCode finishes sending the request and waits for the status; for a
            // 4xx or 5xx status, inputStream below throws IOException, which the catch prints.
            connection.responseCode
            val responseText = connection.inputStream.bufferedReader().use { it.readText() }
            Log.d("CommonApi", "logReport result: $responseText")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
/**
 * Builds three lists from "api_domain", "ws_domain" and "config_domain"; a missing array leaves
 * its list empty, and a null or malformed string falls into the catch and returns all three lists
 * empty.
 */
fun parseDomainConfig(json: String?): ApiModel {
    return try {
        val jsonObj = JSONObject(json)
        val apiDomain = mutableListOf<ApiDomain>()
        val wsDomain = mutableListOf<ApiDomain>()
        val configDomain = mutableListOf<String>()

        jsonObj.optJSONArray("api_domain")?.let { arr ->
            for (i in 0 until arr.length()) {
                // Array elements that are not objects are skipped; a missing "url" gives null, a
                // missing "sort" gives null, and a non-numeric "sort" gives 0 from optInt.
                val obj = arr.optJSONObject(i) ?: continue
                apiDomain.add(
                    ApiDomain(
                        obj.optString("url", null),
                        if (obj.has("sort")) obj.optInt("sort") else null
                    )
                )
            }
        }
        jsonObj.optJSONArray("ws_domain")?.let { arr ->
            for (i in 0 until arr.length()) {
                val obj = arr.optJSONObject(i) ?: continue
                wsDomain.add(
                    ApiDomain(
                        obj.optString("url", null),
                        if (obj.has("sort")) obj.optInt("sort") else null
                    )
                )
            }
        }
        jsonObj.optJSONArray("config_domain")?.let { arr ->
            for (i in 0 until arr.length()) {
                // optString turns non-string elements such as numbers into text; empty results,
                // including JSON nulls read as "", are left out.
                val str = arr.optString(i)
                if (str.isNotEmpty()) {
                    configDomain.add(str)
                }
            }
        }

        ApiModel(apiDomain, wsDomain, configDomain)
    } catch (e: Exception) {
        e.printStackTrace()
        ApiModel(emptyList<ApiDomain>(), emptyList<ApiDomain>(), emptyList<String>())
    }
}

/**
 * Walks depth-first, so a directory's children are handled before the directory itself; a matching
 * directory is removed only if everything inside it was deleted, since File.delete fails on a
 * non-empty directory. Errors in one child are caught in that child's own call, so its siblings
 * are still visited.
 */
fun deleteCachedImages(dir: File) {
    try {
        // Recursively delete matching files
        if (dir.isDirectory) {
            val children = dir.listFiles() ?: emptyArray()
            for (child in children) {
                deleteCachedImages(child)
            }
        }
        // Applies to files and directories alike: any name containing either marker is deleted.
        if (dir.name.contains("MixpanelAPI.Images.") || dir.name.contains("MP_IMG_")) {
            dir.delete()
        }
    } catch (_: Exception) {
        // ignore
    }
}

// Reads one named field of a serialized Sentry event; returns false for unknown names.
fun parseEventField(
    event: SentryBaseEvent,
    nextName: String,
    reader: ObjectReader,
    iLogger: ILogger
): Boolean {
    // Returns true when the value for nextName was consumed into the event; for an unknown name it
    // returns false and leaves the value unread, so the caller must handle or skip it.
    when (nextName) {
        "debug_meta" -> {
            event.debugMeta = reader.nextOrNull(iLogger, a_2(8)) as DebugMeta?
            return true
        }
        "server_name" -> {
            event.serverName = reader.nextStringOrNull()
            return true
        }
        "contexts" -> {
            // contexts are merged into the event's existing contexts with putAll instead of
            // replacing them, so an earlier key is overwritten only when read again.
            val contexts = a_2.c(reader, iLogger)
            event.contexts.putAll(contexts)
            return true
        }
        "environment" -> {
            event.environment = reader.nextStringOrNull()
            return true
        }
        "breadcrumbs" -> {
            event.breadcrumbs = reader.nextListOrNull(iLogger, e_2(0))
            return true
        }
        "sdk" -> {
            event.sdk = reader.nextOrNull(iLogger, a_2(21)) as SdkVersion?
            return true
        }
        "dist" -> {
            event.dist = reader.nextStringOrNull()
            return true
        }
        "tags" -> {
            event.tags = W2.E(reader.nextObjectOrNull() as Map<String, String>)
            return true
        }
        "user" -> {
            event.user = reader.nextOrNull(iLogger, C_2(2)) as User?
            return true
        }
        "extra" -> {
            event.extra = W2.E(reader.nextObjectOrNull() as Map<String, Any>)
            return true
        }
        "event_id" -> {
            event.eventId = reader.nextOrNull(iLogger, a_2(23)) as SentryId?
            return true
        }
        "release" -> {
            event.release = reader.nextStringOrNull()
            return true
        }
        "request" -> {
            event.request = reader.nextOrNull(iLogger, a_2(19)) as Request?
            return true
        }
        "platform" -> {
            event.platform = reader.nextStringOrNull()
            return true
        }
        else -> return false
    }
}
