/*
 * Resamples a single-channel image row by row and then column by column. It picks the nearest
 * source sample when a scale factor is 1 or more, and averages over the source range from
 * sourceRange when the factor is below 1. Rows land in rowBuffer slots indexed modulo bufferRows,
 * and resampleColumn reads those slots back to fill the destination.
 */
package com.solvalio.pdf.jpeg;

import com.solvalio.pdf.PDFException;

import java.awt.Rectangle;

public class ImageResampler extends ResamplingBase {
 
	private static final int channelCount = 1;
 
	protected ImageResampler(ImageSource source, Rectangle bounds, float resampleX, float resampleY) throws PDFException {
		super(source, bounds, resampleX, resampleY);
	}

	@Override
	protected void resampleRow(int[] bandSamples) {
		// Lets do some optimization here for when we are up sampling
		if (scaleX >= (float) 1.0) {
			// Example: scaleX 2 and sx 5 give rx 2. rx is clamped to the last source column, so
			// rounding near the right edge cannot read past the band.
			int dbi = (currentRow % bufferRows) * rowStride;
			int sx = destBounds.x;
			int rowEnd = srcBounds.x + srcBounds.width - 1;
			for (int x = 0; x < destBounds.width; x++) {
				int rx = (int) ((float) sx / scaleX);

				if (rx > rowEnd)
					rx = rowEnd;

				rowBuffer[dbi++] = bandSamples[rx - srcBounds.x];

				sx++;
			}
		} else {
			int dbi = (currentRow % bufferRows) * rowStride;
			int left = srcBounds.x;
			int rowEnd = srcBounds.x + srcBounds.width - 1;

			int[] bounds = new int[2];
			int sx = destBounds.x;
			for (int x = 0; x < destBounds.width; x++) {

				int value = 0;

				// region of source that we will average for this sample
				sourceRange((float) sx, scaleX, spanX, left, rowEnd, bounds);

				// The bounds are inclusive, so 4..6 averages three samples: values 10, 11 and 13
				// sum to 34, and 34 / 3 + 0.5 truncates to 11.
				int divisor = bounds[1] - bounds[0] + 1;
				int bi = (bounds[0] - left) * channelCount;
				for (int sxe = bounds[0]; sxe <= bounds[1]; sxe++) {
					value += bandSamples[bi];
					bi++;
				}

				value = (int) ((float) value / divisor + 0.5f);

				rowBuffer[dbi++] = value > maxValue ? maxValue : value < 0 ? 0 : value;
				sx++;
			}
		}
	}

	@Override
	protected void resampleColumn(int dy, int[] desData, int desIndex) {

		if (scaleY >= (float) 1.0) {
			// optimize for upsample

			int bottom = srcBounds.y + srcBounds.height - 1;

			// Destination row dy maps back to source row dy / scaleY, clamped to the bottom row,
			// and that row's buffered slot is copied with clamping only.
			int sy = (int) ((float) dy / scaleY);

			if (sy > bottom)
				sy = bottom;

			int dbi = ((sy % bufferRows) * destBounds.width * channelCount);

			for (int x = 0; x < destBounds.width; x++) {
				int dbe = dbi + (x) * channelCount;
				for (int b = 0; b < 1; b++) {
					int p = rowBuffer[dbe + b];
					desData[desIndex++] = ((maxValue < p) ? maxValue : ((p < 0) ? 0 : p));
				}
			}
		} else {

			int top = srcBounds.y;
			int bottom = srcBounds.y + srcBounds.height - 1;

			int[] bounds = new int[2];
			sourceRange((float) dy, scaleY, spanY, top, bottom, bounds);

			// Every output column averages over the same inclusive source row range, reading each
			// row from its modulo slot in the buffer.
			int divisor = bounds[1] - bounds[0] + 1;
			for (int x = 0; x < destBounds.width; x++) {

				int value = 0;
				for (int sye = bounds[0]; sye <= bounds[1]; ++sye) {
					int dbi = (sye % bufferRows) * destBounds.width + x;
					value += rowBuffer[dbi];
				}

				value = (int) (value / (float) divisor + 0.5f);

				desData[desIndex++] = (maxValue < value) ? maxValue : ((value < 0) ? 0 : value);
			}

		}
	}
}
