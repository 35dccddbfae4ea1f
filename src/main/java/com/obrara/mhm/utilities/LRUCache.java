package com.obrara.mhm.utilities;

import android.graphics.Bitmap;

import com.obrara.mhm.log.SmartLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmap cache that evicts the least recently accessed entry once it holds more than cacheSize
 * entries.
 */
public class LRUCache<K, V> {

	private static final String	TAG					= LRUCache.class.getSimpleName();

	// The default load factor for a HashMap
	private static final float	hashTableLoadFactor	= 0.75f;

	// The cache gets a reference to the LinkedHashMap
	private LinkedHashMap<K, V>	map;
	private int					cacheSize;
	private static LRUCache		sInstance			= null;

	/**
	 * The lazy creation is not synchronized. init() must run before get(), put() or usedEntries(),
	 * because map is null until then.
	 */
	public static LRUCache getInstance() {
		if (sInstance == null) {
			sInstance = new LRUCache();
		}
		return sInstance;
	}

	private LRUCache() {

	}

	public void init(int cacheSize) {

		this.cacheSize = cacheSize;
		// The number of elements a HashMap can hold without increasing its size
		// depends on the load factor
		int hashTableCapacity = (int) Math.ceil(cacheSize / hashTableLoadFactor) + 1;

		// Create the LinkedHashMap, passing the flag 'true' to get access order
		// (rather than insertion order)
		/*-
		 * A true value for accessOrder flag indicates to 'order the map by access'.
		   If you'd specified false instead, the ordering would have remained 'map by insert'
		   */
		map = new LinkedHashMap<K, V>(hashTableCapacity, hashTableLoadFactor,
										true) {

			private static final long	serialVersionUID	= 1L;

			// (an anonymous inner class)
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				// Called after every put, so these lines log the eldest entry even when it is
				// kept.
				SmartLog.getInstance().i(TAG, "DELETE KEY : " + eldest.getKey());
				SmartLog.getInstance().i(TAG, "DELETE VALUE toString : " + eldest.getValue());
				// An evicted entry's bitmap is not recycled here. Only clear() recycles bitmaps.
				return size() > LRUCache.this.cacheSize;
			}
		};
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized void put(K key, V value) {
		map.put(key, value);
		SmartLog.getInstance().i(TAG, "PUT KEY : " + key);
		SmartLog.getInstance().i(TAG, "PUT VALUE toString : " + value);
	}

	public synchronized void clear() {

		if (map == null)
			return;

		// Works on the singleton's entries, not on this instance's map. It recycles every bitmap
		// still alive before the map is emptied, so callers must not keep using cached values
		// afterwards.
		ArrayList<Map.Entry<Integer, Bitmap>> cacheList = (ArrayList<Map.Entry<Integer, Bitmap>>) LRUCache.getInstance().getAll();
		int count = cacheList.size();
		for (int i = (count - 1); i >= 0; i--) {
			Map.Entry<Integer, Bitmap> entry = cacheList.get(i);
			if (entry.getValue() instanceof Bitmap) {
				Bitmap data = entry.getValue();
				if (data.isRecycled() == false) {
					SmartLog.getInstance().i(TAG, "--- DELETE KEY : " + entry.getKey());
					SmartLog.getInstance().i(TAG, "--- DELETE VALUE toString : " + entry.getValue());
					data.recycle();
				}
			}

		}
		map.clear();
	}

	public synchronized int usedEntries() {
		return map.size();
	}

	// Returns a Collection that contains a copy of all cache entries
	public synchronized Collection<Map.Entry<K, V>> getAll() {
		return new ArrayList<Map.Entry<K, V>>(map.entrySet());
	}

	/**
	 * After release(), getInstance() builds a fresh cache, and init() must be called on it again.
	 */
	public void release() {

		clear();
		if (sInstance != null)
			sInstance = null;
	}

}
