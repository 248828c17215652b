package com.solvalio.pdf.content.items;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentLexer;
import com.solvalio.pdf.io.ByteVectorSource;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * The operators of a content stream that use named resources, in stream order. Form XObjects
 * drawn with Do are read as well, each once per chain of forms, so a form that draws itself
 * does not loop.
 */
public class ContentItems {

	private final List<PdfContentItem> items;

	private ContentItems(List<PdfContentItem> items) {
		this.items = items;
	}

	public List<PdfContentItem> getItems() {
		return items;
	}

	/**
	 * Reads the content of a page or form.
	 *
	 * @param holder the page or form dictionary whose Resources name the XObjects
	 * @param contents the content: a stream, an array of streams, or null
	 * @param readForms true to read the content of the forms drawn too
	 */
	public static ContentItems read(PdfDictionary holder, PdfObject contents, boolean readForms) throws PDFException {
		return read(holder, contents, readForms, new java.util.HashSet<PdfDictionary>());
	}

	private static ContentItems read(PdfDictionary holder, PdfObject contents, boolean readForms, Set<PdfDictionary> chain) throws PDFException {
		Vector<PdfObject> streams = new Vector<PdfObject>();
		if (contents instanceof PdfArray) {
			for (int i = 0; i < ((PdfArray) contents).size(); i++) {
				streams.add(((PdfArray) contents).get(i));
			}
		} else if (contents instanceof PdfStream) {
			streams.add(contents);
		}
		List<PdfContentItem> items = new ArrayList<PdfContentItem>();
		if (streams.isEmpty()) {
			return new ContentItems(items);
		}

		PdfObject res = holder == null ? null : holder.get("Resources"); //$NON-NLS-1$
		PdfObject xobj = res instanceof PdfDictionary ? ((PdfDictionary) res).get("XObject") : null; //$NON-NLS-1$
		PdfDictionary xobjects = xobj instanceof PdfDictionary ? (PdfDictionary) xobj : null;

		byte[] data;
		try {
			data = new ByteVectorSource(streams).readAllBytes();
		} catch (IOException e) {
			throw new PDFException("Error reading PDF data: " + e.getMessage(), e); //$NON-NLS-1$
		}
		ContentLexer.forEachOperator(data, "An inline image of the content cannot be read.", true, (op, operands, start, end) -> { //$NON-NLS-1$
			PdfContentItem item = itemFor(op, operands, xobjects, readForms, chain);
			if (item != null) {
				items.add(item);
			}
			return true;
		});
		return new ContentItems(items);
	}

	private static PdfContentItem itemFor(String op, List<PdfObject> operands, PdfDictionary xobjects, boolean readForms,
			Set<PdfDictionary> chain) throws PDFException {
		PdfObject last = operands.isEmpty() ? null : operands.get(operands.size() - 1);
		if ("gs".equals(op) && last instanceof PdfName) { //$NON-NLS-1$
			return new GraphicsStateItem(((PdfName) last).getName());
		} else if (("cs".equals(op) || "CS".equals(op)) && last instanceof PdfName) { //$NON-NLS-1$ //$NON-NLS-2$
			return new ColorSpaceItem(op, ((PdfName) last).getName());
		} else if ("Tf".equals(op) && operands.size() >= 2) { //$NON-NLS-1$
			PdfObject size = operands.get(operands.size() - 1);
			return new SetFontItem(operands.get(operands.size() - 2), size instanceof PdfNumber ? ((PdfNumber) size).doubleValue() : 0);
		} else if (("scn".equals(op) || "SCN".equals(op)) && last instanceof PdfName) { //$NON-NLS-1$ //$NON-NLS-2$
			return new PatternItem(op, ((PdfName) last).getName());
		} else if ("sh".equals(op) && last instanceof PdfName) { //$NON-NLS-1$
			return new ShadingItem(((PdfName) last).getName());
		} else if (("BDC".equals(op) || "DP".equals(op)) && operands.size() >= 2) { //$NON-NLS-1$ //$NON-NLS-2$
			PdfObject tag = operands.get(operands.size() - 2);
			return new MarkedContentItem(op, tag instanceof PdfName ? ((PdfName) tag).getName() : null, last);
		} else if ("Do".equals(op) && last instanceof PdfName) { //$NON-NLS-1$
			String name = ((PdfName) last).getName();
			PdfObject xobj = xobjects == null ? null : xobjects.get(name);
			if (xobj instanceof PdfStream && ((PdfStream) xobj).get("Subtype") != null //$NON-NLS-1$
					&& ((PdfStream) xobj).get("Subtype").nameEquals("Form")) { //$NON-NLS-1$ //$NON-NLS-2$
				PdfStream form = (PdfStream) xobj;
				ContentItems content;
				if (readForms && chain.add(form)) {
					content = read(form, form, true, chain);
					chain.remove(form);
				} else {
					content = new ContentItems(Collections.<PdfContentItem> emptyList());
				}
				return new FormXObjectItem(name, content);
			}
			return new ImageXObjectItem(name);
		}
		return null;
	}
}
