/*
 * Tests the camera screen with Robolectric's camera shadows. A back camera with flash and zoom
 * values and a front camera are registered before each test, and start builds the activity and
 * reports a 640x480 preview surface. Captures are played either through the shadow's focus
 * callback or by handing a generated JPEG to onPictureTaken. Pictures.await then waits for the
 * save to finish the screen or start the next one. The camera the activity opened is read from its
 * controller by reflection to check the parameters and preview state it set.
 */
package com.obrara.mhm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrara.mhm.R;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.settings.AppSettings;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The device: a back camera with flash and zoom, and a front camera. */
	@Before
	public void cameras() {
		Pictures.freshStart();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		// Sets flash modes, zoom support, a maximum zoom of 10 and a starting zoom of 0, which the
		// flash and zoom tests rely on. The camera is then released, leaving it free for the
		// activity.
		Camera camera = Camera.open(0);
		Camera.Parameters params = camera.getParameters();
		params.set("flash-mode-values", "off,on,auto");
		params.set("zoom-supported", "true");
		params.set("max-zoom", "10");
		params.set("zoom", "0");
		camera.release();
	}

	/** Starts the screen and plays the platform's part: the preview surface is ready. */
	private CameraActivity start(Intent intent) {
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		SurfaceView view = activity.findViewById(R.id.CameraView);
		// Reports a surface of 640x480 with format 0; tests check the preview only after this
		// call.
		activity.surfaceChanged(view.getHolder(), 0, 640, 480);
		return activity;
	}

	private CameraActivity start() {
		return start(new Intent(app, CameraActivity.class));
	}

	private static Camera camera(CameraActivity activity) {
		// Reads the controller's private field named camera; renaming that field makes this lookup
		// fail at run time.
		return ReflectionHelpers.getField(activity.cameraController, "camera");
	}

	private static String toast() {
		// Reads the text of the latest toast's view and casts it to TextView, so a toast with any
		// other view fails the cast.
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	@Test
	public void shutterFocusesAndTakesThePictureAnEmptyOneShowsTheErrorAndCancels() throws Exception {
		CameraActivity activity = start();
		Camera camera = camera(activity);
		assertTrue(shadowOf(camera).isPreviewing());

		// The shutter click only requests autofocus; the test fires the focus callback by hand to
		// go on to the capture.
		activity.findViewById(R.id.TakePictureBtn).performClick();
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		// Robolectric's camera delivers an empty JPEG: nothing can be saved from it.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		// Saving does not finish within the click, so the test waits until the activity finishes.
		Pictures.await(activity::isFinishing);

		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertEquals(app.getString(R.string.camera_do_not_take_picture), toast());
	}

	/** The camera's part: the taken JPEG reaches the screen; returns what the screen starts next. */
	private static Intent capture(CameraActivity activity) throws Exception {
		// Handing a real 640x480 JPEG straight to onPictureTaken skips focusing and gives the save
		// a decodable picture.
		activity.onPictureTaken(Pictures.jpeg(640, 480), camera(activity));
		// Peeks without consuming, so the following get still returns the same intent.
		Pictures.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void takenPictureIsSavedHandedToFilterManagerAndOpensTheThumbnailsAgainAfterThemClosed() throws Exception {
		Intent next = capture(start());
		assertEquals(FilterThumbnailActivity.class.getName(), next.getComponent().getClassName());
		// The filter manager's image name is the saved capture's path, so the file must exist on
		// disk.
		assertTrue(new File(FilterManager.getInstance(app).getImageName()).exists());

		// leaving the thumbnails lets go of the filter manager; the next capture makes it again
		Robolectric.buildActivity(FilterThumbnailActivity.class, next).setup().destroy();
		next = capture(start());
		assertEquals(FilterThumbnailActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(new File(FilterManager.getInstance(app).getImageName()).exists());
	}

	@Test
	public void imagePickReturnsTheSavedFileWithItsLocationAsResult() throws Exception {
		// Location saving is switched on and both location permissions are granted, so the
		// activity may listen for fixes.
		AppSettings.getInstance(app).setSaveLocationInfo(true);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		CameraActivity activity = start(new Intent(app, CameraActivity.class).putExtra("image_pick", true));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5);
		fix.setLongitude(127.0);
		// The simulated GPS fix at 37.5, 127.0 reaches the activity once the looper idles, before
		// the picture is taken.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		ShadowLooper.idleMainLooper();

		activity.onPictureTaken(Pictures.jpeg(640, 480), camera(activity));
		Pictures.await(activity::isFinishing);

		// With image_pick set, the screen returns the saved file's URI as its result and starts
		// nothing. The EXIF latitude read back within 0.01 proves the fix was written into the
		// file.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		String path = shadowOf(activity).getResultIntent().getData().getPath();
		float[] latLong = new float[2];
		assertTrue(new ExifInterface(path).getLatLong(latLong));
		assertEquals(37.5f, latLong[0], 0.01f);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void flashCyclesIsRememberedAndTheFrontCameraHidesIt() {
		CameraActivity activity = start();
		View flash = activity.findViewById(R.id.CameraFlashBtn);
		flash.performClick(); // auto -> off
		flash.performClick(); // off -> on
		// After two clicks the camera parameter is on, and the stored flash mode is 3, the number
		// saved for on.
		assertEquals("on", camera(activity).getParameters().getFlashMode());
		assertEquals(3, AppSettings.getInstance(app).getFlashMode());

		// Switching to camera id 1, the front camera, hides the flash button but keeps its space
		// in the layout, since it becomes INVISIBLE rather than GONE.
		activity.findViewById(R.id.CameraFrontBtn).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.INVISIBLE, flash.getVisibility());

		CameraActivity again = start();
		// A new screen starts from the stored mode; a second of looper time lets any delayed work
		// run before the check.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("on", camera(again).getParameters().getFlashMode());
	}

	@Test
	public void squareAndGridToggleAndTheGridIsRemembered() {
		CameraActivity activity = start();
		activity.findViewById(R.id.CameraAspectRatioBtn).performClick();
		// From a fresh start, the clicks give aspectRatioMode 1 and then 3.
		assertEquals(1, activity.aspectRatioMode);
		activity.findViewById(R.id.CameraAspectRatioBtn).performClick();
		assertEquals(3, activity.aspectRatioMode);

		activity.findViewById(R.id.CameraGridBtn).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.CameraGridImage).getVisibility());
		assertTrue(AppSettings.getInstance(app).isGridOn());
		// A freshly started screen also shows the grid, because isGridOn was stored.
		assertEquals(View.VISIBLE, start().findViewById(R.id.CameraGridImage).getVisibility());
	}

	@Test
	public void volumeKeysStepTheZoom() {
		CameraActivity activity = start();
		SeekBar zoom = activity.findViewById(R.id.camera_view_zoom_seekbar);
		assertEquals(View.VISIBLE, zoom.getVisibility());
		// The seek bar's maximum matches the max-zoom of 10 set in cameras.
		assertEquals(10, zoom.getMax());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// Up, up, down steps the zoom from 0 to 1 to 2 and back to 1, and the camera parameters
		// hold the same level.
		assertEquals(1, zoom.getProgress());
		assertEquals(1, camera(activity).getParameters().getZoom());
	}

	@Test
	public void inTouchModeATapOnThePreviewTakesThePicture() {
		CameraActivity activity = start();
		View preview = activity.findViewById(R.id.CameraView);
		// Touch mode shows the touch layout; after that, a click on the preview requests autofocus
		// as the shutter does.
		activity.findViewById(R.id.CameraTouchBtn).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.CameraTouchLayout).getVisibility());

		preview.performClick();
		assertTrue(shadowOf(camera(activity)).hasRequestedAutoFocus());
	}

	@Test
	public void cameraKeyTakesThePicture() {
		CameraActivity activity = start();
		// The hardware camera key takes the shutter's path, and its first visible effect is an
		// autofocus request.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		assertTrue(shadowOf(camera(activity)).hasRequestedAutoFocus());
	}

	@Test
	public void helpShowsOnTheFirstVisitOnlyAndTheGalleryButtonOpensTheGallery() {
		CameraActivity first = start();
		View help = first.findViewById(R.id.HelpLayout);
		assertEquals(View.VISIBLE, help.getVisibility());
		help.performClick();
		assertEquals(View.GONE, help.getVisibility());
		// A later start does not show the help layout.
		assertFalse(start().findViewById(R.id.HelpLayout).getVisibility() == View.VISIBLE);

		first.findViewById(R.id.LoadPictureBtn).performClick();
		Intent next = shadowOf(first).getNextStartedActivity();
		// The gallery button starts ImageGalleryActivity by explicit component.
		assertEquals(ImageGalleryActivity.class.getName(), next.getComponent().getClassName());
	}
}
