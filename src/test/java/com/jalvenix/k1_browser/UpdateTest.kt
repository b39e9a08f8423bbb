/*
 * Runs the update flow against a local NetServer: the update check answer, the forced-update
 * dialog, an APK download that resumes with an HTTP Range header, and the installer intent.
 * serveApk records each download request's Range header in ranges, so tests can assert exactly
 * which requests were made. The dialog comes either from the start-up check or from dialogFor,
 * which runs a TaskDispatcher by hand. confirm clicks the dialog's button, and installer waits for
 * the started activity, since the download finishes off the test thread.
 */
package com.jalvenix.k1_browser

import android.content.Intent
import android.view.View
import android.widget.Button
import app.compat.WebViewRef
import app.task.TaskDispatcher
import io.sentry.config.parseVersionInfo
import io.sentry.config.progressBar
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /**
     * A new server is created for each test instance and closed in tearDown.
     */
    private val s = NetServer()
    /**
     * 20,000 bytes with a period of 251, so a resumed part joined at a wrong offset (other than a
     * multiple of 251) changes the bytes compared.
     */
    private val apk = ByteArray(20_000) { (it % 251).toByte() }
    /**
     * Written by server handler threads while the test thread reads it, hence a copy-on-write
     * list.
     */
    private val ranges = CopyOnWriteArrayList<String>()
    private val check = "/v1/app/checkUpdate"
    /**
     * A successful answer (code 0) with is_force_update set to 1 and the given download_url.
     */
    private fun update(url: String) = """{"code":0,"data":{"title":"t","download_url":"$url","is_force_update":1}}"""

    @Before fun setUp() = resetNet()
    @After fun tearDown() = s.close()

    /** Serves the APK: whole, or from the requested offset with 206 unless [refuseRange]. */
    private fun serveApk(refuseRange: Boolean = false) {
        s.routes["/apk"] = { ex ->
            val r = ex.requestHeaders.getFirst("Range")
            ranges += r ?: "none"
            val from = r?.removePrefix("bytes=")?.removeSuffix("-")?.toInt()
            when {
                from == null -> ex.send(200, apk)
                // Answers 416 with an empty body to any Range when refuseRange is set, or when the
                // offset is at or past the end of the file.
                refuseRange || from >= apk.size -> ex.send(416, ByteArray(0))
                else -> ex.send(206, apk.copyOfRange(from, apk.size), "Content-Range" to "bytes $from-${apk.size - 1}/${apk.size}")
            }
        }
    }

    /** Starts the app with no update answer, then shows the update dialog as the update check does. */
    private fun dialogFor(): WebViewActivity {
        val a = launchWith(s, listOf("x"), listOf("x"), "x")
        // Waits until start-up has requested both the update check and the global config before
        // the dialog is built by hand.
        awaitUntil { "/x$check" in s.hits && "/x/v1/public/getGlobalConfV2" in s.hits }
        // run() is called directly on the test thread, so the dialog exists as soon as this
        // returns.
        TaskDispatcher(WebViewRef(a), parseVersionInfo(JSONObject(update("${s.base}/apk")).getJSONObject("data")), 2).run()
        return a
    }

    private fun confirm(a: WebViewActivity) {
        // Clears the queue so installer() sees only the activity started by this download.
        shadowOf(a).clearNextStartedActivities()
        a.dialog!!.findViewById<Button>(R.id.update_confirm).performClick()
    }
    /**
     * The download target. Tests pre-write part of it to simulate an interrupted download.
     */
    private fun apkFile(a: WebViewActivity) = File(a.cacheDir, "k1_game.apk")
    private fun installer(a: WebViewActivity): Intent {
        // The download finishes on another thread, so this polls for the started activity before
        // taking it.
        awaitUntil { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity
    }

    // Start-up update check answers: forced dialog, confirm downloads the APK, bar follows, installer opens.
    @Test fun updateDialogDownloadsAndOpensInstaller() {
        s.reachable("d1")
        // d1's update check answers with a forced update pointing at /apk.
        s.json("/d1$check", update("${s.base}/apk"))
        serveApk()
        val a = launchWith(s, listOf("d1"), listOf("cfg"), "d1")
        awaitUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertSame(dialog, a.dialog)
        assertTrue(dialog.isShowing)
        confirm(a)
        val intent = installer(a)
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertTrue(intent.data.toString().endsWith(apkFile(a).absolutePath))
        assertArrayEquals(apk, apkFile(a).readBytes())
        // No partial file existed, so exactly one request was made, with no Range header.
        assertEquals(listOf("none"), ranges)
        // After completion the progress target is 1 and the bar is hidden.
        assertEquals(1f, progressBar!!.targetProgress)
        assertEquals(View.GONE, progressBar!!.visibility)
    }

    // A non-zero code moves on to the next domain; with no good answer no dialog is shown.
    @Test fun nonZeroCodeTriesNextDomainAndShowsNoDialog() {
        s.reachable("d1", "d2")
        // A non-zero code is ignored even though a download_url is present.
        s.json("/d1$check", """{"code":1,"data":{"download_url":"${s.base}/apk"}}""")
        // Code 0 with no data still shows no dialog.
        s.json("/d2$check", """{"code":0}""")
        val a = launchWith(s, listOf("d1", "d2"), listOf("cfg"), "d1")
        awaitUntil { "/d2$check" in s.hits }
        // Lets any late work finish, so a dialog shown afterwards would still be caught.
        settle()
        assertTrue(s.hits.indexOf("/d1$check") < s.hits.indexOf("/d2$check"))
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(a.dialog)
    }

    // A partial file is resumed: Range sent, 206 appended, progress counted against the Content-Range total.
    @Test fun partialDownloadResumesWith206() {
        serveApk()
        val a = dialogFor()
        // With 5,000 bytes already present, the request sends "bytes=5000-". The server answers
        // 206 with the remaining 15,000 bytes and "bytes 5000-19999/20000", and appending them
        // makes the full 20,000.
        apkFile(a).writeBytes(apk.copyOfRange(0, 5000))
        confirm(a)
        installer(a)
        assertEquals(listOf("bytes=5000-"), ranges)
        assertArrayEquals(apk, apkFile(a).readBytes())
        assertEquals(1f, progressBar!!.targetProgress)
    }

    // 416 deletes the file and fetches it whole; a refused retry toasts the failure and hides the bar.
    @Test fun refusedRangeRefetchesWholeOrToastsFailure() {
        serveApk(refuseRange = true)
        val a = dialogFor()
        // With 30 bytes present, "bytes=30-" is refused with 416. The file is deleted and fetched
        // again with no Range, hence "none" as the second entry.
        apkFile(a).writeBytes(apk.copyOfRange(0, 30))
        confirm(a)
        installer(a)
        assertEquals(listOf("bytes=30-", "none"), ranges)
        assertArrayEquals(apk, apkFile(a).readBytes())

        // From here every request gets 416, so the second confirm cannot succeed.
        s.routes["/apk"] = { it.send(416, ByteArray(0)) }
        confirm(a)
        awaitUntil { ShadowToast.getLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("416"))
        assertEquals(View.GONE, progressBar!!.visibility)
        // A failed download starts no installer.
        assertNull(shadowOf(a).peekNextStartedActivity())
    }
}
