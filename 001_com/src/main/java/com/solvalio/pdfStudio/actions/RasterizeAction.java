/*
 * Rasterizes the document as a sequence step. RasterizeDialogs edits an ExportSettings while the
 * sequence is edited, and at run time either prompts again with those settings or runs with them
 * directly, after a check that the document may be modified. The settings persist as flat integer
 * and string keys in the action dictionary.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.common.DocumentChecks;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.ExportSettings;
import com.solvalio.pdfStudio.gui.RasterizeDialogs;
import com.solvalio.pdfStudio.icons.CalendarGridIcon;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.settings.ActionSettings;

import java.awt.Window;

public class RasterizeAction extends Action2 {

	private static final String TITLE = LabelBundle.lookup.getString("RasterizePDF");

	private static final BaseIcon icon = new CalendarGridIcon(CursorIcons.scaleByDpi(16));
	
	/**
	 * Initialized so execute and toDictionary have settings; loadFromDictionary replaces it only
	 * when a saved Compression entry exists.
	 */
	private ExportSettings settings = new ExportSettings();
	
	private static final String DIP_KEY = "DIP";
	private static final String COMPRESSION_KEY = "Compression";
	private static final String PAGE_RANGE_KEY = "PageRange";
	private static final String PAGE_RANGE_TEXT_KEY = "PageRangeText";
	private static final String JPEG_QUALITY_KEY = "JpegQuality";

	@Override
	public String getActionType() {
		return TYPE_RASTERIZE;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	@Override
	public BaseIcon getIcon() {
		return icon;
	}

	@Override
	public int showDialog(Window parent, ActionSequence actions) {
		// A null result means the dialog was cancelled and keeps the current settings.
		ExportSettings opts = RasterizeDialogs.showDialog(parent, settings);
		if (opts != null) {
			settings = opts;
			return BaseDialog.RESULT_OK;
		}
		return BaseDialog.RESULT_CANCEL;
	}

	@Override
	public boolean execute(DocumentActions docActions, NotesViewer viewer) {
		// The modify check runs before either path, so no dialog appears for a document that can't
		// be changed.
		if (!DocumentChecks.checkCanModify(viewer.getDocument(), docActions.getAppSettings())) {
			return false;
		}
		if (isPromptUser()) {
			RasterizeDialogs.promptAndRun(docActions, settings);
		} else {
			RasterizeDialogs.runWithSettings(docActions, settings);
		}
		return true;
	}
	
	@Override
	public boolean hasDialog() {
		return true;
	}

	@Override
	public boolean isModifying() {
		return false;
	}
	
	@Override
	public void loadFromDictionary(ActionSettings dict) {
		super.loadFromDictionary(dict);

		// The presence of Compression decides whether saved values are read; it holds the
		// pages-per-sheet value, DIP the resolution and PageRangeText the filename suffix.
		if (dict.get(COMPRESSION_KEY) != null) {
			settings = new ExportSettings();
			settings.setPagesPerSheet(dict.getInt(COMPRESSION_KEY));
			settings.setResolution(dict.getInt(DIP_KEY));
			// Quality is saved as an integer in tenths: a stored 8 becomes 0.8 here.
			settings.setQuality(dict.getInt(JPEG_QUALITY_KEY)/10F);
			settings.setPageRange(dict.get(PAGE_RANGE_KEY));
			settings.setFilenameSuffix(dict.get(PAGE_RANGE_TEXT_KEY));
		}
	}
	
	@Override
	public ActionSettings toDictionary() {
		ActionSettings dict = super.toDictionary();
		if (settings != null) {
			dict.putInt(COMPRESSION_KEY, settings.getPagesPerSheet());
			dict.putInt(DIP_KEY, settings.getResolution());
			// Multiplying by ten and casting to int truncates, so a quality of 0.8 is stored as 8
			// and any finer fraction is dropped.
			dict.putInt(JPEG_QUALITY_KEY, (int)(settings.getQuality()*10));
			dict.put(PAGE_RANGE_KEY, settings.getPageRange());
			dict.put(PAGE_RANGE_TEXT_KEY, settings.getFilenameSuffix());
		}
		return dict;
	}

}
