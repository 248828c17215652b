package com.solvalio.ui.icons;

import com.solvalio.mb.icons.FirstLastIcon;

/**
 * The first page button's arrow.
 */
public class FirstPageAction extends FirstLastIcon {
	public FirstPageAction(int size) {
		super(size, FirstLastIcon.FIRST);
	}
}
