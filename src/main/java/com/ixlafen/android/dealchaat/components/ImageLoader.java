package com.ixlafen.android.dealchaat.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.ixlafen.android.dealchaat.R;
import com.ixlafen.android.dealchaat.cache.MemoryCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews on background threads and keeps the bitmaps in one
 * MemoryCache for the whole app. A view shows the stub image until its bitmap arrives; a view
 * that was given another URL in the meantime (a recycled row) keeps the newer one.
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";
	/**
	 * Static, so every loader shares one cache and one pool. At most three downloads run at once.
	 */
	private static final MemoryCache memoryCache = new MemoryCache();
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * Weak keys keep this map from holding views alive. It is written from the caller and read in
	 * the posted runnable.
	 */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	final int stub_id = R.drawable.image_stub;

	public ImageLoader(Context context) {
	}

	/**
	 * Shows the image at url in imageView. With scaleDown the bitmap is decoded at thumbnail size
	 * (list rows, previews), otherwise at up to screen size.
	 */
	public void DisplayImage(final String url, final ImageView imageView, final boolean scaleDown) {
		// The size is part of the key, so the small and large decodes of one URL are cached
		// separately.
		final String key = url + (scaleDown ? "#small" : "#large");
		// The key is recorded before the cache check, so the latest request for a view always
		// wins.
		imageViews.put(imageView, key);
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The stub replaces whatever a recycled view was showing until the download ends.
		imageView.setImageResource(stub_id);
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = getBitmap(url, scaleDown ? 100 : 800);
				// A failed load leaves the stub and caches nothing, so the next DisplayImage call
				// tries again.
				if (loaded == null)
					return;
				memoryCache.put(key, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The bitmap is skipped if the view has since been given another key.
						if (key.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	/** Downloads and decodes the image, halving its size while both sides stay above maxSize. */
	private Bitmap getBitmap(String url, int maxSize) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream is = conn.getInputStream();
			// The whole body is buffered because both the bounds pass and the decode pass read the
			// same bytes.
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = is.read(buffer)) != -1;)
				os.write(buffer, 0, n);
			is.close();
			conn.disconnect();
			byte[] data = os.toByteArray();
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// For 1600x1200 with maxSize 100, the sample size grows to 8, giving 200x150. Any side
			// below 2 * maxSize keeps the size at 1.
			while (bounds.outWidth / options.inSampleSize / 2 >= maxSize
					&& bounds.outHeight / options.inSampleSize / 2 >= maxSize)
				options.inSampleSize *= 2;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			Log.w(TAG, "could not load " + url + ": " + e);
			return null;
		}
	}
}
