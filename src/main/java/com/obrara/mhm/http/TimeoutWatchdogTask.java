package com.obrara.mhm.http;

import com.obrara.mhm.log.Logger;
import com.obrara.mhm.network.NetworkError;

import java.util.TimerTask;

/**
 * Same timeout handling as TimeoutTask: NERR_TIME_OUT, timedOut flag, timer stopped, connection shut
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
		request.postResult(NetworkError.NERR_TIME_OUT);
						
		request.timedOut = true;
		
		request.timer.cancel();
		request.timer = null;
		request.requester.shutdown();

	}
}
