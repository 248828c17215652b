/*
 * Holds width, height, indices, compressed and raw byte arrays, and CodeBlockLayer entries.
 */
package com.solvalio.jpeg2000;

public class EncodedBlock {
  int[] indices;
  byte[] compressed;
  byte[] raw;
  CodeBlockLayer[] layers;
  short width;
  short height;
}
