package com.solvalio.pdf.ui;

import javax.swing.event.DocumentListener;

/**
 * The ribbon's search box: a hint text field whose listeners hear each change of its text.
 */
@SuppressWarnings("serial")
public class SearchField extends HintTextField {

	public void addDocumentListener(DocumentListener listener) {
		getDocument().addDocumentListener(listener);
	}
}
