package com.solvalio.pdfOptimizer.core;

import com.solvalio.document.BaseDocument;
import com.solvalio.document.Destinations;
import com.solvalio.document.writer.DocumentWriter;
import com.solvalio.logging.Logger;
import com.solvalio.optimize.OptimizerPage;
import com.solvalio.optimize.PageUtil;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.catalog.PageTree;
import com.solvalio.pdf.model.PageModel;
import com.solvalio.pdf.model.resources.DocumentResources;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.source.DataSource;
import com.solvalio.pdf.xref.CrossRefTable;
import com.solvalio.pdfOptimizer.OptSettings;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.IdentityHashMap;

/**
 * The document being optimized. It is read through a document writer, so that what the optimizer
 * changes in its objects is written out again, and only the objects still in use.
 */
public class OptimizerDocument extends BaseDocument {
	// Set while the base constructor reads the document, so it has no initializer.
	private DocumentWriter writer;

	public OptimizerDocument(DataSource source, IPassword password) throws PDFException {
		super(source, password);
	}

	@Override
	protected CrossRefTable createParser(DataSource source, IPassword password) throws IOException, PDFException {
		writer = new DocumentWriter(source, password == null ? null : password::getPasswords);
		return writer;
	}

	@Override
	protected PageModel createPage(BaseDocument document, PageTree pages, PdfDictionary page, int index) throws PDFException {
		return new OptimizerPage(this, pages, page);
	}

	@Override
	public OptimizerPage getPage(int index) {
		return (OptimizerPage) super.getPage(index);
	}

	public PageModel getPageAt(int index) {
		return super.getPage(index);
	}

	@Override
	public Destinations getDestinations() {
		return super.getDestinations();
	}

	public PdfDictionary getCatalog() throws PDFException {
		return (PdfDictionary) writer.getTrailer().get("Root");
	}

	/**
	 * The writer the document is read through and written by.
	 */
	public DocumentWriter getSaveContext() {
		return writer;
	}

	/**
	 * The images, fonts and layers of the document, as they are when called.
	 */
	public DocumentResources getResourceManager() {
		return new DocumentResources(this);
	}

	/**
	 * Applies the image conversions, then writes the objects still reachable from the trailer.
	 */
	public void write(OutputStream out, ImageConversions conversions, OptSettings settings) throws PDFException, IOException {
		if (conversions != null) {
			conversions.apply();
		}
		writer.collectObjects();
		writer.write(out);
	}

	public void clearDocumentInfo() throws PDFException {
		writer.getTrailer().remove("Info");
	}

	/**
	 * @return the number of link annotations removed.
	 */
	public int removeLinks() {
		return removeAnnotations("Link", false);
	}

	/**
	 * Removes every annotation that is not a form field widget.
	 * 
	 * @return the number removed.
	 */
	public int removeAnnotations() {
		return removeAnnotations("Widget", true);
	}

	/**
	 * Removes the annotations of the subtype, or, with allBut, of every other subtype.
	 */
	private int removeAnnotations(String subtype, boolean allBut) {
		int count = 0;
		for (int i = 0; i < getPageCount(); i++) {
			try {
				PdfObject annots = getPage(i).getDictionary().get("Annots");
				if (!(annots instanceof PdfArray)) {
					continue;
				}
				PdfArray arr = (PdfArray) annots;
				for (int j = arr.size() - 1; j >= 0; j--) {
					PdfObject annot = arr.get(j);
					boolean match = annot instanceof PdfDictionary && ((PdfDictionary) annot).get("Subtype") != null
							&& ((PdfDictionary) annot).get("Subtype").nameEquals(subtype);
					if (match != allBut) {
						arr.remove(j);
						count++;
					}
				}
			} catch (PDFException e) {
				Logger.log(e);
			}
		}
		return count;
	}

	/**
	 * Removes the embedded files of the document and the file attachment annotations of its pages.
	 * 
	 * @return the number of embedded files and attachment annotations removed.
	 */
	public int removeAttachments() {
		int count = 0;
		try {
			PdfObject names = getCatalog().get("Names");
			if (names instanceof PdfDictionary && ((PdfDictionary) names).get("EmbeddedFiles") != null) {
				count += getEmbeddedFiles() != null ? getEmbeddedFiles().size() : 0;
				((PdfDictionary) names).remove("EmbeddedFiles");
			}
		} catch (PDFException e) {
			Logger.log(e);
		}
		return count + removeAnnotations("FileAttachment", false);
	}

