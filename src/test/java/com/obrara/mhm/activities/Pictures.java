package com.obrara.mhm.activities;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.obrara.mhm.LocationTracker;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.settings.AppSettings;
import com.obrara.mhm.storage.ImageFileManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Test pictures and waiting for the app's background work. */
final class Pictures {
	private Pictures() {
	}

	/** Each test is a fresh start of the app on a phone with its storage mounted. */
	static void freshStart() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Singletons are dropped so they are built again from this test's application.
		ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
		ReflectionHelpers.setStaticField(ImageFileManager.class, "instance", null);
		ReflectionHelpers.setStaticField(LocationTracker.class, "instance", null);
		// no filter manager yet: the screens make it where the program does
		FilterManager manager = ReflectionHelpers.getStaticField(FilterManager.class, "instance");
		if (manager != null) {
			manager.release();
		}
	}

	static byte[] jpeg(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// One solid colour, written as a JPEG at quality 90.
		bitmap.eraseColor(Color.rgb(200, 120, 40));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	static File file(File dir, String name, byte[] data) throws IOException {
		// Creates the folder first, so a missing folder does not fail the write.
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}

	/** Runs the main looper until the condition holds (background threads post to it). */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about 5 seconds. The last idle runs anything posted during
		// the final sleep before the check.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", condition.getAsBoolean());
	}
}
