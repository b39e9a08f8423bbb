/*
 * Unit tests for assorted helpers. They cover the ArrayMap and ArraySet collections, the protobuf
 * map parser built on ProtoReader, an HTTP POST helper, and the coroutine start and resume helpers
 * with CoroutineJob and ScopedJob. They also cover date and string utilities, AES config
 * decryption, domain config parsing and Sentry event serialization. Inputs are built by hand
 * (protobuf bytes from small encoders, HTTP replies from a local server, ObjectReader and ILogger
 * as stubs), so each helper is checked against known bytes or values.
 */
package com.jalvenix.k1_browser

import api.ApiDomain
import api.ApiModel
import app.collect.ArrayMap
import app.collect.ArraySet
import app.util.ServiceUnavailableException
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import events.TimedEvent
import io.sentry.ILogger
import io.sentry.ObjectReader
import io.sentry.SentryBaseEvent
import io.sentry.config.*
import io.sentry.config.toBigDecimal
import io.sentry.internal.debugmeta.c_2
import jobs.CoroutineJob
import jobs.FailedState
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import proto.ProtoMap
import support.ScopedJob
import wire.ProtoReader
import java.io.File
import java.io.IOException
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.AbstractMap.SimpleEntry
import java.util.Date
import java.util.Random
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    /**
     * Base-128 varint with the low 7 bits first and the high bit marking more bytes; for example,
     * 300 gives 0xAC 0x02.
     */
    private fun varint(v: Long): ByteArray {
        val out = java.io.ByteArrayOutputStream(); var x = v
        while (x >= 0x80) { out.write((x and 0x7f or 0x80).toInt()); x = x ushr 7 }
        out.write(x.toInt()); return out.toByteArray()
    }
    /**
     * The tag packs field number and wire type as f shl 3 or w; for example, field 2 with type 2
     * gives 18.
     */
    private fun tag(f: Int, w: Int) = varint((f shl 3 or w).toLong())
    /**
     * fv writes a varint field, fl a length-delimited field, and fs a UTF-8 string field.
     */
    private fun fv(f: Int, v: Long) = tag(f, 0) + varint(v)
    private fun fl(f: Int, b: ByteArray) = tag(f, 2) + varint(b.size.toLong()) + b
    private fun fs(f: Int, s: String) = fl(f, s.toByteArray())
    /**
     * Fills a fresh map through parseProtoMap; entries are keyed by the entry's field 1.
     */
    private fun parse(b: ByteArray) = HashMap<Int, ProtoMap>().also { parseProtoMap(ProtoReader(b), it) }

    /**
     * Starts a server on a free port, runs body with the server's /track URL, and stops the server
     * even if body throws; each exchange is closed after the handler.
     */
    private fun <T> withServer(handler: HttpExchange.() -> Unit, body: (String) -> T): T {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex -> ex.handler(); ex.close() }
        s.start()
        try { return body("http://127.0.0.1:${s.address.port}/track") } finally { s.stop(0) }
    }
    private fun HttpExchange.reply(code: Int, text: String, vararg headers: Pair<String, String>) {
        headers.forEach { responseHeaders.add(it.first, it.second) }
        // Sends the exact body length as Content-Length.
        val b = text.toByteArray(); sendResponseHeaders(code, b.size.toLong()); responseBody.write(b)
    }

    /**
     * Every call on this logger does nothing and returns null.
     */
    private val log = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ILogger::class.java)) { _, _, _ -> null } as ILogger
    /**
     * Turns org.json objects into nested plain maps, the shape an object read yields.
     */
    private fun plain(v: Any?): Any? = if (v is JSONObject) v.keys().asSequence().associateWith { plain(v.get(it)) } else v
    /**
     * A reader stub answering from v: a string read gives v, an object read gives v as plain maps,
     * and list or nested reads give null.
     */
    private fun reader(v: Any?) = object : ObjectReader {
        override fun nextOrNull(logger: ILogger?, deserializer: Any?): Any? = null
        override fun <T> nextListOrNull(logger: ILogger?, deserializer: Any?): List<T>? = null
        override fun nextStringOrNull(): String? = v as String?
        override fun nextObjectOrNull(): Any? = plain(v)
    }

    /**
     * Uses the same layout as DomainConfigTest's enc; cut drops trailing ciphertext bytes, so with
     * cut = 1 the length is no longer a multiple of 16 and decryption fails.
     */
    private fun aesFixture(plain: String, cut: Int = 0): String {
        val iv = ByteArray(16) { (it * 7).toByte() }
        val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
        c.init(Cipher.ENCRYPT_MODE, SecretKeySpec("REPLACE_WITH_KEY".toByteArray(), "AES"), IvParameterSpec(iv))
        return java.util.Base64.getEncoder().encodeToString(iv + c.doFinal(plain.toByteArray()).dropLast(cut))
    }

    // ArrayMap/ArraySet and their views against HashMap/HashSet on a random sequence with collisions and nulls.
    @Test
    fun arrayMapAndArraySetBehaveLikeHashMapAndHashSet() {
        // The keys include null, 0 and the empty string, plus Aa/BB combinations that share String
        // hash codes, so collisions are exercised.
        val keys = listOf<Any?>(null, 0, "", "Aa", "BB", "AaAa", "BBBB", "AaBB", "BBAa") + (1..30).map { "k$it" }
        // The fixed seed replays the same sequence on every run.
        val rnd = Random(11)
        // Three maps, one starting at capacity 0 and two at 4, each mirrored by a HashMap.
        @Suppress("UNCHECKED_CAST") val maps = List(3) { ArrayMap(if (it == 0) 0 else 4) as MutableMap<Any?, Any?> }; val refs = List(3) { HashMap<Any?, Any?>() }
        @Suppress("UNCHECKED_CAST") val sets = List(3) { ArraySet(0) as MutableSet<Any?> }; val srefs = List(3) { HashSet<Any?>() }
        // Each of 4000 rounds picks one of the three pairs, applies the same operation to both
        // sides, then compares them fully.
        repeat(4000) {
            val i = rnd.nextInt(3); val m = maps[i]; val r = refs[i]; val s = sets[i]; val sr = srefs[i]
            val k = keys[rnd.nextInt(keys.size)]; val v = rnd.nextInt(4)
            val odd = { x: Any? -> (x?.hashCode() ?: 0) % 2 != 0 }
            // Out of 16, the weights are 7 put, 3 remove, and one each for the iterator, view,
            // bulk and clear cases.
            when (rnd.nextInt(16)) {
                in 0..6 -> { assertEquals(r.put(k, v), m.put(k, v)); assertEquals(sr.add(k), s.add(k)) }
                in 7..9 -> { assertEquals(r.remove(k), m.remove(k)); assertEquals(sr.remove(k), s.remove(k)) }
                // Through the entry iterator, entries with value v are removed and value v+1 is
                // set to -1, so writes must reach the map.
                10 -> for (mm in listOf<MutableMap<Any?, Any?>>(m, r)) {
                    val it2 = mm.entries.iterator()
                    while (it2.hasNext()) { val e = it2.next(); if (e.value == v) it2.remove() else if (e.value == v + 1) e.setValue(-1) }
                }
                // Keys with odd hash codes are removed through key-set and set iterators; null
                // counts as hash 0 and stays.
                11 -> { for (c in listOf<MutableCollection<Any?>>(m.keys, r.keys, s, sr)) { val it2 = c.iterator(); while (it2.hasNext()) if (odd(it2.next())) it2.remove() } }
                // Removes values through the values view, then a key through the keys view.
                12 -> { assertEquals(r.values.removeAll(setOf(v)), m.values.removeAll(setOf(v))); assertEquals(r.keys.remove(k), m.keys.remove(k)) }
                // Removing an entry needs both key and value to match; retainAll keeps only the
                // first 20 listed keys.
                13 -> { val e = SimpleEntry<Any?, Any?>(k, v); assertEquals(r.entries.remove(e), m.entries.remove(e)); assertEquals(sr.retainAll(keys.subList(0, 20)), s.retainAll(keys.subList(0, 20))) }
                // putAll adds 12 random keys with value 3.
                14 -> { val more = keys.shuffled(rnd).take(12).associateWith { 3 }; m.putAll(more); r.putAll(more); assertEquals(sr.addAll(more.keys), s.addAll(more.keys)) }
                else -> if (rnd.nextInt(4) == 0) { m.clear(); r.clear(); s.clear(); sr.clear() } else assertEquals(sr.removeAll(keys.subList(0, 9)), s.removeAll(keys.subList(0, 9)))
            }
            // After every step, lookups, equality in both directions, hash codes and views must
            // match the reference.
            assertEquals(r[k], m[k]); assertEquals(r.containsKey(k), m.containsKey(k)); assertEquals(r.containsValue(v), m.containsValue(v))
            assertEquals(r, m); assertEquals(m, r); assertEquals(r.hashCode(), m.hashCode())
            assertEquals(r.entries, m.entries); assertEquals(m.entries, r.entries); assertEquals(r.keys, m.keys)
            // Values are compared sorted, since the two maps iterate in different orders.
            assertEquals(r.values.map { it as Int }.sorted(), m.values.map { it as Int }.sorted())
            assertEquals(sr, s); assertEquals(s, sr); assertEquals(sr.hashCode(), s.hashCode())
            // Iterating the set must yield exactly size elements.
            assertEquals(sr.size, s.toList().size); assertEquals(sr.contains(k), s.contains(k))
        }
        // The seed must leave some map non-empty, or the final comparisons would prove little.
        assertFalse(maps[0].isEmpty() && maps[1].isEmpty() && maps[2].isEmpty())
    }

    // A hand-encoded map entry: every kept field read, unknown fields of each wire type skipped.
    @Test
    fun parseProtoMapReadsEntryAndSkipsUnknownFields() {
        // A file record: id "fid", length 300, and an unknown 32-bit field 9 (its tag, then four
        // bytes).
        val card = fs(1, "fid") + fv(2, 300) + tag(9, 5) + ByteArray(4)
        // Fields 2, 4 and 6 give size 99, id h1 and name n1; field 15 is an unknown 64-bit value.
        val header = fv(1, 1) + fv(2, 99) + fv(3, 1) + fs(4, "h1") + fv(5, 1) + fs(6, "n1") + fv(7, 1) + fs(8, "x") + tag(15, 1) + ByteArray(8)
        // Field 3 gives block type 5, and field 6 holds a nested message.
        val block = fs(1, "a") + fs(2, "b") + fv(3, 5) + fl(4, byteArrayOf(1)) + fl(6, fl(1, byteArrayOf(9)) + fv(2, 1)) + fv(9, 1)
        // Fields 1 and 2 give appId and packageName, the two field 3 records give two files, 7 and
        // 9 give the header lists, and the string field 20 and the group 21 (start tag type 3, a
        // varint, end tag type 4) are skipped.
        val value = fv(1, 42) + fs(2, "com.x") + fl(3, card) + fl(4, header) + fl(5, block) + fv(6, 1) + fs(7, "hl") +
            fv(8, 2) + fs(9, "mf") + fs(20, "skip") + tag(21, 3) + fv(1, 5) + tag(21, 4) + fl(3, fs(1, "f2"))
        // An unknown 32-bit field 3 and 64-bit field 4 surround key 300 (field 1); the value is
        // field 2, and a trailing string field 9 is skipped too.
        val out = parse(tag(3, 5) + ByteArray(4) + fv(1, 300) + tag(4, 1) + ByteArray(8) + fl(2, value) + fs(9, "tail"))
        val pm = out[300]!!
        assertEquals(setOf(300), out.keys)
        assertEquals(42 to "com.x", pm.appId to pm.packageName)
        // The second file has no length field, so its length is 0.
        assertEquals(listOf("fid" to 300L, "f2" to 0L), pm.files.map { it.fileId to it.length })
        assertEquals(listOf("hl") to listOf("mf"), pm.headerList to pm.mfHeaders)
        assertEquals(listOf(Triple("h1", "n1", 99L)), pm.headers.map { Triple(it.id, it.name, it.size) })
        assertEquals(listOf(5), pm.blocks.map { it.type })
    }

    // Wrong wire types are refused at every level; an entry without a value stores nothing.
    @Test
    fun parseProtoMapRefusesWrongWireTypes() {
        // Each case puts one wire type where another is expected: the key as a string, the value
        // as a varint, then mistyped fields inside the value, a file, the header, the block and
        // the block's nested message.
        for (bad in listOf(fs(1, ""), fv(2, 0), fl(2, fs(1, "")), fl(2, fl(3, fs(2, ""))), fl(2, fl(4, fv(4, 0))),
                fl(2, fl(5, fv(1, 0))), fl(2, fl(5, fl(6, fv(1, 0)))), fl(2, fv(9, 0)))) {
            assertThrows(IOException::class.java) { parse(bad) }
        }
        // A key with no value stores nothing, while an empty value with no key is stored under key
        // 0.
        assertTrue(parse(fv(1, 5)).isEmpty())
        assertEquals(setOf(0), parse(fl(2, ByteArray(0))).keys)
    }

    // The analytics POST: form body sent, long body read back; 5xx -> ServiceUnavailableException, 4xx -> IOException.
    @Test
    fun postWithRetrySendsFormAndMapsServerErrors() {
        // A 25,000-character reply checks that the whole body is read back.
        val big = "0123456789".repeat(2500)
        var seen = ""
        val body = withServer({ seen = requestMethod + " " + String(requestBody.readBytes()); reply(200, big) }) {
            // Values are URL-encoded with %20 for spaces; the pairs are compared as a set, since
            // their order is not fixed.
            postWithRetry(it, hashMapOf("q" to "a b&c=d", "n" to 2), null)
        }
        assertEquals(big, String(body!!))
        assertEquals("POST", seen.substringBefore(' '))
        assertEquals(setOf("q=a%20b%26c%3Dd", "n=2"), seen.substringAfter(' ').split('&').toSet())
        // A 503 with Retry-After 42 becomes ServiceUnavailableException, whose statusCode reads
        // 42.
        val e = withServer({ reply(503, "busy", "Retry-After" to "42") }) { url ->
            assertThrows(ServiceUnavailableException::class.java) { postWithRetry(url, hashMapOf("a" to 1), null) }
        }
        assertEquals(42, e.statusCode)
        withServer({ reply(404, "none") }) { url -> assertThrows(IOException::class.java) { postWithRetry(url, hashMapOf("a" to 1), null) } }
        val dir = Files.createTempDirectory("img").toFile()
        // Matching names are deleted at any depth, so other/MixpanelAPI.Images.4 goes while other
        // stays. MP_IMG_d goes once emptied, and MP_IMG_k stays because it holds a non-matching
        // file.
        listOf("MixpanelAPI.Images.1", "MP_IMG_2", "keep.txt", "MP_IMG_d/MP_IMG_3", "MP_IMG_k/keep", "other/MixpanelAPI.Images.4")
            .forEach { File(dir, it).apply { parentFile.mkdirs(); writeText("x") } }
        deleteCachedImages(dir)
        assertEquals(listOf("MP_IMG_k", "MP_IMG_k/keep", "keep.txt", "other"),
            dir.walk().drop(1).map { it.relativeTo(dir).path }.sorted().toList())
    }

    // startCoroutine and resumeSuspend: a block that returns, suspends then resumes, or throws.
    @Test
    fun coroutineStartsEndAsDescribed() {
        // Resumptions are queued instead of run, so the test controls when completion arrives.
        val queued = ArrayList<() -> Unit>()
        val dispatcher = object : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {
            override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
                Continuation(continuation.context) { r -> queued.add { continuation.resumeWith(r) } }
        }
        val recv = CoroutineJob<Any?>(EmptyCoroutineContext)
        val done = CoroutineJob<Any?>(dispatcher)
        // The block's receiver is recv, so it returns recv; completion passes through the
        // dispatcher and waits in queued.
        startCoroutine({ this }, recv, done)
        assertNull(done.state); queued.forEach { it() }; assertSame(recv, done.state)
        var k: Continuation<String>? = null
        val later = CoroutineJob<Any?>(EmptyCoroutineContext)
        // The block suspends and stores its continuation, and resuming with "x" completes later
        // with "x!".
        startCoroutine({ suspendCoroutine<String> { k = it } + "!" }, recv, later)
        assertNull(later.state); k!!.resume("x"); assertEquals("x!", later.state)
        val failed = CoroutineJob<Any?>(EmptyCoroutineContext)
        // A throwing block leaves a FailedState that holds the exception.
        startCoroutine({ throw IllegalStateException("boom") }, recv, failed)
        assertEquals("boom", (failed.state as FailedState).cause.message)
        // An interceptor that throws makes startCoroutine throw, and the job still records the
        // failure.
        val broken = object : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {
            override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> = throw IOException("no")
        }
        val refused = CoroutineJob<Any?>(broken)
        assertThrows(IOException::class.java) { startCoroutine({ 1 }, recv, refused) }
        assertTrue((refused.state as FailedState).cause is IOException)

        var got: Result<Any?>? = null
        val caller = Continuation<Any?>(EmptyCoroutineContext) { got = it }
        // ScopedJob hands its final state to caller through afterResume.
        val cont = ScopedJob(caller); val p1 = ScopedJob(caller)
        // A block that returns directly gives its value back and sets p1.state, and caller is not
        // resumed, as got stays null below.
        assertEquals(9, resumeSuspend(p1, cont) { a, b -> assertSame(cont, a); assertSame(p1, b); 9 })
        assertEquals(9, p1.state)
        val p2 = ScopedJob(caller)
        // A suspending block yields COROUTINE_SUSPENDED, and resuming p2 later delivers 4 to
        // caller.
        assertSame(COROUTINE_SUSPENDED, resumeSuspend(p2, cont) { _, _ -> COROUTINE_SUSPENDED })
        assertNull(got); p2.resumeWith(Result.success(4)); assertEquals(4, got!!.getOrNull())
        val p3 = ScopedJob(caller)
        // The exception propagates out of resumeSuspend and is also recorded as p3's FailedState.
        val e = assertThrows(IllegalStateException::class.java) { resumeSuspend(p3, cont) { _, _ -> throw IllegalStateException("bad") } }
        assertSame(e, (p3.state as FailedState).cause)
    }

    // Dates, bundles, interleave, AES config decryption, domain config and decimal truncation.
    @Test
    fun timeAndMiscHelpers() {
        // Output is UTC with three-digit milliseconds and a Z suffix; an offset such as +02:00 is
        // folded into the same instant.
        assertEquals("2023-11-14T22:13:20.123Z", formatIso8601(Date(1700000000123)))
        assertEquals("1970-01-01T00:00:00.000Z", formatIso8601(Date(0)))
        assertEquals(1700000000123, parseIsoDate("2023-11-14T22:13:20.123Z").time)
        assertEquals(1700000000123, parseIsoDate("2023-11-15T00:13:20.123+02:00").time)
        // The input is seconds with a fraction, and digits past milliseconds are dropped, so .1239
        // s gives 123 ms and -1.5 gives -1500 ms.
        assertEquals(1700000000123, parseMillisDate("1700000000.1239").time)
        assertEquals(-1500, parseMillisDate("-1.5").time)
        assertEquals(77L, dateFromMillis(77).time)
        // Each TimedEvent becomes a bundle holding only event_type and event_timestamp.
        val bundles = arrayListOf(TimedEvent(1, 100), TimedEvent(2, 200)).toEventBundles()
        assertEquals(listOf(1 to 100L, 2 to 200L), bundles.map { it.getInt("event_type") to it.getLong("event_timestamp") })
        assertEquals(setOf("event_type", "event_timestamp"), bundles[0].keySet())
        // Characters alternate starting with the first string, which may be one longer: "ace" and
        // "bd" give "abcde".
        assertEquals("abcde", interleave("ace", "bd")); assertEquals("acbd", interleave("ab", "cd")); assertEquals("", interleave("", ""))
        // Round trip through the IV-prefixed layout.
        assertEquals("{\"token\":\"t-1\"}", decryptAes(aesFixture("{\"token\":\"t-1\"}")))
        // Non-object entries such as "x" and empty config strings are dropped, and a missing sort
        // becomes null.
        val model = parseDomainConfig("""{"api_domain":[{"url":"https://a","sort":2},{"url":"https://b"},"x"],
            "ws_domain":[{"url":"wss://w","sort":1}],"config_domain":["https://c",""]}""")
        assertEquals(ApiModel(listOf(ApiDomain("https://a", 2), ApiDomain("https://b", null)), listOf(ApiDomain("wss://w", 1)), listOf("https://c")), model)
        // Six decimals are kept, truncated instead of rounded: 1.2345678 gives 1.234567 and 0.1
        // gives 0.100000.
        assertEquals(listOf("1.234567", "-1.234567", "0.100000", "3.000000"), listOf(1.2345678, -1.2345678, 0.1, 3.0).map { it.toBigDecimal().toPlainString() })
    }

    // Malformed dates, lengths, ciphertexts and configs fail as documented.
    @Test
    fun miscHelpersRejectBadInput() {
        // Bad dates in either format throw IllegalArgumentException with a message starting
        // "timestamp is not".
        val dates = listOf<() -> Date>({ parseIsoDate("yesterday") }, { parseIsoDate("2023-13-40T00:00:00Z") }, { parseIsoDate("") },
            { parseMillisDate("1.5s") }, { parseMillisDate("") })
        for (d in dates) assertTrue(assertThrows(IllegalArgumentException::class.java) { d() }.message!!.startsWith("timestamp is not"))
        // The first string must be the same length as the second or one longer, so "a"/"bc" and
        // "abc"/"a" both throw.
        for ((a, b) in listOf("a" to "bc", "abc" to "a")) assertThrows(IllegalArgumentException::class.java) { interleave(a, b) }
        // decryptAes returns null instead of throwing for input too short for an IV, for cut
        // ciphertext, and for text that is not Base64.
        assertNull(decryptAes("AAAA")); assertNull(decryptAes(aesFixture("{\"token\":\"t\"}", cut = 1))); assertNull(decryptAes("%%%"))
        val empty = ApiModel(emptyList<Any>(), emptyList<Any>(), emptyList<Any>())
        // Malformed or null config gives three empty lists.
        assertEquals(empty, parseDomainConfig("{oops")); assertEquals(empty, parseDomainConfig(null))
    }

    // serializeEvent writes the set fields under the names parseEventField reads back.
    @Test
    fun sentryEventWritesAndReadsBack() {
        val ev = SentryBaseEvent().apply {
            release = "1.0"; environment = "prod"; platform = "java"; serverName = "srv"; dist = "d1"
            tags = mapOf("a" to "b"); extra = mapOf("n" to 1); contexts["os"] = "android"
        }
        // c_2 collects the JSON output, in which only fields that were set appear, plus contexts.
        val json = JSONObject(c_2().also { serializeEvent(ev, it, log) }.toString())
        assertEquals(setOf("contexts", "release", "environment", "platform", "server_name", "dist", "tags", "extra"), json.keys().asSequence().toSet())
        // back already has an app context, so reading merges os in instead of replacing it.
        val back = SentryBaseEvent().apply { contexts["app"] = "k1" }
        // Each written key must be recognised by parseEventField.
        for (key in json.keys()) assertTrue(key, parseEventField(back, key, reader(json.get(key)), log))
        assertEquals(listOf("1.0", "prod", "java", "srv", "d1"), listOf(back.release, back.environment, back.platform, back.serverName, back.dist))
        assertEquals(ev.tags to ev.extra, back.tags to back.extra)
        assertEquals(mapOf("os" to "android", "app" to "k1"), HashMap(back.contexts))
        // An unknown name returns false.
        assertFalse(parseEventField(back, "unknown", reader(null), log))
        // Empty tags and extra are left out, but contexts is written even when empty.
        val bare = JSONObject(c_2().also { serializeEvent(SentryBaseEvent().apply { tags = emptyMap(); extra = emptyMap() }, it, log) }.toString())
        assertEquals(setOf("contexts"), bare.keys().asSequence().toSet())
    }
}
