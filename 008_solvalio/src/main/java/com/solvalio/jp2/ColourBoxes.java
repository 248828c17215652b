package com.solvalio.jp2;

/**
 * The colour data read from the header box: ICC profile, channel definitions and palette.
 */
class ColourBoxes {
	byte iccProfile[];
	ChannelDefinitions channelDefinitions;
	PaletteData palette;
	int colourRead;
}
