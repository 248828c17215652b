/*
 * Toggle command button that adds the given mouse adapter as a listener at construction, so the
 * caller's adapter receives its press, release, click, enter and exit events.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.mb.icons.SizableIcon;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleButton;

import java.awt.event.MouseAdapter;

public class MouseAwareToggleButton extends JCommandToggleButton {


	public MouseAwareToggleButton(String text, SizableIcon icon, MouseAdapter ma) {
		super(text, icon);
		this.addMouseListener(ma);
		
	}

}
