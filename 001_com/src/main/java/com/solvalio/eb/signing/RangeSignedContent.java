/*
 * Feeds CMS signing the bytes of a document with one gap left out: the first firstRangeLength
 * bytes from offset 0, then everything from secondRangeOffset to the end of the document.
 */
package com.solvalio.eb.signing;

import com.solvalio.pdf.io.ContentWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSTypedData;

public class RangeSignedContent extends CMSAbsentContent implements CMSTypedData {

	private ContentWriter document;
	private long firstRangeLength;
	private long secondRangeOffset;


	public RangeSignedContent(ContentWriter document, long firstRangeLength, long secondRangeOffset) {
		this.document = document;
		this.firstRangeLength = firstRangeLength;
		this.secondRangeOffset = secondRangeOffset;
	}
	
	/**
	 * Example: a length of 1000, a firstRangeLength of 100 and a secondRangeOffset of 300 write
	 * bytes 0–99 and then bytes 300–999, skipping bytes 100–299.
	 */
	public void write(OutputStream out) throws IOException, CMSException {
		document.writeRange(out, 0, firstRangeLength);
		document.writeRange(out, secondRangeOffset, document.length() - secondRangeOffset);
	}
	
	@Override
	public InputStream getInputStream() {		
		return super.getInputStream();
	}

	@Override
	public Object getContent() {		
		return document;
	}

}
