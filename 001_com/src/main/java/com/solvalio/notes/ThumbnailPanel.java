/*
 * Builds text-format controls and wires each one to apply, inherited from FormatPanels, which is
 * given a change to make to each annotation. Font family, bold, italic, underline and
 * strikethrough all go through applyFont, which rebuilds the whole font from the current state of
 * all those controls at once; size, colour, alignment and border width each set a single property.
 * show works the other way, loading one annotation's values into the controls. The panels that
 * group the controls are built on first request and kept.
 */
package com.solvalio.notes;

import com.solvalio.pdf.annotation.Annotation;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;

/**
 * The text controls of a viewer for the selected annotations that hold text (font, size, colour,
 * bold, italic, underline, strikethrough, alignment and the width of the box's border), alone or
 * grouped in panels.
 */
public class ThumbnailPanel extends FormatPanels {

	/**
	 * FONTS and AWT_FONTS are parallel: the index chosen in the box, which lists FONTS, picks the
	 * Java family at the same index, so both arrays must keep the same length and order.
	 */
	private static final String[] FONTS = { "Helvetica", "Times", "Courier" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final String[] AWT_FONTS = { Font.SANS_SERIF, Font.SERIF, Font.MONOSPACED };
	/**
	 * Preset sizes; the box is made editable, so other values can be entered too.
	 */
	private static final Integer[] SIZES = { 6, 8, 9, 10, 11, 12, 14, 16, 18, 20, 24, 28, 36, 48, 72 };
	private static final String[] ALIGNMENTS = { "Left", "Center", "Right" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private final JComboBox<String> fontNameBox = new JComboBox<String>(FONTS);
	private final JComboBox<Integer> fontSizeBox = new JComboBox<Integer>(SIZES);
	private final JButton textColorButton;
	private final JToggleButton boldButton = new JToggleButton("B"); //$NON-NLS-1$
	private final JToggleButton italicButton = new JToggleButton("I"); //$NON-NLS-1$
	private final JToggleButton underlineButton = new JToggleButton("U"); //$NON-NLS-1$
	private final JToggleButton strikethroughButton = new JToggleButton("S"); //$NON-NLS-1$
	private final JComboBox<String> alignmentButton = new JComboBox<String>(ALIGNMENTS);
	private final JSpinner borderSize = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 12.0, 0.5));
	private JPanel fontPanel;
	private JPanel fontSizePanel;
	private JPanel colorPanel;
	private JPanel alignPanel;
	private JPanel stylePanel;
	private JPanel spacingPanel;
	private JPanel indentPanel;
	private JPanel borderSizePanel;

	public ThumbnailPanel(NotesViewer viewer) {
		super(viewer);
		fontSizeBox.setEditable(true);
		// This default is set before any listener is attached, so it applies nothing to
		// annotations.
		fontSizeBox.setSelectedItem(12);
		fontNameBox.addActionListener(e -> applyFont());
		fontSizeBox.addActionListener(e -> {
			Object size = fontSizeBox.getSelectedItem();
			// Only a Number selection is applied; any other selected value is ignored.
			if (size instanceof Number) {
				apply(a -> a.setFontSize(((Number) size).intValue()));
			}
		});
		textColorButton = colorButton("Color", c -> apply(a -> a.setTextColor(c))); //$NON-NLS-1$
		textColorButton.setToolTipText("Color"); //$NON-NLS-1$
		boldButton.addActionListener(e -> applyFont());
		italicButton.addActionListener(e -> applyFont());
		underlineButton.addActionListener(e -> applyFont());
		strikethroughButton.addActionListener(e -> applyFont());
		// 0 left, 1 centred, 2 right, as the Q entry of a text annotation
		alignmentButton.addActionListener(e -> apply(a -> a.setJustification(alignmentButton.getSelectedIndex())));
		borderSize.addChangeListener(e -> apply(a -> a.setBorderWidthValue(((Number) borderSize.getValue()).doubleValue())));
	}

	private void applyFont() {
		// Bold and italic combine as style bits, so selecting both gives Font.BOLD | Font.ITALIC.
		final int style = (boldButton.isSelected() ? Font.BOLD : 0) | (italicButton.isSelected() ? Font.ITALIC : 0);
		// An index of -1, when nothing is selected, falls back to the first family.
		final String family = AWT_FONTS[Math.max(0, fontNameBox.getSelectedIndex())];
		// Underline and strikethrough are not Font style bits, so they are passed as text
		// attributes to deriveFont; with neither toggle on, the map is empty and adds nothing.
		final Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
		if (underlineButton.isSelected()) {
			attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		}
		if (strikethroughButton.isSelected()) {
			attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		}
		// Family, style and decorations come from the controls, but the size comes from each
		// annotation, falling back to 12 when its size is 0 or less, so changing the face does not
		// reset sizes.
		apply(a -> a.setFont(new Font(family, style, a.getFontSize() > 0 ? a.getFontSize() : 12).deriveFont(attributes)));
	}

