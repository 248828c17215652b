/*
 * Wires the buttons of the pages ribbon tab, taken from the toolbar's ribbon model, to the main
 * frame. Each button gets the frame as action listener and an action command string, several also
 * get popup menus from MenuBuilder, and the hand, selection and link toggles are registered with
 * the ribbon model under the tab's title. The constructor fixes the order: fetch the tab, set
 * commands, register toggles, then attach popups. Afterwards callers can enable or disable the
 * page-editing buttons together and point the selection button at another command.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.ViewerHost;

public class PageActionsPanel extends AbstractTriggerBand {
	private PagesRibbonTask pageButtons;

	public PageActionsPanel(ViewerHost viewerHost, QuickAccessToolbar toolbar) {
		super(viewerHost, toolbar);

		// Every later step reads this field, so it has to be set before registerActions runs.
		pageButtons = toolbar.getRibbonModel().getShapesTab();

		registerActions();

		// The tab title returned by createTask keys each toggle to this tab in the ribbon model.
		toolbar.getRibbonModel().addToggleButton(pageButtons.createTask().getTitle(), pageButtons.handButton());
		toolbar.getRibbonModel().addToggleButton(pageButtons.createTask().getTitle(), pageButtons.selectionButton());

		// Replaces the editobjects command that registerActions just gave this button, so the
		// selection toggle starts out sending StartSelect until setActiveCommand changes it.
		pageButtons.selectionButton().getActionModel().setActionCommand("StartSelect");

		toolbar.getRibbonModel().addToggleButton(pageButtons.createTask().getTitle(), pageButtons.selectionButton());
		toolbar.getRibbonModel().addToggleButton(pageButtons.createTask().getTitle(), pageButtons.linkButton());

		registerPopups();
	}

	/**
	 * Names each popup after the command its button sends in registerActions, for example
	 * SplitDocument for the split button; the selection button is the only one whose popup name
	 * differs. The file-list popups need the frame cast to DocumentActions, so a frame that does
	 * not implement that interface makes the cast throw ClassCastException.
	 */
	private void registerPopups() {
		pageButtons
				.splitButton()
				.setPopupCallback(
						MenuBuilder.createFileListPopup("SplitDocument", (DocumentActions) frame, panel.getStampPopups()));
		pageButtons.headerButton().setPopupCallback(
				MenuBuilder.createFileListPopup("HeaderCreate", (DocumentActions) frame, panel.getStampPopups()));
		pageButtons.watermarkButton().setPopupCallback(
				MenuBuilder.createFileListPopup("WatermarkCreate", (DocumentActions) frame, panel.getStampPopups()));
		pageButtons.bookmarkButton().setPopupCallback(
				MenuBuilder.createPopupMenu("CreateBookmark", frame, panel.getRibbonModel(), true));
		pageButtons.linkButton().setPopupCallback(
				MenuBuilder.createPopupMenu("Link", frame, panel.getRibbonModel(), true));
		pageButtons.tocButton().setPopupCallback(
				MenuBuilder.createFileListPopup("CreateTOC", (DocumentActions) frame, panel.getStampPopups()));
		pageButtons.cropButton().setPopupCallback(
				MenuBuilder.createPopupMenu("CropPage", frame, panel.getRibbonModel(), true));
		pageButtons.insertButton().setPopupCallback(
				MenuBuilder.createPopupMenu("InsertPages", (DocumentActions) frame, panel.getRibbonModel(), true));
		pageButtons.selectionButton().setPopupCallback(
				MenuBuilder.createPopupMenu("Selection", frame, panel.getRibbonModel(), true));
	}

	private void registerActions() {

		pageButtons.insertButton().getActionModel().setActionCommand("InsertPages");

		// The frame is the single ActionListener for these buttons, so the command string set on
		// each button is what tells one button's events from another's when they reach the frame.
		pageButtons.handButton().addActionListener(frame);
		pageButtons.handButton().getActionModel().setActionCommand("StopSelect");
		pageButtons.selectionButton().addActionListener(frame);
		pageButtons.selectionButton().getActionModel().setActionCommand("editobjects");

		pageButtons.bookmarkButton().addActionListener(frame);
		pageButtons.bookmarkButton().getActionModel().setActionCommand("CreateBookmark");
		pageButtons.linkButton().addActionListener(frame);
		pageButtons.linkButton().getActionModel().setActionCommand("Link");
		pageButtons.tocButton().addActionListener(frame);
		pageButtons.tocButton().getActionModel().setActionCommand("CreateTOC");
		pageButtons.headerButton().addActionListener(frame);
		pageButtons.headerButton().getActionModel().setActionCommand("HeaderCreate");
		pageButtons.watermarkButton().addActionListener(frame);
		pageButtons.watermarkButton().getActionModel().setActionCommand("WatermarkCreate");

		pageButtons.extractButton().addActionListener(frame);
		pageButtons.extractButton().getActionModel().setActionCommand("ExtractPages");
		pageButtons.replaceButton().addActionListener(frame);
		pageButtons.replaceButton().getActionModel().setActionCommand("ReplacePages");
		pageButtons.deleteButton().addActionListener(frame);
		pageButtons.deleteButton().getActionModel().setActionCommand("DeletePages");
		pageButtons.cropButton().addActionListener(frame);
		pageButtons.cropButton().getActionModel().setActionCommand("CropPage");
		pageButtons.rotateButton().addActionListener(frame);
		pageButtons.rotateButton().getActionModel().setActionCommand("RotatePages");
		pageButtons.reverseButton().addActionListener(frame);
		pageButtons.reverseButton().getActionModel().setActionCommand("ReversePages");
		pageButtons.splitButton().addActionListener(frame);
		pageButtons.splitButton().getActionModel().setActionCommand("SplitDocument");
		pageButtons.resizeButton().addActionListener(frame);
		pageButtons.resizeButton().getActionModel().setActionCommand("ResizePage");
		pageButtons.templatesButton().addActionListener(frame);
		pageButtons.templatesButton().getActionModel().setActionCommand("Templates");
		pageButtons.labelButton().addActionListener(frame);
		pageButtons.labelButton().getActionModel().setActionCommand("LabelPages");
	}

	/**
	 * Switches the sixteen page-editing buttons together; the hand and selection toggles are not
	 * touched and keep their current state.
	 */
	public void setPageButtonsEnabled(boolean enabled) {
		pageButtons.bookmarkButton().setEnabled(enabled);
		pageButtons.linkButton().setEnabled(enabled);
		pageButtons.tocButton().setEnabled(enabled);
		pageButtons.headerButton().setEnabled(enabled);
		pageButtons.watermarkButton().setEnabled(enabled);

		pageButtons.insertButton().setEnabled(enabled);
		pageButtons.rotateButton().setEnabled(enabled);
		pageButtons.cropButton().setEnabled(enabled);
		pageButtons.deleteButton().setEnabled(enabled);

		pageButtons.extractButton().setEnabled(enabled);
		pageButtons.replaceButton().setEnabled(enabled);
		pageButtons.reverseButton().setEnabled(enabled);
		pageButtons.splitButton().setEnabled(enabled);
		pageButtons.resizeButton().setEnabled(enabled);
		pageButtons.templatesButton().setEnabled(enabled);
		pageButtons.labelButton().setEnabled(enabled);
	}

	/**
	 * Swaps both the command and the icon so the button shows what it will run. The icon is looked
	 * up in MenuBuilder.icons and resized to 24 to match the ribbon's large icons; the command
	 * needs an entry there, because the lookup's result is used without a check.
	 */
	public void setActiveCommand(String command) {
		pageButtons.selectionButton().getActionModel().setActionCommand(command);
		pageButtons.selectionButton().setIcon(MenuBuilder.icons.get(command).copyWithSize(24));
	}
}
