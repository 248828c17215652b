package com.solvalio.notes.format;

import com.solvalio.icons.BoldIcon;
import com.solvalio.icons.TextIcon;
import com.solvalio.icons.TextStyleIcon;
import com.solvalio.notes.widgets.ColorChooser;
import com.solvalio.pdf.dialogs.CursorIcons;

import java.awt.Color;
import java.awt.GraphicsEnvironment;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JToggleButton;

/**
 * The text format controls of a document view, as the properties ribbon shows them: font family,
 * the font of typewriter text, size and colour, the font button and the bold, italic, underline
 * and strikeout toggles. Each control is made on first use and then shared.
 */
public class TextFormatControls {

	private static final String[] SIZES = { "6", "8", "9", "10", "11", "12", "14", "16", "18", "20", "24", "28", "36", "48", "72" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$

	/** The standard fonts typewriter annotations are written in. */
	private static final String[] TYPEWRITER_FONTS = { "Courier", "Helvetica", "Times-Roman" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private JComboBox<String> fontFamilyCombo;
	private JComboBox<String> typewriterFontCombo;
	private JComboBox<String> fontSizeCombo;
	private ColorChooser fontColorButton;
	private JButton fontButton;
	private JToggleButton boldButton, italicButton, underlineButton, strikeoutButton;

	public JComboBox<String> fontFamilyCombo() {
		if (fontFamilyCombo == null) {
			fontFamilyCombo = new JComboBox<String>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		}
		return fontFamilyCombo;
	}

	public JComboBox<String> fontSizeCombo() {
		if (fontSizeCombo == null) {
			fontSizeCombo = new JComboBox<String>(SIZES);
			fontSizeCombo.setEditable(true);
		}
		return fontSizeCombo;
	}

	/**
	 * The font colour.
	 */
	public ColorChooser fontControl() {
		if (fontColorButton == null) {
			fontColorButton = new ColorChooser(false);
			fontColorButton.setColor(Color.black);
		}
		return fontColorButton;
	}

	public JButton fontButton() {
		if (fontButton == null) {
			fontButton = new JButton(new TextIcon(CursorIcons.scaleByDpi(16)));
		}
		return fontButton;
	}

	public JToggleButton firstStyleButton() {
		if (boldButton == null) {
			boldButton = new JToggleButton(new BoldIcon(CursorIcons.scaleByDpi(16)));
		}
		return boldButton;
	}

	public JToggleButton secondStyleButton() {
		if (italicButton == null) {
			italicButton = new JToggleButton(new TextStyleIcon(CursorIcons.scaleByDpi(16), TextStyleIcon.ITALIC));
		}
		return italicButton;
	}

	public JToggleButton thirdStyleButton() {
		if (underlineButton == null) {
			underlineButton = new JToggleButton(new TextStyleIcon(CursorIcons.scaleByDpi(16), TextStyleIcon.UNDERLINE));
		}
		return underlineButton;
	}

	public JToggleButton fourthStyleButton() {
		if (strikeoutButton == null) {
			strikeoutButton = new JToggleButton(new TextStyleIcon(CursorIcons.scaleByDpi(16), TextStyleIcon.STRIKEOUT));
		}
		return strikeoutButton;
	}

	/**
	 * The font family of page content and annotation text.
	 */
	public JComboBox<String> getFontControl() {
		return fontFamilyCombo();
	}

	/**
	 * The font of typewriter text, which is written in a standard font.
	 */
	public JComboBox<String> getTypewriterFontControl() {
		if (typewriterFontCombo == null) {
			typewriterFontCombo = new JComboBox<String>(TYPEWRITER_FONTS);
		}
		return typewriterFontCombo;
	}

	public JComboBox<String> getFontSizeControl() {
		return fontSizeCombo();
	}

	public ColorChooser getFontColorControl() {
		return fontControl();
	}
}
