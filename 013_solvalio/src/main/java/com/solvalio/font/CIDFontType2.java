/*
 * Builds an embedded CID font from a font program. It reads the descendant's CIDToGIDMap stream
 * into a string with one char per glyph id, then wraps either that map or an identity mapping in a
 * CodeMapper. That encoding is passed to EmbeddedMetrics. deriveFont copies the width and size
 * parameters into the private constructor, which derives metrics for the new size from the
 * existing ones.
 */
package com.solvalio.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.text.font.encoding.CharMapping;
import com.solvalio.text.font.encoding.CIDToGIDMapping;
import com.solvalio.text.font.encoding.CodeMapper;
import com.solvalio.text.font.encoding.IdentityCharMapping;
import com.solvalio.graphics.font.program.FontProgram;

public class CIDFontType2 extends CIDFont {
	public CIDFontType2 (FontProgram program, FontSpec f, float size) throws PDFException {
		super (f.baseName, null, null, f.dictionary, f.params);
		
		// The result is null when the entry is absent or is not a stream, for example the name
		// Identity.
		StringBuffer map = readCIDToGIDMap (f.fontDictionary);
		
		Object unused = null;
		
		CharMapping cmap = null;
		// Without a stream, CIDs are used directly as glyph ids, but identityMapping is set only
		// when the entry is literally the name Identity.
		if (map == null) {
			cmap = new IdentityCharMapping();
			PdfObject cidToGidMapOb = f.fontDictionary.get("CIDToGIDMap");
			if (cidToGidMapOb instanceof PdfName && ((PdfName)cidToGidMapOb).asString().equals("Identity"))
				identityMapping = true;
		} else {
			cmap = new CIDToGIDMapping(map);
			identityMapping = true;
		}
		
		// The encoding must be built before the metrics, since EmbeddedMetrics receives it as its
		// glyph source.
		encoding = new CodeMapper (f, cmap, false, f.options);
		
		metrics = new EmbeddedMetrics (program, this, encoding, size, f.options);
		setEmbedded(true);
	}

	/**
	 * Reads a CIDToGIDMap stream as a string of 16-bit glyph ids.
	 * @return the map, or null when the entry is not a stream
	 */
	private static StringBuffer readCIDToGIDMap (PdfDictionary fontDict) throws PDFException
	{
		StringBuffer map = null;
		PdfObject cidToGidMapOb = fontDict.get ("CIDToGIDMap");						 //$NON-NLS-1$
		if (cidToGidMapOb != null && cidToGidMapOb instanceof PdfStream)
		{
			PdfStream mapobj = (PdfStream)cidToGidMapOb;

		   	map = new StringBuffer();
		   	byte[] mapdata = mapobj.getDecodedBytes();
		   	
        	// Each byte pair is read big-endian, so the bytes 0x01 0x2C give glyph 300 at the char
        	// index equal to the CID. A trailing odd byte is ignored.
        	for (int i = 0; i + 1 < mapdata.length; i += 2) {
        		char c = (char)(((mapdata[i]&0xFF)<<8) | (mapdata[i+1]&0xFF));
        		map.append (c);
        	}
		}
		
		return map;
	}
	
	private CIDFontType2 (String baseName, CodeMapper encoding, TextFont metrics, PdfReference fontRef, FontParams fp,
			float newSize, boolean identityMapping) {
		super (baseName, null, encoding, fontRef, fp);
		// The encoding passed here is a clone, and the new metrics are derived from the source
		// font's metrics rather than rebuilt from the program.
		this.metrics = metrics.deriveFont (this, encoding, newSize);
		this.identityMapping = identityMapping;
		setEmbedded(true);
	}

	@Override
	public PdfFont deriveFont (float newSize) {
		FontParams fp = new FontParams ();
		fp.defaultWidth = defaultWidth;
		fp.ascent = ascent;
		fp.descent = descent;
		fp.index = index;
		fp.widths = widths;
		
		return new CIDFontType2 (getBaseName(), (CodeMapper)encoding.clone(),
				metrics, getDictionary(), fp, newSize, identityMapping);
	}
}
