package com.solvalio.pdf.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.PeekableInputStream;
import com.solvalio.pdf.objects.PdfEof;
import com.solvalio.pdf.objects.PdfKeyword;
import com.solvalio.pdf.objects.PdfObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Byte-level pieces of reading a content stream: white space and delimiters, and skipping a string or
 * a dictionary from its first byte, reading past inline image data. Shared by the content stream scanners,
 * with the two loops they read a content stream in: operator by operator as objects (forEachOperator), or
 * as tokens, writing it again with some operators replaced (rewriteOperators).
 */
public final class ContentLexer {

	private ContentLexer() {
	}

	public static boolean isWhite(int c) {
		return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '\f' || c == 0;
	}

	public static boolean isDelimiter(int c) {
		return c == '(' || c == ')' || c == '<' || c == '>' || c == '[' || c == ']' || c == '{' || c == '}'
				|| c == '/' || c == '%';
	}

	public static int skipString(byte[] d, int i) {
		int depth = 0;
		while (i < d.length) {
			byte b = d[i];
			if (b == '\\') {
				i += 2;
				continue;
			}
			if (b == '(') {
				depth++;
			} else if (b == ')') {
				depth--;
				if (depth == 0) {
					return i + 1;
				}
			}
			i++;
		}
		return i;
	}

	public static int skipDictionary(byte[] d, int i) {
		int depth = 0;
		while (i < d.length) {
			if (d[i] == '(') {
				i = skipString(d, i);
				continue;
			}
			if (d[i] == '<' && i + 1 < d.length && d[i + 1] == '<') {
				depth++;
				i += 2;
				continue;
			}
			if (d[i] == '>' && i + 1 < d.length && d[i + 1] == '>') {
				depth--;
				i += 2;
				if (depth == 0) {
					return i;
				}
				continue;
			}
			i++;
		}
		return i;
	}

	/**
	 * Reads the data of an inline image up to and with its EI operator.
	 *
	 * @param message the message of the PDFException thrown if the data cannot be read
	 */
	public static void skipInlineImage(PeekableInputStream in, String message) throws PDFException {
		try {
			int prev = in.read();
			int c;
			while ((c = in.read()) != -1) {
				if (c == 'E' && isWhite(prev) && in.peek() == 'I') {
					in.read();
					int next = in.peek();
					if (next == -1 || isWhite(next))
						return;
				}
				prev = c;
			}
		} catch (IOException e) {
			throw new PDFException(message);
		}
	}

	/**
	 * Told each operator of a content stream read by forEachOperator.
	 */
	public interface OperatorHandler {
		/**
		 * @param operands the objects read since the operator before, as ObjectReader gives them
		 * @param start the end of the operator before (0 for the first): the start of the segment
		 *            that the operands began and the operator ends
		 * @param end the position after the operator
		 * @return false to stop reading
		 */
		boolean operator(String operator, List<PdfObject> operands, int start, int end) throws PDFException;

		/**
		 * Told each operand as it is read, from the end of the object before it to its own end.
		 */
		default void operand(PdfObject operand, int start, int end) {
		}
	}

	/**
	 * Reads the content operator by operator: an operator ends the segment its operands began. BI
	 * and stray ] and &gt;&gt; are operands (ObjectReader reads arrays and dictionaries whole); the
	 * data of an inline image is skipped at its ID.
	 *
	 * @param message the message of the PDFException thrown if an inline image cannot be read
	 * @param images true to make an inline image (BI ... ID data EI) the operator BI, ending at its
	 *            EI; false to leave it in the segment of the operator after it
	 * @return the start of the data after the last operator
	 */
	public static int forEachOperator(byte[] data, String message, boolean images, OperatorHandler handler) throws PDFException {
		PeekableInputStream in = new PeekableInputStream(new ByteArrayInputStream(data));
		List<PdfObject> operands = new ArrayList<PdfObject>();
		int segmentStart = 0;
		int before = 0;
		PdfObject obj = ObjectReader.readObject(in, null);
		while (!(obj instanceof PdfEof)) {
			String cmd = obj instanceof PdfKeyword ? ((PdfKeyword) obj).getText() : null;
			boolean image = "ID".equals(cmd); //$NON-NLS-1$
			if (image) {
				skipInlineImage(in, message);
			}
			int end = (int) in.getPosition();
			if (cmd == null || "]".equals(cmd) || ">>".equals(cmd) || "BI".equals(cmd)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				operands.add(obj);
				handler.operand(obj, before, end);
			} else if (images || !image) {
				if (!handler.operator(image ? "BI" : cmd, operands, segmentStart, end)) { //$NON-NLS-1$
					return segmentStart;
				}
				segmentStart = end;
				operands.clear();
			}
			before = end;
			obj = ObjectReader.readObject(in, null);
		}
		return segmentStart;
	}

