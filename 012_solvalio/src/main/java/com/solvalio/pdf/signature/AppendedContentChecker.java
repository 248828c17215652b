package com.solvalio.pdf.signature;

import com.solvalio.pdf.forms.SignatureField;
import com.solvalio.pdf.source.DataSource;
import com.solvalio.pdf.io.RandomAccessSource;

import java.io.IOException;
import java.util.Vector;

/**
 * Tells whether a file holds more than a signature signed: anything but white space after the
 * end of the signature's last byte range is content added later.
 */
public class AppendedContentChecker {
	private final DataSource source;

	public AppendedContentChecker(DataSource source) {
		this.source = source;
	}

	public boolean hasAppendedContent(SignatureField field) throws IOException {
		Vector<ByteRange> ranges = field.getByteRanges();
		if (source == null || ranges == null || ranges.isEmpty()) {
			return false;
		}
		long end = 0;
		for (int i = 0; i < ranges.size(); i++) {
			end = Math.max(end, ranges.get(i).getEnd());
		}
		RandomAccessSource bytes = source.getByteSource();
		long length = bytes.length();
		byte[] buf = new byte[4096];
		for (long pos = end; pos < length; ) {
			int n = bytes.read(pos, buf, 0, (int) Math.min(buf.length, length - pos));
			if (n <= 0) {
				break;
			}
			for (int i = 0; i < n; i++) {
				byte b = buf[i];
				if (b != ' ' && b != '\r' && b != '\n' && b != '\t' && b != '\f' && b != 0) {
					return true;
				}
			}
			pos += n;
		}
		return false;
	}
}
