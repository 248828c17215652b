package com.solvalio.jpeg2000;

/**
 * Information gathered while a codestream is coded: per tile precincts and distortions.
 */
class DecodeResult {
	int state;
	int layerCount;
	int passCount;
	ResultInfo[] tiles;
}
