package com.solvalio.pdfStudio.gui;

import com.solvalio.notes.DocumentFrame;
import com.solvalio.pdf.view.PageNavigator;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdfStudio.forms.CommandIds;
import com.solvalio.pdfStudio.forms.signature.SignatureToolDefaults;
import com.solvalio.pdfStudio.util.ButtonModelSync;
import com.solvalio.pdfStudio.util.SignHelper;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.mb.icons.ItemTypeIcon;
import com.solvalio.viewer.AnnotationDocumentView;
import com.solvalio.viewer.actions.CommandTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Tab controller that wires the menu items, ribbon buttons and popup menus to command strings.
 * Almost every item gets this class as its listener, so the string set on an item decides which
 * action runs.
 */
public class DocumentActions extends DocumentTabController implements PageNavigator, CommandTarget {
	/**
	 * Command strings are compared exactly, so case matters: "showactionsequence" is all lower
	 * case.
	 */
	public static final String detectFormFieldsAction = "DetectFormFields"; //$NON-NLS-1$

	public static final String resizePageAction = "ResizePage"; //$NON-NLS-1$

	public static final String scanWiaIcaAction = "ScanWIAICA"; //$NON-NLS-1$
	public static final String CONTENT_ADD_POLYLINE = "ContentAddPolyline"; //$NON-NLS-1$
	public static final String showActionSequenceAction = "showactionsequence"; //$NON-NLS-1$

