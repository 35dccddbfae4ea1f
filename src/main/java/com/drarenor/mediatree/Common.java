/*
 * Keeps process-wide picker state in statics: the view and sort modes, which are cached in fields
 * and mirrored to SharedPreferences, a lookup from file extension to MIME type, and an LRU cache
 * of decoded thumbnails. getViewMode(Context) is the only method that loads both saved modes, so
 * getSortMode() and getViewMode() return the defaults 501 and 300 until it has run.
 * getThumbnailByFilePath fills the thumbnail cache, and loadThumbnailFromCache only reads it.
 */
package com.drarenor.mediatree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Settings and helpers shared by the picker screens: saved view mode (501 grid, 502 list) and sort mode
 * (300 by name, 301 by time), the image MIME types it knows, and a small thumbnail cache.
 */
public class Common {
	private static final String PREFS = "mediatree";
	private static final String KEY_VIEW_MODE = "view_mode";
	private static final String KEY_SORT_MODE = "sort_mode";

	public static int thumbnailWidth = 96;
	public static int thumbnailHeight = 96;

	private static int sViewMode = 501;
	private static int sSortMode = 300;
	private static boolean sTop = true;
	private static final HashMap<String, String> sMimeTypes = new HashMap<String, String>();
	/**
	 * With no sizeOf override, LruCache counts entries, so at most 100 bitmaps are kept whatever
	 * their pixel size.
	 */
	private static final LruCache<String, Bitmap> sThumbnails = new LruCache<String, Bitmap>(100);

	public static final Comparator<IconifiedText> NameSort = new Comparator<IconifiedText>() {
		public int compare(IconifiedText a, IconifiedText b) {
			// Compares titles without regard to case, so "apple" sorts before "Banana".
			return a.getText().compareToIgnoreCase(b.getText());
		}
	};

	/** Newest first. */
	public static final Comparator<IconifiedText> TimeSort = new Comparator<IconifiedText>() {
		public int compare(IconifiedText a, IconifiedText b) {
			// The arguments are reversed to put larger times first, and Long.compare avoids the
			// overflow that subtracting longs could cause.
			return Long.compare(b.getTime(), a.getTime());
		}
	};

	/** Newest first. */
	public static final Comparator<File> FileTimeSort = new Comparator<File>() {
		public int compare(File a, File b) {
			return Long.compare(b.lastModified(), a.lastModified());
		}
	};

	/**
	 * getMimeType calls this while it already holds the same lock, which works because Java
	 * monitors are re-entrant.
	 */
	public static void initAvailableMimeType() {
		synchronized (sMimeTypes) {
			sMimeTypes.put("jpg", "image/jpeg");
			sMimeTypes.put("jpeg", "image/jpeg");
			sMimeTypes.put("png", "image/png");
			sMimeTypes.put("gif", "image/gif");
			sMimeTypes.put("bmp", "image/bmp");
			sMimeTypes.put("webp", "image/webp");
		}
	}

	public static String getMimeType(String fileName) {
		// Takes the last extension, so "a.tar.JPG" gives "JPG", which is lowercased to "jpg" and
		// maps to image/jpeg; a name ending in a dot gives "" and so null.
		int dot = fileName.lastIndexOf('.');
		if (dot < 0) {
			return null;
		}
		synchronized (sMimeTypes) {
			// The table is filled lazily on first lookup, so callers need not call
			// initAvailableMimeType first.
			if (sMimeTypes.isEmpty()) {
				initAvailableMimeType();
			}
			return sMimeTypes.get(fileName.substring(dot + 1).toLowerCase());
		}
	}

	public static boolean isImageFile(String name) {
		String mime = getMimeType(name);
		// Every mapped type starts with "image", so this is true exactly when the extension is in
		// the table.
		return mime != null && mime.startsWith("image");
	}

	/** Reads the saved modes; the screens call this when they open. */
	public static int getViewMode(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Reading the view mode also refreshes the cached sort mode from preferences.
		sViewMode = prefs.getInt(KEY_VIEW_MODE, 501);
		sSortMode = prefs.getInt(KEY_SORT_MODE, 300);
		return sViewMode;
	}

	public static int getViewMode() {
		return sViewMode;
	}

	public static void setViewMode(Context context, int mode) {
		sViewMode = mode;
		// commit writes to disk synchronously on the calling thread before returning.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_VIEW_MODE, mode).commit();
	}

	public static int getSortMode() {
		return sSortMode;
	}

	public static void setSortMode(Context context, int mode) {
		sSortMode = mode;
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_SORT_MODE, mode).commit();
	}

	public static boolean isOnTop() {
		return sTop;
	}

	public static void setTop(boolean top) {
		sTop = top;
	}

	public static Bitmap loadThumbnailFromCache(Context context, String path) {
		// Returns null on a miss; entries appear only after getThumbnailByFilePath has decoded
		// that exact path.
		return sThumbnails.get(path);
	}

	/** Decodes the file at about the thumbnail size and keeps it in the cache; null if it cannot be read. */
	public static Bitmap getThumbnailByFilePath(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels;
		// non-positive sizes mean the file could not be decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// The sample size keeps doubling while one more halving still leaves both sides at least
		// the thumbnail size; 1000x800 at 96 stops at 8, giving about 125x100.
		while (options.outWidth / (sample * 2) >= thumbnailWidth && options.outHeight / (sample * 2) >= thumbnailHeight) {
			sample *= 2;
		}
		// This must be reset, or the second decode would again return no bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			// Only successful decodes are cached, keyed by the path string.
			sThumbnails.put(path, bitmap);
		}
		return bitmap;
	}
}
