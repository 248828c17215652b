package com.solvalio.jp2;

/**
 * A stream the JP2 steps read from or write to.
 */
public interface OutputTarget {
	boolean isSeekable();
}
