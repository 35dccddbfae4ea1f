/*
 * Runs the photo filter editor: the user edits curves, adjustments, vignette, texture, frame and
 * black-and-white on one FilterRequest, and each change is sent to FilterManager for a preview
 * that comes back through onImageReady or onNoResult. Before each change, the current Filter is
 * cloned into an undo stack, tagged with the edit group that was active. The +/- buttons and
 * sliders write to pending fields such as brightness and saturation, and the commit methods copy
 * those into the filter. onCreate must load the request before building the views, because almost
 * every view setup reads curReq. The save button passes the filter data to
 * FilterSavePreviewActivity.
 */
package com.obrara.mhm.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.obrara.mhm.Global;
import com.obrara.mhm.R;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.filter.CurvesPoint;
import com.obrara.mhm.filter.Filter;
import com.obrara.mhm.filter.FilterCallback;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterJsonReader;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.filter.FilterRequest;
import com.obrara.mhm.settings.AppSettings;
import com.obrara.mhm.storage.ImageFileManager;
import com.obrara.mhm.view.CurveChangeListener;
import com.obrara.mhm.view.CurveGraphView;
import com.obrara.mhm.view.ImageRatioLayout;
import com.obrara.mhm.view.ImageScrollListener;
import com.obrara.mhm.view.ImageScrollView;
import com.obrara.mhm.view.SpinnerHeaderListener;
import com.obrara.mhm.view.SpinnerHeaderView;
import com.obrara.mhm.view.ToastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Single activity that implements every listener it registers, so onClick, the seek bar, curve,
 * scroll-menu and header callbacks all branch on which view fired.
 */
public class FilterEditorActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, FilterCallback, CurveChangeListener, ImageScrollListener, SpinnerHeaderListener {

    /**
     * Also used as the key for the one-time help flag in onCreate, so renaming the class changes
     * that key.
     */
    final private String logTag = FilterEditorActivity.class.getSimpleName();
    /**
     * editGroup tags each undo slot with the panel that was active (1-4 curve channels, 5 adjust,
     * 6 vignette, 7 texture, 8 frame), and undo compares it against the live value.
     */
    private int editGroup = 0;
    private int editType = 0;

    // TitleLayout
    private SpinnerHeaderView titleHeader;
    private Button undoButton;
    private Button originalButton;
    private Button bwButton;

    private ImageView filteringImageView;
    private ImageRatioLayout previewLayout;
    private View progressView;
    /**
     * True once a filtered bitmap from FilterManager has been put on screen, so recycleStaleBitmap
     * knows the displayed bitmap belongs to this activity and may be recycled.
     */
    private boolean bitmapPending;

    private View currentMenuButton;
    // menu
    private Button curvesButton;
    private Button adjustButton;
    private Button vignetteButton;
    private Button textureButton;
    private Button frameButton;
    // layout
    private ViewGroup curveLayout;
    private ViewGroup adjustLayout;
    private ViewGroup vignetteLayout;
    private ViewGroup textureLayout;
    private ViewGroup frameLayout;
    private ViewGroup currentMenuLayout;
    // Adjust menu
    private SeekBar saturationSeekBar;
    private SeekBar brightnessSeekBar;
    private SeekBar contrastSeekBar;
    private SeekBar vignetteSeekBar;
    private SeekBar textureSeekBar;
    private ViewGroup vignetteSeekBarLayout;
    private ViewGroup textureSeekBarLayout;
    // Curve menu
    private CurveGraphView curveView;
    private View currentChannelButton;
    private Button allButton;
    private Button redButton;
    private Button greenButton;
    private Button blueButton;
    // menu items
    private ImageScrollView vignetteMenu;
    private ImageScrollView textureMenu;
    private ImageScrollView frameMenu;

    private List<String> frameNames;
    private List<String> vignetteNames;
    private List<String> textureNames;

    // request
    private FilterRequest curReq;
    /**
     * Set only when the intent carried a saved filter, which makes onCreate render it immediately
     * instead of showing the untouched source.
     */
    private boolean isRestoredFilter;

    // adjust values
    private float saturation;
    private int brightness;
    private float contrast;
    private int vignetteAlpha;
    private int textureAlpha;

    /**
     * Snapshots of the filter taken before each edit, newest last; index 0 is the state before the
     * first recorded edit, which the original button restores.
     */
    private List<FilterSlot> undoStack = new ArrayList<FilterSlot>();

    // help layout
    private ViewGroup helpLayout1;
    private ViewGroup helpLayout2;
    private Button helpIcon;
    private boolean showHelp = false;

    /**
     * Copy of the starting filter; onFunctionButtonClick compares it against the live filter with
     * equals to tell the save screen whether a filtered bitmap exists.
     */
    private Filter originalFilter;
    private List<FilterJsonReader> filterItems;

    /**
     * Walks the menu's first child, which is expected to be a LinearLayout of RelativeLayouts each
     * holding an ImageView first, and recycles every thumbnail bitmap; the "none" item is added
     * with a null bitmap, so it is skipped by the null checks.
     */
    private void recycleThumbnails(ImageScrollView scrollView) {
        if (scrollView != null) {
            final int childCount = scrollView.getChildCount();
            if (childCount > 0) {
                final LinearLayout window = (LinearLayout) scrollView.getChildAt(0);
                for (int i = window.getChildCount() - 1; i >= 0; --i) {
                    final RelativeLayout layout = (RelativeLayout) window.getChildAt(i);
                    final BitmapDrawable drawable = (BitmapDrawable) ((ImageView) layout.getChildAt(0)).getDrawable();
                    if (drawable != null && drawable.getBitmap() != null) {
                        drawable.getBitmap().recycle();
                    }
                }
            }
        }
    }

