/*
 * Checks that NetUtils.doConnect retries after a connection is closed without an answer. A local
 * HttpServer drops the first exchange and answers the second. doConnect must return the second
 * body, and the server must count exactly two calls.
 */
package com.fennenex.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class NetUtilsTest {

	@Test
	public void aRetryAfterADroppedConnectionReturnsItsAnswer() throws Exception {
		final AtomicInteger calls = new AtomicInteger();
		// Port 0 lets the system choose a free port, which is read back from getAddress() to build
		// the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			if (calls.incrementAndGet() == 1) {
				exchange.close(); // dropped without an answer
				return;
			}
			byte[] body = "{\"status\":0}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			byte[] answer = NetUtils.doConnect("http://127.0.0.1:" + server.getAddress().getPort() + "/Users/login", "device=1");
			assertArrayEquals("{\"status\":0}".getBytes(StandardCharsets.UTF_8), answer);
			assertEquals(2, calls.get());
		} finally {
			server.stop(0);
		}
	}
}
