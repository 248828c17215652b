package com.solvalio.editing;

import com.solvalio.document.DocumentAccess;
import com.solvalio.document.OcrUtils;
import com.solvalio.document.PageItems;
import com.solvalio.document.PdfPage;
import com.solvalio.font.FontBase;
import com.solvalio.ocr.layout.items.PageItem;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentLexer;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.page.resources.Resources;
import com.solvalio.render.destinations.DocumentContext;
import com.solvalio.render.font.FontLibrary;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Writes edited text into a page's content: the string a text operator (Tj, TJ, ' or ") shows is
 * replaced by the new text in the codes of the operator's font. The operators are counted as
 * PageItems counts them for getOperatorIndex. A TJ keeps its strings and spacing adjustments
 * where the new text keeps them: the text is read as the edit field shows the run (its strings
 * joined, a space where a gap parts two of them), the strings it begins and ends with as before
 * stay with their adjustments, and the changed text between them becomes one string in place of
 * the strings it replaced. The page's content streams are replaced by one new stream.
 */
public final class TextRunWriter {

	private TextRunWriter() {
	}

	/**
	 * @param operator the place of the text operator among the page's text operators, from 0
	 * @throws PDFException when the content cannot be read, the operator is not found, or its
	 *             font has no code for a character of the text
	 */
	public static void replaceText(PdfPage page, int operator, String text) throws PDFException {
		PdfDictionary pageDict = OcrUtils.getPageDictionary(page);
		byte[] data = ContentObjectWriter.read(page);

		Finder found = new Finder(operator);
		ContentLexer.forEachOperator(data, "An inline image of the page content cannot be read.", false, found); //$NON-NLS-1$
		if (found.cutStart < 0 || found.cutEnd < found.cutStart) {
			throw new PDFException("The page has no text operator " + operator); //$NON-NLS-1$
		}

		StringBuilder hex = new StringBuilder(found.array ? " [" : " "); //$NON-NLS-1$ //$NON-NLS-2$
		if (found.array) {
			keepSpacing(page, operator, found.strings, text, hex, found.fontName);
		} else {
			hex(encode(page, found.fontName, text), hex);
		}
		hex.append(found.array ? "] TJ" : ""); //$NON-NLS-1$ //$NON-NLS-2$
		byte[] replacement = hex.toString().getBytes(StandardCharsets.ISO_8859_1);

		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + replacement.length);
		out.write(data, 0, found.cutStart);
		out.write(replacement, 0, replacement.length);
		out.write(data, found.cutEnd, data.length - found.cutEnd);

