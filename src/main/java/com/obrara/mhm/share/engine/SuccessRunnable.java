/*
 * Logs, then reports a successful request to its engine with the request's success tag. Cancelled
 * tasks get no callback.
 */
package com.obrara.mhm.share.engine;

import com.obrara.mhm.log.Logger;

class SuccessRunnable implements Runnable {
	final NetworkTask task;
	final int status;
	
	SuccessRunnable(NetworkTask p_task, int p_status) {
		task = p_task;
		status = p_status;
	}

	@Override
	public void run() {
		Logger.info("MHNetworkEngine", "handler - run");
		task.engine.complete(task, task.request.successTag, status);
	}
}
