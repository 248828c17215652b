package com.solvalio.ui.icons;

import com.solvalio.mb.icons.NavigationArrowIcon;

/**
 * The next page button's arrow.
 */
public class NextIcon extends NavigationArrowIcon {
	public NextIcon(int size) {
		super(size, NavigationArrowIcon.NEXT);
	}
}