	@Override
	protected void show(Annotation annotation) {
		// With no font, the family box and the style toggles keep their previous state.
		Font f = annotation.getFont();
		if (f != null) {
			for (int i = 0; i < AWT_FONTS.length; i++) {
				// A family matches by its Java name or, ignoring case, by its listed name; with no
				// match, the box keeps its current choice.
				if (AWT_FONTS[i].equals(f.getFamily()) || FONTS[i].equalsIgnoreCase(f.getFamily())) {
					fontNameBox.setSelectedIndex(i);
				}
			}
			boldButton.setSelected(f.isBold());
			italicButton.setSelected(f.isItalic());
			// Decorations live in the font's attribute map, so they are read from there rather
			// than from its style.
			underlineButton.setSelected(TextAttribute.UNDERLINE_ON.equals(f.getAttributes().get(TextAttribute.UNDERLINE)));
			strikethroughButton.setSelected(TextAttribute.STRIKETHROUGH_ON.equals(f.getAttributes().get(TextAttribute.STRIKETHROUGH)));
		}
		// A size of 0 or less leaves the size box on its previous value.
		if (annotation.getFontSize() > 0) {
			fontSizeBox.setSelectedItem(annotation.getFontSize());
		}
		setColor(textColorButton, annotation.getTextColor());
		// A justification outside 0 to 2 leaves the alignment box as it was.
		if (annotation.getJustification() >= 0 && annotation.getJustification() < ALIGNMENTS.length) {
			alignmentButton.setSelectedIndex(annotation.getJustification());
		}
		borderSize.setValue(annotation.getBorderWidthValue());
	}

	public JComboBox<String> getFontNameBox() {
		return fontNameBox;
	}

	/**
	 * The font box, as the docks size their own font boxes by it.
	 */
	public JComboBox<String> getFontComboBox() {
		return fontNameBox;
	}

	public JComboBox<Integer> getFontSizeBox() {
		return fontSizeBox;
	}

	public JButton getTextColorButton() {
		return textColorButton;
	}

	public JToggleButton getBoldButton() {
		return boldButton;
	}

	public JToggleButton getItalicButton() {
		return italicButton;
	}

	public JToggleButton getUnderlineButton() {
		return underlineButton;
	}

	public JToggleButton getStrikethroughButton() {
		return strikethroughButton;
	}

	public JComboBox<String> getAlignmentButton() {
		return alignmentButton;
	}

	/**
	 * Each panel is built on first request and the same one is returned afterwards; each control
	 * sits in only one panel.
	 */
	public JPanel getFontPanel() {
		if (fontPanel == null) {
			fontPanel = titled("Font", fontNameBox); //$NON-NLS-1$
		}
		return fontPanel;
	}

	public JPanel getFontSizePanel() {
		if (fontSizePanel == null) {
			fontSizePanel = titled("Size", fontSizeBox); //$NON-NLS-1$
		}
		return fontSizePanel;
	}

	public JPanel getColorPanel() {
		if (colorPanel == null) {
			colorPanel = titled("Color", textColorButton); //$NON-NLS-1$
		}
		return colorPanel;
	}

	public JPanel getAlignPanel() {
		if (alignPanel == null) {
			alignPanel = titled("Alignment", alignmentButton); //$NON-NLS-1$
		}
		return alignPanel;
	}

	public JPanel getStylePanel() {
		if (stylePanel == null) {
			stylePanel = titled("Style", boldButton, italicButton, underlineButton, strikethroughButton); //$NON-NLS-1$
		}
		return stylePanel;
	}

	/**
	 * The text of an annotation has no line spacing of its own: the panel holds no control.
	 */
	public JPanel getSpacingPanel() {
		if (spacingPanel == null) {
			spacingPanel = titled("Spacing"); //$NON-NLS-1$
			spacingPanel.setEnabled(false);
		}
		return spacingPanel;
	}

	/**
	 * The text of an annotation has no indent of its own: the panel holds no control.
	 */
	public JPanel getIndentPanel() {
		if (indentPanel == null) {
			indentPanel = titled("Indent"); //$NON-NLS-1$
			indentPanel.setEnabled(false);
		}
		return indentPanel;
	}

	public JPanel getBorderSizePanel() {
		if (borderSizePanel == null) {
			borderSizePanel = titled("Border", borderSize); //$NON-NLS-1$
		}
		return borderSizePanel;
	}
}
