/*
 * Lays out the PDF/A and PDF/X option controls in two titled groups, one under the other, each a
 * two-column grid of a label and its control. Each control is built by its getter on the first
 * call and kept in its field. The constructor calls every getter, so afterwards the getters return
 * the same instances that are on screen. The combo boxes start with no items: whoever owns the
 * page fills them and reads or sets the selections through the getters.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.pdfStudio.util.LabelBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The controls of the Preflight page of the editor's preferences: how a PDF/A and a PDF/X
 * conversion treats what the standard does not allow, and when PDF/A is kept on save.
 */
public class PdfOptionsControls extends JPanel {

	/**
	 * The three PDF/A check boxes span both grid columns. The other fields hold the
	 * label-and-combo rows.
	 */
	private JCheckBox pdfaSaveCheckBox;
	private JCheckBox pdfaRetainCheckBox;
	private JCheckBox pdfaShowPreConvertCheckBox;
	/**
	 * These combos carry their choices as Integer items, which the caller adds. Nothing here adds
	 * items or renderers.
	 */
	private JComboBox<Integer> pdfaUnsupportedAnnotsCombo;
	private JComboBox<Integer> pdfaTransparencyCombo;
	private JComboBox<Integer> pdfaEmbeddedFilesCombo;
	private JComboBox<Integer> pdfxInvalidAnnotsCombo;
	private JComboBox<Integer> pdfxTransparencyCombo;
	private JComboBox<Integer> pdfxImageCompressionCombo;
	private JComboBox<Integer> pdfxEmbeddedFilesCombo;
	/**
	 * Unlike the other combos, this one is typed to Object, so its items need not be integers.
	 */
	private JComboBox<Object> pdfxOutputProfileCombo;

	public PdfOptionsControls() {
		// MigLayout insets run top, left, bottom, right. Only the top is set to 10, and each n
		// keeps the default for that side.
		setLayout(new MigLayout("fillx, ins 10 n n n")); //$NON-NLS-1$

		// With the column constraint [][grow], the first column sizes to its labels and the second
		// takes the spare width, so each label sits left of its combo.
		JPanel pdfa = new JPanel(new MigLayout("fillx", "[][grow]")); //$NON-NLS-1$ //$NON-NLS-2$
		pdfa.setBorder(BorderFactory.createTitledBorder("PDF/A")); //$NON-NLS-1$
		// span lets the check box take the whole row, and wrap starts a new row, so the label rows
		// below begin in the first column.
		pdfa.add(getPdfaSaveCheckBox(), "span, wrap"); //$NON-NLS-1$
		pdfa.add(getPdfaRetainCheckBox(), "span, wrap"); //$NON-NLS-1$
		pdfa.add(getPdfaShowPreConvertCheckBox(), "span, wrap"); //$NON-NLS-1$
		// A label added without constraints lands in the first column. The combo after it fills
		// the second column, and its wrap ends the row.
		pdfa.add(new JLabel(LabelBundle.lookup.getString("UnsupportedAnnotations"))); //$NON-NLS-1$
		pdfa.add(getPdfaUnsupportedAnnotsCombo(), "wrap"); //$NON-NLS-1$
		pdfa.add(new JLabel(LabelBundle.lookup.getString("Transparency"))); //$NON-NLS-1$
		pdfa.add(getPdfaTransparencyCombo(), "wrap"); //$NON-NLS-1$
		pdfa.add(new JLabel(LabelBundle.lookup.getString("EmbeddedFiles"))); //$NON-NLS-1$
		pdfa.add(getPdfaEmbeddedFilesCombo(), "wrap"); //$NON-NLS-1$
		add(pdfa, "growx, wrap"); //$NON-NLS-1$

		JPanel pdfx = new JPanel(new MigLayout("fillx", "[][grow]")); //$NON-NLS-1$ //$NON-NLS-2$
		pdfx.setBorder(BorderFactory.createTitledBorder("PDF/X")); //$NON-NLS-1$
		pdfx.add(new JLabel(LabelBundle.lookup.getString("InvalidAnnotations"))); //$NON-NLS-1$
		pdfx.add(getPdfxInvalidAnnotsCombo(), "wrap"); //$NON-NLS-1$
		pdfx.add(new JLabel(LabelBundle.lookup.getString("Transparency"))); //$NON-NLS-1$
		pdfx.add(getPdfxTransparencyCombo(), "wrap"); //$NON-NLS-1$
		pdfx.add(new JLabel(LabelBundle.lookup.getString("ImageCompression"))); //$NON-NLS-1$
		pdfx.add(getPdfxImageCompressionCombo(), "wrap"); //$NON-NLS-1$
		pdfx.add(new JLabel(LabelBundle.lookup.getString("EmbeddedFiles"))); //$NON-NLS-1$
		pdfx.add(getPdfxEmbeddedFilesCombo(), "wrap"); //$NON-NLS-1$
		pdfx.add(new JLabel(LabelBundle.lookup.getString("OutputIntent"))); //$NON-NLS-1$
		// Only the output profile combo has growx, so it alone stretches across the second column.
		// The other combos keep their preferred width.
		pdfx.add(getPdfxOutputProfileCombo(), "growx, wrap"); //$NON-NLS-1$
		add(pdfx, "growx, wrap"); //$NON-NLS-1$
	}

