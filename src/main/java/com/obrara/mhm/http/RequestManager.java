/*
 * Process-wide singleton that receives every request's outcome. handleResult is reached through
 * the notifier runnables, which pass the complete or fail state. It records the state and code,
 * hands them to the request's ErrorListener and drops the request from pendingRequests.
 * cancelRequests marks and interrupts a listener's requests so later results for them are
 * discarded.
 */
package com.obrara.mhm.http;

import android.os.Handler;

import com.obrara.mhm.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class RequestManager
{
	final String TAG = RequestManager.class.getSimpleName();
	
	/**
	 * Bound to the Looper of the thread that first calls getInstance.
	 */
	Handler handler = new Handler();
	List<RequestThread> pendingRequests = new ArrayList<RequestThread>();
	/**
	 * Holds the state of the most recent result across all requests, not per request.
	 */
	private String state = "BDSTATE_NONE";
	
	private static RequestManager instance;
	
	private RequestManager()
	{
	}
	
    public static RequestManager getInstance()
    {
        if (instance == null)
            instance = new RequestManager();
        return instance;
    }
	
	private Integer errorCode;
	
	/**
	 * Runs inside the synchronized handleResult, so the listener sees the state and code just
	 * stored and is called while the lock is held.
	 */
	private void notifyResult(RequestThread obj)
	{		
		ErrorListener errorListener = obj.getErrorListener();	
		if(errorListener != null) {
			errorListener.onError(state, errorCode);	
		}		
		pendingRequests.remove(obj);
	}
	
	final synchronized void handleResult(RequestThread obj, String state, Integer errorCode)
	{
		// Cancelled requests were already removed by cancelRequests, so their late results are
		// dropped without notifying anyone.
		if(obj.isCanceled())
		{
			return;
		}
		
				
		setErrorCode(errorCode);
		setState(state);

		notifyResult(obj);
	}

	private synchronized void setErrorCode(Integer code) {
		Logger.error(TAG, "[NETERROR] " + code );
		errorCode = code;
	}
	
	private synchronized void setState(String newState) {
		state = newState;
	}

	public void cancelRequests(ErrorListener errorListener)
	{
		// Walking backwards keeps indexes valid while matching entries are removed.
		for(int i = pendingRequests.size() - 1; i >= 0; i--)
		{	
			RequestThread obj = pendingRequests.get(i);
			
			if(obj.getErrorListener() == errorListener)
			{	
				// The cancel flag is set before interrupting, so a result the thread still posts
				// hits the isCanceled check and is ignored.
				obj.cancel();
				obj.interrupt();
				pendingRequests.remove(obj);
			}
		}
	}
}
