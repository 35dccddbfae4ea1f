package com.obrara.mhm.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.filterservice.FilterService;
import com.obrara.mhm.storage.ImageFileManager;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Sets up what the editor screens find on a device: storage, the bound filter service (Android's
 * part, which Robolectric leaves to the test) and a current photo, as the camera leaves it.
 */
final class EditorTestSupport {
	/**
	 * Gray level of the test photo. Tests compare the centre's red against it to see a filter take
	 * effect.
	 */
	static final int GRAY = 100;

	private EditorTestSupport() {
	}

	static FilterManager startWithPhoto(Application app) throws Exception {
		// Without mounted storage, the temporary photo cannot be saved.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FilterService service = Robolectric.setupService(FilterService.class);
		// The bind is answered by component, whatever the intent's action is.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FilterService.class),
				service.onBind(new Intent()));
		Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(GRAY, GRAY, GRAY));
		String path = ImageFileManager.getInstance(app).saveTempBitmap(photo, Bitmap.CompressFormat.JPEG);
		FilterManager manager = FilterManager.getInstance(app);
		manager.setImage(path, photo);
		// Runs the work that setImage posts, so the manager is ready when this returns.
		ShadowLooper.idleMainLooper();
		return manager;
	}

	/** Lets the engine's worker and the main looper run until the condition holds (at most 10 s). */
	static void waitFor(BooleanSupplier condition) {
		// Both the looper's virtual time and real time advance, so worker threads get time to post
		// results. The wait stops after 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag and goes on waiting until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		// A condition still false at the deadline fails the test with this message.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Red level at the centre of the bitmap. */
	static int centreRed(Bitmap bitmap) {
		return Color.red(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
	}

	/** Text of the latest toast; the app's toasts carry their text in their own view. */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView()).getText().toString();
	}

	/** Lets go of the engine and the files singletons, so the next test starts afresh. */
	static void release(Application app) {
		// These singletons outlive a test in the same process, so each test must let go of them.
		FilterManager.getInstance(app).release();
		ImageFileManager.getInstance(app).release();
	}
}
