/*
 * Renders the edited filter on the current photo for display. On request it renders again at full
 * size to a file, which is either saved to the pictures or copied to the cache and handed to the
 * share popup. previewCallback carries the screen render, and the activity itself is the callback
 * for file renders. pendingShare tells onImageReady which way a file render goes. cleanUp removes
 * both callbacks from FilterManager and frees what this screen owns. The tilt-shift photo belongs
 * to FilterManager and is never recycled here.
 */
package com.obrara.mhm.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obrara.mhm.Global;
import com.obrara.mhm.R;
import com.obrara.mhm.filter.Filter;
import com.obrara.mhm.filter.FilterCallback;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.filter.FilterRequest;
import com.obrara.mhm.settings.AppSettings;
import com.obrara.mhm.storage.ImageFileManager;
import com.obrara.mhm.view.SharePopupView;
import com.obrara.mhm.view.SpinnerHeaderListener;
import com.obrara.mhm.view.SpinnerHeaderView;
import com.obrara.mhm.view.ToastManager;

import java.io.File;

/**
 * Shows the filter just made in the editor on the current photo. The result can be saved to the
 * pictures, shared or set as wallpaper as on the preview screen; Next goes on to save the filter
 * itself. Leaving asks first (dialog 0), since the edit is lost.
 */
