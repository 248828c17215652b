package com.solvalio.jp2;

/**
 * The palette box (pclr) with the component mapping (cmap) that selects its columns.
 */
class PaletteData {
	int entries[];
	byte signs[];
	byte bitDepths[];
	int numEntries;
	short numColumns;
	PaletteEntry mapping[];
}
