/*
 * Callback that receives a graphics redaction and whether it changed.
 */
package com.solvalio.pdfProcess.redaction;

public interface ChangeListener {
	public void notifyChanged(GraphicsRedaction rdn, boolean changed);
}
