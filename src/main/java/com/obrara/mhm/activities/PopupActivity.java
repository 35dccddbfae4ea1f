/*
 * Shows a cached popup: an image loaded through PopupImageCache, a link button, a close button and
 * a checkbox for blocking future popups. onCreate shows the loading dialog and reads the cached
 * PopupInfo, finishing at once if it is missing or invalid. loadBitmap is given a
 * PopupImageLoadListener built with this activity, and when it returns a bitmap right away,
 * showBitmap hides the dialog and displays it. onDestroy saves the checkbox state, recycles the
 * shown bitmap and resets the image cache and the popup service manager.
 */
package com.obrara.mhm.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.obrara.mhm.R;
import com.obrara.mhm.popup.PopupImageCache;
import com.obrara.mhm.popup.PopupInfo;
import com.obrara.mhm.popup.PopupServiceManager;
import com.obrara.mhm.settings.AppSettings;
import com.obrara.mhm.utilities.IntentUtils;

public class PopupActivity extends BaseActivity implements View.OnClickListener {

    ImageView imageView;
    Button linkButton;
    Button closeButton;
    private CheckBox blockCheckBox;
    private PopupInfo popupInfo;

    /**
     * Posts to the UI thread so it can be called from any thread; it also hides the loading dialog
     * that onCreate showed.
     */
    void showBitmap(final Bitmap bitmap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.hide();
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    private void initViews() {
        blockCheckBox = (CheckBox)findViewById(R.id.noti_popup_block_checkbox);
        imageView = (ImageView)findViewById(R.id.PopupImage);
        linkButton = (Button)findViewById(R.id.PopupLinkButton);
        linkButton.setOnClickListener(this);

        closeButton = (Button)findViewById(R.id.PopupCloseButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Bitmap bitmap = PopupImageCache.getInstance(getApplicationContext()).loadBitmap(popupInfo, new PopupImageLoadListener(this));
        if(bitmap != null){
            showBitmap(bitmap);
        }
    }

    /**
     * Picks the link: the first URL if it is set, otherwise the second. If that is empty, the
     * third is used when a market is available, then the fourth when an alternative market is
     * available and nothing is set yet. With only urls[3] set and both market checks true, urls[3]
     * is opened. Nothing starts when every candidate is empty.
     */
    @Override
    public void onClick(View v) {
        if (popupInfo != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String url = null;
            if(!TextUtils.isEmpty(popupInfo.urls[0]))
            {
                url = popupInfo.urls[0];
                intent.setData(Uri.parse(url));
            } else
            {
                url = popupInfo.urls[1];

                if(TextUtils.isEmpty(url)){
                    url = popupInfo.urls[1];
                }

                if(IntentUtils.isMarketAvailable(this) && TextUtils.isEmpty(url)){
                    url = popupInfo.urls[2];
                }

                if (IntentUtils.isAltMarketAvailable(this) && TextUtils.isEmpty(url)){
                    url = popupInfo.urls[3];
                }
            }

            if(!TextUtils.isEmpty(url)){
                intent.setData(Uri.parse(url));
                // Scheme-less third and fourth links are opened through a generated intent
                if(url == popupInfo.urls[2] || url == popupInfo.urls[3]) {
                    if(Uri.parse(url).getScheme() == null){
                        intent = IntentUtils.getMarketIntent(url);
                    }
                }
                startActivity(intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);
        loadingDialog.show();
        popupInfo = PopupServiceManager.getInstance(getApplicationContext()).getCachedPopup();
        // finish() does not stop onCreate, so without a valid popup it returns before the views
        // are set up.
        if (popupInfo == null || !popupInfo.isValid()) {
            finish();
            return;
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The block choice is saved on destroy, so it applies however the popup is closed.
        if(blockCheckBox != null) {
            AppSettings.getInstance(getApplicationContext()).setPopupBlocked(blockCheckBox.isChecked());
        }

        Drawable drawable = imageView != null ? imageView.getDrawable() : null;
        if(drawable instanceof BitmapDrawable) {
            // The bitmap is detached from the view before it is recycled, so the view never draws
            // a recycled bitmap.
            imageView.setImageBitmap(null);
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            bitmap.recycle();
        }

        PopupImageCache.getInstance(getApplicationContext()).reset();
        PopupServiceManager.getInstance(getApplicationContext()).release();
    }
}
