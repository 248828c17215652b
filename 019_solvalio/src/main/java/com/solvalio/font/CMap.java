package com.solvalio.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfEof;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.content.ObjectReader;
import com.solvalio.pdf.io.PeekableInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A CMap, which may be defined inline in the PDF content
 * or as a predefined resource.
 *
 */
public class CMap extends CMapBase {
	private boolean embeddedStream = false;
	private boolean identityFlag = false;
	private int codeLength;
	private int writingMode;
	private boolean mappingsStarted;
	/*
	 * Set while the base constructor parses, so they have no initializer. codeRanges maps codes
	 * to CIDs, inverseRanges CIDs back to codes.
	 */
	private RangeList codespaceRanges, codeRanges, inverseRanges;

	/**
	 * Create a CMap from an input stream.
	 * @param is The stream.
	 * @param codeLength The allowable byte length for the codes in
	 * the source "code space" of the cmap.
	 * @throws PDFException
	 */
	public CMap (InputStream is, int codeLength) throws PDFException {
		// buildRanges reads codespaceRanges, so it must run after the base constructor.
		super(is);
		embeddedStream = true;
		this.codeLength = codeLength;
		buildRanges();
	}
	
	/**
	 * Create a CMap from a named predefined resource.
	 * @param resourcePath The name of the predefined cmap file.
	 * @throws PDFException
	 */
	public CMap (String resourcePath) throws PDFException {
		super(resourcePath);
		// The test ignores case and checks only the prefix, so "Identity-H" and "Identity-V" both
		// set the flag.
		if (resourcePath.toLowerCase().startsWith("identity")) {
			this.identityFlag = true;
		}
		buildRanges();
	}
	
	/**
	 * Return true if this CMap was created from a 
	 * stream.  It was predefined if it doesn't 
	 * come from a stream.
	 * @return embeddedStream State variable indicating the 
	 * origin of the CMap.
	 */
	public boolean isFromStream() {
		return embeddedStream;
	}
	
	/**
	 * Return boolean indicating whether this CMap is the Identity type.
	 * @return identityFlag True if Identity CMap, else false.
	 */
	public boolean isIdentity() {
		return identityFlag;
	}
	
	/**
	 * Return the writing mode of this CMap.  0 represents horizontal
	 * writing and 1 represents vertical writing.  CMaps defined in 
	 * the content may define the writing mode in the CMap itself.
	 * @return writingMode The writing mode (0=horizontal, 1=vertical)
	 */
	public int getWritingMode() {
		return writingMode;
	}
	
