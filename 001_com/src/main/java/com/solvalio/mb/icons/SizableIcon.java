/*
 * Resizable icon contract that also accepts a width and height Dimension.
 */
package com.solvalio.mb.icons;

import java.awt.Dimension;

import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;

public interface SizableIcon extends ResizableIcon {
	public void setDimension(Dimension d);
}
