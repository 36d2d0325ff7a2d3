// Backend stand-in (stubs/): one small loopback HTTP server for the app's car (/mobil/), motor (/motor/) and
// payment (/payment/) APIs, the car live-bid streams (SSE, one port per car auction), the Firestore stand-in's
// documents (/firestore/...), a payment page (/pay/{invoice}), images (/uploads/..., /chart) and admin actions (/admin/...).
package co.id.minerel.stubserver

import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Start with start(), point the app at [url] (system property minerel.server), stop with stop().
 * [state] holds all the data; tests may read and change it inside synchronized(server.lock).
 */
class StubServer(port: Int = 0, seedFile: File = File("stubs/server/seed.json")) {
    val state: State = State.load(seedFile)
    /** Every request, tick and test action holds this while it works on [state]. */
    val lock = Any()
    val api = Api(this)
    private val http = HttpServer.create(InetSocketAddress(LOOPBACK, port), 0)
    private val streams = HashMap<Int, LiveStream>()
    private val ticker = Executors.newSingleThreadScheduledExecutor(daemon("stub-tick"))
    val url = "http://127.0.0.1:${http.address.port}"
    /** While true, each request's connection is closed unanswered, as when the network is down; [dropped] counts them. */
    @Volatile var down = false
    val dropped = AtomicInteger()

    init {
        http.executor = Executors.newCachedThreadPool(daemon("stub-http"))
        http.createContext("/") { ex -> serve(ex) }
    }

    fun start() {
        synchronized(lock) {
            for (a in state.auctions) {
                api.settle(a)
                if (a.vehicle == "mobil" && a.status == 1) streams[a.id] = LiveStream(lock) { json(api.live(a)) }.also { a.port = it.port }
            }
            state.lots.filter { it.status == 2 && state.auction(it.lelang_id)?.vehicle == "motor" }.forEach { publish(it) }
        }
        http.start()
        ticker.scheduleAtFixedRate({
            try {
                // Each running car auction's state once a second, with the auctioneer's count.
                synchronized(lock) {
                    api.tick()
                    streams.forEach { (id, stream) -> state.auction(id)?.takeIf { it.status == 1 }?.let { stream.send(json(api.live(it))) } }
                }
            } catch (e: Exception) { e.printStackTrace() }
        }, 1, 1, TimeUnit.SECONDS)
    }

    fun stop() {
        ticker.shutdownNow()
        synchronized(lock) { streams.values.forEach { it.stop() } }
        http.stop(0)
    }

    /** Runs one endpoint in-process, as a POST of [body] to url/[path] does: call("mobil/bid", mapOf(...)). */
    fun call(path: String, body: Map<String, String?> = emptyMap()): Any? =
        synchronized(lock) { api.tick(); api.handle(path.substringBefore('/'), path.substringAfter('/'), body) }

    /** Ends a lot: sold to its top bidder or unsold; a car auction goes on to its next lot. */
    fun closeLot(lotId: Int) = call("admin/close", mapOf("lelang_detail_id" to "$lotId"))
    fun lockLot(lotId: Int, locked: Boolean = true) = call("admin/lock", mapOf("lelang_detail_id" to "$lotId", "locked" to if (locked) "1" else "0"))
    fun setBreak(auctionId: Int, on: Boolean = true) = call("admin/break", mapOf("lelang_id" to "$auctionId", "break_time" to if (on) "1" else "0"))
    /** Pays a bill by its invoice (trx_no, no_penjualan or trx_code); false if unknown or already paid. */
    fun pay(invoice: String): Boolean = synchronized(lock) { api.pay(invoice) != null }

    /** Tells the watchers of a lot: a car auction's stream gets an event, a motor lot a new Firestore document. */
    fun publish(lot: Lot) {
        val a = state.auction(lot.lelang_id) ?: return
        if (a.vehicle == "mobil") {
            streams[a.id]?.send(json(api.live(a)))
        } else {
            val docs = state.firestore.getOrPut("bidlist/lelangdetail${lot.id}/lelangdetail${lot.id}") { ArrayList() }
            val n = docs.size + 1
            docs += Doc("$n", mapOf("id" to n, "data" to state.bidsOf(lot.id), "extended_time" to lot.extended_time,
                "locked" to if (lot.status == 2 && lot.locked == 0) 0 else 1))
        }
    }

