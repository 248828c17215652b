/*
 * A menu item that shows a "STUDIO" badge label at its east edge through a BorderLayout, drawn by
 * StyledMenuItemUI. getPreferredSize widens the item by each child's width plus BADGE_GAP, so the
 * badge does not overlap the item's text.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

public class StudioMenuItem extends JMenuItem {
    /**
     * Given in raw pixels, without DPI scaling.
     */
    private static final int BADGE_GAP = 12;

    public StudioMenuItem(String text, Icon icon) {
        super(text, icon);
        setLayout(new java.awt.BorderLayout());
        JLabel badge = new JLabel( "STUDIO" ); //$NON-NLS-1$
        badge.putClientProperty("FlatLaf.styleClass", "studioBadge");
        badge.setOpaque(true);
        add(badge, BorderLayout.EAST);
        
        // Replaces the look-and-feel UI after the badge has been added.
        setUI(new StyledMenuItemUI( "XodoMenu." )); //$NON-NLS-1$
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // The badge is the only child added here, so the width grows by the badge width plus 12.
        for( Component c : getComponents() ) {
            Dimension dd = c.getPreferredSize();
            d.width+= dd.width + BADGE_GAP;
        }
        return d;
    }
}
