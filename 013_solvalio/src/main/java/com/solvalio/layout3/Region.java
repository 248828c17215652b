/*
 * An area with an ordered list of renderable sections and a background color.
 */
package com.solvalio.layout3;

import java.awt.Color;
import java.util.List;

public interface Region {
	List<? extends Renderable> getSections();
	Color getBackgroundColor();
}