    private fun serve(ex: HttpExchange) {
        if (down) return ex.close().also { dropped.incrementAndGet() }
        try {
            val path = ex.requestURI.path.trim('/')
            val prefix = path.substringBefore('/')
            val rest = path.substringAfter('/', "")
            when {
                prefix == "firestore" -> firestore(ex, rest)
                prefix == "pay" -> payPage(ex, rest)
                // An upload's stored bytes, else a placeholder picture.
                prefix == "uploads" -> synchronized(lock) { state.files[rest] }
                    .let { stored -> reply(ex, 200, stored ?: Images.placeholder(rest), if (stored != null) "image/jpeg" else "image/png") }
                prefix == "chart" -> chart(ex)
                ex.requestMethod != "POST" -> reply(ex, 405, json(Api.fail("Gunakan POST")))
                else -> {
                    val body = readBody(ex) ?: return reply(ex, 400, json(Api.fail("Body harus berupa objek JSON")))
                    val out = synchronized(lock) { api.tick(); api.handle(prefix, rest, body) }
                    if (out == null) reply(ex, 404, json(mapOf("rc" to "404", "msg" to "Endpoint /$path tidak ada")))
                    else reply(ex, 200, json(out))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            reply(ex, 500, json(mapOf("rc" to "99", "msg" to "Kesalahan server: $e")))
        }
    }

    private fun readBody(ex: HttpExchange): Map<String, String?>? {
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        if (text.isBlank()) return emptyMap()
        val el = try { JsonParser.parseString(text) } catch (e: JsonParseException) { return null }
        if (!el.isJsonObject) return null
        return el.asJsonObject.entrySet().associate { (k, v) -> k to if (v.isJsonNull) null else if (v.isJsonPrimitive) v.asString else v.toString() }
    }

    /**
     * GET /firestore/{collection path}?orderBy=field&direction=ASCENDING|DESCENDING&limit=n gives
     * {"documents":[{"id":"1","data":{...}}]}; POST /firestore/{collection path} with a JSON object adds a document.
     */
    private fun firestore(ex: HttpExchange, path: String) {
        val q = query(ex)
        val post = if (ex.requestMethod == "POST") ex.requestBody.readBytes().toString(Charsets.UTF_8) else null
        val out = synchronized(lock) {
            api.tick()
            val docs = state.firestore.getOrPut(path.trim('/')) { ArrayList() }
            if (post != null) {
                val fields: Map<String, Any?> = State.gson.fromJson(post, object : TypeToken<Map<String, Any?>>() {}.type) ?: emptyMap()
                Doc("${docs.size + 1}", fields).also { docs += it }
            } else {
                var list = docs.toList()
                q["orderBy"]?.let { f -> list = list.sortedWith { a, b -> compare(a.data[f], b.data[f]) } }
                if (q["direction"] == "DESCENDING") list = list.reversed()
                q["limit"]?.toIntOrNull()?.let { list = list.take(it) }
                mapOf("documents" to list)
            }
        }
        reply(ex, 200, json(out))
    }

    private fun query(ex: HttpExchange): Map<String, String> = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun compare(a: Any?, b: Any?): Int = when {
        a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
        a == null || b == null -> (if (a == null) 0 else 1) - (if (b == null) 0 else 1)
        else -> a.toString().compareTo(b.toString())
    }

    /** The page the Mandiri VA reply points to: GET shows the bill, POST pays it. */
    private fun payPage(ex: HttpExchange, invoice: String) {
        val post = ex.requestMethod == "POST"
        val text = synchronized(lock) {
            if (post) api.pay(invoice) ?: "Tagihan tidak ditemukan atau sudah dibayar" else api.describe(invoice) ?: "Tagihan tidak ditemukan"
        }
        val form = if (post) "" else "<form method=\"post\"><button type=\"submit\">Bayar</button></form>"
        reply(ex, 200, "<html><body><h3>$text</h3>$form</body></html>", "text/html; charset=utf-8")
    }

    /** GET /chart?cht=qr&chs=WxH&chl=text: the QR code of text as a PNG. */
    private fun chart(ex: HttpExchange) {
        val q = query(ex)
        val size = Regex("(\\d+)x(\\d+)").matchEntire(q["chs"] ?: "")?.groupValues?.map { it.toIntOrNull() ?: 0 }
        if (q["cht"] != "qr" || size == null || size[1] !in 1..1000 || size[2] !in 1..1000 || q["chl"].isNullOrEmpty())
            return reply(ex, 400, json(Api.fail("Gunakan cht=qr, chs=WxH (1-1000) dan chl")))
        reply(ex, 200, Images.qr(q["chl"]!!, size[1], size[2]), "image/png")
    }

    private fun json(o: Any?): String = State.gson.toJson(o)

    private fun reply(ex: HttpExchange, code: Int, body: String, type: String = "application/json; charset=utf-8") =
        reply(ex, code, body.toByteArray(Charsets.UTF_8), type)

    private fun reply(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        val LOOPBACK: InetAddress = InetAddress.getByName("127.0.0.1")
        fun daemon(name: String) = ThreadFactory { r -> Thread(r, name).apply { isDaemon = true } }
    }
}

/** The live-bid stream of one car auction: server-sent events at http://127.0.0.1:[port]/stream. */
class LiveStream(private val lock: Any, private val current: () -> String) {
    private val http = HttpServer.create(InetSocketAddress(StubServer.LOOPBACK, 0), 0)
    private val clients = ArrayList<OutputStream>()
    val port: Int get() = http.address.port

    init {
        http.executor = Executors.newCachedThreadPool(StubServer.daemon("stub-sse"))
        http.createContext("/stream") { ex ->
            ex.responseHeaders.set("Content-Type", "text/event-stream")
            ex.responseHeaders.set("Cache-Control", "no-cache")
            ex.sendResponseHeaders(200, 0)
            val out = ex.responseBody
            // The current state first, then the state once a second and at each change; the exchange stays open.
            synchronized(lock) { if (write(out, "data: ${current()}\n\n")) clients += out }
        }
        http.start()
    }

    /** Callers hold the lock. */
    fun send(json: String) = clients.removeAll { !write(it, "data: $json\n\n") }

    private fun write(out: OutputStream, text: String): Boolean = try {
        out.write(text.toByteArray(Charsets.UTF_8))
        out.flush()
        true
    } catch (e: IOException) {
        try { out.close() } catch (_: IOException) { }
        false
    }

    fun stop() {
        clients.forEach { try { it.close() } catch (_: IOException) { } }
        clients.clear()
        http.stop(0)
    }
}

/** Starts the server alone: args[0] the port (default 8080), args[1] the seed file (default stubs/server/seed.json). */
fun main(args: Array<String>) {
    val server = StubServer(args.getOrNull(0)?.toIntOrNull() ?: 8080, File(args.getOrNull(1) ?: "stubs/server/seed.json"))
    server.start()
    println("Stub server at ${server.url} (run the app with -Dminerel.server=${server.url})")
}
