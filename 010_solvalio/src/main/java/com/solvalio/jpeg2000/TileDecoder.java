/*
 * Holds tile geometry, the TileComponent array, a rate target and 100 weights. printDebug shows
 * only tiles[0], so tiles must be non-empty.
 */
package com.solvalio.jpeg2000;

public class TileDecoder {
  int numComps;
  int tileWidth;
  int tileHeight;
  int x0, y0;
  TileComponent[] tiles;
  int numTiles;
  double rateTarget;
  double[] weights = new double[100];
  int currentTile;

  public void printDebug(String prefix) {
    System.out.println(prefix + "tcd_image:");
    String prefix2 = prefix + "\t";
    System.out.println(prefix2 + "tcd_tile:");
    String prefix3 = prefix2 + "\t";
    tiles[0].printDebug(prefix3);
  }
}
