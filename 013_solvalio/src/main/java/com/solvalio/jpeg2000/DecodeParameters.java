package com.solvalio.jpeg2000;

/**
 * Settings of a decode: flags (1 leave out the JP2 colour boxes, 2 leave palettes unapplied), the
 * number of highest resolution levels to leave out.
 */
public class DecodeParameters {
	public int flags;
	public int reduce;
}
