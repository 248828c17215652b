package com.solvalio.graphics.icons;

import com.solvalio.pdfStudio.icons.CheckBoxIcon;

/**
 * A ticked check box: the rounded frame with a check mark.
 */
public class CheckedIcon extends CheckBoxIcon {

	public CheckedIcon(int iSize) {
		super(iSize);
	}
}
