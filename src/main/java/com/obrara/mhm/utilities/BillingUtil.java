package com.obrara.mhm.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obrara.mhm.billing.playbilling.PlayBillingPopupActivity;

public class BillingUtil
{
	private static boolean isIabServiceUsable(Context context)
	{
		SharedPreferences prefs;
		prefs = context.getSharedPreferences("MHM", Context.MODE_PRIVATE);
		// Defaults to usable when the flag was never saved.
		return prefs.getBoolean("iab_service_useable", true);
	}

	
	/**
	 * Always reports billing as available and ignores showPopup.
	 */
	public static boolean isBillingAvailable(Context context, boolean showPopup)
	{
		return true;
	}
	
	/**
	 * Always allows purchases and ignores showPopup.
	 */
	public static boolean isPurchaseAllowed(Context context, boolean showPopup)
	{
		return true;
	}
	
	private static void showBillingPopup(Context context, boolean show)
	{
		Intent intent = null;
		
		if(isIabServiceUsable(context))
		{
			intent = new Intent(context, PlayBillingPopupActivity.class);
			intent.putExtra("type", show);
		}
		
		if(intent != null)
		{
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
		}
	}

}
