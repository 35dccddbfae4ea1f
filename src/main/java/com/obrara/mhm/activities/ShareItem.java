/*
 * Row model for the share list: string and drawable resource ids plus a connection flag. The
 * constructor's connected argument replaces the initial false.
 */
package com.obrara.mhm.activities;

public class ShareItem {
	
	final SettingActivity activity;
	
	public int iconRes;
	public int nameRes;
	public boolean connected;
	
	public ShareItem(SettingActivity activity, int nameRes, int iconRes, boolean connected) {
		this.activity = activity;
		this.connected = false;
		this.iconRes = iconRes;
		this.nameRes = nameRes;
		this.connected = connected;
	}
}
