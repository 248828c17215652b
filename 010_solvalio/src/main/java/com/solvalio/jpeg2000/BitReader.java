/*
 * Plain holder for a width, component count, fraction, byte buffer and a read position that starts
 * at zero.
 */
package com.solvalio.jpeg2000;

public class BitReader {
  int width;
  int numComponents;
  double fraction;
  byte[] buffer;
  int readPos = 0;
}
