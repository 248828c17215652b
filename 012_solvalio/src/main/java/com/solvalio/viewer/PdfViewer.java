package com.solvalio.viewer;

import com.solvalio.viewer.document.ViewerDocument;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The component that shows one document, with the host (the application window's handlers) its
 * panels hand their commands to.
 */
public class PdfViewer extends JPanel {
	private final ViewerDocument document;
	private final Object host;

	public PdfViewer(ViewerDocument document, Object host) {
		super(new BorderLayout());
		this.document = document;
		this.host = host;
	}

	public ViewerDocument getDocument() {
		return document;
	}

	public Object getHost() {
		return host;
	}
}
