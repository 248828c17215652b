/*
 * Sets a new size of 10240 × progress ÷ chunk size, rounded down to a multiple of four, only below
 * a threshold.
 */
package com.solvalio.mb.icons;

abstract public class ProgressBuffer extends BaseIcon {

	protected abstract int getChunkSize();

	public void setProgress(double progress) {
		if ((10240.0 * progress / size) < getChunkSize()) {
			int newSize = (int) (10240.0 * progress / getChunkSize());
			withSize(newSize - newSize % 4);
		}
	}
}
