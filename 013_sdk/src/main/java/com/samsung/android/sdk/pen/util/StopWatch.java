/*
 * Measures with System.nanoTime, which is monotonic, so results are not affected by wall clock
 * changes.
 */
package com.samsung.android.sdk.pen.util;

/**
 * Times one call of a function: started when created and stopped by stop, which returns it for
 * Profiler.addCallEvent.
 */
public class StopWatch {
	private final String mFunctionName;
	private final long mStartTime;
	private long mEllapsedTime = 0;

	public StopWatch(String functionName) {
		mFunctionName = functionName;
		mStartTime = System.nanoTime();
	}

	public StopWatch stop() {
		mEllapsedTime = System.nanoTime() - mStartTime;
		return this;
	}

	public String getFunctionName() {
		return mFunctionName;
	}

	/**
	 * Running time in nanoseconds.
	 */
	public long getEllapsedTime() {
		// Returns 0 until stop is called. Each later stop measures again from construction.
		return mEllapsedTime;
	}
}