	@Override
	protected void registerActionCommands() {
		super.registerActionCommands();

		// Only with action sequences enabled do the tab popup items get a command, their listeners
		// and the popup listener from this method.
		if (getDocumentOptions().isActionSequenceEnabled()) {
			getAppSettings().getPopupBatchMergeItem().setActionCommand("BatchMergeOpen");
			getAppSettings().getPopupBatchMergeItem().addActionListener(this);
			// Each popup item has two listeners: the command goes to this class, and the usage
			// counter goes up once per activation.
			getAppSettings().getPopupBatchMergeItem().addActionListener(a -> UsageStats.actionCount++);

			getAppSettings().getPopupCompareOverlayItem().setActionCommand("CompareLayers");
			getAppSettings().getPopupCompareOverlayItem().addActionListener(this);
			getAppSettings().getPopupCompareOverlayItem().addActionListener(a -> UsageStats.actionCount++);

			getAppSettings().getPopupCompareSideBySideItem().setActionCommand("CompareSideBySide");
			getAppSettings().getPopupCompareSideBySideItem().addActionListener(this);
			getAppSettings().getPopupCompareSideBySideItem().addActionListener(a -> UsageStats.actionCount++);

			getAppSettings().getPopupPrintItem().setActionCommand("Print");
			getAppSettings().getPopupPrintItem().addActionListener(this);
			getAppSettings().getPopupPrintItem().addActionListener(a -> UsageStats.actionCount++);

			getAppSettings().getPrintAllItem2().setActionCommand("PrintAll");
			getAppSettings().getPrintAllItem2().addActionListener(this);
			getAppSettings().getPrintAllItem2().addActionListener(a -> UsageStats.actionCount++);

			getAppSettings().getPrintSelectedItem().setActionCommand("PrintSelected");
			getAppSettings().getPrintSelectedItem().addActionListener(this);
			getAppSettings().getPrintSelectedItem().addActionListener(a -> UsageStats.actionCount++);

			// The instance is not stored. The two models are the popup copy and the menu copy of
			// the Compare Side By Side command.
			new ButtonModelSync(new Vector<>(Arrays.asList(
					getAppSettings().getPopupCompareSideBySideItem().getModel(), 
					getAppSettings().getCompareSideBySideItem().getModel())));
			// Enabled states are worked out again each time the tab popup opens, because the tab
			// selection can change between openings.
			getAppSettings().getTabPopupMenu().addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					// A locked document among the selected tabs disables the items below.
					boolean isLocked = selectedTabs.isEmpty() ? ((DocumentFrame)getAppSettings().getTabbedPane().getSelectedComponent()).isLocked() : false;
					// selectedTabs holds tab indices, and each one must still be in range for
					// getComponentAt. The loop stops at the first locked tab.
					Iterator<Integer> iter = selectedTabs.iterator();
					while (iter.hasNext()) {
						if (((DocumentFrame)getAppSettings().getTabbedPane().getComponentAt(iter.next())).isLocked()){
							isLocked = true;
							break;
						}
					}

					// Check if two documents are selected for compare.
					getAppSettings().getPopupCompareSideBySideItem().setEnabled((selectedTabs.size() == 2) && !isLocked);
					getAppSettings().getPopupCompareOverlayItem().setEnabled(!isLocked);
					getAppSettings().getPopupBatchMergeItem().setEnabled(!isLocked);
					// This item's enabled state is set here, but it gets no command or listener in
					// this method.
					getAppSettings().getOpenInNewWindowItem().setEnabled(!isLocked);

					// If we have one document selected, Print selected item given no context. Hide it.
					getAppSettings().getPrintSelectedItem().setVisible(selectedTabs.size() > 1);
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				}

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});
		}

		// The buttons below are rewired only when there is no toolbar controller.
		if (toolbarController == null) {
			// The document view must be an AnnotationDocumentView, or the cast fails.
			AbstractButton[] buttons = { getDocument().getDocumentView().getSaveButton(), getDocument().getDocumentView().getPrintButton(), getDocument().getDocumentView().getCloseButton(), getDocument().getToolbarPanel().getSaveAllButton(), ((AnnotationDocumentView)getDocument().getDocumentView()).getAnnotationButton()};
			// Replace the document's own listener with one that forwards to the document.
			for (AbstractButton b : buttons) { 
				// Removing only has an effect if the document itself was registered on the button.
				b.removeActionListener(getDocument());
				// The forwarder calls getDocument() each time an event arrives, so it acts on
				// whatever document is current then, not the one present at registration.
				b.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
							getDocument().actionPerformed(e);
					}
				});
			}
		}

		// New document
		getAppSettings().getNewDocumentItem().setActionCommand("CreateNew");
		getAppSettings().getNewDocumentItem().addActionListener(this);
		getAppSettings().getFromFileItem().setActionCommand("CreateFromFile");
		getAppSettings().getFromFileItem().addActionListener(this);
		// This menu item sends the same command as the popup batch merge item, so both run the
		// same action.
		getAppSettings().getFromMergeItem().setActionCommand("BatchMergeOpen");
		getAppSettings().getFromMergeItem().addActionListener(this);
		getAppSettings().getReduceFileSizeItem().setActionCommand("ReduceFileSize"); //$NON-NLS-1$
		getAppSettings().getReduceFileSizeItem().addActionListener(this);

		// Save as / export
		getAppSettings().getPdfA1bItem().setActionCommand("SaveAsPDFA1B");
		getAppSettings().getPdfA1bItem().addActionListener(this);
		getAppSettings().getPdfA2bItem().setActionCommand("SaveAsPDFA2B");
		getAppSettings().getPdfA2bItem().addActionListener(this);
		getAppSettings().getPdfA3bItem().setActionCommand("SaveAsPDFA3B");
		getAppSettings().getPdfA3bItem().addActionListener(this);
		getAppSettings().getPdfA2uItem().setActionCommand("SaveAsPDFA2U");
		getAppSettings().getPdfA2uItem().addActionListener(this);
		getAppSettings().getPdfA3uItem().setActionCommand("SaveAsPDFA3U");
		getAppSettings().getPdfA3uItem().addActionListener(this);
		// The conversion items share their commands with the save-as items above, so both groups
		// run the same handlers.
		getAppSettings().getPdfa1bConversionItem().setActionCommand("SaveAsPDFA1B");
		getAppSettings().getPdfa1bConversionItem().addActionListener(this);
		getAppSettings().getPdfa2bConversionItem().setActionCommand("SaveAsPDFA2B");
		getAppSettings().getPdfa2bConversionItem().addActionListener(this);
		getAppSettings().getPdfa3bConversionItem().setActionCommand("SaveAsPDFA3B");
		getAppSettings().getPdfa3bConversionItem().addActionListener(this);
		getAppSettings().getPdfa2uConversionItem().setActionCommand("SaveAsPDFA2U");
		getAppSettings().getPdfa2uConversionItem().addActionListener(this);
		getAppSettings().getPdfa3uConversionItem().setActionCommand("SaveAsPDFA3U");
		getAppSettings().getPdfa3uConversionItem().addActionListener(this);

		getAppSettings().getFastWebViewItem().setActionCommand("SaveAsLinearized");
		getAppSettings().getFastWebViewItem().addActionListener(this);
		getAppSettings().getHtmlSvgItem().setActionCommand("SaveAsSVG");
		getAppSettings().getHtmlSvgItem().addActionListener(this);
		getAppSettings().getWordItem().setActionCommand("SaveAsWord");
		getAppSettings().getWordItem().addActionListener(this);
		getAppSettings().getOptimizerMenu().setActionCommand("OptimizePDF");
		getAppSettings().getOptimizerMenu().addActionListener(this);
		getAppSettings().getAuditItem().setActionCommand("Audit");
		getAppSettings().getAuditItem().addActionListener(this);

		getAppSettings().getExtractTextItem().setActionCommand("ExtractText");
		getAppSettings().getExtractTextItem().addActionListener(this);
		getAppSettings().getPerformOcrItem().setActionCommand("PerformOCR");
		getAppSettings().getPerformOcrItem().addActionListener(this);
		getAppSettings().getSanitizeItem().setActionCommand("Sanitize");
		getAppSettings().getSanitizeItem().addActionListener(this);

		getAppSettings().getExportPjpegItem().setActionCommand("ExportImagesJPEG");
		getAppSettings().getExportPjpegItem().addActionListener(this);
		getAppSettings().getExportPpngItem().setActionCommand("ExportImagesPNG");
		getAppSettings().getExportPpngItem().addActionListener(this);
		getAppSettings().getExportPgifItem().setActionCommand("ExportImagesGIF");
		getAppSettings().getExportPgifItem().addActionListener(this);
		getAppSettings().getExportPtiffItem().setActionCommand("ExportImagesTIFF");
		getAppSettings().getExportPtiffItem().addActionListener(this);
		getAppSettings().getRasterizePdfItem().setActionCommand("RasterizePDF");
		getAppSettings().getRasterizePdfItem().addActionListener(this);
		getAppSettings().getExportAllImagesItem().setActionCommand("ExportAllImages");
		getAppSettings().getExportAllImagesItem().addActionListener(this);

		// Import
		getAppSettings().getImportImagesPItem().setActionCommand("ImportImages"); //$NON-NLS-1$
		getAppSettings().getImportImagesPItem().addActionListener(this);
		// Several items send "Image" (this one, the image annotation item, the media button and
		// the image media item), so they all run one action.
		getAppSettings().getImportImageAsStampItem().setActionCommand("Image"); //$NON-NLS-1$
		getAppSettings().getImportImageAsStampItem().addActionListener(this);

		// Form data
		getAppSettings().getFdfImportItem().setActionCommand("ImportFormFDF");
		getAppSettings().getFdfImportItem().addActionListener(this);
		getAppSettings().getXfdfImportItem().setActionCommand("ImportFormXFDF");
		getAppSettings().getXfdfImportItem().addActionListener(this);
		getAppSettings().getXdpImportItem().setActionCommand("ImportFormXDP");
		getAppSettings().getXdpImportItem().addActionListener(this);

		getAppSettings().getXdpExportItem().setActionCommand("ExportFormXDP");
		getAppSettings().getXdpExportItem().addActionListener(this);
		getAppSettings().getFdfExportItem().setActionCommand("ExportFormFDF");
		getAppSettings().getFdfExportItem().addActionListener(this);
		getAppSettings().getXfdfExportItem().setActionCommand("ExportFormXFDF");
		getAppSettings().getXfdfExportItem().addActionListener(this);
		getAppSettings().getXmlExportItem().setActionCommand("ExportFormXML");
		getAppSettings().getXmlExportItem().addActionListener(this);
		getAppSettings().getCsvExportItem().setActionCommand("ExportFormCSV");
		getAppSettings().getCsvExportItem().addActionListener(this);
		getAppSettings().getTextExportItem().setActionCommand("ExportFormText");
		getAppSettings().getTextExportItem().addActionListener(this);

		// Comments import/export
		getAppSettings().getCommentsFdfImportItem().setActionCommand("ImportAnnotsFDF");
		getAppSettings().getCommentsFdfImportItem().addActionListener(this);
		getAppSettings().getCommentsXfdfExportItem().setActionCommand("ImportAnnotsXFDF");
		getAppSettings().getCommentsXfdfExportItem().addActionListener(this);
		getAppSettings().getPdfCommentsItem().setActionCommand("ImportAnnotsPDF");
		getAppSettings().getPdfCommentsItem().addActionListener(this);

		getAppSettings().getCommentsFdfExportItem().setActionCommand("ExportAnnotsFDF");
		getAppSettings().getCommentsFdfExportItem().addActionListener(this);
		getAppSettings().getCommentsXfdfItem().setActionCommand("ExportAnnotsXFDF");
		getAppSettings().getCommentsXfdfItem().addActionListener(this);
		getAppSettings().getCommentsTextItem().setActionCommand("ExportAnnotsText");
		getAppSettings().getCommentsTextItem().addActionListener(this);
		getAppSettings().getCommentsXmlItem().setActionCommand("ExportAnnotsXML");
		getAppSettings().getCommentsXmlItem().addActionListener(this);
		getAppSettings().getCommentsCsvItem().setActionCommand("ExportAnnotsCSV");
		getAppSettings().getCommentsCsvItem().addActionListener(this);
		getAppSettings().getCommentsPdfExportItem().setActionCommand("ExportAnnotsPDF");
		getAppSettings().getCommentsPdfExportItem().addActionListener(this);
		getAppSettings().getHighlightedTextItem().setActionCommand("ExportHighlightedText");
		getAppSettings().getHighlightedTextItem().addActionListener(this);

		getAppSettings().getFlattenAllFieldsItem().setActionCommand("FlattenFields"); //$NON-NLS-1$
		getAppSettings().getFlattenAllFieldsItem().addActionListener(this);
		getAppSettings().getCalculationOrderItem().setActionCommand("SetCalcOrder"); //$NON-NLS-1$
		getAppSettings().getCalculationOrderItem().addActionListener(this);
		getAppSettings().getStartFormEditItem().setActionCommand("EditFields"); //$NON-NLS-1$
		getAppSettings().getStartFormEditItem().addActionListener(this);
		getAppSettings().getStopFormEditItem().setActionCommand("CloseFormEditing"); //$NON-NLS-1$
		getAppSettings().getStopFormEditItem().addActionListener(this);
		getAppSettings().getShowTabOrderItem().setActionCommand("ShowTabNumbers"); //$NON-NLS-1$
		getAppSettings().getShowTabOrderItem().addActionListener(this);

		// Attachments, links and media
		getAppSettings().getAttachFileItem().setActionCommand("AttachFile"); //$NON-NLS-1$
		getAppSettings().getAttachFileItem().addActionListener(this);
		getAppSettings().getAttachFileAnnotationItem().setActionCommand("AttachFileAnnot"); //$NON-NLS-1$
		getAppSettings().getAttachFileAnnotationItem().addActionListener(this);

		getAppSettings().getLinkItem().setActionCommand("Link");
		getAppSettings().getLinkItem().addActionListener(this);
		getAppSettings().getAutoCreateLinksItem().setActionCommand("AutoCreateLink");
		getAppSettings().getAutoCreateLinksItem().addActionListener(this);
		getAppSettings().getRemoveAllLinksItem().setActionCommand("RemoveAllLinks");
		getAppSettings().getRemoveAllLinksItem().addActionListener(this);
		getAppSettings().getSoundItem().setActionCommand("Sound");
		getAppSettings().getSoundItem().addActionListener(this);
		getAppSettings().getImageAnnotationItem().setActionCommand("Image");
		getAppSettings().getImageAnnotationItem().addActionListener(this);

		// Help
		getAppSettings().getUserGuideItem().setActionCommand("ShowHelp");
		getAppSettings().getUserGuideItem().addActionListener(this);
		getAppSettings().getOnlineKnowledgebaseItem().setActionCommand("ShowKB");
		getAppSettings().getOnlineKnowledgebaseItem().addActionListener(this);
		getAppSettings().getEmailSupportItem().setActionCommand("Support");
		getAppSettings().getEmailSupportItem().addActionListener(this);
		getAppSettings().getLicenseInformationItem().setActionCommand("License");
		getAppSettings().getLicenseInformationItem().addActionListener(this);

		// Validation/preflight
		getAppSettings().getOutputPreviewItem().setActionCommand("OutputPreview");
		getAppSettings().getOutputPreviewItem().addActionListener(this);
		// The validation commands are the profile labels themselves, so editing a label changes
		// the command the handler receives.
		getAppSettings().getPdfUaValidationItem().setActionCommand("PDF/UA");
		getAppSettings().getPdfUaValidationItem().addActionListener(this);
		getAppSettings().getPdfaXyzValidationItem().setActionCommand("PDF/A-1a");
		getAppSettings().getPdfaXyzValidationItem().addActionListener(this);
		getAppSettings().getPdfa1bValidationItem().setActionCommand("PDF/A-1b");
		getAppSettings().getPdfa1bValidationItem().addActionListener(this);
		getAppSettings().getPdfa2bValidationItem().setActionCommand("PDF/A-2b");
		getAppSettings().getPdfa2bValidationItem().addActionListener(this);
		getAppSettings().getPdfa2uValidationItem().setActionCommand("PDF/A-2u");
		getAppSettings().getPdfa2uValidationItem().addActionListener(this);
		getAppSettings().getPdfa3bValidationItem().setActionCommand("PDF/A-3b");
		getAppSettings().getPdfa3bValidationItem().addActionListener(this);
		getAppSettings().getPdfa3bValidationItem().setActionCommand("PDF/A-3u");
		getAppSettings().getPdfa3bValidationItem().addActionListener(this);
		getAppSettings().getPdfa3bZugferdValidationItem().setActionCommand("PDF/A-3b ZUGFeRD");
		getAppSettings().getPdfa3bZugferdValidationItem().addActionListener(this);
		getAppSettings().getPdfX1a2001ValidationItem().setActionCommand("PDF/X-1a:2001");
		getAppSettings().getPdfX1a2001ValidationItem().addActionListener(this);
		getAppSettings().getPdfX1a2003ValidationItem().setActionCommand("PDF/X-1a:2003");
		getAppSettings().getPdfX1a2003ValidationItem().addActionListener(this);
		getAppSettings().getPdfX3_2002ValidationItem().setActionCommand("PDF/X-3:2002");
		getAppSettings().getPdfX3_2002ValidationItem().addActionListener(this);
		getAppSettings().getPdfX3_2003ValidationItem().setActionCommand("PDF/X-3:2003");
		getAppSettings().getPdfX3_2003ValidationItem().addActionListener(this);
		getAppSettings().getPdfX4ValidationItem().setActionCommand("PDF/X-4");
		getAppSettings().getPdfX4ValidationItem().addActionListener(this);
		getAppSettings().getPdfX4pValidationItem().setActionCommand("PDF/X-4p");
		getAppSettings().getPdfX4pValidationItem().addActionListener(this);
		getAppSettings().getPdfX5gValidationItem().setActionCommand("PDF/X-5g");
		getAppSettings().getPdfX5gValidationItem().addActionListener(this);
		getAppSettings().getPdfX5gpValidationItem().setActionCommand("PDF/X-5gp");
		getAppSettings().getPdfX5gpValidationItem().addActionListener(this);

		// Pages
		getAppSettings().getAddBlankPageItem().setActionCommand("AddBlankPage"); //$NON-NLS-1$
		getAppSettings().getAddBlankPageItem().addActionListener(this);
		getAppSettings().getInsertPagesItem().setActionCommand("InsertPages"); //$NON-NLS-1$
		getAppSettings().getInsertPagesItem().addActionListener(this);
		getAppSettings().getAutoCreateBookmarkItem().setActionCommand("AutoCreateBookmark"); //$NON-NLS-1$
		getAppSettings().getAutoCreateBookmarkItem().addActionListener(this);
		getAppSettings().getAppendDocumentItem().setActionCommand("AppendSingleDocument"); //$NON-NLS-1$
		getAppSettings().getAppendDocumentItem().addActionListener(this);
		getAppSettings().getExtractPagesItem().setActionCommand("ExtractPages"); //$NON-NLS-1$
		getAppSettings().getExtractPagesItem().addActionListener(this);
		getAppSettings().getReplacePagesItem().setActionCommand("ReplacePages"); //$NON-NLS-1$
		getAppSettings().getReplacePagesItem().addActionListener(this);
		getAppSettings().getDeletePagesItem().setActionCommand("DeletePages"); //$NON-NLS-1$
		getAppSettings().getDeletePagesItem().addActionListener(this);
		getAppSettings().getRotatePageItem().setActionCommand("RotatePages"); //$NON-NLS-1$
		getAppSettings().getRotatePageItem().addActionListener(this);
		getAppSettings().getReversePagesItem().setActionCommand("ReversePages"); //$NON-NLS-1$
		getAppSettings().getReversePagesItem().addActionListener(this);
		getAppSettings().getResetFieldsItem2().setActionCommand("CropPages");
		getAppSettings().getResetFieldsItem2().addActionListener(this);
		// The shared constant keeps this command in step with any other code that compares against
		// resizePageAction.
		getAppSettings().getRearrangeResizePagesItem().setActionCommand(resizePageAction);
		getAppSettings().getRearrangeResizePagesItem().addActionListener(this);
		getAppSettings().getImpositionMenu().setActionCommand("Imposition");
		getAppSettings().getImpositionMenu().addActionListener(this);
		getAppSettings().getTemplatesItem().setActionCommand("Templates");
		getAppSettings().getTemplatesItem().addActionListener(this);
		getAppSettings().getLabelPagesItem().setActionCommand( "LabelPages");
		getAppSettings().getLabelPagesItem().addActionListener(this);
		getAppSettings().getDragAndCropItem().setActionCommand("CropPage");
		getAppSettings().getDragAndCropItem().addActionListener(this);

		// Comments
		getAppSettings().getFlattenPageCommentsItem().setActionCommand("FlattenAnnots");
		getAppSettings().getFlattenPageCommentsItem().addActionListener(this);
		getAppSettings().getUnflattenCommentsItem().setActionCommand("UnflattenAnnots");
		getAppSettings().getUnflattenCommentsItem().addActionListener(this);

		// Object editing and side panes
		getAppSettings().getEditInteractiveObjectsItem().setActionCommand("editobjects"); //$NON-NLS-1$
		getAppSettings().getEditInteractiveObjectsItem().addActionListener(this);
		getAppSettings().getMyCommentsItem().setActionCommand("showtoolchest"); //$NON-NLS-1$
		getAppSettings().getMyCommentsItem().addActionListener(this);
		getAppSettings().getTaggedPdfItem().setActionCommand("showtags"); //$NON-NLS-1$
		getAppSettings().getTaggedPdfItem().addActionListener(this);
		getAppSettings().getContentItem().setActionCommand("showContentTree"); //$NON-NLS-1$
		getAppSettings().getContentItem().addActionListener(this);

		// Add content
		getAppSettings().getAddTextAnnotationItem().setActionCommand("ContentAddFreeText");
		getAppSettings().getAddTextAnnotationItem().addActionListener(this);
		getAppSettings().getAddImageAnnotationItem().setActionCommand("ContentAddImage");
		getAppSettings().getAddImageAnnotationItem().addActionListener(this);
		getAppSettings().getCircleItem2().setActionCommand("ContentAddCircle");
		getAppSettings().getCircleItem2().addActionListener(this);
		getAppSettings().getSquareItem2().setActionCommand("ContentAddSquare");
		getAppSettings().getSquareItem2().addActionListener(this);
		// The shared constant keeps this command in step with any other code that compares against
		// CONTENT_ADD_POLYLINE.
		getAppSettings().getPolylineItem2().setActionCommand(CONTENT_ADD_POLYLINE);
		getAppSettings().getPolylineItem2().addActionListener(this);
		getAppSettings().getPolygonItem2().setActionCommand("ContentAddPolygon");
		getAppSettings().getPolygonItem2().addActionListener(this);
		getAppSettings().getCloudItem2().setActionCommand("ContentAddCloud");
		getAppSettings().getCloudItem2().addActionListener(this);
		getAppSettings().getLineItem2().setActionCommand("ContentAddLine");
		getAppSettings().getLineItem2().addActionListener(this);
		getAppSettings().getArrowItem2().setActionCommand("ContentAddArrow");
		getAppSettings().getArrowItem2().addActionListener(this);
		getAppSettings().getPencilItem2().setActionCommand("ContentAddPencil");
		getAppSettings().getPencilItem2().addActionListener(this);

		getAppSettings().getEditContentTextItem().setActionCommand("ContentEdit1");
		getAppSettings().getEditContentTextItem().addActionListener(this);
		// The command suffix of each edit content item is the same bit value passed to
		// hasActionFlag: 1, 2, 4, 8 and 16.
		getAppSettings().getEditContentTextItem().setSelected(hasActionFlag(1));

		// The icon size depends on whether full screen is on. It is scaled for the screen DPI each
		// time an icon is built.
		int ribbonIconSize = getSettingsStore().getRecentFiles().getIconSize(getSettingsStore().isFullScreen());
		// Each selected item below sets the button icon in turn. If several flags are set, the
		// last one checked wins, and flag 16 takes precedence over the others.
		if (getAppSettings().getEditContentTextItem().isSelected()) {
			getAppSettings().getEditContentButton().setIcon(new ItemTypeIcon(CursorIcons.scaleByDpi(ribbonIconSize), 4));
		}

		getAppSettings().getEditContentImagesItem().setActionCommand("ContentEdit2");
		getAppSettings().getEditContentImagesItem().addActionListener(this);
		getAppSettings().getEditContentImagesItem().setSelected(hasActionFlag(2));
		if (getAppSettings().getEditContentImagesItem().isSelected()) {
			getAppSettings().getEditContentButton().setIcon(new ItemTypeIcon(CursorIcons.scaleByDpi(ribbonIconSize), 5));
		}

		getAppSettings().getEditContentPathItem().setActionCommand("ContentEdit4");
		getAppSettings().getEditContentPathItem().addActionListener(this);
		getAppSettings().getEditContentPathItem().setSelected(hasActionFlag(4));
		if (getAppSettings().getEditContentPathItem().isSelected()) {
			getAppSettings().getEditContentButton().setIcon(new ItemTypeIcon(CursorIcons.scaleByDpi(ribbonIconSize), 1));
		}

		getAppSettings().getEditContentShadesItem().setActionCommand("ContentEdit8");
		getAppSettings().getEditContentShadesItem().addActionListener(this);
		getAppSettings().getEditContentShadesItem().setSelected(hasActionFlag(8));
		if (getAppSettings().getEditContentShadesItem().isSelected()) {
			getAppSettings().getEditContentButton().setIcon(new ItemTypeIcon(CursorIcons.scaleByDpi(ribbonIconSize), 2));
		}

		getAppSettings().getEditContentTextAndImagesItem().setActionCommand("ContentEdit16");
		getAppSettings().getEditContentTextAndImagesItem().addActionListener(this);
		getAppSettings().getEditContentTextAndImagesItem().setSelected(hasActionFlag(16));
		if (getAppSettings().getEditContentTextAndImagesItem().isSelected()) {
			getAppSettings().getEditContentButton().setIcon(new ItemTypeIcon(CursorIcons.scaleByDpi(ribbonIconSize), 3));
		}

		// Edit content button
		getAppSettings().getEditContentButton().setActionCommand("ContentEdit" + getDocumentOptions().getEditContentMode());
		getAppSettings().getEditContentButton().addActionListener(this);

		// Edit content tool items, selected from the bits of the current mode
		getAppSettings().getTextToolItem().setActionCommand("ContentEdit1");
		getAppSettings().getTextToolItem().addActionListener(this);
		// A mode of 5 (binary 101) selects the text item (bit 1) and the path item (bit 4), but
		// not the images item (bit 2). These tool items follow the edit content mode, while the
		// menu items above follow hasActionFlag, so the two sets read separate sources.
		getAppSettings().getTextToolItem().setSelected((1 & Integer.valueOf(getDocumentOptions().getEditContentMode()).intValue()) > 0);

		getAppSettings().getImagesToolItem().setActionCommand("ContentEdit2");
		getAppSettings().getImagesToolItem().addActionListener(this);
		getAppSettings().getImagesToolItem().setSelected((2  & Integer.valueOf(getDocumentOptions().getEditContentMode()).intValue()) > 0);

		getAppSettings().getEditPathToolItem().setActionCommand("ContentEdit4");
		getAppSettings().getEditPathToolItem().addActionListener(this);
		getAppSettings().getEditPathToolItem().setSelected((4  & Integer.valueOf(getDocumentOptions().getEditContentMode()).intValue()) > 0);

		getAppSettings().getEditShadesToolItem().setActionCommand("ContentEdit8");
		getAppSettings().getEditShadesToolItem().addActionListener(this);
		getAppSettings().getEditShadesToolItem().setSelected((8  & Integer.valueOf(getDocumentOptions().getEditContentMode()).intValue()) > 0);

		getAppSettings().getEditTextAndImagesToolItem().setActionCommand("ContentEdit16");
		getAppSettings().getEditTextAndImagesToolItem().addActionListener(this);
		getAppSettings().getEditTextAndImagesToolItem().setSelected((0x10 & Integer.valueOf(getDocumentOptions().getEditContentMode()).intValue()) > 0);

		//
		// Redactions /////////
		//
		getAppSettings().getMarkForRedactionItem().setActionCommand("Redaction");
		getAppSettings().getMarkForRedactionItem().addActionListener(this);
		getAppSettings().getApplyAllRedactionsItem().setActionCommand("ApplyAllRedactions");
		getAppSettings().getApplyAllRedactionsItem().addActionListener(this);

		//
		// Batch menu
		//
		getAppSettings().getApplyHeaderBatchItem().setActionCommand("BatchHeader");
		getAppSettings().getApplyHeaderBatchItem().addActionListener(this);
		getAppSettings().getApplyWatermarkBatchItem().setActionCommand("BatchWatermark");
		getAppSettings().getApplyWatermarkBatchItem().addActionListener(this);
		getAppSettings().getPreflightBatchItem().setActionCommand("BatchPreflight"); //$NON-NLS-1$
		getAppSettings().getPreflightBatchItem().addActionListener(this);
		getAppSettings().getPrintBatchItem().setActionCommand("PrintBatch"); //$NON-NLS-1$
		getAppSettings().getPrintBatchItem().addActionListener(this);
		getAppSettings().getExtractImagesBatchItem().setActionCommand("ImageBatch"); //$NON-NLS-1$
		getAppSettings().getExtractImagesBatchItem().addActionListener(this);
		getAppSettings().getRasterizeBatchItem().setActionCommand("RasterizeBatch"); //$NON-NLS-1$
		getAppSettings().getRasterizeBatchItem().addActionListener(this);
		getAppSettings().getSetSecurityBatchItem().setActionCommand("SecureBatch"); //$NON-NLS-1$
		getAppSettings().getSetSecurityBatchItem().addActionListener(this);
		getAppSettings().getExtractTextBatchItem().setActionCommand("ExtractBatch"); //$NON-NLS-1$
		getAppSettings().getExtractTextBatchItem().addActionListener(this);
		getAppSettings().getBatchMergeItem().setActionCommand("BatchMerge"); //$NON-NLS-1$
		getAppSettings().getBatchMergeItem().addActionListener(this);
		getAppSettings().getBatchConvertItem().setActionCommand("BatchConvert"); //$NON-NLS-1$
		getAppSettings().getBatchConvertItem().addActionListener(this);
		getAppSettings().getCropPagesBatchItem().setActionCommand("BatchCrop");
		getAppSettings().getCropPagesBatchItem().addActionListener(this);
		getAppSettings().getResizePagesItem().setActionCommand("BatchResize");
		getAppSettings().getResizePagesItem().addActionListener(this);
		getAppSettings().getBatchSplitItem().setActionCommand("BatchSplit");
		getAppSettings().getBatchSplitItem().addActionListener(this);
		getAppSettings().getInitialViewBatchItem().setActionCommand( "BatchInitialView");
		getAppSettings().getInitialViewBatchItem().addActionListener(this);
		getAppSettings().getOcrBatchItem().setActionCommand( "BatchOCR");
		getAppSettings().getOcrBatchItem().addActionListener(this);
		getAppSettings().getPdfaBatchItem().setActionCommand( "BatchPDFA");
		getAppSettings().getPdfaBatchItem().addActionListener(this);
		getAppSettings().getSvgBatchItem().setActionCommand( "BatchSVG");
		getAppSettings().getSvgBatchItem().addActionListener(this);
		getAppSettings().getBatchExportFormItem().setActionCommand( "BatchExportForm");
		getAppSettings().getBatchExportFormItem().addActionListener(this);
		getAppSettings().getOptimizeItem().setActionCommand( "BatchOptimize");
		getAppSettings().getOptimizeItem().addActionListener(this);
		getAppSettings().getSignBatchItem().setActionCommand( "BatchSign");
		getAppSettings().getSignBatchItem().addActionListener(this);
		getAppSettings().getDeletePagesBatchItem().setActionCommand( "BatchDeletePages");
		getAppSettings().getDeletePagesBatchItem().addActionListener(this);
		getAppSettings().getRotatePageBatchItem().setActionCommand( "BatchRotatePages");
		getAppSettings().getRotatePageBatchItem().addActionListener(this);
		getAppSettings().getDeleteCommentsItem2().setActionCommand("BatchDeleteComments");
		getAppSettings().getDeleteCommentsItem2().addActionListener(this);
		getAppSettings().getFlattenAllCommentsItem().setActionCommand( "BatchFlattenComments");
		getAppSettings().getFlattenAllCommentsItem().addActionListener(this);
		getAppSettings().getExportCommentsBatchItem().setActionCommand("BatchExportComments");
		getAppSettings().getExportCommentsBatchItem().addActionListener(this);
		getAppSettings().getFlattenAllFieldsBatchItem().setActionCommand("BatchFlattenFields");
		getAppSettings().getFlattenAllFieldsBatchItem().addActionListener(this);
		getAppSettings().getCropPagesMenu().setActionCommand("BatchResetFields");
		getAppSettings().getCropPagesMenu().addActionListener(this);

		//
		// Security menu
		//
		getAppSettings().getDocumentSecurityItem2().setActionCommand("Security"); //$NON-NLS-1$
		getAppSettings().getDocumentSecurityItem2().addActionListener(this);
		getAppSettings().getTrustedCertificatesItem().setActionCommand("TrustedCerts"); //$NON-NLS-1$
		getAppSettings().getTrustedCertificatesItem().addActionListener(this);
		getAppSettings().getDigitalIdsItem().setActionCommand("DigitalIDs"); //$NON-NLS-1$
		getAppSettings().getDigitalIdsItem().addActionListener(this);
		getAppSettings().getTimestampServersItem().setActionCommand("TimestampServers"); //$NON-NLS-1$
		getAppSettings().getTimestampServersItem().addActionListener(this);

		getAppSettings().getSignDocumentItem().setActionCommand("SignDocument"); //$NON-NLS-1$
		getAppSettings().getSignDocumentItem().addActionListener(this);
		getAppSettings().getVisibleSignatureItem().setActionCommand("CertifyDocumentVisible");
		getAppSettings().getVisibleSignatureItem().addActionListener(this);
		getAppSettings().getInvisibleSignatureItem().setActionCommand("CertifyDocumentInvisible");
		getAppSettings().getInvisibleSignatureItem().addActionListener(this);

		// Add signature field item; the signature tool defaults are turned off while it runs
		getAppSettings().getAddSignatureFieldItem().setActionCommand(CommandIds.SIGN_DOCUMENT);		
		// This item does not use this class as its listener, so the SIGN_DOCUMENT command from it
		// never reaches this class's actionPerformed. It goes to the form field helper instead.
		getAppSettings().getAddSignatureFieldItem().addActionListener(new ActionListener() {		
			@Override		
			public void actionPerformed(ActionEvent e) {		
				// The signature tool defaults are off only for the length of the helper call. The
				// earlier state is put back afterwards, whether it was on or off.
				boolean flag = SignatureToolDefaults.isEnabled();		
				SignatureToolDefaults.setEnabled(false);		
				getFormFieldHelper().actionPerformed(e);		
				SignatureToolDefaults.setEnabled(flag);		
			}		
		});		

		getAppSettings().getMediaButton().setActionCommand("Image");
		getAppSettings().getMediaButton().addActionListener(this);
		getAppSettings().getAttachFileMediaItem().setActionCommand("AttachFile"); //$NON-NLS-1$
		getAppSettings().getAttachFileMediaItem().addActionListener(this);
		getAppSettings().getAttachFileAnnotationMediaItem().setActionCommand("AttachFileAnnot"); //$NON-NLS-1$
		getAppSettings().getAttachFileAnnotationMediaItem().addActionListener(this);
		getAppSettings().getImageMediaItem().setActionCommand("Image");
		getAppSettings().getImageMediaItem().addActionListener(this);
		getAppSettings().getLinkMediaItem().setActionCommand("Link");
		getAppSettings().getLinkMediaItem().addActionListener(this);
		getAppSettings().getSoundMediaItem().setActionCommand("Sound");
		getAppSettings().getSoundMediaItem().addActionListener(this);

		// The sign button, the digital IDs button item and the sign document item all send
		// "SignDocument".
		getAppSettings().getSignDocumentButton().setActionCommand("SignDocument"); //$NON-NLS-1$
		getAppSettings().getSignDocumentButton().addActionListener(this);

		getAppSettings().getDigitalIdsButtonItem().setActionCommand("SignDocument"); //$NON-NLS-1$
		getAppSettings().getDigitalIdsButtonItem().addActionListener(this);

		getAppSettings().getScanPdfButton().setActionCommand("ScanDefault"); //$NON-NLS-1$
		getAppSettings().getScanPdfButton().addActionListener(this);

		getAppSettings().getCropPagesButton().setActionCommand("CropPage");
		getAppSettings().getCropPagesButton().addActionListener(this);

		getAppSettings().getEmailPdfButton().setActionCommand("Email"); //$NON-NLS-1$
		getAppSettings().getEmailPdfButton().addActionListener(this);
		getAppSettings().getAttachFileButton().setActionCommand("AttachFile"); //$NON-NLS-1$
		getAppSettings().getAttachFileButton().addActionListener(this);
		getAppSettings().getAttachFileAnnotationButton().setActionCommand("AttachFileAnnot"); //$NON-NLS-1$
		getAppSettings().getAttachFileAnnotationButton().addActionListener(this);

		getAppSettings().getEmailItem().setActionCommand("Email"); //$NON-NLS-1$
		getAppSettings().getEmailItem().addActionListener(this);

		getAppSettings().getTagArtifactItem().setActionCommand("TagArtifact");
		getAppSettings().getTagArtifactItem().addActionListener(this);

		getAppSettings().getSignXodoSignItem().setActionCommand("XodoSignSign");
		getAppSettings().getSignXodoSignItem().addActionListener(this);

		getAppSettings().getEmailXodoSignItem().setActionCommand("XodoSignEmail");
		getAppSettings().getEmailXodoSignItem().addActionListener(this);

		getAppSettings().getLogOutItem().setActionCommand("XodoSignLogout");
		getAppSettings().getLogOutItem().addActionListener(this);

		// The one flag drives both the menu layout's sign feature and the log out item, so the two
		// stay in step. The log out item is updated even when there is no menu layout.
		boolean sign = !SignHelper.isAvailable();
		if(getMenuLayout() != null) {
			getMenuLayout().setSignFeatureVisible(sign);
		}
		getAppSettings().getLogOutItem().setVisible(sign);

		// Shared by the ten add-content items below. A right click on one of them opens the tool
		// popup instead of running the command.
		MouseAdapter ma = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The popup trigger is checked on both press and release, because platforms differ
				// on which of the two events carries it.
				if (e.isPopupTrigger())
					showPopupMenu(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger())
					showPopupMenu(e);
			}

			private void showPopupMenu(MouseEvent e) {
				// The listener must only be added to JMenuItem sources, or this cast fails.
				JMenuItem mnu = (JMenuItem) e.getSource();
				String command = mnu.getActionCommand();

				// The tool's command is appended. For example, the circle item gives
				// "ToolPropertiesContentAddCircle" and "ToolStickyContentAddCircle".
				ribbonFrame.getRibbonTab().getToolbar().getPropertiesItem().setActionCommand("ToolProperties"+command);
				ribbonFrame.getRibbonTab().getToolbar().getStickyItem().setVisible(true);
				ribbonFrame.getRibbonTab().getToolbar().getStickyItem().setActionCommand("ToolSticky"+command);
				// The sticky item's check mark shows whether the tool is currently enabled for
				// this command.
				ribbonFrame.getRibbonTab().getToolbar().getStickyItem().setSelected(ViewerController.isToolEnabled(command));

				// This is a substring match, so any command containing "ContentAddImage" gets the
				// properties-only popup.
				if (command.contains("ContentAddImage")) {
					JPopupMenu popupMenu = new JPopupMenu();
					// A Swing component has only one parent, so adding the properties item here
					// takes it out of the toolbar popup menu.
					popupMenu.add(ribbonFrame.getRibbonTab().getToolbar().getPropertiesItem());

					// The event position is relative to the menu item, and adding the item's own
					// position converts it to parent coordinates. For example, an item at x=40
					// clicked at x=10 opens the popup at x=50.
					popupMenu.show(mnu.getParent(), mnu.getX() + e.getX(), mnu.getY() + e.getY());
				} else {
					// Every tool except the image tool uses the shared toolbar popup, which
					// includes the sticky item made visible above.
					ribbonFrame.getRibbonTab().getToolbar().getPopupMenu().show(mnu.getParent(), mnu.getX() + e.getX(), mnu.getY() + e.getY());
				}				
			}
		};

		getAppSettings().getAddTextAnnotationItem().addMouseListener(ma);
		getAppSettings().getAddImageAnnotationItem().addMouseListener(ma);
		getAppSettings().getCircleItem2().addMouseListener(ma);
		getAppSettings().getSquareItem2().addMouseListener(ma);
		getAppSettings().getPolylineItem2().addMouseListener(ma);
		getAppSettings().getPolygonItem2().addMouseListener(ma);
		getAppSettings().getCloudItem2().addMouseListener(ma);
		getAppSettings().getLineItem2().addMouseListener(ma);
		getAppSettings().getArrowItem2().addMouseListener(ma);
		getAppSettings().getPencilItem2().addMouseListener(ma);

		// Setting the command after adding the listener works, because the command is read only
		// when the event fires.
		getAppSettings().getCompareSideBySideItem().addActionListener(this);
		getAppSettings().getCompareSideBySideItem().setActionCommand("CompareSideBySide");
		getAppSettings().getSplitViewItem().addActionListener(this);
		getAppSettings().getSplitViewItem().setActionCommand("CompareSplitView");
		getAppSettings().getCompareOverlayItem().addActionListener(this);
		getAppSettings().getCompareOverlayItem().setActionCommand("CompareLayers");	
	}
}
