/*
 * Builds a text summary from the Profiler singleton. It sorts first so that the iteration follows
 * the current averages, slowest first, and then adds three lines per function: the call count, the
 * total time and the average time.
 */
package com.samsung.android.sdk.pen.util;

import java.util.Iterator;
import java.util.Map;

public class Report {
	
	public static String report() {
		long mins;
		String printStream = "";
		Profiler.getInstance().Sort();
		Iterator<Map.Entry<String, Profiler.Accumulation>> iterator  =  Profiler.getInstance().iterator();
		String funcName;
		long callNumber;
		long averageRunningTime;
		long runningTime;
		long second;
		while(iterator.hasNext()) {
			Map.Entry<String, Profiler.Accumulation> e = iterator.next();
			funcName = e.getKey();
			callNumber = e.getValue().getCallNumber();
			runningTime = e.getValue().getAccumulatedRunningTime();
			printStream = printStream + String.format("Function name : %s, Call number : %,d\n",  funcName, callNumber);
			// The total is printed as ms, and the seconds and minutes are truncated by integer
			// division. For example, 125000 gives 125 seconds and 2 min.
			second = runningTime/1000;
			mins = second/60;
			printStream = printStream + String.format("Total running time : %,d ms, %,d seconds, %,d min \n", runningTime, second , mins);
			averageRunningTime = runningTime/callNumber;
			// This derives the average seconds from the same integer average. For example, 125000
			// over 4 calls gives 31250 ms, 31 seconds and 0 min.
			second = runningTime/callNumber/1000;
			mins = second/60;
			printStream = printStream + String.format("Average running time : %,d ms , %,d seconds, %,d min\n\n", averageRunningTime, second, mins);		

		}			
		return printStream;
	}
	

}
