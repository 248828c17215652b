/*
 * Reads a CID CMap program token by token. It records each code space range and fills per-code CID
 * mappings from the cidchar, cidrange and notdef blocks. It then compresses those per-code entries
 * into runs of consecutive codes with consecutive CIDs. The runs in cidRanges answer code-to-CID
 * lookups for decodeToChars, splitCodes and mapCode, and a mirrored list sorted by CID,
 * reverseRanges, answers CID-to-code lookups for encodeChars. Code space ranges must be read
 * before any mapping block, because each mapping is stored inside the code space range that holds
 * its code. Both constructors call buildRanges after the base constructor, so the runs reflect
 * whatever parsing has filled in by then.
 */
package com.solvalio.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.PeekableInputStream;
import com.solvalio.pdf.objects.PdfEof;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.content.ObjectReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Parses a CID cmap and maps between character codes and CIDs
 */
public class CidCMap extends CMapBase {

	private boolean fromStream = false;
	private boolean identity = false;
	private RangeList cidRanges, codeSpaceRanges;
	private RangeList reverseRanges;
	/**
	 * Set when the first mapping block is seen; a begincodespacerange that comes later is then
	 * rejected.
	 */
	private boolean mappingsStarted;
	/**
	 * Taken from a WMode entry only when parseCMap runs with mustBeEmbedded true; otherwise it
	 * stays 0.
	 */
	private int wMode;

	public CidCMap(InputStream is, int expectedWMode) throws PDFException {
		super(is);
		fromStream = true;
		buildRanges();
	}

	public CidCMap(String name) throws PDFException {
		super(name);
		fromStream = false;
		// The match ignores case, so a name such as "Identity-H" or "identity-v" marks the CMap as
		// identity.
		if (name.toLowerCase().startsWith("identity")) {
			identity = true;
		}
		buildRanges();
	}

	public boolean isFromStream() {
		return fromStream;
	}

	public boolean isIdentity() {
		return identity;
	}
	
	public int getWMode() {
		return wMode;
	}
	
	/**
	 * True when the parsed WMode is 1 (vertical); it stays 0 with the name
	 * constructor.
	 */
	public boolean isVertical() {
		if (wMode == 1) return true;
		
		return false;
	}

	@Override
	protected void parseCMap(InputStream is, boolean mustBeEmbedded)
			throws PDFException {
		// Reset on every call, including the nested call made for usecmap.
		mappingsStarted = false;
		PdfObject token;
		PdfObject prev = null;
		PeekableInputStream reader = new PeekableInputStream(is);
		for (token = ObjectReader.readToken(reader); !(token instanceof PdfEof); token = ObjectReader
				.readToken(reader)) {
			// usecmap takes its operand from the token before it and parses the bundled resource
			// /cmaps/<that name> in place, with mustBeEmbedded false, so that CMap's WMode is
			// never read. A missing resource is skipped silently.
			if (token.isKeyword("usecmap")) {
				if (prev != null) {
					InputStream mappingStream = getClass()
							.getResourceAsStream("/cmaps/" + prev.asString());
					if (mappingStream != null) {
						try {
							parseCMap(mappingStream, false);
						} finally {
							try {
								mappingStream.close();
							} catch (IOException e) {
								// ignore
							}
						}
					}
				}
			} else if (token.nameEquals("CMapName")) {
				token = ObjectReader.readToken(reader);
				if (token instanceof PdfName)
					cmapName = ((PdfName) token).getName();
			} else if (mustBeEmbedded && token.nameEquals("WMode")) {
				token = ObjectReader.readToken(reader);
				if (token instanceof PdfInteger) {
					wMode = ((PdfInteger)token).getIntValue();
				}
			} else if (token.isKeyword("begincodespacerange")) {
				// codespacerange must come first
				if (mappingsStarted) {
					throw new PDFException(
							"CMap error:  begincodespacerange operator after mappings have started.");
				}
				readCodeSpaceRange(reader);
			} else if (token.isKeyword("beginnotdefrange")) {
				if (!mappingsStarted) {
					// this is the first range-based mapping,
					// setup data structures
					startMappings();
				}
				readNotdefRange(reader);
			} else if (token.isKeyword("beginnotdefchar")) {
				if (!mappingsStarted) {
					// this is the first range-based mapping,
					// setup data structures
					startMappings();
				}
				readNotdefChar(reader);
			} else if (token.isKeyword("begincidchar")) {
				if (!mappingsStarted) {
					// this is the first range-based mapping,
					// setup data structures
					startMappings();
				}
				readCidChar(reader, "endcidchar");
			} else if (token.isKeyword("begincidrange")) {
				if (!mappingsStarted) {
					// this is the first range-based mapping,
					// setup data structures
					startMappings();
				}
				readCidRange(reader, "endcidrange");
			} else if (token.isKeyword("endcmap")) {
				// endcmap ends parsing, and no tokens after it are read.
				return;
			}
			// Every token becomes prev so that usecmap can reach its operand.
			prev = token;
		}
	}

