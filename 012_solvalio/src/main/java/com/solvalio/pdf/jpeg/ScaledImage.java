/*
 * Resizes one-channel images for ImageScaler with a separable filter. convolveRow writes each
 * horizontally filtered input row into a slot of a ring buffer. convolveColumn then combines the
 * buffered rows named by the vertical weights into output values.
 */
package com.solvalio.pdf.jpeg;

import com.solvalio.pdf.PDFException;

import java.awt.Rectangle;

public class ScaledImage extends ImageScaler {
	private static final int channelCount = 1;
	
	/**
	 * Forwards the two scales in the same order it received them.
	 */
	public ScaledImage(ImageSource imageSource, Rectangle clipRect, float scaleY, float scaleX) throws PDFException {
		super(imageSource, clipRect, scaleY, scaleX);
		
	}

	/**
	 * Writes into slot convolveCounter modulo bufferRows, reusing buffer rows in turn. Each output
	 * value is the weighted sum of input samples offset by origin.x, clamped to 0..maxValue and
	 * rounded. For example, weights 0.25 and 0.75 over 100 and 200 give 175.
	 */
	@Override
	protected void convolveRow(int[] inRow, FilterWeights[] weights) {
		// Perform convolution
		
		int counter = convolveCounter % bufferRows;
		int outRow = counter * rowStride;
		
		for(int outX = 0; outX < targetRect.width; outX++) {
			float tmpValue = 0;

			for(int cont = 0; cont < weights[outX].indices.length; cont++) {
				tmpValue += inRow[(weights[outX].indices[cont] - origin.x) * channelCount] * weights[outX].weights[cont];
			}
			buffer[outRow++] = (int) (tmpValue > maxValue ?  maxValue : (tmpValue < 0 ?  0 : tmpValue + 0.5f));
		}
	}

	/**
	 * Reads each buffered row at its index modulo bufferRows. The sum is clamped to 0..maxValue,
	 * then truncated without the 0.5 rounding used for rows.
	 */
	@Override
	protected void convolveColumn(int column, int[] out, int outCol, FilterWeights weights) {
		for(int x = 0; x < targetRect.width; x++) {	
			float outVal = 0;
			for(int y = 0; y < weights.indices.length; y++) {
				int wRow = weights.indices[y] % bufferRows;

				int outIndex = (wRow * targetRect.width + x) * channelCount;

				outVal += buffer[outIndex] * weights.weights[y];
			}

			outVal = maxValue < outVal ?  maxValue : 0 > outVal ?  0 : outVal;
			
			int components = (int) outVal;
			out[outCol++] = components;
		}
	
	}
}
