/*
 * Callback that receives an int index through indexChanged.
 */
package com.solvalio.pdfStudio.gui.dynamic;

public interface IndexListener {
	public void indexChanged(int anIndex);
}
