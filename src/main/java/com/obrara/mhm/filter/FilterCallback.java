package com.obrara.mhm.filter;

import android.graphics.Bitmap;

/**
 * Results are delivered on the main thread through FilterResultHandler, or straight on the
 * caller's thread when processRequest can answer at once.
 */
public interface FilterCallback {
	/**
	 * @param result the resulting bitmap, may be null if a path is given
	 * @param path the image name, may be empty if a bitmap is given
	 * @param serverId the server id of the filter
	 * @param extra the extra parameter provided in the request
	 */
	public void onImageReady(Bitmap result, String path, int serverId, Object extra);
	/** Called when the request produced neither a bitmap nor a path. */
	public void onNoResult(int serverId, Object extra);
}
