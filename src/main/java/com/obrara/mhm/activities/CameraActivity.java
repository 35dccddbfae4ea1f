/*
 * Runs a custom camera screen: a SurfaceView preview driven by a CameraController, with buttons
 * for capture, flash, front/rear switching, aspect ratio, grid and touch mode, plus a zoom seek
 * bar and a gallery button. onCreate reads settings and calls setupViews, which sizes the preview
 * and creates the controller. onResume opens the device through initCamera and starts the preview,
 * and onPause and surfaceDestroyed stop and release it again. The capturing flag is shared by key
 * handling, clicks and pause, so one capture request is made at a time. onPictureTaken hands the
 * bytes to a background save task behind a progress dialog. The rotation field, which this class
 * only reads, drives icon rotation, toast orientation and the aspect-ratio choices.
 */
package com.obrara.mhm.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obrara.mhm.LocationTracker;
import com.obrara.mhm.R;
import com.obrara.mhm.camera.CameraConfigurator;
import com.obrara.mhm.camera.CameraController;
import com.obrara.mhm.camera.CaptureListener;
import com.obrara.mhm.settings.AppSettings;
import com.obrara.mhm.concurrent.pool.BackgroundExecutor;
import com.obrara.mhm.view.ToastManager;
import com.obrara.mhm.view.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, CaptureListener {
    final String logTag = CameraActivity.class.getSimpleName();

    /**
     * Orientation code read by rotateViews, showMessage, onPictureTaken and the aspect-ratio
     * toggle; values 1 and 3 are treated as the sideways cases in each of them.
     */
    int rotation = 0;
    // 1: square, 2: 3:4, 3: 4:3
    int aspectRatioMode = 3;
    OrientationEventListener orientationListener;
    CameraController cameraController;

    private ViewGroup loadPictureBtn;
    View takePictureBtn, helpLayout;
    int cameraMode;
    private View touchBtnLayout, flashBtnLayout, gridBtnLayout, frontBtnLayout, aspectRatioBtnLayout;

    private RelativeLayout bottomBlind, touchLayout;
    private LinearLayout topBlind;
    private ImageView gridImage;

    private View takePictureBtnCamera, touchIcon;

    Handler handler = new Handler();

    /**
     * Guards the one-time flash-mode caching in onResume, because flashModes is appended to and
     * would gain duplicates on every resume otherwise.
     */
    private boolean initialized = false;
    boolean imagePickMode = false;

    /**
     * Set when a capture is requested and reset in onPause and on camera switch. While it is set,
     * dispatchKeyEvent swallows all keys and further capture requests are ignored.
     */
    boolean capturing = false;

    private ImageView touchBtn, flashBtn, gridBtn, frontBtn;
    ImageView aspectRatioBtn;

    private ImageView focusImage;
    private SurfaceView cameraView;
    private SurfaceHolder surfaceHolder;

    /**
     * Angle the last rotateViews animations ended at, used as the start angle of the next ones so
     * the icons turn from where they are.
     */
    private float currentRotation = 0.0f;
    boolean saving = false;
    boolean saveOriginalImage = false;

    // 0: back camera, 1: front camera
    private int cameraFacing = 0;
    /**
     * Index into flashModes for the current mode, kept in range by the wrap in onClick.
     */
    private int flashIndex = 0;

    boolean flipPreview = false;

    /**
     * Flash mode codes reported by the controller, filled once on the first resume;
     * updateFlashIcon shows what each code means.
     */
    private List<Integer> flashModes = new ArrayList<Integer>();

    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private VerticalSeekBar zoomSeekBar;

    // ////////////////////////////////////////////////////////////////////////////
    // Life-cycle
    // ////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        final Intent intent = getIntent();
        if (intent != null) {
            // Defaults to false when the extra is absent; with no intent the field keeps its false
            // initializer.
            imagePickMode = intent.getBooleanExtra("image_pick", false);
        }

        LocationTracker.getInstance(this).requestLocation(false);

        AppSettings settingHelper = AppSettings.getInstance(this);
        cameraMode = settingHelper.getImageSize();

        SharedPreferences sp = getSharedPreferences("MHM", MODE_PRIVATE);
        saveOriginalImage = sp.getBoolean("SAVE_ORIGINAL_IMAGE", false);

        setupViews();

        // The help overlay appears when guides are enabled, or once through the one-time flag
        // keyed by this class's simple name. Because || short-circuits, takeOneTimeFlag is not
        // called while guides are on.
        if (AppSettings.getInstance(this).isShowGuides() || AppSettings.getInstance(this).takeOneTimeFlag(logTag)) {
            helpLayout.setVisibility(View.VISIBLE);
            helpLayout.setOnClickListener(new HideOverlayClickListener(this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops sensor updates and drops the reference; onPause only disables the listener.
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume keys step the zoom by one only for the back camera with zoom support, but
                // they are reported as handled either way.
                if (cameraController.isZoomSupported() && cameraFacing == 0) {
                    zoomSeekBar.setProgressAndThumb(zoomSeekBar.getProgress() - 1);
                }
                handled = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (cameraController.isZoomSupported() && cameraFacing == 0) {
                    zoomSeekBar.setProgressAndThumb(zoomSeekBar.getProgress() + 1);
                }
                handled = true;
                break;
            case KeyEvent.KEYCODE_CAMERA:
                // The hardware camera key takes a picture unless a capture is already pending.
                if (!capturing) {
                    capturing = true;
                    cameraController.takePicture();
                }
                handled = true;
                break;
        }

        // The non-short-circuit | makes super.onKeyDown run even for keys handled above, and the
        // result is true if either one handled the key.
        return handled | super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While a capture is pending, every key event is consumed here before it reaches onKeyDown
        // or any view.
        if (capturing) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The camera is stopped and released on every pause so the device is not held while
        // paused; onResume reopens it.
        stopPreview();
        releaseCamera();

        // Capture state, buttons and the focus blink are reset so the screen works again after
        // resume even if a capture was interrupted.
        capturing = false;
        takePictureBtn.setClickable(true);
        loadPictureBtn.setClickable(true);
        focusImage.setVisibility(View.GONE);
        focusImage.clearAnimation();

        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        saving = false;

        // The runnable runs 500 ms later on the button's message queue, after this method and the
        // camera reopen below have finished.
        takePictureBtn.postDelayed(new EnableOrientationRunnable(this), 500);
        initCamera();

        if (!initialized) {
            initialized = true;

            // cache camera flash modes
            List<Integer> cameraFlashModes = cameraController.getFlashModes();
            if (cameraFlashModes != null) {
                flashModes.addAll(cameraFlashModes);
            }

            // setup flash icon
            if (!flashModes.isEmpty()) {
                flashBtn.setVisibility(View.VISIBLE);

                // Restores the saved flash mode by its position in flashModes; for modes [1, 2, 3]
                // with saved mode 3 this gives index 2. If no entry matches, flashIndex keeps its
                // earlier value, 0 on the first run.
                int index = 0;
                for (Integer flashMode : flashModes) {
                    if (flashMode == AppSettings.getInstance(this).getFlashMode()) {
                        flashIndex = index;
                        break;
                    }
                    ++index;
                }
                updateFlashIcon();
            } else {
                flashBtn.setVisibility(View.GONE);
            }

            // setup front/rear toggle button
            if (CameraConfigurator.isLegacyDevice() || CameraController.getNumberOfCameras() > 1) {
                // Shown on legacy devices or when more than one camera exists; otherwise it stays
                // GONE from setupViews.
                frontBtn.setVisibility(View.VISIBLE);
            }
        }

        // Preview is started here and again in surfaceChanged once the surface is ready.
        startPreview();
        takePictureBtn.setClickable(true);
        loadPictureBtn.setClickable(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.gc();
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Interface: SurfaceHolder.Callback
    // ////////////////////////////////////////////////////////////////////////////
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The holder is attached before starting, so the preview has a target surface each time
        // the surface size or format changes.
        cameraController.setPreviewDisplay(holder);
        startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops and releases before detaching the display, in the same order as onPause, so the
        // camera is not left running against a destroyed surface.
        stopPreview();

        releaseCamera();
        cameraController.setPreviewDisplay(null);
    }

    private Animation createRotateAnimation(final View target, float aRotation) {
        target.clearAnimation();
        // The pivot is the view centre, from halving width and height by a right shift, so a 100 x
        // 60 view turns about (50, 30); the start angle is the last applied rotation.
        RotateAnimation rotateAnimation = new RotateAnimation(currentRotation, aRotation, target.getWidth() >> 1, target.getHeight() >> 1);
        rotateAnimation.setDuration(500);
        // fillAfter keeps the end angle after the 500 ms animation instead of letting the view
        // snap back.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setFillEnabled(true);
        return rotateAnimation;
    }

    void showMessage(int aMessageId, int aDuration) {
        // Sideways orientations use a rotated toast so the message lines up with the rotated
        // icons.
        if (rotation == 1 || rotation == 3) {
            ToastManager.showRotated(getApplicationContext(), aMessageId, aDuration);
        } else {
            ToastManager.show(getApplicationContext(), aMessageId, aDuration);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Utilities
    // ////////////////////////////////////////////////////////////////////////////
    private void setupViews() {
        // Width and height are taken as the longer and shorter screen sides, so the layout math
        // below assumes landscape whatever the metrics report.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenWidth, screenHeight, sideBarWidth;
        if (metrics.heightPixels < metrics.widthPixels) {
            screenWidth = metrics.widthPixels;
        } else {
            screenWidth = metrics.heightPixels;
        }

        if (metrics.heightPixels < metrics.widthPixels) {
            screenHeight = metrics.heightPixels;
        } else {
            screenHeight = metrics.widthPixels;
        }

        // camera preview
        cameraView = (SurfaceView) findViewById(R.id.CameraView);
        cameraView.setClickable(true);
        ViewGroup.LayoutParams cameraLayoutParams = cameraView.getLayoutParams();

        // Side bars of 44 dp and 67 dp are reserved for controls; on a 1920 x 1080 screen at
        // density 3 they are 132 and 201 px, leaving 1587 px.
        int leftBarWidth = (int) (44 * metrics.density);
        int rightBarWidth = (int) (67 * metrics.density);
        int cameraWidth, cameraHeight;
        // On devices matching this check the preview is 80% of the height-fitted 4:3 size and does
        // not account for the side bars.
        if (CameraConfigurator.isLgF100Or200()) {
            cameraWidth = (int) ((screenHeight * (4.0f / 3)) * 0.8f);
            cameraHeight = (int) ((screenHeight) * 0.8f);
        } else {
            // The preview is 4:3 and fits whichever side is tighter. With a height of 1080 against
            // 1587 * 0.75 = 1190, the height limits it, giving 1440 x 1080; a taller screen uses
            // the full free width and three quarters of it as the height.
            if (screenHeight < (screenWidth - leftBarWidth - rightBarWidth) * 0.75f) {
                cameraWidth = (int) (screenHeight * (4.0f / 3));
                cameraHeight = screenHeight;
            } else {
                cameraWidth = screenWidth - leftBarWidth - rightBarWidth;
                cameraHeight = (int) (cameraWidth * 0.75f);
            }
            sideBarWidth = (screenWidth - cameraLayoutParams.height) >> 1;
        }
        cameraLayoutParams.width = cameraWidth;
        cameraLayoutParams.height = cameraHeight;
        // The blind width is half of what remains after the preview height and the bar difference;
        // in the example (1920 - 1080 - 69) >> 1 = 385 px.
        sideBarWidth = (screenWidth - cameraLayoutParams.height - (rightBarWidth - leftBarWidth)) >> 1;

        topBlind = (LinearLayout) findViewById(R.id.TopBlind);
        ViewGroup.LayoutParams topBlindParam = topBlind.getLayoutParams();
        // Both blinds get this width, and the aspect-ratio toggle darkens them in square mode.
        topBlindParam.width = sideBarWidth;
        bottomBlind = (RelativeLayout) findViewById(R.id.BottomBlind);
        ViewGroup.LayoutParams bottomBlindParam = bottomBlind.getLayoutParams();
        bottomBlindParam.width = sideBarWidth;

        // focus indicator
        focusImage = (ImageView) findViewById(R.id.Focus);
        focusImage.setVisibility(View.GONE);

        // buttons
        takePictureBtn = findViewById(R.id.TakePictureBtn);
        takePictureBtn.setOnClickListener(this);

        takePictureBtnCamera = findViewById(R.id.TakePictureBtnCamera);

        touchIcon = findViewById(R.id.CameraTouchIcon);

        // flash toggle
        flashBtn = (ImageView) findViewById(R.id.CameraFlashBtn);
        flashBtn.setOnClickListener(this);
        flashBtn.setVisibility(View.GONE);

        // front/rear toggle
        frontBtn = (ImageView) findViewById(R.id.CameraFrontBtn);
        frontBtn.setOnClickListener(this);
        frontBtn.setVisibility(View.GONE);

        // aspect ratio toggle
        aspectRatioBtn = (ImageView) findViewById(R.id.CameraAspectRatioBtn);
        aspectRatioBtn.setOnClickListener(this);

        // prepare & setup native camera preview
        surfaceHolder = cameraView.getHolder();
        surfaceHolder.addCallback(this);
        // Push buffers is the surface type camera previews need on older platform versions; newer
        // versions ignore this call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        touchBtnLayout = findViewById(R.id.CameraTouchBtnLayout);
        flashBtnLayout = findViewById(R.id.CameraFlashBtnLayout);
        gridBtnLayout = findViewById(R.id.CameraGridBtnLayout);
        frontBtnLayout = findViewById(R.id.CameraFrontBtnLayout);
        aspectRatioBtnLayout = findViewById(R.id.CameraAspectRatioBtnLayout);

        // Built once here; onPause disables it and onDestroy disables it and drops it.
        orientationListener = new CameraOrientationListener(this, this, SensorManager.SENSOR_DELAY_UI);

        // camera controller / listener
        cameraController = new CameraController(metrics);
        cameraController.setCaptureListener(this);

        touchBtn = (ImageView) findViewById(R.id.CameraTouchBtn);
        touchBtn.setOnClickListener(this);

        gridBtn = (ImageView) findViewById(R.id.CameraGridBtn);
        gridBtn.setOnClickListener(this);

        gridImage = (ImageView) findViewById(R.id.CameraGridImage);

        touchLayout = (RelativeLayout) findViewById(R.id.CameraTouchLayout);

        // The touch layer and the grid overlay start at exactly the preview size; the aspect-ratio
        // toggle later changes only their widths.
        touchLayout.getLayoutParams().width = cameraWidth;
        touchLayout.getLayoutParams().height = cameraHeight;
        gridImage.getLayoutParams().width = cameraWidth;
        gridImage.getLayoutParams().height = cameraHeight;

        loadPictureBtn = (RelativeLayout) findViewById(R.id.LoadPictureBtn);
        // loadPictureListener is a field initialised when the instance is constructed, so it is
        // already set here even though it is declared at the end of the class.
        loadPictureBtn.setOnClickListener(loadPictureListener);

        // close camera activity
        View backBtn = findViewById(R.id.BackBtn);
        backBtn.setOnClickListener(new CameraCloseClickListener(this));

        // Restores the saved grid state; only the on state needs applying here.
        if (AppSettings.getInstance(this).isGridOn()) {
            gridBtn.setImageResource(R.drawable.camera_btn_grid_selected);
            gridImage.setVisibility(View.VISIBLE);
        }

        // view zoom
        zoomSeekBar = (VerticalSeekBar) findViewById(R.id.camera_view_zoom_seekbar);

        // preapre help layout
        helpLayout = findViewById(R.id.HelpLayout);
        // The help overlay's left padding is the blind width less 10 px, with its existing bottom
        // padding kept; 385 gives 375.
        sideBarWidth -= 10;
        helpLayout.setPadding(sideBarWidth, 0, 0, helpLayout.getPaddingBottom());
    }

    /**
     * setup rotate animation & apply
     */
    final void rotateViews() {
        // Without window focus nothing is animated now; a CameraRefreshRunnable is posted to run
        // one second later instead.
        if (!hasWindowFocus()) {
            handler.postDelayed(new CameraRefreshRunnable(this), 1000);
            return;
        }

        // Maps rotation to a target angle; any value outside 0 to 3 keeps the -90 default.
        float aRotation = -90.0f;
        switch (rotation) {
            case 0:
                aRotation = 0.0f;
                break;
            case 1:
                aRotation = -90.0f;
                break;
            case 2:
                aRotation = -180.0f;
                break;
            case 3:
                aRotation = -90.0f;
                break;
        }

        takePictureBtnCamera.startAnimation(createRotateAnimation(takePictureBtnCamera, aRotation));
        loadPictureBtn.startAnimation(createRotateAnimation(loadPictureBtn, aRotation));
        aspectRatioBtnLayout.startAnimation(createRotateAnimation(aspectRatioBtnLayout, aRotation));
        frontBtnLayout.startAnimation(createRotateAnimation(frontBtnLayout, aRotation));
        flashBtnLayout.startAnimation(createRotateAnimation(flashBtnLayout, aRotation));
        touchIcon.startAnimation(createRotateAnimation(touchIcon, aRotation));
        gridBtnLayout.startAnimation(createRotateAnimation(gridBtnLayout, aRotation));
        touchBtnLayout.startAnimation(createRotateAnimation(touchBtnLayout, aRotation));
        // Stored after all eight animations have started, so each of them began from the same
        // previous angle.
        currentRotation = aRotation;
    }

    /**
     * open camera & change camera mode
     */
    private void initCamera() {
        // open camera
        boolean retVal = cameraController.openDevice(cameraFacing);
        // check camera open result camera
        if (!retVal) {
            // If the device fails to open, a toast is shown and the activity closes; the return
            // skips the zoom setup, which queries the controller.
            ToastManager.show(getApplicationContext(), R.string.create_camera_fail, Toast.LENGTH_SHORT);
            finish();
            return;
        }

        // check front/rear camera flip
        if (cameraFacing != 0) {
            // Only the front camera on a standard device sets the flip flag; the back camera and
            // other devices never do.
            if (CameraConfigurator.isStandardDevice()) {
                flipPreview = true;
            } else {
                flipPreview = false;
            }
        } else {
            flipPreview = false;
        }

        // Zoom is offered for the back camera only. Progress is reset to 0 before setMax so the
        // bar starts unzoomed after each reopen.
        if (cameraController.isZoomSupported() && cameraFacing == 0) {
            zoomSeekBar.setVisibility(View.VISIBLE);

            zoomSeekBar.setProgress(0);
            zoomSeekBar.setMax(cameraController.getMaxZoom());
            zoomSeekBar.setOnSeekBarChangeListener(new CameraSeekListener(this));
        } else {
            zoomSeekBar.setVisibility(View.GONE);
        }
    }

    final void startPreview() {
        cameraController.startPreview(this);

        if (flashBtn.getVisibility() == View.VISIBLE) {
            flashBtn.postDelayed(new CameraDeferredRunnable(this), 1000);
        }
    }

    private void stopPreview() {
        if (cameraController != null) {
            cameraController.stopPreview();
        }
    }

    private void releaseCamera() {
        if (cameraController != null) {
            cameraController.releaseDevice();
        }
    }

    /**
     * Expects flashModes to be non-empty with flashIndex in range; a code other than 1, 2 or 3
     * leaves the icon as it was.
     */
    private void updateFlashIcon() {
        // flash modes: 1 off, 2 auto, 3 on
        if (flashModes.get(flashIndex).intValue() == 1) {
            flashBtn.setImageResource(R.drawable.btn_drawable_camera_flash_off);
        } else if (flashModes.get(flashIndex).intValue() == 3) {
            flashBtn.setImageResource(R.drawable.btn_drawable_camera_flash_on);
        } else if (flashModes.get(flashIndex).intValue() == 2) {
            flashBtn.setImageResource(R.drawable.btn_drawable_camera_flash_auto);
        }
    }

    /**
     * The icon is updated before the same mode is passed to the controller, so both follow
     * flashIndex.
     */
    final void applyFlashMode() {
        updateFlashIcon();
        cameraController.setFlashMode(flashModes.get(flashIndex));
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Interface: CaptureListener
    // ////////////////////////////////////////////////////////////////////////////
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The progress dialog is reconfigured for the save and is indeterminate when the device is
        // sideways; saving is cleared again in onResume.
        if (progressDialog != null) {
            progressDialog.hide();
        }
        progressDialog.setCancelable(false);
        progressDialog.setTitle(R.string.file_saving);

        if (rotation == 1 || rotation == 3) {
            progressDialog.setIndeterminate(true);
        } else {
            progressDialog.setIndeterminate(false);
        }

        progressDialog.show();
        saving = true;

        // Saving runs on the shared background executor, off the UI thread; the task receives this
        // activity, the picture bytes and the camera.
        BackgroundExecutor.getInstance().execute(new PictureSaveTask(this, data, camera));
    }

    @Override
    public void onBeforeCapture() {
        // Stops the focus blink started by the capture click before the shot is taken.
        focusImage.clearAnimation();
        focusImage.setVisibility(View.GONE);
    }

    // ////////////////////////////////////////////////////////////////////////////
    // UI event handling: View.OnClickListener
    // ////////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        if (v.equals(takePictureBtn)) {
            // Both buttons are disabled before the capturing check, so even a repeated tap leaves
            // them off until a pause, a resume or a camera switch re-enables them.
            v.setClickable(false);
            loadPictureBtn.setClickable(false);
            if (!capturing) {
                capturing = true;
                cameraController.takePicture();

                focusImage.setVisibility(View.VISIBLE);

                Animation an = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink_ani);
                focusImage.startAnimation(an);

            }
        } else if (v.equals(flashBtn)) {
            // Cycles through flashModes and wraps around: with three modes, index 2 becomes 3,
            // which is past size - 1, so it resets to 0. The choice is saved before it is applied.
            ++flashIndex;
            if (flashIndex > flashModes.size() - 1) {
                flashIndex = 0;
            }

            AppSettings.getInstance(this).setFlashMode(flashModes.get(flashIndex));
            applyFlashMode();
        } else if (v.equals(frontBtn)) {
            // A pending capture is abandoned on a camera switch, so the capture state and the
            // focus blink are reset first.
            capturing = false;
            takePictureBtn.setClickable(true);
            loadPictureBtn.setClickable(true);
            focusImage.setVisibility(View.GONE);
            focusImage.clearAnimation();

            if (cameraFacing == 0) {
                cameraFacing = 1;

                if (flashBtn.getVisibility() == View.VISIBLE) {
                    // The front camera hides flash as INVISIBLE, which keeps its space, rather
                    // than GONE.
                    flashBtn.setVisibility(View.INVISIBLE);
                }
            } else {
                cameraFacing = 0;
                if (!flashModes.isEmpty()) {
                    flashBtn.setVisibility(View.VISIBLE);
                    rotateViews();
                }
            }

            // The old device must be stopped and released before initCamera opens the one for the
            // new cameraFacing.
            stopPreview();
            releaseCamera();

            initCamera();
            startPreview();
        } else if (v.equals(aspectRatioBtn)) {
            // Sideways orientations toggle between square (1) and 3:4 (2), and other orientations
            // between square and 4:3 (3); any non-square mode switches to square, and square mode
            // darkens the blinds.
            if (rotation == 1 || rotation == 3) {
                if (aspectRatioMode == 1) {
                    aspectRatioMode = 2;
                    aspectRatioBtn.setImageResource(R.drawable.btn_drawable_camera_ratio_34);

                    topBlind.setBackgroundResource(android.R.color.transparent);
                    bottomBlind.setBackgroundResource(android.R.color.transparent);
                } else {
                    aspectRatioMode = 1;
                    aspectRatioBtn.setImageResource(R.drawable.btn_drawable_camera_ratio_11);

                    topBlind.setBackgroundResource(R.color.alpha_black);
                    bottomBlind.setBackgroundResource(R.color.alpha_black);
                }
            } else {
                if (aspectRatioMode == 1) {
                    aspectRatioMode = 3;
                    aspectRatioBtn.setImageResource(R.drawable.btn_drawable_camera_ratio_43);

                    topBlind.setBackgroundResource(android.R.color.transparent);
                    bottomBlind.setBackgroundResource(android.R.color.transparent);
                } else {
                    aspectRatioMode = 1;
                    aspectRatioBtn.setImageResource(R.drawable.btn_drawable_camera_ratio_11);

                    topBlind.setBackgroundResource(R.color.alpha_black);
                    bottomBlind.setBackgroundResource(R.color.alpha_black);
                }
            }
            // Square mode sets the overlay width to its height; otherwise the width is height *
            // 4/3, so a height of 1080 px gives 1440 px.
            if (aspectRatioMode == 1) {
                touchLayout.getLayoutParams().width = touchLayout.getLayoutParams().height;
                gridImage.getLayoutParams().width = gridImage.getLayoutParams().height;
            } else {
                touchLayout.getLayoutParams().width = (int) (touchLayout.getLayoutParams().height * 1.3333334f);
                gridImage.getLayoutParams().width = (int) (gridImage.getLayoutParams().height * 1.3333334f);
            }
            // The layout params were changed in place, so a layout pass must be requested before
            // they take effect.
            touchLayout.requestLayout();
            gridImage.requestLayout();
        } else if (v.equals(gridBtn)) {
            if (gridImage.getVisibility() == View.VISIBLE) {
                gridBtn.setImageResource(R.drawable.camera_btn_grid);
                gridImage.setVisibility(View.GONE);
            } else {
                gridBtn.setImageResource(R.drawable.camera_btn_grid_selected);
                gridImage.setVisibility(View.VISIBLE);
            }
            // The saved grid flag follows the visibility that was just set.
            AppSettings.getInstance(this).setGridOn(gridImage.getVisibility() == View.VISIBLE ? true : false);
        } else if (v.equals(touchBtn)) {
            // Touch mode attaches touchListener to the preview and shows the touch layer; turning
            // it off removes the listener and hides the layer as INVISIBLE.
            if (touchLayout.getVisibility() == View.VISIBLE) {
                touchBtn.setImageResource(R.drawable.camera_btn_touch);
                cameraView.setOnClickListener(null);
                touchLayout.setVisibility(View.INVISIBLE);
            } else {
                touchBtn.setImageResource(R.drawable.camera_btn_touch_selected);
                cameraView.setOnClickListener(touchListener);
                touchLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Both listeners are created with the instance, before onCreate, so setupViews and the touch
     * toggle can use them.
     */
    private View.OnClickListener touchListener = new CameraCaptureClickListener(this);

    private View.OnClickListener loadPictureListener = new CameraGalleryClickListener(this);
}
