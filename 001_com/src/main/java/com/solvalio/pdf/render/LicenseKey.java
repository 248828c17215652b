package com.solvalio.pdf.render;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentLexer;
import com.solvalio.pdf.content.ContentStreamParser;
import com.solvalio.pdf.dialogs.ContentReader;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfKeyword;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.render.content.PdfContentItem;
import com.solvalio.pdf.render.content.XObjectItem;
import com.solvalio.render.ops.FormOperation;
import com.solvalio.render.ops.Operation;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

/**
 * Reads the content of a form XObject into content items, one per operator: each keeps its
 * operands and operator as written and the drawing the page renderer's parser makes of it.
 */
public class LicenseKey {

	private final com.solvalio.pdf.standardfonts.Resources resources;
	private final com.solvalio.pdf.standardfonts.RenderContext context;
	private final PdfDictionary form;
	private final List<PdfContentItem> items = new ArrayList<PdfContentItem>();

	/**
	 * @param resources the resources the content's names are looked up in
	 * @param context the document's fonts, images and optional content
	 * @param form the form whose content is read
	 */
	public LicenseKey(com.solvalio.pdf.standardfonts.Resources resources, com.solvalio.pdf.standardfonts.RenderContext context,
			PdfDictionary form) {
		this.resources = resources;
		this.context = context;
		this.form = form;
	}

	/**
	 * One operator as written: its name, its bytes and its operands.
	 */
	private static class Segment {
		String operator;
		byte[] source;
		List<PdfObject> operands = new ArrayList<PdfObject>();
		boolean inlineImage;
	}

	/**
	 * Records the operation made for each operator, in the order the operators come.
	 */
	private static class RecordingParser extends ContentStreamParser {

		final List<Operation> dispatched = new ArrayList<Operation>();

		RecordingParser(com.solvalio.pdf.standardfonts.Resources resources, com.solvalio.pdf.standardfonts.RenderContext context) {
			super(resources, context);
		}

		@Override
		protected Operation dispatchOperator(PdfKeyword keyword, Stack stack) throws PDFException {
			Operation op = super.dispatchOperator(keyword, stack);
			dispatched.add(op);
			return op;
		}
	}

	public void parse(ContentReader in) throws PDFException {
		byte[] data = in.getBytes();
		List<Segment> segments = split(data);

		PdfStream stream = new PdfStream();
		stream.setData(data);
		Vector<PdfObject> contents = new Vector<PdfObject>();
		contents.add(stream);
		RecordingParser parser = new RecordingParser(resources, context);
		parser.parse(contents, null);

		// The operations not made through dispatchOperator are those of the inline images.
		Map<Operation, Boolean> fromDispatch = new IdentityHashMap<Operation, Boolean>();
		for (Operation op : parser.dispatched) {
			if (op != null) {
				fromDispatch.put(op, Boolean.TRUE);
			}
		}
		List<Operation> inline = new ArrayList<Operation>();
		for (Object op : parser.getOperations()) {
			if (op instanceof Operation && !fromDispatch.containsKey(op)) {
				inline.add((Operation) op);
			}
		}

		int d = 0;
		int i = 0;
		for (Segment segment : segments) {
			Operation op;
			if (segment.inlineImage) {
				op = i < inline.size() ? inline.get(i++) : null;
			} else {
				op = d < parser.dispatched.size() ? parser.dispatched.get(d++) : null;
			}
			if ("Do".equals(segment.operator) && op instanceof FormOperation && !segment.operands.isEmpty() //$NON-NLS-1$
					&& segment.operands.get(segment.operands.size() - 1) instanceof PdfName) {
				String name = ((PdfName) segment.operands.get(segment.operands.size() - 1)).getName();
				items.add(new XObjectItem(name, segment.source, op, resources.findXObject(name), resources, context));
			} else {
				items.add(new PdfContentItem(segment.operator, segment.source, op));
			}
		}
	}

	/**
	 * Splits the content into its operators, each with the bytes from the end of the operator
	 * before it; an inline image (BI ... ID data EI) is one segment.
	 */
	private static List<Segment> split(byte[] data) throws PDFException {
		List<Segment> segments = new ArrayList<Segment>();
		ContentLexer.forEachOperator(data, "An inline image of the form content cannot be read.", true, (op, operands, start, end) -> { //$NON-NLS-1$
			Segment current = new Segment();
			for (PdfObject operand : operands) {
				if (operand.isKeyword("BI")) { //$NON-NLS-1$
					current.inlineImage = true;
				} else if (!(operand instanceof PdfKeyword)) {
					current.operands.add(operand);
				}
			}
			current.operator = op;
			current.source = slice(data, start, end);
			segments.add(current);
			return true;
		});
		return segments;
	}

	private static byte[] slice(byte[] data, int start, int end) {
		byte[] out = new byte[Math.max(0, end - start)];
		System.arraycopy(data, start, out, 0, out.length);
		return out;
	}

	/**
	 * @return the items of the content read, in order.
	 */
	public List<PdfContentItem> getItems() {
		return items;
	}

	/**
	 * @return the form whose content is read.
	 */
	public PdfDictionary getForm() {
		return form;
	}
}