		PdfStream stream = new PdfStream();
		stream.setDeflatedData(out.toByteArray());
		pageDict.putIndirect("Contents", stream); //$NON-NLS-1$
		PageItems.forget(page);
		OcrUtils.refresh(page);
	}

	private static void hex(byte[] codes, StringBuilder hex) {
		hex.append('<');
		for (byte b : codes) {
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		hex.append('>');
	}

	/**
	 * The space the edit field shows before a string of a TJ (bounds b): one where a gap of a
	 * fifth of its height or more parts it from the string before (last, null for the first).
	 */
	public static String gap(Rectangle2D last, Rectangle2D b) {
		return last != null && b != null && b.getX() - last.getMaxX() >= b.getHeight() / 5 ? " " : ""; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Writes the elements of a TJ's array for the new text: the strings the text begins and ends
	 * with as the field showed them stay, with the adjustments before, between and after them; the
	 * rest of the text is one string in place of the strings between.
	 */
	private static void keepSpacing(PdfPage page, int operator, PdfArray strings, String text, StringBuilder out, String fontName)
			throws PDFException {
		// the text of each string, and the space the field puts before it where a gap parts it
		// from the one before
		List<String> texts = new ArrayList<String>();
		List<String> gaps = new ArrayList<String>();
		Rectangle2D last = null;
		for (PageItem item : PageItems.collect(page)) {
			if (item instanceof PageItems.Text && ((PageItems.Text) item).getOperatorIndex() == operator) {
				Rectangle2D b = item.getBounds();
				gaps.add(gap(last, b));
				texts.add(((PageItems.Text) item).getText());
				last = b;
			}
		}
		int n = 0;
		for (int i = 0; i < strings.size(); i++) {
			n += strings.get(i) instanceof PdfString ? 1 : 0;
		}
		int head = 0;
		int headLength = 0;
		int tail = 0;
		int tailLength = 0;
		if (texts.size() == n) {
			while (head < n - 1) {
				String kept = texts.get(head) + gaps.get(head + 1);
				if (!text.startsWith(kept, headLength)) {
					break;
				}
				headLength += kept.length();
				head++;
			}
			while (head + tail < n - 1) {
				String kept = gaps.get(n - 1 - tail) + texts.get(n - 1 - tail);
				int at = text.length() - tailLength - kept.length();
				if (at < headLength || !text.startsWith(kept, at)) {
					break;
				}
				tailLength += kept.length();
				tail++;
			}
		}
		String middle = text.substring(headLength, text.length() - tailLength);
		int string = -1;
		for (int i = 0; i < strings.size(); i++) {
			PdfObject o = strings.get(i);
			if (o instanceof PdfString) {
				string++;
				if (string < head || string >= n - tail) {
					hex(((PdfString) o).getBytes(), out);
				} else if (string == head) {
					hex(encode(page, fontName, middle), out);
				}
			} else if (o instanceof PdfNumber && (string < head || string + 1 >= n - tail)) {
				out.append(' ').append(BigDecimal.valueOf(((PdfNumber) o).doubleValue()).stripTrailingZeros().toPlainString()).append(' ');
			}
		}
	}

	/**
	 * Finds the text operator at its place among the text operators, and the font its text is in.
	 */
	private static class Finder implements ContentLexer.OperatorHandler {
		private final int operator;
		private final Stack<String> savedFonts = new Stack<String>();
		private String currentFont;
		private String lastName;
		private int stringStart = -1;
		private int stringEnd = -1;
		private int arrayStart = -1;
		private PdfArray lastArray;
		private int textOperator;
		// The part replaced: the operator's string operand, or for TJ its array and the operator.
		int cutStart = -1;
		int cutEnd = -1;
		boolean array;
		// the TJ's array
		PdfArray strings;
		String fontName;

		Finder(int operator) {
			this.operator = operator;
		}

		@Override
		public void operand(PdfObject obj, int start, int end) {
			if (obj instanceof PdfString) {
				stringStart = start;
				stringEnd = end;
			} else if (obj instanceof PdfName) {
				lastName = ((PdfName) obj).getName();
			} else if (obj instanceof PdfArray) {
				arrayStart = start;
				lastArray = (PdfArray) obj;
			}
		}

		@Override
		public boolean operator(String cmd, List<PdfObject> operands, int start, int end) {
			if ("Tf".equals(cmd)) { //$NON-NLS-1$
				currentFont = lastName;
			} else if ("q".equals(cmd)) { //$NON-NLS-1$
				savedFonts.push(currentFont);
			} else if ("Q".equals(cmd) && !savedFonts.isEmpty()) { //$NON-NLS-1$
				currentFont = savedFonts.pop();
			} else if (PageItems.TEXT_SHOWING.contains(cmd)) {
				if (textOperator == operator) {
					fontName = currentFont;
					array = "TJ".equals(cmd); //$NON-NLS-1$
					strings = lastArray;
					cutStart = array ? arrayStart : stringStart;
					cutEnd = array ? end : stringEnd;
				}
				textOperator++;
			}
			stringStart = stringEnd = arrayStart = -1;
			lastName = null;
			return cutStart < 0;
		}
	}

	/**
	 * The codes of the text in the font the page's resources give the name, one byte each.
	 */
	private static byte[] encode(PdfPage page, String fontName, String text) throws PDFException {
		Resources resources = OcrUtils.getResources(page);
		PdfDictionary fontDict = fontName != null ? resources.findFont(fontName) : null;
		if (fontDict == null) {
			throw new PDFException("The font of the text is not in the page's resources"); //$NON-NLS-1$
		}
		PdfObject subtype = fontDict.get("Subtype"); //$NON-NLS-1$
		if (subtype instanceof PdfName && "Type0".equals(((PdfName) subtype).getName())) { //$NON-NLS-1$
			throw new PDFException("Text in the composite font " + fontName + " cannot be edited"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		FontBase font = FontLibrary.createFont(fontDict, 1, new DocumentContext(DocumentAccess.getLayers(page.getDocument())), resources);
		byte[] codes = font.encode(text, true);
		if (codes == null) {
			throw new PDFException("The font " + fontName + " has no code for some of the characters of \"" + text + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return codes;
	}
}
