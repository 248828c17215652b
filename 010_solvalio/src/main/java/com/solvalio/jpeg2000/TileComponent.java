package com.solvalio.jpeg2000;

public class TileComponent {
  int x0, y0, x1, y1;
  int numComps;
  int compIndex;
  Resolution[] resolutions;
  int[] data;
  int numSamples;

  public void printDebug(String prefix) {
    System.out.println(prefix + "opj_tcd_tilecomp_t:");
    String prefix2 = prefix + "\t";

    // Assumes resolutions[0] and its first subband, region and block exist whenever resolutions is
    // non-null.
    if (resolutions != null) {
      System.out.println(prefix2 + "res[0].bands[0].numbps: " + resolutions[0].subbands[0].numbps);
      System.out.println(prefix2 + "res[0]...numbps: " + resolutions[0].subbands[0].regions[0].blocks[0].numbps);
    }

    // Prints fixed positions up to index 4004, so a non-null data array shorter than 4005 entries
    // throws.
    if (data != null) {
      System.out.println(prefix2 + "data[0],5:  " + data[0] + " " + data[1] + " " + data[2] + " " + data[3] + " " + data[4]);
      System.out.println(prefix2 + "data[5],5:  " + data[5] + " " + data[6] + " " + data[7] + " " + data[8] + " " + data[9]);
      System.out.println(prefix2 + "data[40],5: " + data[40] + " " + data[41] + " " + data[42] + " " + data[43] + " " + data[44] + " ");
      System.out.println(prefix2 + "data[4000],5: " + data[4000] + " " + data[4001] + " " + data[4002] + " " + data[4003] + " " + data[4004] + " ");
    } else {
      System.out.println(prefix2 + "data - null");
    }
  }
}
