/*
 * Integration tests for choosing an API domain and fetching configs at activity start, run against
 * a local HTTP server. The activity is given cached domain and config lists in the "k1_browser"
 * preferences. A domain counts as answering when /<domain>/api/v1/app/checkUpdate replies. The
 * global config is read from /<domain>/v1/public/getGlobalConfV2, and its AES-encrypted tokens are
 * stored decrypted. When no domain answers, /<cfg>/1.json refreshes the cached lists.
 * DomainManager's static fields outlive each activity, so resetNet must run before every test.
 */
package com.jalvenix.k1_browser

import android.content.SharedPreferences
import android.os.Looper
import app.compat.WebViewRef
import app.network.DomainManager
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import io.sentry.config.fetchConfig
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Local server for the network tests: records request paths, answers routes, 404 elsewhere. */
internal class NetServer : AutoCloseable {
    /**
     * Paths in arrival order; they are written from server threads and read from the test thread.
     */
    val hits = CopyOnWriteArrayList<String>()
    /**
     * Handlers are keyed by exact request path and may change while the server runs.
     */
    val routes = ConcurrentHashMap<String, (HttpExchange) -> Unit>()
    /**
     * Port 0 lets the OS pick a free port, which is read back into base.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Every path is recorded, and paths without a route get 404 with an empty body.
        createContext("/") { ex ->
            hits += ex.requestURI.path
            (routes[ex.requestURI.path] ?: { it.send(404, ByteArray(0)) })(ex)
        }
        start()
    }
    val base = "http://127.0.0.1:${server.address.port}"
    fun json(path: String, body: String) { routes[path] = { it.send(200, body.toByteArray()) } }
    /**
     * A domain is made reachable by answering its checkUpdate path with an empty object.
     */
    fun reachable(vararg domains: String) = domains.forEach { json("/$it/api/v1/app/checkUpdate", "{}") }
    /**
     * stop(0) shuts down at once without waiting for open exchanges.
     */
    override fun close() = server.stop(0)
}

internal fun HttpExchange.send(code: Int, body: ByteArray, vararg headers: Pair<String, String>) {
    headers.forEach { responseHeaders.add(it.first, it.second) }
    // For HttpServer, a length of -1 means no body, while 0 would mean a chunked body.
    sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
    if (body.isNotEmpty()) responseBody.write(body)
    // close finishes the exchange, so the client sees the end of the response.
    close()
}

/**
 * Mode 0 is MODE_PRIVATE, and this is the file holding the cached domain keys.
 */
internal fun netPrefs(): SharedPreferences =
    RuntimeEnvironment.getApplication().getSharedPreferences("k1_browser", 0)

/**
 * DomainManager fields and progressBar are static, so leftovers from one test would steer the
 * next.
 */
internal fun resetNet() {
    DomainManager.apiDomains.clear()
    DomainManager.validDomains = emptyList()
    DomainManager.activeDomains = ArrayList()
    DomainManager.lastUsedDomain = ""
    io.sentry.config.progressBar = null
}

/** Builds the activity (whose onCreate starts the domain job) with the cached domains set first. */
internal fun launchWith(s: NetServer, domains: List<String>, config: List<String>, last: String): WebViewActivity {
    // All three keys hold full URLs on this server: the domain and config lists as JSON arrays,
    // and the last-used domain as a single string.
    netPrefs().edit()
        .putString("localDomainKey", JSONArray(domains.map { "${s.base}/$it" }).toString())
        .putString("localConfigKey", JSONArray(config.map { "${s.base}/$it" }).toString())
        .putString("lastUseDomainKey", "${s.base}/$last").commit()
    // setup runs onCreate through resume, which starts the domain job, so the preferences must be
    // written first.
    return Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
}

/**
 * Polls for up to 15 s, advancing the main looper 50 ms of fake time and sleeping 20 ms of real
 * time each round, because server replies arrive on other threads.
 */
