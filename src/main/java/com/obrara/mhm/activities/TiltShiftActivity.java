/*
 * Lets the user place a circular or linear tilt-shift region over the current image and previews
 * the blurred result. On save it stores both shapes' geometry in the default preferences and hands
 * the result to FilterManager. The original bitmap comes from FilterManager's tilt-shift copy;
 * applyTiltShift combines it with sourceBitmap for the active shape, after rescaling the shape
 * between view and image sizes. Tilt type 0 means none, 1 circle and 2 rectangle; the buttons
 * switch the type and refresh the preview. Help overlays appear when guides are enabled or on the
 * one-time flag.
 */
package com.obrara.mhm.activities;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.obrara.mhm.R;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.settings.AppSettings;
import com.obrara.mhm.tiltshift.CircleTiltSettings;
import com.obrara.mhm.tiltshift.CircleTool;
import com.obrara.mhm.tiltshift.LineGridTool;
import com.obrara.mhm.tiltshift.LineTiltSettings;
import com.obrara.mhm.tiltshift.TiltShiftHelper;
import com.obrara.mhm.utilities.BitmapDiskCache;
import com.obrara.mhm.utilities.BitmapMemoryCache;
import com.obrara.mhm.view.ImageRatioLayout;
import com.obrara.mhm.view.SpinnerHeaderListener;
import com.obrara.mhm.view.SpinnerHeaderView;
import com.obrara.mhm.view.TiltShiftView;

public class TiltShiftActivity extends BaseActivity {
	private final String logTag = TiltShiftActivity.class.getSimpleName();
	
	/**
	 * Records whether each help overlay was shown; switching shape while the other shape's help
	 * was shown brings up the help for the new shape.
	 */
	private boolean rectangleHelpShown;
	private boolean circleHelpShown;

	private View.OnClickListener helpDismissListener = new TiltShiftDismissListener(this);

	private SpinnerHeaderListener headerClickListener = new TiltShiftToolbarListener(this);
	private SpinnerHeaderView titleHeader;
	ViewGroup circleHelpLayout;
	ViewGroup rectangleHelpLayout;
	View helpLayout;

	private ToggleButton directionToggle;
	
	TiltShiftView tiltShiftView;
	View circleButton;
	View rectangleButton;
	View xButton;

	private SeekBar saturationSeekBar;
	private ImageView resultView;
	
	/**
	 * The preview bitmap is owned here until saveTiltSettings hands it to FilterManager. onDestroy
	 * recycles it unless it is the same object FilterManager returns from getTiltShiftHigh.
	 */
	private Bitmap resultBitmap;
	Bitmap originalBitmap;
	Bitmap sourceBitmap;

	/**
	 * Each call recycles the previous preview and reads the active shape's geometry and direction.
	 * It then rescales that geometry using the original bitmap's size and the view's size, and
	 * renders a new preview from originalBitmap and sourceBitmap.
	 */
	final void applyTiltShift(){
		if (resultBitmap != null && !resultBitmap.isRecycled()) {
			resultBitmap.recycle();
		}
		if (tiltShiftView.getTiltShape() instanceof CircleTool) {
			CircleTiltSettings circleSettings = new CircleTiltSettings();
			circleSettings.center.x = ((CircleTool)tiltShiftView.getTiltShape()).center.x;
			circleSettings.center.y = ((CircleTool)tiltShiftView.getTiltShape()).center.y;
			circleSettings.innerRadius = ((CircleTool) tiltShiftView.getTiltShape()).innerRadius;
			circleSettings.outerRadius = ((CircleTool) tiltShiftView.getTiltShape()).outerRadius;
			circleSettings.direction = tiltShiftView.getTiltShape().direction;
			
			circleSettings.rescale(originalBitmap.getWidth(), originalBitmap.getHeight(), tiltShiftView.getWidth(), tiltShiftView.getHeight(), this);
			resultBitmap = TiltShiftHelper.applyTiltShift(originalBitmap, sourceBitmap, circleSettings);
		} else if (tiltShiftView.getTiltShape() instanceof LineGridTool) {
			LineTiltSettings lineSettings = new LineTiltSettings();
			lineSettings.points = ((LineGridTool)tiltShiftView.getTiltShape()).getTransformedPoints();
			lineSettings.direction = tiltShiftView.getTiltShape().direction;
			
			lineSettings.rescale(originalBitmap.getWidth(), originalBitmap.getHeight(), tiltShiftView.getWidth(), tiltShiftView.getHeight(), this);
			resultBitmap = TiltShiftHelper.applyTiltShift(originalBitmap, sourceBitmap, lineSettings);
		}
		resultView.setImageBitmap(resultBitmap);
	}

