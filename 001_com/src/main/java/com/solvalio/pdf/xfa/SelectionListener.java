package com.solvalio.pdf.xfa;

import java.util.Vector;

/**
 * Told when the selected components of a document change.
 */
public interface SelectionListener {

	/**
	 * The selection changed; objects is the new selection, or null when it was cleared.
	 */
	public void selectionChanged(Vector<SelectionItem> objects);

	/**
	 * One selected item changed (it was moved, resized or edited); null when the change concerns
	 * the whole selection.
	 */
	public void selectionItemChanged(SelectionItem edit);
}