	/**
	 * Return whether the writing mode of this CMap equals the
	 * codeLength (byte length of allowable codes)
	 * @return writingMode == codeLength
	 */
	public boolean isDefaultWritingMode() {
		if (writingMode == codeLength){
			return true;
		}
		return false;
	}
	/**
	 * Parse the CMap from the input stream.
	 * @param in The input stream source
	 * @param acceptWModeInfo Whether or not to discard or use 
	 * information in the stream itself for determining the writing
	 * mode of the CMap.
	 * @throws PDFException
	 */
	protected void parseCMap (InputStream in, boolean acceptWModeInfo) 
			throws PDFException {
		// A nested usecmap parse also resets this flag, so after it returns the flag holds
		// whatever state the nested parse ended in.
		mappingsStarted = false;
		
		PdfObject obj = null, prevObj = null;
		boolean usedCMap = false;
		
		PeekableInputStream src = new PeekableInputStream(in);
		for (obj = ObjectReader.readToken(src); !(obj instanceof PdfEof); obj = ObjectReader.readToken(src)) {
			// The WMode value is the object right after the name; anything other than a number is
			// ignored.
			if (acceptWModeInfo && obj.nameEquals("WMode")) {
				obj = ObjectReader.readToken(src);
				if (obj instanceof PdfNumber) {
					writingMode = ((PdfNumber)obj).intValue();
				}
			}
			else if (obj.isKeyword("usecmap")) {
				// The usecmap operand is the object just before the keyword. It is loaded from the
				// classpath under /cmaps/ and parsed with WMode ignored, so this CMap's own WMode
				// wins; a missing resource is skipped.
				if (prevObj != null) {
					Class<?> c = getClass();
					InputStream cmapStream = c.getResourceAsStream("/cmaps/" + prevObj.asString());
					if (cmapStream != null) {
						try {
							parseCMap(cmapStream, false);
						} finally {
							try { cmapStream.close(); } catch (IOException e) { }
						}
						usedCMap = true;
					}
				}
			}
			else if (obj.isKeyword("endcmap")) {
				break;
			}
			else if (obj.isKeyword("begincodespacerange")) {
				// Mapping blocks write into the codespace ranges' arrays, so a codespace block
				// after them would throw those mappings away.
				if (mappingsStarted && !usedCMap) {
					throw new PDFException("CMap error:  begincodespacerange operator after mappings have started.");
				}
				parseCodespaceRange(src);
				mappingsStarted = false;
			}
			else if (obj.isKeyword("beginnotdefrange") ) {
				// The first mapping block of any kind marks every code unmapped once; later blocks
				// add to that state.
				if (!mappingsStarted) startMappings();
				parseNotdefRange(src);
			}
			else if (obj.isKeyword("beginnotdefchar") ) {
				if (!mappingsStarted) startMappings();
				parseNotdefChar(src);
			}
			else if (obj.isKeyword("begincidchar") ) {
				if (!mappingsStarted) startMappings();
				parseCidChar(src, "endcidchar");
			}
			else if (obj.isKeyword("begincidrange") ) {
				if (!mappingsStarted) startMappings();
				parseCidRange(src, "endcidrange");
			}
			
			
			// Kept so that usecmap can find its operand.
			prevObj = obj;
		}
	}
	
	/*
	 * Whenever mappings begin, we have to start
	 * assuming all values are -1 (unmapped).
	 */
	private void startMappings() {
		for (CodeSpaceRange range : (Vector<CodeSpaceRange>) codespaceRanges.ranges) {
			range.startMapping();
		}
		mappingsStarted = true;
	}

	/* 
	 * Create two range maps: the mapping from codes to CIDs,
	 * and the mapping from CIDs to codes.
	 */
	private void buildRanges () {		
		// Parse cmap into code ranges
		codeRanges = new RangeList();
		// Consecutive codes with consecutive targets merge into one entry. For example codes
		// 0x20..0x22 mapped to 5, 6, 7 give the single entry 0x20..0x22 -> 5; an unmapped code
		// (-1) or a jump in target closes the entry.
		for (CodeSpaceRange range : (Vector<CodeSpaceRange>) codespaceRanges.ranges) {
			CidRange re = null; // new ranges start as null placeholders prior to adding to a new cmap
			for (int i = 0; i < range.mappings.length; i++) {
				long dst = range.mappings[i];
				if (dst == -1){
					if (re != null) {
						codeRanges.add(re);
						re = null;
					}
					continue;
				}
				
				int src = i + (int) range.start;
				if (re == null) {
					re = new CidRange(src, src, dst);
				}else {
					// The target the next code must have to extend the entry. For entry 0x20..0x21
					// -> 5 this is 5 + 1 + 1 = 7.
					long dstAll = re.target + re.end - re.start + 1;
					if (src == re.end + 1 && dst == dstAll) {
						re.end = src;
					}else {
						if (re != null) {
							codeRanges.add(re);
							re = null;
						}
						re = new CidRange(src, src, dst);
					}
				}
			}
			if (re != null){
				codeRanges.add(re);
				re = null;
			}
			// Called only after this range's mappings have been folded into codeRanges.
			range.clearMappings();
		}
		
		// Create inverse code ranges (CIDs to codes)
		inverseRanges = new RangeList();
		for (int i=0; i < codeRanges.ranges.size(); ++i){
			CidRange re = (CidRange) codeRanges.ranges.get(i);
			// Swaps sides: entry 0x20..0x22 -> 5 becomes 5..7 -> 0x20.
			CidRange invRangeEntry = new CidRange(re.target, re.target + re.end - re.start, re.start);
			inverseRanges.add(invRangeEntry);
		}
		// Entries were added in code order, not target order, so they are sorted by target here.
		inverseRanges.sort();
	}
	
