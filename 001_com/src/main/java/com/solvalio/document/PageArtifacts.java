package com.solvalio.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentLexer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * The pagination artifacts of a page's content: the marked-content sequences tagged
 * "/Artifact &lt;&lt;... /Subtype /Watermark ...&gt;&gt; BDC" (or /Header, /Footer) that
 * watermarks, headers and footers are drawn in, and the page's content as a whole.
 */
public class PageArtifacts {

	private PageArtifacts() {
	}

	/**
	 * @return the page's Contents entry: a stream, an array of streams, or null
	 */
	public static PdfObject getContents(PdfPage page) throws PDFException {
		return page.pageDict.get("Contents"); //$NON-NLS-1$
	}

	/**
	 * Makes this the page's content (as getContents gave it) and draws the page again.
	 */
	public static void setContents(PdfPage page, PdfObject contents) throws PDFException {
		if (contents == null) {
			page.pageDict.remove("Contents"); //$NON-NLS-1$
		} else {
			page.pageDict.put("Contents", contents); //$NON-NLS-1$
		}
		page.invalidateRenderCache();
	}

	/**
	 * Takes out of the page's content the artifact sequences of these subtypes, with all they draw.
	 * The content is replaced by one new stream only when something was taken out.
	 * 
	 * @return true if the page had such sequences
	 */
	public static boolean removeArtifacts(PdfPage page, Set<String> subtypes) throws PDFException {
		PdfObject contentsObj = getContents(page);
		Vector<PdfObject> contents = PageItems.contentStreams(contentsObj);
		if (contents.isEmpty()) {
			return false;
		}
		byte[] data;
		try {
			data = new com.solvalio.pdf.io.ByteVectorSource(contents).readAllBytes();
		} catch (IOException e) {
			throw new PDFException("The page content cannot be read: " + e.getMessage()); //$NON-NLS-1$
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		// the marked-content nesting inside a sequence being removed; 0 outside one
		int[] skipping = { 0 };
		boolean[] removed = { false };
		int rest = ContentLexer.forEachOperator(data, "An inline image of the page content cannot be read.", false, (cmd, operands, start, end) -> { //$NON-NLS-1$
			if (skipping[0] > 0) {
				if ("BMC".equals(cmd) || "BDC".equals(cmd)) { //$NON-NLS-1$ //$NON-NLS-2$
					skipping[0]++;
				} else if ("EMC".equals(cmd)) { //$NON-NLS-1$
					skipping[0]--;
				}
			} else if ("BDC".equals(cmd) && isArtifact(operands, subtypes)) { //$NON-NLS-1$
				skipping[0] = 1;
				removed[0] = true;
			} else {
				out.write(data, start, end - start);
			}
			return true;
		});
		if (!removed[0]) {
			return false;
		}
		if (skipping[0] == 0) {
			out.write(data, rest, data.length - rest);
		}

		PdfStream stream = new PdfStream();
		stream.setDeflatedData(out.toByteArray());
		page.pageDict.putIndirect("Contents", stream); //$NON-NLS-1$
		page.invalidateRenderCache();
		return true;
	}

	/**
	 * The operands of a BDC: the tag /Artifact and a property list that holds /Subtype with one of
	 * the subtypes.
	 */
	private static boolean isArtifact(List<PdfObject> operands, Set<String> subtypes) {
		if (operands.isEmpty() || !(operands.get(0) instanceof PdfName) || !"Artifact".equals(((PdfName) operands.get(0)).getName())) { //$NON-NLS-1$
			return false;
		}
		for (int i = 1; i < operands.size(); i++) {
			// the property list read whole, or token by token
			if (operands.get(i) instanceof PdfDictionary) {
				PdfObject subtype = ((PdfDictionary) operands.get(i)).getRaw("Subtype"); //$NON-NLS-1$
				if (subtype instanceof PdfName && subtypes.contains(((PdfName) subtype).getName())) {
					return true;
				}
			} else if (i + 1 < operands.size() && operands.get(i) instanceof PdfName && "Subtype".equals(((PdfName) operands.get(i)).getName()) //$NON-NLS-1$
					&& operands.get(i + 1) instanceof PdfName && subtypes.contains(((PdfName) operands.get(i + 1)).getName())) {
				return true;
			}
		}
		return false;
	}
}