	/**
	 * Removes the document's named scripts and every JavaScript action of the catalog, the pages,
	 * the annotations and the form fields.
	 */
	public void removeJavaScriptActions() throws PDFException {
		PdfDictionary catalog = getCatalog();
		PdfObject names = catalog.get("Names");
		if (names instanceof PdfDictionary) {
			((PdfDictionary) names).remove("JavaScript");
		}
		removeScripts(catalog, "OpenAction");
		removeScripts(catalog, "AA");

		for (int i = 0; i < getPageCount(); i++) {
			PdfDictionary page = getPage(i).getDictionary();
			removeScripts(page, "AA");
			PdfObject annots = page.get("Annots");
			if (annots instanceof PdfArray) {
				for (int j = 0; j < ((PdfArray) annots).size(); j++) {
					PdfObject annot = ((PdfArray) annots).get(j);
					if (annot instanceof PdfDictionary) {
						removeScripts((PdfDictionary) annot, "A");
						removeScripts((PdfDictionary) annot, "AA");
					}
				}
			}
		}

		PdfObject acroForm = catalog.get("AcroForm");
		if (acroForm instanceof PdfDictionary && ((PdfDictionary) acroForm).get("Fields") instanceof PdfArray) {
			removeFieldScripts((PdfArray) ((PdfDictionary) acroForm).get("Fields"), 0);
		}
	}

	/**
	 * True when the document names scripts, or when an action of its catalog, its outlines, its
	 * pages, their annotations or its form fields runs JavaScript.
	 */
	public boolean hasJavaScript() {
		try {
			PdfDictionary catalog = getCatalog();
			PdfObject names = catalog.get("Names");
			if (names instanceof PdfDictionary && ((PdfDictionary) names).get("JavaScript") != null) {
				return true;
			}
			return findScript(catalog, new IdentityHashMap<PdfObject, Boolean>());
		} catch (PDFException e) {
			Logger.log(e);
			return false;
		}
	}

	/**
	 * Looks for a JavaScript action in the object and what it holds, leaving out the way back to
	 * parents, content streams and objects already seen.
	 */
	private static boolean findScript(PdfObject obj, IdentityHashMap<PdfObject, Boolean> seen) throws PDFException {
		if (obj == null || seen.put(obj, Boolean.TRUE) != null || obj instanceof PdfStream) {
			return false;
		}
		if (obj instanceof PdfArray) {
			for (int i = 0; i < ((PdfArray) obj).size(); i++) {
				if (findScript(((PdfArray) obj).get(i), seen)) {
					return true;
				}
			}
		} else if (obj instanceof PdfDictionary) {
			PdfDictionary dict = (PdfDictionary) obj;
			if (dict.get("S") != null && dict.get("S").nameEquals("JavaScript")) {
				return true;
			}
			for (String key : Collections.list(dict.keys())) {
				if (!key.equals("Parent") && !key.equals("P") && !key.equals("Prev") && findScript(dict.get(key), seen)) {
					return true;
				}
			}
		}
		return false;
	}

	private void removeFieldScripts(PdfArray fields, int depth) throws PDFException {
		// Field trees are shallow; a Kids chain that loops back is cut.
		if (depth > 32) {
			return;
		}
		for (int i = 0; i < fields.size(); i++) {
			PdfObject field = fields.get(i);
			if (field instanceof PdfDictionary) {
				removeScripts((PdfDictionary) field, "AA");
				removeScripts((PdfDictionary) field, "A");
				if (((PdfDictionary) field).get("Kids") instanceof PdfArray) {
					removeFieldScripts((PdfArray) ((PdfDictionary) field).get("Kids"), depth + 1);
				}
			}
		}
	}

	/**
	 * Removes the JavaScript actions under the key: an action, with those of its Next chain, or an
	 * additional-actions dictionary of such actions.
	 */
	private static void removeScripts(PdfDictionary holder, String key) throws PDFException {
		PdfObject value = holder.get(key);
		if (!(value instanceof PdfDictionary)) {
			return;
		}
		PdfDictionary dict = (PdfDictionary) value;
		if (dict.get("S") != null) {
			if (dict.get("S").nameEquals("JavaScript")) {
				holder.remove(key);
			} else {
				removeScripts(dict, "Next");
			}
		} else if (key.equals("AA")) {
			for (String trigger : Collections.list(dict.keys())) {
				removeScripts(dict, trigger);
			}
		}
	}

	/**
	 * Draws the annotations other than form fields into their pages and removes them.
	 * 
	 * @param printableOnly
	 *            when true, only annotations flagged for printing are drawn.
	 * @return the number of annotations flattened.
	 */
	public int flattenAnnotations(boolean printableOnly) throws PDFException {
		int count = 0;
		for (int i = 0; i < getPageCount(); i++) {
			count += PageUtil.flatten(getPage(i), false, printableOnly);
		}
		return count;
	}

	/**
	 * Draws the form field widgets into their pages and removes them.
	 * 
	 * @param removeForm
	 *            when true, the document's form dictionary is removed as well.
	 * @param printableOnly
	 *            when true, only widgets flagged for printing are drawn.
	 * @return the number of widgets flattened.
	 */
	public int flattenFields(boolean removeForm, boolean printableOnly) throws PDFException {
		int count = 0;
		for (int i = 0; i < getPageCount(); i++) {
			count += PageUtil.flatten(getPage(i), true, printableOnly);
		}
		if (removeForm) {
			getCatalog().remove("AcroForm");
		}
		return count;
	}
}
