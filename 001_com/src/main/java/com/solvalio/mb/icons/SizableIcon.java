package com.solvalio.mb.icons;

import java.awt.Dimension;

import javax.swing.Icon;

/**
 * An Icon whose dimensions can be set after creation through setDimension.
 */
public interface SizableIcon extends Icon {
	public void setDimension(Dimension d);
}
