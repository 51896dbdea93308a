/*
 * Collects per-name timing totals and hands them out ordered by average time per call, slowest
 * first. addCallEvent adds one StopWatch's elapsed time to the Accumulation stored under its
 * function name in profilingMap. Sort copies profilingMap into sortedProfilingMap, whose
 * comparator reads the averages back out of profilingMap. iterator walks only that copy, so it
 * reflects the state at the last Sort call, and clear does not touch the copy.
 */
package com.samsung.android.sdk.pen.util;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class Profiler {
	
	private static Profiler singleton = null;
	private final Map<String, Accumulation>  profilingMap = new HashMap<String, Accumulation>();
	private final TreeMap<String, Accumulation>  sortedProfilingMap;
	
	Profiler() {
		ValueComparator vc = new ValueComparator(profilingMap);
		sortedProfilingMap = new TreeMap<String, Profiler.Accumulation>(vc);
	}

	public static Profiler getInstance() {
		if(singleton == null) {
			singleton = new Profiler();
		}
		
		return singleton;
	}
	
	/**
	 * Clearing first drops entries left from the previous sort, and each key is then re-placed
	 * using the averages current at this moment.
	 */
	public void Sort() {
		
		sortedProfilingMap.clear();
		sortedProfilingMap.putAll(profilingMap);
	}
	
	public void clear() {
		profilingMap.clear();
	}
	
	public void addCallEvent(StopWatch stopWatch) {

		String funcName = stopWatch.getFunctionName();	

		Accumulation accum = profilingMap.get(funcName);
		// The first event for a name creates its entry, so every Accumulation in the map already
		// holds at least one call.
		if(accum==null) {
			accum = new Accumulation();
			profilingMap.put(funcName, accum);
		}
		accum.add(stopWatch.getEllapsedTime());
	}

	public Iterator<Map.Entry<String, Accumulation>> iterator() {
		return sortedProfilingMap.entrySet().iterator();
	}

	
	static class Accumulation {
		private long callNumber = 0;
		private long accumaltedRunningTime = 0;
		public Accumulation() {}
		public void add(long runningTime) {
			callNumber++;
			accumaltedRunningTime += runningTime;
		}
		public long getCallNumber() {
			return callNumber;
		} 	
		public long getAccumulatedRunningTime() {
			return accumaltedRunningTime;
		}
	}
	
	
	class ValueComparator implements Comparator<String> {

	    Map<String, Accumulation> base;
	    public ValueComparator(Map<String, Accumulation> base) {
	        this.base = base;
	    }

	    // Note: this comparator imposes orderings that are inconsistent with equals.    
	    public int compare(String a, String b) {
	       
	    	// Compares integer averages (total divided by calls), for example 250 over 2 calls
	    	// gives 125. Ties return -1 rather than 0, so two names with equal averages are still
	    	// both kept.
	    	if ( base.get(a).accumaltedRunningTime/base.get(a).callNumber >= base.get(b).accumaltedRunningTime/base.get(b).callNumber) {
	            return -1;
	        } else {
	            return 1;
	        } // returning 0 would merge keys
	    }
	}
	
	
}
