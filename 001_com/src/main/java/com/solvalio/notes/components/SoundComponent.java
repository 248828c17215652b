package com.solvalio.notes.components;

import com.solvalio.pdf.annotation.SoundAnnotation;
import com.solvalio.pdfStudio.util.SoundPlayer;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

/**
 * Shows a sound annotation's icon on its page; its sound is played and stopped by its player.
 */
public class SoundComponent extends NotesAnnotationComponent {

	private final SoundPlayer soundPlayer = new SoundPlayer();

	public SoundComponent(SoundAnnotation annotation, Point2D pageLoc, Viewer viewer) {
		super(annotation, pageLoc, viewer);
	}

	public SoundPlayer getSoundPlayer() {
		return soundPlayer;
	}

	public void playSound() {
		soundPlayer.playSound(annotation.getName(), null, SwingUtilities.getWindowAncestor(this));
	}

	public void stopSound() {
		soundPlayer.stopPlayback();
	}
}
