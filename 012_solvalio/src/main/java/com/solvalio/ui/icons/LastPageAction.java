package com.solvalio.ui.icons;

import com.solvalio.mb.icons.FirstLastIcon;

/**
 * The last page button's arrow.
 */
public class LastPageAction extends FirstLastIcon {
	public LastPageAction(int size) {
		super(size, FirstLastIcon.LAST);
	}
}
