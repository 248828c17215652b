/*
 * Supplies the optimize-specific parts of a ListEditorPanel: the window and border titles, and a
 * content panel. That panel stacks an options section, a "Report" section holding a results-log
 * checkbox, the folder list, the save-files and progress panels on one row, and the button bar.
 * The inherited contentPanel field is filled only on the first call.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.util.LabelBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class OptimizerPanel extends ListEditorPanel {
	private JPanel reportPanel;
	private JCheckBox resultsLogCheckBox;

	public OptimizerPanel(DocumentActions viewer) {
		super(viewer);
	}

	@Override
	protected String getTitleText() {
		return Localizer.bundle.getString("Optimize");
	}

	@Override
	public String getBorderTitle() {
		return LabelBundle.lookup.getString("SelectOptimizerSettings");
	}

	@Override
	protected JPanel createContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout("fillx, ins 0"));
			contentPanel.add(createOptionsPanel(), "span 2, growx, wrap");
			contentPanel.add(getReportPanel(), "span 2, growx, wrap");
			// The folder panel's height is capped at 300 scaled pixels and truncated to an int; a
			// scale factor of 1.25 gives a cap of 375.
			contentPanel.add(getFolderPanel(), "span 2, growx, wrap, hmax " + (int) (300 * Platform.getScaleFactor()));
			// "sgy" puts the save-files and progress panels in one vertical size group, so they
			// share a height on the same row.
			contentPanel.add(createSaveFilesPanel(), "growy, sgy");
			contentPanel.add(getProgressPanel(), "growx, sgy, wrap");
			contentPanel.add(createButtonBar(), "span 2, growx, wrap");
		}
		return contentPanel;
	}

	public JPanel getReportPanel() {
		if (reportPanel == null) {
			reportPanel = new JPanel(new MigLayout());
			reportPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("Report")));

			reportPanel.add(getResultsLogCheckBox(), "wrap");
		}
		return reportPanel;
	}

	/**
	 * Created once, so listeners attached through this getter stay on the box shown in the report
	 * panel.
	 */
	public JCheckBox getResultsLogCheckBox() {
		if (resultsLogCheckBox == null) {
			resultsLogCheckBox = new JCheckBox(LabelBundle.lookup.getString("GenerateResultsLog"));
		}
		return resultsLogCheckBox;
	}
}
