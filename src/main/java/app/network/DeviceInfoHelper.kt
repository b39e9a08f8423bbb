/*
 * Supplies two values for a WebViewActivity: a device ID and a JSON string of window insets. The
 * ID comes first from preferences under "device_id", then from the advertising ID, then from a
 * random UUID, and the result is saved back to preferences. The insets are converted from pixels
 * to density-independent units.
 */
package app.network

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.jalvenix.k1_browser.WebViewActivity
import java.io.IOException
import java.util.UUID
import org.json.JSONObject

object DeviceInfoHelper {

    /**
     * 获取设备ID（GAID优先，否则使用UUID）
     */
    @Throws(GooglePlayServicesNotAvailableException::class, IOException::class)
    fun getDeviceId(activity: WebViewActivity): String {
        // A stored non-empty ID is returned at once, so the ID stays the same across calls. When
        // prefs is null, nothing is read or saved, and each call produces a new ID.
        var deviceId = io.sentry.config.prefs?.getString("device_id", null)
        if (!deviceId.isNullOrEmpty()) return deviceId

        // Any Throwable from the advertising ID lookup is caught here and replaced by a bare
        // random UUID. The declared exceptions therefore do not leave this method from this step.
        deviceId = try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity)
            adInfo.id
        } catch (e: Throwable) {
            UUID.randomUUID().toString()
        }

        // A null or empty advertising ID gets a "uuid"-prefixed random UUID instead, unlike the
        // bare UUID used in the catch branch.
        if (deviceId.isNullOrEmpty()) {
            deviceId = "uuid${UUID.randomUUID()}"
        }

        io.sentry.config.prefs?.edit()?.putString("device_id", deviceId)?.apply()
        return deviceId!!
    }

    /**
     * 获取安全区域边距的JSON字符串
     */
    fun getSafeAreaInsetsJson(activity: WebViewActivity): String {
        return try {
            val rootWindowInsets = activity.window.decorView.rootView.rootWindowInsets
            val density = activity.resources.displayMetrics.density
            // Pixels are divided by density and then truncated. For example, 100 px at density 3.0
            // gives 33.33, which becomes 33. Null insets count as 0.
            val bottom = ((rootWindowInsets?.systemWindowInsetBottom ?: 0) / density).toInt()
            val left = ((rootWindowInsets?.systemWindowInsetLeft ?: 0) / density).toInt()
            val right = ((rootWindowInsets?.systemWindowInsetRight ?: 0) / density).toInt()

            JSONObject().apply {
                // Top is always written as 0, whatever the system inset is.
                put("top",  0 )
                put("left", left)
                put("bottom", bottom)
                put("right", right)
            }.toString()
        } catch (e: Exception) {
            "{}"
        }
    }
}
