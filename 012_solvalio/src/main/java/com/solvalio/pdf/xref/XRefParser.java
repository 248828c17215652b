/*
 * Finds a document's objects and cross-reference keywords by scanning its whole byte stream.
 * readXRef pulls items from nextSyntaxItem, which groups tokens from readToken into object
 * headers. Each header records a lazily loaded object at its offset, while the xref, trailer and
 * startxref keywords record positions or merge trailer entries into the returned DocumentState.
 * Token objects are single reused instances, and keywords are recognised by array identity.
 */
package com.solvalio.pdf.xref;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.PdfByteReader;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.Referencable;
import com.solvalio.pdf.objects.PdfReference;

import java.io.IOException;

/**
 * This class is responsible for parsing PDF Cross Reference Tables.
 * 
 * The token objects are reused between calls.
 *
 */
public class XRefParser {
	private EofToken eofMarker = new EofToken();
	private NumberToken numberToken = new NumberToken();
	private KeywordToken keywordToken = new KeywordToken();
	private ObjectHeader objectHeader = new ObjectHeader();
	private static final byte[] objKeyword = "obj".getBytes();
	private static final byte[] xrefKeyword = "xref".getBytes();
	private static final byte[] trailerKeyword = "trailer".getBytes();
	private static final byte[] startxrefKeyword = "startxref".getBytes();

	private class NumberToken {
		private long position;
		private int value;
	}

	private class KeywordToken {
		private long position;
		private byte[] keyword;
	}

	private class ObjectHeader {
		private int objectNumber;
		private int generation;
		private long offset;
	}

	private class EofToken {
	}

	/**
	 * Synchronized because the reused token fields belong to this instance; updateCount ends as
	 * the highest object number seen.
	 */
	public synchronized DocumentState readXRef(CrossRefTable x, PdfByteReader in) throws IOException, PDFException {
		DocumentState xrefStore = new DocumentState();
		Object tok;

		while (!((tok = nextSyntaxItem(in)) instanceof EofToken)) {
			if (tok instanceof ObjectHeader) {
				ObjectHeader header = (ObjectHeader) tok;
				PdfReference ref = new PdfReference(x, header.objectNumber, header.generation);
				xrefStore.objectCache.put(ref, new LazyIndirectObject(header.offset));
				xrefStore.updateCount = header.objectNumber > xrefStore.updateCount ? header.objectNumber
						: xrefStore.updateCount;
			} else if (tok instanceof KeywordToken) {
				KeywordToken ktok = (KeywordToken) tok;
				if (ktok.keyword == xrefKeyword) {
					xrefStore.xrefOffset = ktok.position;
				} else if (ktok.keyword == trailerKeyword) {
					// The trailer dictionary is parsed from the bytes right after the keyword; a
					// result that is not a dictionary is dropped.
					PdfObject trailer = ObjectParser.readObject(in, x);
					if (trailer instanceof PdfDictionary) {
						mergeTrailer(xrefStore, (PdfDictionary) trailer);
					}
				} else if (ktok.keyword == startxrefKeyword) {
					xrefStore.startOffset = ktok.position;
				}
			}
		}

		return xrefStore;
	}

	/**
	 * The first trailer is kept whole; later ones overwrite only Size, Root, Encrypt, Info and ID,
	 * and their other keys are ignored.
	 */
	private void mergeTrailer(DocumentState xrefStore, PdfDictionary trailer) throws PDFException {
		if (xrefStore.trailer == null)
			xrefStore.trailer = trailer;
		else {
			// entries of a later trailer replace those of the first one
			copyEntry(xrefStore.trailer, trailer, "Size");
			copyEntry(xrefStore.trailer, trailer, "Root");
			copyEntry(xrefStore.trailer, trailer, "Encrypt");
			copyEntry(xrefStore.trailer, trailer, "Info");
			copyEntry(xrefStore.trailer, trailer, "ID");
		}
	}

	private void copyEntry(PdfDictionary dest, PdfDictionary src, String name) throws PDFException {
		PdfObject item = src.get(name);
		if (item != null) {
			if (item instanceof Referencable) {
				((Referencable) item).linkTo(dest);
			}
			dest.put(name, item);
		}		
	}

