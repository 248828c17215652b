package com.solvalio.ui.icons;

import com.solvalio.mb.icons.NavigationArrowIcon;

/**
 * The previous page button's arrow.
 */
public class PreviousIcon extends NavigationArrowIcon {
	public PreviousIcon(int size) {
		super(size, NavigationArrowIcon.PREVIOUS);
	}
}
