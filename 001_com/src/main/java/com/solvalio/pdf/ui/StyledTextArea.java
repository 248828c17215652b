package com.solvalio.pdf.ui;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A text area for a message: it wraps at word boundaries and uses the look's text field font.
 */
public class StyledTextArea extends JTextArea {

	public StyledTextArea() {
		setLineWrap(true);
		setWrapStyleWord(true);
		if (UIManager.getFont("TextField.font") != null) { //$NON-NLS-1$
			setFont(UIManager.getFont("TextField.font")); //$NON-NLS-1$
		}
	}
}
