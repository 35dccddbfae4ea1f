/*
 * Measures wall-clock times from creation and between checkpoints, logging each under the tag it
 * was created with.
 */
package com.obrara.mhm.utilities;

import com.obrara.mhm.log.SmartLog;

public class PerformanceChecker {
	private long 				mStartTime;
	private long 				mMidTime;
	private int					mCount;
	private String				mTagName;
					
	private PerformanceChecker(String TAG) {
		this.mTagName = TAG;
		this.mStartTime = System.currentTimeMillis();
		this.mMidTime = this.mStartTime;
		this.mCount = 0;
	}
	
	public static PerformanceChecker newInstace(String TAG) {
		return new PerformanceChecker(TAG);
	}
	
	public long printCurrentPeriodTime(String tagName) {
		long currTime = System.currentTimeMillis();
		// Measures from the previous checkpoint, or from creation for the first call, then moves
		// the checkpoint to now.
		long period = currTime - mMidTime;
		SmartLog.getInstance().i(mTagName, "Period Time("+tagName+"): " + period);
		mCount++;
		mMidTime = currTime;
		return period;
	}
	
	public long printTotalPeriodTime() {
		long currTime = System.currentTimeMillis();
		SmartLog.getInstance().i(mTagName, "Total Period Time : " + (currTime - mStartTime));
		return currTime - mStartTime;
	}
	
	
}
