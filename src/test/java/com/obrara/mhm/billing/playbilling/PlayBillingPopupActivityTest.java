/*
 * Tests the no-ads purchase popup against the InAppBillingService object that the shadow
 * application binds for the vending component. With the type extra false, buying shows the
 * not-purchased toast, leaves the no-ads key out of the MHM preferences and keeps the screen open.
 * The cancel button then finishes it.
 */
package com.obrara.mhm.billing.playbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.obrara.mhm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayBillingPopupActivityTest {
	@Test
	public void noAdsPurchaseEndsUnpaid() {
		// Android's part: the Play Store's billing service answers the bind
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), new InAppBillingService());
		// The type extra is false here; the preference checked below is the no-ads key.
		PlayBillingPopupActivity activity = Robolectric.buildActivity(PlayBillingPopupActivity.class,
				new Intent().putExtra("type", false)).setup().get();
		// Robolectric delivers the service connection on the main looper, so it is idled before
		// buy is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.BuyBtn).performClick();
		// A second idle lets the purchase outcome reach the screen before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.billing_not_purchased), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertFalse(activity.getSharedPreferences("MHM", Context.MODE_PRIVATE).contains("iab_has_no_ads"));
		// A failed purchase keeps the popup open; only the cancel button below closes it.
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.CancelBtn).performClick();
		assertTrue(activity.isFinishing());
	}
}
