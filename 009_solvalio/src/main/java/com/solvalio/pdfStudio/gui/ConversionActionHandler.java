package com.solvalio.pdfStudio.gui;
import com.solvalio.editor.EditorListener;
import com.solvalio.editor.EditorPanel;
import com.solvalio.editor.events.EditorEventListener;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.content.ContentListener;
import com.solvalio.pdf.undo.UndoListener;
import com.solvalio.pdf.util.ComponentUtil;
import com.solvalio.pdf.util.PermissionUtil;
import com.solvalio.pdfStudio.forms.FormEditor;
import com.solvalio.pdfStudioViewer.gui.PageTabs;
import com.solvalio.pdfStudioViewer.gui.ViewerFrame;
import com.solvalio.ui.progress.ProgressListener;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import javax.swing.KeyStroke;

/**
 * Page tab for the conversion and editing task; it also serves as the listener for the interfaces
 * it implements. The string constants are command names, and the code below uses them as keys into
 * actionModels and the key-stroke table.
 */
public class ConversionActionHandler extends PageTabs implements EditorListener, DropTargetListener, PropertyChangeListener, MouseListener,
						TaskHost, EditorEventListener, ContentListener, UndoListener, ProgressListener, AppContext {
	private boolean enabled = true;

	public static final String batchHeader = "BatchHeader"; //$NON-NLS-1$
	public static final String batchWatermark = "BatchWatermark"; //$NON-NLS-1$
	public static final String batchPreflight = "BatchPreflight"; //$NON-NLS-1$
	public static final String printBatch = "PrintBatch"; //$NON-NLS-1$
	public static final String imageBatch = "ImageBatch"; //$NON-NLS-1$
	public static final String rasterizeBatch = "RasterizeBatch"; //$NON-NLS-1$
	public static final String secureBatch = "SecureBatch"; //$NON-NLS-1$
	public static final String extractBatch = "ExtractBatch"; //$NON-NLS-1$
	public static final String batchMerge = "BatchMerge";
	public static final String batchConvert = "BatchConvert"; //$NON-NLS-1$
	public static final String batchCrop = "BatchCrop"; //$NON-NLS-1$
	public static final String batchResize = "BatchResize"; //$NON-NLS-1$
	public static final String batchSplit = "BatchSplit"; //$NON-NLS-1$
	public static final String batchInitialView = "BatchInitialView"; //$NON-NLS-1$
	public static final String batchOcr = "BatchOCR"; //$NON-NLS-1$
	public static final String batchOptimize = "BatchOptimize"; //$NON-NLS-1$
	public static final String batchPdfa = "BatchPDFA"; //$NON-NLS-1$
	public static final String batchSvg = "BatchSVG"; //$NON-NLS-1$
	public static final String batchExportForm = "BatchExportForm"; //$NON-NLS-1$
	public static final String batchDeletePages = "BatchDeletePages"; //$NON-NLS-1$
	public static final String batchRotatePages = "BatchRotatePages"; //$NON-NLS-1$
	public static final String batchDeleteComments = "BatchDeleteComments"; //$NON-NLS-1$
	public static final String batchFlattenComments = "BatchFlattenComments"; //$NON-NLS-1$
	public static final String batchExportComments = "BatchExportComments"; //$NON-NLS-1$
	public static final String BATCH_FLATTEN_FIELDS = "BatchFlattenFields"; //$NON-NLS-1$
	public static final String batchResetFields = "BatchResetFields"; //$NON-NLS-1$

	public static final String importForm = "ImportForm"; //$NON-NLS-1$
	public static final String importFormFdf = "ImportFormFDF"; //$NON-NLS-1$
	public static final String importFormXfdf = "ImportFormXFDF"; //$NON-NLS-1$
	public static final String importFormXdp = "ImportFormXDP"; //$NON-NLS-1$
	
	public static final String extractText = "ExtractText"; //$NON-NLS-1$
	public static final String performOcr = "PerformOCR"; //$NON-NLS-1$
	public static final String exportForm = "ExportForm"; //$NON-NLS-1$
	public static final String exportFormCsv = "ExportFormCSV"; //$NON-NLS-1$
	public static final String exportFormText = "ExportFormText"; //$NON-NLS-1$
	public static final String exportFormXdp = "ExportFormXDP"; //$NON-NLS-1$
	public static final String exportFormXml = "ExportFormXML"; //$NON-NLS-1$
	public static final String exportFormFdf = "ExportFormFDF"; //$NON-NLS-1$
	public static final String exportFormXfdf = "ExportFormXFDF"; //$NON-NLS-1$
	public static final String exportAnnots = "ExportAnnots"; //$NON-NLS-1$
	public static final String exportAnnotsFdf = "ExportAnnotsFDF"; //$NON-NLS-1$
	public static final String exportAnnotsXfdf = "ExportAnnotsXFDF"; //$NON-NLS-1$
	public static final String exportAnnotsText = "ExportAnnotsText"; //$NON-NLS-1$
	public static final String exportAnnotsXml = "ExportAnnotsXML"; //$NON-NLS-1$
	public static final String exportAnnotsCsv = "ExportAnnotsCSV"; //$NON-NLS-1$
	public static final String exportAnnotsPdf = "ExportAnnotsPDF"; //$NON-NLS-1$
	public static final String exportHighlightedText = "ExportHighlightedText"; //$NON-NLS-1$
	public static final String importAnnots = "ImportAnnots"; //$NON-NLS-1$
	public static final String importAnnotsFdf = "ImportAnnotsFDF"; //$NON-NLS-1$
	public static final String importAnnotsXfdf = "ImportAnnotsXFDF"; //$NON-NLS-1$
	public static final String importAnnotsPdf = "ImportAnnotsPDF"; //$NON-NLS-1$
	public static final String setCalcOrder = "SetCalcOrder"; //$NON-NLS-1$
	public static final String showTabNumbers = "ShowTabNumbers"; //$NON-NLS-1$

	public static final String flattenFields = "FlattenFields"; //$NON-NLS-1$
	public static final String editFields = "EditFields"; //$NON-NLS-1$
	public static final String closeFormEditing = "CloseFormEditing"; //$NON-NLS-1$
	public static final String FLATTEN_ANNOTS_MENU = "FlattenAnnotsMenu"; //$NON-NLS-1$
	public static final String flattenAnnots = "FlattenAnnots"; //$NON-NLS-1$
	public static final String flattenPageAnnots = "FlattenPageAnnots"; //$NON-NLS-1$

	public static final String importImages = "ImportImages"; //$NON-NLS-1$
	public static final String exportImages = "ExportImages"; //$NON-NLS-1$
	public static final String exportImagesJpeg = "ExportImagesJPEG"; //$NON-NLS-1$
	public static final String exportImagesTiff = "ExportImagesTIFF"; //$NON-NLS-1$
	public static final String exportImagesPng = "ExportImagesPNG"; //$NON-NLS-1$
	public static final String exportImagesGif = "ExportImagesGIF"; //$NON-NLS-1$
	public static final String rasterizePdf = "RasterizePDF"; //$NON-NLS-1$
	public static final String exportAllImages = "ExportAllImages";
	
	public static final String addBlankPage = "AddBlankPage"; //$NON-NLS-1$
	public static final String appendSingleDocument = "AppendSingleDocument"; //$NON-NLS-1$
	public static final String insertPages = "InsertPages"; //$NON-NLS-1$
	public static final String extractPages = "ExtractPages"; //$NON-NLS-1$
	public static final String replacePages = "ReplacePages"; //$NON-NLS-1$
	public static final String deletePages = "DeletePages"; //$NON-NLS-1$
	public static final String rotatePages = "RotatePages"; //$NON-NLS-1$
	public static final String reversePages = "ReversePages"; //$NON-NLS-1$
	public static final String CROP_PAGES_COMMAND = "CropPages"; //$NON-NLS-1$
	public static final String resizePage = "ResizePage"; //$NON-NLS-1$
	public static final String labelPages = "LabelPages"; //$NON-NLS-1$

	public static final String security = "Security"; //$NON-NLS-1$
	public static final String trustedCerts = "TrustedCerts"; //$NON-NLS-1$
	public static final String digitalIds = "DigitalIDs"; //$NON-NLS-1$
	public static final String timestampServers = "TimestampServers"; //$NON-NLS-1$
	public static final String certifyDocument = "CertifyDocument"; //$NON-NLS-1$
	public static final String certifyDocumentVisible = "CertifyDocumentVisible"; //$NON-NLS-1$
	public static final String certifyDocumentInvisible = "CertifyDocumentInvisible"; //$NON-NLS-1$

	public static final String createBookmark = "CreateBookmark"; //$NON-NLS-1$
	public static final String autoCreateBookmark = "AutoCreateBookmark"; //$NON-NLS-1$

	public static final String editObjects = "editobjects"; //$NON-NLS-1$

	public static final String scanTwain = "ScanTwain"; //$NON-NLS-1$
	public static final String scanDirect = "ScanDirect"; //$NON-NLS-1$
	public static final String scanDaemon = "ScanDaemon"; //$NON-NLS-1$
	public static final String scanProfile = "ScanProfile"; //$NON-NLS-1$
	public static final String scanWiaica = "ScanWIAICA";	 //$NON-NLS-1$
	public static final String fixScan = "FixScan";	 //$NON-NLS-1$
	public static final String fixScanCustom = "FixScanCustom";	 //$NON-NLS-1$
	
	public static final String cropPage = "CropPage"; //$NON-NLS-1$
	public static final String content = "Content"; //$NON-NLS-1$
	public static final String contentEdit = "ContentEdit"; //$NON-NLS-1$
	public static final String contentEdit16 = "ContentEdit16"; //$NON-NLS-1$
	public static final String contentEdit1 = "ContentEdit1"; //$NON-NLS-1$
	public static final String contentEdit2 = "ContentEdit2"; //$NON-NLS-1$
	public static final String contentEdit4 = "ContentEdit4"; //$NON-NLS-1$
	public static final String contentEdit8 = "ContentEdit8"; //$NON-NLS-1$
	public static final String contentEdit18 = "ContentEdit18"; //$NON-NLS-1$
	public static final String templates = "Templates"; //$NON-NLS-1$
	public static final String applyAllRedactions = "ApplyAllRedactions"; //$NON-NLS-1$
	public static final String SANITIZE_COMMAND = "Sanitize"; //$NON-NLS-1$
	
	private static final String calibrateScale = "CalibrateScale"; //$NON-NLS-1$

	public static final String autoCreateLink = "AutoCreateLink"; //$NON-NLS-1$
	public static final String removeAllLinks = "RemoveAllLinks"; //$NON-NLS-1$

	private static final String rubberStamp = "RubberStamp"; //$NON-NLS-1$
	public static final String stamp = "Stamp"; //$NON-NLS-1$

	public static final String toolProperties = "ToolProperties"; //$NON-NLS-1$
	public static final String toolSticky = "ToolSticky"; //$NON-NLS-1$
	public static final String outputPreview = "OutputPreview"; //$NON-NLS-1$
	public static final String preflight = "Preflight"; //$NON-NLS-1$
	
	public static final String pdfUa = "PDF/UA";
	public static final String pdfA1a = "PDF/A-1a"; //$NON-NLS-1$
	public static final String pdfA1b = "PDF/A-1b"; //$NON-NLS-1$
	public static final String pdfA2b = "PDF/A-2b"; //$NON-NLS-1$
	public static final String pdfA2u = "PDF/A-2u"; //$NON-NLS-1$
	public static final String pdfA3b = "PDF/A-3b"; //$NON-NLS-1$
	public static final String pdfA3bZugferd = "PDF/A-3b ZUGFeRD"; //$NON-NLS-1$
	public static final String pdfX1a2001 = "PDF/X-1a:2001"; //$NON-NLS-1$
	public static final String pdfX1a2003 = "PDF/X-1a:2003"; //$NON-NLS-1$
	public static final String pdfX32002 = "PDF/X-3:2002"; //$NON-NLS-1$
	public static final String pdfX32003 = "PDF/X-3:2003"; //$NON-NLS-1$
   
	private static final String readCurrentPage = "ReadCurrentPage"; //$NON-NLS-1$
	private static final String tagArtifact = "TagArtifact"; //$NON-NLS-1$
	
	// -1 until set
	protected static int toolbarInsertIndex = -1;
	protected static int popupInsertIndex = -1;
	protected static int popupSeparatorIndex = -1;
	protected static int popupFirstItemIndex = -1;
	protected static int popupLastItemIndex = -1;

	public static final String showToolChest = "showtoolchest";
	private FormEditor formEditor;
	/**
	 * Holds the same text as scanProfile, so the two compare equal as strings.
	 */
	public final static String scanProfileKey = "ScanProfile";
	
	public ConversionActionHandler(StudioApplication studioApp) {
		super(studioApp);
	}
	
	@Override
	protected void onTaskShow() {
		// The base setup runs first. The cast below assumes frame is the ExtendedPdfFrame that
		// createTaskView builds.
		super.onTaskShow();
		((EditorPanel) getEditor()).getViewPanel().getController().getListeners().add(((ExtendedPdfFrame) frame).getViewListener());
		
		// Form editing is only revisited when a document is open and a form editor with a
		// component exists. Otherwise showing the task leaves form editing alone.
		if (getEditor().getDocument() != null && formEditor != null && formEditor.getComponent() != null) {
			
			// The form editor is deactivated and stopped before the checks, so each branch below
			// starts from a stopped editor. The success branch restarts it; the cancel branch
			// leaves it stopped.
			ComponentUtil.setActive(formEditor.getComponent(), Boolean.FALSE);
			formEditor.stop();
			
			// Form editing is cancelled when the document may not be modified
			boolean cancelFormEditing = false;
			// A permission failure shows the error and cancels form editing. In that case
			// startFieldEditing is never attempted.
			try {
				PermissionUtil.checkModifyPermission(getEditor().getDocument());
			} catch (PDFPermissionException pe) {
				showError(null, pe);
				cancelFormEditing = true;
			}
			
			// A false result from startFieldEditing cancels form editing just as a permission
			// failure does.
			if (!cancelFormEditing) {
				cancelFormEditing = !((EditorPanel) getEditor()).startFieldEditing(true);
			}
			
			// Cancel path: the ribbon only switches to the default tab when this task has a ribbon
			// task. The editFields key binding is only reapplied when the frame has no menu bar.
			if (cancelFormEditing) {
				if (ribbonTask != null) {
					frame.getRibbon().setSelectedTask(frame.getRibbonModel().getDefaultTab().getRibbonTask());
					if (frame.getJMenuBar() == null) {
						bindAction(editFields, (KeyStroke) KeyBindings.getKeyStrokes().get(editFields), this);
					}
				}
				// Clicked on every cancel, whether or not a ribbon task exists.
				getEditor().getFormToolbar().getEditButton().doClick();
			} else {
				// The editor is made active before the form editor is started again.
				ComponentUtil.setActive(getEditor(), Boolean.TRUE);
				formEditor.start();
			}
		}
	}
	
	@Override
	protected ViewerFrame createTaskView() {
		// The frame built here is the ExtendedPdfFrame type that onTaskShow casts frame to.
		return new ExtendedPdfFrame(application, application.getDesktop(), application.getPreferences());
	}

	@Override
	protected void registerActionModels() {
		// The base registration runs first, so any entry below with the same key replaces the base
		// one.
		super.registerActionModels();
		
		actionModels.put(contentEdit, getMainFrame().getContentEditButton().getModel());
		actionModels.put(contentEdit1, getMainFrame().getContentEdit1Button().getModel());
		actionModels.put(contentEdit2, getMainFrame().getContentEdit2Button().getModel());
		actionModels.put(contentEdit4, getMainFrame().getContentEdit4Button().getModel());
		actionModels.put(contentEdit8, getMainFrame().getContentEdit8Button().getModel());
		
		actionModels.put("showtags", getMainFrame().getShowTagsButton().getModel());
		
		actionModels.put(showToolChest, getMainFrame().getShowToolChestButton().getModel());
		
		// The ribbon model can be null. In that case no model is registered under
		// "UpdateSpellChk", and lookups for that key find nothing.
		if (frame.getRibbonModel() != null) {
			actionModels.put("UpdateSpellChk", frame.getRibbonModel().getToolsTab().getSpellCheckCommand().getActionModel());
		}
	}
}
