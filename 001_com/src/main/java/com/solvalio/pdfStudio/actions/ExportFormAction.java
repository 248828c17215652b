/*
 * Lets a sequence step export form data in one of six formats. The choice is kept in exportFormat
 * as a command string such as "ExportFormFDF" and saved under the "ActionCommand" key.
 * actionToFormat and formatToAction translate it to and from the short labels shown in the choice
 * dialog. showDialog changes the stored choice. execute may ask again when prompting is on, but
 * uses that answer for the current run only.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.settings.ActionSettings;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.icons.ImportExportIcon;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;

import javax.swing.JOptionPane;

public class ExportFormAction extends Action2 {
	
	private static final String title = LabelBundle.PropertyStrings.getString("ExportForm");
	private static final BaseIcon icon = new ImportExportIcon(CursorIcons.scaleByDpi(16), true);
	private static final String ACTION_COMMAND_KEY = "ActionCommand";
	private static final String FDF_FORMAT = "FDF"; //$NON-NLS-1$
	private static final String XFDF_FORMAT = "XFDF"; //$NON-NLS-1$
	private static final String XDP_FORMAT = "XDP"; //$NON-NLS-1$
	private static final String XML_FORMAT = "XML"; //$NON-NLS-1$
	private static final String CSV_FORMAT = "CSV"; //$NON-NLS-1$
	/**
	 * This label is localized, unlike the other five, so it cannot be a switch case. The mapping
	 * methods reach it only through their fall-through returns.
	 */
	private static final String TEXT_FORMAT = Localizer.AnnotationStrings.getString("Text"); //$NON-NLS-1$
	private static final String[] FORMATS = {FDF_FORMAT, XFDF_FORMAT, XDP_FORMAT, XML_FORMAT, CSV_FORMAT, TEXT_FORMAT};

	/**
	 * Default command, replaced by loadFromDictionary only when the stored node holds an
	 * "ActionCommand" value.
	 */
	private String exportFormat = "ExportFormFDF";

	@Override
	public String getActionType() {
		return "ExportForm"; //$NON-NLS-1$
	}

	@Override
	public String getTitle() {
		return title;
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
	public int showDialog(Window parent, ActionSequence w) {
		String result = (String) JOptionPane.showInputDialog(parent,
				LabelBundle.PropertyStrings.getString("ExportFormat") + ":",
				LabelBundle.PropertyStrings.getString("ExportForm"),
				JOptionPane.PLAIN_MESSAGE, null, FORMATS,
				actionToFormat(exportFormat));

		// A null result means the input dialog was closed or cancelled, and the stored format is
		// left as it was.
		if (result == null) {
			return BaseDialog.CANCEL_RESULT;
		}

		exportFormat = formatToAction(result);
		return BaseDialog.OK_RESULT;
	}

	@Override
	public boolean execute(final DocumentActions da, NotesViewer v) {
		// Local copy, so a format picked at run time is used for this run and is never written
		// back to exportFormat.
		String sett = exportFormat;

		if (isPromptUser() || exportFormat == null) {
			String result = (String) JOptionPane.showInputDialog(da.getAppSettings(),
					LabelBundle.PropertyStrings.getString("ExportFormat") + ":",
					LabelBundle.PropertyStrings.getString("ExportForm"),
					JOptionPane.PLAIN_MESSAGE, null, FORMATS,
					actionToFormat(exportFormat));

			if (result == null) {
				return false;
			}

			sett = formatToAction(result);
		}

		if (sett == null) {
			return false;
		}

		return DocumentActions.exportForm(da, sett);
	}

	/**
	 * @see com.solvalio.pdfStudio.actions.Action2#isModifying()
	 */
	@Override
	public boolean isModifying() {
		return false;
	}

	@Override
	public void loadFromDictionary(ActionSettings as) {
		super.loadFromDictionary(as);

		exportFormat = as.getString(ACTION_COMMAND_KEY, exportFormat);
	}

	@Override
	public ActionSettings toDictionary() {
		ActionSettings as = super.toDictionary();

		as.put(ACTION_COMMAND_KEY, exportFormat);

		return as;
	}

	/**
	 * Maps a stored command to its dialog label, for example "ExportFormCSV" to "CSV". Any command
	 * not listed, including "ExportFormText", falls through to the localized text label.
	 */
	private static String actionToFormat(String action) {
		switch (action) {
		case "ExportFormFDF":
			return FDF_FORMAT;
		case "ExportFormXFDF":
			return XFDF_FORMAT;
		case "ExportFormXDP":
			return XDP_FORMAT;
		case "ExportFormXML":
			return XML_FORMAT;
		case "ExportFormCSV":
			return CSV_FORMAT;
		}

		return TEXT_FORMAT;
	}

	/**
	 * Inverse of actionToFormat: "XDP" gives "ExportFormXDP", and the localized text label or any
	 * other string gives "ExportFormText".
	 */
	private static String formatToAction(String format) {
		switch (format) {
		case FDF_FORMAT:
			return "ExportFormFDF";
		case XFDF_FORMAT:
			return "ExportFormXFDF";
		case XDP_FORMAT:
			return "ExportFormXDP";
		case XML_FORMAT:
			return "ExportFormXML";
		case CSV_FORMAT:
			return "ExportFormCSV";
		}

		return "ExportFormText";
	}

}
