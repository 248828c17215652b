/*
 * A PlaybackControl that holds an optional Clip: isPlaying and stopPlayback check it, while
 * playSound and showStatus do nothing.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.pdf.dialogs.PlaybackControl;

import java.awt.Window;

import javax.sound.sampled.Clip;
import javax.swing.JCheckBoxMenuItem;

public class SoundPlayer implements PlaybackControl {
	private Clip clip = null;

	public boolean isPlaying() {
		if (clip != null && clip.isRunning() == true) {
			return true;
		} else {
			return false;
		}
	}

	public void stopPlayback() {
		// A clip that exists but is not running is kept; a running clip is stopped and dropped, so
		// isPlaying then returns false.
		if (clip != null && clip.isRunning() == true) {
			clip.stop();
			clip = null;
		}
	}

	public void playSound(String sID, JCheckBoxMenuItem chkItem, Window parent) {
		
		
	}

	/**
	 * Reads the text aloud with the speech options of chkItem, as playSound.
	 */
	public void speak(String text, JCheckBoxMenuItem chkItem, Window parent) {
		// Passes the text as the sound ID to playSound, together with the same menu item and
		// parent.
		playSound(text, chkItem, parent);
	}

	@Override
	public void showStatus(String strStatus) {
		
	}

	
}
