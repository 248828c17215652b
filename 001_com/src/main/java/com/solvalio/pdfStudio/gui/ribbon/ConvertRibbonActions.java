package com.solvalio.pdfStudio.gui.ribbon;

import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdfStudio.gui.ViewerHost;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Connects the Convert task's ribbon buttons to the frame by action command. Conversion buttons
 * and their popup entries also get a listener that first dismisses any active page overlay.
 */
public class ConvertRibbonActions extends AbstractTriggerBand {

	private ConvertRibbonTask buttons;

	public ConvertRibbonActions(ViewerHost frame, QuickAccessToolbar panel) {
		super(frame, panel);
		this.buttons = panel.getRibbonModel().getFormatTab();
		// dismisses the overlay active on the page view, if any, before a conversion runs
		ActionListener converListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				// The glass pane is cast to PageView each time, so any other glass pane type makes
				// this throw ClassCastException. The null check lets clicks with no active overlay
				// pass through.
				if (((PageView) ConvertRibbonActions.this.frame.getDocument().getRootPane().getGlassPane()).getActiveOverlay() != null)
					((PageView) ConvertRibbonActions.this.frame.getDocument().getRootPane().getGlassPane()).getActiveOverlay().dismiss();

			}
		};

		// This must run before the "StartSelect" assignment below, because configureButtons sets
		// the selection button's command to "editobjects" and would otherwise overwrite it.
		configureButtons(converListener);
		panel.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getStopSelectButton());

		panel.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getSelectionButton());

		// Replaces the "editobjects" command from configureButtons. setSelectionAction can replace
		// it again later.
		buttons.getSelectionButton().getActionModel().setActionCommand("StartSelect"); //$NON-NLS-1$
		panel.getRibbonModel().addToggleButton(buttons.createTask().getTitle(), buttons.getSelectionButton());

		initPopupCallbacks(converListener);

	}

	/**
	 * Popup entries get the overlay-dismissing listener so that choosing from a menu behaves like
	 * pressing the button. The open-image and selection popups get no such listener.
	 */
	private void initPopupCallbacks(final ActionListener converListener) {
		buttons.getOpenImageButton().setPopupCallback(MenuBuilder.createPopupMenu("cmdOpenImage", frame, panel.getRibbonModel(), true)); //$NON-NLS-1$
		buttons.getExportImagesButton().setPopupCallback(MenuBuilder.createPopupMenu("ExportImages", frame, panel.getRibbonModel(), true)); //$NON-NLS-1$

		// Listeners go onto the panel returned by this call. They reach later popups only if the
		// callback hands back this same panel.
		JPopupPanel ppBK = buttons.getExportImagesButton().getPopupCallback().getPopupPanel(buttons.getExportImagesButton());
		addListenerToCommandButtons(ppBK, converListener);

		buttons.getOtherExportImagesButton().setPopupCallback(MenuBuilder.createPopupMenu("ExportImages", frame, panel.getRibbonModel(), true)); //$NON-NLS-1$
		JPopupPanel ppLK = buttons.getOtherExportImagesButton().getPopupCallback().getPopupPanel(buttons.getOtherExportImagesButton());
		addListenerToCommandButtons(ppLK, converListener);

		buttons.getSaveAsPdfaButton().setPopupCallback(MenuBuilder.createPopupMenu("SaveAsPDFA", frame, panel.getRibbonModel(), true)); //$NON-NLS-1$
		JPopupPanel ppSavePDFA = buttons.getSaveAsPdfaButton().getPopupCallback().getPopupPanel(buttons.getSaveAsPdfaButton());
		addListenerToCommandButtons(ppSavePDFA, converListener);

		buttons.getSaveAsPdfxButton().setPopupCallback(MenuBuilder.createPopupMenu("SaveAsPDFX", frame, panel.getRibbonModel(), true)); //$NON-NLS-1$
		JPopupPanel ppSavePDFX = buttons.getSaveAsPdfxButton().getPopupCallback().getPopupPanel(buttons.getSaveAsPdfxButton());
		addListenerToCommandButtons(ppSavePDFX, converListener);

		buttons.getSelectionButton().setPopupCallback(MenuBuilder.createPopupMenu("Selection", frame, panel.getRibbonModel(), true)); //$NON-NLS-1$
	}

	/**
	 * Only direct children are scanned, so command buttons nested inside another container get no
	 * listener. An empty panel is left unchanged.
	 */
	private void addListenerToCommandButtons(JPopupPanel popupPanel, ActionListener converListener) {
		for (Component c : popupPanel.getComponents()) {
			if (c instanceof JCommandButton) {
				((JCommandButton) c).addActionListener(converListener);
			}
		}
	}

	/**
	 * Several buttons share one command: both export-image buttons use "ExportImages", and extract
	 * and to-text pairs use "ExtractText" or "ExtractRichText". The frame therefore cannot tell
	 * the buttons in a pair apart.
	 */
	private void configureButtons(final ActionListener converListener) {
		buttons.getOpenImageButton().putClientProperty(TriggerEntries.OtherTriggers.name(), TriggerEntries.FromSVG.name());

		buttons.getSaveAsPdfaButton().getActionModel().setActionCommand("SaveAsPDFA"); //$NON-NLS-1$
		buttons.getSaveAsPdfxButton().getActionModel().setActionCommand("SaveAsPDFX"); //$NON-NLS-1$
		buttons.getExportImagesButton().getActionModel().setActionCommand("ExportImages"); //$NON-NLS-1$
		buttons.getOtherExportImagesButton().getActionModel().setActionCommand("ExportImages"); //$NON-NLS-1$
		buttons.getOpenImageButton().getActionModel().setActionCommand("cmdOpenImage"); //$NON-NLS-1$

		buttons.getStopSelectButton().addActionListener(frame);
		buttons.getStopSelectButton().getActionModel().setActionCommand("StopSelect"); //$NON-NLS-1$
		buttons.getSelectionButton().addActionListener(frame);
		buttons.getSelectionButton().getActionModel().setActionCommand("editobjects"); //$NON-NLS-1$
		buttons.getOpenOfficeButton().addActionListener(frame);
		buttons.getOpenOfficeButton().getActionModel().setActionCommand("cmdOpenOffice"); //$NON-NLS-1$
		// The property value is three command names joined with no separator.
		buttons.getOpenOfficeButton().putClientProperty(TriggerEntries.OtherTriggers.name(),
				"cmdOpenWordcmdOpenExcelcmdOpenPowerPoint"); //$NON-NLS-1$
		buttons.getMergeOpenButton().addActionListener(frame);
		buttons.getMergeOpenButton().getActionModel().setActionCommand("BatchMergeOpen"); //$NON-NLS-1$
		buttons.getFromDwgButton().addActionListener(frame);
		buttons.getFromDwgButton().getActionModel().setActionCommand("FromDWG"); //$NON-NLS-1$

		buttons.getExtractTextButton().addActionListener(frame);
		buttons.getExtractTextButton().addActionListener(converListener);
		buttons.getExtractTextButton().getActionModel().setActionCommand("ExtractText"); //$NON-NLS-1$
		buttons.getExtractRichTextButton().addActionListener(frame);
		buttons.getExtractRichTextButton().addActionListener(converListener);
		buttons.getExtractRichTextButton().getActionModel().setActionCommand("ExtractRichText"); //$NON-NLS-1$
		buttons.getToTextButton().addActionListener(frame);
		buttons.getToTextButton().addActionListener(converListener);
		buttons.getToTextButton().getActionModel().setActionCommand("ExtractText"); //$NON-NLS-1$
		buttons.getToRichTextButton().addActionListener(frame);
		buttons.getToRichTextButton().addActionListener(converListener);
		buttons.getToRichTextButton().getActionModel().setActionCommand("ExtractRichText"); //$NON-NLS-1$

		buttons.getSaveAsLinearizedButton().addActionListener(frame);
		buttons.getSaveAsLinearizedButton().addActionListener(converListener);
		buttons.getSaveAsLinearizedButton().getActionModel().setActionCommand("SaveAsLinearized"); //$NON-NLS-1$

		buttons.getSaveAsSvgButton().addActionListener(frame);
		buttons.getSaveAsSvgButton().addActionListener(converListener);
		buttons.getSaveAsSvgButton().getActionModel().setActionCommand("SaveAsSVG"); //$NON-NLS-1$

		buttons.getSaveAsHtmlButton().addActionListener(frame);
		buttons.getSaveAsHtmlButton().addActionListener(converListener);
		buttons.getSaveAsHtmlButton().getActionModel().setActionCommand("SaveAsHTML"); //$NON-NLS-1$

		buttons.getSaveAsWordButton().addActionListener(frame);
		buttons.getSaveAsWordButton().addActionListener(converListener);
		buttons.getSaveAsWordButton().getActionModel().setActionCommand("SaveAsWord"); //$NON-NLS-1$

		buttons.getConvertToExcelButton().addActionListener(frame);
		buttons.getConvertToExcelButton().addActionListener(converListener);
		buttons.getConvertToExcelButton().getActionModel().setActionCommand("ConvertToExcel"); //$NON-NLS-1$

		buttons.getConvertToPptButton().addActionListener(frame);
		buttons.getConvertToPptButton().addActionListener(converListener);
		buttons.getConvertToPptButton().getActionModel().setActionCommand("ConvertToPPT"); //$NON-NLS-1$

	}

	/**
	 * The command also serves as the key for the button's icon, fetched at size 24. Every command
	 * passed here therefore needs an entry in MenuBuilder.icons.
	 */
	public void setSelectionAction(String command) {
		buttons.getSelectionButton().getActionModel().setActionCommand(command);
		buttons.getSelectionButton().setIcon(MenuBuilder.icons.get(command).copyWithSize(24));
	}

}
