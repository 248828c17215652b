/*
 * Builds the header and footer editor's form on PageToolDialog, which supplies the page navigation
 * controls and the button bar placed here. The protected constructor only hands the owner up, and
 * create then calls initDialog on the finished object. Every control has a lazy getter that makes
 * it on the first call and returns that same instance afterwards. As a result, buildContent and
 * any code that fills or reads the form work on the same controls. The five text areas come from
 * createField and the four margin spinners from createMarginSpinner, so each group shares one
 * setup.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * The form of the header and footer editor: the stored items, the item's name, the texts at the
 * left, centre and right of the header and at the left and right of the footer, the margins (in
 * the item's unit), auto shrink, and previews of the page's top and bottom with the texts drawn.
 */
public class HeaderFooterPanel extends PageToolDialog {

	private JComboBox typeCombo;
	private JTextField nameField;
	private JTextArea headerLeftField;
	private JTextArea headerCenterField;
	private JTextArea headerRightField;
	private JTextArea footerLeftField;
	private JTextArea footerRightField;
	private JSpinner topSpinner;
	private JSpinner bottomSpinner;
	private JSpinner leftSpinner;
	private JSpinner rightSpinner;
	private JCheckBox autoShrinkCheck;
	private JLabel headerPreviewLabel;
	private JLabel footerPreviewLabel;

	/**
	 * Lays nothing out by itself; create is the way to get a form that has had initDialog called.
	 */
	protected HeaderFooterPanel(Dialog owner) {
		super(owner);
	}

	/**
	 * A form laid out and ready to show.
	 */
	public static HeaderFooterPanel create(Dialog owner) {
		HeaderFooterPanel panel = new HeaderFooterPanel(owner);
		// initDialog runs only after the constructor has returned, so it works on a fully built
		// object.
		panel.initDialog();
		return panel;
	}

