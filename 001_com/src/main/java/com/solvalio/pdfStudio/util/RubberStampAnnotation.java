/*
 * Provides a stamp whose appearance is the first page of a PDF file. Built from settings, it
 * resolves the stored file name against the settings directory in Studio mode or the viewer data
 * directory otherwise. A missing file is first copied there from the install tree, and the
 * constructor throws if the file still does not exist. render opens the file with JavaScript
 * temporarily enabled and wraps page 0 in an AppearanceStream. That stream is drawn into the
 * shared stamp context with this stamp's scale, rotation and, when asked, opacity. toSettings
 * writes the path in relative form, and duplicate rebuilds a copy through those settings.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.core.RegistrationResult;
import com.solvalio.model.document.DocumentHelper;
import com.solvalio.model.document.DocumentModel;
import com.solvalio.pdf.IJavaScriptEnabler;
import com.solvalio.pdf.JavaScriptEnabler;
import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.xfa.text.AppearanceStream;
import com.solvalio.pdfStudio.gui.StudioPaths;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.pdfStudioViewer.settings.ViewerSettings;
import com.solvalio.settings.ActionSettings;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 
 * A stamp whose appearance is taken from the first page of a PDF file.
 * 
 */
public class RubberStampAnnotation extends StampAppearance {

	public final static String TYPE_NAME = "PDFStamp"; //$NON-NLS-1$

	private final static String FILE_NAME_KEY = "PDFFileName"; //$NON-NLS-1$

	private String fileName;

	public RubberStampAnnotation() {
		super();
	}

	public RubberStampAnnotation(String stampName) {
		super(stampName);
	}

	/**
	 * Throws PDFException when the resolved stamp file does not exist, even after the copy
	 * attempt.
	 */
	public RubberStampAnnotation(ActionSettings stampDictionary) throws Exception {
		super(stampDictionary);

		if (stampDictionary.get(FILE_NAME_KEY) != null) {
			String sFile = stampDictionary.get(FILE_NAME_KEY);

			File f = resolveStampFile(sFile);

			if (!f.exists()) {
				throw new PDFException("File for rubber stamp does not exist: " + f.getAbsolutePath()); //$NON-NLS-1$
			}
			setFileName(f.getAbsolutePath());
		}
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	@Override
	public AppearanceStream render(Hashtable<String, Object> htTextReplacements, boolean bPreview) throws PDFException, IOException {
		// The preview flag becomes createAppearance's owner flag, so opacity is applied only for
		// previews.
		return createAppearance(loadSourceDocument(), bPreview);
	}

	public OcrDocument loadSourceDocument()
			throws PDFException {
		// Saves the current JavaScript enabler and installs one built with true for the open. The
		// finally block restores the saved enabler even when opening throws.
		IJavaScriptEnabler jsEnabler = JavaScriptSettings.getJSEnabler();
		JavaScriptSettings.setJSEnabler(new JavaScriptEnabler(true));		
		
		PdfDocumentReader rubberStampDoc;
		try {
			rubberStampDoc = ViewerController.openDocumentFromPath(getFileName(), null);
		} finally {
			JavaScriptSettings.setJSEnabler(jsEnabler);
		}
		return rubberStampDoc.getPage(0);
	}

	/**
	 * Creates an Appearance Stream for the RubberStamp
	 * 
	 * @param sourceDoc    - source document in which to obtain the Appearance
	 *                     Stream Objects
	 */
	public AppearanceStream createAppearance(OcrDocument sourceDoc, boolean bSourceDocOwner) throws PDFException {

		// The appearance draws the source page into the shared context document that
		// getSharedContext returns.
		PdfDocumentReader stampDoc = getSharedContext();
		// Page 0 of the source's document model is prepared before the source is marked
		// non-editable and its content is processed.
		DocumentHelper.prepare((DocumentModel) sourceDoc.getIDocument(), 0, true, false);

		sourceDoc.setEditable(false);
		
		RegistrationResult.process(sourceDoc.getContent(), false);
		
		AppearanceStream appearance = new AppearanceStream(sourceDoc, stampDoc);

		appearance.setScale(measure());

		if (bSourceDocOwner) {
			appearance.setOpacity(getOpacity());
		}

		appearance.setRotation(getRotation());

		return appearance;
	}

	@Override
	public ActionSettings toSettings() {
		ActionSettings stamp = super.toSettings();

		if (stamp != null) {
			stamp.setName(TYPE_NAME);

			// Stored through AppPreferences.toRelativePath, so resolveStampFile can later join the
			// name back onto a data directory.
			if (getFileName() != null) {				
				stamp.put(FILE_NAME_KEY, AppPreferences.toRelativePath(getFileName()));
			}
		}

		return stamp;
	}
	
	@Override
	public double measure() {
		// Scale is held as a percentage, so a scale of 150 gives a factor of 1.5.
		return getScale() / 100.0;
	}
	
	private File resolveStampFile(String sFile) throws Exception {
		// Drops the first character of the stored name and joins the rest onto the settings or
		// data directory, chosen by studioMode.
		File f = new File(ColorUtil.joinPath((AppPreferences.studioMode ? AppSettings.settingsDir : ViewerSettings.dataDir).getPath(), sFile.substring(1)));

		if (!f.exists()) {
			//
			// Copy the stamp from the source directory when it is missing
			//
			File stampsDirSource = new File(ColorUtil.joinPath(AppPreferences.studioMode ? AppDirectories.getStudioDir() : AppDirectories.getViewerDir(), sFile.substring(1)));
			
			if (stampsDirSource.exists()) {
				// Only the stamps directory itself is created, with mkdir, before the bundled copy
				// is placed at the resolved path.
				File stampsDirDest = new File(AppPreferences.studioMode ? AppSettings.settingsDir : ViewerSettings.dataDir, StudioPaths.STAMPS_DIR_NAME);

				if (!stampsDirDest.exists()) {
					stampsDirDest.mkdir();
				}
				
				FileDialogUtils.copyFile(stampsDirSource, f);
			}
		}
		
		return f;
	}

	@Override
	public StampAppearance duplicate() {
		try {
			// Copies by writing settings and reading them back. Any failure, such as the PDF file
			// having gone missing, returns null.
			return new RubberStampAnnotation(toSettings());
		} catch (Exception e) {
			return null;
		}
	}
}
