package com.solvalio.destinations;

import com.solvalio.pdf.util.ByteBuilder;

import java.util.Collections;
import java.util.Vector;

public class ByteRangeSplicer {
	private Vector ranges;
	
	public void addRange(int start, int end, byte[] data){
		if (ranges == null)
			ranges = new Vector();
		ranges.add(new RangePatch(start, end, data));		
	}
	
	/**
	 * True once any range has been added, even if no patch has been applied yet.
	 */
	public boolean hasRanges(){
		if (ranges != null)
			return true;
		return false;
	}

	public byte[] applyRanges(byte[] bytes){
		if (ranges == null || ranges.size() == 0)
			return bytes;
		
		// Sorts the stored list in place by start. The sort is stable, so patches with equal
		// starts keep the order they were added.
		Collections.sort(ranges);

		//Build the patched output
		int currPos = 0; 
		int rangeStart;
		ByteBuilder bb = new ByteBuilder();
		for (int i=0;i<ranges.size();i++) {
			RangePatch rng = (RangePatch) ranges.get(i);
			rangeStart = rng.start;

			//Add the bytes leading up to this patch
			bb.append(bytes, currPos, rangeStart-currPos + 1);

			//Add in the patch data
			bb.appendAll(rng.data);

			//Update the current position
			currPos = rng.end;
		}
		
		//Tack on the bytes after the last patch range
		if (currPos < bytes.length)
			bb.append(bytes, currPos, bytes.length - currPos);

		return bb.toByteArray();
	}

	private static class RangePatch implements Comparable {
		int start, end;
		byte[] data;

		public RangePatch(int start, int end, byte[] data) {
			this.start = start;
			this.end = end;
			this.data = data;
		}
		
		public int compareTo(Object o) {
			RangePatch rng = (RangePatch) o;

			if (start > rng.start)
				return 1;

			if (start < rng.start)
				return -1;

			return 0;
		}
	}

}
