/*
 * Sends resizing through ThemeSettings.scale, clears cache, and returns this.
 */
package com.solvalio.jb.icons;

import com.solvalio.pdf.ui.ThemeSettings;

public abstract class ScalableIcon extends IconBase
{
	@Override
	public IconBase setSize(int size)
	{
		this.size = ThemeSettings.scale(size);
		this.cache = null;
		return this;
	}
}
