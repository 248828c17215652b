/*
 * A split button variant whose colours, corner arc and divider width come from openFileButton.*
 * look-and-feel defaults, with an arrow part widened to a scaled 34 pixels.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.pdf.ui.ThemeSettings;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.UIManager;

public class OpenFileButton extends SplitButton {

    public OpenFileButton(String text, Icon icon) {
        super(text, icon);

        getArrowButton().setPreferredSize(new Dimension(ThemeSettings.scale(34), getArrowButton().getPreferredSize().height));
    }

    @Override
    protected void updateColors() {
        // Missing keys leave the colour fields null, and UIManager.getInt gives 0 for a missing
        // arc or divider width.
        backgroundColor = UIManager.getColor("openFileButton.background");
        hoverBackground = UIManager.getColor("openFileButton.hoverBackground");
        selectedBackground = UIManager.getColor("openFileButton.selectedBackground");
        arc = UIManager.getInt("openFileButton.arc");
        dividerWidth = UIManager.getInt("openFileButton.div");
    }

    @Override
    protected float getSplitPosition() {
        // The split sits a scaled 36 pixels from the right edge, e.g. 84 for a 120-pixel-wide
        // button at scale 1.
        return getWidth() - ThemeSettings.scale(36);
    }

    @Override
    protected int getMenuX() {
        return (int) getArrowButton().getPreferredSize().getWidth() - (int) getPopupMenu().getPreferredSize().getWidth();
    }

    @Override
    protected int getMenuY() {
        return getHeight() - ThemeSettings.scale(8);
    }

}
