package com.obrara.mhm.http;

import com.obrara.mhm.log.Logger;
import com.obrara.mhm.network.NetworkError;

import java.util.TimerTask;

/**
 * Fires when a request exceeds its time limit: reports NERR_TIME_OUT, marks it timed out, stops the
 * timer and shuts the connection down.
 */
class TimeoutTask extends TimerTask
{
	final RequestThread request;
	
	TimeoutTask(RequestThread request)
	{
		this.request = request;
	}
	
	@Override
	public void run() 
	{
		Logger.info(request.manager.TAG, "Request Timeout!!!!");
		request.postResult(NetworkError.NERR_TIME_OUT);
						
		request.timedOut = true;
		
		request.timer.cancel();
		request.timer = null;
		request.requester.shutdown();

	}
}