	@Override
	protected JPanel buildContent() {
		// Labels go in the first column and controls in the second, which grows and fills. wrap 2
		// starts a new row after every second component, so each label and its control form one
		// row, and the sections below use span 2 to take both columns.
		JPanel content = new JPanel(new MigLayout("wrap 2, ins 10", "[][grow, fill]")); //$NON-NLS-1$ //$NON-NLS-2$
		content.add(new JLabel(LabelBundle.lookup.getString("HeaderFooter") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		content.add(getTypeCombo());
		content.add(new JLabel(LabelBundle.lookup.getString("Name") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		content.add(getNameField());

		// Three equal growing columns hold the left, centre and right header texts; the preview
		// spans all three beneath them.
		JPanel header = new JPanel(new MigLayout("ins 0", "[grow, fill][grow, fill][grow, fill]")); //$NON-NLS-1$ //$NON-NLS-2$
		header.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("Header"))); //$NON-NLS-1$
		header.add(new JScrollPane(getHeaderLeftField()));
		header.add(new JScrollPane(getHeaderCenterField()));
		header.add(new JScrollPane(getHeaderRightField()), "wrap"); //$NON-NLS-1$
		header.add(getHeaderPreviewLabel(), "span 3"); //$NON-NLS-1$
		content.add(header, "span 2, grow"); //$NON-NLS-1$

		// The footer has two columns, left and right, and so no centre text.
		JPanel footer = new JPanel(new MigLayout("ins 0", "[grow, fill][grow, fill]")); //$NON-NLS-1$ //$NON-NLS-2$
		footer.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("Footer"))); //$NON-NLS-1$
		footer.add(new JScrollPane(getFooterLeftField()));
		footer.add(new JScrollPane(getFooterRightField()), "wrap"); //$NON-NLS-1$
		footer.add(getFooterPreviewLabel(), "span 2"); //$NON-NLS-1$
		content.add(footer, "span 2, grow"); //$NON-NLS-1$

		// The four label and spinner pairs sit in a single row of this panel.
		JPanel margins = new JPanel(new MigLayout("ins 0")); //$NON-NLS-1$
		margins.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("Margins"))); //$NON-NLS-1$
		margins.add(new JLabel(LabelBundle.lookup.getString("Top") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		margins.add(getTopSpinner());
		margins.add(new JLabel(LabelBundle.lookup.getString("Bottom") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		margins.add(getBottomSpinner());
		margins.add(new JLabel(LabelBundle.lookup.getString("Left") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		margins.add(getLeftSpinner());
		margins.add(new JLabel(LabelBundle.lookup.getString("Right") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		margins.add(getRightSpinner());
		content.add(margins, "span 2, grow"); //$NON-NLS-1$
		content.add(getAutoShrinkCheck(), "span 2"); //$NON-NLS-1$

		JPanel navigation = new JPanel(new MigLayout("ins 0")); //$NON-NLS-1$
		navigation.add(getFirstPageButton());
		navigation.add(getPreviousPageButton());
		// w 40! fixes the page field at 40 wide, so its width does not follow its text.
		navigation.add(getPageField(), "w 40!"); //$NON-NLS-1$
		navigation.add(getStatusLabel());
		navigation.add(getNextPageButton());
		navigation.add(getLastPageButton());
		content.add(navigation, "span 2, center"); //$NON-NLS-1$

		// The button bar from createButtonBar goes along the bottom, so it stays at the bottom
		// edge while the form takes any growth.
		JPanel root = new JPanel(new BorderLayout());
		root.add(content, BorderLayout.CENTER);
		root.add(createButtonBar(), BorderLayout.SOUTH);
		return root;
	}

	/**
	 * Overrides the PageToolDialog getter, so the base class's calls reach this same combo.
	 */
	@Override
	public JComboBox getTypeCombo() {
		if (typeCombo == null) {
			typeCombo = new JComboBox();
		}
		return typeCombo;
	}

	public JTextField getNameField() {
		if (nameField == null) {
			nameField = new JTextField(20);
		}
		return nameField;
	}

	/**
	 * Two rows by twelve columns sets the preferred size. With line wrap off, a long line scrolls
	 * sideways in its scroll pane and is not folded, so each typed line stays one line.
	 */
	private static JTextArea createField() {
		JTextArea area = new JTextArea(2, 12);
		area.setLineWrap(false);
		return area;
	}

	public JTextArea getHeaderLeftField() {
		if (headerLeftField == null) {
			headerLeftField = createField();
		}
		return headerLeftField;
	}

	public JTextArea getHeaderCenterField() {
		if (headerCenterField == null) {
			headerCenterField = createField();
		}
		return headerCenterField;
	}

	public JTextArea getHeaderRightField() {
		if (headerRightField == null) {
			headerRightField = createField();
		}
		return headerRightField;
	}

	public JTextArea getFooterLeftField() {
		if (footerLeftField == null) {
			footerLeftField = createField();
		}
		return footerLeftField;
	}

	public JTextArea getFooterRightField() {
		if (footerRightField == null) {
			footerRightField = createField();
		}
		return footerRightField;
	}

	/**
	 * Margins hold Double values in the item's unit.
	 */
	private static JSpinner createMarginSpinner() {
		// All four arguments are Double, so the model steps in doubles: it starts at 0.5, each
		// arrow press moves it by 0.1, and it stays within 0 to 1000.
		return new JSpinner(new SpinnerNumberModel(Double.valueOf(0.5), Double.valueOf(0), Double.valueOf(1000), Double.valueOf(0.1)));
	}

	public JSpinner getTopSpinner() {
		if (topSpinner == null) {
			topSpinner = createMarginSpinner();
		}
		return topSpinner;
	}

	public JSpinner getBottomSpinner() {
		if (bottomSpinner == null) {
			bottomSpinner = createMarginSpinner();
		}
		return bottomSpinner;
	}

	public JSpinner getLeftSpinner() {
		if (leftSpinner == null) {
			leftSpinner = createMarginSpinner();
		}
		return leftSpinner;
	}

	public JSpinner getRightSpinner() {
		if (rightSpinner == null) {
			rightSpinner = createMarginSpinner();
		}
		return rightSpinner;
	}

	public JCheckBox getAutoShrinkCheck() {
		if (autoShrinkCheck == null) {
			autoShrinkCheck = new JCheckBox(LabelBundle.lookup.getString("Shrink")); //$NON-NLS-1$
		}
		return autoShrinkCheck;
	}

	/**
	 * Both preview labels start with no text or icon.
	 */
	public JLabel getHeaderPreviewLabel() {
		if (headerPreviewLabel == null) {
			headerPreviewLabel = new JLabel();
		}
		return headerPreviewLabel;
	}

	public JLabel getFooterPreviewLabel() {
		if (footerPreviewLabel == null) {
			footerPreviewLabel = new JLabel();
		}
		return footerPreviewLabel;
	}
}
