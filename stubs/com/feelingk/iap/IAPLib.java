// Stand-in for the SK T store in-app purchase SDK (com.feelingk.iap): the client callback.
package com.feelingk.iap;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class IAPLib {
	public interface OnClientListener {
		Boolean onItemQueryComplete();
		void onItemPurchaseComplete();
		void onWholeQuery(ItemAuth[] pItemAuth);
		void onItemUseQuery(ItemUse pItemUse);
		void onItemAuthInfo(ItemAuthInfo pItemAuth);
		void onDlgError();
		void onDlgPurchaseCancel();
		void onError(int arg0, int arg1);
		void onPurchaseDismiss();
		void onJuminNumberDlgCancel();
		void onDlgAutoPurchaseInfoCancel();
		void onJoinDialogCancel();
	}
}
