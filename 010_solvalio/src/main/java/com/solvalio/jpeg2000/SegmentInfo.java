/*
 * Plain field holder for a segment index, pass count, values and counts.
 */
package com.solvalio.jpeg2000;

public class SegmentInfo {
  int segIndex;
  int numPasses;
  int[] values;
  int zeroBitplanes;
  int lengthBits;
  int numPrecincts;
  int numBlocks;
  int flagsValue;
}
