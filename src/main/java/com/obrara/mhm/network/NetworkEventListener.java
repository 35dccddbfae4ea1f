/*
 * Callback that receives an integer network event code tagged with a string key.
 */
package com.obrara.mhm.network;

public interface NetworkEventListener 
{
	public void onNetworkEvent(String key, int event);
}
