/*
 * Builds the options panel for rasterizing a PDF: a page range panel, resolution options and a DPI
 * spinner. Each part is built lazily by its getter on first use and then reused.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.view.resources.ViewerLabels.UiStrings;
import com.solvalio.pdfStudio.util.Messages;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class RasterizePanel extends RasterizeBasePanel {

	private ResolutionOptionsPanel optionsPanel;
	private JSpinner dpiSpinner;
	
	public RasterizePanel(StudioApplication ia, ExtendedPdfFrame iFrame) {
		super(ia, iFrame);
	}
	
	@Override
	protected String getTitle() {
		return Messages.MessageLookup.get("RasterizePDF");
	}

	@Override
	protected JPanel getPanel() {
		// Built once on the first call; later calls return the same panel.
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout("fillx, ins 0"));

			contentPanel.add(getPageRangePanel(), "grow, wrap");
			
			contentPanel.add(getOptionsPanel(), "grow, wrap");

			JPanel asInkPanel = new JPanel(new MigLayout());
			asInkPanel.add(new JLabel(UiStrings.getString("DPIresolution") + ":"));
			asInkPanel.add(getDpiSpinner());
			
			contentPanel.add(asInkPanel);
		}
		
		return contentPanel;
	}


	public ResolutionOptionsPanel getOptionsPanel() {
		// Created on first use and shared by getPanel and any caller.
		if (optionsPanel == null) 
			optionsPanel = new ResolutionOptionsPanel();
		
		return optionsPanel;
	}


	public JSpinner getDpiSpinner() {
		// DPI defaults to 300 and is limited to 50 through 1200 in steps of 1.
		if (dpiSpinner == null) 
			dpiSpinner = new JSpinner(new SpinnerNumberModel(300, 50, 1200, 1));
		
		return dpiSpinner;
	}

}
