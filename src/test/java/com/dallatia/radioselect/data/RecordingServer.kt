/*
 * Lets data-layer tests run over real HTTP. Status, content type and body are read on each
 * request, so a test can change them between calls, and each request URI is appended to requests
 * as it arrives.
 */
package com.dallatia.radioselect.data

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI

/** An HTTP server on a free loopback port that gives one set answer and records what it was asked. */
class RecordingServer(var status: Int = 200, var contentType: String = "application/json", var body: String = "{}") : AutoCloseable {
    val requests = mutableListOf<URI>()
    /**
     * Port 0 lets the system pick a free port; the handler answers every path the same way.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            requests += exchange.requestURI
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", contentType)
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.write(bytes)
            exchange.close()
        }
        start()
    }
    /**
     * Ends in /v1/, which is why the api tests expect recorded paths under /v1/.
     */
    val url = "http://${InetAddress.getLoopbackAddress().hostAddress}:${server.address.port}/v1/"

    override fun close() = server.stop(0)
}
