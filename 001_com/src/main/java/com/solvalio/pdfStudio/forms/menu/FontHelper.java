package com.solvalio.pdfStudio.forms.menu;

import com.solvalio.notes.fonts.FontItem;

import com.solvalio.fonts.type3.Font2;

import javax.swing.JComboBox;

/**
 * Fills the font combo of the field properties dialog with the standard PDF fonts and selects the
 * entry of a field's font.
 */
public class FontHelper {
	private static final String[] STANDARD_FONTS = { "Helvetica", "Helvetica-Bold", "Helvetica-Oblique", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"Helvetica-BoldOblique", "Times-Roman", "Times-Bold", "Times-Italic", "Times-BoldItalic", "Courier", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"Courier-Bold", "Courier-Oblique", "Courier-BoldOblique", "Symbol", "ZapfDingbats" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private final JComboBox<FontItem> combo;

	public FontHelper(JComboBox<FontItem> combo) {
		this.combo = combo;
		if (combo.getItemCount() == 0) {
			for (String name : STANDARD_FONTS) {
				combo.addItem(new FontItem(name));
			}
		}
	}

	/**
	 * The combo's entry for a font, by its PDF name or else its family name; null if none.
	 */
	public FontItem findFontItem(Font2 font) {
		if (font == null) {
			return null;
		}
		FontItem item = findByName(font.getFontName());
		return item != null || font.getFamilyName() == null ? item : findByName(font.getFamilyName());
	}

	public void selectFont(Font2 font) {
		FontItem item = findFontItem(font);
		if (item != null) {
			combo.setSelectedItem(item);
		}
	}

	/**
	 * Selects the entry with the name; a name not in the list is added to it.
	 */
	public void selectFontByName(String fontName) {
		if (fontName == null) {
			return;
		}
		FontItem item = findByName(fontName);
		if (item == null) {
			item = new FontItem(fontName);
			combo.addItem(item);
		}
		combo.setSelectedItem(item);
	}

	private FontItem findByName(String name) {
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (combo.getItemAt(i).getFontName().equalsIgnoreCase(name)) {
				return combo.getItemAt(i);
			}
		}
		return null;
	}
}
