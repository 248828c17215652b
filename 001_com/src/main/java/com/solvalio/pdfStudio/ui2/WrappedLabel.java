package com.solvalio.pdfStudio.ui2;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A read-only text that looks like a label and wraps its words to the width it is given.
 */
public class WrappedLabel extends JTextArea {

	public WrappedLabel(String text) {
		super(text);
		setEditable(false);
		setFocusable(false);
		setOpaque(false);
		setLineWrap(true);
		setWrapStyleWord(true);
		setBorder(BorderFactory.createEmptyBorder());
		setFont(UIManager.getFont("Label.font")); //$NON-NLS-1$
		setForeground(UIManager.getColor("Label.foreground")); //$NON-NLS-1$
	}
}
