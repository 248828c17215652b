/*
 * An abstract ExportDialog subclass whose options area holds only a page range selector.
 * createOptionsPanel and getPageRangeSelector each build their panel on first call and return the
 * same instance afterwards, and subclasses can reach the selector through the protected getter.
 */
package com.solvalio.pdfStudio.gui;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public abstract class PageRangePanel2 extends ExportDialog {
	JPanel contentPanel4;
	PageRangePanel pageRangeSelector;

	public PageRangePanel2(StudioApp pdfViewer, StudioMenuBar smb) {
		super(pdfViewer, smb);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfStudio.gui.ExportDialog#createOptionsPanel()
	 */
	@Override
	protected JPanel createOptionsPanel() {
		if (contentPanel4 == null) {
			contentPanel4 = new JPanel(new MigLayout("fillx, ins 0")); //$NON-NLS-1$
			contentPanel4.add(getPageRangeSelector(), "grow"); //$NON-NLS-1$
		}
		return contentPanel4;
	}
	
	protected PageRangePanel getPageRangeSelector() {
		if (pageRangeSelector == null) {
			pageRangeSelector = new PageRangePanel(PageRangeEditor.RANGE_SUFFIX);
		}
		return pageRangeSelector;
	}
	
}