	/**
	 * The label text is read from the bundle once, when the control is first made, so a later
	 * change to the bundle does not relabel it.
	 */
	public JCheckBox getPdfaSaveCheckBox() {
		if (pdfaSaveCheckBox == null) {
			pdfaSaveCheckBox = new JCheckBox(LabelBundle.lookup.getString("PdfaSave")); //$NON-NLS-1$
		}
		return pdfaSaveCheckBox;
	}

	public JCheckBox getPdfaRetainCheckBox() {
		if (pdfaRetainCheckBox == null) {
			pdfaRetainCheckBox = new JCheckBox(LabelBundle.lookup.getString("PdfaRetain")); //$NON-NLS-1$
		}
		return pdfaRetainCheckBox;
	}

	public JCheckBox getPdfaShowPreConvertCheckBox() {
		if (pdfaShowPreConvertCheckBox == null) {
			pdfaShowPreConvertCheckBox = new JCheckBox(LabelBundle.lookup.getString("PdfaShowPreConvert")); //$NON-NLS-1$
		}
		return pdfaShowPreConvertCheckBox;
	}

	/**
	 * The combo is created with no items, so getSelectedItem returns null until the caller adds
	 * choices.
	 */
	public JComboBox<Integer> getPdfaUnsupportedAnnotsCombo() {
		if (pdfaUnsupportedAnnotsCombo == null) {
			pdfaUnsupportedAnnotsCombo = new JComboBox<Integer>();
		}
		return pdfaUnsupportedAnnotsCombo;
	}

	public JComboBox<Integer> getPdfaTransparencyCombo() {
		if (pdfaTransparencyCombo == null) {
			pdfaTransparencyCombo = new JComboBox<Integer>();
		}
		return pdfaTransparencyCombo;
	}

	public JComboBox<Integer> getPdfaEmbeddedFilesCombo() {
		if (pdfaEmbeddedFilesCombo == null) {
			pdfaEmbeddedFilesCombo = new JComboBox<Integer>();
		}
		return pdfaEmbeddedFilesCombo;
	}

	public JComboBox<Integer> getPdfxInvalidAnnotsCombo() {
		if (pdfxInvalidAnnotsCombo == null) {
			pdfxInvalidAnnotsCombo = new JComboBox<Integer>();
		}
		return pdfxInvalidAnnotsCombo;
	}

	public JComboBox<Integer> getPdfxTransparencyCombo() {
		if (pdfxTransparencyCombo == null) {
			pdfxTransparencyCombo = new JComboBox<Integer>();
		}
		return pdfxTransparencyCombo;
	}

	public JComboBox<Integer> getPdfxImageCompressionCombo() {
		if (pdfxImageCompressionCombo == null) {
			pdfxImageCompressionCombo = new JComboBox<Integer>();
		}
		return pdfxImageCompressionCombo;
	}

	public JComboBox<Integer> getPdfxEmbeddedFilesCombo() {
		if (pdfxEmbeddedFilesCombo == null) {
			pdfxEmbeddedFilesCombo = new JComboBox<Integer>();
		}
		return pdfxEmbeddedFilesCombo;
	}

	public JComboBox<Object> getPdfxOutputProfileCombo() {
		if (pdfxOutputProfileCombo == null) {
			pdfxOutputProfileCombo = new JComboBox<Object>();
		}
		return pdfxOutputProfileCombo;
	}
}
