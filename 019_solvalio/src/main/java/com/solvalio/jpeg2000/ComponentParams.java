package com.solvalio.jpeg2000;

/**
 * Coding parameters of one component of a tile (COD/COC and QCD/QCC).
 */
class ComponentParams {
	/** Coding style (Scoc): 1 precinct sizes given. */
	int codingStyle;
	int numResolutions;
	/** Code-block size exponents. */
	int cbWidthExp;
	int cbHeightExp;
	/** Code-block style: 1 bypass, 2 reset, 4 termall, 8 vcausal, 16 predictable, 32 segmark. */
	int blockStyle;
	/** 1 the reversible 5-3 wavelet, 0 the irreversible 9-7 one. */
	int transform;
	/** Quantization style: 0 none, 1 derived, 2 expounded. */
	int quantStyle;
	int guardBits;
	QuantStep[] quantSteps;
	int[] precinctExpX = new int[33];
	int[] precinctExpY = new int[33];
	/** Region of interest shift. */
	int roiShift;
	/** Level shift of unsigned samples. */
	int dcShift;
}
