package com.solvalio.signing;

import com.solvalio.pdf.io.ByteSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSTypedData;

/**
 * A ByteRangeContent object generates content from two byte ranges of a PDF
 */
public class ByteRangeContent extends CMSAbsentContent implements CMSTypedData {

    /**
     * The bytes of the PDF, in original form
     */
    private ByteSource content;

    /**
     * The end (exclusive) of the first byte range, which starts at 0
     */
    private long firstRangeEnd;

    /**
     * The starting byte of the last byte range for the byte range dict
     */
    private long secondRangeStart;

    /**
     * Create a new ByteRangeContent object
     * 
     * @param pdf
     *            The bytes of the PDF
     * @param firstRangeEnd
     *            The end (exclusive) of the first byte range
     * @param secondRangeStart
     *            The starting byte of the last byte range for the byte range
     *            dict
     */
    public ByteRangeContent(ByteSource pdf, long firstRangeEnd, long secondRangeStart) {
	this.content = pdf;
	this.firstRangeEnd = firstRangeEnd;
	this.secondRangeStart = secondRangeStart;
    }

    /**
     * Emits the PDF minus the gap between the two ranges. Example: with length 1000, firstRangeEnd
     * 400 and secondRangeStart 600, bytes 0–399 and 600–999 are written (800 bytes), and 400–599
     * are skipped.
     */
    public void write(OutputStream out) throws IOException, CMSException {
	content.writeRange(out, 0, firstRangeEnd);
	content.writeRange(out, secondRangeStart, content.getLength() - secondRangeStart);
    }

    @Override
    public InputStream getInputStream() {
	return super.getInputStream();
    }

    @Override
    public Object getContent() {
	// Returns the ByteSource itself, not the bytes of the two ranges.
	return content;
    }

}
