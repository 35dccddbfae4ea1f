package com.obrara.mhm.http;

import com.obrara.mhm.log.Logger;

import java.util.TimerTask;

/**
 * Fires when a request exceeds its time limit: reports error 7, marks it timed out, stops the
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
		request.postError(7);
						
		request.timedOut = true;
		
		request.timer.cancel();
		request.timer = null;
		request.requester.shutdown();

	}
}
