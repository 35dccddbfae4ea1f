/*
 * Starts the launcher activity as the system would, with the app's filter service and a billing
 * service answering binds and a local server behind RequestThread.baseUrl. It then lets the
 * activity run about four seconds of looper time. The activity window, and any showing dialog
 * centred over it, are drawn into one bitmap. The visible texts of both view trees are printed,
 * and the bitmap is written as PNG to the path in the mhm.screen property, or target/screen.png.
 */
package com.obrara.mhm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.obrara.mhm.filterservice.FilterService;
import com.obrara.mhm.filterservice.IFilterService;
import com.obrara.mhm.http.RequestThread;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (mvn -Pstart test): runs the launcher screen as Android would start it, saves
 * a picture of the screen to the mhm.screen path and prints the texts and buttons it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartRunner {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		RequestThread.baseUrl = LocalServer.start();
		// Android's part: the app's own filter service and the store's billing service answer binds.
		FilterService filterService = Robolectric.setupService(FilterService.class);
		// The bind intent is named after the IFilterService interface and limited to this package.
		// Robolectric answers exactly this intent with the binder from the set-up service's
		// onBind.
		Intent filterBind = new Intent(IFilterService.class.getName()).setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(filterBind, new ComponentName(app, FilterService.class),
				filterService.onBind(filterBind));
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), new InAppBillingService());

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// visible attaches the window, so the views are laid out and have real sizes to draw at.
		MainEntryActivity activity = Robolectric.buildActivity(MainEntryActivity.class, launch).setup().visible().get();
		// Forty rounds of 100 ms of looper time, each with a 25 ms real sleep, give background
		// work such as server requests time to post results to the main thread.
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(25);
		}

		View decor = activity.getWindow().getDecorView();
		// Sized to the activity's decor view; the dialog drawn later is clipped to this area.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		System.out.println("== screen: " + activity.getClass().getSimpleName());
		print(decor);

		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View dialogDecor = dialog.getWindow().getDecorView();
			canvas.save();
			// Centres the dialog: on a 360-wide image, a 300-wide dialog is shifted right by 30.
			// The save and restore around it undo the shift.
			canvas.translate((bitmap.getWidth() - dialogDecor.getWidth()) / 2f, (bitmap.getHeight() - dialogDecor.getHeight()) / 2f);
			dialogDecor.draw(canvas);
			canvas.restore();
			System.out.println("== dialog");
			print(dialogDecor);
		}

		// The system property takes precedence over target/screen.png; mkdirs creates any missing
		// parent directories before the file is opened.
		File out = new File(System.getProperty("mhm.screen", "target/screen.png"));
		out.getParentFile().mkdirs();
		FileOutputStream stream = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("== saved " + out.getAbsolutePath());
		LocalServer.stop();
	}

	/**
	 * Walks the tree depth first in child order and skips a hidden view along with its whole
	 * subtree. Each non-empty TextView text is printed, with a [button] prefix for Buttons.
	 */
	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				System.out.println((view instanceof Button ? "[button] " : "") + text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
