/*
 * A single daemon thread drains a first-in, first-out queue of FilterRequests. The queue's own
 * lock also guards current and currentCancelled. Removing or clearing drops waiting requests; for
 * the request in progress, it marks it cancelled and asks the service to stop, and the run loop
 * then discards its output instead of calling sendResult. shutdown stops the loop, clears the
 * queue and interrupts any wait.
 */
package com.obrara.mhm.filter;

import android.graphics.Bitmap;

import com.obrara.mhm.Global;
import com.obrara.mhm.filterservice.IFilterService;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.utilities.BitmapMemoryCache;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Takes FilterManager's requests one at a time, in order, and has the bound service filter the
 * current photo: type 1 the photo's file, type 2 the low crop, type 3 the high crop. Results go
 * back through FilterManager.sendResult; a removed or cleared request delivers nothing.
 */
class FilterWorker extends Thread {
	/** how long a request waits for the service binding to complete */
	private static final long BIND_WAIT_MS = 5000;

	private final FilterManager manager;
	private final LinkedList<FilterRequest> queue = new LinkedList<FilterRequest>();
	private FilterRequest current;
	/**
	 * Set under the queue lock while current is running; it is read after process returns to
	 * decide whether to deliver.
	 */
	private boolean currentCancelled;
	/**
	 * volatile, so the loop sees a shutdown made from another thread without taking the lock.
	 */
	private volatile boolean running = true;

	FilterWorker(FilterManager manager) {
		super("FilterWorker");
		this.manager = manager;
		setDaemon(true);
	}

	void addRequest(FilterRequest req) {
		synchronized (queue) {
			queue.add(req);
			queue.notifyAll();
		}
	}

	/** drops every waiting request whose extra or callback is key; true when one was dropped */
	boolean removeRequest(Object key) {
		boolean removed = false;
		synchronized (queue) {
			Iterator<FilterRequest> it = queue.iterator();
			while (it.hasNext()) {
				FilterRequest req = it.next();
				// Matched by identity, so the same object that was set on the request must be
				// passed in.
				if (req.extra == key || req.callback == key) {
					it.remove();
					removed = true;
				}
			}
			if (current != null && (current.extra == key || current.callback == key)) {
				cancelCurrent();
				removed = true;
			}
		}
		return removed;
	}

	void clearQueue() {
		synchronized (queue) {
			queue.clear();
			if (current != null) {
				cancelCurrent();
			}
		}
	}

	void shutdown() {
		running = false;
		clearQueue();
		interrupt();
	}

	private void cancelCurrent() {
		currentCancelled = true;
		IFilterService service = manager.filterService;
		if (service != null) {
			try {
				// Failures to stop are ignored; the cancelled flag alone keeps the result from
				// being delivered.
				service.stopProcessing(true);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void run() {
		while (running) {
			FilterRequest req;
			synchronized (queue) {
				// Waits while the queue is empty. An interrupt while running is still true just
				// goes back to waiting.
				while (running && queue.isEmpty()) {
					try {
						queue.wait();
					} catch (InterruptedException e) {
						if (!running) return;
					}
				}
				if (!running) return;
				req = queue.removeFirst();
				current = req;
				currentCancelled = false;
			}
			// process runs outside the lock, so requests can be queued or removed while the
			// service works.
			process(req);
			synchronized (queue) {
				current = null;
				if (currentCancelled) {
					// A cancelled request's output is dropped, and sendResult is never called for
					// it.
					req.result = null;
					req.imageName = null;
					continue;
				}
			}
			// This is also reached when process returned early, with result and imageName still
			// null.
			manager.sendResult(req);
		}
	}

	private void process(FilterRequest req) {
		IFilterService service = waitForService();
		if (service == null || req.filterData == null) {
			Logger.debug(manager.tag, "no filter service or filter");
			return;
		}
		Filter filter = req.filterData.mFilter;
		try {
			if (req.requestType == Global.PICTURE_TYPE) {
				req.imageName = service.processingImageFile(manager.imageName, req.imageSize, filter);
			} else {
				Bitmap source = req.requestType == Global.THUMBNAIL_TYPE ? manager.tiltShiftLow : manager.tiltShiftHigh;
				// A missing or recycled source returns without a result, and the request is still
				// sent.
				if (source == null || source.isRecycled()) return;
				req.result = service.processingImageBitmap(source, filter);
				// Only thumbnails of server filters (id not 0) that are not the user's own are
				// cached, under "filtered" plus the id. For example, server id 57 is stored as
				// filtered57.
				if (req.requestType == Global.THUMBNAIL_TYPE && req.cacheEnabled && req.result != null && req.filterData.mServerId != 0
						&& !req.filterData.mMyFilter) {
					BitmapMemoryCache.getInstance().putBitmap("filtered" + req.filterData.mServerId, req.result);
				}
			}
		} catch (Exception e) {
			// a bitmap recycled by setImage or releaseImages meanwhile, or the service gone
			Logger.error(manager.tag, "filtering failed", e);
			req.result = null;
			req.imageName = null;
		}
	}

	private IFilterService waitForService() {
		long end = System.currentTimeMillis() + BIND_WAIT_MS;
		// Polls every 20 ms for up to BIND_WAIT_MS, about 250 checks in 5000 ms. If it is still
		// null after that, the request goes back without a result.
		while (manager.filterService == null && running && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return null;
			}
		}
		return manager.filterService;
	}
}