    /**
     * Builds a default request. When PURPOSE is USE_FOR_RECREATE, it swaps in the serialized filter
     * and fills any null filter or channel curve with the identity curve, so the curve code can
     * clone them without null checks. originalFilter is a copy taken afterwards. It is later
     * compared against the live filter to decide whether a filtered bitmap exists.
     */
    private void loadFilterFromIntent() {
        // The default request is always built first, so the restore branch only has to swap in
        // filterData and the non-restore path still has complete identity curves.
        this.curReq = createFilterRequest();
        final Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getInt("PURPOSE", 0) == Global.USE_FOR_RECREATE) {
            this.isRestoredFilter = true;
            final FilterData filterData = (FilterData) extras.getSerializable("FILTER_DATA");
            if (filterData.mFilter == null) {
                filterData.mFilter = new Filter();
            }
            if (filterData.mFilter.mAll == null) {
                filterData.mFilter.mAll = defaultCurve();
            }
            if (filterData.mFilter.mRed == null) {
                filterData.mFilter.mRed = defaultCurve();
            }
            if (filterData.mFilter.mGreen == null) {
                filterData.mFilter.mGreen = defaultCurve();
            }
            if (filterData.mFilter.mBlue == null) {
                filterData.mFilter.mBlue = defaultCurve();
            }
            this.curReq.filterData = filterData;
        }
        this.originalFilter = this.curReq.filterData.mFilter.copy();
    }

    /**
     * Runs after initViews, because requestFiltering shows progressView, which is only looked up
     * there.
     */
    private void applyIfRestored() {
        if (this.isRestoredFilter) {
            this.requestFiltering();
        }
    }

    /**
     * Clears the image view before recycling so it never draws a recycled bitmap, and skips the
     * shared source bitmap from getTiltShiftHigh, which FilterManager still owns and the
     * "unchanged" save path relies on.
     */
    private void recycleStaleBitmap() {
        if (this.bitmapPending) {
            Drawable drawable = this.filteringImageView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                this.filteringImageView.setImageBitmap(null);
                if (((BitmapDrawable) drawable).getBitmap() != null
                        && !((BitmapDrawable) drawable).getBitmap().isRecycled()
                        && ((BitmapDrawable) drawable).getBitmap() != FilterManager.getInstance(this).getTiltShiftHigh()) {
                    ((BitmapDrawable) drawable).getBitmap().recycle();
                }
                Logger.debug(this.logTag, "bitmap recycled");
            }
        }
        // Reset unconditionally, so a second call before a new result arrives does nothing.
        this.bitmapPending = false;
    }




    /**
     * Re-sends the same request object every time; the filter inside curReq has already been
     * mutated by the caller, and this activity is reattached as the callback for the result.
     */
    private void requestFiltering() {
        this.progressView.setVisibility(View.VISIBLE);
        this.curReq.callback = this;
        this.curReq.refresh = true;
        FilterManager.getInstance(this).processRequest(this.curReq, this);
    }

    /**
     * select picks the panel: 1-4 open curves on All/Red/Green/Blue, 5 adjust, 6 vignette, 7
     * texture, 8 frame, 9 only resyncs the B/W button, and 0 closes the open panel and resyncs
     * every control from the filter; other values do nothing.
     */
    public void showMenuPanel(int select) {


        if (select == 1) {
            this.selectMenuButton(curvesButton, curveLayout);
            this.changeARGBButotnState(allButton);
            // The curve view gets a clone, so dragging points does not touch the filter until
            // onCurveChanged hands a list back.
            this.curveView.setChannelPoints((ArrayList<CurvesPoint>) this.curReq.filterData.mFilter.mAll.clone(), 1);
        } else if (select == 2) {
            this.selectMenuButton(curvesButton, curveLayout);
            this.changeARGBButotnState(redButton);
            this.curveView.setChannelPoints((ArrayList<CurvesPoint>) this.curReq.filterData.mFilter.mRed.clone(), 2);
        } else if (select == 3) {
            this.selectMenuButton(curvesButton, curveLayout);
            this.changeARGBButotnState(greenButton);
            this.curveView.setChannelPoints((ArrayList<CurvesPoint>) this.curReq.filterData.mFilter.mGreen.clone(), 3);
        } else if (select == 4) {
            this.selectMenuButton(curvesButton, curveLayout);
            this.changeARGBButotnState(blueButton);
            this.curveView.setChannelPoints((ArrayList<CurvesPoint>) this.curReq.filterData.mFilter.mBlue.clone(), 4);
        }

        else if (select == 5) {
            this.selectMenuButton(adjustButton, adjustLayout);
            this.brightnessSeekBar.setProgress(this.curReq.filterData.mFilter.mBrightness + 100);
            // Inverse of the slider mapping in onProgressChanged: contrast 1.0 gives (1.0 - 0.5) *
            // 10 = 5, the result being truncated by the int cast; brightness 0 gives progress 100
            // and saturation 1.0 gives 100.
            this.contrastSeekBar.setProgress((int) ((this.curReq.filterData.mFilter.mContrast - 0.5f) * 10));
            this.saturationSeekBar.setProgress(Float.valueOf(this.curReq.filterData.mFilter.mSaturation * 100).intValue());

        } else if (select == 6) {
            this.selectMenuButton(vignetteButton, vignetteLayout);
            this.vignetteSeekBar.setProgress(this.curReq.filterData.mFilter.mVignetteAlpha);
            this.vignetteMenu.setSelectView(this.curReq.filterData.mFilter.mVignetteName);

        } else if (select == 7) {
            this.selectMenuButton(textureButton, textureLayout);
            this.textureSeekBar.setProgress(this.curReq.filterData.mFilter.mTextureAlpha);
            this.textureMenu.setSelectView(this.curReq.filterData.mFilter.mTextureName);
        } else if (select == 8) {
            this.selectMenuButton(frameButton, frameLayout);
            this.frameMenu.setSelectView(this.curReq.filterData.mFilter.mFrameName);
        } else if (select == 9) {
            this.syncBlackWhiteButton();
        } else if (select == 0) {

            // Closing also pushes the filter's current values back into every menu and slider,
            // which is how undo and the original button make the controls match a restored filter.
            if (this.currentMenuButton != null)
                this.currentMenuButton.setSelected(false);
            if (this.currentMenuLayout != null)
                this.currentMenuLayout.setVisibility(View.GONE);
            this.vignetteMenu.setSelectView(this.curReq.filterData.mFilter.mVignetteName);
            this.vignetteSeekBar.setProgress(this.curReq.filterData.mFilter.mVignetteAlpha);
            this.textureMenu.setSelectView(this.curReq.filterData.mFilter.mTextureName);
            this.textureSeekBar.setProgress(this.curReq.filterData.mFilter.mTextureAlpha);
            this.frameMenu.setSelectView(this.curReq.filterData.mFilter.mFrameName);
            this.brightnessSeekBar.setProgress(this.curReq.filterData.mFilter.mBrightness + 100);
            this.contrastSeekBar.setProgress((int) ((this.curReq.filterData.mFilter.mContrast - 0.5f) * 10));
            this.saturationSeekBar.setProgress(Float.valueOf(this.curReq.filterData.mFilter.mSaturation * 100).intValue());
            this.syncBlackWhiteButton();
        }

    }

    // FilterCallBack implement

    @Override
    public void onNoResult(int serverId, Object extra) {
        // Treats a failed render like a finished one: the spinner stops and the bitmap currently
        // shown is marked for recycling when the next result arrives.
        Logger.warn(this.logTag, this.getResources().getString(R.string.filtering_faild));
        this.progressView.setVisibility(View.GONE);
        this.curveView.setProcessing(false);
        this.bitmapPending = true;
    }

    /**
     * Recycles the previous result before showing the new one, and the explicit gc runs between
     * the two steps to give memory back before the new bitmap is attached.
     */
    @Override
    public void onImageReady(Bitmap bitmap, String name, int serverId, Object extra) {
        this.recycleStaleBitmap();
        System.gc();
        this.filteringImageView.setImageBitmap(bitmap);
        this.progressView.setVisibility(View.GONE);
        this.curveView.setProcessing(false);
        this.bitmapPending = true;
    }

    // OnClick Method
    public void selectMenuButton(View selectedButton, ViewGroup selectedLayout) {
        // Only adjust, vignette, texture and frame set editGroup here; the curves path sets it in
        // onClick or changeARGBButotnState, so calling this with the curves button leaves the
        // group as it was.
        if (this.currentMenuButton != null) {
            this.currentMenuButton.setSelected(false);
        }
        if (this.currentMenuLayout != null) {
            this.currentMenuLayout.setVisibility(View.GONE);
        }
        selectedButton.setSelected(true);
        selectedLayout.setVisibility(View.VISIBLE);
        this.currentMenuButton = selectedButton;
        this.currentMenuLayout = selectedLayout;
        if (selectedButton.equals(adjustButton)) {
            editType = 5;
            editGroup = 5;
        } else if (selectedButton.equals(vignetteButton)) {
            editType = 6;
            editGroup = 6;
        } else if (selectedButton.equals(textureButton)) {
            editType = 7;
            editGroup = 7;
        } else if (selectedButton.equals(frameButton)) {
            editType = 8;
            editGroup = 8;
        }
    }

    /**
     * Stores a clone, so later edits to the live filter do not change the snapshot; the slot is
     * tagged with the editGroup and editType current at the time of the call.
     */
    public void pushUndo(Filter filter) {
        FilterSlot slot = new FilterSlot(this, (Filter) filter.clone(), editGroup, editType);
        synchronized (this.undoStack) {
            this.undoStack.add(slot);
        }
    }

    /**
     * A selection is recorded and rendered only when the chosen name differs from the current one,
     * so tapping the already-selected item neither adds an undo step nor refilters; choosing
     * "none" hides the alpha slider for texture or vignette.
     */
    @Override
    public void onItemSelected(ImageScrollView view, String name) {
        if (view.equals(frameMenu) && !this.curReq.filterData.mFilter.mFrameName.equals(name)) {
            // 선택된 Frame이 다른 Frame일 경우에만 이펙트를 적용한다
            this.pushUndo(this.curReq.filterData.mFilter);
            this.curReq.filterData.mFilter.mFrameName = name;
            this.requestFiltering();
        } else if (view.equals(textureMenu) && !this.curReq.filterData.mFilter.mTextureName.equals(name)) {
            if ("none".equals(name)) {
                this.textureSeekBarLayout.setVisibility(View.INVISIBLE);
            } else {
                this.textureSeekBarLayout.setVisibility(View.VISIBLE);
            }
            this.pushUndo(this.curReq.filterData.mFilter);
            this.curReq.filterData.mFilter.mTextureName = name;
            this.requestFiltering();
        } else if (view.equals(vignetteMenu) && !this.curReq.filterData.mFilter.mVignetteName.equals(name)) {
            // 선택된 Vignette이 기존과 다른 경우만 변경된다
            if ("none".equals(name)) {
                this.vignetteSeekBarLayout.setVisibility(View.INVISIBLE);
            } else {
                this.vignetteSeekBarLayout.setVisibility(View.VISIBLE);
            }
            this.pushUndo(this.curReq.filterData.mFilter);
            this.curReq.filterData.mFilter.mVignetteName = name;
            this.requestFiltering();
        }
    }

    // CurveChangeListener implement
    @Override
    public void onCurveChanged(List<CurvesPoint> curve, int channel) {

        // Channel 0 means no channel is active (set by the original button), so there is nothing
        // to store; for channels 1-4 the old filter is snapshotted before the returned list
        // replaces that curve.
        if (channel == 0)
            return;

        this.pushUndo(this.curReq.filterData.mFilter);
        if (channel == 1)
            this.curReq.filterData.mFilter.mAll = (ArrayList<CurvesPoint>) curve;
        else if (channel == 2)
            this.curReq.filterData.mFilter.mRed = (ArrayList<CurvesPoint>) curve;
        else if (channel == 3)
            this.curReq.filterData.mFilter.mGreen = (ArrayList<CurvesPoint>) curve;
        else if (channel == 4)
            this.curReq.filterData.mFilter.mBlue = (ArrayList<CurvesPoint>) curve;
        this.requestFiltering();

    }

    // 필터를 요청할 때 사용할 기본 요청을 만든다
    public FilterRequest createFilterRequest() {
        // Every channel starts as the two-point identity curve, and vignette, texture and frame
        // start as "none", which is the same name the scroll menus use for their empty item.
        final Filter filter = new Filter();

        filter.mAll = this.defaultCurve();
        filter.mRed = this.defaultCurve();
        filter.mGreen = this.defaultCurve();
        filter.mBlue = this.defaultCurve();
        filter.mContrast = 1.0f;
        filter.mBrightness = 0;
        filter.mVignetteName = "none";
        filter.mVignetteAlpha = 0x78;
        filter.mTextureName = "none";
        filter.mTextureAlpha = 0x78;
        filter.mFrameName = "none";
        filter.mBWMode = false;

        final FilterData filterData = new FilterData();
        filterData.mFilter = filter;

        final FilterRequest request = new FilterRequest();
        // Preview request: rendered at preview size, not saved, with refresh forced so
        // FilterManager renders again even when the request object is reused.
        request.requestType = Global.PREVIEW_TYPE;
        request.filterData = filterData;
        request.callback = this;
        request.saveOutput = false;
        request.refresh = true;
        request.usePreviewSize = true;

        return request;
    }

    /**
     * Shared commit pattern: snapshot for undo, copy the pending field into the filter, refilter,
     * and, when showMenu is true (the +/- buttons), reopen the panel so the slider shows the new
     * value; a released slider already shows it, so it passes false.
     */
    public void commitBrightness(boolean showMenu) {
        this.pushUndo(this.curReq.filterData.mFilter);
        this.curReq.filterData.mFilter.mBrightness = this.brightness;
        this.requestFiltering();
        if (showMenu) {
            this.showMenuPanel(5);
        }
    }

    public void commitContrast(boolean showMenu) {
        this.pushUndo(this.curReq.filterData.mFilter);
        this.curReq.filterData.mFilter.mContrast = this.contrast;
        this.requestFiltering();
        if (showMenu) {
            this.showMenuPanel(5);
        }
    }

    /**
     * Deselects the previous channel button and loads a clone of the chosen channel's curve into
     * the view; it also sets editGroup to the channel number, which is what undo matches curve
     * edits against.
     */
    public void changeARGBButotnState(View button) {
        this.currentChannelButton.setSelected(false);

        button.setSelected(true);
        this.currentChannelButton = button;

        if (button.equals(allButton)) {
            editType = 1;
            editGroup = 1;
            this.curveView.setChannelPoints((ArrayList<CurvesPoint>) this.curReq.filterData.mFilter.mAll.clone(), 1);

        } else if (button.equals(redButton)) {
            editType = 2;
            editGroup = 2;
            this.curveView.setChannelPoints((ArrayList<CurvesPoint>) this.curReq.filterData.mFilter.mRed.clone(), 2);
        } else if (button.equals(greenButton)) {
            editType = 3;
            editGroup = 3;
            this.curveView.setChannelPoints((ArrayList<CurvesPoint>) this.curReq.filterData.mFilter.mGreen.clone(), 3);
        } else if (button.equals(blueButton)) {
            editType = 4;
            editGroup = 4;
            this.curveView.setChannelPoints((ArrayList<CurvesPoint>) this.curReq.filterData.mFilter.mBlue.clone(), 4);
        }

    }

    /**
     * Skips the commit when the texture name is null or empty; with "none" selected it still
     * records the alpha change.
     */
    public void commitTexture(boolean showMenu) {

        if (this.curReq == null || this.curReq.filterData.mFilter.mTextureName == null || this.curReq.filterData.mFilter.mTextureName.length() == 0)
            return;

        this.pushUndo(this.curReq.filterData.mFilter);
        this.curReq.filterData.mFilter.mTextureAlpha = this.textureAlpha;
        this.requestFiltering();

        if (showMenu) {
            this.showMenuPanel(7);
        }
    }

    public void commitSaturation(boolean showMenu) {
        this.pushUndo(this.curReq.filterData.mFilter);
        this.curReq.filterData.mFilter.mSaturation = this.saturation;
        this.requestFiltering();
        if (showMenu) {
            this.showMenuPanel(5);
        }
    }

    /**
     * Needs curReq already loaded, since the B/W state and every slider start position come from
     * its filter.
     */
    public void initViews() {
        this.progressView = this.findViewById(R.id.camera_progress);

        this.titleHeader = (SpinnerHeaderView) this.findViewById(R.id.TitleLayout);
        this.titleHeader.setClickListeners(false, true, true);
        this.titleHeader.setOnClickHeaderListener(this);
        this.undoButton = (Button) this.findViewById(R.id.UndoButton);
        this.undoButton.setOnClickListener(this);
        this.originalButton = (Button) this.findViewById(R.id.OriButton);
        this.originalButton.setOnClickListener(this);

        this.bwButton = (Button) this.findViewById(R.id.BWButton);
        this.bwButton.setOnClickListener(this);

        // toggleBlackWhite flips the button from its unselected start, so a restored B/W filter
        // ends with the button selected and mBWMode still true.
        if (this.curReq.filterData.mFilter.mBWMode) {
            this.toggleBlackWhite();
        }

        this.filteringImageView = (ImageView) this.findViewById(R.id.ImageFilteringView);
        this.previewLayout = (ImageRatioLayout) findViewById(R.id.preview_item_layout);
        // Recycles any earlier result and then shows the shared source bitmap; bitmapPending is
        // cleared afterwards so that bitmap is never recycled as a stale result.
        this.recycleStaleBitmap();
        this.filteringImageView.setImageBitmap(FilterManager.getInstance(this).getTiltShiftHigh());
        this.previewLayout.setPaddingResources(R.dimen.filter_editor_imageview_width_margin, R.dimen.filter_editor_imageview_height_margin);
        this.previewLayout.setOriginalImage(FilterManager.getInstance(this).getTiltShiftHigh());
        this.bitmapPending = false;

        this.curvesButton = (Button) this.findViewById(R.id.CurvesButton);
        this.curvesButton.setOnClickListener(this);
        this.adjustButton = (Button) this.findViewById(R.id.AdjustButton);
        this.adjustButton.setOnClickListener(this);
        this.vignetteButton = (Button) this.findViewById(R.id.VignetteButton);
        this.vignetteButton.setOnClickListener(this);
        this.textureButton = (Button) this.findViewById(R.id.TextureButton);
        this.textureButton.setOnClickListener(this);
        this.frameButton = (Button) this.findViewById(R.id.FrameButton);
        this.frameButton.setOnClickListener(this);

        this.curveLayout = (ViewGroup) this.findViewById(R.id.CureLayout);
        this.adjustLayout = (ViewGroup) this.findViewById(R.id.AdjustLayout);
        this.vignetteLayout = (ViewGroup) this.findViewById(R.id.VignetteLayout);
        this.textureLayout = (ViewGroup) this.findViewById(R.id.TextureLayout);
        this.frameLayout = (ViewGroup) this.findViewById(R.id.FrameLayout);

        this.saturationSeekBar = (SeekBar) this.findViewById(R.id.SaturationSeekBar);
        this.saturationSeekBar.setOnSeekBarChangeListener(this);
        this.saturationSeekBar.setProgress(Float.valueOf(this.curReq.filterData.mFilter.mSaturation * 100).intValue());
        this.brightnessSeekBar = (SeekBar) this.findViewById(R.id.BrightnessSeekBar);
        this.brightnessSeekBar.setOnSeekBarChangeListener(this);
        this.brightnessSeekBar.setProgress(this.curReq.filterData.mFilter.mBrightness + 100);
        this.contrastSeekBar = (SeekBar) this.findViewById(R.id.ContrastSeekBar);
        this.contrastSeekBar.setOnSeekBarChangeListener(this);
        // Slider positions use the same mappings as showMenuPanel; because the listener is already
        // registered, these calls reach onProgressChanged, which ignores them since they are not
        // from the user.
        this.contrastSeekBar.setProgress((int) ((this.curReq.filterData.mFilter.mContrast - 0.5f) * 10));
        this.vignetteSeekBarLayout = (ViewGroup) this.findViewById(R.id.VignetteSeekBarLayout);
        // Both alpha sliders start hidden; the load*Menu methods show them again when the current
        // vignette or texture is not "none".
        this.vignetteSeekBarLayout.setVisibility(View.INVISIBLE);
        this.textureSeekBarLayout = (ViewGroup) this.findViewById(R.id.TextureSeekBarLayout);
        this.textureSeekBarLayout.setVisibility(View.INVISIBLE);
        this.vignetteSeekBar = (SeekBar) this.findViewById(R.id.VignetteSeekBar);
        this.vignetteSeekBar.setOnSeekBarChangeListener(this);
        this.vignetteSeekBar.setProgress(this.curReq.filterData.mFilter.mVignetteAlpha);
        this.textureSeekBar = (SeekBar) this.findViewById(R.id.TextureSeekBar);
        this.textureSeekBar.setOnSeekBarChangeListener(this);
        this.textureSeekBar.setProgress(this.curReq.filterData.mFilter.mTextureAlpha);

        this.curveView = (CurveGraphView) this.findViewById(R.id.CurveView);
        this.curveView.setListener(this);
        this.allButton = (Button) this.findViewById(R.id.AllButton);
        this.allButton.setOnClickListener(this);
        this.allButton.setSelected(true);
        this.redButton = (Button) this.findViewById(R.id.RedButton);
        this.redButton.setOnClickListener(this);
        this.greenButton = (Button) this.findViewById(R.id.GreenButton);
        this.greenButton.setOnClickListener(this);
        this.blueButton = (Button) this.findViewById(R.id.BlueButton);
        this.blueButton.setOnClickListener(this);
        // Must be set before changeARGBButotnState is first called, because that method deselects
        // currentChannelButton without a null check.
        this.currentChannelButton = this.allButton;

        this.textureMenu = (ImageScrollView) this.findViewById(R.id.TextureMenu);
        this.textureMenu.setListener(this);
        this.frameMenu = (ImageScrollView) this.findViewById(R.id.FrameMenu);
        this.frameMenu.setListener(this);
        this.vignetteMenu = (ImageScrollView) this.findViewById(R.id.VignetteMenu);
        this.vignetteMenu.setListener(this);

        this.helpIcon = (Button) this.findViewById(R.id.HelpIcon);
        this.helpIcon.setOnClickListener(this);
        this.helpLayout2 = (ViewGroup) this.findViewById(R.id.HelpLayout2);
        this.helpLayout2.setOnClickListener(this);

        this.findViewById(R.id.SaturationPlusBtn).setOnClickListener(this);
        this.findViewById(R.id.SaturationMinusBtn).setOnClickListener(this);
        this.findViewById(R.id.BrightnessPlusBtn).setOnClickListener(this);
        this.findViewById(R.id.BrightnessMinusBtn).setOnClickListener(this);
        this.findViewById(R.id.ContrastPlusBtn).setOnClickListener(this);
        this.findViewById(R.id.ContrastMinusBtn).setOnClickListener(this);
        this.findViewById(R.id.VignettePlusBtn).setOnClickListener(this);
        this.findViewById(R.id.VignetteMinusBtn).setOnClickListener(this);
        this.findViewById(R.id.TexturePlusBtn).setOnClickListener(this);
        this.findViewById(R.id.TextureMinusBtn).setOnClickListener(this);

    }

    /**
     * Same guard and commit pattern as commitTexture, applied to the vignette alpha.
     */
    public void commitVignette(boolean showMenu) {

        if (this.curReq == null || this.curReq.filterData.mFilter.mVignetteName == null || this.curReq.filterData.mFilter.mVignetteName.length() == 0)
            return;

        this.pushUndo(this.curReq.filterData.mFilter);
        this.curReq.filterData.mFilter.mVignetteAlpha = this.vignetteAlpha;
        this.requestFiltering();

        if (showMenu) {
            this.showMenuPanel(6);
        }
    }

    /**
     * Two points from (0,0) to (255,255) make a straight line, so a channel with this curve leaves
     * colours unchanged.
     */
    public ArrayList<CurvesPoint> defaultCurve() {
        final ArrayList<CurvesPoint> points = new ArrayList<CurvesPoint>();
        final CurvesPoint point1 = new CurvesPoint();
        point1.mX = 0;
        point1.mY = 0;
        points.add(point1);

        final CurvesPoint point2 = new CurvesPoint();
        point2.mX = 255;
        point2.mY = 255;
        points.add(point2);
        return points;
    }

    // 각 요소들의 초기 값을 저장한다.
    public void captureAdjustValues() {
        // Copies the filter into the pending fields so the next +/- step starts from the filter's
        // real value; for example, after an undo restores brightness 40, the next plus gives 60,
        // not a step from the older pending value.
        this.vignetteAlpha = this.curReq.filterData.mFilter.mVignetteAlpha;
        this.contrast = this.curReq.filterData.mFilter.mContrast;
        this.brightness = this.curReq.filterData.mFilter.mBrightness;
        this.textureAlpha = this.curReq.filterData.mFilter.mTextureAlpha;
        this.saturation = this.curReq.filterData.mFilter.mSaturation;
    }

    /**
     * Only flips the button and mirrors its state into the filter; the caller decides whether to
     * snapshot and refilter, and editType 9 is recorded without changing editGroup.
     */
    public void toggleBlackWhite() {
        this.editType = 9;
        this.bwButton.setSelected(!this.bwButton.isSelected());
        this.curReq.filterData.mFilter.mBWMode = this.bwButton.isSelected();

    }
    /**
     * Reads mBWMode into the button without touching the filter, the reverse direction of
     * toggleBlackWhite.
     */
    public void syncBlackWhiteButton(){
       this.bwButton.setSelected(this.curReq.filterData.mFilter.mBWMode);
    }

    /**
     * Texture names come from the FilterJsonReader items; when there are none the method returns
     * before adding even the "none" entry, and a thumbnail that fails to load is logged and left
     * out while the rest are still added.
     */
    public void loadTextureMenu() {

        this.filterItems = FilterManager.loadTextures(getApplicationContext());

        this.textureNames = new ArrayList<String>();
        final int filterListCount = this.filterItems.size();

        for (int i = 0; i < filterListCount; i++) {
            this.textureNames.add(this.filterItems.get(i).name);
        }

        if (this.textureNames == null || this.textureNames.isEmpty())
            return;

        // The "none" item always comes first and has no thumbnail, matching the default name set
        // in createFilterRequest.
        this.textureMenu.addMenuItem(null, "none");

        final int textureNameCount = this.textureNames.size();

        for (int i = 0; i < textureNameCount; i++) {
            try {

                final Bitmap resourceBitmap = ImageFileManager.getInstance(this).getCoverBitmap("texture_" + this.textureNames.get(i) + "_thumb",
                        Global.THUMBNAIL_SIZE, Global.THUMBNAIL_SIZE, false, false);
                this.textureMenu.addMenuItem(resourceBitmap, this.textureNames.get(i).toString());
            } catch (final Exception e) {
                Logger.error(this.logTag, "initTextureMene error", e);
            }
        }

        // Selection and slider visibility follow the filter, so a restored texture is highlighted
        // and keeps its alpha slider.
        String name = this.curReq.filterData.mFilter.mTextureName;

        this.textureMenu.setSelectView(name);

        if ("none".equals(name)) {
            this.textureSeekBarLayout.setVisibility(View.INVISIBLE);
        } else {
            this.textureSeekBarLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Same build as loadTextureMenu for vignettes: thumbnails are looked up as
     * "vignetting_<name>_thumb", with "none" first and the slider shown only for a real vignette.
     */
    public void loadVignetteMenu() {
        this.vignetteNames = new ArrayList<String>();
        this.vignetteNames.addAll(FilterManager.loadVignettes(getApplicationContext()));

        if (this.vignetteNames == null || this.vignetteNames.isEmpty())
            return;

        this.vignetteMenu.addMenuItem(null, "none");

        final int filterNamesCount = this.vignetteNames.size();

        for (int i = 0; i < filterNamesCount; i++) {
            try {
                Bitmap resourceBitmap = ImageFileManager.getInstance(this).getCoverBitmap("vignetting_" + this.vignetteNames.get(i) + "_thumb",
                        Global.THUMBNAIL_SIZE, Global.THUMBNAIL_SIZE, false, false);
                this.vignetteMenu.addMenuItem(resourceBitmap, this.vignetteNames.get(i).toString());
            } catch (final Exception e) {
                Logger.error(this.logTag, "Vigette image resource not found", e);
            }
        }

        String name = this.curReq.filterData.mFilter.mVignetteName;
        this.vignetteMenu.setSelectView(name);
        this.vignetteSeekBarLayout.setVisibility("none".equals(name) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Frames have no alpha slider, so only the menu entries and the current selection are set;
     * thumbnails use "frame_<name>_thumb".
     */
    public void loadFrameMenu() {
        this.frameNames = new ArrayList<String>();
        this.frameNames.addAll(FilterManager.loadFrames(getApplicationContext()));
        if (this.frameNames == null || this.frameNames.isEmpty())
            return;
        this.frameMenu.addMenuItem(null, "none");

        final int frameNamesCount = this.frameNames.size();
        for (int i = 0; i < frameNamesCount; i++) {
            try {
                final Bitmap resourceBitmap = ImageFileManager.getInstance(this).getCoverBitmap("frame_" + this.frameNames.get(i) + "_thumb",
                        Global.THUMBNAIL_SIZE, Global.THUMBNAIL_SIZE, false, false);
                this.frameMenu.addMenuItem(resourceBitmap, this.frameNames.get(i).toString());
            } catch (Exception e) {
                Logger.warn(this.logTag, "init frame menu failed" + e.toString());
            }
        }

        this.frameMenu.setSelectView(this.curReq.filterData.mFilter.mFrameName);
    }

    /**
     * The newest snapshot is applied only when its group matches the open panel; otherwise the
     * first press only opens that snapshot's panel, which sets editGroup, and pushes the snapshot
     * back, so the next press applies it.
     */
    public void undo() {
        FilterSlot slot = null;
        synchronized (this.undoStack) {
            final int undoStackLength = this.undoStack.size();
            if (this.undoStack != null && undoStackLength != 0) {
                slot = this.undoStack.get(undoStackLength - 1);
                this.undoStack.remove(undoStackLength - 1);
            }
        }
        if (slot != null) {
            if (slot.editGroup == this.editGroup) {
                // A clone is installed so the snapshot, which is discarded here, does not share
                // state with the filter that later edits will mutate.
                this.curReq.filterData.mFilter = (Filter) slot.filter.clone();
                this.captureAdjustValues();

                if(this.undoStack != null){
                    Logger.debug(this.logTag, "stack size : " + this.undoStack.size());
                }

                this.requestFiltering();
                // 9 resyncs the B/W button, because a restored snapshot may differ in mBWMode, and
                // then the panel of the undone group is reopened with the restored values.
                this.showMenuPanel(9);
                this.showMenuPanel(slot.editGroup);
            } else {
                this.showMenuPanel(slot.editGroup);
                this.pushUndo((Filter) slot.filter.clone());
            }
        } else {
            ToastManager.show(getApplicationContext(), R.string.editor_undo_stack_empty, Toast.LENGTH_SHORT);
            // With an empty stack, both tags reset to 0 and all panels close.
            this.editType = 0;
            this.editGroup = 0;
            this.showMenuPanel(0);
        }

    }

    /**
     * The first branch makes a second tap on the open menu button close its panel; the branches
     * below then match specific views, and the last six match the +/- buttons by id.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(this.currentMenuButton) && this.currentMenuButton.isSelected()) {
            this.showMenuPanel(0);
        } else if (v.equals(this.curvesButton)) {


            // showHelp is set only when the first help overlay was shown in onCreate, so the
            // curves help appears once, on the first visit to curves.
            if(this.showHelp){
                this.showHelp = false;
                helpLayout2.setVisibility(View.VISIBLE);
            }
            this.editGroup = 1;
            this.selectMenuButton(v, this.curveLayout);
            // Channel 0 follows the original button's reset; choosing All here reloads a curve and
            // sets editGroup to 1.
            if (this.curveView.getCurrentChannel() == 0) {
                this.changeARGBButotnState(this.allButton);
            }
        } else if (v.equals(this.adjustButton)) {
            this.selectMenuButton(v, this.adjustLayout);
        } else if (v.equals(this.vignetteButton)) {
            this.selectMenuButton(v, this.vignetteLayout);
        } else if (v.equals(this.textureButton)) {
            this.selectMenuButton(v, this.textureLayout);
        } else if (v.equals(this.frameButton)) {
            this.selectMenuButton(v, this.frameLayout);
        } else if (v.equals(this.allButton) || v.equals(this.redButton) || v.equals(this.greenButton) || v.equals(this.blueButton)) {
            this.changeARGBButotnState(v);
        } else if (v.equals(this.undoButton)) {
            this.undo();
        } else if (v.equals(this.originalButton)) {

            // Restores the snapshot taken before the first recorded edit and clears the history;
            // with an empty stack the filter is left as it is and only the panel, channel and
            // preview are reset.
            if (this.undoStack != null && !this.undoStack.isEmpty()) {
                FilterSlot slot = this.undoStack.get(0);
                this.curReq.filterData.mFilter = (Filter) slot.filter.clone();
                this.undoStack.clear();
                this.captureAdjustValues();
            }
            this.curveView.setCurrentChannel(0);
            this.showMenuPanel(0);
            this.requestFiltering();

        } else if (v.equals(this.bwButton)) {

            // Snapshot before the toggle so undo can restore the previous B/W state.
            this.pushUndo(this.curReq.filterData.mFilter);
            this.toggleBlackWhite();
            // request filtering
            this.requestFiltering();

        } else if (v.equals(this.helpLayout1)) {

            this.helpLayout1.setVisibility(View.GONE);
            this.helpLayout1.setOnClickListener(null);

        } else if (v.equals(this.helpIcon)) {
            this.helpLayout2.setVisibility(View.VISIBLE);
        } else if (v.equals(this.helpLayout2)) {
            this.helpLayout2.setVisibility(View.GONE);
        }

        else if (v.getId() == R.id.SaturationPlusBtn) {

            // Steps 0.2 within 0.0-2.0, clamped at the ends; for example 1.9 + 0.2 = 2.1 becomes
            // 2.0, and a press at the limit does nothing because the guard fails.
            if (this.saturation < 2.0f) {

                this.saturation += 0.2f;
                if (this.saturation > 2) {
                    this.saturation = 2.0f;
                }
                this.commitSaturation(true);
            }
        } else if (v.getId() == R.id.SaturationMinusBtn) {

            if (this.saturation > 0.0f) {

                this.saturation -= 0.2f;
                if (this.saturation < 0.0f) {
                    this.saturation = 0.0f;

                }
                this.commitSaturation(true);
            }
        } else if (v.getId() == R.id.BrightnessPlusBtn) {

            // Steps 20 within -100..100 and clamps; 90 + 20 = 110 becomes 100.
            if (this.brightness < 100) {

                this.brightness += 20;
                if (this.brightness > 100) {
                    this.brightness = 100;
                }
                this.commitBrightness(true);
            }
        } else if (v.getId() == R.id.BrightnessMinusBtn) {
            if (this.brightness > -100) {
                this.brightness -= 20;
                if (this.brightness < -100) {
                    this.brightness = -100;
                }
                this.commitBrightness(true);
            }
        } else if (v.getId() == R.id.ContrastPlusBtn) {
            // Contrast steps by 0.1 within 0.5..1.5, the slider's step.
            if (this.contrast < 1.5f) {
                this.contrast += 0.1f;
                if (this.contrast > 1.5f) {
                    this.contrast = 1.5f;
                }
                this.commitContrast(true);
            }
        } else if (v.getId() == R.id.ContrastMinusBtn) {
            if (this.contrast > 0.5f) {
                this.contrast -= 0.1f;
                if (this.contrast < 0.5f) {
                    this.contrast = 0.5f;
                }
                this.commitContrast(true);
            }
        } else if (v.getId() == R.id.VignettePlusBtn) {
            // Alpha steps 25 within 0-255 and clamps; 240 + 25 = 265 becomes 255, and 10 - 25 =
            // -15 becomes 0.
            if (this.vignetteAlpha < 255) {
                this.vignetteAlpha += 25;
                if (this.vignetteAlpha > 255) {
                    this.vignetteAlpha = 255;
                }

                this.commitVignette(true);
            }
        } else if (v.getId() == R.id.VignetteMinusBtn) {
            if (this.vignetteAlpha > 0) {
                this.vignetteAlpha -= 25;
                if (this.vignetteAlpha < 0) {
                    this.vignetteAlpha = 0;
                }
                this.commitVignette(true);
            }
        } else if (v.getId() == R.id.TexturePlusBtn) {

            if (this.textureAlpha < 255) {
                this.textureAlpha += 25;
                if (this.textureAlpha > 255) {
                    this.textureAlpha = 255;
                }
                this.commitTexture(true);
            }
        } else if (v.getId() == R.id.TextureMinusBtn) {

            if (this.textureAlpha > 0) {
                this.textureAlpha -= 25;
                if (this.textureAlpha < 0) {
                    this.textureAlpha = 0;
                }
                this.commitTexture(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.filter_editor_layout);

        // Without a current image there is nothing to edit: back to the main screen.
        if (FilterManager.getInstance(this).getImageName() == null) {
            this.goHome();
            finish();
            return;
        }

        // Order matters: the request must exist before initViews reads it, the restored render
        // needs the views, and the menus need both the views and the filter's names;
        // captureAdjustValues comes last so the pending fields match the loaded filter.
        this.loadFilterFromIntent();
        this.initViews();
        this.applyIfRestored();
        this.loadVignetteMenu();
        this.loadTextureMenu();
        this.loadFrameMenu();
        this.captureAdjustValues();

        // The first help overlay appears when guides are enabled in settings or when the one-time
        // flag under this class's tag is taken.
        if (AppSettings.getInstance(this).isShowGuides() || AppSettings.getInstance(this).takeOneTimeFlag(this.logTag)) {
            this.showHelp = true;
            this.helpLayout1 = (ViewGroup) this.findViewById(R.id.HelpLayout1);
            this.helpLayout1.setVisibility(View.VISIBLE);
            this.helpLayout1.setOnClickListener(this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the last filtered result and every menu thumbnail; the shared source bitmap is
        // protected by recycleStaleBitmap's check.
        this.recycleStaleBitmap();

        this.recycleThumbnails(this.vignetteMenu);
        this.recycleThumbnails(this.textureMenu);
        this.recycleThumbnails(this.frameMenu);

        System.gc();
    }

    @Override
    public void onFunctionButtonClick(View v) {

        // Disables the tapped button so a second tap cannot start the save screen twice; onResume
        // makes the header's function button clickable again.
        if (v != null)
            v.setClickable(false);

        this.showMenuPanel(0);
        // Drops this activity's pending render requests before leaving, so no result arrives for a
        // screen that is no longer in front.
        FilterManager.getInstance(this).removeRequest(this);
        final Intent intent = new Intent(this, FilterSavePreviewActivity.class);
        intent.putExtra("FILTER_DATA", this.curReq.filterData);

        // An unchanged filter tells the save screen that no filtered bitmap exists; that path
        // first checks that the bitmap on screen is still usable and finishes instead when it is
        // missing or recycled.
        if (this.curReq.filterData.mFilter.equals(this.originalFilter)) {

            final BitmapDrawable drawable = (BitmapDrawable) this.filteringImageView.getDrawable();
            if (drawable.getBitmap() == null || drawable.getBitmap().isRecycled()) {
                Logger.warn(this.logTag, "원본 이미지 손상... 나오면 버그임.. 소스라인 482번");
                this.finish();
                return;
            }
            intent.putExtra("FILTERED_BITMAP", false);
        } else {
            intent.putExtra("FILTERED_BITMAP", true);
        }

        this.startActivity(intent);
    }

    @Override
    public void onPreviousButtonClick(View v) {
        this.finish();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only user drags update the pending fields; the mappings are progress - 100 for
        // brightness (150 gives 50), progress * 0.1 + 0.5 for contrast (7 gives 1.2) and progress
        // / 100 for saturation (150 gives 1.5), and alpha is used as is.
        if (fromUser) {
            if (seekBar.equals(this.brightnessSeekBar)) {
                this.brightness = progress - 100;
            } else if (seekBar.equals(this.contrastSeekBar)) {
                this.contrast = progress * 0.1f + 0.5f;
            } else if (seekBar.equals(this.vignetteSeekBar)) {
                this.vignetteAlpha = progress;
            } else if (seekBar.equals(this.textureSeekBar)) {
                this.textureAlpha = progress;
            } else if (seekBar.equals(this.saturationSeekBar)) {
                this.saturation = progress / 100.0f;
            }
        }

    }

    @Override
    protected void onResume() {
        // Re-shows the preview when returning from the save screen; both views are null-checked
        // because onCreate can finish before initViews runs.
        if (this.filteringImageView != null) {
            this.filteringImageView.setVisibility(View.VISIBLE);
        }

        if (this.titleHeader != null) {
            this.titleHeader.setFunctionButtonClickable(true);
        }

        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // The value is committed once, when the drag ends, so a whole drag adds a single undo step
        // and a single render.
        if (seekBar.equals(this.brightnessSeekBar)) {
            this.commitBrightness(false);
        } else if (seekBar.equals(this.contrastSeekBar)) {
            this.commitContrast(false);
        } else if (seekBar.equals(this.vignetteSeekBar)) {
            this.commitVignette(false);
        } else if (seekBar.equals(this.textureSeekBar)) {
            this.commitTexture(false);
        } else if (seekBar.equals(this.saturationSeekBar)) {
            this.commitSaturation(false);
        }
    }

    @Override
    public void onTitleTextClick(View v) {
    }

    /**
     * Only touches that no view consumed arrive here; while the curves panel is open they are
     * shifted from window coordinates into the curve view's own coordinates and forwarded to it,
     * and otherwise they are consumed.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (this.curvesButton.isSelected()) {
            final int[] location = new int[2];
            this.curveView.getLocationInWindow(location);
            event.offsetLocation(-location[0], -location[1]);
            return this.curveView.onTouchEvent(event);
        } else {
            return true;
        }
    }

}