	/* 
	 * Parse the codespace range from the input stream.
	 */
	
	private void parseCodespaceRange(PeekableInputStream src) throws PDFException {
		PdfObject obj;
		PdfString srcCode;
		// Each codespace block replaces the ranges from any earlier block.
		codespaceRanges = new RangeList();
		CodeSpaceRange last = null;
		boolean needsSorting = false;
		for (obj = ObjectReader.readToken(src); !(obj instanceof PdfEof); obj = ObjectReader.readToken(src)) {
			if (obj.isKeyword("endcodespacerange")) break;
			if (obj instanceof PdfString) {
				srcCode = (PdfString) obj;
				obj = ObjectReader.readToken(src);
				if (!(obj instanceof PdfString)) {
					throw new PDFException("Invalid CMap mapping.");
				}
				PdfString endSrcCode = (PdfString) obj;
				long startCode = toCode(srcCode);
				long endCode = toCode(endSrcCode);
				// The byte length comes from the start string, e.g. <0000> gives 2.
				int bytecount = srcCode.getBytes().length;
				
				CodeSpaceRange cr = new CodeSpaceRange(startCode, endCode, bytecount);
				// Only neighbouring ranges are compared; one out-of-order pair is enough to sort
				// the whole map.
				if (!needsSorting && last != null) {
					if (last.compareTo(cr) > 0) {
						needsSorting = true;
					}
				}
				last = cr;
				
				codespaceRanges.add(last);
			}
		}
		
		if (needsSorting) {
			codespaceRanges.sort();
		}
	}
	
	/*
	 * Parse the cidrange from the input stream.
	 */
	protected void parseCidRange(PeekableInputStream src, String stopToken) throws PDFException {
		PdfObject obj;
		for (obj = ObjectReader.readToken(src); !(obj instanceof PdfEof); obj = ObjectReader.readToken(src)) {
			if (obj.isKeyword(stopToken)) {
				break;
			}
			if (obj instanceof PdfString) {
				CidRange re = parseRange(src, (PdfString) obj);
				// The range is found by the start code only. Codes past the end of that codespace
				// range are dropped, e.g. an entry 0xF0..0x10F in a 256-code range starting at 0
				// is cut off at 0xFF.
				CodeSpaceRange rng = (CodeSpaceRange) codespaceRanges.find(re.start);
				if (rng == null) {
					continue;
				}
				// The target goes up by one for each code, even for codes that are skipped.
				int ucsCode = (int) re.target;
				long last = Math.min(re.end, rng.start + rng.mappings.length - 1);
				for (long code = re.start; code <= last; code++) {
					long index = code - rng.start;
					if (index >= 0) {
						rng.mappings[(int) index] = ucsCode;
					}
					ucsCode++;
				}
			}
		}
	}
	
	/*
	 * Parse the cidchar from the input stream.
	 */
	protected void parseCidChar(PeekableInputStream src, String stopToken) throws PDFException {
		PdfObject sCode = null, ucsCode = null;
		for (sCode = ObjectReader.readToken(src); !(sCode instanceof PdfEof); sCode = ObjectReader.readToken(src)) {
			if (sCode.isKeyword(stopToken)) {
				break;
			}
			if (sCode instanceof PdfString) {
				long srcCode = toCode((PdfString)sCode);
				ucsCode = ObjectReader.readToken(src);			
				if (!(ucsCode instanceof PdfNumber)) {
					throw new PDFException("Invalid CMap mapping.");
				}
				
				int currUcsCode = ucsCode.intValue();
				// Codes outside every codespace range are skipped rather than rejected.
				CodeSpaceRange rng = (CodeSpaceRange) codespaceRanges.find(srcCode);
				if (rng == null) {
					continue;
				}
				long index = srcCode - rng.start;
				if (index < 0 || index >= rng.mappings.length) {
					continue;
				}
				rng.mappings[(int) index] = currUcsCode;
			}
		}
	}
	
