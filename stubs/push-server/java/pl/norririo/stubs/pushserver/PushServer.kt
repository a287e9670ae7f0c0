/* A stand-in for the push server that FcmPushFacade's PushApi talks to, which can't be had here: a
 * small HTTP server on 127.0.0.1 that keeps the registered tokens and each token's subscribed events
 * in memory and answers each request from them. See stubs/push-server/README.md. */
package pl.norririo.stubs.pushserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.concurrent.Executors

class PushServer private constructor(port: Int) {

    private val devices = LinkedHashMap<String, MutableSet<String>>()
    private val log = Collections.synchronizedList(mutableListOf<String>())
    private val executor = Executors.newCachedThreadPool { Thread(it, "push-server").apply { isDaemon = true } }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0).apply {
        createContext("/") { handle(it) }
        setExecutor(this@PushServer.executor)
        start()
    }

    /** The base URL, "http://127.0.0.1:PORT/". */
    val url = "http://127.0.0.1:${server.address.port}/"

    /** Every request asked so far (method and path, e.g. "PUT /push/devices/abc"), in order. */
    val requests: List<String> get() = synchronized(log) { log.toList() }

    /** The registered tokens, each with its subscribed events. */
    val state: Map<String, Set<String>> get() = synchronized(devices) { devices.mapValues { it.value.toSet() } }

    fun stop() {
        server.stop(0)
        executor.shutdown()
    }

    private fun handle(exchange: HttpExchange) {
        try {
            log.add("${exchange.requestMethod} ${exchange.requestURI.rawPath}")
            val (code, body) = synchronized(devices) { respond(exchange.requestMethod, exchange.requestURI.rawPath) }
            val bytes = Gson().toJson(body).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        } finally {
            exchange.close()
        }
    }

    /** Register: PUT push/devices/{token}; subscribe: PUT .../{token}/events/{event}; unsubscribe: DELETE the same. */
    private fun respond(method: String, rawPath: String): Pair<Int, Any> {
        val match = Regex("/+push/devices/([^/]+)(/events/([^/]+))?").matchEntire(rawPath)
            ?: return 404 to mapOf("error" to "no such endpoint")
        val (token, event) = listOf(1, 3).map { i -> match.groups[i]?.value?.let { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") } }
        when (method to (event != null)) {
            "PUT" to false -> devices.getOrPut(token!!) { LinkedHashSet() }
            "PUT" to true -> devices[token]?.add(event!!)
            "DELETE" to true -> devices[token]?.remove(event)
            else -> return 405 to mapOf("error" to "method not allowed")
        }
        val events = devices[token] ?: return 404 to mapOf("error" to "unknown token")
        return 200 to mapOf("token" to token, "events" to events.toList())
    }

    companion object {
        /** Starts a server on 127.0.0.1 at [port] (0: any free port). */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0) = PushServer(port)

        /** Command line: `PushServer [port]`; prints the base URL and serves until killed. */
        @JvmStatic
        fun main(args: Array<String>) {
            println(start(args.firstOrNull()?.toInt() ?: 0).url)
            Thread.currentThread().join()
        }
    }
}
