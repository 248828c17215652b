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
 * Moves and removes the images, paths, shadings and text objects of a page's content: an image's
 * Do, a shading's sh, a path from its
 * first construction operator to the operator that paints it, or the text object (BT ... ET) that
 * shows a text run, gets "q ... cm" before it and Q after it, or is cut out. The operators are counted as PageItems counts them for
 * getOperatorIndex. The page's content streams are replaced by one new stream.
 */
public final class ContentObjectWriter {

	private static final Set<String> PATH_CONSTRUCTION = new HashSet<String>(Arrays.asList("m", "l", "c", "v", "y", "h", "re")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	private ContentObjectWriter() {
	}

	/**
	 * Moves the image, path, shading or text object of a run by dx, dy in PDF user space.
	 */
	public static void move(PdfPage page, PageItems.Item item, double dx, double dy) throws PDFException {
		transform(page, item, AffineTransform.getTranslateInstance(dx, dy));
	}

	/**
	 * Transforms the image, path, shading or text object of a run by t in PDF user space (a move,
	 * or a scale about a point).
	 */
	public static void transform(PdfPage page, PageItems.Item item, AffineTransform t) throws PDFException {
		byte[] data = read(page);
		Finder found = find(data, item);
		AffineTransform m;
		try {
			// the transform in the space the operator draws in: ctm^-1 . T . ctm
			m = found.ctm.createInverse();
		} catch (NoninvertibleTransformException e) {
			throw new PDFException("The object cannot be moved: its space is flat"); //$NON-NLS-1$
		}
		m.concatenate(t);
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
	 * The content that draws the image, path, shading or text object of a run, in the space of the
	 * page: "q ... cm" before it and Q after it.
	 */
	public static String extract(PdfPage page, PageItems.Item item) throws PDFException {
		byte[] data = read(page);
		Finder found = find(data, item);
		double[] v = new double[6];
		found.ctm.getMatrix(v);
		StringBuilder content = new StringBuilder("\nq"); //$NON-NLS-1$
		for (double d : v) {
			content.append(' ').append(number(d));
		}
		content.append(" cm\n").append(new String(data, found.cutStart, found.cutEnd - found.cutStart, StandardCharsets.ISO_8859_1)); //$NON-NLS-1$
		return content.append("\nQ").toString(); //$NON-NLS-1$
	}

	/**
	 * Adds the content at the end of the page's content, drawn over the rest.
	 */
	public static void append(PdfPage page, String content) throws PDFException {
		insert(page, content, true);
	}

	/**
	 * Adds the content at the start of the page's content, drawn under the rest.
	 */
	public static void prepend(PdfPage page, String content) throws PDFException {
		insert(page, content + "\n", false); //$NON-NLS-1$
	}

	private static void insert(PdfPage page, String content, boolean atEnd) throws PDFException {
		byte[] data = read(page);
		Finder at = new Finder(false, -1);
		at.cutStart = at.cutEnd = atEnd ? data.length : 0;
		write(page, data, at, content, ""); //$NON-NLS-1$
	}

	/**
	 * Cuts the image, path, shading or text object of a run out of the page's content.
	 */
	public static void remove(PdfPage page, PageItems.Item item) throws PDFException {
		byte[] data = read(page);
		write(page, data, find(data, item), "\n", null); //$NON-NLS-1$
	}

	private static Finder find(byte[] data, PageItems.Item item) throws PDFException {
		boolean image = item instanceof PageItems.Image;
		int index = item instanceof PageItems.Painted ? ((PageItems.Painted) item).getOperatorIndex()
				: item instanceof PageItems.Text ? ((PageItems.Text) item).getOperatorIndex() : -1;
		Finder found = new Finder(image, index);
		found.shading = item instanceof PageItems.Shading;
		found.text = item instanceof PageItems.Text;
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

	public static byte[] read(PdfPage page) throws PDFException {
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
		boolean text;
		// the start of the text object read and the matrix it draws with; its text operators, and
		// whether the one sought is among them
		private int textStart = -1;
		private AffineTransform textCtm;
		private int textCount;
		private boolean textFound;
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
			} else if ("BT".equals(cmd)) { //$NON-NLS-1$
				textStart = start;
				textCtm = new AffineTransform(current);
			} else if (PageItems.TEXT_SHOWING.contains(cmd)) {
				textFound |= text && textCount == index;
				textCount++;
			} else if ("ET".equals(cmd) && textFound) { //$NON-NLS-1$
				cutStart = textStart;
				cutEnd = end;
				ctm = textCtm;
			} else if (!text && PATH_CONSTRUCTION.contains(cmd)) {
				if (pathStart < 0) {
					pathStart = start;
				}
			} else if (text ? false : "Do".equals(cmd) ? image : "sh".equals(cmd) ? shading : !image && !shading && PageItems.PATH_PAINTING.contains(cmd)) { //$NON-NLS-1$ //$NON-NLS-2$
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
