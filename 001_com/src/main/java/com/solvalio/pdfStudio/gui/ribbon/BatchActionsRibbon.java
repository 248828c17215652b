/*
 * Wires the batch-processing buttons of the ribbon's options tab to the viewer host. The
 * constructor fetches the tab's button set from the toolbar's ribbon model and attaches a toggle
 * popup to the actions button. It then makes one configuration pass that registers frame as the
 * action listener of each button and gives the button a command string. Because frame is the one
 * listener shared by all these buttons, the command string is what tells one button's event apart
 * from another's. Only the actions button has a command that depends on stored settings, and those
 * settings are read once, during construction.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.ViewerHost;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.actions.ActionSequence;

public class BatchActionsRibbon extends AbstractTriggerBand {

	/**
	 * Button set taken from the ribbon model's options tab. It is assigned once in the
	 * constructor, before the popup setup and configureBatchButtons dereference it.
	 */
	private BatchRibbonTask buttons;

	public BatchActionsRibbon(ViewerHost frame, QuickAccessToolbar panel) {
		super(frame, panel);
		this.buttons = panel.getRibbonModel().getOptionsTab();
		// The popup is attached before any listener or command is set, so it does not depend on
		// which command the actions button ends up with below.
		buttons.getActionsButton()
				.setPopupCallback(MenuBuilder.createToggleMenuPopup("ShowActionWizard", (DocumentActions) frame, //$NON-NLS-1$
						panel.getStampPopups()));

		configureBatchButtons();
	}

	private void configureBatchButtons() {
		buttons.getActionsButton().addActionListener(frame);
		// An actions version of -1 means no stored sequence is selected. Any other value is used
		// as an index into the stored action list. For example, with version 2 and a third entry
		// named Compress, the button fires ShowActionWizardCompress, carries that sequence object
		// under the ShowActionWizard key and shows Compress as its tooltip.
		if (((AppSettings) frame.getDocumentOptions()).getActionsVersion() != -1) {
			ActionSequence pt = (ActionSequence) ((AppSettings) frame.getDocumentOptions()).getActions()
					.get(((AppSettings) frame.getDocumentOptions()).getActionsVersion());
			// The sequence name is appended with no separator, and the full sequence object
			// travels separately as a client property on the button.
			buttons.getActionsButton().getActionModel().setActionCommand("ShowActionWizard" + pt.getName()); // $NON-NLS-1$
			buttons.getActionsButton().putClientProperty("ShowActionWizard", pt); //$NON-NLS-1$
			buttons.getActionsButton().setToolTipText(pt.getName());
		} else {
			// With no selected sequence, the actions button falls back to the same command as the
			// create button, so clicking either sends CreateNewAction to frame.
			buttons.getActionsButton().getActionModel().setActionCommand("CreateNewAction"); //$NON-NLS-1$
		}
		// From here on every button is wired the same way: frame as listener plus a fixed command.
		// Keep commands distinct unless two buttons are meant to trigger the same handling.
		buttons.getCreateButton().addActionListener(frame);
		buttons.getCreateButton().getActionModel().setActionCommand("CreateNewAction"); //$NON-NLS-1$
		buttons.getManageButton().addActionListener(frame);
		buttons.getManageButton().getActionModel().setActionCommand("ManageActions"); //$NON-NLS-1$
		buttons.getDeleteCommentsButton().addActionListener(frame);
		buttons.getDeleteCommentsButton().getActionModel().setActionCommand("BatchDeleteComments"); //$NON-NLS-1$
		buttons.getFlattenCommentsButton().addActionListener(frame);
		buttons.getFlattenCommentsButton().getActionModel().setActionCommand("BatchFlattenComments"); //$NON-NLS-1$
		buttons.getExportCommentsButton().addActionListener(frame);
		buttons.getExportCommentsButton().getActionModel().setActionCommand("BatchExportComments"); //$NON-NLS-1$
		buttons.getPdfButton().addActionListener(frame);
		buttons.getPdfButton().getActionModel().setActionCommand("BatchConvert"); //$NON-NLS-1$
		buttons.getPdfaButton().addActionListener(frame);
		buttons.getPdfaButton().getActionModel().setActionCommand("BatchPDFA"); //$NON-NLS-1$
		buttons.getPdfxButton().addActionListener(frame);
		buttons.getPdfxButton().getActionModel().setActionCommand("BatchPDFX"); //$NON-NLS-1$

		buttons.getTextButton().addActionListener(frame);
		buttons.getTextButton().getActionModel().setActionCommand("ExtractBatch"); //$NON-NLS-1$

		buttons.getSvgButton().addActionListener(frame);
		buttons.getSvgButton().getActionModel().setActionCommand("BatchSVG"); //$NON-NLS-1$

		buttons.getHtmlButton().addActionListener(frame);
		buttons.getHtmlButton().getActionModel().setActionCommand("BatchHTML"); //$NON-NLS-1$

		buttons.getHeaderButton().addActionListener(frame);
		buttons.getHeaderButton().getActionModel().setActionCommand("BatchHeader"); //$NON-NLS-1$

		buttons.getWatermarkButton().addActionListener(frame);
		buttons.getWatermarkButton().getActionModel().setActionCommand("BatchWatermark"); //$NON-NLS-1$

		buttons.getCropButton().addActionListener(frame);
		buttons.getCropButton().getActionModel().setActionCommand("BatchCrop"); //$NON-NLS-1$
		buttons.getDeletePagesButton().addActionListener(frame);
		buttons.getDeletePagesButton().getActionModel().setActionCommand("BatchDeletePages"); //$NON-NLS-1$
		buttons.getMergeButton().addActionListener(frame);
		buttons.getMergeButton().getActionModel().setActionCommand("BatchMerge"); //$NON-NLS-1$
		buttons.getOcrButton().addActionListener(frame);
		buttons.getOcrButton().getActionModel().setActionCommand("BatchOCR"); //$NON-NLS-1$
		buttons.getResizeButton().addActionListener(frame);
		buttons.getResizeButton().getActionModel().setActionCommand("BatchResize"); //$NON-NLS-1$
		buttons.getRotateButton().addActionListener(frame);
		buttons.getRotateButton().getActionModel().setActionCommand("BatchRotatePages"); //$NON-NLS-1$

		buttons.getInitialViewButton().addActionListener(frame);
		buttons.getInitialViewButton().getActionModel().setActionCommand("BatchInitialView"); //$NON-NLS-1$

		buttons.getSplitButton().addActionListener(frame);
		buttons.getSplitButton().getActionModel().setActionCommand("BatchSplit"); //$NON-NLS-1$
		buttons.getOptimizeButton().addActionListener(frame);
		buttons.getOptimizeButton().getActionModel().setActionCommand("BatchOptimize"); //$NON-NLS-1$
		buttons.getSignButton().addActionListener(frame);
		buttons.getSignButton().getActionModel().setActionCommand("BatchSign"); //$NON-NLS-1$
		buttons.getPreflightButton().addActionListener(frame);
		buttons.getPreflightButton().getActionModel().setActionCommand("BatchPreflight"); //$NON-NLS-1$

		buttons.getExportFormButton().addActionListener(frame);
		buttons.getExportFormButton().getActionModel().setActionCommand("BatchExportForm"); //$NON-NLS-1$

		buttons.getFlattenFieldsButton().addActionListener(frame);
		buttons.getFlattenFieldsButton().getActionModel().setActionCommand("BatchFlattenFields"); //$NON-NLS-1$
		buttons.getResetFieldsButton().addActionListener(frame);
		buttons.getResetFieldsButton().getActionModel().setActionCommand("BatchResetFields"); //$NON-NLS-1$

		// ImageBatch, RasterizeBatch, PrintBatch, SecureBatch and ExtractBatch put Batch at the
		// end, unlike most commands here. A match on a Batch prefix would miss them.
		buttons.getImagesButton().addActionListener(frame);
		buttons.getImagesButton().getActionModel().setActionCommand("ImageBatch"); //$NON-NLS-1$

		buttons.getRasterizeButton().addActionListener(frame);
		buttons.getRasterizeButton().getActionModel().setActionCommand("RasterizeBatch"); //$NON-NLS-1$

		buttons.getPrintButton().addActionListener(frame);
		buttons.getPrintButton().getActionModel().setActionCommand("PrintBatch"); //$NON-NLS-1$

		buttons.getSecureBatchButton().addActionListener(frame);
		buttons.getSecureBatchButton().getActionModel().setActionCommand("SecureBatch"); //$NON-NLS-1$
	}
}
