package com.solvalio.jpeg2000;

/**
 * The parts the wavelets share: the norms of the subbands, the two-dimensional forward transform
 * built on a subclass's one-dimensional lifting, and the irreversible 9-7 wavelet.
 */
public abstract class WaveletBase {

  /** Norms of the 5-3 subbands, by orientation and level. */
  static final double[][] gains = {
      { 1.000, 1.500, 2.750, 5.375, 10.68, 21.34, 42.67, 85.33, 170.7, 341.3 },
      { 1.038, 1.592, 2.919, 5.703, 11.33, 22.64, 45.25, 90.48, 180.9 },
      { 1.038, 1.592, 2.919, 5.703, 11.33, 22.64, 45.25, 90.48, 180.9 },
      { .7186, .9218, 1.586, 3.043, 6.019, 12.01, 24.00, 47.97, 95.93 } };

  /** Lifting constants of the 9-7 wavelet. */
  static final float ALPHA = -1.586134342f;
  static final float BETA = -0.052980118f;
  static final float GAMMA = 0.882911075f;
  static final float DELTA = 0.443506852f;
  static final float K = 1.230174105f;
  static final float TWO_INV_K = 1.625732422f;

  /**
   * One-dimensional forward lifting of an interleaved signal; numHigh samples of one kind and
   * numLow of the other, parity telling which comes first.
   */
  protected abstract void inverseLift(int[] data, int numLow, int numHigh, int parity);

  /**
   * The longest row or column of the first numLevels resolutions.
   */
  static int coefficientCount(Resolution[] resolutions, int numLevels) {
    int max = 0;
    for (int i = 0; i < numLevels; i++) {
      Resolution res = resolutions[i];
      max = Math.max(max, Math.max(res.x1 - res.x0, res.y1 - res.y0));
    }
    return max;
  }

  /**
   * Forward transform of the component's samples, from the full resolution down: the columns and
   * then the rows of each level are lifted and split into their low and high halves.
   */
  boolean transform(TileComponent comp) {
    int numLevels = comp.resCount - 1;
    int stride = comp.x1 - comp.x0;
    int[] buf = new int[coefficientCount(comp.resolutions, comp.resCount)];
    int[] out = new int[buf.length];

    for (int i = 0; i < numLevels; i++) {
      Resolution res = comp.resolutions[numLevels - i];
      Resolution low = comp.resolutions[numLevels - i - 1];
      int rw = res.x1 - res.x0;
      int rh = res.y1 - res.y0;
      int rw1 = low.x1 - low.x0;
      int rh1 = low.y1 - low.y0;
      int casRow = res.x0 % 2;
      int casCol = res.y0 % 2;

      int sn = rh1;
      int dn = rh - rh1;
      for (int col = 0; col < rw; col++) {
        for (int k = 0; k < rh; k++) {
          buf[k] = comp.samples[k * stride + col];
        }
        inverseLift(buf, dn, sn, casCol);
        split(buf, out, dn, sn, casCol);
        for (int k = 0; k < rh; k++) {
          comp.samples[k * stride + col] = out[k];
        }
      }

      sn = rw1;
      dn = rw - rw1;
      for (int row = 0; row < rh; row++) {
        System.arraycopy(comp.samples, row * stride, buf, 0, rw);
        inverseLift(buf, dn, sn, casRow);
        split(buf, out, dn, sn, casRow);
        System.arraycopy(out, 0, comp.samples, row * stride, rw);
      }
    }
    return true;
  }

  /**
   * Puts the sn low samples of an interleaved signal first and the dn high ones after them.
   */
  static void split(int[] src, int[] dst, int dn, int sn, int cas) {
    for (int i = 0; i < sn; i++) {
      dst[i] = src[2 * i + cas];
    }
    for (int i = 0; i < dn; i++) {
      dst[sn + i] = src[2 * i + 1 - cas];
    }
  }

  /**
   * The irreversible wavelet adds no bit planes to any subband.
   */
  static int gainIrreversible(int orientation) {
    return 0;
  }

