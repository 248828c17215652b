package com.solvalio.font;

/**
 * A run of consecutive codes from start to end (inclusive) mapped to consecutive values from
 * target on, e.g. the cidrange &lt;0010&gt; &lt;0012&gt; 100 maps 0x10, 0x11, 0x12 to 100, 101, 102.
 */
public class CidRange implements Comparable<CidRange> {

	long start;
	long end;
	long target;

	public CidRange(long start, long end, long target) {
		this.start = start;
		this.end = end;
		this.target = target;
	}

	public boolean contains(long code) {
		return code >= start && code <= end;
	}

	/**
	 * @return the value for a code inside this range
	 */
	public long map(long code) {
		return target + (code - start);
	}

	/**
	 * Orders by start code.
	 */
	@Override
	public int compareTo(CidRange that) {
		return Long.compare(start, that.start);
	}
}
