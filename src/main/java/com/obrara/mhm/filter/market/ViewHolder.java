/*
 * Caches one row's child views so FilterListAdapter looks them up only when the row is inflated.
 */
package com.obrara.mhm.filter.market;

import android.view.View;

import com.obrara.mhm.view.ImageDownloadView;
import com.obrara.mhm.view.ImageRatioMarketLayout;

public final class ViewHolder
{
    ImageRatioMarketLayout layout;
    public ImageDownloadView beforeImage;
    public ImageDownloadView afterImage;
    View imageContainer;
}
