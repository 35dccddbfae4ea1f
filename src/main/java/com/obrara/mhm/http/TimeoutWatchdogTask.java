package com.obrara.mhm.http;

import com.obrara.mhm.log.Logger;

import java.util.TimerTask;

/**
 * Same timeout handling as TimeoutTask: error 7, timedOut flag, timer stopped, connection shut
 * down.
 */
class TimeoutWatchdogTask extends TimerTask
{
	final RequestThread request;
	
	TimeoutWatchdogTask(RequestThread request)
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
