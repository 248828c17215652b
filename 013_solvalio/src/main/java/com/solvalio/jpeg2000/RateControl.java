package com.solvalio.jpeg2000;

/**
 * Rate control settings of the encoder: allocation by rate or by quality, the fixed bit planes of
 * each layer, resolution and band, and the guard bits.
 */
class RateControl {
	int rateControl;
	int layerTruncation;
	int[] quantValues;
	int guardBits;
}
