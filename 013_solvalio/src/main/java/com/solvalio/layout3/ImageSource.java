/*
 * Supplies an AWT Image; PageLayout and PageSet each expose one.
 */
package com.solvalio.layout3;

import java.awt.Image;

public interface ImageSource {
	Image getImage();
}
