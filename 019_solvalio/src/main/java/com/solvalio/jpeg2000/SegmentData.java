package com.solvalio.jpeg2000;

/**
 * A codeword segment of a code-block: where its bytes are, and its passes.
 */
class SegmentData {
	int dataOffset;
	int length;
	int numPasses;
	int maxPasses;
	/** Passes and bytes the current packet adds. */
	int newPasses;
	int newLength;
}
