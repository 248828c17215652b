package com.solvalio.jpeg2000;

/**
 * Information on one tile: precinct counts and sizes per resolution, packets, distortions.
 */
class ResultInfo {
	int[] widths = new int[33];
	int[] heights = new int[33];
	int[] shiftX = new int[33];
	int[] shiftY = new int[33];
	Sample[] samples;
	int totalSamples;
	int sampleCount;
	double[] distortions;
}
