/*
 * Groups a page subset combo box and a typed page range field, with a help popup, in one optional
 * titled box. The outer panel has no insets or gap and lets that inner panel grow across its
 * width. The combo box starts empty, and nothing here reads or checks either widget; OcrDialog
 * hands them to a PageRangeEditor.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.PopupLabel;

import net.miginfocom.swing.MigLayout;

public class PageRangePanel extends JPanel {

	protected JPanel panel = null;
	
	private JLabel pagesLabel = null;	
	private JLabel subsetLabel = null;
	private PopupLabel helpText = null;
	private JComboBox<String> rangeCombo = null;
	private JFormattedTextField rangeField = null;

	public PageRangePanel(String title) {
		buildLayout(title);
	}
	
	private void buildLayout(String title) {
		setLayout(new MigLayout("fillx, insets 0, gap 0"));
		
		add(getPanel(title), "growx, wrap");
	}
	
	/**
	 * The title is used only on the first call, which builds the panel; later calls return that
	 * panel and ignore their title. A null title leaves it without a border.
	 */
	public JPanel getPanel(String title) {
		if (panel == null) {
			// Three columns: labels, then two fill columns; the combo box wraps after the first
			// row and the field splits its cell with the help label.
			panel = new JPanel(new MigLayout("", "[][fill][fill]", "[][]"));
			if (title != null) {
				panel.setBorder(BorderFactory.createTitledBorder(title));
			}
			panel.add(getSubsetLabel());
			panel.add(getRangeCombo(), "growx, wrap");
			panel.add(getPagesLabel());
			panel.add(getRangeField(), "growx, split");
			panel.add(getHelpText());
		}
		return panel;
	}
	
	public PopupLabel getHelpText() {
		if (helpText == null) {
			helpText = new PopupLabel(Localizer.AnnotationStrings.getString("PrintPageRangeHelp"));
		}
		return helpText;
	}

	public JLabel getPagesLabel() {
		if (pagesLabel == null) {
			pagesLabel = new JLabel(Localizer.AnnotationStrings.getString("Pages") + ":");
		}
		return pagesLabel;
	}
	
	public JLabel getSubsetLabel() {
		if (subsetLabel == null) {
			subsetLabel = new JLabel(Localizer.AnnotationStrings.getString("Subset") + ":");
		}
		return subsetLabel;
	}

	public JComboBox<String> getRangeCombo() {
		if (rangeCombo == null) {
			rangeCombo = new JComboBox<String>();
			// The preferred size is a fixed pixel size that does not go through theme scaling.
			rangeCombo.setPreferredSize(new Dimension(106, 19));
		}
		
		return rangeCombo;
	}

	public JFormattedTextField getRangeField() {
		if (rangeField == null) {
			rangeField = new JFormattedTextField();
			// On focus loss the field commits its text if the formatter accepts it; otherwise the
			// typed text stays as it is instead of being reverted.
			rangeField.setFocusLostBehavior(JFormattedTextField.COMMIT);
		}
		
		return rangeField;
	}
}
