package com.solvalio.jpeg2000;

public class TileComponent {
  int x0, y0, x1, y1;
  int numComps;
  int compIndex;
  Resolution[] resolutions;
  int[] samples;
  int sampleCap;
  /** Resolutions of the tile, resolutions decoded, resolutions allocated. */
  int resCount;
  int reducedResCount;
  int resCap;
  /** Samples counted for the rate allocation. */
  int sampleCount;

  public void printDebug(String prefix) {
    System.out.println(prefix + "opj_tcd_tilecomp_t:");
    String prefix2 = prefix + "\t";

    // Assumes resolutions[0] and its first subband, region and block exist whenever resolutions is
    // non-null.
    if (resolutions != null) {
      System.out.println(prefix2 + "res[0].bands[0].numbps: " + resolutions[0].subbands[0].numbps);
      System.out.println(prefix2 + "res[0]...numbps: " + resolutions[0].subbands[0].precincts[0].codeBlocks[0].numbps);
    }

    // Prints fixed positions up to index 4004, so a non-null samples array shorter than 4005 entries
    // throws.
    if (samples != null) {
      System.out.println(prefix2 + "samples[0],5:  " + samples[0] + " " + samples[1] + " " + samples[2] + " " + samples[3] + " " + samples[4]);
      System.out.println(prefix2 + "samples[5],5:  " + samples[5] + " " + samples[6] + " " + samples[7] + " " + samples[8] + " " + samples[9]);
      System.out.println(prefix2 + "samples[40],5: " + samples[40] + " " + samples[41] + " " + samples[42] + " " + samples[43] + " " + samples[44] + " ");
      System.out.println(prefix2 + "samples[4000],5: " + samples[4000] + " " + samples[4001] + " " + samples[4002] + " " + samples[4003] + " " + samples[4004] + " ");
    } else {
      System.out.println(prefix2 + "samples - null");
    }
  }
}
