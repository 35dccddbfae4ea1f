/*
 * Starts every check the launcher screen needs in onCreate and wires four buttons to the screens
 * they open. The licence check, the billing binding with IabHelper setup, push registration, the
 * location request and the notice check all begin at once. Their answers come back through the
 * listener and callback objects created here. The package-private methods below can be reached
 * from those helper classes in the same package. onDestroy undoes each registration and binding
 * made in onCreate, so anything added to one must be mirrored in the other.
 */
package com.obrara.mhm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.ServerManagedPolicy;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obrara.mhm.activities.BaseActivity;
import com.obrara.mhm.activities.CameraActivity;
import com.obrara.mhm.activities.CropPictureActivity;
import com.obrara.mhm.activities.FilterMarketActivity;
import com.obrara.mhm.activities.PopupActivity;
import com.obrara.mhm.activities.SettingActivity;
import com.obrara.mhm.billing.playbilling.iab.IabHelper;
import com.obrara.mhm.http.ErrorListener;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.parser.ResultParser;
import com.obrara.mhm.popup.PopupServiceManager;
import com.obrara.mhm.preference.MHPreferenceManager;
import com.obrara.mhm.utilities.AppVersionUtil;

import java.util.ArrayList;

/**
 * The launcher and the hub: licence check, purchase restore, push registration and version check,
 * location fix and notice check at start; buttons to the camera, the market, settings and the notice.
 * It stays open when it sends the finish broadcast itself for a newly shared image.
 */
public class MainEntryActivity extends BaseActivity implements View.OnClickListener {
	final String tag = MainEntryActivity.class.getSimpleName();

	/**
	 * Fixed salt that, with the package name and the device's ANDROID_ID, keys the encoding of the
	 * licence policy's stored data. Keep it the same between releases, or data stored earlier can
	 * no longer be read back.
	 */
	private static final byte[] SALT = new byte[] { 46, -12, 73, -98, 5, 61, -27, 90, 14, -33, 108, -71, 22, 39, -84, 117, -6, 52, -120, 81 };

	View topMenuLayout;
	View mainArrow;
	View marketButton;
	View settingButton;
	View popupButton;
	View cameraButton;
	private View arrowLayout;
	/**
	 * Set true by animateTopMenu before the slide runnable is posted; no code in this class ever
	 * sets it back to false.
	 */
	boolean animating = false;

	GoogleCloudMessaging gcm;
	/**
	 * Push registration id stored on the device; a length of 0 sends the app to GcmRegisterTask
	 * for a new one.
	 */
	String registrationId;
	ResultParser registrationHandler;
	ErrorListener registrationListener;

	/**
	 * restorePurchases does nothing while this is null.
	 */
	IInAppBillingService billingService;
	private IabHelper iabHelper;
	private ServiceConnection billingConnection = new BillingServiceConnection(this);
	/**
	 * Holds what bindService returned. onDestroy unbinds only when it is true, because unbinding a
	 * connection that never bound throws.
	 */
	private boolean billingBound = false;

	private LicenseChecker licenseChecker;
	private BroadcastReceiver importReceiver = new ImageImportReceiver(this);
	/**
	 * Image handed to this launch as the ImageUri extra; openPickedImage uses it once and then
	 * clears it.
	 */
	private Uri pickedImageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This screen sends "<package>.finish" itself (ImageImportReceiver) and must stay open.
		mIgnoreFinish = true;
		setContentView(R.layout.main_entry_activity);
		MHPreferenceManager.getInstance().init(getApplicationContext());

		topMenuLayout = findViewById(R.id.TopMenuLayout);
		mainArrow = findViewById(R.id.MainArrow);
		arrowLayout = findViewById(R.id.ArrowLayout);
		marketButton = findViewById(R.id.MarketBtn);
		settingButton = findViewById(R.id.SettingBtn);
		popupButton = findViewById(R.id.PopupBtn);
		cameraButton = findViewById(R.id.CameraBtn);
		cameraButton.setOnClickListener(this);
		marketButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		popupButton.setOnClickListener(this);
		// The intro starts after the first layout, because the runnables read view sizes.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		marketButton.post(new SlideUpRunnable(this, metrics));

		pickedImageUri = (Uri) getIntent().getParcelableExtra("ImageUri");
		// The receiver stays registered for the activity's whole life; onDestroy unregisters it.
		registerReceiver(importReceiver, new IntentFilter(getPackageName() + ".import"));

		// No code in this class hides the dialog again.
		progressDialog.show();