public class FilterSavePreviewActivity extends BaseActivity implements View.OnClickListener, FilterCallback,
        SpinnerHeaderListener {

    final String tag = FilterSavePreviewActivity.class.getSimpleName();

    ImageView filteredImageView;
    Bitmap filteredBitmap;
    String sharedFilePath;

    private FilterData filterData;
    private SharePopupView sharePopupView;
    /** true while a file render is meant for sharing, false while it is meant for the pictures */
    private boolean pendingShare;

    private FilterCallback previewCallback = new FilterSavePreviewCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_save_preview_layout);

        // With no loaded photo or no extras there is nothing to filter, so the screen goes home
        // and closes before any view is touched.
        if (FilterManager.getInstance(this).getImageName() == null || getIntent().getExtras() == null) {
            goHome();
            finish();
            return;
        }
        filterData = (FilterData) getIntent().getExtras().getSerializable("FILTER_DATA");

        SpinnerHeaderView headerView = (SpinnerHeaderView) findViewById(R.id.TitleLayout);
        headerView.setClickListeners(false, true, true);
        headerView.setOnClickHeaderListener(this);

        filteredImageView = (ImageView) findViewById(R.id.FilteredImage);
        findViewById(R.id.TakeItButton).setOnClickListener(this);
        findViewById(R.id.ShareButton).setOnClickListener(this);

        sharePopupView = (SharePopupView) findViewById(R.id.SharePopupView);
        sharePopupView.setVisibility(View.GONE);
        sharePopupView.setCancelListener(new FilterSavePreviewShareListener(this));
        sharePopupView.setIndicatorListener(new FilterSavePreviewProgressListener(this));
        sharePopupView.setWallpaperListener(new FilterSavePreviewWallpaperListener(this));

        // The photo itself stands for the result until the render arrives; it is all there is to
        // show when the editor changed nothing on a plain filter.
        filteredBitmap = FilterManager.getInstance(this).getTiltShiftHigh();
        filteredImageView.setImageBitmap(filteredBitmap);
        // A render is requested unless FILTERED_BITMAP is false and the filter equals a new
        // Filter. For example, FILTERED_BITMAP false with an untouched default filter requests
        // nothing and keeps the photo as the result.
        if (getIntent().getBooleanExtra("FILTERED_BITMAP", true) || !new Filter().equals(filterData.mFilter)) {
            progressDialog.show();
            FilterRequest request = new FilterRequest();
            request.requestType = Global.PREVIEW_TYPE;
            request.filterData = filterData;
            request.callback = previewCallback;
            // The same object is both the request's callback and the key cleanUp later passes to
            // removeRequest, which lets it be cancelled.
            FilterManager.getInstance(this).processRequest(request, previewCallback);
        }
    }

    /**
     * Renders the photo at full size to a file, for the pictures or, at the share size, for
     * sharing; the result comes to onImageReady.
     */
    private void renderToFile(boolean share) {
        // Only one flag is kept, and onImageReady reads it when a result arrives, so it always
        // reflects the most recent call.
        pendingShare = share;
        progressDialog.show();
        FilterRequest request = new FilterRequest();
        request.requestType = Global.PICTURE_TYPE;
        request.filterData = filterData;
        request.callback = this;
        if (share) {
            // Shares ask for a longest side of 640 with fixedSize set; saves take the size from
            // AppSettings.
            request.fixedSize = true;
            request.imageSize = 640;
        } else {
            request.imageSize = AppSettings.getInstance(this).getImageSize();
        }
        FilterManager.getInstance(this).processRequest(request, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.TakeItButton) {
            renderToFile(false);
        } else if (v.getId() == R.id.ShareButton) {
            // The share popup's onOpen makes the button clickable again.
            v.setClickable(false);
            renderToFile(true);
        }
    }

    @Override
    public void onImageReady(Bitmap result, String path, int serverId, Object extra) {
        // The dialog closes first, whether the result succeeds or fails.
        progressDialog.hide();
        try {
            if (pendingShare) {
                // The render is copied under its own name into the cache folder, so the popup
                // shares a copy that cleanUp can delete. For example, a render at /x/a.jpg becomes
                // <cache>/a.jpg.
                sharedFilePath = ImageFileManager.getInstance(this).getCacheFolderPath() + File.separator
                        + new File(path).getName();
                ImageFileManager.getInstance(this).copyFile(new File(path), sharedFilePath);
                sharePopupView.setShareFileName(sharedFilePath);
                sharePopupView.setBlockTouch(true);
                sharePopupView.setClickableAllBtn(true);
                sharePopupView.setVisibility(View.VISIBLE);
            } else {
                ImageFileManager.getInstance(this).savePictureFromPath(path);
                ToastManager.show(getApplicationContext(), R.string.save_complete, Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            // Any failure to copy or save is reported as if no result had come, which also makes
            // Share clickable again.
            onNoResult(serverId, extra);
        }
    }

    @Override
    public void onNoResult(int serverId, Object extra) {
        progressDialog.hide();
        ToastManager.show(getApplicationContext(), R.string.save_fail, Toast.LENGTH_SHORT);
        // Share was made unclickable in onClick; this undoes that on every failure, including a
        // failed save.
        findViewById(R.id.ShareButton).setClickable(true);
    }

    @Override
    public void onFunctionButtonClick(View view) {
        // FilterSaveActivity recycles the bitmap it is handed, so it gets its own copy.
        FilterManager.getInstance(this).setPreviewBitmap(filteredBitmap.copy(Bitmap.Config.ARGB_8888, false));
        Intent intent = new Intent(this, FilterSaveActivity.class);
        intent.putExtra("FILTER_DATA", filterData);
        startActivity(intent);
    }

    @Override
    public void onPreviousButtonClick(View view) {
        // This is the same confirmation that Back shows when the share popup is closed.
        showDialog(0);
    }

    @Override
    public void onTitleTextClick(View view) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the share popup first; otherwise it asks before the edit is left.
            if (sharePopupView.getVisibility() == View.VISIBLE) {
                sharePopupView.setVisibility(View.GONE);
                findViewById(R.id.ShareButton).setClickable(true);
            } else {
                showDialog(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 0) {
            // The dialog only asks; its OK, Cancel and cancel listeners decide whether the edit is
            // left.
            return new AlertDialog.Builder(this).setMessage(R.string.filter_save_preview_exit)
                    .setPositiveButton(android.R.string.ok, new FilterSavePreviewExitListener(this))
                    .setNegativeButton(android.R.string.cancel, new FilterSavePreviewDialogClickListener(this))
                    .setOnCancelListener(new FilterSavePreviewCancelListener(this)).create();
        }
        return super.onCreateDialog(id);
    }

    /**
     * Stops the pending render and lets go of the result bitmap and the shared copy.
     */
    final void cleanUp() {
        // Both keys are removed: previewCallback for the screen render and this activity for a
        // file render.
        FilterManager.getInstance(this).removeRequest(previewCallback);
        FilterManager.getInstance(this).removeRequest(this);
        filteredImageView.setImageBitmap(null);
        // filteredBitmap may still be the photo from getTiltShiftHigh, which FilterManager owns,
        // so only a different bitmap is recycled.
        if (filteredBitmap != null && filteredBitmap != FilterManager.getInstance(this).getTiltShiftHigh()) {
            filteredBitmap.recycle();
        }
        filteredBitmap = null;
        if (sharedFilePath != null) {
            // Only the last shared copy is deleted; the file the service rendered stays where it
            // is.
            new File(sharedFilePath).delete();
        }
    }
}
