package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.k.StreamDecoder;
import com.solvalio.pdf.l.CharTypes;
import com.solvalio.pdf.l.PdfSource;

import java.io.IOException;
import java.io.InputStream;

public class RawStream implements StreamSource {
	private PdfSource source;
	/**
	 * end stays -1 until the stream is located. offset is then moved past whitespace and the EOL
	 * to the first data byte.
	 */
	private long offset = -1;
	private long end = -1;

	private boolean located = false;
	private int objectNumber;
	private int generation;
	private StreamDecoder decoder;
	
	private static byte [][] END_MARKERS = new byte[][] {
		"endstream".getBytes(),
		"endobj".getBytes()
	};
	
	/**
	 * Each index pairs a distance back from offset + streamLength with a window length. The second
	 * findMarker argument is their sum, for example 16 + 32 = 48.
	 */
	private static final int [] SCAN_OFFSETS = { 0, 16, 64, 256 };
	private static final int [] SCAN_LENGTHS = { 32, 32, 64, 256 };

	public RawStream(PdfSource source, long offset) {
		this.source = source;
		this.offset = offset;
	}
	
	/**
	 * The end is found lazily, once. After that, end is the inclusive last data byte: offset 100
	 * and end 149 give 50 bytes.
	 */
	public byte [] readContent(int streamLength) throws PDFException {
		try {
			if (!located)
				locateStreamEnd(streamLength);
			
			// An end before the offset means the stream has no data.
			if (end < offset)
				return new byte[0];
			
			byte [] data = new byte[(int)(end - offset + 1)];
			source.read(offset, data, 0, data.length);
			if (decoder == null)
				return data;
		
			return decoder.decode(objectNumber, generation, data);
		} catch (IOException e) {
			throw new PDFException("Error reading PDF content: " + e.getMessage(), e);
		}
	}
	
	public InputStream openStream(int streamLength) throws PDFException {
		try {
			if (!located)
				locateStreamEnd(streamLength);

			if (decoder != null)
				return decoder.decodeStream(objectNumber, generation, source.getStream(offset, end));
			else
				return source.getStream(offset, end);
		} catch (IOException e) {
			throw new PDFException("Error reading PDF content: " + e.getMessage(), e);
		}
	}

	private void locateStreamEnd(int streamLength) throws IOException, PDFException {
		// Only non-EOL whitespace is skipped here. skipEol then consumes exactly one CR, LF or
		// CRLF, so data that starts with a line end is kept.
		int ch = source.readByte(offset);
		// skip whitespace other than line ends
		while (ch != -1 && CharTypes.types[ch] == 1 &&
			ch != '\r' && ch != '\n')
		{
			offset++;
			ch = source.readByte(offset);
		}
		
		// -1 means the source ended before any data.
		if (ch == -1) {
			throw new PDFException("Unexpected end of stream");
		}
		
		offset = skipEol(offset);
		end = findEndOfData(streamLength);
		located = true;
	}

	/**
	 * Consumes CR, LF or CRLF. A CR not followed by LF consumes only the CR.
	 */
	private long skipEol(long offset) throws IOException {
		int ch = source.readByte(offset);
		if (ch == '\r') {
			offset++;
			ch = source.readByte(offset);
		}
		if (ch == '\n') {
			offset++;
		}
		return offset;
	}

	/**
	 * Searches for the endstream or endobj keyword to locate the end of the stream.
	 * Searches near the given stream length first, then from the start of the data.
	 * @param streamLength
	 * @return the position of the last data byte
	 * @throws IOException
	 * @throws PDFException 
	 */
	private long findEndOfData(int streamLength) throws IOException, PDFException {
		long markerPos = -1;
		
		int scanIdx = 0;
		while (markerPos < 0 && scanIdx < SCAN_OFFSETS.length) {
			// A window is tried only when streamLength is larger than its sum, for example 32 for
			// the first. Short streams go straight to the full scan.
			if (streamLength > SCAN_OFFSETS[scanIdx] + SCAN_LENGTHS[scanIdx]) {
				long start = offset + streamLength - SCAN_OFFSETS[scanIdx];
				long end = SCAN_OFFSETS[scanIdx] + SCAN_LENGTHS[scanIdx];
				// Subtracting 1 gives the byte before the marker. A negative result is treated as
				// not found.
				markerPos = source.findMarker(start, end, END_MARKERS) - 1;
			}
			scanIdx++;
		}
		
		if (markerPos < 0)
			markerPos = source.findMarker(offset, 0, END_MARKERS) - 1;
		
		if (markerPos < 0) {
			throw new PDFException("End of stream not found.");
		}

		// Stream data may be followed by a newline before the end marker,
		// so skip back over the newline if any.
	    int eolMarker = source.readByte(markerPos);
	    // For "data\r\nendstream" with the marker at p, markerPos p-1 is '\n' after '\r', so the
	    // end becomes p-3, the final 'a'.
	    switch (eolMarker) {
	    case '\n':
		    if (source.readByte(markerPos - 1) == '\r') {
		      markerPos -= 2;
		    } else {
		      markerPos -= 1;
		    }
		    break;
	    case '\r':
		    markerPos -= 1;
		    break;
		    
		default:
			// no newline before the end marker, so nothing to skip
	    }
	    
	    return markerPos;
	}

	/**
	 * Must be set before readContent or openStream for the decoder to apply. The numbers are
	 * passed on to the decoder.
	 */
	public void setDecoder(StreamDecoder decoder, int objectNumber, int generation) {
		this.decoder = decoder;
		this.objectNumber = objectNumber;
		this.generation = generation;
	}
}
