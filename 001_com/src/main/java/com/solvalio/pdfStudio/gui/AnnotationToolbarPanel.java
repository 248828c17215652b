/*
 * Stacks six banner panels in a single column above the viewer. Each panel is created on first
 * request, starts hidden, and is shown or hidden through the setters. Under MigLayout's hidemode 3
 * a hidden panel takes no space, and the shared sgy group gives all the visible banners the same
 * height. The survey panel is only added when Platform.isRestricted() is false.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.LayoutManager;

import javax.swing.JPanel;

import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import net.miginfocom.swing.MigLayout;

public class AnnotationToolbarPanel extends JPanel {
	private DemoBannerPanel bannerPanel;
	private DemoBannerController bannerController;
	private PdfAClearTagItem titlePanel;
	private MenuBannerPanel menuPanel;
	private ViewPermissionsBanner toolPanel;
	private PurviewLabelAction footerPanel;
	private SurveyPanel extraPanel;
	protected ViewerController viewer;

	public AnnotationToolbarPanel(ViewerController viewer) {
		// The viewer field is set only after super returns, and the getters below read it, so the
		// panels are added after the assignment.
		super(new MigLayout("fillx, hidemode 3, ins 0, gapy 1")); //$NON-NLS-1$

		this.viewer = viewer;
		
		add(getBannerPanel(), "growx, wrap, sgy banner");
		add(getTitlePanel(), "growx, wrap, sgy banner");
		add(getMenuPanel(), "growx, wrap, sgy banner");
		add(getToolPanel(), "growx, wrap, sgy banner");
		add(getFooterPanel(), "growx, wrap, sgy banner");
		if (!Platform.isRestricted()) {
			// When the platform is restricted the survey panel is never added, though
			// getExtraPanel and setExtraPanelVisible still create it on demand.
			add(getExtraPanel(), "growx, wrap, sgy banner");
		}
	}

	public AnnotationToolbarPanel(LayoutManager layout) {
		// Leaves viewer null and adds no panels, so the panels exist only if the caller adds them.
		super(layout, true);
	}

	public DemoBannerPanel getBannerPanel() {
		if (bannerPanel == null) {
			// The banner panel starts hidden, and the controller made alongside it decides through
			// refreshVisibility whether it shows at start.
			bannerPanel = new DemoBannerPanel(viewer);
			bannerPanel.setVisible(false);
			
			// Casts the viewer to StudioApp, so the first constructor expects a StudioApp viewer.
			bannerController = new DemoBannerController(bannerPanel, (StudioApp)viewer);
			bannerController.refreshVisibility();
		}

		return bannerPanel;
	}

	public DemoBannerController getBannerController() {
		getBannerPanel(); // Ensure controller is initialized before we try to use it
		return bannerController;
	}

	public PdfAClearTagItem getTitlePanel() {
		if (titlePanel == null) {
			titlePanel = new PdfAClearTagItem();
			titlePanel.setVisible(false);
		}
		return titlePanel;
	}

	public MenuBannerPanel getMenuPanel() {
		if (menuPanel == null) {
			menuPanel = new MenuBannerPanel();
			menuPanel.setVisible(false);
		}
		return menuPanel;
	}

	public ViewPermissionsBanner getToolPanel() {
		if (toolPanel == null) {
			toolPanel = new ViewPermissionsBanner();
			toolPanel.setVisible(false);
		}
		return toolPanel;
	}

	public PurviewLabelAction getFooterPanel() {
		if (footerPanel == null) {
			footerPanel = new PurviewLabelAction();
			footerPanel.setVisible(false);
		}
		return footerPanel;
	}
	
	public SurveyPanel getExtraPanel() {
		if (extraPanel == null) {
			extraPanel = new SurveyPanel(viewer);
			extraPanel.setVisible(false);
		}
		return extraPanel;
	}
	
	public void setBannerEnabled(boolean enabled) {
		// Visibility goes through the controller rather than being set on the panel directly.
		getBannerController().setBannerVisible(enabled);
	}
	
	public void setTitlePanelVisible(boolean visible) {
		getTitlePanel().setVisible(visible);
	}
	
	public void setToolPanelVisible(boolean visible) {
		getToolPanel().setVisible(visible);
	}
	
	public void setFooterPanelVisible(boolean visible) {
		getFooterPanel().setVisible(visible);
	}
	
	public void setMenuPanelVisible(boolean visible) {
		getMenuPanel().setVisible(visible);
	}
	
	public void setExtraPanelVisible(boolean visible) {
		getExtraPanel().setVisible(visible);
	}
	
}