  /**
   * Inverse 9-7 transform of the first numLevels resolutions of the component, whose samples hold
   * float bit patterns.
   */
  static boolean inverseIrreversible(TileComponent comp, int numLevels) {
    int stride = comp.x1 - comp.x0;
    Resolution res = comp.resolutions[0];
    int prevWidth = res.x1 - res.x0;
    int prevHeight = res.y1 - res.y0;
    float[] buf = new float[coefficientCount(comp.resolutions, numLevels) + 1];
    float[] line = new float[buf.length];

    for (int level = 1; level < numLevels; level++) {
      res = comp.resolutions[level];
      int width = res.x1 - res.x0;
      int height = res.y1 - res.y0;

      for (int row = 0; row < height; row++) {
        for (int k = 0; k < width; k++) {
          line[k] = Float.intBitsToFloat(comp.samples[row * stride + k]);
        }
        inverse97(line, buf, prevWidth, width - prevWidth, res.x0 % 2);
        for (int k = 0; k < width; k++) {
          comp.samples[row * stride + k] = Float.floatToIntBits(buf[k]);
        }
      }
      for (int col = 0; col < width; col++) {
        for (int k = 0; k < height; k++) {
          line[k] = Float.intBitsToFloat(comp.samples[k * stride + col]);
        }
        inverse97(line, buf, prevHeight, height - prevHeight, res.y0 % 2);
        for (int k = 0; k < height; k++) {
          comp.samples[k * stride + col] = Float.floatToIntBits(buf[k]);
        }
      }
      prevWidth = width;
      prevHeight = height;
    }
    return true;
  }

  /**
   * One-dimensional inverse 9-7 lifting: src holds sn low samples then dn high ones, dst gets the
   * interleaved signal (low samples at even places when cas is 0), extended symmetrically at both
   * ends.
   */
  static void inverse97(float[] src, float[] dst, int sn, int dn, int cas) {
    int n = sn + dn;
    for (int i = 0; i < sn; i++) {
      dst[2 * i + cas] = src[i];
    }
    for (int i = 0; i < dn; i++) {
      dst[2 * i + 1 - cas] = src[sn + i];
    }
    if (n == 1) {
      return;
    }
    int low = cas;
    int high = 1 - cas;
    for (int i = low; i < n; i += 2) {
      dst[i] *= K;
    }
    for (int i = high; i < n; i += 2) {
      dst[i] *= TWO_INV_K;
    }
    lift(dst, n, low, DELTA);
    lift(dst, n, high, GAMMA);
    lift(dst, n, low, BETA);
    lift(dst, n, high, ALPHA);
  }

  /**
   * x[i] -= c * (x[i - 1] + x[i + 1]) for every i from first in steps of two, the neighbours
   * outside the signal mirrored into it.
   */
  private static void lift(float[] x, int n, int first, float c) {
    for (int i = first; i < n; i += 2) {
      float left = i - 1 >= 0 ? x[i - 1] : x[i + 1];
      float right = i + 1 < n ? x[i + 1] : x[i - 1];
      x[i] -= c * (left + right);
    }
  }

  /**
   * Forward 9-7 transform of the component's samples (float bit patterns), the inverse of
   * inverseIrreversible.
   */
  static boolean forwardIrreversible(TileComponent comp) {
    int stride = comp.x1 - comp.x0;
    int numLevels = comp.resCount - 1;
    float[] buf = new float[coefficientCount(comp.resolutions, comp.resCount) + 1];
    float[] line = new float[buf.length];

    for (int i = 0; i < numLevels; i++) {
      Resolution res = comp.resolutions[numLevels - i];
      Resolution lowRes = comp.resolutions[numLevels - i - 1];
      int width = res.x1 - res.x0;
      int height = res.y1 - res.y0;
      int sn = lowRes.y1 - lowRes.y0;
      for (int col = 0; col < width; col++) {
        for (int k = 0; k < height; k++) {
          line[k] = Float.intBitsToFloat(comp.samples[k * stride + col]);
        }
        forward97(line, buf, sn, height - sn, res.y0 % 2);
        for (int k = 0; k < height; k++) {
          comp.samples[k * stride + col] = Float.floatToIntBits(buf[k]);
        }
      }
      sn = lowRes.x1 - lowRes.x0;
      for (int row = 0; row < height; row++) {
        for (int k = 0; k < width; k++) {
          line[k] = Float.intBitsToFloat(comp.samples[row * stride + k]);
        }
        forward97(line, buf, sn, width - sn, res.x0 % 2);
        for (int k = 0; k < width; k++) {
          comp.samples[row * stride + k] = Float.floatToIntBits(buf[k]);
        }
      }
    }
    return true;
  }

  /**
   * One-dimensional forward 9-7 lifting of an interleaved signal x; dst gets the sn low samples
   * then the dn high ones.
   */
  static void forward97(float[] x, float[] dst, int sn, int dn, int cas) {
    int n = sn + dn;
    if (n > 1) {
      int low = cas;
      int high = 1 - cas;
      lift(x, n, high, -ALPHA);
      lift(x, n, low, -BETA);
      lift(x, n, high, -GAMMA);
      lift(x, n, low, -DELTA);
      for (int i = low; i < n; i += 2) {
        x[i] /= K;
      }
      for (int i = high; i < n; i += 2) {
        x[i] /= TWO_INV_K;
      }
    }
    for (int i = 0; i < sn; i++) {
      dst[i] = x[2 * i + cas];
    }
    for (int i = 0; i < dn; i++) {
      dst[sn + i] = x[2 * i + 1 - cas];
    }
  }
}
