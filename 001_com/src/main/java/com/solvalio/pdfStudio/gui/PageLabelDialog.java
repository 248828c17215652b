/*
 * Builds a dialog for setting page labels over a page range: a page range panel on top, then a
 * label panel with a style combo, a prefix field, a start number spinner and a preview label, and
 * OK and Cancel at the bottom right. Each component is created lazily on first request and reused
 * after that. The constructor installs the main panel at once, which builds them all. The combo
 * and the preview start empty, and this class adds no listener.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DefaultEditor;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.notes.resources.Messages;

import net.miginfocom.swing.MigLayout;

public class PageLabelDialog extends BaseDialog {
	private JPanel mainPanel;
	private PageRangePanel pageRangeSelector;
	private JComboBox styleCombo;
	private JTextField prefixField;
	private JSpinner startSpinner;
	private ButtonBar buttonPanel;
	private JButton okButton;
	private JButton cancelButton;
	private JLabel previewLabel;
	
	public PageLabelDialog(Frame parent) {
		super(parent);
		initContent();
	}

	private void initContent() {
		setContentPane(getMainPanel());
	}

	private JPanel getMainPanel() {
		if (mainPanel == null) {
			// Uses fillx only, so the panels stretch in width but keep their preferred height.
			mainPanel = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$
			mainPanel.add(getPageRangeSelector(), "grow, wrap"); //$NON-NLS-1$
			
			JPanel lp = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$
			lp.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("Label"))); //$NON-NLS-1$
			
			lp.add(new JLabel(Messages.getString("Style") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			// The combo and the prefix field get fixed widths, 100 and 200, so they don't size to
			// their contents.
			lp.add(getStyleCombo(), "w 100, wrap"); //$NON-NLS-1$
			
			lp.add(new JLabel(LabelBundle.lookup.getString("Prefix") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			lp.add(getPrefixField(), "w 200, wrap"); //$NON-NLS-1$
			
			lp.add(new JLabel(LabelBundle.lookup.getString("Start") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			lp.add(getStartSpinner(), "wrap"); //$NON-NLS-1$
			
			// "skip 1" puts the preview under the input column instead of the label column.
			lp.add(getPreviewLabel(), "skip 1, wrap"); //$NON-NLS-1$
			
			mainPanel.add(lp, "grow, wrap"); //$NON-NLS-1$
			mainPanel.add(getButtonPanel(), "align right"); //$NON-NLS-1$
		}
		return mainPanel;
	}

	public PageRangePanel getPageRangeSelector() {
		if (pageRangeSelector == null) {
			pageRangeSelector = new PageRangePanel(Localizer.AnnotationStrings.getString("PageRange")); //$NON-NLS-1$
		}
		return pageRangeSelector;
	}

	public JComboBox getStyleCombo() {
		if (styleCombo == null) {
			styleCombo = new JComboBox();
		}
		return styleCombo;
	}

	public JTextField getPrefixField() {
		if (prefixField == null) {
			prefixField = new JTextField();
		}
		return prefixField;
	}

	public JSpinner getStartSpinner() {
		if (startSpinner == null) {
			startSpinner = new JSpinner();
			// Starts at 1, steps by 1 and has a minimum of 1, so the first label number can never
			// be 0 or negative.
			startSpinner.setModel(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
			((DefaultEditor) startSpinner.getEditor()).getTextField().setColumns(4);
		}
		return startSpinner;
	}

	private ButtonBar getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = ButtonBar.create();
			// The strings use MigLayout's tag syntax, which orders tagged buttons by platform
			// convention instead of by the order they are added.
			buttonPanel.addButton(getOkButton(), "tag ok"); // $NON-NLS-1$
			buttonPanel.addButton(getCancelButton(), "tag cancel"); // $NON-NLS-1$
		}
		return buttonPanel;
	}

	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Localizer.AnnotationStrings.getString("OK")); // $NON-NLS-1$
		}
		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel")); // $NON-NLS-1$
		}
		return cancelButton;
	}

	public JLabel getPreviewLabel() {
		if (previewLabel == null) {
			previewLabel = new JLabel();
		}
		return previewLabel;
	}
}
