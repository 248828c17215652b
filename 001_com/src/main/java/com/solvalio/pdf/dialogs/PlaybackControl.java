package com.solvalio.pdf.dialogs;

/**
 * A sound player that reports its progress as status text.
 */
public interface PlaybackControl {
	public void showStatus(String strStatus);
}