	/**
	 * save settings and finish
	 */
	final void saveTiltSettings(){
		// Both shapes are saved, whatever type is active.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

		editor.putInt("TiltShiftType", this.tiltShiftView.getTiltType());

		CircleTool circle = (CircleTool)tiltShiftView.circleShape;
		editor.putFloat("CircleCenterX", circle.center.x);
		editor.putFloat("CircleCenterY", circle.center.y);
		editor.putFloat("CircleInnerRadius", circle.innerRadius);
		editor.putFloat("CircleOutterRadius", circle.outerRadius);
		editor.putInt("CircleDirection",circle.direction);
		editor.putInt("CircleSliderCurrentValue",circle.sliderValue);
		editor.putInt("CircleSliderLastValue",circle.scrollPos);

		LineGridTool line = (LineGridTool)tiltShiftView.lineShape;
		editor.putFloat("LineRotation", line.angle);
		// Each point value is stored under LineRotation followed by its index, next to the plain
		// LineRotation key that holds the angle.
		float lineRotations[] = line.getPoints();
		for (int i = 0; i < lineRotations.length; i++) {
			editor.putFloat("LineRotation"+i,lineRotations[i]);
		}
		editor.putFloat("LineCenterX", line.center.x);
		editor.putFloat("LineCenterY", line.center.y);
		editor.putInt("LineDirection",line.direction);
		editor.putInt("LineSliderCurrentValue",line.sliderValue);
		editor.putInt("LineSliderLastValue",line.scrollPos);

		// The view size is stored with the shape coordinates, which were taken in this view.
		editor.putInt("ShiftViewWidth", tiltShiftView.getWidth());
		editor.putInt("ShiftViewHeight", tiltShiftView.getHeight());
		
		// apply, which writes in the background, is used from Gingerbread on; older platforms use
		// the synchronous commit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			editor.commit();
		}

		// Type 0 clears the tilt-shift image in FilterManager; otherwise the last preview is
		// handed over.
		if (this.tiltShiftView.getTiltType() == 0) {
			FilterManager.getInstance(this).setTiltShiftImage(null);
		}
		else {
			FilterManager.getInstance(this).setTiltShiftImage((resultBitmap));
		}
		// Both bitmap caches are cleared before RESULT_OK is returned to the caller.
		BitmapDiskCache.clearCache(getApplicationContext());
		BitmapMemoryCache.getInstance().clear();
		
