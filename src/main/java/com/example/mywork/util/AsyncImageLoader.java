/*
 * Loads bitmaps by URL, returning a cached one at once when its soft reference still holds it, or
 * else starting a background thread and returning null. That thread checks connectivity, downloads
 * through NetWorkUtil, stores the bitmap in the shared cache and posts a message to a Handler made
 * on the calling thread, which hands the bitmap to the ImageCallback or shows a network toast.
 */
package com.example.mywork.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
	private final int IMAGE_LOADED = 1;
	private final int NET_ERROR = 2;
	private final int IMAGE_NULL = 3;
	private Map<String, SoftReference<Bitmap>> mImageCache;
	private Context mContext;

	public AsyncImageLoader(Context context) {
		mContext = context;
		// Written by the download threads and read by the calling thread, so it is synchronized.
		mImageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	}

	public Bitmap loadImage(final String imageUrl,
			final ImageCallback imageCallback) {
		/* 如果图片在缓存中则直接返回 */
		if (mImageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = mImageCache.get(imageUrl);
			// The garbage collector may clear a soft reference under memory pressure; a null here
			// falls through to a fresh download.
			Bitmap result = softReference.get();
			if (result != null) {
				return result;
			}
		}

		// The Handler binds to the calling thread's Looper, so loadImage must run on a Looper
		// thread such as the UI thread, where the callback then runs.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case IMAGE_LOADED:
					imageCallback.onImageLoaded((Bitmap)msg.obj, imageUrl);
					break;
				case NET_ERROR:
					Toast.makeText(mContext, "网络不可用，请检查网络设置！", Toast.LENGTH_LONG).show();
				default:
					break;
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				if(!NetWorkUtil.isNetAvailable(mContext))
				{
					handler.sendEmptyMessage(NET_ERROR);
					return;
				}

				Bitmap bitmap = NetWorkUtil.loadImageFromUrl(imageUrl);
				if (null != bitmap) {
					// Caching before posting means a later call with the same URL gets the bitmap
					// synchronously.
					mImageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					Message msg = handler.obtainMessage(IMAGE_LOADED, bitmap);
					handler.sendMessage(msg);
				}
				else
				{
					handler.sendEmptyMessage(IMAGE_NULL);
				}
			}
		}).start();
		// Null means the image comes later through the callback; an IMAGE_NULL message matches no
		// case, so a failed download calls nothing.
		return null;
	}
	
	/* 异步图片加载完毕的返回信息 */
	public interface ImageCallback {
		public void onImageLoaded(Bitmap bitmap, String imageUrl);
	}
}
