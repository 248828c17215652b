package com.solvalio.jp2;

/**
 * Parses the content of the boxes of one type.
 */
abstract class BoxHandler {
	final int handledType;

	BoxHandler(int handledType) {
		this.handledType = handledType;
	}

	abstract boolean parse(Jp2State yc, byte buffer[], int pos, int boxSize, MessageListener cb);
}
