// Stand-in for the app's outside services (the update descriptor and package, the sign-in answer and
// the cloud sync): it keeps the body of each POST under its path and answers a GET of that path with
// it, 404 until something was posted there. Start: see README.md.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

class StubServer(port: Int = 0) {
    val stored = ConcurrentHashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
    val address get() = "http://localhost:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            if (exchange.requestMethod == "POST") {
                stored[path] = exchange.requestBody.bufferedReader().readText()
            }
            val body = stored[path]?.toByteArray()
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong()?.takeIf { it > 0 } ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
    }

    fun stop() = server.stop(0)
}

fun main(args: Array<String>) {
    println("Stand-in server on " + StubServer(args.firstOrNull()?.toInt() ?: 8089).address)
}
