/*
 * Plain data holder for image and tile geometry, component counts, coding parameters and marker
 * bookkeeping. It has no methods, so other classes in the package set and read every field, and
 * only prefixEnabled is public.
 */
package com.solvalio.jpeg2000;

public class CodestreamHeader {
  int  imageWidth;
  int  imageHeight;
  int  xOffset;
  int  yOffset;
  int  tileWidth;
  int  tileHeight;
  int  numTilesX;
  int  numTilesY;
  int  numComponents;
  int  bitDepth;
  String profileName;
  int  precision;
  int  progressionOrder;
  int  layers;
  int  decompLevels;
  int  codeBlockWidth;
  int  codeBlockHeight;
  int  mctFlag;
  int  sopFlag;
  int  ephFlag;
  int  qualityStyle;
  int  guardBits;
  int  xStep;
  int  yStep;
  int  numPrecincts;
  int  startX;
  int  startY;
  int  tileX0;
  int  tileY0;
  int  imageX1;
  int  imageY1;
  int  maxBitsPerSample;
  int  markerLength;
  int  lastMarker;
  int  reservedBits;
  int  signedSamples;
  /** Whether the JP2 writer puts a prefix box before the codestream. */
  public boolean prefixEnabled;
}
