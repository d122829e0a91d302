/*
 * Holds a start time and an end time as two long values, set and read through plain accessors.
 */
package com.talberel.service.utils;

public class TimeInfo {
	private long startTime;
	private long endTime;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}	
}
