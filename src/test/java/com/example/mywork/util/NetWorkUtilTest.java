/*
 * Tests NetWorkUtil's connectivity check and its three HTTP helpers against a loopback HttpServer
 * built by serve(), which AsyncImageLoaderTest also uses. serve() renders a 3x2 blue PNG through
 * Bitmap, then registers one handler that routes by request path. Each test gets a new server from
 * startServer, and stopServer stops it. Every helper is checked on a 200 and on a 404: the stream
 * helper gives null, the string helper gives an empty string and the image helper gives null.
 */
package com.example.mywork.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetWorkUtilTest {
	/**
	 * Mixing non-ASCII and ASCII characters makes a decode with the wrong charset fail the
	 * comparison.
	 */
	private static final String TEXT = "网络 ok";
	private HttpServer mServer;
	private String mBase;

	/* Serves /text, /latin and a 3x2 blue /image.png on 127.0.0.1, and 404 for any other path */
	static HttpServer serve() throws IOException {
		// The PNG is rendered once per server and reused for every /image.png request.
		Bitmap image = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.BLUE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system pick a free port; a backlog of 0 means the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A context at "/" matches every path, so unknown paths fall through to the 404 branch.
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body;
			if (path.equals("/text")) {
				// No charset parameter, so the helper has to fall back to UTF-8 to get TEXT back.
				exchange.getResponseHeaders().set("Content-Type", "text/plain");
				body = TEXT.getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/latin")) {
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
				// Encoded as ISO-8859-1, the é is one byte that is not valid UTF-8, so only
				// honoring the declared charset yields "café".
				body = "café".getBytes(StandardCharsets.ISO_8859_1);
			} else if (path.equals("/image.png")) {
				body = png.toByteArray();
			} else {
				// A length of -1 sends the 404 with no body.
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	@Before
	public void startServer() throws IOException {
		mServer = serve();
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	@Test
	public void isNetAvailableFollowsTheActiveNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		// Robolectric reports an active network by default.
		assertTrue(NetWorkUtil.isNetAvailable(context));
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertFalse(NetWorkUtil.isNetAvailable(context));
	}

	@Test
	public void getStringFromUrlStreamsTheBodyOnlyOn200() throws Exception {
		InputStream in = NetWorkUtil.getStringFromUrl(mBase + "/text");
		assertEquals(TEXT, new String(in.readAllBytes(), StandardCharsets.UTF_8));
		assertNull(NetWorkUtil.getStringFromUrl(mBase + "/missing"));
	}

	@Test
	public void getHttpClientDecodesByTheGivenCharsetOrUtf8() {
		assertEquals(TEXT, NetWorkUtil.getHttpClient(mBase + "/text"));
		assertEquals("café", NetWorkUtil.getHttpClient(mBase + "/latin"));
		assertEquals("", NetWorkUtil.getHttpClient(mBase + "/missing"));
	}

	@Test
	public void loadImageFromUrlDecodesThePng() {
		Bitmap bitmap = NetWorkUtil.loadImageFromUrl(mBase + "/image.png");
		assertEquals(3, bitmap.getWidth());
		assertEquals(2, bitmap.getHeight());
		// PNG is lossless, so the pixel keeps the exact blue that serve() painted.
		assertEquals(Color.BLUE, bitmap.getPixel(1, 1));
		assertNull(NetWorkUtil.loadImageFromUrl(mBase + "/missing"));
	}
}
