package com.solvalio.app.components;

import java.awt.Color;

/**
 * A component that gives the colour icons painted on it are drawn in.
 */
public interface IconColorProvider {

	Color getIconColor();
}
