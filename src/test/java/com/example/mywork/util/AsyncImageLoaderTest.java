/*
 * Tests AsyncImageLoader against the loopback server from NetWorkUtilTest.serve(), started fresh
 * before each test and stopped after it. The shared callback records each delivery as a bitmap and
 * URL pair in mLoaded, and fails if it runs off the main Looper. Each test calls loadImage, then
 * awaitMainLooper pumps posted work until a callback or Toast shows up, and then asserts the
 * outcome.
 */
package com.example.mywork.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderTest {
	/**
	 * Robolectric's application, used both to build the loader and to reach the shadowed
	 * ConnectivityManager.
	 */
	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * Each entry is {bitmap, imageUrl} in delivery order; awaitMainLooper stops polling once this
	 * is non-empty.
	 */
	private final List<Object[]> mLoaded = new ArrayList<Object[]>();
	private final AsyncImageLoader.ImageCallback mCallback = new AsyncImageLoader.ImageCallback() {
		public void onImageLoaded(Bitmap bitmap, String imageUrl) {
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			mLoaded.add(new Object[] { bitmap, imageUrl });
		}
	};
	private HttpServer mServer;
	private String mUrl;

	@Before
	public void startServer() throws IOException {
		mServer = NetWorkUtilTest.serve();
		// The server bound port 0, so the real port is read back to build the URL.
		mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/image.png";
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	/* Idles the main Looper until the callback or a Toast has come, for at most ten seconds */
	private void awaitMainLooper() throws InterruptedException {
		// The ten-second cap keeps a load that never posts from hanging the test.
		long deadline = System.currentTimeMillis() + 10000;
		while (mLoaded.isEmpty() && ShadowToast.getTextOfLatestToast() == null
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			// Robolectric runs messages posted to the main Looper only when told to, so idle()
			// delivers the loader's callback or Toast.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void loadImageCallsBackOnTheMainLooperThenAnswersFromTheCache() throws Exception {
		AsyncImageLoader loader = new AsyncImageLoader(mContext);
		// Nothing is cached yet, so the bitmap can only arrive through the callback.
		assertNull(loader.loadImage(mUrl, mCallback));
		awaitMainLooper();
		assertEquals(1, mLoaded.size());
		Bitmap bitmap = (Bitmap) mLoaded.get(0)[0];
		// 3x2 is the size of the PNG that serve() renders.
		assertEquals(3, bitmap.getWidth());
		assertEquals(2, bitmap.getHeight());
		assertEquals(mUrl, mLoaded.get(0)[1]);
		// The second call answers at once with the very instance the callback got.
		assertSame(bitmap, loader.loadImage(mUrl, mCallback));
	}

	@Test
	public void loadImageWithoutNetworkShowsAToastAndNeverCallsBack() throws Exception {
		// With no active network, the loader takes its no-network path instead of fetching.
		shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertNull(new AsyncImageLoader(mContext).loadImage(mUrl, mCallback));
		awaitMainLooper();
		assertEquals("网络不可用，请检查网络设置！", ShadowToast.getTextOfLatestToast());
		assertTrue(mLoaded.isEmpty());
	}
}
