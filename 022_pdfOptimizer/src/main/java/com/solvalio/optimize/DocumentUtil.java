/*
 * Edits whole-document structures of an OptimizerDocument: signed form fields, the AcroForm, a
 * per-document evaluation overlay and optional content layers. One recursive walk over the Fields
 * and Kids tree serves both to detect signatures and to clear them. The overlay form is built once
 * per document, registered with the save context and cached in a weak map until forgotten. Layer
 * removal rewrites each page content stream with a token scanner that drops content tied to the
 * chosen layer references, recompresses it with Flate, then strips those references from the
 * OCProperties arrays.
 */
package com.solvalio.optimize;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.io.PeekableInputStream;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEof;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfKeyword;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.util.PdfByteReader;
import com.solvalio.pdf.xref.ObjectParser;
import com.solvalio.pdfOptimizer.core.OptimizerDocument;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Changes made to the whole document.
 */
public class DocumentUtil {
	/**
	 * A weak map, so a cached overlay does not keep its document reachable.
	 */
	private static final Map<OptimizerDocument, PdfReference> contentFilters = new WeakHashMap<OptimizerDocument, PdfReference>();

	/**
	 * True when a signature field of the form holds a signature.
	 */
	public static boolean hasSignatures(OptimizerDocument doc) throws PDFException {
		PdfArray fields = fields(doc);
		// With clear false the walk returns at the first signed field it meets.
		return fields != null && clearSignatures(fields, false, 0);
	}

	/**
	 * Takes the signature values out of the signature fields and the certification out of the
	 * document's permissions.
	 */
	public static void clearSignatures(OptimizerDocument doc) throws PDFException {
		PdfArray fields = fields(doc);
		if (fields != null) {
			// With clear true the whole tree is visited, so every signed field loses its value.
			clearSignatures(fields, true, 0);
			((PdfDictionary) doc.getCatalog().get("AcroForm")).remove("SigFlags");
		}
		// Runs even when there is no Fields array, so the document's own signature state is always
		// cleared.
		doc.clearSignature();
	}

	private static PdfArray fields(OptimizerDocument doc) throws PDFException {
		PdfObject acroForm = doc.getCatalog().get("AcroForm");
		// A Fields entry that is not an array is treated the same as a missing AcroForm.
		if (acroForm instanceof PdfDictionary && ((PdfDictionary) acroForm).get("Fields") instanceof PdfArray) {
			return (PdfArray) ((PdfDictionary) acroForm).get("Fields");
		}
		return null;
	}

	/**
	 * Finds, and with clear removes, the values of the signed signature fields of the tree.
	 */
	private static boolean clearSignatures(PdfArray fields, boolean clear, int depth) throws PDFException {
		boolean found = false;
		// A Kids chain that loops back is cut.
		if (depth > 32) {
			return false;
		}
		for (int i = 0; i < fields.size(); i++) {
			if (!(fields.get(i) instanceof PdfDictionary)) {
				continue;
			}
			PdfDictionary field = (PdfDictionary) fields.get(i);
			// Only the field's own FT is read; an FT on a parent node is not consulted.
			if (field.get("FT") != null && field.get("FT").nameEquals("Sig") && field.get("V") != null) {
				found = true;
				if (!clear) {
					return true;
				}
				// The field stays in the tree and only its value goes, leaving it unsigned.
				field.remove("V");
			}
			if (field.get("Kids") instanceof PdfArray) {
				// Kids are still searched after the parent's value is removed, because a signed
				// node can have signed children.
				found |= clearSignatures((PdfArray) field.get("Kids"), clear, depth + 1);
				if (found && !clear) {
					return true;
				}
			}
		}
		return found;
	}

	public static void removeAcroForm(OptimizerDocument doc) throws PDFException {
		doc.getCatalog().remove("AcroForm");
	}

	/**
	 * The dictionary the document's layers are read from.
	 */
	public static PdfDictionary readLayers(OptimizerDocument doc) throws PDFException {
		return doc.getCatalog();
	}

