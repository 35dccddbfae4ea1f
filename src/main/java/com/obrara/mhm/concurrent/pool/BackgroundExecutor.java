package com.obrara.mhm.concurrent.pool;

import java.util.LinkedList;

/**
 * Process-wide queue of background tasks run in order by a few PoolWorker threads.
 */
public class BackgroundExecutor {
	private static final int WORKERS = 2;

	private static BackgroundExecutor instance;

	final LinkedList<Runnable> tasks = new LinkedList<Runnable>();

	final String tag = BackgroundExecutor.class.getSimpleName();

	private BackgroundExecutor() {
		for (int i = 0; i < WORKERS; i++) {
			PoolWorker worker = new PoolWorker(this, tag + i);
			// Daemon workers do not keep the process alive.
			worker.setDaemon(true);
			worker.start();
		}
	}

	/**
	 * Synchronized so only one instance, and one set of workers, is ever created.
	 */
	public static synchronized BackgroundExecutor getInstance() {
		if (instance == null) {
			instance = new BackgroundExecutor();
		}
		return instance;
	}

	public void execute(Runnable task) {
		synchronized (tasks) {
			tasks.addLast(task);
			// One waiting worker is woken for each task added.
			tasks.notify();
		}
	}

	/**
	 * Queues the task; an equal one (same IdentityKey) still waiting is replaced by it, so the
	 * latest request for a key is the one that runs.
	 */
	public void submit(Runnable task) {
		synchronized (tasks) {
			// indexOf uses the task's own equals. A replaced task keeps the waiting one's place in
			// the queue.
			int waiting = tasks.indexOf(task);
			if (waiting >= 0) {
				tasks.set(waiting, task);
			} else {
				execute(task);
			}
		}
	}

	/**
	 * Drops the tasks still waiting; running ones finish.
	 */
	public void clear() {
		synchronized (tasks) {
			tasks.clear();
		}
	}
}
