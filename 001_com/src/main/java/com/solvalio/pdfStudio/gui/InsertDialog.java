package com.solvalio.pdfStudio.gui;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdfStudio.util.LabelBundle;

/**
 * Modal dialog of the page insertion: the PDF file (or open document) the pages come from, which
 * of its pages, and where they go in the document. The owner wires OK and Cancel and reads the
 * controls.
 */
public class InsertDialog extends BaseDialog {

	private JPanel contentPanel = null;
	private SourceChooser fileChooser;
	private RangeControls rangeControls;
	private JComboBox<String> positionCombo;
	private JSpinner pageSpinner;
	private JButton okButton = null;
	private JButton cancelButton = null;

	/**
	 * The source of the pages: a file to browse to, or an open document. Changes of the choice are
	 * told as the FileName property.
	 */
	public static class SourceChooser extends FileSourcePanel {

		public SourceChooser(InsertDialog owner) {
			super(owner);
		}

		/**
		 * The panel holding the source controls.
		 */
		public JPanel getChooserPanel() {
			return this;
		}

		/**
		 * Lists the open documents but the one the pages go to (the one at currentPath).
		 */
		public void init(List<IPDFDocument> openDocuments, String currentPath) {
			IPDFDocument self = null;
			for (IPDFDocument document : openDocuments) {
				if (document.getPDFSource() != null && currentPath != null && currentPath.equals(document.getPDFSource().getPath())) {
					self = document;
				}
			}
			fillDocuments(openDocuments, self, false, true);
		}
	}

	/**
	 * The pages of the source: a range, and all, the even or the odd pages of it.
	 */
	public static class RangeControls extends PageRangePanel {

		public RangeControls() {
			super(LabelBundle.lookup.getString("Pages")); //$NON-NLS-1$
		}

		/**
		 * The choice of all, even or odd pages.
		 */
		public JComboBox<String> getSubsetCombo() {
			return getRangeCombo();
		}
	}

	public InsertDialog(JFrame parent) {
		super(parent);
		setModal(true);
		setResizable(false);
		setTitle(LabelBundle.lookup.getString("InsertPagesFromPDF")); //$NON-NLS-1$
		setContentPane(getContentPanel());
		getRootPane().setDefaultButton(getOkButton());
	}

	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
			contentPanel.add(new JLabel(LabelBundle.lookup.getString("Source") + ":"), "top, right, gapright 10"); //$NON-NLS-1$ //$NON-NLS-2$
			contentPanel.add(getFileChooser(), "growx, wrap 10"); //$NON-NLS-1$
			contentPanel.add(getRangeControls(), "span, growx, wrap"); //$NON-NLS-1$
			contentPanel.add(new JLabel(LabelBundle.lookup.getString("Position") + ":"), "right, gapright 10"); //$NON-NLS-1$ //$NON-NLS-2$
			contentPanel.add(getPositionCombo(), "split 2"); //$NON-NLS-1$
			contentPanel.add(getPageSpinner(), "wmin 60, wrap 10"); //$NON-NLS-1$
			ButtonBar bb = ButtonBar.create();
			bb.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
			bb.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$
			contentPanel.add(bb, "span, growx"); //$NON-NLS-1$
		}
		return contentPanel;
	}

	public SourceChooser getFileChooser() {
		if (fileChooser == null) {
			fileChooser = new SourceChooser(this);
		}
		return fileChooser;
	}

	public RangeControls getRangeControls() {
		if (rangeControls == null) {
			rangeControls = new RangeControls();
		}
		return rangeControls;
	}

	public JComboBox<String> getPositionCombo() {
		if (positionCombo == null) {
			positionCombo = new JComboBox<String>();
		}
		return positionCombo;
	}

	/**
	 * The page the insertion follows, for the after-page and interleave positions.
	 */
	public JSpinner getPageSpinner() {
		if (pageSpinner == null) {
			pageSpinner = new JSpinner(new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1));
		}
		return pageSpinner;
	}

	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Localizer.AnnotationStrings.getString("OK")); //$NON-NLS-1$
		}
		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}
}