	/**
	 * The overlay drawn on every page of a document written without a licence: a form XObject of
	 * the evaluation notice, made once for the document.
	 */
	public static PdfReference getContentFilter(OptimizerDocument doc) throws PDFException {
		// A cached reference is returned as is, so every page shares one overlay object.
		PdfReference filter = contentFilters.get(doc);
		if (filter != null) {
			return filter;
		}

		PdfDictionary font = new PdfDictionary();
		font.put("Type", new PdfName("Font"));
		font.put("Subtype", new PdfName("Type1"));
		font.put("BaseFont", new PdfName("Helvetica"));
		PdfDictionary fonts = new PdfDictionary();
		fonts.put("F1", font);
		PdfDictionary resources = new PdfDictionary();
		resources.put("Font", fonts);

		// The form's space is 612 by 792; PageUtil.addContentFilter scales it onto each page's
		// crop box.
		PdfArray bbox = new PdfArray();
		bbox.add(new PdfInteger(0));
		bbox.add(new PdfInteger(0));
		bbox.add(new PdfInteger(612));
		bbox.add(new PdfInteger(792));

		PdfStream form = new PdfStream();
		form.put("Type", new PdfName("XObject"));
		form.put("Subtype", new PdfName("Form"));
		form.put("BBox", bbox);
		form.put("Resources", resources);
		// The first text block is large, light grey and rotated 45 degrees. The second block is a
		// small grey line near the bottom.
		String content = "BT\n0.85 0.85 0.85 rg\n/F1 48 Tf\n0.707 0.707 -0.707 0.707 150 220 Tm\n(Example Vendor) Tj\nET\n"
				+ "BT\n0.5 0.5 0.5 rg\n/F1 12 Tf\n1 0 0 1 150 40 Tm\n"
				+ "(Example Vendor - For Evaluation Only - http://www.vendor.example) Tj\nET\n";
		// ISO-8859-1 writes each character as a single byte.
		form.setData(content.getBytes(StandardCharsets.ISO_8859_1));

		// Registering the stream gives the indirect reference that pages point their XObject entry
		// at.
		filter = doc.getSaveContext().addObject(form);
		contentFilters.put(doc, filter);
		return filter;
	}

	/**
	 * Forgets the document's overlay; pages that have it keep it.
	 */
	public static void removeContentFilters(OptimizerDocument doc) {
		// The next getContentFilter call builds and registers a new form.
		contentFilters.remove(doc);
	}

	/**
	 * Removes the layers from the document: the content the pages draw in them, the XObjects of
	 * theirs that the pages draw, and the layers themselves from the document's list.
	 */
	public static void removeLayers(OptimizerDocument doc, List layers) throws PDFException {
		// Only references are collected; a layer without one cannot be matched to content and is
		// ignored.
		Set<PdfReference> ocgs = new HashSet<PdfReference>();
		for (Object layer : layers) {
			if (layer instanceof OptionalContentLayer && ((OptionalContentLayer) layer).getReference() != null) {
				ocgs.add(((OptionalContentLayer) layer).getReference());
			}
		}
		// With nothing to match, no stream is rewritten.
		if (ocgs.isEmpty()) {
			return;
		}

		for (int i = 0; i < doc.getPageCount(); i++) {
			OptimizerPage page = doc.getPage(i);
			PdfDictionary resources = page.getResourcesDictionary();
			for (PdfStream stream : page.getContentStreams()) {
				// Every content stream is decoded, filtered and stored Flate-compressed, even when
				// nothing in it was removed.
				stream.setDataWithFilter(deflate(removeLayerContent(stream.getDecodedBytes(), resources, ocgs)), "FlateDecode");
				// The old parameters belonged to the stream's former filters and do not fit the
				// new Flate data.
				stream.remove("DecodeParms");
			}
		}

		PdfObject ocProps = doc.getCatalog().get("OCProperties");
		if (ocProps instanceof PdfDictionary) {
			PdfDictionary props = (PdfDictionary) ocProps;
			removeRefs(props.get("OCGs"), ocgs);
			removeFromConfig(props.get("D"), ocgs);
			if (props.get("Configs") instanceof PdfArray) {
				PdfArray configs = (PdfArray) props.get("Configs");
				for (int i = 0; i < configs.size(); i++) {
					removeFromConfig(configs.get(i), ocgs);
				}
			}
		}
	}

	private static void removeFromConfig(PdfObject config, Set<PdfReference> ocgs) throws PDFException {
		if (!(config instanceof PdfDictionary)) {
			return;
		}
		PdfDictionary d = (PdfDictionary) config;
		removeRefs(d.get("ON"), ocgs);
		removeRefs(d.get("OFF"), ocgs);
		removeRefs(d.get("Order"), ocgs);
		removeRefs(d.get("Locked"), ocgs);
		removeRefs(d.get("RBGroups"), ocgs);
	}

	/**
	 * Removes the references from the array and the arrays inside it.
	 */
	private static void removeRefs(PdfObject obj, Set<PdfReference> refs) throws PDFException {
		if (!(obj instanceof PdfArray)) {
			return;
		}
		PdfArray arr = (PdfArray) obj;
		// Walking backwards keeps the indexes of the entries still to visit valid after a removal.
		for (int i = arr.size() - 1; i >= 0; i--) {
			// getRaw returns the reference itself, which the set can match; a resolved object
			// would not match.
			PdfObject raw = arr.getRaw(i);
			if (raw instanceof PdfReference && refs.contains(raw)) {
				arr.remove(i);
			} else {
				// Entries that are not matching references, such as the nested arrays of Order or
				// RBGroups, are searched in turn.
				removeRefs(arr.get(i), refs);
			}
		}
	}

