package com.solvalio.editing;

import com.solvalio.document.OcrUtils;
import com.solvalio.document.PageItems;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentLexer;
import com.solvalio.pdf.io.ByteVectorSource;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

/**
 * Moves and removes the images, paths and shadings of a page's content: an image's Do, a
 * shading's sh, or a path from its
 * first construction operator to the operator that paints it, gets "q ... cm" before it and Q
 * after it, or is cut out. The operators are counted as PageItems counts them for
 * getOperatorIndex. The page's content streams are replaced by one new stream.
 */
public final class ContentObjectWriter {

	private static final Set<String> PATH_CONSTRUCTION = new HashSet<String>(Arrays.asList("m", "l", "c", "v", "y", "h", "re")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	private ContentObjectWriter() {
	}

	/**
	 * Moves the image, path or shading by dx, dy in PDF user space.
	 */
	public static void move(PdfPage page, PageItems.Item item, double dx, double dy) throws PDFException {
		byte[] data = read(page);
		Finder found = find(data, item);
		AffineTransform m;
		try {
			// the translation in the space the operator draws in: ctm^-1 . T . ctm
			m = found.ctm.createInverse();
		} catch (NoninvertibleTransformException e) {
			throw new PDFException("The object cannot be moved: its space is flat"); //$NON-NLS-1$
		}
		m.concatenate(AffineTransform.getTranslateInstance(dx, dy));
		m.concatenate(found.ctm);
		double[] v = new double[6];
		m.getMatrix(v);
		StringBuilder open = new StringBuilder("\nq"); //$NON-NLS-1$
		for (double d : v) {
			open.append(' ').append(number(d));
		}
		open.append(" cm"); //$NON-NLS-1$
		write(page, data, found, open.toString(), "\nQ"); //$NON-NLS-1$
	}

	/**
	 * Cuts the image, path or shading out of the page's content.
	 */
	public static void remove(PdfPage page, PageItems.Item item) throws PDFException {
		byte[] data = read(page);
		write(page, data, find(data, item), "\n", null); //$NON-NLS-1$
	}

	private static Finder find(byte[] data, PageItems.Item item) throws PDFException {
		boolean image = item instanceof PageItems.Image;
		int index = item instanceof PageItems.Painted ? ((PageItems.Painted) item).getOperatorIndex() : -1;
		Finder found = new Finder(image, index);
		found.shading = item instanceof PageItems.Shading;
		if (index >= 0) {
			ContentLexer.forEachOperator(data, "An inline image of the page content cannot be read.", false, found); //$NON-NLS-1$
		}
		if (found.cutStart < 0) {
			throw new PDFException("The object is not drawn by the page's own content"); //$NON-NLS-1$
		}
		return found;
	}

	/**
	 * Writes the content with the found part between open and close, or without it where close is null.
	 */
	private static void write(PdfPage page, byte[] data, Finder found, String open, String close) throws PDFException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 64);
		byte[] before = open.getBytes(StandardCharsets.ISO_8859_1);
		out.write(data, 0, found.cutStart);
		out.write(before, 0, before.length);
		if (close != null) {
			byte[] after = close.getBytes(StandardCharsets.ISO_8859_1);
			out.write(data, found.cutStart, found.cutEnd - found.cutStart);
			out.write(after, 0, after.length);
		}
		out.write(data, found.cutEnd, data.length - found.cutEnd);

		PdfStream stream = new PdfStream();
		stream.setDeflatedData(out.toByteArray());
		OcrUtils.getPageDictionary(page).putIndirect("Contents", stream); //$NON-NLS-1$
		PageItems.forget(page);
		OcrUtils.refresh(page);
	}

	static byte[] read(PdfPage page) throws PDFException {
		PdfDictionary pageDict = OcrUtils.getPageDictionary(page);
		PdfObject contentsObj = pageDict.get("Contents"); //$NON-NLS-1$
		Vector<PdfObject> contents = new Vector<PdfObject>();
		if (contentsObj instanceof PdfArray) {
			for (int i = 0; i < ((PdfArray) contentsObj).size(); i++) {
				contents.addElement(((PdfArray) contentsObj).get(i));
			}
		} else if (contentsObj instanceof PdfStream) {
			contents.addElement(contentsObj);
		}
		try {
			return new ByteVectorSource(contents).readAllBytes();
		} catch (IOException e) {
			throw new PDFException("The page content cannot be read: " + e.getMessage()); //$NON-NLS-1$
		}
	}

	private static String number(double d) {
		String s = new BigDecimal(d).setScale(8, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
		return "-0".equals(s) ? "0" : s; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Finds the image's Do, the shading's sh or the path's operators, and the transformation matrix they draw with.
	 */
	private static class Finder implements ContentLexer.OperatorHandler {
		private final boolean image;
		private final int index;
		boolean shading;
		private final Stack<AffineTransform> saved = new Stack<AffineTransform>();
		private AffineTransform current = new AffineTransform();
		private int pathStart = -1;
		private int count;
		int cutStart = -1;
		int cutEnd = -1;
		AffineTransform ctm;

		Finder(boolean image, int index) {
			this.image = image;
			this.index = index;
		}

		@Override
		public boolean operator(String cmd, List<PdfObject> operands, int start, int end) {
			if ("q".equals(cmd)) { //$NON-NLS-1$
				saved.push(new AffineTransform(current));
			} else if ("Q".equals(cmd)) { //$NON-NLS-1$
				if (!saved.isEmpty()) {
					current = saved.pop();
				}
			} else if ("cm".equals(cmd) && operands.size() >= 6) { //$NON-NLS-1$
				double[] m = new double[6];
				for (int i = 0; i < 6; i++) {
					PdfObject o = operands.get(operands.size() - 6 + i);
					m[i] = o instanceof PdfNumber ? ((PdfNumber) o).doubleValue() : 0;
				}
				current.concatenate(new AffineTransform(m));
			} else if (PATH_CONSTRUCTION.contains(cmd)) {
				if (pathStart < 0) {
					pathStart = start;
				}
			} else if ("Do".equals(cmd) ? image : "sh".equals(cmd) ? shading : !image && !shading && PageItems.PATH_PAINTING.contains(cmd)) { //$NON-NLS-1$ //$NON-NLS-2$
				if (count == index) {
					cutStart = image || pathStart < 0 ? start : pathStart;
					cutEnd = end;
					ctm = new AffineTransform(current);
				}
				count++;
			}
			if (PageItems.PATH_PAINTING.contains(cmd)) {
				pathStart = -1;
			}
			return cutStart < 0;
		}
	}
}
