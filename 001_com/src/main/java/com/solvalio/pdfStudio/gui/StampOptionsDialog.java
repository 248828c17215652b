package com.solvalio.pdfStudio.gui;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * The form of a text stamp: its name and text with the fields that can be inserted in it, the
 * text colour and style, fill and border, transparency, scale and rotation, and a preview with its
 * size.
 */
public class StampOptionsDialog extends StampForm {

	private final JTextArea textArea = new JTextArea(4, 28);
	private final StampInsertFieldsPanel insertFieldPanel = new StampInsertFieldsPanel();
	private final StampColorButton colorButton = new StampColorButton();
	private final JCheckBox boldCheck = new JCheckBox(Messages.getString("BoldB")); //$NON-NLS-1$
	private final JCheckBox italicCheck = new JCheckBox(Messages.getString("ItalicI")); //$NON-NLS-1$
	private final ColorOptionPanel fillPanel = new ColorOptionPanel(LabelBundle.lookup.getString("Fill"), null); //$NON-NLS-1$
	private final ColorOptionPanel strokePanel = new ColorOptionPanel(LabelBundle.lookup.getString("Border"), Localizer.AnnotationStrings.getString("Visible")); //$NON-NLS-1$ //$NON-NLS-2$
	private final BorderWidthCombo borderWidthCombo = new BorderWidthCombo();
	private final JSpinner transparencySpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 5));
	private final JSpinner scaleSpinner = new JSpinner(new SpinnerNumberModel(100, 10, 1000, 10));
	private final JSpinner rotationSpinner = new JSpinner(new SpinnerNumberModel(0, -180, 180, 15));
	private final JCheckBox optionCheck = new JCheckBox(LabelBundle.lookup.getString("StampOption")); //$NON-NLS-1$
	private final JLabel previewLabel = new JLabel();
	private final JLabel sizeLabel = new JLabel();

	private StampOptionsDialog(Window owner) {
		super(owner);

		JPanel content = new JPanel(new MigLayout("wrap 2", "[][grow,fill]")); //$NON-NLS-1$ //$NON-NLS-2$
		content.add(new JLabel(Localizer.AnnotationStrings.getString("Name") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		content.add(getNameField());
		content.add(new JLabel(Localizer.AnnotationStrings.getString("Text") + ":"), "top"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		content.add(new JScrollPane(textArea), "grow"); //$NON-NLS-1$
		content.add(insertFieldPanel, "skip"); //$NON-NLS-1$
		content.add(new JLabel(Localizer.AnnotationStrings.getString("Color") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		content.add(colorButton, "split 3, growx 0"); //$NON-NLS-1$
		content.add(boldCheck);
		content.add(italicCheck);
		content.add(fillPanel, "span 2"); //$NON-NLS-1$
		content.add(strokePanel, "span 2"); //$NON-NLS-1$
		content.add(new JLabel(Messages.getString("BorderWidth") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		content.add(borderWidthCombo, "growx 0"); //$NON-NLS-1$
		content.add(new JLabel(Messages.getString("Transparency") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		content.add(transparencySpinner, "growx 0"); //$NON-NLS-1$
		content.add(new JLabel(Localizer.AnnotationStrings.getString("Scale") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		content.add(scaleSpinner, "growx 0"); //$NON-NLS-1$
		content.add(new JLabel(Messages.getString("Rotation") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		content.add(rotationSpinner, "growx 0"); //$NON-NLS-1$
		content.add(optionCheck, "span 2"); //$NON-NLS-1$
		content.add(new JLabel(Localizer.AnnotationStrings.getString("Preview") + ":"), "top"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		previewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		content.add(previewLabel, "grow, hmin 60"); //$NON-NLS-1$
		content.add(sizeLabel, "skip, alignx right"); //$NON-NLS-1$
		content.add(getOkButton(), "span 2, split 2, tag ok"); //$NON-NLS-1$
		content.add(getCancelButton(), "tag cancel"); //$NON-NLS-1$
		setContentPane(content);
	}

	/**
	 * The form of a text stamp, owned by a window.
	 */
	public static StampOptionsDialog create(Window owner) {
		return new StampOptionsDialog(owner);
	}

	public JTextArea getTextArea() {
		return textArea;
	}

	public StampInsertFieldsPanel getInsertFieldPanel() {
		return insertFieldPanel;
	}

	public StampColorButton getColorButton() {
		return colorButton;
	}

	public JCheckBox getBoldCheck() {
		return boldCheck;
	}

	public JCheckBox getItalicCheck() {
		return italicCheck;
	}

	public ColorOptionPanel getFillPanel() {
		return fillPanel;
	}

	public ColorOptionPanel getStrokePanel() {
		return strokePanel;
	}

	public BorderWidthCombo getBorderWidthCombo() {
		return borderWidthCombo;
	}

	public JSpinner getTransparencySpinner() {
		return transparencySpinner;
	}

	public JSpinner getScaleSpinner() {
		return scaleSpinner;
	}

	public JSpinner getRotationSpinner() {
		return rotationSpinner;
	}

	public JCheckBox getOptionCheck() {
		return optionCheck;
	}

	public JLabel getPreviewLabel() {
		return previewLabel;
	}

	public JLabel getSizeLabel() {
		return sizeLabel;
	}

	/**
	 * The insert field buttons of the stamp text, with a field list and an insert button for the
	 * forms that insert fields by name.
	 */
	public static class StampInsertFieldsPanel extends InsertFieldsPanel {

		private final JComboBox<String> fieldSelector = new JComboBox<String>();
		private final JButton insertButton = new JButton(LabelBundle.lookup.getString("Insert")); //$NON-NLS-1$

		public StampInsertFieldsPanel() {
			add(fieldSelector);
			add(insertButton);
		}

		public JComboBox<String> getFieldSelector() {
			return fieldSelector;
		}

		public JButton getInsertButton() {
			return insertButton;
		}
	}

	/**
	 * The border widths of a stamp, in points.
	 */
	public static class BorderWidthCombo extends JComboBox<Integer> {

		public BorderWidthCombo() {
			super(new Integer[] { 0, 1, 2, 3, 4, 5, 6, 8, 10 });
		}

		public double getSelectedWidth() {
			Object item = getSelectedItem();
			return item instanceof Number ? ((Number) item).doubleValue() : 0;
		}

		/**
		 * Selects the width, added to the list when it is not in it.
		 */
		public void setSelectedWidth(double width) {
			int w = (int) Math.round(width);
			for (int i = 0; i < getItemCount(); i++) {
				if (getItemAt(i).intValue() == w) {
					setSelectedIndex(i);
					return;
				}
			}
			addItem(w);
			setSelectedItem(w);
		}
	}
}
