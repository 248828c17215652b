/*
 * Wires the convert tab of the ribbon: import, export and selection-tool buttons. The constructor
 * builds one shared listener that closes any active overlay on the page view. It then runs
 * configureButtons to assign commands and listeners, registers the hand and selection buttons as
 * toggles, and calls initPopupCallbacks to attach popup menus. Export buttons, and the command
 * buttons inside the export popups, receive this overlay listener as well as frame. An active
 * overlay is therefore dismissed whenever one of those commands is clicked.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdfStudio.gui.ViewerHost;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ConvertRibbonActions extends AbstractTriggerBand {

	/**
	 * Button set from the ribbon model's format tab. It is set before any configuration step reads
	 * it.
	 */
	private ConvertRibbonTask buttons;

	public ConvertRibbonActions(ViewerHost frame, QuickAccessToolbar panel) {
		super(frame, panel);
		this.buttons = panel.getRibbonModel().getFormatTab();
		// dismisses the overlay active on the page view, if any, before a conversion runs
		ActionListener converListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				// Requires the root pane's glass pane to be a PageView, because the cast is
				// unchecked. When no overlay is active, this listener does nothing.
				if (((PageView) ConvertRibbonActions.this.frame.getDocument().getRootPane().getGlassPane()).getActiveOverlay() != null)
					((PageView) ConvertRibbonActions.this.frame.getDocument().getRootPane().getGlassPane()).getActiveOverlay().dismiss();

			}
		};

		configureButtons(converListener);
		// The hand and selection buttons are registered as toggles under the tab's task title.
		panel.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getHandButton());

		panel.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getSelectionButton());

		// Replaces the editobjects command given in configureButtons, so after construction the
		// selection button fires StartSelect. Swapping the order of these two assignments would
		// change which command stays.
		buttons.getSelectionButton().getActionModel().setActionCommand("StartSelect"); //$NON-NLS-1$
		panel.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getSelectionButton());

		initPopupCallbacks(converListener);

	}

	/**
	 * Each export popup panel is fetched right after its callback is set, so the overlay listener
	 * can be attached to the command buttons in it. The images and pro-images buttons share the
	 * ExportImages menu key. The from-image and selection popups get no overlay listener.
	 */
	private void initPopupCallbacks(final ActionListener converListener) {
		buttons.getFromImageButton().setPopupCallback(MenuBuilder.createPopupMenu("cmdOpenImage", frame, panel.getRibbonModel(), true)); //$NON-NLS-1$
		buttons.getImagesButton().setPopupCallback(MenuBuilder.createPopupMenu("ExportImages", frame, panel.getRibbonModel(), true)); //$NON-NLS-1$

		JPopupPanel ppBK = buttons.getImagesButton().getPopupCallback().getPopupPanel(buttons.getImagesButton());
		addListenerToCommandButtons(ppBK, converListener);

		buttons.getImagesProButton().setPopupCallback(MenuBuilder.createPopupMenu("ExportImages", frame, panel.getRibbonModel(), true)); //$NON-NLS-1$
		JPopupPanel ppLK = buttons.getImagesProButton().getPopupCallback().getPopupPanel(buttons.getImagesProButton());
		addListenerToCommandButtons(ppLK, converListener);

		buttons.getPdfAButton().setPopupCallback(MenuBuilder.createPopupMenu("SaveAsPDFA", frame, panel.getRibbonModel(), true)); //$NON-NLS-1$
		JPopupPanel ppSavePDFA = buttons.getPdfAButton().getPopupCallback().getPopupPanel(buttons.getPdfAButton());
		addListenerToCommandButtons(ppSavePDFA, converListener);

		buttons.getPdfXButton().setPopupCallback(MenuBuilder.createPopupMenu("SaveAsPDFX", frame, panel.getRibbonModel(), true)); //$NON-NLS-1$
		JPopupPanel ppSavePDFX = buttons.getPdfXButton().getPopupCallback().getPopupPanel(buttons.getPdfXButton());
		addListenerToCommandButtons(ppSavePDFX, converListener);

		buttons.getSelectionButton().setPopupCallback(MenuBuilder.createPopupMenu("Selection", frame, panel.getRibbonModel(), true)); //$NON-NLS-1$
	}

	/**
	 * Scans only the panel's direct children. Command buttons nested inside other containers are
	 * not reached, and an empty panel adds nothing.
	 */
	private void addListenerToCommandButtons(JPopupPanel popupPanel, ActionListener converListener) {
		for (Component c : popupPanel.getComponents()) {
			if (c instanceof JCommandButton) {
				((JCommandButton) c).addActionListener(converListener);
			}
		}
	}

	private void configureButtons(final ActionListener converListener) {
		// Stores the FromSVG entry name under the OtherTriggers key. Further down, the office
		// button stores three command names joined with no separator under the same key.
		buttons.getFromImageButton().putClientProperty(TriggerEntries.OtherTriggers.name(), TriggerEntries.FromSVG.name());

		// These five buttons get a command but no listener in this class, unlike the buttons
		// further down.
		buttons.getPdfAButton().getActionModel().setActionCommand("SaveAsPDFA"); //$NON-NLS-1$
		buttons.getPdfXButton().getActionModel().setActionCommand("SaveAsPDFX"); //$NON-NLS-1$
		buttons.getImagesButton().getActionModel().setActionCommand("ExportImages"); //$NON-NLS-1$
		buttons.getImagesProButton().getActionModel().setActionCommand("ExportImages"); //$NON-NLS-1$
		buttons.getFromImageButton().getActionModel().setActionCommand("cmdOpenImage"); //$NON-NLS-1$

		buttons.getHandButton().addActionListener(frame);
		buttons.getHandButton().getActionModel().setActionCommand("StopSelect"); //$NON-NLS-1$
		buttons.getSelectionButton().addActionListener(frame);
		buttons.getSelectionButton().getActionModel().setActionCommand("editobjects"); //$NON-NLS-1$
		buttons.getFromOfficeButton().addActionListener(frame);
		buttons.getFromOfficeButton().getActionModel().setActionCommand("cmdOpenOffice"); //$NON-NLS-1$
		buttons.getFromOfficeButton().putClientProperty(TriggerEntries.OtherTriggers.name(),
				"cmdOpenWordcmdOpenExcelcmdOpenPowerPoint"); //$NON-NLS-1$
		buttons.getFromMergeButton().addActionListener(frame);
		buttons.getFromMergeButton().getActionModel().setActionCommand("BatchMergeOpen"); //$NON-NLS-1$
		buttons.getFromDwgButton().addActionListener(frame);
		buttons.getFromDwgButton().getActionModel().setActionCommand("FromDWG"); //$NON-NLS-1$

		// Each export button gets both frame and the overlay listener, so one click sends its
		// command to frame and also dismisses any active overlay.
		buttons.getTextButton().addActionListener(frame);
		buttons.getTextButton().addActionListener(converListener);
		buttons.getTextButton().getActionModel().setActionCommand("ExtractText"); //$NON-NLS-1$
		buttons.getRichTextButton().addActionListener(frame);
		buttons.getRichTextButton().addActionListener(converListener);
		buttons.getRichTextButton().getActionModel().setActionCommand("ExtractRichText"); //$NON-NLS-1$
		buttons.getTextProButton().addActionListener(frame);
		buttons.getTextProButton().addActionListener(converListener);
		// The plain and pro variants share a command (ExtractText, and ExtractRichText below), so
		// frame cannot tell them apart by command alone.
		buttons.getTextProButton().getActionModel().setActionCommand("ExtractText"); //$NON-NLS-1$
		buttons.getRichTextProButton().addActionListener(frame);
		buttons.getRichTextProButton().addActionListener(converListener);
		buttons.getRichTextProButton().getActionModel().setActionCommand("ExtractRichText"); //$NON-NLS-1$

		buttons.getFastWebViewButton().addActionListener(frame);
		buttons.getFastWebViewButton().addActionListener(converListener);
		buttons.getFastWebViewButton().getActionModel().setActionCommand("SaveAsLinearized"); //$NON-NLS-1$

		buttons.getSvgButton().addActionListener(frame);
		buttons.getSvgButton().addActionListener(converListener);
		buttons.getSvgButton().getActionModel().setActionCommand("SaveAsSVG"); //$NON-NLS-1$

		buttons.getHtmlButton().addActionListener(frame);
		buttons.getHtmlButton().addActionListener(converListener);
		buttons.getHtmlButton().getActionModel().setActionCommand("SaveAsHTML"); //$NON-NLS-1$

		buttons.getWordButton().addActionListener(frame);
		buttons.getWordButton().addActionListener(converListener);
		buttons.getWordButton().getActionModel().setActionCommand("SaveAsWord"); //$NON-NLS-1$

		buttons.getExcelButton().addActionListener(frame);
		buttons.getExcelButton().addActionListener(converListener);
		buttons.getExcelButton().getActionModel().setActionCommand("ConvertToExcel"); //$NON-NLS-1$

		buttons.getPowerPointButton().addActionListener(frame);
		buttons.getPowerPointButton().addActionListener(converListener);
		buttons.getPowerPointButton().getActionModel().setActionCommand("ConvertToPPT"); //$NON-NLS-1$

	}

	/**
	 * Retargets the selection button. The given command replaces StartSelect or an earlier value,
	 * and the icon is looked up in MenuBuilder.icons under that same key and resized to 24. The
	 * command must be a key there, because the lookup result is dereferenced without a check.
	 */
	public void setSelectionAction(String command) {
		buttons.getSelectionButton().getActionModel().setActionCommand(command);
		buttons.getSelectionButton().setIcon(MenuBuilder.icons.get(command).copyWithSize(24));
	}

}
