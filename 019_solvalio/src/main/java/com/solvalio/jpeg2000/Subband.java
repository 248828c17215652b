package com.solvalio.jpeg2000;

/**
 * A subband of a resolution level: orientation (0 LL, 1 HL, 2 LH, 3 HH), area, precincts and
 * quantization.
 */
public class Subband {
	int x0, y0, x1, y1;
	int orientation;
	Precinct[] precincts;
	int precinctCount;
	/** Number of magnitude bit planes (Mb). */
	int magBits;
	int numbps;
	float stepSize;
}
