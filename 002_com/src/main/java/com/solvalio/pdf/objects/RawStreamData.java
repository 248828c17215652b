package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.security.StreamCipher;
import com.solvalio.pdf.io.RandomAccessSource;
import com.solvalio.pdf.xref.PDFLexer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Locates stream data in the file by scanning for endstream or endobj. The length arguments only
 * keep data bytes that look like the end of line before the end keyword.
 */
public class RawStreamData implements StreamSource {
	private RandomAccessSource source;
	/**
	 * end == -1 means the bounds have not been resolved yet.
	 */
	private int start = -1;
	private int end = -1;
	private int objectNum;
	private int genNum;
	private StreamCipher decryptor;
	
	private static byte [][] END_MARKERS = new byte [2][];
	
	/**
	 * start is the offset just after the stream keyword; it is moved past the end of line on first
	 * use.
	 */
	public RawStreamData(RandomAccessSource source, int start) throws PDFException {
		this.source = source;
		this.start = start;
	}
	
	static {
		// keywords that may terminate the stream data
		END_MARKERS[0] = "endstream".getBytes();
		END_MARKERS[1] = "endobj".getBytes();

	}
	
	@Override
	public byte[] readBytes(int length) throws PDFException {
		// resolve the end of the stream
		resolveBounds(length);
		
		if (end < start) {
			// invalid stream length
			return new byte[0];
		}
		// create byte array to hold raw data
		byte [] bytes = new byte[end - start + 1];
		source.readInto(bytes, start);
		
		// decrypt, if necessary
		if (decryptor != null) {
			try {
				return decryptor.decrypt(objectNum, genNum, bytes);
			} catch (IOException e) {
				throw new PDFException("Error decrypting stream: " + e.getMessage(), e);
			}
		}
		
		return bytes;
	}

	@Override
	public InputStream getStream(int length) throws PDFException {
		// resolve the end of the stream
		resolveBounds(length);
		
		// decrypt, if necessary
		if (decryptor != null) {
			return decryptor.getDecryptingStream(objectNum, genNum, source.openStream((long) start, (long) end));
		} else {
			return source.openStream((long) start, (long) end);
		}
	}

	
	/**
	 * Runs only once. It is synchronized so two concurrent first reads cannot both advance start.
	 */
	private synchronized void resolveBounds(int length) throws PDFException {
		// check if the bounds have already been resolved
		if (end == -1) {
			// skip whitespace after stream keyword
			start = skipWhitespace(source, start);
			
			// resolve the end
			end = findEndOfData(source, start);
			if (length > 0 && start + length - 1 > end && start + length - 1 <= end + 2)
				end = start + length - 1;
		} 
	}

	
	/**
	 * Skips whitespace other than CR and LF, then one end of line: CRLF, CR or LF. Reaching the
	 * end of the source throws.
	 */
	private int skipWhitespace(RandomAccessSource source, int index) throws PDFException {
		int b = source.readByte(index);
		while (b != -1 && PDFLexer.charClasses[b] == 1 && b != 13 && b != 10) {
			index++;
			b = source.readByte(index);
		}
		if (b == -1) {
			throw new PDFException("Unexpected end of stream");
		}
		return skipEol(source, index);
	}

	private int skipEol(RandomAccessSource source, int i) {
		int b = source.readByte(i);
		
		// skip carriage return
		if (b == 13)
			b = source.readByte(++i);
		
		// skip linefeed
		if (b == 10)
			i++;

		return i;
	}
	
	/**
	 * Finds the first end keyword at or after i and backs up over one preceding CRLF, LF or CR;
	 * returns the offset of the last data byte before that, i - 1 when there is no data.
	 */
	private int findEndOfData(RandomAccessSource source, int i) throws PDFException {
		
		// locate the first end marker
		int endIndex = source.findFirst(i, END_MARKERS);
		
		// is the byte before the end marker a line feed?
		if (source.getByte(endIndex-1) == 0x0A) {
			// handle CR+LF before the end marker
			if (source.getByte(endIndex-2) == 0x0D) {
				endIndex-=2;
			} else {
				endIndex--;
			}
		} else if (source.getByte(endIndex-1) == 0x0D) {
			// handle CR before the end marker
			endIndex--;
		}
		
		// make sure end index is not before start index
		if (endIndex < i) {
			endIndex = i;
		}
		
		return endIndex - 1;
	}

	/**
	 * The object and generation numbers are passed to the cipher on every decrypt, since PDF
	 * encryption keys are specific to each object.
	 */
	@Override
	public void setDecryptor(StreamCipher decryptor, int objNum, int genNum) {
		this.decryptor = decryptor;
		this.objectNum = objNum;
		this.genNum = genNum;
	}
}
