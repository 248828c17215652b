/*
 * Options panel for deleting pages that adds a tolerance row (label, spinner and help note) to the
 * page-range selector inherited from PageRangePanel2. Each control is built lazily on the first
 * call to its getter and then cached, so the selector's panel and any caller reading the spinner
 * share the same instances.
 */
package com.solvalio.pdfStudio.gui;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdfStudio.util.LabelBundle;

/**
 * Options panel for selecting the pages to delete.
 */
public class DeletePagesOptions extends PageRangePanel2 {
	private JSpinner toleranceSpinner;
	private JLabel toleranceLabel;
	private PopupLabel toleranceHelpNote;

	public DeletePagesOptions(StudioApp app, StudioMenuBar sMenuBar) {
		super(app, sMenuBar);
	}

	@Override
	protected String getTitleText() {
		return LabelBundle.lookup.getString("DeletePages");
	}

	@Override
	protected PageRangePanel getPageRangeSelector() {
		if (pageRangeSelector == null) {
			// The anonymous selector overrides getPanel to build its panel once and reuse it, so
			// only the title from the first call is used; the tolerance controls are placed on the
			// third row.
			pageRangeSelector = new PageRangePanel(PageRangeEditor.RANGE_SUFFIX) {
				@Override
				public JPanel getPanel(String title) {
					if (panel == null) {
						panel = new JPanel(new MigLayout("hidemode 3", "[][fill][fill]", "[][]")); //$NON-NLS-1$ //$NON-NLS-2$
						panel.setBorder(BorderFactory.createTitledBorder(title));
						panel.add(new JLabel(Localizer.AnnotationStrings.getString("Subset") + ":")); //$NON-NLS-1$ //$NON-NLS-2$

						panel.add(getRangeCombo(), "growx, wrap"); //$NON-NLS-1$
						panel.add(getPagesLabel());
						panel.add(getRangeField(), "growx, split"); //$NON-NLS-1$
						panel.add(getHelpText(), "wrap");
						// "span 2, split 3" puts the label, spinner and help note together in one
						// cell that spans two columns.
						panel.add(DeletePagesOptions.this.getToleranceLabel(),  "span 2, split 3");
						panel.add(DeletePagesOptions.this.getToleranceSpinner());
						panel.add(DeletePagesOptions.this.getToleranceHelpNote(), "wrap");
					}
					return panel;
				}
			};
		}

		return pageRangeSelector;
	}
	
	public JLabel getToleranceLabel() {
		if (toleranceLabel == null) {
			toleranceLabel = new JLabel(LabelBundle.lookup.getString("Tolerance") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return toleranceLabel;
	}
	
	public JSpinner getToleranceSpinner() {
		if (toleranceSpinner == null) {
			// Starts at 5, allows 0 to 999 and steps by 1.
			SpinnerNumberModel mod = new SpinnerNumberModel(5, 0, 999, 1);
			toleranceSpinner = new JSpinner(mod);
		}
		
		return toleranceSpinner;
	}
	
	/**
	 * Help note for the tolerance setting; the demo version adds a warning and
	 * a knowledge base link.
	 */
	public PopupLabel getToleranceHelpNote() {
		if (toleranceHelpNote == null) {
			// Built on every first call but added to the note only in demo mode.
			String demoLink = "\n\n" + LabelBundle.lookup.getString("DemoAnalyzeWarning") +
					"\n" + LabelBundle.lookup.getString("ReferToKnowledgeBase") +
			"\nhttps://help.example/support/solutions/articles/35000251575";
			
			// Demo mode is checked once, when the note is created, so a later change of mode does
			// not alter the text.
			String s = LabelBundle.lookup.getString("ToleranceHelp") +
				(StudioApp.isDemo() ? demoLink : "");
			
			
			toleranceHelpNote = new PopupLabel(s);
		}
		
		return toleranceHelpNote;
	}
	
}
