/*
 * Starts a JDK HttpServer on a free local port whose handler puts the request's User-Agent into a
 * plain-text reply. It then sends a Get through HttpAccess and checks the status, body and
 * Content-Type. The server is stopped in finally whether or not the assertions pass.
 */
package com.ralbevex.cs.core.http;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * HttpAccess sends a GET built from Request/Get/HostConfig and reads the reply as a Response.
 */
public class HttpAccessTest {
	@Test
	public void getReturnsStatusHeadersAndBody() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/page", exchange -> {
			String agent = exchange.getRequestHeaders().getFirst("User-Agent");
			byte[] body = ("hello " + agent).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
			// The length is a byte count; the body here is ASCII, so bytes and characters agree.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			URI uri = new URI("http://localhost:" + server.getAddress().getPort() + "/page");
			HttpAccess access = new HttpAccess(new HostConfig(uri));
			Get get = new Get();
			get.setUrl(uri.toString());
			get.setHeader("User-Agent", "tester");
			Response response = access.execute(get);
			assertEquals(200, response.getStatusCode());
			assertEquals("hello tester", response.getResponseBodyAsString());
			// The JDK server's Headers store a name with only its first letter in capitals, so the
			// reply carries Content-type. The value prints as a list because each name maps to a
			// list of values.
			assertEquals("[text/plain; charset=UTF-8]", String.valueOf(response.getResponseHeaders().get("Content-type")));
			response.close();
		} finally {
			server.stop(0);
		}
	}
}