	/**
	 * The content without its marked-content sequences in the layers, and without the XObjects of
	 * the layers that it draws. Everything else is copied byte for byte.
	 */
	private static byte[] removeLayerContent(byte[] content, PdfDictionary resources, Set<PdfReference> ocgs)
			throws PDFException {
		PdfByteReader in = new PeekableInputStream(new ByteArrayInputStream(content));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// start is the first byte not yet copied or dropped. Each operator closes a segment
		// running to the reader's position, so its operands are kept or dropped with it.
		int start = 0;
		PdfObject last = null;
		// Depth of marked content inside a removed sequence; 0 outside one.
		int removing = 0;

		while (true) {
			PdfObject tok = ObjectParser.readToken(in);
			if (tok instanceof PdfEof) {
				break;
			}
			if (!(tok instanceof PdfKeyword) || tok.isKeyword("[") || tok.isKeyword("]") || tok.isKeyword("<<")
					|| tok.isKeyword(">>")) {
				// Only the last operand is remembered, because BDC and Do take their name from it.
				last = tok;
				continue;
			}
			String op = ((PdfKeyword) tok).getText();
			if (op.equals("BI")) {
				// The image data is skipped so that its bytes are not read as tokens; the whole BI
				// to EI run becomes one segment.
				skipInlineImage(in);
			}
			// keep is decided before the depth changes. Inside a removed sequence, a nested BMC
			// raises removing to 2, its EMC lowers it to 1, and the closing EMC lowers it to 0.
			// That closing EMC is still dropped, because keep was already false.
			boolean keep = removing == 0;
			if (op.equals("BDC") || op.equals("BMC")) {
				if (removing > 0) {
					removing++;
				} else if (op.equals("BDC") && last instanceof PdfName
						&& inLayers(property(resources, ((PdfName) last).getName()), ocgs)) {
					// The property is read raw, so only an indirect reference to a chosen layer
					// starts a removal.
					removing = 1;
					keep = false;
				}
			} else if (op.equals("EMC") && removing > 0) {
				removing--;
			} else if (op.equals("Do") && last instanceof PdfName && removing == 0) {
				PdfObject xobjects = resources == null ? null : resources.get("XObject");
				PdfObject xobj = xobjects instanceof PdfDictionary ? ((PdfDictionary) xobjects).get(((PdfName) last).getName()) : null;
				// A draw is dropped only when the XObject's OC entry is itself a reference to a
				// chosen layer.
				keep = !(xobj instanceof PdfDictionary && inLayers(((PdfDictionary) xobj).getRaw("OC"), ocgs));
			}
			int end = (int) in.getPosition();
			if (keep) {
				out.write(content, start, end - start);
			}
			start = end;
			// Cleared so that an operand is never credited to a later operator.
			last = null;
		}
		// Bytes after the last operator, such as trailing white space, are copied unchanged.
		out.write(content, start, content.length - start);
		return out.toByteArray();
	}

	private static PdfObject property(PdfDictionary resources, String name) throws PDFException {
		PdfObject props = resources == null ? null : resources.get("Properties");
		// Read raw so that the reference survives for the set lookup.
		return props instanceof PdfDictionary ? ((PdfDictionary) props).getRaw(name) : null;
	}

	private static boolean inLayers(PdfObject ocg, Set<PdfReference> ocgs) {
		return ocg instanceof PdfReference && ocgs.contains(ocg);
	}

	private static void skipInlineImage(PdfByteReader in) throws PDFException {
		try {
			PdfObject tok;
			do {
				tok = ObjectParser.readToken(in);
			} while (!(tok instanceof PdfEof) && !tok.isKeyword("ID"));
			int b0 = -1, b1 = -1, b2 = -1;
			int b;
			// Drops the single white-space byte after ID.
			in.read();
			while ((b = in.read()) != -1) {
				// EI counts only between space, LF or CR bytes. If the data ends without such an
				// EI, the method returns without error.
				if ((b0 == ' ' || b0 == '\n' || b0 == '\r') && b1 == 'E' && b2 == 'I' && (b == ' ' || b == '\n' || b == '\r')) {
					return;
				}
				b0 = b1;
				b1 = b2;
				b2 = b;
			}
		} catch (IOException e) {
			throw new PDFException("Error reading inline image.", e);
		}
	}

	private static byte[] deflate(byte[] data) throws PDFException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			java.util.zip.DeflaterOutputStream deflater = new java.util.zip.DeflaterOutputStream(out);
			deflater.write(data);
			// Closing finishes the deflate stream; without it the compressed data would be
			// incomplete.
			deflater.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new PDFException("Unable to compress content.", e);
		}
	}
}