	/*
	 * Parse the notdefrange from the input stream.
	 */
	protected void parseNotdefRange(PeekableInputStream src) throws PDFException {
		PdfObject obj;
		for (obj = ObjectReader.readToken(src); !(obj instanceof PdfEof); obj = ObjectReader.readToken(src)) {
			if (obj.isKeyword("endnotdefrange")) {
				break;
			}
			if (obj instanceof PdfString) {
				CidRange re = parseRange(src, (PdfString) obj);
				CodeSpaceRange rng = (CodeSpaceRange) codespaceRanges.find(re.start);
				if (rng == null) {
					continue;
				}
				
				// Unlike a cidrange, every code in a notdef range gets the same value.
				int ucsCode = (int) re.target;
				long last = Math.min(re.end, rng.start + rng.mappings.length - 1);
				for (long code = re.start; code <= last; code++) {
					long index = code - rng.start;
					if (index >= 0) {
						rng.mappings[(int) index] = ucsCode;
					}
				}
			}
		}		
	}
	
	/*
	 * Parse the notdefchar from the input stream.
	 */
	protected void parseNotdefChar(PeekableInputStream src) throws PDFException {
		// notdefchar entries have the same syntax as cidchar entries.
		parseCidChar(src, "endnotdefchar");
	}

	/* Extract the code portion of the character when this
	 * cmap class is being used to decode a value to be used
	 * as an index into a display font.  The passed in buffer
	 * will be updated with the resulting code.
	 * @param dbuf StringBuffer to update with the resulting code.
	 * @param str Source character array.
	 * @param i The index into str pointing to the start of the
	 * byte code to decode
	 * @return Int representing length in bytes of the code component
	 * starting at index i of str, based on this cmap's code range.
	 */
	
	private int decodeChar (StringBuffer dbuf, char[] str, int i) {
		int c;
		CodeSpaceRange rng;
		// Two bytes are assumed when no codespace range matches.
		int byteCount = 2;
		rng = (CodeSpaceRange) this.codespaceRanges.find(str[i]);
		if (rng != null)
			byteCount = rng.getCodeLength();
		
		c = 0;
		
		// Bytes are combined big-endian, e.g. chars 0x12, 0x34 with two bytes give 0x1234. Input
		// that ends early is cut short, but the full byteCount is still returned, which is enough
		// to end the caller's loop.
		for (int j=0; j < byteCount; j++) {
			if (i+j >= str.length)
				break;
			c = (c << 8) + str[i+j];
		}
		
		Object res = lookupCode(c);
		if (res == null) {
			// An unmapped code still emits one char ('\0'), so the output has one char per code.
			dbuf.append('\0');
		} else if (res instanceof Long) {
			dbuf.append((char) ((Long) res).intValue());
		} else if (res instanceof Integer) {
			dbuf.append((char) ((Integer) res).intValue());
		}
		
		return byteCount;
		
	}
	
	/* 
	 * Convert a string of chars into an array of characters 
	 * representing the the target values in the code space.
	 */
	public char[] decode (char[] str) {
		StringBuffer dbuf = new StringBuffer();
		
		int i = 0;
		while ( i < str.length) {
			i += decodeChar(dbuf, str, i);
		}
		return dbuf.toString().toCharArray();
	}
	
	/*
	 * Breaks the original string into codes per this CMap
	 */
	public List splitToCodes(char[] str) {
		List rv = new ArrayList();
		StringBuffer dum = new StringBuffer();
		int old = 0, cur = 0;
		while (old < str.length) {
			// Each code's bytes are the low 8 bits of the source chars.
			cur += decodeChar(dum, str, old);
			if (cur > str.length) cur = str.length;
			
			byte[] code = new byte[cur - old];
			for (int i=0; i < code.length; i++) {
				code[i] = (byte) str[i + old];
			}
			rv.add(code);
			old = cur;
		}
		return rv;
	}
	