		// ANDROID_ID joins the salt and the package name, so the stored licence data is specific
		// to this device.
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		licenseChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(), deviceId)),
				Constants.BASE64_PUBLIC_KEY);
		licenseChecker.checkAccess(new LicenseCallback(this));

		Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		billingIntent.setPackage("com.android.vending");
		// The intent names the Play Store package explicitly, because newer platform releases
		// refuse implicit service intents.
		billingBound = bindService(billingIntent, billingConnection, Context.BIND_AUTO_CREATE);
		iabHelper = new IabHelper(this, Constants.BASE64_PUBLIC_KEY);
		// Setup reports to BillingResponseListener. It runs alongside the raw binding above, and
		// restorePurchases uses that raw binding.
		iabHelper.startSetup(new BillingResponseListener(this));

		// Push registration runs only when Play services are usable. A stored id is sent to the
		// server again with the current version name; with no stored id, GcmRegisterTask fetches a
		// new one in the background.
		if (GcmRegistrar.checkPlayServices(this)) {
			registrationListener = new AuthStateListener(this);
			registrationId = GcmRegistrar.getRegistrationId(getApplicationContext());
			if (registrationId.length() == 0) {
				new GcmRegisterTask(this).execute();
			} else {
				registrationHandler = new ResultParser();
				GcmRegistrar.registerWithServer(registrationListener, registrationHandler, registrationId,
						AppVersionUtil.getVersionName(getApplicationContext()));
			}
		}

		// onDestroy stops the location updates started here.
		LocationTracker.getInstance(this).requestLocation(true);
		PopupServiceManager.getInstance(this).checkJsonFromServer(new StateChangeListener(this));
	}

	@Override
	protected void onDestroy() {
		// Each step undoes one made in onCreate. super.onDestroy runs last, so the activity is
		// still whole while they run.
		unregisterReceiver(importReceiver);
		licenseChecker.onDestroy();
		if (billingBound) {
			unbindService(billingConnection);
		}
		iabHelper.dispose();
		LocationTracker.getInstance(this).stopLocationUpdates();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the fields set in onCreate; any other view is
		// ignored.
		if (v == cameraButton) {
			startActivity(new Intent(this, CameraActivity.class));
		} else if (v == marketButton) {
			startActivity(new Intent(this, FilterMarketActivity.class));
		} else if (v == settingButton) {
			startActivity(new Intent(this, SettingActivity.class));
		} else if (v == popupButton) {
			startActivity(new Intent(this, PopupActivity.class));
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog builds each id only once and reuses it afterwards. Id 3 carries the
		// licence-denied message, 4 the licence-error message and 7 the location question.
		switch (id) {
		case 3:
			// The dialog can't be cancelled, so Back cannot dismiss it and leave the user past a
			// denied licence.
			return new AlertDialog.Builder(this).setTitle(R.string.license_title).setMessage(R.string.license_denied_message)
					.setPositiveButton(R.string.main_exit, new ExitOnClickListener(this)).setCancelable(false).create();
		case 4:
			// A licence error lets no one in: the only way on is out.
			return new AlertDialog.Builder(this).setTitle(R.string.license_title).setMessage(R.string.license_error_message)
					.setPositiveButton(R.string.main_exit, new DialogActionListener(this, -1)).setCancelable(false).create();
		case 7:
			// The cancel listener is separate from Yes and No, so dismissing with Back is handled
			// on its own.
			return new AlertDialog.Builder(this).setTitle(R.string.location_question_title).setMessage(R.string.location_question_message)
					.setPositiveButton(R.string.location_question_yes, new DialogPositiveListener(this))
					.setNegativeButton(R.string.location_question_no, new DialogNegativeListener(this))
					.setOnCancelListener(new DialogCancelListener(this)).create();
		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Asks once whether to save the location in photos; true when the question is shown.
	 */
	boolean showGpsPromptIfNeeded() {
		MHPreferenceManager preferences = MHPreferenceManager.getInstance();
		if (preferences.isGPSPopup()) {
			return false;
		}
		// The flag is set before the dialog shows, so the question appears at most once, even if
		// it is dismissed without an answer.
		preferences.setGPSPopup(true);
		showDialog(7);
		return true;
	}

	/**
	 * Opens the image the app was started with; without one, "start in camera" opens the camera.
	 */
	void openPickedImage() {
		if (pickedImageUri != null) {
			Uri uri = pickedImageUri;
			// The field is cleared before use, so a second call won't open the same image again.
			pickedImageUri = null;
			handleImageUri(uri);
		} else if (getSharedPreferences("MHM", MODE_PRIVATE).getInt("START_ACTIVITY", Global.MAIN_ACTIVITY) == Global.CAMERA_ACTIVITY) {
			startActivity(new Intent(this, CameraActivity.class));
		}
	}

	void handleImageUri(Uri uri) {
		// The uri goes in an otherwise empty intent, which is the form
		// CropPictureActivity.buildIntent reads its input from.
		Intent intent = new Intent();
		intent.setData(uri);
		startActivity(CropPictureActivity.buildIntent(this, intent));
	}

	void animateMainArrow() {
		// The bounce acts on arrowLayout, but it is queued on mainArrow.
		mainArrow.post(new BounceViewRunnable(this, arrowLayout));
	}

	void animateTopMenu(boolean visible) {
		// animating turns true at once, before the posted runnable runs.
		animating = true;
		topMenuLayout.post(new SlideDownRunnable(this, topMenuLayout, visible));
	}

	/**
	 * Records which items the Play account owns ("pay_pass_01", "no_ads") under the keys the
	 * purchase screen writes.
	 */
	void restorePurchases() {
		if (billingService == null) {
			// With no bound service, nothing is written and the stored flags keep their last
			// values.
			return;
		}
		try {
			// Billing API version 3, item type inapp and a null continuation token, so only the
			// first page of owned items is read.
			Bundle owned = billingService.getPurchases(3, getPackageName(), "inapp", null);
			// Only a RESPONSE_CODE of 0 writes anything; any other code leaves the stored flags as
			// they were.
			if (owned.getInt("RESPONSE_CODE") == 0) {
				ArrayList<String> skus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				SharedPreferences.Editor editor = getSharedPreferences("MHM", MODE_PRIVATE).edit();
				// Both flags are rewritten each time, so an item no longer owned turns false. A
				// null list counts as owning nothing.
				editor.putBoolean(Global.PLAY_IAB_HAS_PAY_PASS, skus != null && skus.contains("pay_pass_01"));
				editor.putBoolean("iab_has_no_ads", skus != null && skus.contains("no_ads"));
				// commit writes synchronously on the calling thread.
				editor.commit();
			}
		} catch (RemoteException e) {
			// A remote failure is only logged, and the stored flags stay unchanged.
			Logger.error(tag, "restorePurchases", e);
		}
	}
}