	/**
	 * Lets every code space range prepare for setMapping calls, then marks mappings as started so
	 * a later codespacerange block throws.
	 */
	private void startMappings() {
		for (CodeSpaceRange range : codeSpaceRangeList()) {
			range.startMapping();
		}
		mappingsStarted = true;
	}

	/**
	 * Returns an empty vector when no code space range has been read, so loops over it do nothing.
	 */
	private Vector<CodeSpaceRange> codeSpaceRangeList() {
		if (codeSpaceRanges == null) {
			return new Vector<CodeSpaceRange>();
		}
		return (Vector<CodeSpaceRange>) (Vector) codeSpaceRanges.ranges;
	}

	/**
	 * Returns null when there are no code space ranges or none contains the code; callers then
	 * drop the mapping or fall back to a default length.
	 */
	private CodeSpaceRange findCodeSpaceRange(long code) {
		if (codeSpaceRanges == null) {
			return null;
		}
		return (CodeSpaceRange) codeSpaceRanges.find(code);
	}

	private void readCodeSpaceRange(PeekableInputStream reader) throws PDFException {
		// Each codespacerange block replaces the previous list, so only the ranges of the last
		// block remain.
		codeSpaceRanges = new RangeList();
		boolean outOfOrder = false;
		CodeSpaceRange prev = null;
		PdfObject token = ObjectReader.readToken(reader);
		while (!(token instanceof PdfEof)) {
			if (token.isKeyword("endcodespacerange")) {
				if (outOfOrder) {
					codeSpaceRanges.sort();
				}
				return;
			}
			if (token instanceof PdfString) {
				PdfString start = (PdfString) token;
				token = ObjectReader.readToken(reader);
				if (!(token instanceof PdfString)) {
					throw new PDFException("Invalid CMap mapping.");
				}
				PdfString end = (PdfString) token;
				long from = toCode(start);
				long to = toCode(end);

				// TODO: assuming that start and end have same
				// number of hex digits
				int codeLength = start.getBytes().length;
				CodeSpaceRange range = new CodeSpaceRange(from, to, codeLength);
				// The list is sorted only if some range compares lower than the one before it;
				// input that is already ordered skips the sort.
				if (!outOfOrder && prev != null
						&& prev.compareTo(range) > 0) {
					outOfOrder = true;
				}
				prev = range;
				codeSpaceRanges.add(prev);
			}
			token = ObjectReader.readToken(reader);
		}
		if (outOfOrder) {
			codeSpaceRanges.sort();
		}
	}

	/**
	 * Every code in a notdef range maps to the same CID. For example, <0000> <0003> 5 maps codes 0
	 * through 3 all to CID 5.
	 */
	protected void readNotdefRange(PeekableInputStream reader)
			throws PDFException {
		PdfObject token = ObjectReader.readToken(reader);
		while (!(token instanceof PdfEof)) {
			if (token.isKeyword("endnotdefrange")) {
				return;
			}
			if (token instanceof PdfString) {
				// Add the CIDs to the ranges
				PdfString start = (PdfString) token;
				CidRange range = readRange(reader, start);
				CodeSpaceRange codeRange = findCodeSpaceRange(range.start);
				if (codeRange != null) {
					int cid = (int) range.target;
					// Clipped to the last code of the containing code space range, so a mapping
					// that runs past it stops there.
					long last = Math.min(range.end, codeRange.start + codeRange.getSize() - 1);
					for (int i = (int) range.start; i <= last; i++) {
						codeRange.setMapping(i - (int) codeRange.start, cid);
					}
				}
			}
			token = ObjectReader.readToken(reader);
		}
	}

	protected void readNotdefChar(PeekableInputStream reader)
			throws PDFException {
		// notdef chars share the cidchar format, so they are stored like ordinary single-code
		// mappings.
		readCidChar(reader, "endnotdefchar");
	}

