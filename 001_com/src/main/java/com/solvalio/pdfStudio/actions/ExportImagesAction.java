/*
 * Exports pages as image files through PageExporter as a batch step. At design time, showDialog
 * edits the cached ExportSettings and fills in the pattern "filename_page" when none is set. At
 * run time, execute copies the settings, replaces "filename" with the document's base name and
 * passes them to PageExporter.showExportDialog, whose result becomes the step's result. The
 * settings are kept as a child dictionary.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.action.settings.ExportSettings;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.ImageExportDialog2;
import com.solvalio.pdfStudio.gui.PageExporter;
import com.solvalio.settings.ActionSettings;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.StampIcon;

import java.awt.Window;

public class ExportImagesAction extends Action2 {
	private static final String label = "Export Images";
	private static final BaseIcon icon = new StampIcon(CursorIcons.scaleByDpi(16), false);

	/**
	 * Cached settings that showDialog edits and execute copies; execute never writes them back.
	 */
	private ExportSettings settings = new ExportSettings();

	@Override
	public boolean hasDialog() {
		return true;
	}

	@Override
	public String getActionType() {
		return "ExportImages";
	}

	@Override
	public String getTitle() {
		return label;
	}

	@Override
	public BaseIcon getIcon() {
		return icon;
	}

	@Override
	public int showDialog(Window parent, ActionSequence controller) {
		// A null reader is used because no document is exported while the sequence is being
		// designed.
		ImageExportDialog2 dlg = new ImageExportDialog2(null);
		ExportSettings settings = this.settings;
		if (settings == null) {
			settings = controller.getRibbon().settings().getExportDefaults().copy();
		}
		
		// preconfigure the settings to appropriate defaults
		if (ColorUtil.isBlank(settings.getFilePattern())) {
			// "filename" is a placeholder that execute replaces with the document's file name.
			settings.setFilePattern("filename_page");
		}
		settings.setPreserveLinks(false);
		settings.setIncludeAnnotations(true);
		
		// Only a result of 1 stores the edited settings and reports RESULT_OK.
		dlg.showDialogWithOptions(parent, settings.getFilePattern(), controller.getRibbon().settings(), settings, false, new int[] { 1 }, true);
		if (dlg.getResult() == 1) {
			this.settings = settings;
			return BaseDialog.RESULT_OK;
		}
		return BaseDialog.RESULT_CANCEL;
	}

	@Override
	public boolean execute(DocumentActions controller, NotesViewer viewer) {
		// execute never assigns the field, so the stored pattern keeps its placeholder:
		// "filename_page" is rewritten for each document, not just the first.
		ExportSettings settings = this.settings;
		if (settings == null) {
			settings = controller.getDocumentOptions().getExportDefaults().copy();
		} else {
			settings = settings.copy();
		}
		// Annotations are turned off for the run, although the design-time dialog defaults them to
		// on.
		settings.setIncludeAnnotations(false);
		settings.setKeepAspect(isPromptUser());
		
		if (!ColorUtil.isBlank(settings.getFilePattern())) {
			String filePattern = settings.getFilePattern();
			filePattern = filePattern.replace("filename", FileDialogUtils.getBaseName(((PdfDocumentReader) viewer.getDocument()).getFile(), false));
			settings.setFilePattern(filePattern);
			settings.setPreserveLinks(false);
		}
		
		// PageExporter shows its own dialog with these prepared settings and decides the step's
		// outcome.
		return PageExporter.showExportDialog(controller, settings, false);
	}

	@Override
	public boolean isModifying() {
		return false;
	}

	public void loadFromDictionary(ActionSettings dict) {
		super.loadFromDictionary(dict);
		// The current settings serve as the base that the dictionary values are merged into.
		settings = ExportSettings.fromDict(dict, settings);
		settings.setKeepAspect(isPromptUser());
	}

	@Override
	public ActionSettings toDictionary() {
		ActionSettings dict = super.toDictionary();

		if (settings != null) {
			dict.addChild(settings.toDict());
		}
		return dict;
	}
}
