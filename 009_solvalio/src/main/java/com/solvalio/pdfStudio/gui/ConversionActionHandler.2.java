package com.solvalio.pdfStudio.gui;

import com.solvalio.annotation.AnnotationToolHost;
import com.solvalio.annotation.AnnotationToolPanel;
import com.solvalio.annotation.listeners.AnnotationListener;
import com.solvalio.components.ExtendedToolPanel;
import com.solvalio.components.events.ComponentEventListener;
import com.solvalio.pdf.changes.DocumentChangeListener;
import com.solvalio.pdf.events.DocumentEventListener;
import com.solvalio.pdf.util.TextUtil;
import com.solvalio.pdfStudio.forms.FormEditor;
import com.solvalio.pdfStudio.forms.state.FormEditState;
import com.solvalio.pdfStudio.gui.ribbon.ToolRibbonTab;
import com.solvalio.pdfStudioViewer.gui.PageTabs;
import com.solvalio.jb.icons.IconBase;

import java.awt.Component;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;

/**
 * Registers the main frame's menu items and toolbar buttons under action commands and sends most
 * of their events to this handler. Once an event arrives, only its command string tells the
 * sources apart. Components that share a command therefore produce the same event: the Image
 * import item, the Image tool item and both Image buttons all send "Image".
 */
