package com.solvalio.jpeg2000;

/**
 * Quantization step of a subband: exponent and mantissa.
 */
class QuantStep {
	int exponent;
	int mantissa;
}
