/*
 * Submits a FilterRequest built from the stored FilterData and type to FilterManager, keyed by
 * this view so it can be withdrawn later. Thumbnail requests go out at once from setFilter;
 * preview requests wait for onAttachedToWindow, are sent once until setFilter resets
 * filterApplied, and are withdrawn on detach. clearFilter withdraws any outstanding request before
 * new data is stored.
 */
package com.obrara.mhm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obrara.mhm.Global;
import com.obrara.mhm.filter.FilterCallback;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.filter.FilterRequest;

public class ImageFilteringView extends ImageView {
    final String tag = ImageFilteringView.class.getSimpleName();
    boolean filterApplied = false;
    boolean previewAfterThumbnail = false;

    private Context context;
    FilterData filterData;
    private FilterCallback filterCallback;
    private int filterType;

    public ImageFilteringView(Context context) {
        super(context);
        this.context = context;
    }

    public ImageFilteringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Does nothing without filter data. filterApplied is set only for the preview type, marking
     * that onAttachedToWindow need not submit again.
     */
    void applyFilter() {
        if (this.filterData == null)
            return;

        if (this.filterType == Global.THUMBNAIL_TYPE)
            this.filterCallback = new ThumbnailFilterCallback(this);
        else if (this.filterType == Global.PREVIEW_TYPE) {
            this.filterCallback = new PreviewFilterCallback(this);
            this.filterApplied = true;
        }

        FilterRequest request = new FilterRequest();
        request.filterData = this.filterData;
        request.requestType = this.filterType;
        request.callback = this.filterCallback;

        FilterManager.getInstance(this.context).processRequest(request, this);
    }

    public void clearFilter() {
        if (this.filterCallback != null) {
            FilterManager.getInstance(this.context).removeRequest(this);
            this.filterCallback = null;
        }

        this.filterData = null;
    }

    public void setFilter(FilterData filterData, int filterType) {
        // Clearing first withdraws any request still tied to this view before the new data
        // replaces it.
        clearFilter();

        this.filterType = filterType;
        this.filterData = filterData;
        this.filterApplied = false;

        if (this.filterType == Global.THUMBNAIL_TYPE)
            applyFilter();
    }

    @Override
    protected void onAttachedToWindow() {
        // Runs before super so the request goes out as the view attaches; a view detached and
        // reattached does not resubmit, since filterApplied stays true until setFilter.
        if (this.filterType == Global.PREVIEW_TYPE && !this.filterApplied)
            applyFilter();

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (this.filterType == Global.PREVIEW_TYPE && this.filterCallback != null) {
            FilterManager.getInstance(this.context).removeRequest(this);
            this.filterCallback = null;
        }

        super.onDetachedFromWindow();
    }

    public void setPreviewImageAfterSetThumbnail(boolean previewAfterThumbnail) {
        this.previewAfterThumbnail = previewAfterThumbnail;
    }
}
