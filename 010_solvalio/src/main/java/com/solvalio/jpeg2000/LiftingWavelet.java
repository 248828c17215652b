/*
 * Applies a reversible integer lifting wavelet to a TileComponent's samples, one resolution level
 * at a time. reconstruct copies each row and then each column into a shared scratch line,
 * interleaving its low and high halves by origin parity. It lifts the line with forwardLift and
 * writes it back in place. inverseLift runs the same two lifting steps in reverse order with
 * opposite signs.
 */
package com.solvalio.jpeg2000;

public class LiftingWavelet extends WaveletBase {
  int[] coefficients;
  /**
   * lowCount and highCount give the low and high sample counts of the current line, and parity (0
   * or 1) decides whether low samples take even or odd positions.
   */
  int lowCount;
  int highCount;
  int parity;

  // For each resolution level, transforms every row and then every column of the component data in place.
  static boolean reconstruct(TileComponent comp, int numLevels) {
    LiftingWavelet rowWavelet = new LiftingWavelet();
    LiftingWavelet colWavelet = new LiftingWavelet();
    int nextLevel = 0;
    Resolution res = comp.resolutions[nextLevel];
    int prevWidth = res.x1 - res.x0;
    int prevHeight = res.y1 - res.y0;
    // Every level uses the full component row width as stride, so each level occupies the top-left
    // corner of samples.
    int stride = comp.x1 - comp.x0;

    // One scratch array serves every row and column of every level. The column wavelet can share
    // it because each row loop finishes before its column loop starts.
    rowWavelet.coefficients = new int[coefficientCount(comp.resolutions, numLevels)];
    colWavelet.coefficients = rowWavelet.coefficients;

    // The pre-decrement runs numLevels - 1 passes, so 3 gives two passes. A value of 1 or less
    // leaves the samples untouched and still returns true.
    while (--numLevels > 0) {
      res = comp.resolutions[++nextLevel];

      // The old extent becomes the low count, and the new extent minus it becomes the high count:
      // widths 5 then 9 give lowCount 5 and highCount 4.
      rowWavelet.lowCount = prevWidth;
      colWavelet.lowCount = prevHeight;
      prevWidth = res.x1 - res.x0;
      prevHeight = res.y1 - res.y0;
      rowWavelet.highCount = prevWidth - rowWavelet.lowCount;
      rowWavelet.parity = res.x0 % 2;

      for (int row = 0; row < prevHeight; ++row) {
        rowWavelet.splitInterleaved(comp.samples, row * stride);
        rowWavelet.liftRows();
        System.arraycopy(rowWavelet.coefficients, 0, comp.samples, row * stride, prevWidth);
      }

      colWavelet.highCount = prevHeight - colWavelet.lowCount;
      colWavelet.parity = res.y0 % 2;

      for (int col = 0; col < prevWidth; ++col) {
        colWavelet.splitStrided(comp.samples, col, stride);
        colWavelet.liftRows();

        for (int row = 0; row < prevHeight; ++row) {
          comp.samples[row * stride + col] = colWavelet.coefficients[row];
        }
      }
    }

    return true;
  }

  /**
   * With lowCount 3, highCount 2 and parity 0, the source values [L0 L1 L2 H0 H1] become [L0 H0 L1
   * H1 L2].
   */
  void splitInterleaved(int[] src, int srcOffset) {
    int srcPos = srcOffset;
    int idx = parity;

    int remaining = lowCount;
    while (remaining-- > 0) {
      coefficients[idx] = src[srcPos++];
      idx += 2;
    }

    srcPos = srcOffset + lowCount;
    idx = 1 - parity;

    remaining = highCount;
    while (remaining-- > 0) {
      coefficients[idx] = src[srcPos++];
      idx += 2;
    }
  }

  void splitStrided(int[] src, int srcOffset, int srcStride) {
    int srcPos = srcOffset;
    int idx = parity;

    int remaining = lowCount;
    while (remaining-- > 0) {
      coefficients[idx] = src[srcPos];
      idx += 2;
      srcPos += srcStride;
    }

    srcPos = srcOffset + lowCount * srcStride;
    idx = 1 - parity;

    remaining = highCount;
    while (remaining-- > 0) {
      coefficients[idx] = src[srcPos];
      idx += 2;
      srcPos += srcStride;
    }
  }