public class ConversionActionHandler extends PageTabs implements AnnotationToolHost, DropTargetListener, PropertyChangeListener, MouseListener, TaskHost, AnnotationListener, DocumentEventListener, DocumentChangeListener, ComponentEventListener, AppContext {
	/**
	 * Swing does not remove duplicate listeners, so each addActionListener call here adds one more
	 * listener. If this runs twice on the same frame, every wired item fires its handler twice,
	 * and each button in the wrapper loop gets a second forwarding listener.
	 */
	@Override
	protected void wireActions() {
		// The inherited wiring runs first, and everything below is added on top of it.
		super.wireActions();
		
		// The getters below return the frame's menu items and buttons. The frame's components are
		// initialized before any of them is read.
		getMainFrame().initComponents();
		
		// The toolbar buttons are rewired only when no external action handler is set. When one is
		// set, their existing listeners stay as they are.
		if (externalActionHandler == null) {
			// The annotation tool panel must be an ExtendedToolPanel, or this cast throws
			// ClassCastException. A null entry in the array throws NullPointerException in the
			// loop.
			AbstractButton[] buttons = { getToolbarController().getAnnotationToolPanel().getPrimaryToolButton(), getToolbarController().getAnnotationToolPanel().getSecondaryToolButton(), getToolbarController().getAnnotationToolPanel().getToolMenuButton(), getToolbarController().getAnnotationToolPanel().getToolOptionsButton(),
					getToolbarController().getAnnotationToolPanel().getToolSettingsButton(), getToolbarController().getAnnotationToolPanel().getToolPaletteButton(), getToolbarController().getPageToolPanel().getPageToolButton(), ((ExtendedToolPanel) getToolbarController().getAnnotationToolPanel()).getExtraToolButton() };
	
			// route these buttons through a wrapper instead of the controller itself
			for (AbstractButton button : buttons) {
				// Swing ignores removing a listener that was never added. A button that did not
				// have the controller attached still gets the forwarding listener below.
				button.removeActionListener(getToolbarController());
				// The forwarding listener is a separate object. A later
				// removeActionListener(getToolbarController()) therefore does not detach it.
				button.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent ae) {
						// The controller is looked up at event time rather than when the button is
						// wired. If getToolbarController() returns a different object later, that
						// object receives the event.
						getToolbarController().actionPerformed(ae);
					}
				});
			}
		}
		
		// create
		getMainFrame().getCreateNewItem().setActionCommand("CreateNew");
		getMainFrame().getCreateNewItem().addActionListener(this);
		getMainFrame().getCreateFromFileItem().setActionCommand("CreateFromFile");
		getMainFrame().getCreateFromFileItem().addActionListener(this);
		getMainFrame().getBatchMergeOpenItem().setActionCommand("BatchMergeOpen");
		getMainFrame().getBatchMergeOpenItem().addActionListener(this);

		getMainFrame().getReduceFileSizeItem().setActionCommand("ReduceFileSize");
		getMainFrame().getReduceFileSizeItem().addActionListener(this);
		getMainFrame().getSaveAsPdfA1bItem().setActionCommand("SaveAsPDFA1B");
		getMainFrame().getSaveAsPdfA1bItem().addActionListener(this);
		getMainFrame().getSaveAsPdfA2bItem().setActionCommand("SaveAsPDFA2B");
		getMainFrame().getSaveAsPdfA2bItem().addActionListener(this);
		getMainFrame().getSaveAsPdfA3bItem().setActionCommand("SaveAsPDFA3B");
		getMainFrame().getSaveAsPdfA3bItem().addActionListener(this);
		// The toolbar buttons reuse the same commands as the Save As PDF/A menu items above, so
		// the button and the item for a level produce the same event.
		getMainFrame().getSaveAsPdfA1bButton().setActionCommand("SaveAsPDFA1B");
		getMainFrame().getSaveAsPdfA1bButton().addActionListener(this);
		getMainFrame().getSaveAsPdfA2bButton().setActionCommand("SaveAsPDFA2B");
		getMainFrame().getSaveAsPdfA2bButton().addActionListener(this);
		getMainFrame().getSaveAsPdfA3bButton().setActionCommand("SaveAsPDFA3B");
		getMainFrame().getSaveAsPdfA3bButton().addActionListener(this);
		getMainFrame().getSaveAsLinearizedItem().setActionCommand("SaveAsLinearized");
		getMainFrame().getSaveAsLinearizedItem().addActionListener(this);
		getMainFrame().getSaveAsSvgItem().setActionCommand("SaveAsSVG");
		getMainFrame().getSaveAsSvgItem().addActionListener(this);
		getMainFrame().getSaveAsWordItem().setActionCommand("SaveAsWord");
		getMainFrame().getSaveAsWordItem().addActionListener(this);
		getMainFrame().getOptimizePdfItem().setActionCommand("OptimizePDF");
		getMainFrame().getOptimizePdfItem().addActionListener(this);
		getMainFrame().getAuditItem().setActionCommand("Audit");
		getMainFrame().getAuditItem().addActionListener(this);
		getMainFrame().getExtractTextItem().setActionCommand("ExtractText");
		getMainFrame().getExtractTextItem().addActionListener(this);
		getMainFrame().getPerformOcrItem().setActionCommand("PerformOCR");
		getMainFrame().getPerformOcrItem().addActionListener(this);
		getMainFrame().getSanitizeItem().setActionCommand("Sanitize");
		getMainFrame().getSanitizeItem().addActionListener(this);
		getMainFrame().getExportImagesJpegItem().setActionCommand("ExportImagesJPEG");
		getMainFrame().getExportImagesJpegItem().addActionListener(this);
		getMainFrame().getExportImagesPngItem().setActionCommand("ExportImagesPNG");
		getMainFrame().getExportImagesPngItem().addActionListener(this);
		getMainFrame().getExportImagesGifItem().setActionCommand("ExportImagesGIF");
		getMainFrame().getExportImagesGifItem().addActionListener(this);
		getMainFrame().getExportImagesTiffItem().setActionCommand("ExportImagesTIFF");
		getMainFrame().getExportImagesTiffItem().addActionListener(this);
		getMainFrame().getRasterizePdfItem().setActionCommand("RasterizePDF");
		getMainFrame().getRasterizePdfItem().addActionListener(this);
		getMainFrame().getExportAllImagesItem().setActionCommand("ExportAllImages");
		getMainFrame().getExportAllImagesItem().addActionListener(this);

		// import
		getMainFrame().getImportImagesItem().setActionCommand("ImportImages");
		getMainFrame().getImportImagesItem().addActionListener(this);
		// "Image" is also used by the image tool item and the image buttons further down.
		getMainFrame().getImageItem().setActionCommand("Image");
		getMainFrame().getImageItem().addActionListener(this);
		getMainFrame().getImportFormFdfItem().setActionCommand("ImportFormFDF");
		getMainFrame().getImportFormFdfItem().addActionListener(this);
		getMainFrame().getImportFormXfdfItem().setActionCommand("ImportFormXFDF");
		getMainFrame().getImportFormXfdfItem().addActionListener(this);
		getMainFrame().getImportFormXdpItem().setActionCommand("ImportFormXDP");
		getMainFrame().getImportFormXdpItem().addActionListener(this);

		// export
		getMainFrame().getExportFormXdpItem().setActionCommand("ExportFormXDP");
		getMainFrame().getExportFormXdpItem().addActionListener(this);
		getMainFrame().getExportFormFdfItem().setActionCommand("ExportFormFDF");
		getMainFrame().getExportFormFdfItem().addActionListener(this);
		getMainFrame().getExportFormXfdfItem().setActionCommand("ExportFormXFDF");
		getMainFrame().getExportFormXfdfItem().addActionListener(this);
		getMainFrame().getExportFormXmlItem().setActionCommand("ExportFormXML");
		getMainFrame().getExportFormXmlItem().addActionListener(this);
		getMainFrame().getExportFormCsvItem().setActionCommand("ExportFormCSV");
		getMainFrame().getExportFormCsvItem().addActionListener(this);
		getMainFrame().getExportFormTextItem().setActionCommand("ExportFormText");
		getMainFrame().getExportFormTextItem().addActionListener(this);

		// comments
		getMainFrame().getImportAnnotsFdfItem().setActionCommand("ImportAnnotsFDF");
		getMainFrame().getImportAnnotsFdfItem().addActionListener(this);
		getMainFrame().getImportAnnotsXfdfItem().setActionCommand("ImportAnnotsXFDF");
		getMainFrame().getImportAnnotsXfdfItem().addActionListener(this);
		getMainFrame().getImportAnnotsPdfItem().setActionCommand("ImportAnnotsPDF");
		getMainFrame().getImportAnnotsPdfItem().addActionListener(this);
		getMainFrame().getExportAnnotsFdfItem().setActionCommand("ExportAnnotsFDF");
		getMainFrame().getExportAnnotsFdfItem().addActionListener(this);
		getMainFrame().getExportAnnotsXfdfItem().setActionCommand("ExportAnnotsXFDF");
		getMainFrame().getExportAnnotsXfdfItem().addActionListener(this);
		getMainFrame().getExportAnnotsTextItem().setActionCommand("ExportAnnotsText");
		getMainFrame().getExportAnnotsTextItem().addActionListener(this);
		getMainFrame().getExportAnnotsXmlItem().setActionCommand("ExportAnnotsXML");
		getMainFrame().getExportAnnotsXmlItem().addActionListener(this);
		getMainFrame().getExportAnnotsCsvItem().setActionCommand("ExportAnnotsCSV");
		getMainFrame().getExportAnnotsCsvItem().addActionListener(this);
		getMainFrame().getExportAnnotsPdfItem().setActionCommand("ExportAnnotsPDF");
		getMainFrame().getExportAnnotsPdfItem().addActionListener(this);
		getMainFrame().getExportHighlightedTextItem().setActionCommand("ExportHighlightedText");
		getMainFrame().getExportHighlightedTextItem().addActionListener(this);

		// form fields
		getMainFrame().getFlattenFieldsItem().setActionCommand("FlattenFields");
		getMainFrame().getFlattenFieldsItem().addActionListener(this);
		getMainFrame().getSetCalcOrderItem().setActionCommand("SetCalcOrder");
		getMainFrame().getSetCalcOrderItem().addActionListener(this);
		getMainFrame().getEditFieldsItem().setActionCommand("EditFields");
		getMainFrame().getEditFieldsItem().addActionListener(this);
		getMainFrame().getCloseFormEditingItem().setActionCommand("CloseFormEditing");
		getMainFrame().getCloseFormEditingItem().addActionListener(this);
		getMainFrame().getShowTabNumbersItem().setActionCommand("ShowTabNumbers");
		getMainFrame().getShowTabNumbersItem().addActionListener(this);

		getMainFrame().getAttachFileItem().setActionCommand("AttachFile");
		getMainFrame().getAttachFileItem().addActionListener(this);
		getMainFrame().getAttachFileAnnotItem().setActionCommand("AttachFileAnnot");
		getMainFrame().getAttachFileAnnotItem().addActionListener(this);
		getMainFrame().getDistanceItem().setActionCommand("Distance");
		getMainFrame().getDistanceItem().addActionListener(this);
		getMainFrame().getPerimeterItem().setActionCommand("Perimeter");
		getMainFrame().getPerimeterItem().addActionListener(this);
		getMainFrame().getAreaItem().setActionCommand("Area");
		getMainFrame().getAreaItem().addActionListener(this);
		getMainFrame().getCalibrateScaleItem().setActionCommand("CalibrateScale");
		getMainFrame().getCalibrateScaleItem().addActionListener(this);
		getMainFrame().getLinkItem().setActionCommand("Link");
		getMainFrame().getLinkItem().addActionListener(this);
		getMainFrame().getAutoCreateLinkItem().setActionCommand("AutoCreateLink");
		getMainFrame().getAutoCreateLinkItem().addActionListener(this);
		getMainFrame().getRemoveAllLinksItem().setActionCommand("RemoveAllLinks");
		getMainFrame().getRemoveAllLinksItem().addActionListener(this);
		getMainFrame().getSoundItem().setActionCommand("Sound");
		getMainFrame().getSoundItem().addActionListener(this);
		getMainFrame().getImageToolItem().setActionCommand("Image");
		getMainFrame().getImageToolItem().addActionListener(this);

		// help
		getMainFrame().getShowHelpItem().setActionCommand("ShowHelp");
		getMainFrame().getShowHelpItem().addActionListener(this);
		getMainFrame().getShowKbItem().setActionCommand("ShowKB");
		getMainFrame().getShowKbItem().addActionListener(this);
		getMainFrame().getSupportItem().setActionCommand("Support");
		getMainFrame().getSupportItem().addActionListener(this);
		getMainFrame().getLicenseItem().setActionCommand("License");
		getMainFrame().getLicenseItem().addActionListener(this);

		getMainFrame().getOutputPreviewItem().setActionCommand("OutputPreview");
		getMainFrame().getOutputPreviewItem().addActionListener(this);

		// These commands contain '/', ':' and spaces. Anything that compares them must use exactly
		// these strings.
		getMainFrame().getPdfUaItem().setActionCommand("PDF/UA");
		getMainFrame().getPdfUaItem().addActionListener(this);
		getMainFrame().getPdfA1aItem().setActionCommand("PDF/A-1a");
		getMainFrame().getPdfA1aItem().addActionListener(this);
		getMainFrame().getPdfA1bItem().setActionCommand("PDF/A-1b");
		getMainFrame().getPdfA1bItem().addActionListener(this);
		getMainFrame().getPdfA2bItem().setActionCommand("PDF/A-2b");
		getMainFrame().getPdfA2bItem().addActionListener(this);
		getMainFrame().getPdfA2uItem().setActionCommand("PDF/A-2u");
		getMainFrame().getPdfA2uItem().addActionListener(this);
		getMainFrame().getPdfA3bItem().setActionCommand("PDF/A-3b");
		getMainFrame().getPdfA3bItem().addActionListener(this);
		getMainFrame().getPdfA3bZugferdItem().setActionCommand("PDF/A-3b ZUGFeRD");
		getMainFrame().getPdfA3bZugferdItem().addActionListener(this);
		getMainFrame().getPdfX1a2001Item().setActionCommand("PDF/X-1a:2001");
		getMainFrame().getPdfX1a2001Item().addActionListener(this);
		getMainFrame().getPdfX1a2003Item().setActionCommand("PDF/X-1a:2003");
		getMainFrame().getPdfX1a2003Item().addActionListener(this);
		getMainFrame().getPdfX3_2002Item().setActionCommand("PDF/X-3:2002");
		getMainFrame().getPdfX3_2002Item().addActionListener(this);
		getMainFrame().getPdfX3_2003Item().setActionCommand("PDF/X-3:2003");
		getMainFrame().getPdfX3_2003Item().addActionListener(this);

		// pages
		getMainFrame().getAddBlankPageItem().setActionCommand("AddBlankPage");
		getMainFrame().getAddBlankPageItem().addActionListener(this);
		getMainFrame().getInsertPagesItem().setActionCommand("InsertPages");
		getMainFrame().getInsertPagesItem().addActionListener(this);
		getMainFrame().getCreateBookmarkItem().setActionCommand("CreateBookmark");
		getMainFrame().getCreateBookmarkItem().addActionListener(this);
		getMainFrame().getAutoCreateBookmarkItem().setActionCommand("AutoCreateBookmark");
		getMainFrame().getAutoCreateBookmarkItem().addActionListener(this);
		getMainFrame().getAppendSingleDocumentItem().setActionCommand("AppendSingleDocument");
		getMainFrame().getAppendSingleDocumentItem().addActionListener(this);
		getMainFrame().getExtractPagesItem().setActionCommand("ExtractPages");
		getMainFrame().getExtractPagesItem().addActionListener(this);
		getMainFrame().getReplacePagesItem().setActionCommand("ReplacePages");
		getMainFrame().getReplacePagesItem().addActionListener(this);
		getMainFrame().getDeletePagesItem().setActionCommand("DeletePages");
		getMainFrame().getDeletePagesItem().addActionListener(this);
		getMainFrame().getRotatePagesItem().setActionCommand("RotatePages");
		getMainFrame().getRotatePagesItem().addActionListener(this);
		getMainFrame().getReversePagesItem().setActionCommand("ReversePages");
		getMainFrame().getReversePagesItem().addActionListener(this);
		getMainFrame().getCropPagesItem().setActionCommand("CropPages");
		getMainFrame().getCropPagesItem().addActionListener(this);
		getMainFrame().getResizePageItem().setActionCommand("ResizePage");
		getMainFrame().getResizePageItem().addActionListener(this);
		getMainFrame().getImpositionItem().setActionCommand("Imposition");
		getMainFrame().getImpositionItem().addActionListener(this);
		getMainFrame().getTemplatesItem().setActionCommand("Templates");
		getMainFrame().getTemplatesItem().addActionListener(this);
		getMainFrame().getLabelPagesItem().setActionCommand("LabelPages");
		getMainFrame().getLabelPagesItem().addActionListener(this);
		getMainFrame().getCropPageItem().setActionCommand("CropPage");
		getMainFrame().getCropPageItem().addActionListener(this);

		getMainFrame().getFlattenAnnotsItem().setActionCommand("FlattenAnnots");
		getMainFrame().getFlattenAnnotsItem().addActionListener(this);
		getMainFrame().getFlattenPageAnnotsItem().setActionCommand("FlattenPageAnnots");
		getMainFrame().getFlattenPageAnnotsItem().addActionListener(this);

		// edit
		getMainFrame().getEditObjectsItem().setActionCommand("editobjects");
		getMainFrame().getEditObjectsItem().addActionListener(this);
		getMainFrame().getShowToolChestItem().setActionCommand("showtoolchest");
		getMainFrame().getShowToolChestItem().addActionListener(this);
		getMainFrame().getShowTagsItem().setActionCommand("showtags");
		getMainFrame().getShowTagsItem().addActionListener(this);
		getMainFrame().getContentEdit18Item().setActionCommand("ContentEdit18");
		getMainFrame().getContentEdit18Item().addActionListener(this);
		// each mode is selected when it matches the stored content edit mode
		getMainFrame().getContentEditItem().setActionCommand("ContentEdit");
		getMainFrame().getContentEditItem().addActionListener(this);
		// The compared string is "ContentEdit" followed by the stored mode. For a stored mode of 4
		// it is "ContentEdit4", which is matched against each item's own command.
		getMainFrame().getContentEditItem().setSelected(TextUtil.matches("ContentEdit", "ContentEdit" + getViewerSettings().getContentEditMode()));
		getMainFrame().getContentEdit1Item().setActionCommand("ContentEdit1");
		getMainFrame().getContentEdit1Item().addActionListener(this);
		getMainFrame().getContentEdit1Item().setSelected(TextUtil.matches("ContentEdit1", "ContentEdit" + getViewerSettings().getContentEditMode()));
		// the split button shows the icon of the selected mode
		if (getMainFrame().getContentEdit1Item().isSelected()) {
			// The item's icon must be an IconBase, or the cast throws. A null icon fails at
			// tinted(). The tint comes from the current theme, so the split button's icon matches
			// the theme in effect when this runs.
			getMainFrame().getContentEditSplitButton().setIcon(((IconBase) getMainFrame().getContentEdit1Item().getIcon()).tinted(getDocumentView().getIconTheme().getTint(getDocumentView().getThemeName())));
		}
		getMainFrame().getContentEdit2Item().setActionCommand("ContentEdit2");
		getMainFrame().getContentEdit2Item().addActionListener(this);
		getMainFrame().getContentEdit2Item().setSelected(TextUtil.matches("ContentEdit2", "ContentEdit" + getViewerSettings().getContentEditMode()));
		// Each selected mode overwrites the split button's icon. If more than one matched, the
		// last one checked wins. The plain "ContentEdit" mode has no branch, so in that mode the
		// button keeps the icon it already has.
		if (getMainFrame().getContentEdit2Item().isSelected()) {
			getMainFrame().getContentEditSplitButton().setIcon(((IconBase) getMainFrame().getContentEdit2Item().getIcon()).tinted(getDocumentView().getIconTheme().getTint(getDocumentView().getThemeName())));
		}
		getMainFrame().getContentEdit4Item().setActionCommand("ContentEdit4");
		getMainFrame().getContentEdit4Item().addActionListener(this);
		getMainFrame().getContentEdit4Item().setSelected(TextUtil.matches("ContentEdit4", "ContentEdit" + getViewerSettings().getContentEditMode()));
		if (getMainFrame().getContentEdit4Item().isSelected()) {
			getMainFrame().getContentEditSplitButton().setIcon(((IconBase) getMainFrame().getContentEdit4Item().getIcon()).tinted(getDocumentView().getIconTheme().getTint(getDocumentView().getThemeName())));
		}
		getMainFrame().getContentEdit8Item().setActionCommand("ContentEdit8");
		getMainFrame().getContentEdit8Item().addActionListener(this);
		getMainFrame().getContentEdit8Item().setSelected(TextUtil.matches("ContentEdit8", "ContentEdit" + getViewerSettings().getContentEditMode()));
		if (getMainFrame().getContentEdit8Item().isSelected()) {
			getMainFrame().getContentEditSplitButton().setIcon(((IconBase) getMainFrame().getContentEdit8Item().getIcon()).tinted(getDocumentView().getIconTheme().getTint(getDocumentView().getThemeName())));
		}
		getMainFrame().getContentEdit18MenuItem().setActionCommand("ContentEdit18");
		getMainFrame().getContentEdit18MenuItem().addActionListener(this);
		// The split button's command comes from the mode stored when this runs. Clicking it sends
		// the same command as the item for that mode.
		getMainFrame().getContentEditSplitButton().setActionCommand("ContentEdit" + getViewerSettings().getContentEditMode());
		getMainFrame().getContentEditSplitButton().addActionListener(this);
		// The menu copies of the content edit modes take their selection from the same stored mode
		// as the toolbar items above, so both start out agreeing. Only the toolbar items change
		// the split button's icon.
		getMainFrame().getContentEditMenuItem().setActionCommand("ContentEdit");
		getMainFrame().getContentEditMenuItem().addActionListener(this);
		getMainFrame().getContentEditMenuItem().setSelected(TextUtil.matches("ContentEdit", "ContentEdit" + getViewerSettings().getContentEditMode()));
		getMainFrame().getContentEdit1MenuItem().setActionCommand("ContentEdit1");
		getMainFrame().getContentEdit1MenuItem().addActionListener(this);
		getMainFrame().getContentEdit1MenuItem().setSelected(TextUtil.matches("ContentEdit1", "ContentEdit" + getViewerSettings().getContentEditMode()));
		getMainFrame().getContentEdit2MenuItem().setActionCommand("ContentEdit2");
		getMainFrame().getContentEdit2MenuItem().addActionListener(this);
		getMainFrame().getContentEdit2MenuItem().setSelected(TextUtil.matches("ContentEdit2", "ContentEdit" + getViewerSettings().getContentEditMode()));
		getMainFrame().getContentEdit4MenuItem().setActionCommand("ContentEdit4");
		getMainFrame().getContentEdit4MenuItem().addActionListener(this);
		getMainFrame().getContentEdit4MenuItem().setSelected(TextUtil.matches("ContentEdit4", "ContentEdit" + getViewerSettings().getContentEditMode()));
		getMainFrame().getContentEdit8MenuItem().setActionCommand("ContentEdit8");
		getMainFrame().getContentEdit8MenuItem().addActionListener(this);
		getMainFrame().getContentEdit8MenuItem().setSelected(TextUtil.matches("ContentEdit8", "ContentEdit" + getViewerSettings().getContentEditMode()));

		// redaction
		getMainFrame().getRedactionItem().setActionCommand("Redaction");
		getMainFrame().getRedactionItem().addActionListener(this);
		getMainFrame().getApplyAllRedactionsItem().setActionCommand("ApplyAllRedactions");
		getMainFrame().getApplyAllRedactionsItem().addActionListener(this);

		// batches
		getMainFrame().getBatchHeaderItem().setActionCommand("BatchHeader");
		getMainFrame().getBatchHeaderItem().addActionListener(this);
		getMainFrame().getBatchWatermarkItem().setActionCommand("BatchWatermark");
		getMainFrame().getBatchWatermarkItem().addActionListener(this);
		getMainFrame().getBatchPreflightItem().setActionCommand("BatchPreflight");
		getMainFrame().getBatchPreflightItem().addActionListener(this);
		getMainFrame().getPrintBatchItem().setActionCommand("PrintBatch");
		getMainFrame().getPrintBatchItem().addActionListener(this);
		getMainFrame().getImageBatchItem().setActionCommand("ImageBatch");
		getMainFrame().getImageBatchItem().addActionListener(this);
		getMainFrame().getRasterizeBatchItem().setActionCommand("RasterizeBatch");
		getMainFrame().getRasterizeBatchItem().addActionListener(this);
		getMainFrame().getSecureBatchItem().setActionCommand("SecureBatch");
		getMainFrame().getSecureBatchItem().addActionListener(this);
		getMainFrame().getExtractBatchItem().setActionCommand("ExtractBatch");
		getMainFrame().getExtractBatchItem().addActionListener(this);
		getMainFrame().getBatchMergeItem().setActionCommand("BatchMerge");
		getMainFrame().getBatchMergeItem().addActionListener(this);
		getMainFrame().getBatchConvertItem().setActionCommand("BatchConvert");
		getMainFrame().getBatchConvertItem().addActionListener(this);
		getMainFrame().getBatchCropItem().setActionCommand("BatchCrop");
		getMainFrame().getBatchCropItem().addActionListener(this);
		getMainFrame().getBatchResizeItem().setActionCommand("BatchResize");
		getMainFrame().getBatchResizeItem().addActionListener(this);
		getMainFrame().getBatchSplitItem().setActionCommand("BatchSplit");
		getMainFrame().getBatchSplitItem().addActionListener(this);
		getMainFrame().getBatchInitialViewItem().setActionCommand("BatchInitialView");
		getMainFrame().getBatchInitialViewItem().addActionListener(this);
		getMainFrame().getBatchOcrItem().setActionCommand("BatchOCR");
		getMainFrame().getBatchOcrItem().addActionListener(this);
		getMainFrame().getBatchPdfaItem().setActionCommand("BatchPDFA");
		getMainFrame().getBatchPdfaItem().addActionListener(this);
		getMainFrame().getBatchSvgItem().setActionCommand("BatchSVG");
		getMainFrame().getBatchSvgItem().addActionListener(this);
		getMainFrame().getBatchExportFormItem().setActionCommand("BatchExportForm");
		getMainFrame().getBatchExportFormItem().addActionListener(this);
		getMainFrame().getBatchOptimizeItem().setActionCommand("BatchOptimize");
		getMainFrame().getBatchOptimizeItem().addActionListener(this);
		getMainFrame().getBatchDeletePagesItem().setActionCommand("BatchDeletePages");
		getMainFrame().getBatchDeletePagesItem().addActionListener(this);
		getMainFrame().getBatchRotatePagesItem().setActionCommand("BatchRotatePages");
		getMainFrame().getBatchRotatePagesItem().addActionListener(this);
		getMainFrame().getBatchDeleteCommentsItem().setActionCommand("BatchDeleteComments");
		getMainFrame().getBatchDeleteCommentsItem().addActionListener(this);
		getMainFrame().getBatchFlattenCommentsItem().setActionCommand("BatchFlattenComments");
		getMainFrame().getBatchFlattenCommentsItem().addActionListener(this);
		getMainFrame().getBatchExportCommentsItem().setActionCommand("BatchExportComments");
		getMainFrame().getBatchExportCommentsItem().addActionListener(this);
		getMainFrame().getBatchFlattenFieldsItem().setActionCommand("BatchFlattenFields");
		getMainFrame().getBatchFlattenFieldsItem().addActionListener(this);
		getMainFrame().getBatchResetFieldsItem().setActionCommand("BatchResetFields");
		getMainFrame().getBatchResetFieldsItem().addActionListener(this);

		// security
		getMainFrame().getSecurityItem().setActionCommand("Security");
		getMainFrame().getSecurityItem().addActionListener(this);

		// digital Ids
		getMainFrame().getTrustedCertsItem().setActionCommand("TrustedCerts");
		getMainFrame().getTrustedCertsItem().addActionListener(this);
		getMainFrame().getDigitalIdsItem().setActionCommand("DigitalIDs");
		getMainFrame().getDigitalIdsItem().addActionListener(this);

		getMainFrame().getTimestampServersItem().setActionCommand("TimestampServers");
		getMainFrame().getTimestampServersItem().addActionListener(this);

		// sign
		getMainFrame().getSignDocumentItem().setActionCommand("SignDocument");
		getMainFrame().getSignDocumentItem().addActionListener(this);
		getMainFrame().getCertifyDocumentVisibleItem().setActionCommand("CertifyDocumentVisible");
		getMainFrame().getCertifyDocumentVisibleItem().addActionListener(this);
		getMainFrame().getCertifyDocumentInvisibleItem().setActionCommand("CertifyDocumentInvisible");
		getMainFrame().getCertifyDocumentInvisibleItem().addActionListener(this);

		// the form editor runs with the edit state switched off, then the previous state is restored
		getMainFrame().getFormEditItem().setActionCommand(FormEditor.FORM_EDIT_COMMAND);
		// This item is not wired to this handler. Its command reaches only the form editor through
		// the listener below.
		getMainFrame().getFormEditItem().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// FormEditState is read and set through static calls, so the switch applies across
				// the class, not to one document.
				boolean editable = FormEditState.isEnabled();
				FormEditState.setEnabled(false);
				getFormEditor().actionPerformed(e);
				// The saved value is restored only after a normal return. An exception from the
				// form editor leaves the state disabled.
				FormEditState.setEnabled(editable);
			}
		});
		
		// The distance button also passes its mouse events to the annotation tool panel. The other
		// buttons here send action events only.
		AnnotationToolPanel io = getToolbarController().getAnnotationToolPanel();
		getMainFrame().getDistanceButton().setActionCommand("Distance");
		getMainFrame().getDistanceButton().addActionListener(this);
		getMainFrame().getDistanceButton().addMouseListener(io);
		getMainFrame().getImageButton().setActionCommand("Image");
		getMainFrame().getImageButton().addActionListener(this);
		getMainFrame().getAttachFileButton().setActionCommand("AttachFile");
		getMainFrame().getAttachFileButton().addActionListener(this);
		getMainFrame().getAttachFileAnnotButton().setActionCommand("AttachFileAnnot");
		getMainFrame().getAttachFileAnnotButton().addActionListener(this);
		getMainFrame().getAreaButton().setActionCommand("Area");
		getMainFrame().getAreaButton().addActionListener(this);
		// The toolbar copies share commands with the ribbon buttons and menu items, so each pair
		// produces the same event.
		getMainFrame().getDistanceToolbarButton().setActionCommand("Distance");
		getMainFrame().getDistanceToolbarButton().addActionListener(this);
		getMainFrame().getImageToolbarButton().setActionCommand("Image");
		getMainFrame().getImageToolbarButton().addActionListener(this);
		getMainFrame().getLinkButton().setActionCommand("Link");
		getMainFrame().getLinkButton().addActionListener(this);
		getMainFrame().getPerimeterButton().setActionCommand("Perimeter");
		getMainFrame().getPerimeterButton().addActionListener(this);
		getMainFrame().getSoundButton().setActionCommand("Sound");
		getMainFrame().getSoundButton().addActionListener(this);

		getMainFrame().getSignDocumentButton().setActionCommand("SignDocument");
		getMainFrame().getSignDocumentButton().addActionListener(this);

		getMainFrame().getSignDocumentToolbarButton().setActionCommand("SignDocument");
		getMainFrame().getSignDocumentToolbarButton().addActionListener(this);

		getMainFrame().getScanDefaultButton().setActionCommand("ScanDefault");
		getMainFrame().getScanDefaultButton().addActionListener(this);
		getMainFrame().getCropPageButton().setActionCommand("CropPage");
		getMainFrame().getCropPageButton().addActionListener(this);

		getMainFrame().getEmailButton().setActionCommand("Email");
		getMainFrame().getEmailButton().addActionListener(this);
		getMainFrame().getAttachFileToolbarButton().setActionCommand("AttachFile");
		getMainFrame().getAttachFileToolbarButton().addActionListener(this);
		getMainFrame().getAttachFileAnnotToolbarButton().setActionCommand("AttachFileAnnot");
		getMainFrame().getAttachFileAnnotToolbarButton().addActionListener(this);

		getMainFrame().getRubberStampButton().setActionCommand("RubberStamp");
		getMainFrame().getRubberStampButton().addActionListener(this);

		getMainFrame().getEmailToolbarButton().setActionCommand("Email");
		getMainFrame().getEmailToolbarButton().addActionListener(this);

		getMainFrame().getTagArtifactButton().setActionCommand("TagArtifact");
		getMainFrame().getTagArtifactButton().addActionListener(this);

		// the popup trigger on the RubberStamp button shows its properties and sticky menu items
		getMainFrame().getRubberStampButton().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Platforms differ over whether the popup trigger comes with the press or the
				// release. Checking both shows the menu on either kind of platform.
				if (e.isPopupTrigger())
					showRubberStampPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger())
					showRubberStampPopup(e);
			}

			private void showRubberStampPopup(MouseEvent e) {
				// The properties and sticky items belong to the annotation tool panel and are
				// shared. Their commands and sticky state are re-pointed to RubberStamp each time
				// this popup opens. Any other menu that shows them has to set its own values
				// again.
				mainPanel.getToolbars().getAnnotationToolPanel().getToolPropertiesItem().setActionCommand("ToolPropertiesRubberStamp");
				mainPanel.getToolbars().getAnnotationToolPanel().getStickyToolItem().setVisible(true);
				mainPanel.getToolbars().getAnnotationToolPanel().getStickyToolItem().setActionCommand("ToolStickyRubberStamp");
				// The check mark reflects the sticky setting stored for "RubberStamp" at the
				// moment the popup opens.
				mainPanel.getToolbars().getAnnotationToolPanel().getStickyToolItem().setSelected(ToolRibbonTab.isStickyEnabled("RubberStamp"));
				// A new popup is built on every trigger. Adding the shared items to it takes them
				// out of whatever container held them before, because a Swing component has only
				// one parent.
				JPopupMenu rubberStampMenuPopup = new JPopupMenu();
				rubberStampMenuPopup.add(mainPanel.getToolbars().getAnnotationToolPanel().getToolPropertiesItem());
				rubberStampMenuPopup.add(mainPanel.getToolbars().getAnnotationToolPanel().getStickyToolItem());
				// The event position is relative to the button, so the button's own position is
				// added to place the popup in the parent's coordinates. A button at x = 120
				// clicked at x = 10 opens the popup at x = 130 in the parent.
				rubberStampMenuPopup.show(((Component) e.getSource()).getParent(), ((Component) e.getSource()).getX() + e.getX(), ((Component) e.getSource()).getY()
						+ e.getY());
			}
		});
		
		//comparison
		getMainFrame().getCompareSideBySideButton().addActionListener(this);
		// Here the listener is added before the command is set. The order does not matter, because
		// the button reads its action command when the event fires.
		getMainFrame().getCompareSideBySideButton().setActionCommand("CompareSideBySide");
		getMainFrame().getCompareSplitViewButton().addActionListener(this);
		getMainFrame().getCompareSplitViewButton().setActionCommand("CompareSplitView");
		getMainFrame().getCompareLayersButton().addActionListener(this);
		getMainFrame().getCompareLayersButton().setActionCommand("CompareLayers");
	}
}
