package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StreamFilter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class BytesSource implements StreamContent {
	
	private byte[] data;
	private int offset;
	private int length;
	private StreamFilter filter;
		
	public BytesSource (byte[] data) {
		this.data = data;
	}

	@Override
	public byte[] getBytes (int filterType) throws PDFException {
		// With a filter set, only the range from offset for length bytes is returned, as the
		// filter produces it. With no filter, the whole array is returned as is.
		if (filter != null) {
			return filter.apply(offset, length, data);
		}
		return data;
	}
	
	@Override
	public InputStream getInputStream (int filterType) throws PDFException {
		// Reads the same content as getBytes, so stream readers see the filtered range when a
		// filter is set.
		return new ByteArrayInputStream (getBytes(filterType));
	}
	
	@Override
	public void setFilter (StreamFilter filter, int offset, int length) {
		this.filter = filter;
		this.offset = offset;
		this.length = length;
	}
}
