package com.solvalio.jpeg2000;

/**
 * One tile: its area on the reference grid and its components.
 */
class TileData {
	int x0, y0, x1, y1;
	int componentCount;
	TileComponent[] components;
	/** Distortion reached by each layer, and sample counts (rate allocation). */
	double[] layerDistortion = new double[100];
	int sampleCount;
	int totalSamples;

	/**
	 * Debug print of the tile's first component.
	 */
	public void dump(String prefix) {
		System.out.println(prefix + "tcd_tile:");
		if (components != null && components.length > 0) {
			components[0].printDebug(prefix + "\t");
		}
	}
}
