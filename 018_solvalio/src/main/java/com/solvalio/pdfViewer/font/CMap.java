package com.solvalio.pdfViewer.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.util.IntHashtable;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Base class for Adobe CMap's. May parse an embedded map referenced as a stream in a font dictionary
 * or a CMap consisting of a standard name reference. When taking the name or embedded form, the
 * constructor will call parseCMap. Derivative models should override this method to parse the
 * content.
 * 
 */
public abstract class CMap {
	protected RangeTable singleByteMap = new RangeTable(); // table of single character glyphs.
	protected RangeTable singleByteRanges = new RangeTable(); // Table of ranges for single byte chars.
	protected boolean hasSingleByteCodes = false;
	protected RangeBase singleByteUsecmap = null; // single byte usecmap.

	protected IntHashtable singleByteCids = new IntHashtable(); 
	protected Hashtable singleByteNames = new Hashtable();

	protected RangeTable multiByteMap = new RangeTable(); // table of multi-byte glyphs.
	protected RangeTable multiByteRanges = new RangeTable(); // Table of ranges for multi-byte chars.
	protected boolean hasMultiByteCodes = false;
	protected RangeBase multiByteUsecmap = null; // multi-byte usecmap.

	protected IntHashtable multiByteCids = new IntHashtable(); 
	protected Hashtable multiByteNames = new Hashtable();
	
	/**
	 * Load an Adobe CMap file from a name reference. For example, "Adobe-Japan1-UCS2".
	 * @throws PDFException 
	 */
	public CMap( String aMapName ) throws PDFException {
		InputStream is = isWithinCMapFolder(aMapName) ? getClass().getResourceAsStream("/cmaps/" + aMapName) : null;
		if (is == null)
			throw new PDFException("Invalid CMAP name: " + aMapName);
		
		parseCMap(is);
		
		finishMaps();
	}

	public CMap( InputStream aMapStream ) throws PDFException {
		parseCMap( aMapStream );

		// finish loading.
		finishMaps();
	}
	
	/**
	 * Check that a CMap name does not step out of the cmaps resource folder.
	 */
	private static boolean isWithinCMapFolder(String aMapName) {
		if (aMapName == null)
			return true;
		String[] parts = aMapName.split("[/\\\\]");
		for (int i = 0; i < parts.length; i++) {
			if ("..".equals(parts[i]))
				return false;
		}
		return true;
	}

	/**
	 * Override this method to read the CMap.
	 */
	protected abstract void parseCMap( InputStream aMapStream ) throws PDFException;
	
	/**
	 * Hook for subclasses; does nothing by default.
	 * @param aAdobeDict
	 */
	protected void onParsed( Object aAdobeDict ) {
		
	}

	/**
	 * Call when the map is completely loaded. It builds up the range maps.
	 */
	protected void finishMaps() {
		// build the maps.
		if( hasMultiByteCodes ) {
			multiByteMap.build();
			multiByteRanges.build();
		}
		
		if( hasSingleByteCodes ) {
			singleByteMap.build(); 
			singleByteRanges.build();
		}
	}

	protected long readCodeValue(PdfString aCodeValue) {
		long value = 0;
		byte[] bytes = aCodeValue.getBytes();
		for (int i = 0; i < bytes.length; i++)
			value = (value << 8) + (bytes[i] & 0xff);

		return value;
	}

	public Object lookupCode(int aCode) {
		// Look for a CID mapping for the code.
		Object cid = null;
		
		// Look for a single character.
		cid = singleByteCids.get(aCode); 
		
		// Look for a single character range.
		if (cid == null) {
			RangeBase mapped = singleByteMap.find(aCode);
			if (mapped != null)
				cid = new Long(mapped.map(aCode));
		}
		
		
		if(cid == null){
			cid = multiByteCids.get(aCode);
		}
		
		// Look for a multi character range.
		if (cid == null) {
			RangeBase mapped = multiByteMap.find(aCode);
			if (mapped != null)
				cid = new Long(mapped.map(aCode));
		}

		return cid;
	}

}
