package com.solvalio.jpeg2000;

/**
 * Holds the data of the tile being coded.
 */
class TileBuffer {
	TileData data;
}
