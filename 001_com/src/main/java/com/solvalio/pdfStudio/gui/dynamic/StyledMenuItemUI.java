/*
 * Menu item delegate built on FlatLaf's checkbox menu item UI that paints the background and text
 * colour itself from theme keys under a configurable prefix, and draws selected items in a heavier
 * font. installDefaults resolves the colours once, with fallbacks. paint then picks among them by
 * state: armed or rollover goes before selected, and selected goes before normal.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.formdev.flatlaf.ui.FlatCheckBoxMenuItemUI;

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

public class StyledMenuItemUI extends FlatCheckBoxMenuItemUI {
    private final String keyPrefix;
    private Color normalBackground;
    private Color normalForeground;
    private Color checkBoxBackground;
    private Color checkBoxForeground;
    private Color itemForeground;

    public StyledMenuItemUI() {
        this("MenuItem.");
    }

    public StyledMenuItemUI(String keyPrefix) {
        super();
        this.keyPrefix = keyPrefix;
    }

    /**
     * Uses the "MenuItem." prefix, as the no-argument constructor does.
     */
    public static ComponentUI createUI(JComponent component) {
        return new StyledMenuItemUI();
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        itemForeground = menuItem.getForeground();
        // These two fields are inherited; assigning them here replaces the values the parent has
        // just installed.
        selectionBackground = MenuTheme.lookupColor(keyPrefix, "selectionBackground");
        selectionForeground = MenuTheme.lookupColor(keyPrefix, "selectionForeground");
        normalBackground = MenuTheme.lookupColor(keyPrefix, "background");
        normalForeground = MenuTheme.lookupColor(keyPrefix, "foreground");
        checkBoxBackground = MenuTheme.lookupColor(keyPrefix, "checkBackground");
        // A missing check background falls back to the selection background, then to the normal
        // one; a missing check foreground falls back to the selection foreground.
        if (checkBoxBackground == null) {
            checkBoxBackground = selectionBackground != null ? selectionBackground : normalBackground;
        }
        checkBoxForeground = MenuTheme.lookupColor(keyPrefix, "checkForeground");
        if (checkBoxForeground == null) {
            checkBoxForeground = selectionForeground;
        }
    }

    @Override
    public void paint(Graphics graphics, JComponent component) {
        if (component instanceof JMenuItem) {
            JMenuItem item = (JMenuItem) component;
            ButtonModel model = item.getModel();
            // Armed or rollover wins over selection, so a hovered selected item paints with the
            // hover colours.
            boolean active = model.isArmed() || model.isRollover();
            boolean selected = model.isSelected();

            Color background = item.getBackground();
            if (active) {
                background = selectionBackground != null ? selectionBackground : background;
            } else if (selected) {
                background = checkBoxBackground != null ? checkBoxBackground : background;
            } else {
                background = normalBackground != null ? normalBackground : background;
            }
            graphics.setColor(background);
            // The whole item is filled before the parent paints, so the chosen colour covers its
            // full bounds.
            graphics.fillRect(0, 0, component.getWidth(), component.getHeight());

            // The item's foreground is replaced before the parent paints, so the text is drawn in
            // the colour for its state. A missing theme colour falls back to the foreground the
            // item had when this UI was installed.
            Color foregroundSave = itemForeground;
            item.setForeground(active ? (selectionForeground != null ? selectionForeground : foregroundSave)
                    : selected ? (checkBoxForeground != null ? checkBoxForeground : foregroundSave)
                    : (normalForeground != null ? normalForeground : foregroundSave));

            Font base = item.getFont();
            // Selected items paint with a semibold font, or bold if that fails. The original font
            // is put back in finally, so the item keeps its normal font even if painting throws.
            if (selected) {
                Font bold = deriveBoldFont(base);
                if (bold != null) {
                    item.setFont(bold);
                } else {
                    item.setFont(base.deriveFont(Font.BOLD));
                }
                try {
                    super.paint(graphics, component);
                } finally {
                    item.setFont(base);
                }
                return;
            }
        }
        super.paint(graphics, component);
    }

    private static Font deriveBoldFont(Font base) {
        if (base == null) {
            return null;
        }
        try {
            // Copies the font's attributes and sets only the weight to semibold, so family and
            // size stay the same; a null font or any error returns null, and the caller then uses
            // Font.BOLD.
            Map<java.awt.font.TextAttribute, Object> map = new HashMap<java.awt.font.TextAttribute, Object>(base.getAttributes());
            map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_SEMIBOLD);
            return base.deriveFont(map);
        } catch (Throwable t) {
            return null;
        }
    }
}