	/**
	 * Reads up to three tokens looking for "number number obj". If they do not form a header, the
	 * last token read is returned and the earlier numbers are dropped; a null from readToken
	 * restarts the search. Numbers are copied to locals because the next readToken overwrites
	 * numberToken.
	 */
	private Object nextSyntaxItem(PdfByteReader in) throws IOException {
		Object tok;
		int num;
		long offset;
		while (true) {
			tok = readToken(in);
			if (tok != null) {
				if (tok instanceof NumberToken) {
					num = ((NumberToken) tok).value;
					offset = ((NumberToken) tok).position;
					tok = readToken(in);
					if (tok == null)
						continue;
					if (tok instanceof NumberToken) {
						int revision = ((NumberToken) tok).value;
						tok = readToken(in);
						if (tok == null)
							continue;
						if (tok instanceof KeywordToken && ((KeywordToken) tok).keyword == objKeyword) {
							objectHeader.objectNumber = num;
							objectHeader.generation = revision;
							// The offset is where the object number starts, e.g. 100 for "12 0
							// obj" beginning at byte 100.
							objectHeader.offset = offset;
							return objectHeader;
						}
					}
				}

				return tok;
			}
		}
	}

	/**
	 * Returns a reused token, eofMarker at end of input, or null after skipping past the next
	 * whitespace. The lexer has already consumed the first byte, so the token starts one before
	 * the current position.
	 */
	private Object readToken(PdfByteReader in) throws IOException {
		long tokenStart;
		int b = PDFLexer.readNextToken(in);
		if (b == -1)
			return eofMarker;
		tokenStart = in.getPosition() - 1;
		if (b >= '0' && b <= '9') {
			numberToken.position = tokenStart;
			numberToken.value = b - '0';
			do {
				b = in.read();
				// A number must end at whitespace or end of input; a delimiter or letter after the
				// digits, as in "12/", discards it.
				if (b == -1 || PDFLexer.charClasses[b] == 1)
					return numberToken;

				if (b < '0' || b > '9')
					break;

				numberToken.value = numberToken.value * 10 + b - '0';
			} while (true);

			// we got a non-digit character, so throw this number away
			skipToDelimiter(in);
			return null;
		} else if (b == 'x') {
			if (matchKeyword(in, xrefKeyword)) {
				keywordToken.keyword = xrefKeyword;
				keywordToken.position = tokenStart;
				return keywordToken;
			}
		} else if (b == 't') {
			if (matchKeyword(in, trailerKeyword)) {
				keywordToken.keyword = trailerKeyword;
				keywordToken.position = tokenStart;
				return keywordToken;
			}
		} else if (b == 'o') {
			if (matchKeyword(in, objKeyword)) {
				keywordToken.keyword = objKeyword;
				keywordToken.position = tokenStart;
				return keywordToken;
			}
		} else if (b == 's') {
			// For startxref, the stored position is the offset written after the keyword, not
			// where the keyword starts; if no number follows, null is returned.
			if (matchKeyword(in, startxrefKeyword)) {
				long i = readLong(in);
				if (i != -1) {
					keywordToken.keyword = startxrefKeyword;
					keywordToken.position = i;
					return keywordToken;
				}
				return null;
			}
		}

		// either we got an unrecognized token or we tried to read a keyword, and did not succeed.
		// either way, skip to the next whitespace.
		skipToDelimiter(in);
		return null;
	}

	/**
	 * Skips whitespace and comments, then reads an unsigned decimal. Returns -1 at end of input,
	 * when the first byte is not a digit, or when a non-digit follows the digits, which also skips
	 * to the next whitespace.
	 */
	private long readLong(PdfByteReader in) throws IOException {
		int b = PDFLexer.readNextToken(in);
		if (b == -1)
			return -1;
		if (b >= '0' && b <= '9') {
			long l = b - '0';
			do {
				b = in.read();
				if (b == -1 || PDFLexer.charClasses[b] == 1)
					return l;

				if (b < '0' || b > '9') {
					skipToDelimiter(in);
					return -1;
				}

				l = l * 10 + b - '0';
			} while (true);
		}

		return -1;
	}

	/**
	 * Reads through the next whitespace byte inclusive, or to end of input; delimiters do not stop
	 * it.
	 */
	private void skipToDelimiter(PdfByteReader in) throws IOException {
		int b = in.read();

		while (b != -1 && PDFLexer.charClasses[b] != 1)
			b = in.read();
	}

	/**
	 * Compares the bytes after the already consumed first character with the rest of keyword. A
	 * mismatching byte is consumed, and the byte after a full match is not examined.
	 */
	private boolean matchKeyword(PdfByteReader in, byte[] keyword) throws IOException {
		int b = in.read();
		if (b < 0)
			return false;

		int index = 1;

		while ((byte) b == keyword[index]) {
			index++;
			if (index >= keyword.length)
				return true;
			b = in.read();
		}
		return false;
	}
}
