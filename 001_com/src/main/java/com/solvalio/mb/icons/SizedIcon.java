/*
 * Base for icons whose size is padded by CursorIcons, both at construction and after withSize
 * clears the cached image.
 */
package com.solvalio.mb.icons;

import com.solvalio.pdf.dialogs.CursorIcons;

public abstract class SizedIcon extends BaseIcon {
	@Override
	public BaseIcon withSize(int aIconSize) {
		size = CursorIcons.getIconPadding(aIconSize);
		cachedImage = null;
		return this;
	}
}