	/**
	 * Gives the text that replaces an operator read by rewriteOperators.
	 */
	public interface OperatorRewriter {
		/**
		 * @param operands the tokens of the operands, as written
		 * @return what is written in place of the operator and its operands, or null to keep them
		 */
		String replace(String operator, List<String> operands) throws PDFException;
	}

	/**
	 * Reads the content token by token and writes it again with the operators the rewriter replaces.
	 * Comments and inline images (BI ... ID data EI) are no operators and are kept as they are.
	 *
	 * @return the content written again, or null when no operator was replaced
	 */
	public static byte[] rewriteOperators(byte[] d, OperatorRewriter rewriter) throws PDFException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(d.length + 64);
		boolean changed = false;
		int copied = 0; // what of d is written to out
		int opStart = -1; // start of the first operand of the operator being read
		List<String> operands = new ArrayList<String>();
		int i = 0;
		while (i < d.length) {
			int c = d[i] & 0xff;
			if (isWhite(c)) {
				i++;
				continue;
			}
			int start = i;
			if (c == '%') {
				while (i < d.length && d[i] != '\n' && d[i] != '\r') {
					i++;
				}
				continue;
			} else if (c == '(') {
				i = skipString(d, i);
			} else if (c == '<' && i + 1 < d.length && d[i + 1] == '<') {
				i = skipDictionary(d, i);
			} else if (c == '<') {
				while (i < d.length && d[i] != '>') {
					i++;
				}
				i++;
			} else if (c == '[' || c == ']' || c == '{' || c == '}') {
				i++;
			} else {
				i++;
				while (i < d.length && !isWhite(d[i] & 0xff) && !isDelimiter(d[i] & 0xff)) {
					i++;
				}
			}
			i = Math.min(i, d.length);
			String token = new String(d, start, i - start, StandardCharsets.ISO_8859_1);
			if (opStart < 0) {
				opStart = start;
			}
			if (!isOperator(token)) {
				operands.add(token);
				continue;
			}
			String replacement = null;
			if ("BI".equals(token)) { //$NON-NLS-1$
				i = skipInlineImage(d, i);
			} else {
				replacement = rewriter.replace(token, operands);
			}
			if (replacement != null) {
				out.write(d, copied, opStart - copied);
				byte[] r = replacement.getBytes(StandardCharsets.ISO_8859_1);
				out.write(r, 0, r.length);
				copied = i;
				changed = true;
			}
			operands.clear();
			opStart = -1;
		}
		if (!changed) {
			return null;
		}
		out.write(d, copied, d.length - copied);
		return out.toByteArray();
	}

	private static boolean isOperator(String token) {
		char c = token.charAt(0);
		if (c == '/' || c == '(' || c == '<' || c == '[' || c == ']' || c == '{' || c == '}' || c == '+' || c == '-'
				|| c == '.' || Character.isDigit(c)) {
			return false;
		}
		return !"true".equals(token) && !"false".equals(token) && !"null".equals(token); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Skips from after BI past the EI that ends the inline image data.
	 */
	private static int skipInlineImage(byte[] d, int i) {
		// past ID and the one white space after it
		while (i + 1 < d.length && !(d[i] == 'I' && d[i + 1] == 'D' && (i == 0 || isWhite(d[i - 1] & 0xff)))) {
			i++;
		}
		i += 3;
		while (i + 1 < d.length) {
			if (d[i] == 'E' && d[i + 1] == 'I' && isWhite(d[i - 1] & 0xff)
					&& (i + 2 >= d.length || isWhite(d[i + 2] & 0xff))) {
				return i + 2;
			}
			i++;
		}
		return d.length;
	}
}
