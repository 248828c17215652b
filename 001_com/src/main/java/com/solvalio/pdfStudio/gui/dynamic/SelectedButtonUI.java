/*
 * Look-and-feel delegate for buttons that draws a themed rounded background before the normal
 * button painting and adds a one-pixel outline only in the selected state.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.pdf.ui.ThemeSettings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

// Paints a rounded highlight behind selected or hovered buttons
public class SelectedButtonUI extends BasicButtonUI {

    static final Color selectedBorder = ThemeSettings.getColor("Apryse.selected.border", Color.black);
    static final Color selectedBackground = ThemeSettings.getColor("Apryse.selected.background", Color.black);

    /**
     * Returns a new delegate for every component; the colours it paints with are static and
     * shared.
     */
    public static ComponentUI createUI(JComponent c) {
        return new SelectedButtonUI();
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        AbstractButton b = (AbstractButton) c;
        ButtonModel m = b.getModel();
        // Painting goes to a copy of the graphics, so the antialiasing hint and stroke set here do
        // not leak to the caller; the copy is disposed in finally.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            int x = 0;
            int y = 0;
            int w = b.getWidth();
            int h = b.getHeight();
            int arc = 8;

            if (m.isSelected() || m.isRollover()) {
                g2.setColor(selectedBackground);
                g2.fillRoundRect(x, y, w, h, arc, arc);
                if (m.isSelected()) {
                    g2.setColor(selectedBorder);
                    g2.setStroke(new BasicStroke(1f));
                    // Width and height less one keep the one-pixel stroke inside the component,
                    // e.g. a 40x24 button is outlined from 0,0 to 39,23.
                    g2.drawRoundRect(x, y, w - 1, h - 1, arc, arc);
                }
            }

            // The parent paints text and icon last, over the highlight.
            super.paint(g2, c);
        } finally {
            g2.dispose();
        }
    }
}
