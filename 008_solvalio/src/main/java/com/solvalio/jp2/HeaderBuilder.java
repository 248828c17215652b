package com.solvalio.jp2;

/**
 * Builds the bytes of one box of the header box; data keeps them until they are written.
 */
abstract class HeaderBuilder {
	byte data[];

	abstract byte[] build(Jp2State yc, int boxLen[]);
}
