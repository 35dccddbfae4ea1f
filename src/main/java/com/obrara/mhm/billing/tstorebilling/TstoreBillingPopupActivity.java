/*
 * Full-screen purchase prompt for one in-app item, built on the feelingk IAP library through
 * IAPActivity. onCreate lays out the panel, configures the library and initialises it with
 * mClientListener, sends an ownership check with sendItemAuth, then shows an OK/Cancel question.
 * OK makes the panel visible via mMsgHandler, while Cancel, the back key or a cancelled purchase
 * dialog finishes the activity. An item-auth reply or a completed purchase stores true under
 * "iab_has_pay_pass" in the "MHM" preferences and closes the screen.
 */
package com.obrara.mhm.billing.tstorebilling;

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

import com.feelingk.iap.IAPActivity;
import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;
import com.obrara.mhm.R;
import com.obrara.mhm.billing.PurchaseInterface;
import com.obrara.mhm.log.SmartLog;
import com.obrara.mhm.view.ToastManager;

public class TstoreBillingPopupActivity extends IAPActivity implements PurchaseInterface, View.OnClickListener {
	private static final String TAG = TstoreBillingPopupActivity.class.getSimpleName();
	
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_app_billing_activity);
		
		setupWidgets();
		
		// 기본 정보 세팅 
		IAPLibSetting setting = new IAPLibSetting();
		setting.AppID = "TSTORE_APP_ID";
		setting.BP_IP = null;
		setting.BP_Port = 0;
		setting.ClientListener = mClientListener;
		
		IAPLibInit(setting);
		// The ownership check goes out before the dialog appears, so a quick reply can close the
		// activity before the user answers.
		requestPurchasedHistory();
		
		showDialog(DIALOG_BILLING_QUESTION);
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
	protected void onDestroy() {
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
			// removeDialog drops the managed dialog, so a later showDialog would build it again.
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
		// The empty state set is added last, so the default image matches only when the pressed
		// entry does not.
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
	 * TstoreBilling API
	 *************************/
	@Override
	public void requestPurchase() {
		// Uses the same item code that requestPurchasedHistory checks with sendItemAuth.
		popPurchaseDlg("0900530323", null);
	}
	
	@Override
	public void requestPurchasedHistory() {
		SmartLog.getInstance().i(TAG, "sendItemAuth() _ 기존 구입 확인 요청");
		// The item-auth reply is handled in onItemAuthInfo, which saves the flag and closes the
		// screen.
		sendItemAuth("0900530323");
	}
	
	@Override
	public void savePurchaseResult(boolean isPurchased) {
		SmartLog.getInstance().i(TAG, "savePurchaseResult : " + isPurchased);
		// Every call in this activity passes true; commit writes synchronously before finish
		// closes the screen.
		SharedPreferences settings = getSharedPreferences("MHM", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("iab_has_pay_pass", isPurchased);
		editor.commit();
		
		finish();
	}
	
	IAPLib.OnClientListener mClientListener = new IAPLib.OnClientListener() {
		@Override
		public Boolean onItemQueryComplete() {
			SmartLog.getInstance().i(TAG, "mClientListener - onITemQueryComplte()");
			
			// Returns true unconditionally; no query result is examined here.
			return true;
		}
		
		@Override
		public void onItemPurchaseComplete() {
			// The toast uses the application context, so it can outlive the activity that
			// savePurchaseResult finishes.
			ToastManager.show(getApplicationContext(), R.string.billing_success_message, Toast.LENGTH_SHORT);	
			SmartLog.getInstance().i(TAG, "mClientListener - onItemPurchaseComplete()");
			savePurchaseResult(true);
		}
		
		@Override
		public void onWholeQuery(ItemAuth[] pItemAuth) {
			// Whole-item queries are only logged and change no state.
			SmartLog.getInstance().i(TAG, "mClientListener - onWholeQuery()");
		}
		
		@Override
		public void onItemUseQuery(ItemUse pItemUse) {
			// Item-use queries are only logged and change no state.
			SmartLog.getInstance().i(TAG, "mClientListener - onItemUseQuery()");
		}
		
		@Override
		public void onItemAuthInfo(ItemAuthInfo pItemAuth) {
			// The log line joins the item code, pCount and the expiry converted to a String,
			// separated by " : ".
			String strOut = "";
			strOut += "0900530323" + " : ";
			strOut += pItemAuth.pCount + " : ";
			strOut += new String(pItemAuth.pExpireDate);
			SmartLog.getInstance().i(TAG, "mClientListener - onItemAuthInfo() : " + strOut);
			
			// Any auth-info reply counts as owned: neither the count nor the expiry is checked
			// before the flag is saved and the activity finishes.
			mMsgHandler.sendEmptyMessage(0);
			savePurchaseResult(true);
		}
		
		@Override
		public void onDlgError() {
			// Dialog errors are only logged; the screen stays open.
			SmartLog.getInstance().i(TAG, "mClientListener - onDlgError()");
		}
		
		@Override
		public void onDlgPurchaseCancel() {
			// Closes without saving, so any stored flag keeps its previous value.
			SmartLog.getInstance().i(TAG, "mClientListener - onDlgPurchaseCancel()");
			finish();
		}
		
		@Override
		public void onError(int arg0, int arg1) {
			SmartLog.getInstance().i(TAG, "mClientListener - onError() : arg0-" + arg0 + "arg1-" + arg1);
			// Both codes are only logged; the switch has just a default branch, so no code value
			// triggers other handling.
			switch(arg0) {
			default:
				break;
			}
		}
		
		@Override
		public void onPurchaseDismiss() {
		}
		
		@Override
		public void onJuminNumberDlgCancel() {
		}

		@Override
		public void onDlgAutoPurchaseInfoCancel() {
		}

		@Override
		public void onJoinDialogCancel() {
		}
	};
}
