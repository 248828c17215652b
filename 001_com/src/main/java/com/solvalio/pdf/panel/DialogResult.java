package com.solvalio.pdf.panel;

/**
 * How a dialog was closed.
 */
public enum DialogResult {
	OK, CANCEL
}
