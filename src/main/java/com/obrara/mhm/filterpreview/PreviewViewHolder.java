/*
 * Caches one FilterPreviewAdapter item's three views, found once at inflation and kept in the
 * view's tag.
 */
package com.obrara.mhm.filterpreview;

import android.widget.ImageView;

import com.obrara.mhm.view.ImageFilteringView;
import com.obrara.mhm.view.ImageRatioLayout;

class PreviewViewHolder {
	ImageRatioLayout previewLayout;
	ImageFilteringView filteringView;
	ImageView originalImage;
}
