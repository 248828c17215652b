package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.pdf.xfa.text.AppearanceStream;
import com.solvalio.pdfStudio.gui.ToolbarIcon;
import com.solvalio.pdfStudio.util.StampAppearance;

import javax.swing.JCheckBoxMenuItem;
import java.util.Hashtable;

/**
 * A stamp's item in the stamp menus: shows the stamp's rendered appearance (the same icon the
 * stamp bands put on their buttons) and is checked when its stamp is the active one.
 */
public class StampMenuItem extends JCheckBoxMenuItem {

	public StampMenuItem(AppearanceStream ap, Hashtable<String, Object> values, StampAppearance stamp) {
		super(new ToolbarIcon(ap, values, stamp));
	}
}
