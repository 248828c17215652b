package com.solvalio.jpeg2000;

/**
 * The passes of a code-block that go into one layer.
 */
class CodeBlockLayer {
	int passCount;
	int length;
	double distortion;
	byte[] data;
	int dataOffset;
}
