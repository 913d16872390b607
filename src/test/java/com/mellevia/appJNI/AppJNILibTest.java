/*
 * Exercises AppJNILib's HTTP helpers against a local HttpServer that serves 1.5 MiB of seeded
 * random bytes. The handler logs each request method and varies the reply by path: /missing gives
 * 404, /undated drops Last-Modified, /whole ignores Range, and any other path honours Range with a
 * 206. Results are read back from the shadow's _answers map, keyed by the data value each call
 * passed in.
 */
package com.mellevia.appJNI;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import libappjni.ShadowAppJNILib;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppJNILibTest {
	/**
	 * Epoch seconds of the Last-Modified value that the handler sends.
	 */
	private static final long STAMP = 1445412480;
	/**
	 * 1536 KiB, so a read at offset 1048570 still has data past the 1 MiB mark.
	 */
	private byte[] _file = new byte[1536 * 1024];
	/**
	 * Thread-safe because the handler runs on the server's threads while the test reads the list.
	 */
	private List<String> _methods = new CopyOnWriteArrayList<>();
	private HttpServer _server;
	private String _url;
	
	@Before
	public void serve() throws Exception {
		// The fixed seed gives the same bytes on every run.
		new Random(1).nextBytes(_file);
		// Port 0 lets the system pick a free port, and _url is built from the port actually bound.
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/", this::handle);
		_server.start();
		_url = "http://127.0.0.1:" + _server.getAddress().getPort();
	}
	
	@After
	public void stop() {
		_server.stop(0);
	}
	
	private void handle(HttpExchange exchange) throws java.io.IOException {
		_methods.add(exchange.getRequestMethod());
		String path = exchange.getRequestURI().getPath(), range = exchange.getRequestHeaders().getFirst("Range");
		byte[] body = _file;
		int code = path.equals("/missing") ? 404 : 200;
		if(!path.equals("/undated")) {
			exchange.getResponseHeaders().set("Last-Modified", "Wed, 21 Oct 2015 07:28:00 GMT");
		}
		if(range != null && code == 200 && !path.equals("/whole")) {
			// Drops the six-character "bytes=" prefix and treats the end as inclusive, so
			// "bytes=1048570-1048589" returns 20 bytes.
			String[] bounds = range.substring(6).split("-");
			body = Arrays.copyOfRange(_file, Integer.parseInt(bounds[0]), Integer.parseInt(bounds[1]) + 1);
			code = 206;
		}
		if(exchange.getRequestMethod().equals("HEAD")) {
			// HEAD gets its Content-Length set by hand, because a length of -1 in
			// sendResponseHeaders means no body is sent.
			exchange.getResponseHeaders().set("Content-Length", "" + body.length);
			exchange.sendResponseHeaders(code, -1);
		}
		else {
			exchange.sendResponseHeaders(code, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}
	
	private static ShadowAppJNILib.Answer answer(long data) {
		return ShadowAppJNILib._answers.get(data);
	}
	
	@Test
	public void requestHttpAnswersTheBodyOrFails() throws Exception {
		// The second argument picks the method (0 GET, 1 HEAD, 2 POST, by the order logged in
		// _methods), and the third is the data key the answer is stored under.
		AppJNILib.requestHttp(_url + "/file", 0, 1);
		assertEquals("RequestHttpSuccess", answer(1)._kind);
		assertArrayEquals(_file, answer(1)._buf);
		
		AppJNILib.requestHttp(_url + "/file", 1, 2);
		AppJNILib.requestHttp(_url + "/file", 2, 3);
		assertEquals(Arrays.asList("GET", "HEAD", "POST"), _methods);
		
		AppJNILib.requestHttp(_url + "/missing", 0, 4);
		// A 404 is reported the same way as a server that is no longer listening.
		assertEquals("RequestHttpFailNoConnection", answer(4)._kind);
		_server.stop(0);
		AppJNILib.requestHttp(_url + "/file", 0, 5);
		assertEquals("RequestHttpFailNoConnection", answer(5)._kind);
	}
	
	@Test
	public void readFileHttpAnswersSizeStampAndRanges() throws Exception {
		// A length of 0 sends only a HEAD and answers with no buffer, the full file size and the
		// stamp parsed from Last-Modified.
		AppJNILib.readFileHttp(_url + "/file", 0, 0, 0, 11);
		assertEquals("HEAD", _methods.get(0));
		assertEquals(Arrays.asList("ReadFileHttpSuccess", null, (long) _file.length, STAMP),
			Arrays.asList(answer(11)._kind, answer(11)._buf, answer(11)._size, answer(11)._stamp));
		
		AppJNILib.readFileHttp(_url + "/file", 1048570, 20, STAMP, 12);
		assertArrayEquals(Arrays.copyOfRange(_file, 1048570, 1048590), answer(12)._buf);
		// A server that answers a range request with 200 and the whole file is reported as not
		// supported.
		AppJNILib.readFileHttp(_url + "/whole", 5, 20, STAMP, 16);
		assertEquals("ReadFileHttpFailNotSupported", answer(16)._kind);
		
		// A stamp that differs from Last-Modified by even one second counts as a changed file.
		AppJNILib.readFileHttp(_url + "/file", 0, 20, STAMP - 1, 13);
		assertEquals("ReadFileHttpFailFileChanged", answer(13)._kind);
		AppJNILib.readFileHttp(_url + "/undated", 0, 20, 0, 14);
		assertEquals("ReadFileHttpFailNotSupported", answer(14)._kind);
		AppJNILib.readFileHttp(_url + "/missing", 0, 20, 0, 15);
		assertEquals("ReadFileHttpFailNoConnection", answer(15)._kind);
	}
}
