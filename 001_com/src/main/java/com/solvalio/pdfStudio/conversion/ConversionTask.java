package com.solvalio.pdfStudio.conversion;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.io.RandomAccessSource;
import com.solvalio.pdf.source.ByteArraySource;
import com.solvalio.pdf.source.DataSource;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdfStudio.options.ConversionOptions;
import com.solvalio.pdfWeb.PDFWeb;
import com.solvalio.pdfWeb.SVGBundle;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Writes a saved document as SVG (one file, or one file per page) or as an HTML page of SVG
 * pages, in the background. A failure is logged and shown to the user.
 */
public class ConversionTask extends SwingWorker<Void, Void> {
	private final DocumentSource source;
	private final ConversionOptions options;
	private final Component parent;

	public ConversionTask(DocumentSource source, ConversionOptions options, Component parent) {
		this.source = source;
		this.options = options;
		this.parent = parent;
	}

	@Override
	protected Void doInBackground() throws Exception {
		PDFWeb web = new PDFWeb(toDataSource(source), null);
		try {
			List<Integer> pages = getPageIndexes(web.getPageCount());
			File folder = options.getOutputFolder();
			String name = options.getFilePattern();
			if (options.getSingleFile() == null) {
				SVGBundle bundle = new SVGBundle();
				web.savePageBundleSVG(bundle, options);
				Writer out = open(new File(folder, name + ".html")); //$NON-NLS-1$
				try {
					out.write("<!DOCTYPE html>\n<html>\n<head><meta charset=\"UTF-8\"><title>"); //$NON-NLS-1$
					out.write(escape(name));
					out.write("</title></head>\n<body>\n"); //$NON-NLS-1$
					for (int index : pages) {
						if (index < bundle.getPageCount()) {
							out.write("<div>\n"); //$NON-NLS-1$
							out.write(bundle.getPage(index));
							out.write("\n</div>\n"); //$NON-NLS-1$
						}
					}
					out.write("</body>\n</html>\n"); //$NON-NLS-1$
				} finally {
					out.close();
				}
			} else if (options.getSingleFile().booleanValue()) {
				Writer out = open(new File(folder, name + ".svg")); //$NON-NLS-1$
				try {
					web.saveDocumentAsSVG(out, options, pages);
				} finally {
					out.close();
				}
			} else {
				for (int index : pages) {
					// Files are numbered by page number: name1.svg for the first page.
					Writer out = open(new File(folder, name + (index + 1) + ".svg")); //$NON-NLS-1$
					try {
						web.savePageAsSVG(index, options, out);
					} finally {
						out.close();
					}
				}
			}
		} finally {
			// A source handed in belongs to the open document: only a copy made here is closed.
			if (!(source instanceof DataSource)) {
				web.close();
			}
		}
		return null;
	}

	@Override
	protected void done() {
		try {
			get();
		} catch (Exception e) {
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			Logger.log(cause);
			JOptionPane.showMessageDialog(parent, cause.getMessage(), null, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The 0-based indexes of the chosen page numbers, or of all pages.
	 */
	private List<Integer> getPageIndexes(int pageCount) {
		List<Integer> indexes = new ArrayList<Integer>();
		if (options.getPages() == null) {
			for (int i = 0; i < pageCount; i++) {
				indexes.add(i);
			}
		} else {
			for (Object page : options.getPages()) {
				int index = ((Number) page).intValue() - 1;
				if (index >= 0 && index < pageCount) {
					indexes.add(index);
				}
			}
		}
		return indexes;
	}

	/**
	 * A source that is not a DataSource is read into memory.
	 */
	private static DataSource toDataSource(DocumentSource source) throws IOException {
		if (source instanceof DataSource) {
			return (DataSource) source;
		}
		RandomAccessSource bytes = source.getByteSource();
		byte[] data = new byte[(int) bytes.length()];
		bytes.readInto(data, 0);
		return new ByteArraySource(data);
	}

	private static Writer open(File file) throws IOException {
		return new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
}
