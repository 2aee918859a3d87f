/*
 * Keeps bitmaps in memory under a string id, holding each one through a SoftReference so the
 * garbage collector may reclaim it. get returns null both for an id never stored and for one whose
 * bitmap was reclaimed. The map is synchronized, so threads may share one instance.
 */
package com.ixlafen.android.dealchaat.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MemoryCache {
	private Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	public Bitmap get(String id) {
		Bitmap bitmap;
		if (!cache.containsKey(id)) {
			bitmap = null;
		} else {
			SoftReference<Bitmap> ref = cache.get(id);
			
			// Yields null once the soft reference has been cleared.
			bitmap = ref.get();
		}
		return bitmap;
	}

	public void put(String id, Bitmap bitmap) {
		cache.put(id, new SoftReference<Bitmap>(bitmap));
	}
}
