/*
 * Exports pages of the open PDF as HTML/SVG files as one step of a batch action sequence. When the
 * sequence is designed, showDialog edits the ExportSettings held in the settings field. When it
 * runs, execute copies those settings, puts the document's base name into the file pattern and
 * shows the export dialog for the selected thumbnails. If that dialog is accepted and the feature
 * license check passes, execute builds ConversionOptions and starts a ConversionTask.
 * loadFromDictionary and toDictionary store the settings as a child of the action's dictionary.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.action.settings.ExportSettings;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.ImageExportDialog2;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.options.ConversionOptions;
import com.solvalio.pdfStudio.conversion.ConversionTask;
import com.solvalio.settings.ActionSettings;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.ToolbarIcon;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

public class ConvertToSvgAction extends Action2 {
	private static final String label = "HTML / SVG";
	private static final BaseIcon icon = new ToolbarIcon(CursorIcons.scaleByDpi(16), ToolbarIcon.html5Icon);

	/**
	 * Settings shared by the design-time dialog, execution and persistence; replaced when a dialog
	 * is accepted or settings are loaded from a dictionary.
	 */
	private ExportSettings settings = new ExportSettings();

	@Override
	public String getActionType() {
		return "ConvertToSvg";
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
	public boolean hasDialog() {
		return true;
	}

	@Override
	public int showDialog(Window parent, ActionSequence controller) {
		// The dialog gets a null reader because it only edits settings here; the page array {1}
		// passed below is the page list it is shown with.
		ImageExportDialog2 dlg = new ImageExportDialog2(null);
		
		ExportSettings settings = this.settings;
		if (settings == null) {
			settings = createSettings(controller.getRibbon());
		}
		
		// preconfigure the settings to appropriate defaults for SVG
		if (ColorUtil.isBlank(settings.getFilePattern())) {
			// "filename" is a placeholder that execute replaces with the document's name.
			settings.setFilePattern("filename");
		}
		// These are the dialog defaults; execute later forces annotations off for the actual run.
		settings.setPreserveLinks(false);
		settings.setIncludeAnnotations(true);
		
		dlg.showDialogWithOptions(parent, settings.getFilePattern(), controller.getRibbon().settings(), settings, false, new int[] { 1 }, false);
		// A result of 1 means accepted; only then do the edited settings become the cached
		// settings and the sequence gets RESULT_OK.
		if (dlg.getResult() == 1) {
			this.settings = settings;
			return BaseDialog.RESULT_OK;
		}
		return BaseDialog.RESULT_CANCEL;
	}

	@Override
	public boolean execute(DocumentActions controller, NotesViewer viewer) {
		// Unlike showDialog, the dialog here is bound to the open document, whose file also
		// supplies the name put into the pattern below.
		ImageExportDialog2 dlg = new ImageExportDialog2((PdfDocumentReader) viewer.getDocument());
		ExportSettings settings = null;
		if (this.settings == null) {
			settings = createSettings(controller.getSettingsStore());
		} else {
			// Works on a copy, so the cached settings stay unchanged if the dialog below is
			// cancelled or the license check fails.
			settings = this.settings.copy();
		}
	
		// put the document's name into the file pattern
		if (!ColorUtil.isBlank(settings.getFilePattern())) {
			String filePattern = settings.getFilePattern();
			filePattern = filePattern.replace("filename", FileDialogUtils.getBaseName(((PdfDocumentReader) viewer.getDocument()).getFile(), false));
			settings.setFilePattern(filePattern);
			settings.setPreserveLinks(false);
		}
		settings.setIncludeAnnotations(false);
		// Aspect keeping follows the step's prompt-user flag, as it also does after
		// loadFromDictionary.
		settings.setKeepAspect(isPromptUser());
		
		// use the selected pages in the dialog
		int[] pages = controller.getDocument().getThumbnailList().getSelectedIndices();

		// The selected thumbnail indices preselect the pages; the dialog's own page selection is
		// what gets converted.
		dlg.showDialogWithOptions(controller.getAppSettings(), FileDialogUtils.getBaseName(((PdfDocumentReader) viewer.getDocument()).getFile(), false),
				controller.getDocumentOptions(), settings, false, pages, false);

		// continue only if the dialog was accepted and the license is valid
		if (dlg.getResult() == 1 && ((DocumentFrame) controller.getDocument()).checkFeatureLicense()) {
			this.settings = settings;

			// convert the export settings to the ConversionOptions
			ConversionOptions opts = new ConversionOptions(settings.getSvgConvertTo(), new Vector<>(Arrays.asList(dlg.getSelectedPages().toArray())), new File(settings.getOutputFolder()), settings.getFilePattern());
			opts.setPageBorder(settings.isSvgPageBorder());
			opts.setJPEGCompression(settings.isSvgCompressImgs());
			// Quality is stored ten times larger than ConversionOptions expects: 8 becomes 0.8.
			opts.setJPEGQuality(settings.getJpgQuality() / 10.0f);

			ConversionTask proc = new ConversionTask(viewer.getDocument().getPDFSource(), opts, controller.getAppSettings());
			// True is returned as soon as the task is started, so it means the conversion was
			// launched, not that it finished.
			proc.execute();
			return true;
		}
		// Reached when the dialog is cancelled or the license check fails.
		return false;
	}

	@Override
	public boolean isModifying() {
		return false;
	}

	@Override
	public void loadFromDictionary(ActionSettings dict) {
		super.loadFromDictionary(dict);
		// fromDict gets the current settings as its base; the format is then forced to "SVG"
		// because ExportSettings also serves image export.
		settings = ExportSettings.fromDict(dict, settings);
		settings.setImageFormat("SVG");
		settings.setKeepAspect(isPromptUser());
	}

	@Override
	public ActionSettings toDictionary() {
		ActionSettings dict = super.toDictionary();

		if (settings != null) {
			// Written as a child dictionary, which loadFromDictionary reads back through
			// ExportSettings.fromDict.
			dict.addChild(settings.toDict());
		}
		return dict;
	}
	
	private ExportSettings createSettings(StudioApp app) {
		// The app-wide export defaults are copied so that setting the format to SVG leaves them
		// unchanged.
		ExportSettings exportDefaults = app.settings().getExportDefaults().copy();
		exportDefaults.setImageFormat("SVG");
		return exportDefaults;
	}


}
