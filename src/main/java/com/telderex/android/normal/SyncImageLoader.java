/*
 * Loads images by URL through an in-memory cache keyed by URL. loadDrawable returns a cached
 * drawable at once. Otherwise it starts a thread that downloads and decodes the image, caches it
 * and posts the callback to the main looper. Errors are only logged and never reach the callback.
 */
package com.telderex.android.normal;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.HTTPHelper;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 异步加载网络图片：后台线程下载，主线程回调；加载过的图片存在内存缓存中，再次加载直接返回
 */
public class SyncImageLoader {

	private Map<String, Drawable> imageCache = new ConcurrentHashMap<String, Drawable>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable drawable);
	}

	/**
	 * 有缓存时返回缓存的图片，否则返回 null，下载完成后回调 callback
	 */
	public Drawable loadDrawable(final String url, final ImageCallback callback) {
		Drawable cache = imageCache.get(url);
		if (cache != null) {
			return cache;
		}
		// Each cache miss starts its own thread, so two calls for the same URL made before the
		// first download finishes both download the image.
		new Thread() {
			public void run() {
				try {
					InputStream in = HTTPHelper.downLoadFile(url);
					final Drawable drawable;
					try {
						drawable = Drawable.createFromStream(in, url);
					} finally {
						in.close();
					}
					// A stream that cannot be decoded gives null, which is neither cached nor
					// reported.
					if (drawable != null) {
						imageCache.put(url, drawable);
						handler.post(new Runnable() {
							public void run() {
								callback.imageLoaded(drawable);
							}
						});
					}
				} catch (Exception e) {
					DortezoLog.logE(e, this);
				}
			}
		}.start();
		return null;
	}
}
