package com.obrara.mhm.activities;

/**
 * Callback for share row clicks; shareId receives the row's name resource id.
 */
public interface ShareItemListener {
	public void onItemClick(int shareId, boolean connected);
}
