/*
 * Menu-item UI for FlatLaf that paints its own background and text colour for each state and draws
 * checked items in a semibold font. installDefaults reads colours through MenuTheme under a key
 * prefix, falling back to the plain MenuItem keys. paint then picks the armed, checked or normal
 * colours before handing off to FlatMenuItemUI for the text and icons.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.formdev.flatlaf.ui.FlatMenuItemUI;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;

public class HighlightMenuItemUI extends FlatMenuItemUI {
	/**
	 * Prefix tried first in UIManager lookups, such as MenuTheme's custom prefix. The default
	 * "MenuItem." reads only the standard keys.
	 */
	private final String keyPrefix;
	
	private Color normalBackground;
	private Color normalForeground;
	private Color checkBackground;
	private Color checkForeground;

	public HighlightMenuItemUI() {
		this("MenuItem.");
	}

	public HighlightMenuItemUI(String keyPrefix) {
		this.keyPrefix = keyPrefix;
	}

	/**
	 * Swing calls this for each component, and each gets a fresh instance with the default prefix.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new HighlightMenuItemUI();
	}

	@Override
	protected void installDefaults() {
		super.installDefaults();

		selectionBackground = MenuTheme.lookupColor(keyPrefix, "selectionBackground");
		selectionForeground = MenuTheme.lookupColor(keyPrefix, "selectionForeground");
		normalBackground = MenuTheme.lookupColor(keyPrefix, "background");
		normalForeground = MenuTheme.lookupColor(keyPrefix, "foreground");
		checkBackground = MenuTheme.lookupColor(keyPrefix, "checkBackground");
		// Without a theme key, checked items reuse the hover colour, or the normal colour if that
		// is missing too.
		if (checkBackground == null)
			checkBackground = selectionBackground != null ? selectionBackground : normalBackground;

		checkForeground = MenuTheme.lookupColor(keyPrefix, "checkForeground");
		if (checkForeground == null)
			checkForeground = selectionForeground;
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		if (c instanceof JMenuItem) {
			JMenuItem item = (JMenuItem) c;
			ButtonModel model = item.getModel();
			// Hover or keyboard arming wins over the checked state, so a checked item under the
			// mouse shows the selection colours.
			boolean armed = model.isArmed() || model.isRollover();
			boolean selected = model.isSelected();

			Color bg;

			if (armed) {
				bg = selectionBackground != null ? selectionBackground : item.getBackground();
			} else if (selected) {
				bg = checkBackground != null ? checkBackground : item.getBackground();
			} else {
				bg = normalBackground != null ? normalBackground : item.getBackground();
			}

			g.setColor(bg);
			g.fillRect(0, 0, c.getWidth(), c.getHeight());

			Color fg;
			if (armed) {
				fg = selectionForeground != null ? selectionForeground : item.getForeground();
			} else if (selected) {
				fg = checkForeground != null ? checkForeground : item.getForeground();
			} else {
				fg = normalForeground != null ? normalForeground : item.getForeground();
			}

			// Set on the component so super.paint draws the text in this colour. It stays set
			// until the next paint.
			item.setForeground(fg);

			Font original = item.getFont();
			// The font is swapped only for this paint and restored in finally, so the item's
			// stored font is unchanged even if painting throws.
			if (selected) {
				Font semibold = semiboldFont(original);
				item.setFont(semibold != null ? semibold : original.deriveFont(Font.BOLD));
				try {
					super.paint(g, c);
				} finally {
					item.setFont(original);
				}

				return;
			}
		}

		super.paint(g, c);
	}

	private static Font semiboldFont(Font base) {
		if (base == null)
			return null;
		
		try {
			// Copies the font's attributes and sets the weight. Any failure returns null, and the
			// caller then falls back to bold.
			Map<TextAttribute, Object> attrs = new HashMap<>(base.getAttributes());
			attrs.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_SEMIBOLD);
			return base.deriveFont(attrs);
		} catch (Throwable ignore) {
			return null;
		}
	}
}
