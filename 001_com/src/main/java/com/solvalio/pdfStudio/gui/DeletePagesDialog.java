package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * Delete Pages dialog box.
 */
public class DeletePagesDialog extends BaseDialog {

	/**
	 * Main panel
	 */
	private JPanel contentPanel;

	/**
	 * The range selection
	 */
	private PageRangePanel subsetPanel = null;

	/**
	 * Tolerance value
	 */
	private JSpinner toleranceSpinner;

	/**
	 * Label for the tolerance spinner
	 */
	private JLabel toleranceLabel;

	/**
	 * Help text
	 */
	private PopupLabel toleranceHelp;

	/**
	 * OK button
	 */
	private JButton okButton = null;

	/**
	 * Click to cancel the dialog
	 */
	private JButton cancelButton = null;

	/**
	 * Construct a new dialog
	 * 
	 * @param parent
	 */
	public DeletePagesDialog(Window parent) {
		super(parent);

		initialize();
	}

	/**
	 * Initialize the UI
	 */
	private void initialize() {
		setModal(true);
		setResizable(false);
		setContentPane(createContentPanel());
		setTitle(LabelBundle.lookup.getString("DeletePages"));
		// Enter in any field triggers OK, because the OK button is the root pane's default button.
		getRootPane().setDefaultButton(getOkButton());

		// Packing comes after the content pane is set, so the dialog size fits the finished
		// layout; the dialog is not resizable after that.
		pack();
	}

	/**
	 * Create the main panel
	 */
	private JPanel createContentPanel() {
		// The panel is built once and reused, so repeated calls do not add the components twice.
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout());

			contentPanel.add(getSubsetPanel(), "span, growx, wrap");

			contentPanel.add(createButtonBar(), "span, growx");
		}

		return contentPanel;
	}

	/**
	 * Get the range panel
	 * 
	 */
	public PageRangePanel getSubsetPanel() {
		if (subsetPanel == null) {
			// The subclass replaces the range panel's layout so the tolerance controls sit below
			// the page range field.
			subsetPanel = new PageRangePanel(PageRangeEditor.RANGE_SUFFIX) {
				@Override
				public JPanel getPanel(String title) {
					if (panel == null) {
						// With hidemode 3, hidden components take up no space, so hiding the range
						// field collapses its row.
						panel = new JPanel(new MigLayout("hidemode 3", "[][fill][fill]", "[][]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

						panel.setBorder(BorderFactory.createTitledBorder(title));

						panel.add(new JLabel(Localizer.AnnotationStrings.getString("Subset") + ":")); //$NON-NLS-1$ //$NON-NLS-2$

						panel.add(getRangeCombo(), "growx, wrap"); //$NON-NLS-1$

						panel.add(getPagesLabel());
						// The split puts the range field and its help text in one cell on the
						// pages row.
						panel.add(getRangeField(), "growx, split"); //$NON-NLS-1$
						panel.add(getHelpText(), "wrap"); //$NON-NLS-1$

						// The label spans two columns and shares its cell with the spinner and its
						// help, keeping the three together on one row.
						panel.add(getToleranceLabel(), "span 2, split 3"); //$NON-NLS-1$
						panel.add(getToleranceSpinner());
						panel.add(getToleranceHelp(), "wrap"); //$NON-NLS-1$
					}

					return panel;
				}
			};

		}

		return subsetPanel;
	}
	
	/**
	 * Tolerance label
	 * 
	 */
	public JLabel getToleranceLabel() {
		if (toleranceLabel == null) {
			toleranceLabel = new JLabel(LabelBundle.lookup.getString("Tolerance") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return toleranceLabel;
	}

	/**
	 * Button bar
	 * 
	 * @return
	 */
	private ButtonBar createButtonBar() {
		ButtonBar buttonBar = ButtonBar.create();
		buttonBar.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
		buttonBar.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$

		return buttonBar;
	}

	/**
	 * The OK button
	 * 
	 * @return
	 */
	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Localizer.AnnotationStrings.getString("OK")); //$NON-NLS-1$
		}

		return okButton;
	}

	/**
	 * The cancel button
	 * 
	 * @return
	 */
	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel")); //$NON-NLS-1$
		}

		return cancelButton;
	}
	
	/**
	 * The tolerance spinner
	 * 
	 * @return
	 */
	public JSpinner getToleranceSpinner() {
		if (toleranceSpinner == null) {
			// Default value of 5, min of 0, max of 999, increment of 1
			toleranceSpinner = new JSpinner(new SpinnerNumberModel(5, 0, 999, 1));
		}

		return toleranceSpinner;
	}
	
	/**
	 * Tolerance help, with an extra note in demo mode
	 * 
	 * @return
	 */
	public PopupLabel getToleranceHelp() {
		if (toleranceHelp == null) {
			
			// This note is appended only in demo mode; otherwise the help holds just the tolerance
			// text.
			String trialStr = "\n\n" + LabelBundle.lookup.getString("DemoAnalyzeWarning") + "\n"
					+ LabelBundle.lookup.getString("ReferToKnowledgeBase") + "\n"
					+ "https://help.example/support/solutions/articles/35000251575";
			
			String helpToleranceStr = LabelBundle.lookup.getString("ToleranceHelp") + (StudioApp.isRestricted() ? trialStr : "");
			
			// The help text is fixed when the label is first created, so a later change of demo
			// mode does not update it.
			toleranceHelp = new PopupLabel(helpToleranceStr);
		}

		return toleranceHelp;
	}
}
