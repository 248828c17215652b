package com.solvalio.jp2;

/**
 * Length (header included) and type of a box.
 */
class BoxHeader {
	int length;
	int boxType;
}
