package com.solvalio.jpeg2000;

public class Resolution {
  int x0;
  int y0;
  int x1;
  int y1;
  int numLevels;
  int numBands;
  int numPrecincts;
  Precinct[] subbands = new Precinct[3];

  /**
   * All three subband slots are filled here, so none starts out null.
   */
  public Resolution() {
    subbands[0] = new Precinct();
    subbands[1] = new Precinct();
    subbands[2] = new Precinct();
  }
}