internal fun awaitUntil(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/** Lets a job that was seen at the server finish, then runs what it posted. */
internal fun settle() {
    // 400 ms of real time lets the job finish after its last request.
    Thread.sleep(400)
    shadowOf(Looper.getMainLooper()).idle()
}

@RunWith(RobolectricTestRunner::class)
class DomainConfigTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own server, and tearDown stops
     * it.
     */
    private val s = NetServer()
    private val gc = "/v1/public/getGlobalConfV2"

    /**
     * A fixed IV (0, 7, 14, …) is placed before the ciphertext and the whole is Base64-encoded,
     * the same layout decryptAes reads in LibraryTest.
     */
    private fun enc(json: String): String {
        val iv = ByteArray(16) { (it * 7).toByte() }
        val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
        c.init(Cipher.ENCRYPT_MODE, SecretKeySpec("REPLACE_WITH_KEY".toByteArray(), "AES"), IvParameterSpec(iv))
        return Base64.getEncoder().encodeToString(iv + c.doFinal(json.toByteArray()))
    }

    /**
     * Code 0 with two encrypted configs whose tokens are mp and st-mp, so the stored values show
     * which domain served them.
     */
    private fun globalConf(domain: String, mp: String) = s.json("/$domain$gc",
        """{"code":0,"data":{"mixpanel_config":"${enc("""{"token":"$mp"}""")}","sentry_config":"${enc("""{"token":"st-$mp"}""")}"}}""")

    /**
     * The stored mixpanel token, or null until a global config has been stored.
     */
    private fun stored() = netPrefs().getString("mixpanel_config", null)

    @Before fun setUp() = resetNet()
    @After fun tearDown() = s.close()

    // Start-up: the cached last-used domain answers; the global config's tokens are decrypted and stored.
    @Test fun cachedDomainAnswersAndGlobalConfigIsStored() {
        // d1 answers both checkUpdate and the global config.
        s.reachable("d1")
        globalConf("d1", "mp1")
        launchWith(s, listOf("d1"), listOf("cfg"), "d1")
        awaitUntil { stored() != null }
        assertEquals("mp1", stored())
        assertEquals("st-mp1", netPrefs().getString("sentry_config", null))
        assertEquals("${s.base}/d1", DomainManager.lastUsedDomain)
        // When a cached domain answers, the config list is never requested.
        assertTrue(s.hits.none { it.startsWith("/cfg") })
    }

    // A cached domain that does not answer is skipped: the next is saved; the global config falls back too.
    @Test fun unreachableDomainFallsBackToNextOne() {
        s.reachable("d2")
        // dead has no checkUpdate route, so it gets 404 there, and its global config answers 500.
        s.routes["/dead$gc"] = { it.send(500, "{}".toByteArray()) }
        globalConf("d2", "mp2")
        launchWith(s, listOf("dead", "d2"), listOf("cfg"), "dead")
        awaitUntil { stored() != null }
        assertEquals("mp2", stored())
        // The working domain replaces dead as last-used, both in storage and in memory.
        assertEquals("${s.base}/d2", netPrefs().getString("lastUseDomainKey", null))
        assertEquals("${s.base}/d2", DomainManager.lastUsedDomain)
        // dead's global config request comes before d2's, which shows the fallback after the 500.
        assertTrue(s.hits.indexOf("/dead$gc") in 0 until s.hits.indexOf("/d2$gc"))
    }

    // No cached domain answers: the online config refreshes the cached domain and config lists.
    @Test fun noDomainAnswersRefreshesFromOnlineConfig() {
        // The api URL is trimmed and the entry with an empty url is dropped; the empty
        // config_domain string is dropped too.
        s.json("/cfg/1.json", """{"api_domain":[{"url":" ${s.base}/new ","sort":1},{"url":""}],
            "ws_domain":[{"url":"ws://x"}],"config_domain":["${s.base}/cfg2",""]}""")
        // new is never marked reachable, yet its global config is fetched and stored.
        globalConf("new", "mp3")
        launchWith(s, listOf("dead"), listOf("cfg"), "dead")
        awaitUntil { stored() != null }
        assertEquals("mp3", stored())
        assertEquals(listOf("${s.base}/new"), DomainManager.parseStringList(netPrefs().getString("localDomainKey", "")!!))
        assertEquals(listOf("${s.base}/cfg2"), DomainManager.parseStringList(netPrefs().getString("localConfigKey", "")!!))
        // activeDomains now holds the refreshed config list.
        assertEquals(listOf("${s.base}/cfg2"), DomainManager.activeDomains)
    }

    // The last used domain answers only after the refresh: this run uses it as well as saving it.
    @Test fun domainAnsweringAfterRefreshIsUsed() {
        // checkUpdate for late fails until /cfg/1.json has been requested and succeeds afterwards;
        // cfg has no route, so that request itself gets 404.
        s.routes["/late/api/v1/app/checkUpdate"] = { it.send(if ("/cfg/1.json" in s.hits) 200 else 404, "{}".toByteArray()) }
        launchWith(s, listOf("late"), listOf("cfg"), "late")
        // late has no global config route, so the test waits for the request instead of a stored
        // token.
        awaitUntil { "/late$gc" in s.hits }
        assertEquals("${s.base}/late", netPrefs().getString("lastUseDomainKey", null))
        assertEquals("${s.base}/late", DomainManager.lastUsedDomain)
    }

    // Nothing answers: the exhausted callback runs on the main thread and stores nothing.
    @Test fun nothingAnswersStoresNothing() {
        // Neither dead nor deadcfg has a route, so every request gets 404.
        launchWith(s, listOf("dead"), listOf("deadcfg"), "dead")
        awaitUntil { "/dead$gc" in s.hits }
        settle()
        // The config list was still consulted before giving up.
        assertTrue("/deadcfg/1.json" in s.hits)
        assertNull(stored())
        assertNull(netPrefs().getString("sentry_config", null))
    }

    // fetchConfig: an answering path is written to the cache; with none, each path is asked once and the call ends.
    @Test fun fetchConfigCachesAnswerOrEndsAfterLastPath() {
        // buildActivity without setup skips onCreate and its domain job; only the WebViewRef is
        // needed.
        val ref = WebViewRef(Robolectric.buildActivity(WebViewActivity::class.java).get())
        // createTempFile followed by delete gives a unique path with no file, so exists() later
        // shows whether anything was written.
        val cache = File.createTempFile("config", ".json").apply { delete() }
        s.json("/ok/1.json", """{"k":1}""")
        fetchConfig(ref, "${s.base}/ok", cache.path, 0)
        // Polls until the body lands in the cache file.
        awaitUntil { cache.length() > 0 }
        assertEquals("""{"k":1}""", cache.readText())
        cache.delete()
        fetchConfig(ref, "${s.base}/none", cache.path, 0)
        awaitUntil { "/none/1.json" in s.hits }
        settle()
        assertFalse(cache.exists())
        // There is exactly one request per base: an answered path is not retried, and the failing
        // run ends after a single path.
        assertEquals(listOf("/ok/1.json", "/none/1.json"), s.hits)
    }
}