	/* 
	 * Lookup the value for the input code in the range mapping.
	 * @param code The code to find.
	 * @return Object with the mapped value that corresponds 
	 * to the code, or null if it doesn't exist.
	 */
	Object lookupCode(int code) {
		// There is nothing to look up before buildRanges has run.
		if (this.codeRanges == null) {
			return null;
		}
		
		CidRange value = this.codeRanges.find(code);
		if (value != null) {
			return new Long(value.map(code));
		}else {
			return null;
		}
	}
	
	/**
	 * Lookup the code mapped to the input character in this
	 * Cmap.
	 * @param c  The character to look for as a target value in mappings.
	 * @return The corresponding code that has this character as a target value
	 * in this cmap.
	 */
	public Object lookupChar(char c) {
		CidRange value = this.inverseRanges.find(c);
		if (value != null) {
			return new Long(value.map(c));
		}
		else {
			return null;
		}
	}
	
	/** 
	 * Convert the target value character to a Unicode character
	 * under the assumption that it came from a Unicode mapping (the 
	 * cmap is a ToUnicode type.
	 * @param c Target code, which starts as the result of a decode() call
	 * on the original value.  
	 * @param nullIfMissing Flag indicating whether to return null versus
	 * a space in case there isn't a mapping for the character.
	 * @return Character or null based on nullIfMissing value if the 
	 * cmap can't convert it.
	 */
	public Character toCharacter(char c, boolean nullIfMissing) {
		// A missing mapping gives a space unless nullIfMissing is set.
		char s = ' ';
		Object value = lookupChar(c);
		
		if (value != null) {
			if (value instanceof Long) {
				s = (char) ((Long) value).intValue();
			} else if (value instanceof Integer) {
				s = (char) ((Integer) value).intValue();
			} else {
				s = ((String) value).charAt(0);
			}
		} else if (nullIfMissing) {
			return null;
		}else{
			s = ' ';
		}
		return new Character(s);
	}
	
	/**
	 * Converts an array of character codes, probably starting as
	 * Cid values that have been decoded using the decode() method,
	 * and then mapped to the Unicode potentially using the conversion
	 * provided with this cmap (as a ToUnicode cmap).
	 * @param in The source character array
	 * @param nullIfMissing Boolean flag indicating whether null should be
	 * returned when a code can't be converted to a Unicode, or a space used.
	 * @return The byte array for the input value in UTF-16 big-endian format.
	 */
	public byte[] toUtf16Bytes(char[] in, boolean nullIfMissing) {
		char[] out = null;
		out = new char[in.length];
		
		for (int i=0; i < in.length; i++) {
			Character c = toCharacter(in[i], nullIfMissing);
			// A single unmapped char makes the whole result null.
			if (c == null) {
				return null;
			}else{
				out[i] = c.charValue();
			}
		}
		
		String s = new String(out);
		out = null;
		
		byte[] outBytes = null;
		try {
			outBytes = s.getBytes("UTF-16BE");
		}
		catch (UnsupportedEncodingException x) {
			// Fallback to the platform default encoding.
			outBytes = s.getBytes();
		}
		
		return outBytes;
	}
	
	/* 
	 * Parse the next range in the content stream.  The
	 * first object is assumed to have been retrieved, so
	 * just get the next two, and then a mapped value
	 */
	private CidRange parseRange(PeekableInputStream src, PdfString obj) throws PDFException {
		PdfString startValue, endValue;
		startValue = obj;
		PdfObject next = ObjectReader.readToken(src);
		if (!(next instanceof PdfString)) {
			throw new PDFException("Invalid CMap mapping.");
		}
		endValue = (PdfString) next;
		long startCode = toCode(startValue);
		long endCode = toCode(endValue);
		
		next = ObjectReader.readToken(src);
		
		if (!(next instanceof PdfNumber)) {
			throw new PDFException("Invalid CMap mapping.");
		}
		
		PdfNumber numValue = (PdfNumber) next;
		// The third operand is the first target; the rest follow one per code.
		return new CidRange(startCode, endCode, numValue.intValue());
	}
}
