package com.cynoria.myoface;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;

/**
  *
  * This is an Lru based bitmap cache, sized by the bytes of the cached bitmaps.
  */
 public class BitmapCacheLru {
 	/**
 	 * lock object
 	 */
 	private static final String SYNC_LOCK = "sync_lock";
 	/**
 	 * Lru images cache
 	 */
 	private static LruCache<String, Bitmap> imgCache;
 	/**
 	 * The singleton instance of Bitmapcache
 	 */
 	protected static BitmapCacheLru sInstance = null;

 	/**
 	 * Construct
 	 *
 	 * @param memSize
 	 */
 	protected BitmapCacheLru(final int memSize) {
 	    // The limit is in bytes because sizeOf below returns each bitmap's byte size, not 1 per
 	    // entry.
 	    imgCache = new LruCache<String, Bitmap>(memSize) {
 			@Override
 			protected int sizeOf(String key, Bitmap bitmap) {
 				// Before API 12 there is no getByteCount, so the size is row bytes times height;
 				// for example, 400 bytes per row times 300 rows gives 120000.
 				return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? getByteCount(bitmap) : bitmap.getRowBytes() * bitmap.getHeight();
 			}
 		};
 	}

 	/**
 	* This is a util method for calculate size of bitmap
 	* In some cases, bitmap.getByteCount() will return zero.
 	* @param bitmap
 	* @return
 	*/
 	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
 	public int getByteCount(Bitmap bitmap) {
 		int size = bitmap.getByteCount();
 		// Falls back to row bytes times height when getByteCount reports zero or less.
 		if (size <= 0) {
 		    size = bitmap.getRowBytes() * bitmap.getHeight();
 		}
 		return size;
 	}

 	/**
 	 * Init the cache.
 	 *
 	 * @param context
 	 */
 	static public void initBitmapCache(Context context) {
 		// The lock stops two callers from both seeing null and building two caches. Later calls
 		// keep the first size.
 		synchronized (SYNC_LOCK) {
 			if (sInstance == null) {
 			    int cacheSize = getDefaultLruCacheSize(context);
 				sInstance = new BitmapCacheLru(cacheSize);
 			}
 		}
 	}

 	/**
 	 * put a bitmap
 	 *
 	 * @param key
 	 * @param data
 	 */
 	static public void put(String key, Bitmap data) {
 		// Nothing is stored before initBitmapCache. A null key, a null bitmap or a recycled bitmap
 		// is dropped silently.
 		if (sInstance != null && key != null && data != null && data.isRecycled() == false) {
 		    imgCache.put(key, data);
 		}
 	}

 	/**
 	 * Get the bitmap using its key
 	 *
 	 * @param key
 	 * @return
 	 */
 	static public Bitmap get(String key) {
 	    Bitmap bm = null;
 		if (sInstance != null && key != null) {
 		    bm = imgCache.get(key);
 		}
 		
 		// A bitmap that was recycled after caching is evicted here and reported as a miss.
 		if (bm != null && bm.isRecycled()) {
 		    imgCache.remove(key);
 		    bm = null;
 		}
 		
 		return bm;
 	}
 	
 	static public boolean isCached(String key) {
 		boolean ret = false;
 		
 		if (key != null) {
 		    ret = (imgCache.get(key) != null) ? true : false;
 		}
 		return ret;
 	}
 	
 	/**
 	 * Clear all the cache
 	 *
 	 */
 	static public void clearCache() {
 	    imgCache.evictAll();
 	}
 	
 	static public int getCurrentSizePercent() {
 	    int percent = 0;
 		if ((imgCache != null) && (imgCache.maxSize() > 0)) {
 		    // Gives the integer percent of the byte budget in use; for example, 3 MB of 12 MB
 		    // gives 25.
 		    percent = (int) ((long) imgCache.size() * 100 / imgCache.maxSize());
 		}
 		
 		return percent;
 	}

 	/**
 	 * Calculate the suit size
 	 *
 	 * @param context
 	 * @return
 	 */
 	static public int getDefaultLruCacheSize(Context context) {
	    ActivityManager activityManager = (ActivityManager) context
	            .getSystemService(Context.ACTIVITY_SERVICE);

	    int memClass = activityManager.getMemoryClass();
	    Log.e("com.cynoria.myoface", "memClass size " + memClass);
	    // Uses an eighth of the memory class in MB, with at least 6; for example, a class of 64
	    // gives 8 MB and a class of 32 gives 6 MB.
	    int cacheSize = Math.max(memClass / 8, 6);
	    Log.e("com.cynoria.myoface", "cache size " + cacheSize);
	    return cacheSize * 1024 * 1024;
 	}
}
