/*
 * Watchdog that the timer created by NetworkTask for each attempt runs: it reports NERR_TIME_OUT,
 * marks the task timed out, stops the timer and shuts down the task's requester.
 */
package com.obrara.mhm.share.engine;

import com.obrara.mhm.log.Logger;
import com.obrara.mhm.share.networkengine.MHNetworkError;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
	
	final NetworkTask task;
	
	TimeoutTask(NetworkTask p_task) {
		task = p_task;
	}
	
	@Override
	public void run() {
		Logger.debug("MHNetworkEngine", "Request Timeout!!!!");
		
		task.dispatchResult(MHNetworkError.NERR_TIME_OUT);
		task.timedOut = true;
		
		task.timeoutTimer.cancel();
		task.timeoutTimer = null;
		
		task.requester.shutdown();
	}
}
