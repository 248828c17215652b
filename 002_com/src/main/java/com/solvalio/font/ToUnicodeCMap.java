package com.solvalio.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ObjectReader;
import com.solvalio.pdf.objects.PdfEof;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.misc.MultiMap;
import com.solvalio.pdf.io.PeekableInputStream;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.Vector;

/**
 * This class extends the CMapBase class to add support for the ToUnicode
 * CMap, which associates texts with chars. It is used to find the texts
 * associated with chars when extracting text.
 */

public class ToUnicodeCMap extends CMapBase {

	protected MultiMap mappings;

	/**
	 * Create a CMap that maps Unicode code points.
	 * @throws PDFException 
	 */

	public ToUnicodeCMap(PdfStream ps) throws PDFException {
		super(ps.getDecodedStream());
	}
	
	public ToUnicodeCMap (InputStream is) throws PDFException{
		super(is);
	}
	
	public ToUnicodeCMap (String file) throws PDFException{
		super(file);
	}

	/**
	 * Parses the CMAP as a CMAP stream to find the mappings
	 * 
	 * @param is
	 *            The input stream to the CMAP
	 */

	@Override
	protected void parseCMap(InputStream is, boolean mustBeEmbedded) throws PDFException {
		mappings = new MultiMap();
		PeekableInputStream parser = new PeekableInputStream(is);
		PdfObject po = ObjectReader.readToken(parser);

		while (!(po instanceof PdfEof)) {
			if (po.isKeyword("endcmap"))
				break;

			if (po.isKeyword("beginbfrange"))
				parseBfRange(parser);
			else if (po.isKeyword("beginbfchar"))
				parseBfChar(parser);

			po = ObjectReader.readToken(parser);
		}

	}
	
	public String decodeChars(char[]chars){
		StringBuffer sb = new StringBuffer();
		for (int i=0; i < chars.length; i++){
			Object o = getMapping((int)chars[i]);
			String str;
			if (o instanceof Long)
				str = String.valueOf(((Long)o).intValue());
			else if (o instanceof String)
				str = (String)o;
			else
				str = String.valueOf(chars[i]);
			
			// convert null to space...
			if (chars[i]=='\0')
				str = " ";
			
			sb.append(str);
		}
		
		return sb.toString();
	}
	
	public String decodeBytes(byte[] bytes){
		StringBuffer sb = new StringBuffer();
		for (int i=0; i < bytes.length; i++){
			Object o = getMapping(bytes[i]&0xff);
			String str;
			if (o instanceof Long)
				str = String.valueOf(((Long)o).intValue());
			else if (o instanceof String)
				str = (String)o;
			else
				str = String.valueOf((char)(bytes[i]&0xff));
			
			// convert null to space...
			if (bytes[i] == 0){
				str = " ";
			}
			sb.append(str);
		}
		
		return sb.toString();
	}

	/**
	 * Given a parser to the CMAP stream, this method will parse the next set of
	 * byte ranges and add them to the mappings for the character
	 * 
	 * @param p
	 *            the parser for the CMAP stream
	 */

	protected void parseBfRange(PeekableInputStream p) throws PDFException  {
		PdfObject po = ObjectReader.readToken(p);

		while (!(po instanceof PdfEof)) {
			if (po.isKeyword("endbfrange"))
				break;

			if (po instanceof PdfString) {
				PdfString begCh = (PdfString) po;

				po = ObjectReader.readToken(p);
				if (!(po instanceof PdfString))
					throw new PDFException("Invalid CMap mapping.");

				PdfString endCh = (PdfString) po;

				long b = toCode(begCh);
				long e = toCode(endCh);

				po = ObjectReader.readToken(p);
				if (po instanceof PdfString) {					
					char[] texts = toChars(((PdfString) po).getBytes());

					// need to map from beginning char to end char to
					// texts
					for (int ix = (int)b; ix <= e; ix++) {
						codeMappings.put(ix, new String(
								texts));
						this.mappings.add(new String(texts), new Integer(ix));
										
						texts[texts.length - 1]++;
					}

				} else if (po.isKeyword("[")) {
										
					for (int ix = (int)b; ix <= e; ix++) {
						PdfObject tpo = ObjectReader.readToken(p);
						if (!(tpo instanceof PdfString)) {
							throw new PDFException("Invalid CMAP mapping.");
						}
						char[] texts = toChars(((PdfString)tpo).getBytes());
						codeMappings.put(ix, 
								new String(texts));
						mappings.add(new String(texts), new Integer(
								ix));		
					}

					do {
						po = ObjectReader.readToken(p);
					} while (!(po instanceof PdfEof) && !po.isKeyword("]"));
				} else {
					throw new PDFException("Invalid CMAP mapping.");
				}
			}

			po = ObjectReader.readToken(p);
		}
	}

	/**
	 * Given a parser to the CMAP stream, this method will parse the next set of
	 * single char mappings and add them to the mappings for the cid
	 * 
	 * @param p
	 *            the parser for the CMAP stream
	 */

	protected void parseBfChar(PeekableInputStream p) throws PDFException  {
		PdfObject po = ObjectReader.readToken(p);

		while (!(po instanceof PdfEof)) {
			if (po.isKeyword("endbfchar"))
				break;

			if (po instanceof PdfString) {
				byte[] bPo = ((PdfString) po).getBytes();
				int src = bPo[0] & 0xff;
				// This is two bytes
				if (bPo.length > 1) {
					src <<= 8;
					src += bPo[1] & 0xff;
				}
				
				po = ObjectReader.readToken(p);
				if (!(po instanceof PdfString))
					throw new PDFException("Invalid CMAP mapping.");

				char[] texts = toChars(((PdfString) po).getBytes());
				codeMappings.put(src, new String(
						texts));
				mappings.add(new String(texts), new Integer(
						src));
			}

			po = ObjectReader.readToken(p);
		}
	}
	
	/**
	 * Converts the given bytes into a set of chars. If this is a single byte
	 * character set, the byte will be and'ed with 0xff and used with no further
	 * manipulation. If it is a double byte chars set, then the bytes provided
	 * are treated as MSB, LSB.
	 * 
	 * @param b
	 *            One or more bytes
	 * @return The char sequence
	 */

	private char[] toChars(byte[] b) {
		char[] c = null;

		if (b.length == 1) {
			c = new char[1];
			c[0] = (char) (b[0] & 0xff);
		} else {
			c = new char[b.length / 2];
			for (int ix = 0; ix + 1 < b.length; ix += 2) {
				c[ix / 2] = (char) (((b[ix] & 0xff) << 8) + (b[ix + 1] & 0xff));
			}
		}

		return c;
	}

	/**
	 * Returns the char code(s) that the CMAP maps to the given text char:
	 * either an Integer, a Vector of Integers or null.
	 * 
	 * @param cid
	 *            The text char to lookup
	 * @return The char code(s) mapped to the text char
	 */

	public Object lookup(char cid) {
		return mappings.get(String.valueOf(cid));
	}
	
	/**
	 * Returns the char codes mapped to the given text char, or a single
	 * space if there is none.
	 * 
	 * @param cid
	 * @return the mapped char codes
	 */
	public char[] lookupChars(char cid) {
		char[] text = { ' ' };
		Object o = lookup(cid);
		if (o instanceof Vector) {
			Vector v = (Vector) o;
			text = new char[v.size()];
			for (int ix = 0; ix < v.size(); ix++) {
				text[ix] = (char) ((Integer) v.get(ix)).intValue();
			}
		} else if (o instanceof Integer) {
			text[0] = (char) ((Integer) o).intValue();
		}
		return text;
	}

}
