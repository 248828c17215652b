/*
 * Lays out a modal, non-resizable dialog that asks for the page range to replace, the page range
 * to put in its place, the file those pages come from, and whether to replace page content only.
 * It builds the controls and the OK/Cancel bar but acts on neither button. Public getters expose
 * the fields and buttons, so the code that opens the dialog can read the input and attach actions.
 */
package com.solvalio.pdfStudio.gui;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdfStudio.util.LabelBundle;

public class ReplacePagesDialog extends BaseDialog {
	private JPanel mainPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private PageRangePanel replacePagesField = null;
	private PageRangePanel withPagesField = null;
	private JCheckBox replaceContentOnlyCheckBox = null;
	private FileSourcePanel pageSelector;

	public ReplacePagesDialog(JFrame owner) {
		super(owner);

		initializeDialog();
	}

	private void initializeDialog() {
		setModal(true);
		setResizable(false);
		setContentPane(getMainPanel());

		setTitle(LabelBundle.PropertyStrings.getString("ReplacePages"));

		// OK is the root pane's default button, so pressing Enter in a field presses it.
		getRootPane().setDefaultButton(getOkButton());

		// pack sizes the fixed-size dialog to the content pane, so it has to come after
		// setContentPane.
		pack();
	}

	/**
	 * This method initializes mainPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getMainPanel() {
		if (mainPanel == null) {

			mainPanel = new JPanel(new MigLayout("fill"));
				
			// wrap without a count starts a new row after the four columns given, which are
			// separated by gaps of 10, 20 and 10 pixels.
			JPanel inputPanel = new JPanel(new MigLayout("wrap", "[]10[]20[]10[]"));

			inputPanel.setBorder(BorderFactory.createTitledBorder(PageRangeEditor.RANGE_SUFFIX));
			// sg pgrng puts both range panels in one size group so they get equal sizes, and span
			// gives each of them a full row.
			inputPanel.add(getReplacePagesField(), "sg pgrng, span, grow"); //$NON-NLS-1$
			inputPanel.add(getWithPagesField(), "sg pgrng, span, grow"); //$NON-NLS-1$
			inputPanel.add(new JLabel(Messages.getString("From")), "span 4, growx"); //$NON-NLS-1$
			inputPanel.add(getPageSelector(), "span"); //$NON-NLS-1$
		    
			mainPanel.add(inputPanel, "growx, wrap"); //$NON-NLS-1$
			// split lets the help label share the checkbox's cell, and wrap then ends that row.
			mainPanel.add(getReplaceContentOnlyCheckBox(), "split"); //$NON-NLS-1$
			mainPanel.add(new PopupLabel(LabelBundle.PropertyStrings.getString("ReplaceContentHelp")), "wrap"); //$NON-NLS-1$ //$NON-NLS-2$
			
			mainPanel.add(createButtonBar(), "growx"); //$NON-NLS-1$
		}
		return mainPanel;
	}

	public PageRangePanel getReplacePagesField() {
		if (replacePagesField == null) {
			replacePagesField = new PageRangePanel(LabelBundle.PropertyStrings.getString("ReplacePages"));
		}

		return replacePagesField;
	}

	public PageRangePanel getWithPagesField() {
		if (withPagesField == null) {
			withPagesField = new PageRangePanel(LabelBundle.PropertyStrings.getString("WithPages")); 
		}

		return withPagesField;
	}

	private ButtonBar createButtonBar() {
		ButtonBar buttonBar = ButtonBar.create();

		// The ok and cancel tags mark each button's role for the bar's layout.
		buttonBar.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
		buttonBar.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$

		return buttonBar;
	}

	/**
	 * This method initializes okButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Localizer.AnnotationStrings.getString("OK"));
		}
		return okButton;
	}

	/**
	 * This method initializes cancelButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel"));
		}
		return cancelButton;
	}
	
	public FileSourcePanel getPageSelector() {
		if (pageSelector == null) {
			pageSelector = new FileSourcePanel(this);
		}
		
		return pageSelector;
	}
	
	public JCheckBox getReplaceContentOnlyCheckBox() {
		if (replaceContentOnlyCheckBox == null) {
			replaceContentOnlyCheckBox = new JCheckBox(LabelBundle.PropertyStrings.getString("ReplaceContentOnly"));
		}
		return replaceContentOnlyCheckBox;
	}
}
