/*
 * Runs OCR on pages of the viewed document as a batch step. Its settings come from the stored
 * dictionary, from the app settings when the dialog is first shown, or from the document options
 * at the first execute. execute checks the platform and permissions, then builds the OcrDialog
 * (and shows it when prompting) through runOnEdt. It then initialises OcrBridge if needed and
 * launches an OcrTask for the pages the dialog selected.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.graphics.LanguageResolver;
import com.solvalio.settings.ActionSettings;
import com.solvalio.icons.PanelsIcon;
import com.solvalio.notes.ocr.OcrTask;
import com.solvalio.ocr.OcrBridge;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.ErrorInfo;
import com.solvalio.pdf.util.PermissionChecks;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.OcrDialog;
import com.solvalio.pdfStudio.ocr.OcrSettings;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;
import java.util.Arrays;
import java.util.Set;

public class OcrAction extends Action2 {

	private static final String OCR_ID = "OCR";
	private static final BaseIcon icon = new PanelsIcon(CursorIcons.scaleByDpi(16));
	private static final String LANGUAGE_KEY = "Language";
	private static final String PAGE_RANGE_KEY = "PageRange";
	private static final String PAGE_RANGE_TEXT_KEY = "PageRangeText";
	private static final String DPI_KEY = "DPI";
	private static final String DESKEW_KEY = "Deskew";
	private static final String DISCARD_INVISIBLE_KEY = "DiscardInvisible";

	/**
	 * Null until loaded, set up in showDialog, or filled with defaults in execute; once set, later
	 * runs reuse it.
	 */
	private OcrSettings ocrSettings;

	@Override
	public String getActionType() {
		return OCR_ID;
	}

	@Override
	public String getTitle() {
		return OCR_ID;
	}

	@Override
	public BaseIcon getIcon() {
		return icon;
	}

	@Override
	public boolean hasDialog() {
		return true;
	}

	@Override
	public boolean allowsRepeat() {
		return false;
	}

	@Override
	public boolean isModifying() {
		return false;
	}

	/**
	 * Settings are rebuilt only when a language was stored. Otherwise ocrSettings stays null and
	 * execute builds defaults from the document options. A missing Deskew value defaults to true,
	 * and a missing DiscardInvisible value to false.
	 */
	@Override
	public void loadFromDictionary(ActionSettings ret) {
		super.loadFromDictionary(ret);

		if (ret.get(LANGUAGE_KEY) != null) {
			ocrSettings = new OcrSettings();
			ocrSettings.setLanguage(ret.get(LANGUAGE_KEY));
			ocrSettings.setPageRange(ret.get(PAGE_RANGE_KEY));
			ocrSettings.setPageRangeText(ret.get(PAGE_RANGE_TEXT_KEY));
			ocrSettings.setDpi(ret.getInt(DPI_KEY));
			ocrSettings.getOptions().setDeskew(ret.getBoolean(DESKEW_KEY, "true", "false", true));
			ocrSettings.getOptions().setDiscardInvisible(ret.getBoolean(DISCARD_INVISIBLE_KEY, "true", "false", false));
		}
	}

	@Override
	public ActionSettings toDictionary() {
		ActionSettings ret = super.toDictionary();

		// Nothing beyond the base keys is written while ocrSettings is null, so reloading gives
		// null settings again and execute builds defaults.
		if (ocrSettings != null) {
			ret.put(LANGUAGE_KEY, ocrSettings.getLanguage());
			ret.put(PAGE_RANGE_KEY, ocrSettings.getPageRange());
			ret.put(PAGE_RANGE_TEXT_KEY, ocrSettings.getPageRangeText());
			ret.put(DPI_KEY, ocrSettings.getDpi());
			ret.put(DESKEW_KEY, Boolean.toString(ocrSettings.getOptions().isDeskew()));
			ret.put(DISCARD_INVISIBLE_KEY, Boolean.toString(ocrSettings.getOptions().isDiscardInvisible()));
		}

		return ret;
	}

	@Override
	public int showDialog(Window owner, ActionSequence sequence) {
		// The first time, only language, page range and DPI are taken from the app settings; the
		// OCR option defaults are not set here. A showModal result of 0 counts as OK.
		if (ocrSettings == null) {
			AppSettings as = sequence.getRibbon().settings();
			ocrSettings = new OcrSettings();
			ocrSettings.setLanguage(as.getOcrLanguage());
			ocrSettings.setPageRange(as.getOcrPageRange());
			ocrSettings.setDpi(as.getOcrDpi());
		}
		OcrDialog dlg = new OcrDialog(owner, sequence.getRibbon().settings(), false, ocrSettings, getDocument(), 0);
		if (dlg.showModal() == 0) {
			return BaseDialog.OK;
		} else {
			return BaseDialog.CANCEL;
		}
	}

	@Override
	public boolean execute(DocumentActions frame, NotesViewer viewer) {
		// OCR is refused on a native Unix setup: a message is shown and the step reports false.
		if (frame.getDocumentOptions().isNativeUnix()) {
			runOnEdt(() -> MessageDialog.showMessage(frame.getAppSettings(), LabelBundle.lookup.getString("NativeUnixWarning"))); //$NON-NLS-1$
			return false;
		}

		PdfDocumentReader pdfDoc = (PdfDocumentReader) viewer.getDocument();

		// Both modify and extract permission must pass before any dialog; a failure is reported on
		// the EDT and the step returns true.
		try {
			PermissionChecks.checkModify(pdfDoc);
			PermissionChecks.checkExtract(pdfDoc);
		} catch (PDFPermissionException e) {
			runOnEdt(() -> {
				frame.reportError(null, e);
				ErrorInfo ei = ComponentUtils.getErrorInfo(frame.getAppSettings());
				if (ei != null) {
					ei.setError(e);
				}
			});
			return true;
		}

		// Lambdas can only capture effectively final locals, so one-element arrays carry the
		// dialog and the cancel flag out of the EDT block.
		final OcrDialog[] ocrDlg = new OcrDialog[1];
		final boolean[] cancel = new boolean[1];
		runOnEdt(() -> {
			OcrSettings tmpSettings = ocrSettings;
			// Defaults come from the document options, including the OCR option defaults, and are
			// kept in ocrSettings so later runs skip this step.
			if (tmpSettings == null) {
				tmpSettings = new OcrSettings();
				tmpSettings.setLanguage(frame.getDocumentOptions().getOcrLanguage());
				tmpSettings.setPageRange(frame.getDocumentOptions().getOcrPageRange());
				tmpSettings.setDpi(frame.getDocumentOptions().getOcrDpi());
				tmpSettings.getOptions().setDefaults(frame.getDocumentOptions().getOcrDefaults());
				this.ocrSettings = tmpSettings;
			}
			ocrDlg[0] = new OcrDialog(frame.getAppSettings(), frame.getDocumentOptions(), false, tmpSettings, pdfDoc, viewer.getCurrentPageIndex());
			// Without a prompt the dialog is built but not shown, and it still supplies the
			// selected pages below.
			if (isPromptUser()) {
				if (ocrDlg[0].showModal() != 0) {
					cancel[0] = true;
				} else {
					ocrSettings = tmpSettings;
				}
			}
		});

		if (cancel[0]) {
			return false;
		}

		// Make sure the OCR bridge is initialized, then perform ocr on each selected page.
		if (!OcrBridge.isInitialized()) {
			try {
				OcrBridge.initialize(null, OcrBridge.getDefaultLocation());
			} catch (Throwable e) {
				e.printStackTrace();
				frame.reportError("Unable to initialize OCRBridge", e);
				return false;
			}
		}

		// Resolve the configured language against the available language packs
		String lang = LanguageResolver.resolve(ocrSettings.getLanguage(), frame.getDocumentOptions().getLanguagePacks());

		// Pages are copied in the Set's iteration order into the list the task receives.
		Set<Integer> pages = ocrDlg[0].getSelectedPages();
		OcrTask ocrTask = new OcrTask(pdfDoc, frame.getAppSettings(), Arrays.asList(pages.toArray(new Integer[pages.size()])), lang, ocrSettings.getDpi());
		ocrTask.setOptions(ocrSettings.getOptions());
		ocrTask.launch();
		return true;
	}

}
