package com.solvalio.jp2;

/**
 * One entry of the component mapping box: the component, 0 direct use or 1 palette mapping, and
 * the palette column.
 */
class PaletteEntry {
	short component;
	short mappingType;
	short paletteColumn;
}