	/**
	 * Unlike a notdef range, the CID rises with the code. For example, <0010> <0012> 100 maps 0x10
	 * to 100, 0x11 to 101 and 0x12 to 102.
	 */
	protected void readCidRange(PeekableInputStream reader, String endKey)
			throws PDFException {
		PdfObject token = ObjectReader.readToken(reader);
		while (!(token instanceof PdfEof)) {
			if (token.isKeyword(endKey)) {
				return;
			}
			if (token instanceof PdfString) {
				// Add the CIDs to the ranges
				PdfString start = (PdfString) token;
				CidRange range = readRange(reader, start);
				// Only the start of the range selects the code space range; a mapping that starts
				// outside every code space range is dropped.
				CodeSpaceRange codeRange = findCodeSpaceRange(range.start);
				if (codeRange != null) {
					int cid = (int) range.target;
					long last = Math.min(range.end, codeRange.start + codeRange.getSize() - 1);
					for (int i = (int) range.start; i <= last; i++) {
						codeRange.setMapping(i - (int) codeRange.start, cid);
						cid++;
					}
				}
			}
			token = ObjectReader.readToken(reader);
		}
	}

	protected void readCidChar(PeekableInputStream reader, String endKey)
			throws PDFException {
		PdfObject token = ObjectReader.readToken(reader);
		while (!(token instanceof PdfEof)) {
			if (token.isKeyword(endKey)) {
				return;
			}
			if (token instanceof PdfString) {
				// Add the CIDs to the ranges
				PdfString start = (PdfString) token;
				// The string holds the character code, kept in cid, and the integer that follows
				// is the CID, kept in code.
				long cid = toCode(start);
				token = ObjectReader.readToken(reader);
				if (!(token instanceof PdfInteger)) {
					throw new PDFException("Invalid CMap mapping.");
				}
				int code = token.intValue();
				CodeSpaceRange range = findCodeSpaceRange(cid);
				if (range != null) {
					range.setMapping((int) (cid - range.start), code);
				}
			}
			token = ObjectReader.readToken(reader);
		}
	}

	/**
	 * Walks each code space range's per-code mappings in code order and merges runs where both the
	 * code and the CID go up by one. For example, codes 0x20, 0x21 and 0x22 mapped to 1, 2 and 3,
	 * with 0x23 unmapped and 0x24 mapped to 10, give the runs 0x20-0x22 from 1 and 0x24-0x24 from
	 * 10.
	 */
	private void buildRanges() {
		cidRanges = new RangeList();
		for (CodeSpaceRange range : codeSpaceRangeList()) {
			/*
			 * skip ranges where we have no mappings
			 */
			if (!range.hasMappings()) {
				continue;
			}
			CidRange cidRange = null;
			for (int i = 0; i < range.getSize(); i++) {
				long value = range.getMapping(i);
				// -1 marks a code with no mapping, and it closes the current run.
				if (value == -1) {
					// skip any codes not in mapping
					if (cidRange != null) {
						// end the current
						cidRanges.add(cidRange);
						cidRange = null;
					}
					continue;
				}
				int code = i + (int) range.start;
				// check if we are building a cidrange
				if (cidRange == null) {
					// start a new range
					cidRange = new CidRange(code, code, value);
				} else {
					// This is the CID the next code needs in order to extend the run: target plus
					// the run's length. A notdef range with codes 0 to 3 all mapped to 5 fails
					// this test at code 1 (5 is not 6), so each of those codes becomes its own
					// one-code run.
					long nextCid = cidRange.target + (cidRange.end - cidRange.start)
							+ 1;
					if (code != cidRange.end + 1 || value != nextCid) {
						// if we have a current cidRange then
						if (cidRange != null) {
							// write out the current cidrange
							cidRanges.add(cidRange);
							cidRange = null;
						}
						// start a new range
						cidRange = new CidRange(code, code, value);
					} else {
						// otherwise add code to current cidrange
						cidRange.end = code;
					}
				}
			}
			if (cidRange != null) {
				cidRanges.add(cidRange);
				cidRange = null;
			}
			
			// cleanup
			range.clearMappings();
		}
		// Reverse runs swap sides: CIDs target through target+(end-start) map back to the run's
		// first code, and the list is sorted by CID for lookup.
		reverseRanges = new RangeList();
		for (int i = 0; i < cidRanges.ranges.size(); i++) {
			CidRange cidRange = cidRanges.ranges.get(i);
			CidRange dRange = new CidRange(cidRange.target,
					cidRange.target + cidRange.end - cidRange.start,
					cidRange.start);
			reverseRanges.add(dRange);
		}

		reverseRanges.sort();
	}

	/**
	 * Convert character codes to a string of mapped values
	 */
	public char[] decodeToChars(byte[] bytes) {
		// Each step consumes one code and appends its CID as a char; an unmapped code appends char
		// 0.
		StringBuffer buff = new StringBuffer();
		int i = 0;
		while (i < bytes.length) {
			i += appendCode(buff, bytes, i);
		}
		return buff.toString().toCharArray();
	}

