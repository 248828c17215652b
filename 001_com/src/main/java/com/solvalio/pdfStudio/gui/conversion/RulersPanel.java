package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.notes.widgets.ColorChooser;
import com.solvalio.pdfStudio.util.LabelBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * The page layout page of the options dialog: the number of pages shown side by side, and the
 * grid's colour, spacing, offset and subdivisions. Each control is made by its getter on first
 * call and reused.
 */
public class RulersPanel extends JPanel {

	private JComboBox<Integer> pageCountCombo;
	private ColorChooser colorChooser;
	private JSpinner spacingXSpinner, spacingYSpinner, offsetXSpinner, offsetYSpinner, snapCountSpinner;

	public RulersPanel() {
		setLayout(new MigLayout("fillx, wrap 2", "[][grow]")); //$NON-NLS-1$ //$NON-NLS-2$
		add(new JLabel(LabelBundle.lookup.getString("PageLayout") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		add(getPageCountCombo());
		add(new JLabel(LabelBundle.lookup.getString("Color") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		add(getColorChooser());
		add(new JLabel(LabelBundle.lookup.getString("HorizontalSpacing") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		add(getSpacingXSpinner());
		add(new JLabel(LabelBundle.lookup.getString("VerticalSpacing") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		add(getSpacingYSpinner());
		add(new JLabel("X:")); //$NON-NLS-1$
		add(getOffsetXSpinner());
		add(new JLabel("Y:")); //$NON-NLS-1$
		add(getOffsetYSpinner());
		add(new JLabel("#:")); //$NON-NLS-1$
		add(getSnapCountSpinner());
	}

	public JComboBox<Integer> getPageCountCombo() {
		if (pageCountCombo == null) {
			pageCountCombo = new JComboBox<Integer>();
		}
		return pageCountCombo;
	}

	public ColorChooser getColorChooser() {
		if (colorChooser == null) {
			colorChooser = new ColorChooser(false);
		}
		return colorChooser;
	}

	public JSpinner getSpacingXSpinner() {
		if (spacingXSpinner == null) {
			spacingXSpinner = createLengthSpinner();
		}
		return spacingXSpinner;
	}

	public JSpinner getSpacingYSpinner() {
		if (spacingYSpinner == null) {
			spacingYSpinner = createLengthSpinner();
		}
		return spacingYSpinner;
	}

	public JSpinner getOffsetXSpinner() {
		if (offsetXSpinner == null) {
			offsetXSpinner = createLengthSpinner();
		}
		return offsetXSpinner;
	}

	public JSpinner getOffsetYSpinner() {
		if (offsetYSpinner == null) {
			offsetYSpinner = createLengthSpinner();
		}
		return offsetYSpinner;
	}

	public JSpinner getSnapCountSpinner() {
		if (snapCountSpinner == null) {
			snapCountSpinner = new JSpinner(new SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), Integer.valueOf(100), Integer.valueOf(1)));
		}
		return snapCountSpinner;
	}

	/**
	 * A spinner of lengths (Double values) from 0 to 1000 in steps of 1.
	 */
	private static JSpinner createLengthSpinner() {
		return new JSpinner(new SpinnerNumberModel(Double.valueOf(0), Double.valueOf(0), Double.valueOf(1000), Double.valueOf(1)));
	}
}