  // Neighbour indices outside the valid range are clamped to the first or last sample.
  static void forwardLift(int[] data, int numLow, int numHigh, int parity) {
    // The first loop updates one set of positions from its neighbours, and the second loop uses
    // those new values, so the two loops cannot be swapped; parity 1 swaps which positions go
    // first.
    if (parity == 0) {
      // An empty line or a lone sample has nothing to lift.
      if (numLow <= 0 && numHigh <= 1) {
        return;
      }

      for (int i = 0; i < numHigh; ++i) {
        int s1 = (i - 1 < 0) ? data[1] : (i - 1 >= numLow) ? data[1 + (numLow - 1) * 2] : data[1 + (i - 1) * 2];
        int s2 = (i < 0) ? data[1] : (i >= numLow) ? data[1 + (numLow - 1) * 2] : data[1 + i * 2];
        // Adding 2 before the shift rounds the quarter sum to the nearest integer: neighbours 5
        // and 6 give 13 >> 2 = 3.
        data[i * 2] -= (s1 + s2 + 2) >> 2;
      }

      for (int i = 0; i < numLow; ++i) {
        int s1 = (i < 0) ? data[0] : (i >= numHigh) ? data[(numHigh - 1) * 2] : data[i * 2];
        int s2 = (i + 1 < 0) ? data[0] : (i + 1 >= numHigh) ? data[(numHigh - 1) * 2] : data[(i + 1) * 2];
        // The arithmetic shift floors the result, so a neighbour sum of -3 adds -2.
        data[1 + i * 2] += (s1 + s2) >> 1;
      }
    } else {
      if (numHigh == 0 && numLow == 1) {
        // Integer division truncates toward zero, so 7 becomes 3 and -7 becomes -3.
        data[0] /= 2;
        return;
      }

      for (int i = 0; i < numHigh; ++i) {
        int s1 = (i < 0) ? data[0] : (i >= numLow) ? data[(numLow - 1) * 2] : data[i * 2];
        int s2 = (i + 1 < 0) ? data[0] : (i + 1 >= numLow) ? data[(numLow - 1) * 2] : data[(i + 1) * 2];
        data[1 + i * 2] -= (s1 + s2 + 2) >> 2;
      }

      for (int i = 0; i < numLow; ++i) {
        int s1 = (i < 0) ? data[1] : (i >= numHigh) ? data[1 + (numHigh - 1) * 2] : data[1 + i * 2];
        int s2 = (i - 1 < 0) ? data[1] : (i - 1 >= numHigh) ? data[1 + (numHigh - 1) * 2] : data[1 + (i - 1) * 2];
        data[i * 2] += (s1 + s2) >> 1;
      }
    }
  }

  void liftRows() {
    // highCount is passed as forwardLift's numLow and lowCount as its numHigh.
    forwardLift(coefficients, highCount, lowCount, parity);
  }

  /**
   * Each step recomputes the same rounded term from neighbours that hold their forward-step
   * values. It then reverses the sign of that step, so any multi-sample forwardLift result is
   * restored exactly.
   */
  @Override
  protected void inverseLift(int[] data, int numLow, int numHigh, int parity) {
    if (parity == 0) {
      if (numLow <= 0 && numHigh <= 1) {
        return;
      }

      for (int i = 0; i < numLow; ++i) {
        int s1 = (i < 0) ? data[0] : (i >= numHigh) ? data[(numHigh - 1) * 2] : data[i * 2];
        int s2 = (i + 1 < 0) ? data[0] : (i + 1 >= numHigh) ? data[(numHigh - 1) * 2] : data[(i + 1) * 2];
        data[1 + i * 2] -= (s1 + s2) >> 1;
      }

      for (int i = 0; i < numHigh; ++i) {
        int s1 = (i - 1 < 0) ? data[1] : (i - 1 >= numLow) ? data[1 + (numLow - 1) * 2] : data[1 + (i - 1) * 2];
        int s2 = (i < 0) ? data[1] : (i >= numLow) ? data[1 + (numLow - 1) * 2] : data[1 + i * 2];
        data[i * 2] += (s1 + s2 + 2) >> 2;
      }
    } else {
      if (numHigh == 0 && numLow == 1) {
        data[0] *= 2;
        return;
      }

      for (int i = 0; i < numLow; ++i) {
        int s1 = (i < 0) ? data[1] : (i >= numHigh) ? data[1 + (numHigh - 1) * 2] : data[1 + i * 2];
        int s2 = (i - 1 < 0) ? data[1] : (i - 1 >= numHigh) ? data[1 + (numHigh - 1) * 2] : data[1 + (i - 1) * 2];
        data[i * 2] -= (s1 + s2) >> 1;
      }

      for (int i = 0; i < numHigh; ++i) {
        int s1 = (i < 0) ? data[0] : (i >= numLow) ? data[(numLow - 1) * 2] : data[i * 2];
        int s2 = (i + 1 < 0) ? data[0] : (i + 1 >= numLow) ? data[(numLow - 1) * 2] : data[(i + 1) * 2];
        data[1 + i * 2] += (s1 + s2 + 2) >> 2;
      }
    }
  }

  static boolean reverseTransform(TileComponent comp) {
    LiftingWavelet wavelet = new LiftingWavelet();
    return wavelet.transform(comp);
  }

  static int bandOrientation(int index) {
    // Index 0 maps to 0, indices 1 and 2 map to 1, and any other index, including 3 or a negative
    // value, maps to 2.
    if (index == 0) return 0;
    return (index == 1 || index == 2) ? 1 : 2;
  }

  static double gainAt(int level, int orientation) {
    return gains[orientation][level];
  }
}
