/*
 * Full-screen purchase prompt for one in-app item, built on the Olleh in-app SDK through
 * KTInAppActivity. onCreate lays out the panel, shows an OK/Cancel question, registers
 * mInAPInformationListener with init and asks the SDK for the usable items. OK makes the panel
 * visible through mMsgHandler, while Cancel or the back key closes the activity, and the Buy
 * button starts a purchase. If the usable-list reply contains the item, or a purchase succeeds,
 * savePurchaseResult stores true in the "MHM" preferences and finishes.
 */
package com.obrara.mhm.billing.ollehbilling;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.obrara.mhm.R;
import com.obrara.mhm.billing.PurchaseInterface;
import com.obrara.mhm.log.SmartLog;
import com.obrara.mhm.view.ToastManager;
import com.kt.olleh.inapp.KTInAppActivity;
import com.kt.olleh.inapp.OnInAppListener;
import com.kt.olleh.inapp.net.ResDIListExpand;
import com.kt.olleh.inapp.net.ResDIListExpandRecord;
import com.kt.olleh.inapp.net.Response;

import java.util.Vector;

public class OllehBillingPopupActivity extends KTInAppActivity implements PurchaseInterface, View.OnClickListener {
	private static final String TAG = OllehBillingPopupActivity.class.getSimpleName();
	
	private static final int DIALOG_BILLING_QUESTION = 1;
	
	private Button mBuyButton;
	private ViewGroup mIabDlgBg; 

	/* handler: 0 = already purchased, 1 = show purchase panel */
	Handler mMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ToastManager.show(getApplicationContext(), R.string.this_is_purchased_item, Toast.LENGTH_LONG);	
				SmartLog.getInstance().d(TAG, "이미 결제됨");
				
			} else if (msg.what == 1) { 
				// Guards against a message that arrives before setupWidgets has looked up the
				// panel.
				if (mIabDlgBg != null)
					mIabDlgBg.setVisibility(View.VISIBLE);	
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_app_billing_activity);
		
		setupWidgets();
		
		// The dialog is shown before the SDK is initialised, so the history query runs while the
		// user is still deciding, and an owned-item reply can close the activity before OK is
		// pressed.
		showDialog(DIALOG_BILLING_QUESTION);
		
		// Registers the listener that receives the purchase and usable-list results handled below.
		init(mInAPInformationListener);
		
		// 결제여부 체크 시작
		requestPurchasedHistory();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_BILLING_QUESTION:
			// removeDialog, rather than a plain dismiss, drops the managed dialog so a later
			// showDialog would build it again.
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.billing_question_message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The panel is revealed through the handler before the dialog is
						// discarded.
						mMsgHandler.sendEmptyMessage(1);
						removeDialog(DIALOG_BILLING_QUESTION);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						removeDialog(DIALOG_BILLING_QUESTION);
						finish();
					}
				})
                .setOnCancelListener( new DialogInterface.OnCancelListener() {
                    public void onCancel( DialogInterface dialog ) {
                    	removeDialog(DIALOG_BILLING_QUESTION);
                    	finish();
                    }
                } )
				.create();
		}
		return dialog;
	}

	private void setupWidgets() {
		mBuyButton = (Button) findViewById(R.id.BuyBtn);
		mBuyButton.setOnClickListener(this);
		
		mIabDlgBg = (ViewGroup)findViewById(R.id.IabDlgBg);
		mIabDlgBg.setBackgroundResource(R.drawable.iap_back_kr_w_txt);

		StateListDrawable drawable = new StateListDrawable(); 
		// Pressed and default images are kept separate; the empty state set is added last, so it
		// matches only when the pressed entry does not.
		drawable.addState(new int[]{android.R.attr.state_pressed},
				getResources().getDrawable(R.drawable.iap_purchase_kr_sel)); 
		drawable.addState(new int[]{}, 
				getResources().getDrawable(R.drawable.iap_purchase_kr_nor));
		mBuyButton.setBackgroundDrawable(drawable); 

		findViewById(R.id.CancelBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Buy is matched by reference and Cancel by id, because only the Buy button is kept in a
		// field.
		if (v == mBuyButton) {
			requestPurchase();
			
		} else if (v.getId() == R.id.CancelBtn) {
			finish();
		}
	}
	
	/*************************
	 * OllehBilling API
	 *************************/
	@Override
	public void requestPurchase() {
		// OnResultAPI looks for this same item code when it scans the usable list.
		purchase("OLLEH_APP_ID", "0001");
	}
	
	@Override
	public void requestPurchasedHistory() {
		getDIUsableList("OLLEH_APP_ID"); 
	}
	
	@Override
	public void savePurchaseResult(boolean isPurchased) {
		// Every call in this activity passes true; commit writes synchronously, so the flag is
		// stored before finish closes the screen.
		SharedPreferences settings = getSharedPreferences("MHM", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("iab_has_pay_pass", isPurchased);
		editor.commit();
		
		finish();
	}
	
	OnInAppListener mInAPInformationListener = new OnInAppListener() {
		@Override
		public void OnResultPurchase(String tr_id) {
			// The toast uses the application context, so it can stay up after savePurchaseResult
			// finishes the activity.
			ToastManager.show(getApplicationContext(), R.string.billing_success_message, Toast.LENGTH_SHORT);
			savePurchaseResult(true);
		}

		@Override
		public void OnResultAPI(String name, Response response) {
			// Only the "getUseDiList" reply is inspected; other API names and a null response are
			// ignored.
			if ("getUseDiList".equalsIgnoreCase(name) && response != null) {
				boolean isUsable = false; 
				ResDIListExpand mResList;
				mResList = (ResDIListExpand)response;
				Vector<ResDIListExpandRecord> records = mResList.getRecord();
				int size = records.size();
				if (size > 0) {
					// Scans every record and marks the item owned if any DiID equals "0001"
					// ignoring case. For example, records with ids A and 0001 give true, while an
					// empty list leaves it false.
					for (int index = 0; index < size ; index++) {
						if ("0001".equalsIgnoreCase(records.get(index).getDiID().toString())) {
							isUsable = true;
						}
					}
				}

				// When the item is not owned nothing happens and the panel stays up for a
				// purchase. When it is owned, the toast is queued, then the flag is saved and the
				// screen closes.
				if(isUsable) {
					mMsgHandler.sendEmptyMessage(0);
					savePurchaseResult(true);
				}
			}
		}

		@Override
		public void OnError(String code, String message) {
			// Errors only show the SDK message; the activity stays open and nothing is saved.
			Toast.makeText(OllehBillingPopupActivity.this,
					message, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void OnResultOLDAPI(String code, String message) {
			Toast.makeText(OllehBillingPopupActivity.this,
					code+" : "+ message, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void OnResultFileURL(String code, String url) {
		}
	};
}
