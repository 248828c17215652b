/*
 * Parses a ToUnicode CMap into two indexes: charMap from character code to Unicode text, and
 * unicodeIndex from that text back to the codes. The CMapBase constructors call parseCMap, which
 * walks the tokens, hands each beginbfrange or beginbfchar block to parseBfRange or parseBfChar,
 * and stops at endcmap. toUnicode reads charMap to turn codes into text, while encode and
 * encodeString read unicodeIndex to go the other way. Each parse replaces both maps.
 */
package com.solvalio.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.misc.MultiMap;
import com.solvalio.pdf.io.PeekableInputStream;
import com.solvalio.pdf.objects.FilteredStream;
import com.solvalio.pdf.objects.PdfEof;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.content.ObjectReader;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ToUnicodeMap extends CMapBase {

	private Map<Integer, String> charMap;
	/**
	 * Holds an Integer for text mapped from one code, and a Vector of Integers once several codes
	 * map to the same text, as encode expects.
	 */
	private MultiMap unicodeIndex;
	
	private static final Charset UTF16BE = Charset.forName("UTF-16BE"); //$NON-NLS-1$
	
	public ToUnicodeMap(PdfStream cmap) throws PDFException {
		super(cmap.getDecodedStream());
	}
	
	public ToUnicodeMap(InputStream is) throws PDFException {
		super(is);
	}
	
	public ToUnicodeMap(String str) throws PDFException {
		super(str);
	}
	
	public ToUnicodeMap(FilteredStream cmap, boolean options) throws PDFException {
		super(cmap.getDecodedStream(), options);
	}
	
	public ToUnicodeMap(InputStream is, boolean options) throws PDFException {
		super(is, options);
	}
	
	@Override
	protected void parseCMap(InputStream is, boolean options) throws PDFException {
		PdfObject obj;

		unicodeIndex = new MultiMap();
		charMap = new HashMap<Integer, String>();
		boolean gotrange = false;
		PeekableInputStream p = new PeekableInputStream(is);
		for (obj = ObjectReader.readToken(p); !(obj instanceof PdfEof); obj = ObjectReader.readToken(p)) {
			// endcmap before any bfrange or bfchar block throws ParseException; otherwise it ends
			// parsing. Data that runs out without endcmap ends parsing too.
			if (obj.isKeyword("endcmap")) //$NON-NLS-1$
				if (!gotrange)
					throw new ParseException();
				else
					break;

			if (obj.nameEquals("CMapName")) { //$NON-NLS-1$
				// The token after CMapName is consumed even when it is not a name, and is then
				// dropped.
				obj = ObjectReader.readToken(p);
				if (obj instanceof PdfName)
					cmapName = ((PdfName) obj).getName();
			} else if (obj.isKeyword("beginbfrange")) { //$NON-NLS-1$
				gotrange = true;
				parseBfRange(p);
			} else if (obj.isKeyword("beginbfchar")) { //$NON-NLS-1$
				gotrange = true;
				parseBfChar(p);
			}
		}
	}

	/**
	 * Returns the Unicode text mapped to the given character code.
	 * @param value original character code
	 * @return mapped text, or null if the code has no mapping
	 */
	protected String lookup(int value) {
		return charMap.get(value);
	}

	/**
	 * Returns the map from character code to Unicode text.
	 */
	public Map<Integer, String> getMappings() {
		return charMap;
	}

	/**
	 * Each char is looked up as a code. An unmapped code makes strict mode return null; otherwise
	 * the char passes through, so {0x41} with no mapping gives "A".
	 */
	public String toUnicode(char[] chars, boolean strict) {
		StringBuffer sb = new StringBuffer();
		
		for (int i=0; i < chars.length; ++i) {
			String mapped = lookup(chars[i]);
			if (mapped == null) {
				// If cmap has no mapping of the raw code then strict mode indicates this is invalid character
				if (strict) {
					return null;
				} else {
					sb.append(String.valueOf(chars[i]));
				}
			} else {
				sb.append(mapped);
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Each entry is a low code string, a high code string, then either one target string or an
	 * array. Tokens that are not strings are skipped until endbfrange.
	 */
	private void parseBfRange(PeekableInputStream p) throws PDFException {
		PdfObject obj;
		PdfString lowobj, hiobj;

		for (obj = ObjectReader.readToken(p); !(obj instanceof PdfEof); obj = ObjectReader.readToken(p)) {
			if (obj.isKeyword("endbfrange")) //$NON-NLS-1$
				break;

			if (obj instanceof PdfString) {
				lowobj = (PdfString) obj;
				obj = ObjectReader.readToken(p);

				if (obj instanceof PdfString) {
					hiobj = (PdfString) obj;
				} else {
					throw new PDFException("Invalid CMap mapping."); //$NON-NLS-1$
				}

				long lowest = toCode(lowobj);
				// Codes are looked up as 16-bit character values
				long highest = Math.min(toCode(hiobj), 0xFFFF);

				// With a single target string, the last UTF-16 unit is incremented per code, so
				// <0010> <0012> <0041> maps 0x10, 0x11, 0x12 to "A", "B", "C".
				obj = ObjectReader.readToken(p);
				if (obj instanceof PdfString) {
					// Increment the last char of the string by 1
					PdfString astr = (PdfString) obj;
					char[] chars = new String(astr.getBytes(), UTF16BE).toCharArray();
					for (int i = (int) lowest; i <= highest; i++) {
						String ustr = new String(chars);
						charMap.put(i, ustr);
						unicodeIndex.add(ustr, new Integer(i));
						chars[chars.length - 1]++;
					}
				} else if (obj.isKeyword("[")) { //$NON-NLS-1$
					// The array form takes one string per code in order; a bracket or number met
					// before every code has its string throws.
					for (int i = (int) lowest; i <= highest; i++) {
						obj = ObjectReader.readToken(p);
						if (obj instanceof PdfString) {
							PdfString astr = (PdfString) obj;
							String ustr = new String(astr.getBytes(), UTF16BE);

							charMap.put(i, ustr);
							unicodeIndex.add(ustr, new Integer(i));
						} else
							throw new PDFException("Invalid CMAP mapping."); //$NON-NLS-1$
					}

					// Skip up to the closing bracket
					do {
						obj = ObjectReader.readToken(p);
					} while (!(obj instanceof PdfEof)
							&& !obj.isKeyword("]")); //$NON-NLS-1$
				} else
					throw new PDFException("Invalid CMAP mapping."); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Maps single codes to text until endbfchar, skipping tokens that are not strings.
	 */
	private void parseBfChar(PeekableInputStream p) throws PDFException {
		PdfObject obj;
		for (obj = ObjectReader.readToken(p); !(obj instanceof PdfEof); obj = ObjectReader.readToken(p)) {
			if (obj.isKeyword("endbfchar")) //$NON-NLS-1$
				break;

			if (obj instanceof PdfString) {
				PdfString keyobj = (PdfString) obj;
				byte[] key = keyobj.getBytes();
				// Only the first two bytes make the code: <0102> gives 0x102, <41> gives 0x41, and
				// further bytes are ignored.
				int value = (key[0] & 0xFF);
				if (key.length > 1) {
					value = (value << 8) + (key[1] & 0xFF);
				}

				obj = ObjectReader.readToken(p);

				if (obj instanceof PdfString) {
					PdfString pstr = (PdfString) obj;
					String targ = new String(pstr.getBytes(), UTF16BE);

					charMap.put(value, targ);
					unicodeIndex.add(targ, new Integer(value));
				} else
					throw new PDFException("Invalid CMAP mapping."); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Returns every code mapped to the char when there are several. When there are none, strict
	 * mode returns null; otherwise a one-element array holding char 0 is returned.
	 */
	public char[] encode(char targ, boolean strict) {
		char[] result = new char[1];

		Object obj = unicodeIndex.get(String.valueOf(targ));
		if (obj instanceof Vector) {
			Vector<?> list = (Vector<?>) obj;
			result = new char[list.size()];
			
			for (int i = 0; i < list.size(); ++i) {
				Integer num = (Integer) (list.get(i));
				result[i] = (char) (num.intValue());
			}
			
			return result;
		}

		if (obj instanceof Integer) {
			Integer num = (Integer) obj;
			result[0] = (char) (num.intValue());
		} else if (obj == null && strict) {
			return null;
		}

		return result;
	}
	
	/**
	 * Looks each char up strictly and keeps only its first code. An unmappable char makes strict
	 * mode return null; otherwise it becomes a space.
	 */
	public char[] encodeString(String s, boolean strict) {
		char[] result = new char[s.length()];
		
		for (int i = 0; i < s.length(); ++i) {
			char[] transformed = encode(s.charAt(i), true);
			if (transformed != null && transformed.length > 0) {
				result[i] = transformed[0];
			} else if (strict) {
				return null;
			} else {
				result[i] = ' ';
			}
		}
		
		return result;
	}
	
	/**
	 * Thrown by parseCMap when endcmap comes before any mapping block.
	 */
	public static class ParseException extends PDFException {
		private static final long VERSION = 1L;

		public ParseException() {
			super("Invalid ToUnicode CMap, perhaps consider reparsing as ToUnicodeCIDCMap?"); //$NON-NLS-1$
		}
	}

}
