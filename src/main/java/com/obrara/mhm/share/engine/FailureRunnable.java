/*
 * Reports a failed request to its engine with the failure tag. Cancelled tasks get no callback.
 */
package com.obrara.mhm.share.engine;

class FailureRunnable implements Runnable {
	final NetworkTask task;
	final int status;
	
	FailureRunnable(NetworkTask p_task, int p_status) {
		task = p_task;
		status = p_status;
	}

	@Override
	public void run() {
		task.engine.complete(task, task.request.failureTag, status);
	}
}
