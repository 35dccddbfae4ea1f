/*
 * Lists the device's images in an expandable gallery, with a header button that switches between
 * sorting by date taken and sorting by display name. Images are loaded by a GalleryLoadTask, which
 * is given the MediaStore column to sort by and is started on every resume and on every sort
 * change. The shared GalleryCache is paused in onPause and resumed in onResume, and its memory
 * cache is cleared on destroy. An ad banner is loaded unless a billing check passes.
 */
package com.obrara.mhm.activities;

import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obrara.mhm.R;
import com.obrara.mhm.gallery.GalleryAdapter;
import com.obrara.mhm.gallery.GalleryCache;
import com.obrara.mhm.utilities.BillingUtil;
import com.obrara.mhm.view.LoadingDialog;
import com.obrara.mhm.view.SpinnerHeaderListener;
import com.obrara.mhm.view.SpinnerHeaderView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ImageGalleryActivity extends BaseActivity implements SpinnerHeaderListener {

    final String TAG = ImageGalleryActivity.class.getSimpleName();

    public static final String[] IMAGE_PROJECTION = {
        MediaStore.Images.ImageColumns._ID,
        MediaStore.Images.ImageColumns.DATA,
        MediaStore.Images.ImageColumns.DATE_TAKEN,
        MediaStore.Images.ImageColumns.TITLE,
        MediaStore.Images.ImageColumns.ORIENTATION
    };

    static final String[] BUCKET_PROJECTION = {
        MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };

    enum SortType {
        SORT_TYPE_BY_TIME, SORT_TYPE_BY_NAME
    }

    /**
     * Starts as by-time, which matches the DATE_TAKEN order used by the first load in onResume.
     */
    SortType sortType = SortType.SORT_TYPE_BY_TIME;

    static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private SpinnerHeaderView headerView;
    private LoadingDialog dialog;
    private ExpandableListView galleryList;

    ProgressBar progressBar;
    GalleryAdapter galleryAdapter;
    
    private AdView adView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_gallery_layout);
        initViews();
    }

	/**
	 * Each call starts a new GalleryLoadTask with the sort column as its single argument.
	 */
	private void loadImages(String order) {
        new GalleryLoadTask(this).execute(new String[] { order });
    }

    private void initViews() {
        adView = (AdView)findViewById(R.id.adView);

        if(BillingUtil.isBillingAvailable(this, false) || BillingUtil.isPurchaseAllowed(this, false)){
            adView.setVisibility(View.GONE);
        } else{
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);            
        }
        
        dialog = new LoadingDialog(this);
        // Not cancelable, so the Back key cannot dismiss the dialog.
        dialog.setCancelable(false);

        headerView = (SpinnerHeaderView)findViewById(R.id.collage_image_gallery_header);
        headerView.setOnClickHeaderListener(this);
        headerView.setClickListeners(false, true, true);

        galleryList = (ExpandableListView)findViewById(R.id.collage_image_gallery_list);
        galleryAdapter = new GalleryAdapter(this);
        galleryList.setAdapter(galleryAdapter);

        progressBar = (ProgressBar)findViewById(R.id.collage_image_gallery_progress);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dialog is created in initViews; the null check covers destruction before that point.
        if (dialog != null) {
            dialog.hide();
        }
        GalleryCache.clearMemoryCache();
    }

    @Override
    public void onTitleTextClick(View v) {
    }

    @Override
    public void onFunctionButtonClick(View v) {
        // Toggles the sort: from name it goes back to time, and from time it goes to name. The
        // header text names the new order, and images reload sorted by DATE_TAKEN or DISPLAY_NAME.
        if (sortType == SortType.SORT_TYPE_BY_NAME) {
            headerView.setRightButtonText(R.string.header_sort_by_time);
            sortType = SortType.SORT_TYPE_BY_TIME;
            loadImages(MediaStore.Images.Media.DATE_TAKEN);
        } else if (sortType == SortType.SORT_TYPE_BY_TIME) {
            headerView.setRightButtonText(R.string.header_sort_by_name);
            sortType = SortType.SORT_TYPE_BY_NAME;
            loadImages(MediaStore.Images.Media.DISPLAY_NAME);
        }
        galleryAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Thumbnail work in the shared cache is paused while the screen is not in front.
        GalleryCache.getInstance().pause();
    }

    @Override
    public void onPreviousButtonClick(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Thumbnail loading paused in onPause starts again; the list reloads in the chosen order.
        GalleryCache.getInstance().resume();
        loadImages(sortType == SortType.SORT_TYPE_BY_NAME ? MediaStore.Images.Media.DISPLAY_NAME : MediaStore.Images.Media.DATE_TAKEN);
    }
}