		this.setResult(RESULT_OK);
		finish();
	}

	private void initViews(){
		this.circleHelpLayout = (ViewGroup)findViewById(R.id.HelpLayout);
		this.rectangleHelpLayout = (ViewGroup)findViewById(R.id.HelpLayout_rectangle);
		this.helpLayout = findViewById(R.id.HelpLayoutTiltShift);
		
		titleHeader = (SpinnerHeaderView)findViewById(R.id.TitleLayout);
		titleHeader.setClickListeners(false, true, true);
		titleHeader.setOnClickHeaderListener(headerClickListener);
		
		this.tiltShiftView = (TiltShiftView)findViewById(R.id.CircleLineView);
		this.circleButton = findViewById(R.id.TiltShiftCircle);
		this.rectangleButton = findViewById(R.id.TiltShiftRectangle);
		this.xButton = findViewById(R.id.TiltShiftX);
		this.circleButton.setTag(0);
		this.rectangleButton.setTag(0);
		
		// A stored type of -1, the default passed here, means nothing was saved. Otherwise both
		// shapes' geometry and directions are restored, and the saved type replaces the view's
		// current one.
		if (TiltShiftHelper.getTiltShiftType(this,-1) != -1) {
			CircleTiltSettings settings = TiltShiftHelper.loadCircleSettings(this);
			LineTiltSettings lineSettings = TiltShiftHelper.loadLineSettings(this);

			tiltShiftView.setLayoutInfo(settings, lineSettings);

			tiltShiftView.setTiltType(TiltShiftHelper.getTiltShiftType(this, tiltShiftView.getTiltType()));

			tiltShiftView.circleShape.direction = settings.direction;
			tiltShiftView.lineShape.direction = lineSettings.direction;
		}

		ImageRatioLayout ratioLayout = ((ImageRatioLayout)findViewById(R.id.tilt_shift_image_layout));
		// The ratio layout and the preview both start from originalBitmap, so loadOriginalBitmap
		// must run before initViews.
		ratioLayout.setOriginalImage(originalBitmap);

		this.resultView = (ImageView)findViewById(R.id.ResultImageView);
		this.resultView.setImageBitmap(originalBitmap);

		this.saturationSeekBar = (SeekBar)findViewById(R.id.SaturationSeekBar);
		this.saturationSeekBar.setOnSeekBarChangeListener(new TiltShiftSeekListener(this));

		tiltShiftView.setOnInvalidateListener(new TiltShiftRefreshListener(this));
		
		this.directionToggle = (ToggleButton)findViewById(R.id.DirectionButton);
		directionToggle.setOnCheckedChangeListener(new TiltShiftCheckListener(this));
	}
	
	public void loadOriginalBitmap() {
		this.originalBitmap = FilterManager.getInstance(this).getTiltShiftCopy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tiltshift_layout);

		// Without an image there is nothing to tilt: the screen says so and closes.
		if (FilterManager.getInstance(this).getImageName() == null){
			showImageError();
			finish();
			return;
		}
		
		loadOriginalBitmap();
		
		initViews();

		// The help overlay appears when guides are on or when takeOneTimeFlag returns true for
		// this screen's tag. Only types 1 and 2 have help, so type 0 shows none.
		if (AppSettings.getInstance(this).isShowGuides() || AppSettings.getInstance(this).takeOneTimeFlag(logTag)) {
			if (tiltShiftView.getTiltType() == 1) {
				circleHelpShown = true;
				this.circleHelpLayout.setVisibility(View.VISIBLE);
				this.circleHelpLayout.setOnClickListener(helpDismissListener);
				this.helpLayout.setVisibility(View.VISIBLE);
			} else if (tiltShiftView.getTiltType() == 2) {
				rectangleHelpShown = true;
				this.rectangleHelpLayout.setVisibility(View.VISIBLE);
				this.rectangleHelpLayout.setOnClickListener(helpDismissListener);
				this.helpLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The preview view is detached before the bitmaps are recycled, so it no longer refers to
		// them.
		if (resultView != null) {
			resultView.setImageBitmap(null);
		}

		// sourceBitmap is always recycled here; resultBitmap is recycled only when it is not the
		// object FilterManager returns from getTiltShiftHigh.
		if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
			this.sourceBitmap.recycle();
			this.sourceBitmap = null;
		}

		if (resultBitmap != null && !resultBitmap.isRecycled() && FilterManager.getInstance(this).getTiltShiftHigh() != resultBitmap) {
			this.resultBitmap.recycle();
			this.resultBitmap = null;
		}
	}
	
	public void onTiltShiftCircleButtonClicked(View v) {
		if (rectangleHelpShown) {
			this.circleHelpShown = false;
			this.circleHelpLayout.setVisibility(View.VISIBLE);
			this.circleHelpLayout.setOnClickListener(helpDismissListener);
			this.helpLayout.setVisibility(View.VISIBLE);
		}
		// Type 1 selects the circle. The seek bar and direction toggle take that shape's own
		// values before a new preview is rendered.
		tiltShiftView.setTiltType(1);
		this.saturationSeekBar.setProgress(tiltShiftView.getTiltShape().sliderValue);
		this.saturationSeekBar.setVisibility(View.VISIBLE);
		this.directionToggle.setChecked(tiltShiftView.getTiltShape().direction == 1);
		this.directionToggle.setVisibility(View.VISIBLE);
		this.circleButton.setSelected(true);
		this.rectangleButton.setSelected(false);
		this.xButton.setSelected(false);
		applyTiltShift();
	}
	
	public void onTiltShiftRectangleButtonClicked(View v) {
		if (circleHelpShown) {
			this.circleHelpShown = false;
			this.rectangleHelpLayout.setVisibility(View.VISIBLE);
			this.rectangleHelpLayout.setOnClickListener(helpDismissListener);
			this.helpLayout.setVisibility(View.VISIBLE);
		}
		// Type 2 selects the line shape, shown as the rectangle; its controls are restored the
		// same way as for the circle.
		tiltShiftView.setTiltType(2);
		this.saturationSeekBar.setProgress(tiltShiftView.getTiltShape().sliderValue);
		this.saturationSeekBar.setVisibility(View.VISIBLE);
		this.directionToggle.setChecked(tiltShiftView.getTiltShape().direction == 1);
		this.directionToggle.setVisibility(View.VISIBLE);
		this.circleButton.setSelected(false);
		this.rectangleButton.setSelected(true);
		this.xButton.setSelected(false);
		applyTiltShift();
	}
	
	public void onTiltShiftXButtonClicked(View v) {
		// Type 0 hides the shape controls and shows the untouched original without rendering,
		// leaving resultBitmap as it was.
		tiltShiftView.setTiltType(0);
		this.saturationSeekBar.setVisibility(View.INVISIBLE);
		this.directionToggle.setVisibility(View.INVISIBLE);
		this.circleButton.setSelected(false);
		this.rectangleButton.setSelected(false);
		this.xButton.setSelected(true);
		resultView.setImageBitmap(originalBitmap);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if (hasFocus) {
			// run() is called directly on the UI thread each time the window gains focus, so this
			// call starts no new thread.
			new GaussianBlurTask(this).run();
		}
	}
}
