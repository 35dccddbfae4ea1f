package com.obrara.mhm.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obrara.mhm.Global;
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
	 * Whether the pay pass is owned; when it isn't and showPopup is set, the purchase popup opens
	 * for it.
	 */
	public static boolean isBillingAvailable(Context context, boolean showPopup)
	{
		boolean owned = context.getSharedPreferences("MHM", Context.MODE_PRIVATE).getBoolean(Global.PLAY_IAB_HAS_PAY_PASS, false);
		if(!owned && showPopup)
		{
			showBillingPopup(context, true);
		}
		return owned;
	}
	
	/**
	 * Whether "no ads" is owned; when it isn't and showPopup is set, the purchase popup opens for
	 * it.
	 */
	public static boolean isPurchaseAllowed(Context context, boolean showPopup)
	{
		boolean owned = context.getSharedPreferences("MHM", Context.MODE_PRIVATE).getBoolean("iab_has_no_ads", false);
		if(!owned && showPopup)
		{
			showBillingPopup(context, false);
		}
		return owned;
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
