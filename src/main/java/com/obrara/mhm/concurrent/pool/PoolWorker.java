/*
 * Worker thread that waits on the executor's shared task list until it is non-empty, takes the
 * first task, runs it outside the lock, and logs runtime exceptions without stopping.
 */
package com.obrara.mhm.concurrent.pool;

import com.obrara.mhm.log.Logger;

class PoolWorker extends Thread {
	final BackgroundExecutor pool;

	public PoolWorker(BackgroundExecutor pool, String group) {
		super(group);
		this.pool = pool;
	}

	@Override
	public void run() {
		Runnable  r;
		while (true) {
			synchronized (pool.tasks) {
				while (pool.tasks.isEmpty()) {
					try {
						pool.tasks.wait();
					} catch (InterruptedException ignored) {
					}
				}
				r = pool.tasks.removeFirst();
			}

			try {
				r.run();
			} catch (RuntimeException e) {
				Logger.error(pool.tag, "PoolWorker", e);
			}
		}
	}
}
