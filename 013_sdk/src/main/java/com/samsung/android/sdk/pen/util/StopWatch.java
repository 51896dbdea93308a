package com.samsung.android.sdk.pen.util;

/**
 * Times one call of a function: started when created, and on stop its running time is added to
 * the Profiler under the function's name.
 */
public class StopWatch {
	private final String mFunctionName;
	private final long mStartTime;
	private long mEllapsedTime = 0;

	public StopWatch(String functionName) {
		mFunctionName = functionName;
		mStartTime = System.nanoTime();
	}

	public void stop() {
		mEllapsedTime = System.nanoTime() - mStartTime;
		Profiler.getInstance().addCallEvent(this);
	}

	public String getFunctionName() {
		return mFunctionName;
	}

	/**
	 * Running time in nanoseconds.
	 */
	public long getEllapsedTime() {
		return mEllapsedTime;
	}
}
