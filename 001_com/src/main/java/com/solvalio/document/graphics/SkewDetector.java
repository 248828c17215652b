package com.solvalio.document.graphics;

import java.awt.image.BufferedImage;

/**
 * Finds how far the text lines of a scanned page are tilted. The dark pixels are counted per line
 * along each trial angle; the angle along which the counts vary most is the one the text lines
 * follow, since there whole lines of text and the gaps between them fall into separate rows.
 */
public class SkewDetector {

	/**
	 * The largest tilt looked for, in degrees, either way.
	 */
	private static final double MAX_ANGLE = 5.0;

	/**
	 * The steps between trial angles, in degrees.
	 */
	private static final double ANGLE_STEP = 0.1;

	/**
	 * Pages are sampled down to about this width before they are measured.
	 */
	private static final int SAMPLE_WIDTH = 1000;

	/**
	 * Pixels darker than this (0 to 255) count as ink.
	 */
	private static final int DARK_LEVEL = 128;

	private SkewDetector() {
	}

	/**
	 * @return the tilt of the text lines in degrees, counterclockwise positive; 0 for a page
	 *         without ink or whose lines are level.
	 */
	public static double detectSkew(BufferedImage image) {
		int step = Math.max(1, image.getWidth() / SAMPLE_WIDTH);
		int width = image.getWidth() / step;
		int height = image.getHeight() / step;
		if (width == 0 || height == 0) {
			return 0;
		}

		// The ink points, in sampled coordinates.
		int count = 0;
		int[] xs = new int[1024];
		int[] ys = new int[1024];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int rgb = image.getRGB(x * step, y * step);
				int gray = (((rgb >> 16) & 0xff) * 30 + ((rgb >> 8) & 0xff) * 59 + (rgb & 0xff) * 11) / 100;
				if (gray < DARK_LEVEL && ((rgb >>> 24) != 0 || !image.getColorModel().hasAlpha())) {
					if (count == xs.length) {
						xs = java.util.Arrays.copyOf(xs, count * 2);
						ys = java.util.Arrays.copyOf(ys, count * 2);
					}
					xs[count] = x;
					ys[count] = y;
					count++;
				}
			}
		}
		if (count == 0) {
			return 0;
		}

		int steps = (int) Math.round(MAX_ANGLE / ANGLE_STEP);
		double bestAngle = 0;
		double bestScore = -1;
		int rows = height + width;
		int[] profile = new int[rows * 2 + 1];
		for (int i = -steps; i <= steps; i++) {
			double angle = i * ANGLE_STEP;
			double tan = Math.tan(Math.toRadians(angle));
			java.util.Arrays.fill(profile, 0);
			for (int p = 0; p < count; p++) {
				// The row of the point on a line through it at the trial angle, where y grows
				// downwards and a counterclockwise tilt lifts the right end of a line.
				int row = (int) Math.round(ys[p] + xs[p] * tan) + rows;
				if (row >= 0 && row < profile.length) {
					profile[row]++;
				}
			}
			double score = 0;
			for (int r = 1; r < profile.length; r++) {
				double d = profile[r] - profile[r - 1];
				score += d * d;
			}
			// Level wins a tie, so a page without lines is left as it is.
			if (score > bestScore || (score == bestScore && Math.abs(angle) < Math.abs(bestAngle))) {
				bestScore = score;
				bestAngle = angle;
			}
		}
		return Math.round(bestAngle * 10) / 10.0;
	}
}
