/*
 * Wires the view tab of the ribbon to the viewer host: zoom, layout, navigation, rotation, display
 * toggles and window arrangement. The constructor first assigns each button its listener and
 * command and registers the loupe as a toggle. Next it builds ButtonModelSync objects, each
 * pairing a ribbon button's model with the model of a menu item from the app settings. Last, it
 * attaches popup menus and registers the zoom button as a named component. The split-view pair and
 * the minimize popup are added only under runtime conditions: the first depends on the app
 * settings type, the second on the platform.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.gui.StudioMenuBar;
import com.solvalio.pdfStudio.gui.ViewerHost;
import com.solvalio.pdfStudio.util.ButtonModelSync;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.ButtonModel;

public class ViewRibbonActions extends AbstractTriggerBand {

	/**
	 * Button set from the ribbon model's review tab, held in a field of type ViewTab.
	 */
	private ViewTab buttons;

	public ViewRibbonActions(ViewerHost frame, QuickAccessToolbar panel) {
		super(frame, panel);
		this.buttons = panel.getRibbonModel().getReviewTab();

		configureViewButtons();
		panel.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getLoupeButton());

		// Each ButtonModelSync gets a two-element vector: a menu item's model from the app
		// settings and the matching ribbon button's model. The instance is not kept, so any effect
		// it has must be set up by its constructor.
		new ButtonModelSync(
				new Vector<ButtonModel>(Arrays.asList(this.frame.getAppSettings().getPanAndZoomItem().getModel(), buttons.getPanAndZoomButton().getActionModel())));
		new ButtonModelSync(
				new Vector<ButtonModel>(Arrays.asList(this.frame.getAppSettings().getEnableReadModeItem().getModel(), buttons.getReadModeButton().getActionModel())));
		new ButtonModelSync(
				new Vector<ButtonModel>(Arrays.asList(this.frame.getAppSettings().getFullScreenItem().getModel(), buttons.getFullScreenButton().getActionModel())));
		new ButtonModelSync(
				new Vector<ButtonModel>(Arrays.asList(this.frame.getAppSettings().getReadOutLoudItem().getModel(), buttons.getReadOutLoudButton().getActionModel())));
		new ButtonModelSync(
				new Vector<ButtonModel>(Arrays.asList(this.frame.getAppSettings().getEnhanceLinesItem().getModel(), buttons.getEnhanceLinesButton().getActionModel())));
		new ButtonModelSync(
				new Vector<ButtonModel>(Arrays.asList(this.frame.getAppSettings().getCursorPositionItem().getModel(), buttons.getCursorPositionButton().getActionModel())));
		// The split-view item is reached through a StudioMenuBar cast, so this pair is built only
		// when the app settings object is one. Here the ribbon model comes first in the list,
		// unlike in the other pairs.
		if (this.frame.getAppSettings() instanceof StudioMenuBar)
			new ButtonModelSync(new Vector<ButtonModel>(Arrays.asList(buttons.getSplitViewButton().getActionModel(),
					((StudioMenuBar) this.frame.getAppSettings()).getSplitViewItem().getModel())));

		// Popup keys match the commands set in configureViewButtons for the layout, tile and
		// panels buttons. The zoom button is the exception: its command is magmore, while its
		// popup key is zoomto.
		buttons.getZoomButton().setPopupCallback(MenuBuilder.createPopupMenu("zoomto", this.frame, this.panel.getRibbonModel(), true)); //$NON-NLS-1$
		buttons.getLayoutButton().setPopupCallback(MenuBuilder.createPopupMenu("PM", this.frame, this.panel.getRibbonModel(), true)); //$NON-NLS-1$
		buttons.getTileButton().setPopupCallback(MenuBuilder.createPopupMenu("Tile", this.frame, this.panel.getRibbonModel(), true));//$NON-NLS-1$
		buttons.getPanelsButton().setPopupCallback(MenuBuilder.createPopupMenu("Panels", this.frame, this.panel.getRibbonModel(), true));
		// The minimize popup is built with false as its last argument, unlike the others, and only
		// where the platform supports the minimize menu. The button keeps its MinimizeAll command
		// and listener either way.
		if (Platform.isMinimizeMenuSupported())
			buttons.getMinimizeButton().setPopupCallback(MenuBuilder.createPopupMenu("Minimize", this.frame, this.panel.getRibbonModel(), false)); //$NON-NLS-1$

		// Registers the zoom button under the same zoomto string that configureViewButtons gives
		// it through setName.
		panel.getRibbonModel().addComponent("zoomto", buttons.getZoomButton()); //$NON-NLS-1$

	}

	/**
	 * The panels, layout and tile buttons only get a command and no listener here. Every other
	 * button gets frame as listener plus a command, which is what frame receives on a click.
	 */
	private void configureViewButtons() {
		
		buttons.getPanelsButton().getActionModel().setActionCommand("Panels"); //$NON-NLS-1$
		
		// The name zoomto identifies the button in the ribbon model, while a click on the button
		// itself sends magmore.
		buttons.getZoomButton().setName("zoomto");
		buttons.getZoomButton().addActionListener(frame);
		buttons.getZoomButton().getActionModel().setActionCommand("magmore"); //$NON-NLS-1$
		buttons.getLayoutButton().getActionModel().setActionCommand("PM"); //$NON-NLS-1$
		buttons.getTileButton().getActionModel().setActionCommand("Tile"); //$NON-NLS-1$

		buttons.getReadModeButton().addActionListener(frame);
		buttons.getReadModeButton().getActionModel().setActionCommand("ToggleReadMode"); //$NON-NLS-1$
		buttons.getFullScreenButton().addActionListener(frame);
		buttons.getFullScreenButton().getActionModel().setActionCommand("ToggleFullscreenMode"); //$NON-NLS-1$
		buttons.getReadOutLoudButton().addActionListener(frame);
		buttons.getReadOutLoudButton().getActionModel().setActionCommand("ReadOutLoud"); //$NON-NLS-1$
		buttons.getLoupeButton().addActionListener(frame);
		buttons.getLoupeButton().getActionModel().setActionCommand("loupe"); //$NON-NLS-1$
		buttons.getPanAndZoomButton().addActionListener(frame);
		buttons.getPanAndZoomButton().getActionModel().setActionCommand("panandzoom"); //$NON-NLS-1$
		buttons.getFingerModeButton().addActionListener(frame);
		buttons.getFingerModeButton().getActionModel().setActionCommand("ToggleTouch"); //$NON-NLS-1$
		buttons.getSplitViewButton().addActionListener(frame);
		buttons.getSplitViewButton().getActionModel().setActionCommand("CompareSplitView"); //$NON-NLS-1$
		buttons.getInvertColorsButton().addActionListener(frame);
		buttons.getInvertColorsButton().getActionModel().setActionCommand("invertcolors"); //$NON-NLS-1$
		buttons.getShowRulersButton().addActionListener(frame);
		buttons.getShowRulersButton().getActionModel().setActionCommand("ToggleRulers"); //$NON-NLS-1$
		buttons.getShowGridButton().addActionListener(frame);
		buttons.getShowGridButton().getActionModel().setActionCommand("ToggleGrid"); //$NON-NLS-1$
		buttons.getCursorPositionButton().addActionListener(frame);
		buttons.getCursorPositionButton().getActionModel().setActionCommand("CursorPosition"); //$NON-NLS-1$
		buttons.getHideCommentsButton().addActionListener(frame);
		buttons.getHideCommentsButton().getActionModel().setActionCommand("hidecomments"); //$NON-NLS-1$
		buttons.getHighlightFieldsButton().addActionListener(frame);
		buttons.getHighlightFieldsButton().getActionModel().setActionCommand("HighlightFields"); //$NON-NLS-1$
		// ResetFields here is separate from the BatchResetFields command on the batch tab, so the
		// two buttons reach frame as different events.
		buttons.getResetFieldsButton().addActionListener(frame);
		buttons.getResetFieldsButton().getActionModel().setActionCommand("ResetFields"); //$NON-NLS-1$
		buttons.getFitWidthButton().addActionListener(frame);
		buttons.getFitWidthButton().getActionModel().setActionCommand("fitwidth"); //$NON-NLS-1$
		buttons.getFitPageButton().addActionListener(frame);
		buttons.getFitPageButton().getActionModel().setActionCommand("fitpage"); //$NON-NLS-1$
		buttons.getActualSizeButton().addActionListener(frame);
		buttons.getActualSizeButton().getActionModel().setActionCommand("actualsize"); //$NON-NLS-1$
		buttons.getRotateRightButton().addActionListener(frame);
		buttons.getRotateRightButton().getActionModel().setActionCommand("rotatecw"); //$NON-NLS-1$
		buttons.getRotateLeftButton().addActionListener(frame);
		buttons.getRotateLeftButton().getActionModel().setActionCommand("rotateccw"); //$NON-NLS-1$
		buttons.getFirstPageButton().addActionListener(frame);
		buttons.getFirstPageButton().getActionModel().setActionCommand("pagefirst"); //$NON-NLS-1$
		// Previous and next page use the commands pageless and pagemore, not names built from the
		// button labels.
		buttons.getPreviousPageButton().addActionListener(frame);
		buttons.getPreviousPageButton().getActionModel().setActionCommand("pageless"); //$NON-NLS-1$
		buttons.getNextPageButton().addActionListener(frame);
		buttons.getNextPageButton().getActionModel().setActionCommand("pagemore"); //$NON-NLS-1$
		buttons.getLastPageButton().addActionListener(frame);
		buttons.getLastPageButton().getActionModel().setActionCommand("pagelast"); //$NON-NLS-1$
		buttons.getPreviousViewButton().addActionListener(frame);
		buttons.getPreviousViewButton().getActionModel().setActionCommand("previousview"); //$NON-NLS-1$
		buttons.getNextViewButton().addActionListener(frame);
		buttons.getNextViewButton().getActionModel().setActionCommand("nextview"); //$NON-NLS-1$
		buttons.getCascadeButton().addActionListener(frame);
		buttons.getCascadeButton().getActionModel().setActionCommand("Cascade"); //$NON-NLS-1$
		buttons.getMinimizeButton().addActionListener(frame);
		buttons.getMinimizeButton().getActionModel().setActionCommand("MinimizeAll"); //$NON-NLS-1$
		buttons.getEnhanceLinesButton().addActionListener(frame);
		buttons.getEnhanceLinesButton().getActionModel().setActionCommand("EnhanceLines"); //$NON-NLS-1$
	}
}