	/**
	 * Append the mapped value of the code starting at i
	 * 
	 * @return length of the code in bytes
	 */
	private int appendCode(StringBuffer buff, byte[] bytes, int i) {
		// The code length defaults to 2 bytes and is taken from the code space range that contains
		// the first byte's value.
		int codeLength = 2;
		int b = bytes[i] & 0xff;
		CodeSpaceRange range = findCodeSpaceRange(b);
		if (range != null && range.getCodeLength() > 0) {
			codeLength = range.getCodeLength();
		}
		int code = 0;
		// Bytes are joined big-endian, so 0x01 0x23 gives 0x0123 (291). If fewer bytes remain,
		// only those are used, but the full length is still returned, which ends the caller's
		// loop.
		for (int j = 0; j < codeLength && i + j < bytes.length; j++) {
			code = (code << 8) + (bytes[i + j] & 0xff);
		}
		int charCode = mapCode(code).intValue();
		buff.append((char) charCode);
		return codeLength;
	}

	/**
	 * splits up the text bytes into its codes.
	 */
	public List<byte[]> splitCodes(byte[] textBytes) {
		// appendCode is called here only for the code length it returns; the decoded text in buff
		// is discarded.
		List<byte[]> codes = new ArrayList<byte[]>();
		StringBuffer buff = new StringBuffer();
		int i = 0;
		while (i < textBytes.length) {
			int codeLength = appendCode(buff, textBytes, i);
			// The last code is cut down to the bytes that remain.
			byte[] code = new byte[Math.min(codeLength, textBytes.length - i)];
			for (int j = 0; j < code.length; j++) {
				code[j] = textBytes[j + i];
			}
			codes.add(code);
			i += codeLength;
		}
		return codes;
	}

	/**
	 * @param code
	 *            character code
	 * @return cid value for code, 0 if unmapped
	 */
	public Integer mapCode(int code) {
		// Returns null only before buildRanges has run; after that, an unmapped code yields 0.
		if (cidRanges == null) {
			return null;
		}
		// Check if its in any range in the cid address
		CidRange range = cidRanges.find(code);
		if (range != null) {
			return new Integer((int) range.map(code));
		}
		return new Integer(0);
	}

	/**
	 * @param c
	 *            cid value to get the character code for
	 * @return character code or null
	 */
	public Long reverseLookup(char c) {
		// The char is used as a CID number and searched among the reverse runs, which are keyed by
		// CID.
		CidRange range = reverseRanges.find(c);
		if (range != null) {
			return new Long(range.map(c));
		}
		return null;
	}

	/**
	 * Lookup a character mapping
	 * 
	 * @param ch
	 *            Character to check
	 * @return Map value or null
	 */
	public Long lookupChar(char ch, boolean stripSpaces) {
		Long lookupVal = reverseLookup(ch);
		if (lookupVal != null) {
			return lookupVal;
		} else if (stripSpaces) {
			return null;
		}

		return new Long(32L); // Default to a space character
	}

	/**
	 * Each CID becomes its code, truncated to 16 bits, and UTF-16BE writes every code as two
	 * big-endian bytes; for example, code 0x0123 gives 0x01 0x23. Returns null as soon as one char
	 * has no code while stripSpaces is set.
	 */
	public byte[] encodeChars(char[] chars, boolean stripSpaces) {
		char[] codes = new char[chars.length];

		for (int i = 0; i < chars.length; i++) {
			Long lookup = lookupChar(chars[i], stripSpaces);
			if (lookup == null) {
				return null;
			} else {
				codes[i] = (char) lookup.longValue();
			}
		}

		String value = new String(codes);

		byte[] b = null;
		try {
			b = value.getBytes("UTF-16BE"); // $NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			b = value.getBytes();
		}

		return b;
	}

	/**
	 * Reads the end code string and the target integer that follow the start string; any other
	 * token type throws.
	 */
	private CidRange readRange(PeekableInputStream reader, PdfString start)
			throws PDFException {
		PdfObject token = ObjectReader.readToken(reader);
		if (!(token instanceof PdfString)) {
			throw new PDFException("Invalid CMap mapping.");
		}
		PdfString end = (PdfString) token;
		long from = toCode(start);
		long to = toCode(end);
		token = ObjectReader.readToken(reader);
		if (!(token instanceof PdfInteger)) {
			throw new PDFException("Invalid CMap mapping.");
		}
		PdfInteger iCode = (PdfInteger) token;
		long toCode = iCode.getIntValue();
		return new CidRange(from, to, toCode);
	}
}
