package com.solvalio.jpeg2000;

/**
 * A code-block of the decoder: its area, the bytes read from the packets and the segments they
 * form.
 */
class CodeBlockBuffer {
	int x0, y0, x1, y1;
	/** Bytes of the code-block, dataLength of them used, capacity allocated. */
	byte[] data;
	int dataLength;
	int capacity;
	/** Segments; segmentCount allocated, numSegments in use. */
	SegmentData[] segments;
	int segmentCount;
	int numSegments;
	/** Number of bit planes of the code-block and bits of the length fields (Lblock). */
	int numbps;
	int lengthBits;
	/** Segments the packet being read adds to. */
	int firstNewSegment;
	int lastNewSegment = -1;
	/** Set once the code-block was included in a packet. */
	boolean included;
}
