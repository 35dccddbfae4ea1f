/*
 * Exercises the launcher activity under Robolectric. Each test builds it from the package's launch
 * intent, sometimes with extras, then plays the licence result, dialog clicks, broadcasts or a
 * billing bind by hand. It then checks which dialogs, screens and preferences follow. A local HTTP
 * server, started before every test, receives the activity's requests through
 * RequestThread.baseUrl; after each test the built activity is destroyed and the server stopped.
 * The started helper drains Robolectric's queue of started activities, so each call consumes what
 * it reads.
 */
package com.obrara.mhm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.licensing.LicenseCheckerCallback.ApplicationErrorCode;
import com.obrara.mhm.activities.AppUpdateActivity;
import com.obrara.mhm.activities.CameraActivity;
import com.obrara.mhm.activities.CropPictureActivity;
import com.obrara.mhm.activities.FilterMarketActivity;
import com.obrara.mhm.activities.SettingActivity;
import com.obrara.mhm.billing.playbilling.PlayBillingPopupActivity;
import com.obrara.mhm.http.RequestThread;

import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainEntryActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by start, or by a test from startOwning, so tearDown can destroy whichever activity the
	 * test built; it stays null for a test that built none.
	 */
	private ActivityController<MainEntryActivity> controller;

	/**
	 * Built from the real launch intent so the activity sees the launcher's action and category; a
	 * non-null argument's extras are copied in. setup runs create, start and resume.
	 */
	private MainEntryActivity start(Intent extras) {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (extras != null) {
			launch.putExtras(extras);
		}
		controller = Robolectric.buildActivity(MainEntryActivity.class, launch).setup();
		return controller.get();
	}

	private SharedPreferences prefs() {
		// The activity's preference file; tests preset keys such as GPS_POPUP or START_ACTIVITY
		// here before starting it to steer what happens once the licence is allowed.
		return app.getSharedPreferences("MHM", Context.MODE_PRIVATE);
	}

	private static void idle(long millis) {
		// Moves the paused main looper's clock forward by the given time and runs every task due
		// by then, delayed posts included.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	private AlertDialog latestAlert() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(AlertDialog dialog, int which) {
		// The click only queues the dialog's button message, so the looper is idled at once to run
		// the listener before the caller asserts.
		dialog.getButton(which).performClick();
		idle(0);
	}

	// The notice check may open its screen at any time, so the screens started so far are searched.
	private Intent started(Class<?> screen) {
		// Every intent read is removed from the queue, so screens started before the wanted one
		// are dropped and a later call cannot find them; null means the queue ran empty.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
			if (next.getComponent().getClassName().equals(screen.getName())) {
				return next;
			}
		}
		return null;
	}

	@Before
	public void startServer() {
		// Set before any activity is built so its first requests already go to the local server.
		RequestThread.baseUrl = LocalServer.start();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// Destroys the activity before the server is stopped.
			controller.destroy();
		}
		LocalServer.stop();
	}

	@Test
	public void start_showsButtonsAndBusyDialog_refusedLicenceEndsApp() {
		MainEntryActivity activity = start(null);
		assertTrue(activity.cameraButton.isShown());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// One second of looper time is enough here for the licence check to end in a refusal. Its
		// dialog then becomes the latest, in place of the busy dialog seen just before.
		idle(1000);
		AlertDialog refused = latestAlert();
		assertTrue(refused.isShowing());
		assertEquals(app.getString(R.string.license_denied_message), shadowOf(refused).getMessage().toString());
		click(refused, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void licenceError_showsDialog4_whoseButtonEndsApp() {
		MainEntryActivity activity = start(null);
		// Calls the licence callback directly with an error code, so only the error path runs; the
		// short idle then shows its dialog.
		new LicenseCallback(activity).applicationError(ApplicationErrorCode.NOT_MARKET_MANAGED);
		idle(10);
		AlertDialog error = latestAlert();
		assertEquals(app.getString(R.string.license_error_message), shadowOf(error).getMessage().toString());
		click(error, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void allowed_firstRun_asksLocationOnce_andSavesAnswer() {
		MainEntryActivity activity = start(null);
		// A direct allow on a fresh preference file is the first run, the only case among these
		// tests where the location question appears.
		new LicenseCallback(activity).allow();
		idle(10);
		AlertDialog question = latestAlert();
		assertEquals(app.getString(R.string.location_question_message), shadowOf(question).getMessage().toString());
		click(question, AlertDialog.BUTTON_NEGATIVE);
		// The default of true makes this prove the negative button stored false rather than
		// leaving the key absent; the prompt check then reports nothing to show.
		assertFalse(prefs().getBoolean("SAVE_LOCATION_INFO", true));
		assertFalse(activity.showGpsPromptIfNeeded());
	}

	@Test
	public void buttonsOpenCameraMarketAndSettings() {
		MainEntryActivity activity = start(null);
		activity.cameraButton.performClick();
		// Each button is checked right after its click, since started drains the queue as it
		// searches.
		assertNotNull(started(CameraActivity.class));
		activity.marketButton.performClick();
		assertNotNull(started(FilterMarketActivity.class));
		activity.settingButton.performClick();
		assertNotNull(started(SettingActivity.class));
	}

	@Test
	public void allowed_coldStartImage_opensCrop() {
		// GPS_POPUP is preset to true here and in allowed_startInCamera; in allowed_firstRun,
		// where it is unset, the location question appears instead.
		prefs().edit().putBoolean("GPS_POPUP", true).commit();
		Intent extras = new Intent().putExtra("ImageUri", Uri.parse("file:///sdcard/shared.jpg"));
		MainEntryActivity activity = start(extras);
		new LicenseCallback(activity).allow();
		idle(10);
		Intent crop = started(CropPictureActivity.class);
		// The Uri extra reaches the crop intent in string form under ORIGINAL_PICTURE.
		assertEquals("file:///sdcard/shared.jpg", crop.getStringExtra("ORIGINAL_PICTURE"));
	}

	@Test
	public void importBroadcast_whileRunning_closesOthersAndOpensCrop() {
		MainEntryActivity activity = start(null);
		// The action is the package name plus .import; in reply the test expects a
		// package-name-plus-.finish broadcast while this activity itself keeps running.
		Intent importIntent = new Intent(app.getPackageName() + ".import").putExtra("ImageUri", Uri.parse("file:///sdcard/other.jpg"));
		app.sendBroadcast(importIntent);
		// 200 ms of looper time lets the broadcast be delivered and the crop screen be started.
		idle(200);
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> (app.getPackageName() + ".finish").equals(i.getAction())));
		assertFalse(activity.isFinishing());
		assertNotNull(started(CropPictureActivity.class));
	}

	@Test
	public void allowed_startInCamera_opensCamera() {
		// START_ACTIVITY 2 is the stored choice under which an allowed start opens the camera
		// directly.
		prefs().edit().putBoolean("GPS_POPUP", true).putInt("START_ACTIVITY", 2).commit();
		MainEntryActivity activity = start(null);
		new LicenseCallback(activity).allow();
		idle(10);
		assertNotNull(started(CameraActivity.class));
	}

	/** A start of the app against the Play Store stand-in that owns these items (its test call). */
	public static ActivityController<MainEntryActivity> startOwning(String... skus) {
		Application app = RuntimeEnvironment.getApplication();
		// An in-process billing service whose owned items are seeded from the arguments before any
		// bind.
		InAppBillingService store = new InAppBillingService();
		for (String sku : skus) {
			store.addOwnedSku(sku);
		}
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Robolectric answers a bindService for this exact intent with store, so the activity's
		// billing bind connects to it.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Static and public so other test classes can start with owned items; the returned
		// controller is not tracked here, so the caller must destroy it.
		ActivityController<MainEntryActivity> controller = Robolectric.buildActivity(MainEntryActivity.class, launch).setup();
		// Lets the bind and the owned-items query finish before returning.
		idle(10);
		return controller;
	}

	@Test
	public void restore_recordsWhatTheStoreOwns_settingsShowsNoAdsDoneWithoutAPopup() {
		// Seeds a flag the store does not own, so the false read afterwards proves that restoring
		// clears flags as well as setting them.
		prefs().edit().putBoolean("iab_has_pay_pass", true).commit();
		controller = startOwning("no_ads");
		assertFalse(prefs().getBoolean("iab_has_pay_pass", true));
		assertTrue(prefs().getBoolean("iab_has_no_ads", false));

		controller.get().settingButton.performClick();
		// The settings screen is built from the intent the launcher's settings button started.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started(SettingActivity.class)).setup().get();
		View removeAds = settings.findViewById(R.id.RemoveAdsBtn);
		assertTrue(removeAds.isSelected());
		assertFalse(settings.findViewById(R.id.BuyFullBtn).isSelected());
		removeAds.performClick();
		// An item already marked as owned opens no purchase popup when pressed.
		assertNull(started(PlayBillingPopupActivity.class));
	}

	@Test
	public void push_registersWithServer_newerVersionOpensUpdate() throws Exception {
		// "10.0.0" sorts before the app's "2.0.0" as text; as a version it is newer.
		LocalServer.get().store().setAppVersion("10.0.0", 0);
		// The version check runs over HTTP on another thread. Each round sleeps real time for the
		// server and idles the looper for the reply, for up to 100 rounds (at least about 5 s),
		// and stops at the first update screen found.
		start(null);
		Intent update = null;
		for (int i = 0; i < 100 && update == null; i++) {
			Thread.sleep(50);
			idle(50);
			update = started(AppUpdateActivity.class);
		}
		assertNotNull(update);
	}
}
