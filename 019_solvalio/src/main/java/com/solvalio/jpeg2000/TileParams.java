package com.solvalio.jpeg2000;

/**
 * Coding parameters of one tile (COD, QCD and their component forms), and the tile's bytes.
 */
class TileParams {
	/** Coding style (Scod): 1 precincts defined, 2 SOP, 4 EPH. */
	int codingStyle;
	int progressionOrder;
	int numLayers;
	/** 0 none, 1 the component transform of the standard, 2 a custom matrix. */
	int mctType;
	float[] forwardMatrix;
	float[] inverseMatrix;
	/** Rate and quality of each layer, weights of the components (encoder). */
	float[] layerRates = new float[100];
	float[] layerSnr = new float[100];
	double[] weights;
	ComponentParams[] componentParams;
	/**
	 * Progression changes (POC), each {first resolution, first component, layer end, resolution
	 * end, component end, order}; null when the progression order holds for the whole tile.
	 */
	int[][] progressionChanges;
	/** Bytes of the tile's packets, gathered from its tile-parts. */
	byte[] data;
	int dataLength;
	/** Packet headers packed in PPM or PPT marker segments, null when they are in the packets. */
	byte[] packedHeaders;
	int packedHeadersLength;
	/** Tile-parts read so far, and set when the COD of the tile was read. */
	int partsRead;
	boolean codingStyleRead;
}
