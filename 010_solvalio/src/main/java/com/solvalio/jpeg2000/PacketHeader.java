/*
 * Holds packet offset, length, position, segment data, precinct count, flags and code blocks.
 */
package com.solvalio.jpeg2000;

public class PacketHeader {
  long packetOffset;
  long packetLength;
  long position;
  int numSegments;
  SegmentData[] segments;
  int numPrecincts;
  int flags;
  CodeBlock[] codeBlocks;
}
