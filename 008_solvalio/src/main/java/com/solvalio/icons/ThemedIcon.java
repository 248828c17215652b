package com.solvalio.icons;

import java.awt.Component;
import java.awt.Graphics;

/**
 * An icon whose colours follow the look and feel in use: they are read again each time it paints,
 * so a theme change shows at the next repaint.
 */
public abstract class ThemedIcon extends BaseIcon {

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		baseColor = color("iconColor", baseColor);
		accentColor = color("accentColor", accentColor);
		secondaryColor = color("iconBaseColor", secondaryColor);
		super.paintIcon(c, g, x, y);
	}
}
