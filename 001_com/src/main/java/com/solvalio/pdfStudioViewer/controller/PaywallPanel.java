/*
 * Stacks a hidden banner above the inherited title, menu, tool and footer panels in one MigLayout
 * column, adding the extra panel on every platform but Mac. With hidemode 3 the hidden banner
 * takes no space until shown, and the sgy banner group gives the other rows one shared height.
 */
package com.solvalio.pdfStudioViewer.controller;

import com.solvalio.notes.DocumentWindow;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.gui.AnnotationToolbarPanel;

import net.miginfocom.swing.MigLayout;

public class PaywallPanel extends AnnotationToolbarPanel {
	private final DocumentWindow settings;
	private BannerPanel banner;
	
	public PaywallPanel(ViewerController viewer, DocumentWindow settings) {
		super(new MigLayout("fillx, hidemode 3, ins 0, gapy 1"));

		this.viewer = viewer;
		this.settings = settings;
		
		add(getBanner(), "growx, wrap");
		add(getTitlePanel(), "growx, wrap, sgy banner");
		add(getMenuPanel(), "growx, wrap, sgy banner");
		add(getToolPanel(), "growx, wrap, sgy banner");
		add(getFooterPanel(), "growx, wrap, sgy banner");
		if (!Platform.isMac()) add(getExtraPanel(), "growx, wrap, sgy banner");
	}
	
	public BannerPanel getBanner() {
		if (banner == null) {
			banner = new BannerPanel(viewer, settings);
			banner.setVisible(false);
		}
		return banner;
	}


}
