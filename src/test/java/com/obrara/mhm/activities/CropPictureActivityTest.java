/*
 * Robolectric tests for the crop screen. Each test starts the activity with a picture file the way
 * the gallery does, then waits until the picture is shown or the screen is closing. It then drives
 * the rotate, flip, ratio and done controls and checks the aspect mode, the next screen and the
 * size of the written image. The failure tests check that an unreadable file or a missing picture
 * closes the screen with a toast. Settings are reset before every test.
 */
package com.obrara.mhm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.TextView;

import com.obrara.mhm.R;
import com.obrara.mhm.ScreenTestSupport;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.settings.AppSettings;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes BitmapFactory decode real JPEG bytes, so the bounds read in the first
 * test are the written file's true size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropPictureActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshSettings() {
		Pictures.freshStart();
	}

	/** As the gallery starts it: the picked file's path as the intent's data. */
	private CropPictureActivity start(File picture) throws Exception {
		// The picture's path is parsed as a Uri as it stands, with no file scheme, and buildIntent
		// wraps that gallery-style intent.
		Intent intent = CropPictureActivity.buildIntent(app, new Intent().setData(Uri.parse(picture.getPath())));
		// Setup, visible and a window-focus change take the activity to a focused, shown window
		// before the test looks at the crop view.
		CropPictureActivity activity = Robolectric.buildActivity(CropPictureActivity.class, intent).setup().visible().windowFocusChanged(true).get();
		// The wait ends on either outcome, loaded or finishing, so the failure test can use the
		// same helper.
		Pictures.await(() -> activity.isFinishing() || activity.cropImageView.getDrawable() != null);
		return activity;
	}

	private static String toast() {
		// This assumes a toast has been shown and reads its text from the toast's own view.
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	@Test
	public void doneCropsWhatTheFrameShowsAndOpensTheThumbnails() throws Exception {
		CropPictureActivity activity = start(Pictures.file(app.getFilesDir(), "wide.jpg", Pictures.jpeg(800, 600)));
		assertEquals(3, activity.aspectMode); // a landscape picture starts at 4:3
		activity.findViewById(R.id.Rotate).performClick();
		activity.findViewById(R.id.Flip).performClick();

		// RigthButton is the done control; clicking it leads on to the thumbnails screen checked
		// below.
		ScreenTestSupport.click(activity.findViewById(R.id.RigthButton));
		Pictures.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FilterThumbnailActivity.class.getName(), next.getComponent().getClassName());

		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// Only the bounds are decoded, from the path FilterManager now holds for the cropped
		// image.
		BitmapFactory.decodeFile(FilterManager.getInstance(app).getImageName(), bounds);
		int size = AppSettings.getInstance(app).getImageSize();
		assertEquals(size, bounds.outWidth);
		// In 4:3 the width is the configured size and the height is three quarters of it; a size
		// of 1024, for example, gives 768.
		assertEquals((int) (size * 0.75f), bounds.outHeight);
	}

	@Test
	public void exifRotationTurnsThePictureAndTheRatioCyclesThreeFourSquareFourThree() throws Exception {
		File picture = Pictures.file(app.getFilesDir(), "turned.jpg", Pictures.jpeg(800, 600));
		ExifInterface exif = new ExifInterface(picture.getPath());
		// Orientation ROTATE_90 makes the 800x600 file display as a 600x800 portrait, which is why
		// the mode starts at 3:4.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		CropPictureActivity activity = start(picture);
		assertEquals(2, activity.aspectMode); // shown upright: 3:4
		assertTrue(activity.cropImageView.getWidth() < activity.cropImageView.getHeight());

		// Each press moves the ratio one step: 2 (3:4) to 1 (square) to 3 (4:3) and back to 2.
		activity.findViewById(R.id.CropAspectRatioBtn).performClick();
		assertEquals(1, activity.aspectMode);
		activity.findViewById(R.id.CropAspectRatioBtn).performClick();
		assertEquals(3, activity.aspectMode);
		activity.findViewById(R.id.CropAspectRatioBtn).performClick();
		assertEquals(2, activity.aspectMode);
	}

	@Test
	public void aPictureThatCannotBeReadShowsTheErrorAndCloses() throws Exception {
		// Three bytes are not a decodable image, so loading fails.
		CropPictureActivity activity = start(Pictures.file(app.getFilesDir(), "broken.jpg", new byte[] { 1, 2, 3 }));
		assertTrue(activity.isFinishing());
		assertEquals(app.getString(R.string.image_load_error), toast());
	}

	@Test
	public void withoutAPictureTheScreenCloses() {
		// Only create() runs, and the intent carries no picture, so the screen finishes during
		// onCreate.
		CropPictureActivity activity = Robolectric.buildActivity(CropPictureActivity.class, new Intent(app, CropPictureActivity.class)).create().get();
		assertTrue(activity.isFinishing());
		// The null check comes first, so a missing toast fails as an assertion and not inside
		// toast().
		assertNotNull(ShadowToast.getLatestToast());
		assertEquals(app.getString(R.string.invalid_picture), toast());
	}
}
