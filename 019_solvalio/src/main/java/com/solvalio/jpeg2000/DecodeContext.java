package com.solvalio.jpeg2000;

/**
 * State of the tile coder: the image, the coding parameters, the tile being worked on and its
 * buffers.
 */
class DecodeContext {
	/** 1 when passes are decoded, 0 when they are encoded. */
	int mode;
	int passMode;
	TileBuffer buffer;
	ImageInfo imageInfo;
	CodingParameters codingParams;
	/** Index and parameters of the current tile. */
	int tile;
	TileParams tileParams;
	/** 0 until the tile's transforms were applied (encoder). */
	int tileState;
	int maxLayers;
	int guardBits;
}
