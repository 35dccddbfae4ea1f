/*
 * Runs a popup that sells one of two in-app items through the Play billing service. onCreate binds
 * the service, PlayBillingServiceConnection stores the interface in billingService, and the "type"
 * extra selects pay-pass or no-ads mode. Pressing buy sets up an IabHelper whose
 * LoginCheckListener calls startPurchase on success. That launches the store's buy intent, and
 * onActivityResult records the purchase in shared preferences and closes the popup.
 */
package com.obrara.mhm.billing.playbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.obrara.mhm.Constants;
import com.obrara.mhm.R;
import com.obrara.mhm.activities.BaseActivity;
import com.obrara.mhm.billing.playbilling.iab.IabHelper;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.view.ToastManager;

public class PlayBillingPopupActivity extends BaseActivity implements View.OnClickListener {
	final String logTag = PlayBillingPopupActivity.class.getSimpleName();
	
	IabHelper iabHelper;
	IInAppBillingService billingService;
	
	private boolean payPassMode;
	private Button buyButton;
	
	/**
	 * Fills billingService once the bind in onCreate connects and resets it to null on disconnect.
	 */
	ServiceConnection serviceConnection = new PlayBillingServiceConnection(this);
	private Handler handler = new PlayBillingHandler(this);
	ViewGroup iabBackground;
	
	private void initViews() {
		buyButton = (Button) findViewById(R.id.BuyBtn);
		buyButton.setOnClickListener(this);
		iabBackground = (ViewGroup) findViewById(R.id.IabDlgBg);
		findViewById(R.id.CancelBtn).setOnClickListener(this);
	}
	
	/**
	 * Picks the SKU from payPassMode and also passes it as the developer payload, using billing
	 * API version 3 and item type "inapp"; a bundle without a BUY_INTENT shows a not-purchased
	 * toast instead.
	 */
	public void startPurchase() {
		String sku;
		if(payPassMode){
			sku = "pay_pass_01";
		} else {
			sku = "no_ads";
		}
		Logger.info(logTag, "buying : sku: " + sku);
		try {
			Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), sku, "inapp", sku);
			PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
			if (pendingIntent != null) {
				try {
					// Request code 1001 must match the check in onActivityResult, or the purchase
					// result is ignored.
					startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
				} catch(IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			} else {
				ToastManager.show(getApplicationContext(), R.string.billing_not_purchased, Toast.LENGTH_LONG);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The flag written depends only on payPassMode; commit writes synchronously before finish
	 * closes the popup.
	 */
	public void savePurchaseResult(boolean success){
		{
			SharedPreferences preferences = getSharedPreferences("MHM", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			if (payPassMode) {
				editor.putBoolean("iab_has_pay_pass", true);
			} else {
				editor.putBoolean("iab_has_no_ads", true);	
			}
			editor.commit();
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode : " + requestCode);
		System.out.println("resultCode : " + resultCode);
		// Only request 1001 with RESULT_OK is considered, and nothing is saved when the helper
		// reports that it consumed the result itself.
		if (requestCode == 1001) {
			if (resultCode == Activity.RESULT_OK) {
				// Pass on the activity result to the helper for handling
				if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
					super.onActivityResult(requestCode, resultCode, data);
					savePurchaseResult(true);
					if(payPassMode){
						ToastManager.show(getApplicationContext(), R.string.billing_success_message, Toast.LENGTH_SHORT);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.equals(buyButton)){
			// A new helper is built on every buy press; setup finishes asynchronously, and
			// LoginCheckListener continues the flow.
			iabHelper = new IabHelper(this, Constants.BASE64_PUBLIC_KEY);
			iabHelper.enableDebugLogging(true);
			iabHelper.startSetup(new LoginCheckListener(this));
		} else if(v.getId() == R.id.CancelBtn){
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_app_billing_activity);
		// Binding is asynchronous, so billingService stays null until the service connection
		// callback runs.
		bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), serviceConnection,	Context.BIND_AUTO_CREATE);
		initViews();
		hideIndicator();
		// The extra defaults to true, so a missing "type" means pay-pass mode; false swaps the
		// artwork to the no-ads variant.
		payPassMode = getIntent().getBooleanExtra("type", true);
		if(!payPassMode){
			iabBackground.setBackgroundResource(R.drawable.iap_ad_free);
			buyButton.setBackgroundResource(R.drawable.btn_drawable_iap_buy_no_ads);
		}
		// Message 1 makes the dialog background visible through the handler after the views are
		// set up.
		handler.sendEmptyMessage(1);
	}
	
	@Override
	protected void onDestroy() {
		Logger.debug(logTag, "onDestroy()");
		showIndicator();
		super.onDestroy();
		// billingService is non-null only while the service is connected, so this skips unbinding
		// when no connection was made or it was already lost.
		if (billingService != null) {
			unbindService(serviceConnection);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
