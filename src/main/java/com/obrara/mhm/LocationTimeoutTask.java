/*
 * Fires on the Timer's thread when no location arrives in time; it cancels the timer and stops the
 * tracker's location updates.
 */
package com.obrara.mhm;

import java.util.TimerTask;

class LocationTimeoutTask extends TimerTask {

	final LocationTracker tracker;

	LocationTimeoutTask(LocationTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void run() {
		tracker.cancelTimeout();
		tracker.locationManager.removeUpdates(tracker);
	}

}
