package com.solvalio.pdfStudio.items;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.profiles.EditableItem;
import com.solvalio.settings.ActionSettings;
import com.solvalio.viewer.toolbar.Viewer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A split profile: how a document is split into several files. Stored under the TAG node.
 */
public class SplitOptionsPanel extends EditableItem {

	public static final String TAG = "Split"; //$NON-NLS-1$

	protected SplitOptionsPanel() {
	}

	public SplitOptionsPanel(String name, boolean showOnMenu) {
		super(name, showOnMenu);
	}

	public SplitOptionsPanel(ActionSettings settings) {
		super(settings);
		outputFolder = settings.get(OUTPUT_FOLDER_KEY);
		rule = settings.getString(RULE_KEY, RULE_PAGES);
		pagesPerFile = Math.max(1, settings.getInt(PAGES_KEY, 1));
	}

	/** The rule: a new file after every pagesPerFile pages. */
	public static final String RULE_PAGES = "Pages"; //$NON-NLS-1$
	/** The rule: a new file at each blank page; the blank pages are left out. */
	public static final String RULE_BLANK = "BlankPages"; //$NON-NLS-1$

	private static final String RULE_KEY = "Rule"; //$NON-NLS-1$
	private static final String PAGES_KEY = "PagesPerFile"; //$NON-NLS-1$
	private static final String OUTPUT_FOLDER_KEY = "OutputFolder"; //$NON-NLS-1$

	private String rule = RULE_PAGES;
	private int pagesPerFile = 1;

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public int getPagesPerFile() {
		return pagesPerFile;
	}

	public void setPagesPerFile(int pagesPerFile) {
		this.pagesPerFile = Math.max(1, pagesPerFile);
	}

	@Override
	public ActionSettings toSettings() {
		ActionSettings settings = new ActionSettings(TAG);
		saveTo(settings);
		settings.put(RULE_KEY, rule);
		settings.putInt(PAGES_KEY, pagesPerFile);
		if (outputFolder != null) {
			settings.put(OUTPUT_FOLDER_KEY, outputFolder);
		}
		return settings;
	}

	// the folder the parts are written to; the batch split sets it for each file it splits
	private String outputFolder;

	public String getOutputFolder() {
		return outputFolder;
	}

	public void setOutputFolder(String outputFolder) {
		this.outputFolder = outputFolder;
	}

	/**
	 * Splits the document shown in the window as apply does.
	 */
	public String split(PdfDocumentReader reader, Hashtable<String, Object> params, ProgressDialog progress, Viewer window) throws PDFException {
		try {
			return apply(reader, params, progress, window);
		} catch (PDFException e) {
			throw e;
		} catch (Exception e) {
			throw new PDFException(e.getMessage(), e);
		}
	}

	/**
	 * Writes the parts of the document, each a copy of the saved file with the pages of the other
	 * parts taken out, as NAME_FIRST-LAST.pdf in the output folder (else the document's folder).
	 * The document itself is left as it is.
	 * 
	 * @return a message naming the files written
	 */
	@Override
	public String apply(PdfDocumentReader reader, Hashtable<String, Object> params, ProgressDialog progress, Viewer viewer) throws Exception {
		String path = reader.getDataSource().getPath();
		Vector<int[]> parts = getParts(reader);
		File folder = outputFolder != null && outputFolder.length() > 0 ? new File(outputFolder) : new File(path).getAbsoluteFile().getParentFile();
		String name = new File(path).getName().replaceFirst("(?i)\\.pdf$", ""); //$NON-NLS-1$ //$NON-NLS-2$
		StringBuilder written = new StringBuilder();
		for (int i = 0; i < parts.size() && (progress == null || progress.isRunning()); i++) {
			int[] part = parts.get(i);
			if (progress != null) {
				progress.setProgress((i + 1) * 100 / parts.size());
			}
			PdfDocumentReader copy = new PdfDocumentReader(path, null);
			try {
			// the pages after the part go first, so the indexes of the pages before it hold
			if (part[1] < copy.getPageCount() - 1) {
				copy.deletePages(part[1] + 1, copy.getPageCount() - 1);
			}
			if (part[0] > 0) {
				copy.deletePages(0, part[0] - 1);
			}
			File out = new File(folder, name + "_" + (part[0] + 1) + "-" + (part[1] + 1) + ".pdf"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			OutputStream os = new FileOutputStream(out);
			try {
				copy.save(os);
			} finally {
				os.close();
			}
			written.append(written.length() == 0 ? "" : "\n").append(out.getPath()); //$NON-NLS-1$ //$NON-NLS-2$
			} finally {
				copy.close();
			}
		}
		return written.toString();
	}

	/**
	 * The parts the rule gives, as first and last page, from 0.
	 */
	public Vector<int[]> getParts(PdfDocumentReader reader) throws PDFException {
		Vector<int[]> parts = new Vector<int[]>();
		int count = reader.getPageCount();
		if (RULE_BLANK.equals(rule)) {
			int start = 0;
			for (int i = 0; i < count; i++) {
				if (com.solvalio.pdfStudio.tools.SplitOptionsPanel.isBlankPage(reader.getPage(i), true, 0)) {
					if (i > start) {
						parts.add(new int[] { start, i - 1 });
					}
					start = i + 1;
				}
			}
			if (start < count) {
				parts.add(new int[] { start, count - 1 });
			}
		} else {
			for (int start = 0; start < count; start += pagesPerFile) {
				parts.add(new int[] { start, Math.min(start + pagesPerFile, count) - 1 });
			}
		}
		return parts;
	}
}
