/*
 * Checks under Robolectric that a channel stored as JSON in the APK Signing Block of the file at
 * sourceDir reaches the WebView launch URL. It also checks that absent or damaged blocks give no
 * channel and a channel id of "0". The files are built by hand as a prefix, a signing block, a
 * central directory and an end-of-central-directory record, with offsets that point at one
 * another.
 */
package com.jalvenix.k1_browser

import android.os.Looper
import io.sentry.config.getApkChannel
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApkChannelTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Little-endian, the byte order of ZIP and signing-block fields.
     */
    private fun le(n: Int) = ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN)

    // [prefix][signing block with one (id, value) pair][central directory][EOCD]; headerDelta skews the leading size.
    private fun apk(value: String?, id: Int = 1903654775, headerDelta: Long = 0): File {
        val prefix = ByteArray(13) { 'x'.code.toByte() }
        // A pair is a 64-bit length covering the 4-byte id plus the value, then the id and the
        // value. With no value, the block area is 40 zero bytes and holds no magic.
        val block = value?.toByteArray()?.let { v ->
            val pair = le(12 + v.size).putLong(4L + v.size).putInt(id).put(v).array()
            // The size counts the pair, the trailing 8-byte size and the 16-byte magic (24), but
            // not the leading size field; a 16-byte value gives a 28-byte pair and a size of 52.
            val size = pair.size + 24L
            // The leading and trailing sizes must match; headerDelta makes them disagree.
            le(32 + pair.size).putLong(size + headerDelta).put(pair).putLong(size).put("APK Sig Block 42".toByteArray()).array()
        } ?: ByteArray(40)
        val cd = "PK\u0001\u0002central".toByteArray()
        // Signature, then eight zero bytes for the disk numbers and entry counts, the directory
        // size, the directory offset (just after prefix and block), and a zero comment length: 22
        // bytes.
        val eocd = le(22).putInt(0x06054b50).putLong(0).putInt(cd.size).putInt(prefix.size + block.size).putShort(0).array()
        return tmp.newFile().apply { writeBytes(prefix + block + cd + eocd) }
    }

    private fun launch(file: File): WebViewActivity {
        // Pointing sourceDir at the file makes this APK the one the activity reads.
        RuntimeEnvironment.getApplication().applicationInfo.sourceDir = file.path
        // Idling the main looper runs the posted work, so the WebView has loaded its URL.
        return Robolectric.buildActivity(WebViewActivity::class.java).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * The channel is taken from the JSON's "channel" field; other fields are ignored.
     */
    @Test fun signingBlockChannelReachesLaunchUrl() {
        val a = launch(apk("""{"channel":"77","extra":1}"""))
        assertEquals("77", a.getApkChannel())
        val url = shadowOf(a.webView).lastLoadedUrl
        assertTrue(url, url.contains("channel_id=77"))
    }

    /**
     * Without a channel, the URL and getChannelId both use "0".
     */
    @Test fun missingOrBrokenBlockGivesNoChannel() {
        val a = launch(apk(null))
        assertTrue(shadowOf(a.webView).lastLoadedUrl.contains("channel_id=0"))
        // Each case fails a different check: no block, a leading size 8 too large, a wrong pair
        // id, a value that is not JSON, and JSON without "channel".
        for (f in listOf(apk(null), apk("""{"channel":"77"}""", headerDelta = 8), apk("""{"channel":"77"}""", id = 7),
                apk("not json"), apk("""{"other":"1"}"""))) {
            a.applicationInfo.sourceDir = f.path
            // The file size is the assertion message, so a failure shows which case broke.
            assertNull(f.readBytes().size.toString(), a.getApkChannel())
            assertEquals("0", a.getChannelId())
        }
    }
}
