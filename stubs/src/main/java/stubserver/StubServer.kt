/*
 * Port 0 lets the system pick a free port, which start returns; a missing file gets 404 with no
 * body.
 */
package stubserver

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/**
 * Stand-in for the app's content server: serves the files under dataDir by their path, e.g.
 * newyear/v1/config.json, on a free port of this machine.
 */
class StubServer(private val dataDir: File) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    fun start(): Int {
        server.createContext("/") { exchange ->
            val file = File(dataDir, exchange.requestURI.path.removePrefix("/"))
            if (file.isFile) {
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
            } else {
                exchange.sendResponseHeaders(404, -1)
            }
            exchange.close()
        }
        server.start()
        return server.address.port
    }

    fun stop() = server.stop(0)

    companion object {
        /** Runs the server on the data folder given as the first argument until the process ends. */
        @JvmStatic
        fun main(args: Array<String>) {
            println("stub server on port " + StubServer(File(args.getOrElse(0) { "stubs/data" })).start())
        }
    }
}
