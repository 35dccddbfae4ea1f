/*
 * Tests this billing popup through both of its dialogs. The question dialog must show the billing
 * question. Confirming it makes the buy panel visible. Buying opens a separate dialog saying
 * nothing was bought, with no pay-pass key stored and the screen still open. The cancel button
 * then finishes the screen.
 */
package com.obrara.mhm.billing.tstorebilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.obrara.mhm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TstoreBillingPopupActivityTest {
	@Test
	public void buyEndsUnpaid() {
		TstoreBillingPopupActivity activity = Robolectric.buildActivity(TstoreBillingPopupActivity.class).setup().get();
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		// The question dialog's message is the billing question string.
		assertEquals(activity.getString(R.string.billing_question_message), shadowOf(question).getMessage());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the confirm click's posted work, after which the buy panel is visible.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.IabDlgBg).getVisibility());

		activity.findViewById(R.id.BuyBtn).performClick();
		AlertDialog store = (AlertDialog) ShadowDialog.getLatestDialog();
		// The buy result is a new dialog, not the question dialog reused.
		assertNotSame(question, store);
		assertTrue(shadowOf(store).getMessage().toString().contains("Nothing was bought"));
		// The pay-pass key must be absent from the MHM preferences after an unpaid purchase.
		assertFalse(activity.getSharedPreferences("MHM", Context.MODE_PRIVATE).contains("iab_has_pay_pass"));
		assertFalse(activity.isFinishing());

		// Only cancel closes the popup; a failed buy leaves it open.
		activity.findViewById(R.id.CancelBtn).performClick();
		assertTrue(activity.isFinishing());
	}
}
