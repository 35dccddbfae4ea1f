/*
 * Drives the settings screen under Robolectric. The toggles, the image-size segments and the
 * folder picker must write preferences that a rebuilt screen reads back. The purchase buttons must
 * only open the billing popup, and the Facebook row must start a log-in. Each test builds its own
 * SettingActivity. Started activities are popped from the shadow's queue in the order they were
 * started, so each click is followed by exactly one getNextStartedActivity.
 */
package com.obrara.mhm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import com.obrara.mhm.R;
import com.obrara.mhm.billing.playbilling.PlayBillingPopupActivity;
import com.obrara.mhm.settings.AppSettings;
import com.obrara.mhm.share.facebook.FacebookUploadActivity;
import com.obrara.mhm.view.OnOffToggleButton;
import com.obrara.mhm.view.OvjetSegmentedButtonView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Before
	public void setUp() {
		// singletons of an earlier test hold that test's context
		ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
		// ShareManager is cleared too, so the Facebook row below finds a fresh, disconnected
		// manager.
		ReflectionHelpers.setStaticField(com.obrara.mhm.share.ShareManager.class, "instance", null);
	}

	@Test
	public void togglesSizeAndFolderAreSavedAndReadBack() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The settings singleton is fetched after setup; the assertions below read through it as
		// well as through the raw SharedPreferences.
		AppSettings settings = AppSettings.getInstance(activity);

		// each toggle flips and saves at once
		boolean[] was = new boolean[5];
		// Each was[i] pairs with ids[i]. was[0] belongs to the start toggle, whose saved value is
		// an int rather than a boolean.
		int[] ids = { R.id.StartToggleBtn, R.id.SaveOriginalToggleBtn, R.id.LocationToggleBtn, R.id.ShowGuidesToggleBtn, R.id.ImagePickerBtn };
		for (int i = 0; i < ids.length; i++) {
			OnOffToggleButton toggle = (OnOffToggleButton) activity.findViewById(ids[i]);
			was[i] = toggle.isSelected();
			// The state is flipped by hand before performClick, and the assertions expect the
			// saved value to equal the flipped state, so the click is what triggers the save.
			toggle.setSelected(!was[i]);
			toggle.performClick();
		}
		OvjetSegmentedButtonView size = (OvjetSegmentedButtonView) activity.findViewById(R.id.ImageSize);
		// Child index 2 is the third segment; the test expects it to store an image size of 1024.
		size.getChildAt(2).performClick();

		// The "MHM" file is read directly for the two values that are checked without AppSettings
		// getters.
		android.content.SharedPreferences prefs = activity.getSharedPreferences("MHM", Activity.MODE_PRIVATE);
		// Selected maps to 2 and deselected to 1. A toggle that started selected is now off, so 1
		// is expected. The default of 1 is the off value.
		assertEquals(was[0] ? 1 : 2, prefs.getInt("START_ACTIVITY", 1));
		assertEquals(!was[1], prefs.getBoolean("SAVE_ORIGINAL_IMAGE", false));
		assertEquals(!was[2], settings.isSaveLocationInfo());
		assertEquals(!was[3], settings.isShowGuides());
		assertEquals(!was[4], settings.isImagePicker());
		assertEquals(1024, settings.getImageSize());

		// the folder row opens the picker; its answer becomes the save folder
		activity.findViewById(R.id.FolderName).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(FileExplorerActivity.class.getName(), picker.getComponent().getClassName());
		// receiveResult hands the picker's answer to the screen as if the explorer returned
		// RESULT_OK with a DirPath extra.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("DirPath", "/sdcard/Chosen"));
		assertEquals("/sdcard/Chosen", ((TextView) activity.findViewById(R.id.FolderName)).getText().toString());
		assertEquals("/sdcard/Chosen", settings.getImagePath());

		// turning the phone rebuilds the screen, which shows what was saved
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().recreate().get();
		assertEquals(!was[0], ((OnOffToggleButton) again.findViewById(R.id.StartToggleBtn)).isSelected());
		// Child 2 is selected because 1024 was saved above.
		assertTrue(((OvjetSegmentedButtonView) again.findViewById(R.id.ImageSize)).getChildAt(2).isSelected());
	}

	@Test
	public void onAnUnpaidPhoneThePurchaseButtonsOpenThePlayPopupAndNothingIsBought() {
		// Android's part: the Play Store's billing service answers the bind; it owns nothing
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), new InAppBillingService());
		// The controller is kept so the screen can be paused and resumed at the end.
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity activity = controller.get();
		Button removeAds = (Button) activity.findViewById(R.id.RemoveAdsBtn);
		Button buyFull = (Button) activity.findViewById(R.id.BuyFullBtn);
		assertFalse(removeAds.isSelected());
		assertFalse(buyFull.isSelected());

		removeAds.performClick();
		Intent noAds = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayBillingPopupActivity.class.getName(), noAds.getComponent().getClassName());
		// The "type" extra tells the purchases apart: false removes ads and true buys the full
		// version. Each getBooleanExtra default is the opposite of the expected value, so a
		// missing extra fails.
		assertFalse(noAds.getBooleanExtra("type", true));
		buyFull.performClick();
		Intent payPass = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayBillingPopupActivity.class.getName(), payPass.getComponent().getClassName());
		assertTrue(payPass.getBooleanExtra("type", false));

		PlayBillingPopupActivity popup = Robolectric.buildActivity(PlayBillingPopupActivity.class, payPass).setup().get();
		// Idling runs whatever the popup posted to the main looper during setup before its button
		// is pressed.
		ShadowLooper.idleMainLooper();
		popup.findViewById(R.id.BuyBtn).performClick();
		ShadowLooper.idleMainLooper();
		// With no purchase made through the bound service, the expected toast text is
		// billing_not_purchased.
		assertEquals(activity.getString(R.string.billing_not_purchased), EditorTestSupport.toast());
		// Pausing and resuming makes the screen show its purchase state again; both buttons must
		// stay unselected because nothing was bought.
		controller.pause().resume();
		assertFalse(buyFull.isSelected());
		assertFalse(removeAds.isSelected());
	}

	@Test
	public void disconnectedFacebookRowLogsIn() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

		// The Facebook row's string id is passed to onItemClick directly instead of clicking a
		// list row.
		activity.onItemClick(R.string.share_facebook, false);

		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(FacebookUploadActivity.class.getName(), login.getComponent().getClassName());
		// OnlyLogin must be set; the default of false makes a missing extra fail the check.
		assertTrue(login.getBooleanExtra("OnlyLogin", false));
	}
}
