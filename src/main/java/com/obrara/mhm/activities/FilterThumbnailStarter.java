/*
 * Opens the filter thumbnail screen from the crop activity. CropCompleteRunnable posts it to the
 * UI thread after the cropped image has been saved and passed to FilterManager.
 */
package com.obrara.mhm.activities;

import android.content.Intent;

class FilterThumbnailStarter implements Runnable {
	final CropCompleteRunnable cropRunnable;


	FilterThumbnailStarter(CropCompleteRunnable cropRunnable) {
		super();
		this.cropRunnable = cropRunnable;
	}
	
	@Override
	public void run() {
		Intent thumbIntent = new Intent(cropRunnable.activity, FilterThumbnailActivity.class);
		cropRunnable.activity.startActivity(thumbIntent);
	}

}
