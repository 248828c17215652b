/*
 * Holds bounds and level and precinct counts; the constructor fills all three subband slots, so
 * none starts out null.
 */
package com.solvalio.jpeg2000;

public class Resolution {
  int x0;
  int y0;
  int x1;
  int y1;
  int numLevels;
  int bandCount;
  int numPrecincts;
  int precinctsX;
  int precinctsY;
  Subband[] subbands = new Subband[3];

  public Resolution() {
    subbands[0] = new Subband();
    subbands[1] = new Subband();
    subbands[2] = new Subband();
  }
}
