/*
 * Lets callers announce in-place changes to items start through end.
 */
package com.solvalio.pdfStudio.util;

import javax.swing.DefaultListModel;

public class RefreshableListModel<E> extends DefaultListModel<E> {
	
	public void refreshRange(int start, int end) {
		fireContentsChanged(this, start, end);
	}
}
