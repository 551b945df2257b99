/*
 * Checks HttpClientUtil.httpGet against a local JDK HTTP server whose handler sleeps for the
 * number of milliseconds given as the query string. A 3000 ms answer must give an empty string.
 * The next call, answered after 500 ms, must still return the UTF-8 body.
 */
package com.fenrozo.dragon.util;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;

public class HttpClientUtilTest {
	@Test
	public void givesUpOnALateAnswerThenStillWaitsForTheNext() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The default executor would serve requests one at a time, so a pool lets the second
		// request be answered while the first handler is still sleeping.
		ExecutorService pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.createContext("/", exchange -> {
			try {
				Thread.sleep(Long.parseLong(exchange.getRequestURI().getQuery()));
				byte[] body = "dragon 龙".getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} catch (InterruptedException | IOException e) {
				// the client gave up
			}
			exchange.close();
		});
		server.start();
		String url = "http://localhost:" + server.getAddress().getPort() + "/?";
		try {
			assertEquals("", HttpClientUtil.httpGet(url + 3000));
			assertEquals("dragon 龙", HttpClientUtil.httpGet(url + 500));
		} finally {
			server.stop(0);
			// shutdownNow interrupts a handler that is still sleeping, and its catch then only
			// closes the exchange.
			pool.shutdownNow();
		}
	}
}
