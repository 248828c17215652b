/*
 * Holds tile index, tile-part numbers, header length, flags and image info.
 */
package com.solvalio.jpeg2000;

public class TileHeader {
  int tileIndex;
  int tilePart;
  int numParts;
  int headerLength;
  int flags;
  ImageInfo imageInfo;
}
