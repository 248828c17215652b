/*
 * Builds and caches the options area of an export dialog for comments, with a labelled combo box
 * on the first row and two radio buttons on the second. Every control is created lazily on first
 * request, and the same instance is returned after that, so createOptionsPanel and any caller
 * share one set of widgets. The two radios join one ButtonGroup, which keeps at most one selected;
 * neither is selected when created, and the combo starts with no items.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.util.LabelBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public abstract class CommentExportOptionsPanel extends ExportDialog {
	private JPanel ivjJPanel1;
	private JRadioButton ivjSingleFileRadio;
	private JRadioButton ivjSeparateFilesRadio;
	private ButtonGroup ivjButtonGroup1;
	private JComboBox<String> ivjSingleFileCombo;

	public CommentExportOptionsPanel(StudioApp studioApp, StudioMenuBar menuBar) {
		super(studioApp, menuBar);
	}

	@Override
	protected JPanel createOptionsPanel() {
		// Built only once; later calls return the cached panel with its existing children.
		if (ivjJPanel1 == null) {
			ivjJPanel1 = new JPanel(new MigLayout());
			ivjJPanel1.add(new JLabel(Localizer.AnnotationStrings.getString("ExportComments") + ":"));
			// The 150! constraint pins the combo at exactly 150 pixels, and wrap moves the radios
			// to a new row with the separate-files radio first.
			ivjJPanel1.add(getExportCombo(), "w 150!, wrap");
			ivjJPanel1.add(getSeparateFilesRadio());
			ivjJPanel1.add(getSingleFileRadio());
		}
		return ivjJPanel1;
	}

	public JComboBox<String> getExportCombo() {
		if (ivjSingleFileCombo == null) {
			ivjSingleFileCombo = new JComboBox<String>();
		}
		return ivjSingleFileCombo;
	}

	public JRadioButton getSingleFileRadio() {
		if (ivjSingleFileRadio == null) {
			ivjSingleFileRadio = new JRadioButton(LabelBundle.PropertyStrings.getString("SingleFile"));
			getButtonGroup().add(ivjSingleFileRadio);
		}
		return ivjSingleFileRadio;
	}

	public JRadioButton getSeparateFilesRadio() {
		if (ivjSeparateFilesRadio == null) {
			ivjSeparateFilesRadio = new JRadioButton(LabelBundle.PropertyStrings.getString("SeparateFiles"));
			// The nested getter call returns the field just assigned above, because it is no
			// longer null.
			getButtonGroup().add(getSeparateFilesRadio());
		}
		return ivjSeparateFilesRadio;
	}

	public ButtonGroup getButtonGroup() {
		if (ivjButtonGroup1 == null) {
			ivjButtonGroup1 = new ButtonGroup();
		}
		return ivjButtonGroup1;
	}
}
