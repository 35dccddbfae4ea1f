/*
 * Carries one filtering job's inputs from FilterManager.processRequest to FilterWorker, and then
 * its output to the callback.
 */
package com.obrara.mhm.filter;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One filtering job handed to FilterManager.processRequest and answered through callback.
 */
public class FilterRequest {
	/**
	 * Global.PICTURE_TYPE (1) : file (result is imageName), Global.THUMBNAIL_TYPE (2) : thumbnail
	 * bitmap, Global.PREVIEW_TYPE (3) : preview bitmap (result is result)
	 */
	public int requestType;
	public FilterData filterData;
	public FilterCallback callback;
	/**
	 * A second removal key: removeRequest drops any request whose extra or callback is the given
	 * object.
	 */
	public Object extra;

	/** filtered bitmap of a type 2 or 3 request, set until the callback has run */
	public Bitmap result;
	/** path of the filtered file of a type 1 request */
	public String imageName;

	/** server id 1 goes through the worker instead of returning the photo unchanged */
	public boolean cached;
	/** a type 2 result of a server filter is kept in BitmapMemoryCache */
	public boolean cacheEnabled = true;
	/** longest side of a type 1 result; 0 keeps the photo's size */
	public int imageSize;
	/**
	 * Set for share renders, which ask for an imageSize of 640.
	 */
	public boolean fixedSize;

	public Context context;
	public boolean customSource;
	public boolean refresh;
	public boolean saveOutput;
	public boolean usePreviewSize;
	public boolean previewOnly;
	public boolean saveResult;
}
