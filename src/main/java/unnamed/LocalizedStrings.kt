/*
 * Looks up user-facing texts by key in a two-language table. The language is read from the shared
 * preferences on every call, so a changed setting applies to the next lookup.
 */
package unnamed

import io.sentry.config.prefs

/** The app's texts, in the language stored under "language" (Urdu by default), else English. */
object LocalizedStrings {
    /**
     * Both tables hold the same ten keys, so a key added to only one language falls back as get
     * describes.
     */
    private val texts = mapOf(
        "en" to mapOf(
            "no_browser_detected" to "No browser detected",
            "common_no_network" to "No network connection, please check your network",
            "common_reload" to "Reload",
            "common_click_to_enter" to "Click to enter",
            "loading_hint" to "Loading...",
            "download_failed" to "Download failed",
            "update_new_feature_reinstall" to "New version available",
            "update_new_feature_ready" to "New features are ready, please update and reinstall",
            "update_now" to "Update now",
            "page_need_refresh" to "The page needs to be refreshed"
        ),
        "ur" to mapOf(
            "no_browser_detected" to "کوئی براؤزر نہیں ملا",
            "common_no_network" to "نیٹ ورک کنکشن نہیں ہے، براہ کرم اپنا نیٹ ورک چیک کریں",
            "common_reload" to "دوبارہ لوڈ کریں",
            "common_click_to_enter" to "داخل ہونے کے لیے کلک کریں",
            "loading_hint" to "لوڈ ہو رہا ہے...",
            "download_failed" to "ڈاؤن لوڈ ناکام ہو گیا",
            "update_new_feature_reinstall" to "نیا ورژن دستیاب ہے",
            "update_new_feature_ready" to "نئی خصوصیات تیار ہیں، براہ کرم اپ ڈیٹ کر کے دوبارہ انسٹال کریں",
            "update_now" to "ابھی اپ ڈیٹ کریں",
            "page_need_refresh" to "صفحہ کو ریفریش کرنے کی ضرورت ہے"
        )
    )

    fun get(key: String): String {
        // If prefs is null or holds no language, Urdu is used; a stored code with no table here
        // makes texts[language] null.
        val language = prefs?.getString("language", null) ?: "ur"
        // Lookup order is the chosen language, then English, then the key itself, so an unknown
        // key comes back unchanged instead of throwing; getValue cannot throw because "en" is
        // always in texts.
        return texts[language]?.get(key) ?: texts.getValue("en")[key] ?: key
    }
}
