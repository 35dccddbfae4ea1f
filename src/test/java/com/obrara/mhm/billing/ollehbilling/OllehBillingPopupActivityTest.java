/*
 * Tests the billing popup, which opens with a question dialog. Confirming the question leads to
 * the buy screen. Buying ends with a "Nothing was bought" toast, no pay-pass key in the MHM
 * preferences, and the screen still open. Cancelling the question finishes the screen.
 */
package com.obrara.mhm.billing.ollehbilling;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.obrara.mhm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OllehBillingPopupActivityTest {
	@Test
	public void buyEndsUnpaidAndSaysSo() {
		OllehBillingPopupActivity activity = Robolectric.buildActivity(OllehBillingPopupActivity.class).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the confirm click posted before the buy button is
		// pressed.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.BuyBtn).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Nothing was bought"));
		// The key must be absent altogether, not merely stored as false.
		assertFalse(activity.getSharedPreferences("MHM", Context.MODE_PRIVATE).contains("iab_has_pay_pass"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void cancellingTheQuestionCloses() {
		OllehBillingPopupActivity activity = Robolectric.buildActivity(OllehBillingPopupActivity.class).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs the work the negative click posted before the finishing check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
