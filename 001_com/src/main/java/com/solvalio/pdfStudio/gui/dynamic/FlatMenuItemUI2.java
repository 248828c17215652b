/*
 * Applies themed menu-item colors on top of FlatLaf's menu UI. Default loading pulls the selection
 * and normal colors from MenuTheme under a key prefix. Painting first fills the item with one of
 * those colors, then delegates to the inherited painting. Whether the item is armed, rolled over
 * or selected decides which pair of colors is used. A color that comes back null falls back to the
 * item's own background or foreground.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.formdev.flatlaf.ui.FlatMenuUI;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;

public class FlatMenuItemUI2 extends FlatMenuUI {
	/**
	 * Key prefix handed to MenuTheme.lookupColor, for example "MenuItem." with the suffix
	 * "background".
	 */
	private final String prefix;
	private Color menuBackground;
	private Color menuForeground;
	
	public FlatMenuItemUI2() {
		this("MenuItem.");
	}
	
	public FlatMenuItemUI2(String prefix) {
		this.prefix = prefix;
	}
	
	public static ComponentUI createUI(JComponent c) {
		return new FlatMenuItemUI2();
	}
	
	@Override
	protected void installDefaults() {
		super.installDefaults();
		// These assign the inherited selection fields after super.installDefaults(), so the
		// MenuTheme values replace whatever the parent just set.
		selectionBackground = MenuTheme.lookupColor(prefix, "selectionBackground");
		selectionForeground = MenuTheme.lookupColor(prefix, "selectionForeground");
		menuBackground = MenuTheme.lookupColor(prefix, "background");
		menuForeground = MenuTheme.lookupColor(prefix, "foreground");
	}
	
	@Override
	public void paint(Graphics g, JComponent c) {
		if (c instanceof JMenuItem) {
			JMenuItem item = (JMenuItem) c;
			ButtonModel model = item.getModel();
			boolean active = model.isArmed() || model.isRollover() || model.isSelected();
			
			g.setColor(active 
					? (selectionBackground != null ? selectionBackground : item.getBackground())
					: (menuBackground != null ? menuBackground : item.getBackground()));
			// Covers the whole component before super.paint draws on top of it.
			g.fillRect(0, 0, c.getWidth(), c.getHeight());
			
			// Sets the foreground here so the text drawn by super.paint uses the state-matching
			// color.
			item.setForeground(active 
					? (selectionForeground != null ? selectionForeground : item.getForeground())
					: (menuForeground != null ? menuForeground : item.getForeground()));
		}
		
		super.paint(g, c);
	}
}
