/*
 * Defines the common base for steps of a saved action sequence. Each concrete subclass names its
 * persisted type tag, title and icon, can configure itself through showDialog while the sequence
 * is edited, and runs against an open document through execute. Settings round-trip through
 * ActionSettings: toDictionary writes the type tag and the prompt flag, and subclasses append
 * their own values. parseAction reads the tag back, builds the matching subclass and hands the
 * same dictionary to loadFromDictionary. The promptUser flag decides whether execute asks the user
 * again or runs with stored settings.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.settings.ActionSettings;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdfStudio.gui.DocumentActions;

import java.awt.Window;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public abstract class Action2 {
	
	public static final BaseIcon ICON = new ToolbarIcon(CursorIcons.scaleByDpi(16), ToolbarIcon.actionIcon);

	/**
	 * Type tags written under the Type key by toDictionary and matched by parseAction; each
	 * subclass returns one from getActionType, so changing a value breaks loading of sequences
	 * saved with the old one.
	 */
	static final String TYPE_ACTION = "Action";
	static final String TYPE_DELETE_ANNOTATIONS = "DeleteAnnotations";
	static final String TYPE_FLATTEN_COMMENTS = "FlattenComments";
	static final String TYPE_ADD_STAMP = "AddStamp";
	static final String TYPE_EXPORT_COMMENTS = "ExportComments";
	static final String TYPE_OCR = "OCR";
	static final String TYPE_OPTIMIZE = "Optimize";
	static final String TYPE_PREFLIGHT = "Preflight";
	static final String TYPE_INITIAL_VIEW = "InitialView";
	static final String TYPE_SECURITY = "Security";
	static final String TYPE_SIGN = "Sign";
	static final String TYPE_SANITIZE = "Sanitize";
	static final String TYPE_REDACT = "Redact";
	static final String TYPE_APPLY_REDACTIONS = "ApplyRedactions";
	static final String TYPE_CROP_PAGE = "CropPage";
	static final String TYPE_DELETE_PAGE = "DeletePage";
	static final String TYPE_HEADER_FOOTER = "HeaderFooter";
	static final String TYPE_RESIZE_PAGE = "ResizePage";
	static final String TYPE_ROTATE_PAGE = "RotatePage";
	static final String TYPE_WATERMARK = "Watermark";
	static final String TYPE_PRINT = "Print";
	static final String TYPE_SPLIT = "Split";
	static final String TYPE_FIX_SCAN = "FixScan";
	static final String TYPE_EXPORT_IMAGES = "ExportImages";
	static final String TYPE_CONVERT_TO_SVG = "ConvertToSvg";
	static final String TYPE_RASTERIZE = "Rasterize";
	static final String TYPE_CONVERT_TO_TEXT = "ConvertToText";
	static final String TYPE_EXPORT_FORM = "ExportForm";
	static final String TYPE_FLATTEN_FIELDS = "FlattenFields";
	static final String TYPE_RESET_FIELDS = "ResetFields";
	static final String TYPE_SAVE = "Save";
	static final String TYPE_SAVE_AS = "SaveAs";
	
	/**
	 * Keys every action writes; subclasses that put their own keys into the same dictionary, as
	 * InitialViewAction and RasterizeAction do, must avoid these two names.
	 */
	private static final String TYPE_KEY = "Type";
	private static final String PROMPT_USER_KEY = "PromptUser";
	
	/**
	 * Whether execute shows a dialog again instead of running with stored settings; it starts as
	 * hasDialog(), so an action without a dialog does not prompt unless this is set otherwise.
	 */
	private boolean promptUser;
	private PdfDocumentReader document = null;
	
	/**
	 * hasDialog is called from this constructor, before subclass field initializers run, so
	 * overrides must not depend on instance fields; every override shown returns a constant.
	 */
	public Action2() {
		setPromptUser(hasDialog());
	}
	
	public boolean isPromptUser() {
		return promptUser;
	}

	public void setPromptUser(boolean promptUser) {
		this.promptUser = promptUser;
	}
	
	public abstract boolean hasDialog();

	public PdfDocumentReader getDocument() {
		return document;
	}

	public void setDocument(PdfDocumentReader document) {
		this.document = document;
	}
	
	public abstract String getActionType();
	
	public abstract String getTitle();
	
	public abstract BaseIcon getIcon();
	
	/**
	 * Called while a sequence is edited; the dialog-based implementations return a BaseDialog
	 * result code and keep edited settings only when the dialog is accepted.
	 */
	public abstract int showDialog(Window	parent,	ActionSequence	actions);
	
	/**
	 * Runs the step on the document open in viewer, using docActions for application services, and
	 * returns a success flag to the caller.
	 */
	public abstract boolean execute(DocumentActions docActions, NotesViewer viewer);
	
	public abstract boolean isModifying();
	
	/**
	 * Subclasses return false when the step must not be repeated, as DeletePageAction does.
	 */
	public boolean allowsRepeat() {
		return true;
	}
	
	/**
	 * Blocks the calling thread until r has run on the Swing event thread, so values r stores in
	 * holder arrays are visible once this returns. Failures are printed and swallowed, leaving
	 * those holders at their initial values. SwingUtilities.invokeAndWait throws an Error when
	 * called on the event thread itself, so this must be called from another thread.
	 */
	protected void runOnEdt(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InvocationTargetException | InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restores the prompt flag, falling back to the current value (the constructor's hasDialog
	 * default) when the key is absent; overriding subclasses call this first, then read their own
	 * entries.
	 */
	public void loadFromDictionary(ActionSettings dict) {
		promptUser = dict.getBoolean(PROMPT_USER_KEY, Boolean.toString(true), Boolean.toString(false), promptUser);
	}
	
	/**
	 * Builds a fresh dictionary holding only the type tag and the prompt flag as the string true
	 * or false; overriding subclasses add their settings to it so parseAction can rebuild them.
	 * Example: a DeletePageAction with prompting on gives Type=DeletePage and PromptUser=true,
	 * plus a child once settings exist.
	 */
	public ActionSettings toDictionary() {
		ActionSettings dict = new ActionSettings(TYPE_ACTION);
		dict.put(TYPE_KEY, getActionType());
		dict.put(PROMPT_USER_KEY, Boolean.toString(promptUser));
		return dict;
	}
	
	/**
	 * Inverse of toDictionary: matches the Type entry against the tags, builds a default instance
	 * of that subclass and lets it load the rest of the dictionary.
	 */
	public static Action2 parseAction(ActionSettings dict) {
		String type = dict.get(TYPE_KEY);
		Action2 action = null;
		
		if (ColorUtil.isEqual(type, TYPE_PRINT)) {
			action = new PrintAction();
		} else if (ColorUtil.isEqual(type, TYPE_ROTATE_PAGE)) {
			action = new RotatePageAction();
		} else if (ColorUtil.isEqual(type, TYPE_RESIZE_PAGE)) {
			action = new ResizePagesAction();
		} else if (ColorUtil.isEqual(type, TYPE_DELETE_PAGE)) {
			action = new DeletePageAction();
		} else if (ColorUtil.isEqual(type, TYPE_ADD_STAMP)) {
			action = new AddStampAction();
		} else if (ColorUtil.isEqual(type, TYPE_WATERMARK)) {
			action = new WatermarkAction();
		} else if (ColorUtil.isEqual(type, TYPE_HEADER_FOOTER)) {
			action = new HeaderFooterAction();
		} else if (ColorUtil.isEqual(type, TYPE_SPLIT)) {
			action = new SplitAction();
		} else if (ColorUtil.isEqual(type, TYPE_OPTIMIZE)) {
			action = new OptimizeAction();
		} else if (ColorUtil.isEqual(type, TYPE_DELETE_ANNOTATIONS)) {
			action = new DeleteAnnotationsAction();
		} else if (ColorUtil.isEqual(type, TYPE_FLATTEN_COMMENTS)) {
			action = new FlattenCommentsAction();
		} else if (ColorUtil.isEqual(type, TYPE_OCR)) {
			action = new OcrAction();
		} else if (ColorUtil.isEqual(type, TYPE_EXPORT_IMAGES)) {
			action = new ExportImagesAction();
		} else if (ColorUtil.isEqual(type, TYPE_RESET_FIELDS)) {
			action = new ResetFieldsAction();
		} else if (ColorUtil.isEqual(type, TYPE_PREFLIGHT)) {
			action = new PreflightAction();
		} else if (ColorUtil.isEqual(type, TYPE_RASTERIZE)) {
			action = new RasterizeAction();
		} else if (ColorUtil.isEqual(type, TYPE_FLATTEN_FIELDS)) {
			action = new FlattenFieldsAction();
		} else if (ColorUtil.isEqual(type, TYPE_CONVERT_TO_TEXT)) {
			action = new ConvertToTextAction();
		} else if (ColorUtil.isEqual(type, TYPE_EXPORT_FORM)) {
			action = new ExportFormAction();
		} else if (ColorUtil.isEqual(type, TYPE_CONVERT_TO_SVG)) {
			action = new ConvertToSvgAction();
		} else if (ColorUtil.isEqual(type, TYPE_INITIAL_VIEW)) {
			action = new InitialViewAction();
		} else if (ColorUtil.isEqual(type, TYPE_SECURITY)) {
			action = new SecurityAction();
		} else if (ColorUtil.isEqual(type, TYPE_CROP_PAGE)) {
			action = new CropPageAction();
		} else if (ColorUtil.isEqual(type, TYPE_SIGN)) {
			action = new SignAction();
		} else if (ColorUtil.isEqual(type, TYPE_SAVE)) {
			action = new SaveAction();
		} else if (ColorUtil.isEqual(type, TYPE_SAVE_AS)) {
			action = new SaveAsAction();
		} else if (ColorUtil.isEqual(type, TYPE_SANITIZE)) {
			action = new SanitizeAction();
		} else if (ColorUtil.isEqual(type, TYPE_FIX_SCAN)) {
			action = new FixScanAction();
		} else if (ColorUtil.isEqual(type, TYPE_REDACT)) {
			action = new RedactAction();
		} else if (ColorUtil.isEqual(type, TYPE_APPLY_REDACTIONS)) {
			action = new ApplyRedactionsAction();
		}

		// A missing or unmatched Type leaves action null and ends in IllegalArgumentException, so
		// callers loading saved sequences must handle it.
		if (action != null) {
			action.loadFromDictionary(dict);
		} else {
			throw new IllegalArgumentException("Unsupported Action : " + dict);
		}
		
		return action;
	}

}
