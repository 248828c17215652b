package com.solvalio.jpeg2000;

/**
 * A code-block of the encoder: its area, the coded bytes, the truncation points and the layers.
 */
public class CodeBlock {
	int x0, y0, x1, y1;
	byte[] data;
	CodeBlockLayer[] layers;
	RateInfo[] points;
	int pointCount;
	int includedPasses;
	int zeroBitPlanes;
	int numbps;
	/** Bits of the length of its passes in the packet headers (Lblock). */
	int lengthBits;
}
