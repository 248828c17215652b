package com.solvalio.jp2;

import java.util.List;

/**
 * State of one JP2 file being read or written: the header box values, the colour boxes, the
 * queued read and write steps and the codestream codec that works on the jp2c box.
 */
public class Jp2State {

	/** The codestream codec (a decompressor or a compressor). */
	Object codec;

	/** Steps that check the state before the work steps run. */
	List<ProcessStep> validationSteps;

	/** Steps queued for the next read or write. */
	List<ProcessStep> steps;

	/** Image header box: size, components, bits per component, compression type. */
	int width;
	int height;
	int numComponents;
	int bpc;
	int compressionType;
	int unknownColourSpace;
	int ipr;

	/** File type box: brand, minor version and compatibility list. */
	int brand;
	int minorVersion;
	int numCompatibilities;
	int compatibilities[];

	/** Colour specification box: method, precedence, approximation and enumerated space. */
	int colourMethod;
	int precedence;
	int approximation;
	int enumColourSpace;

	/** Per component bits (bpcc box). */
	ComponentInfo componentInfos[];

	/** Offsets of the jp2c box and of the prefix written before it. */
	long codestreamOffset;
	long prefixOffset;

	/** Whether a prefix box is written before the codestream. */
	boolean writePrefix;

	/** Boxes read so far (flags) of the top level and of the header box. */
	int readState;
	int headerState;

	/** Colour boxes: ICC profile, channel definitions, palette and component mapping. */
	ColourBoxes colour = new ColourBoxes();

	/** Decoder flags: leave out the colour boxes, apply the palette. */
	boolean ignoreColourBoxes;
	boolean applyPalette;
}
