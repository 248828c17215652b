package org.apache.poi.hwpf.model;

import org.apache.poi.hwpf.FibFields;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.util.LittleEndian;
import org.apache.poi.util.StringUtil;

/**
 * The table of associated strings (SttbfAssoc): template, title, subject, keywords and the other
 * strings Word keeps with the document. Empty entries are null.
 */
public class AssocTable {
	private String[] assocStrings = new String[0];

	public AssocTable(HWPFDocument doc) {
		this(doc.getTableStream(), FibFields.getOffset(doc, FIBFieldHandler.STTBFASSOC),
				FibFields.getSize(doc, FIBFieldHandler.STTBFASSOC));
	}

	/**
	 * An extended table (0xFFFF first) holds 16-bit strings, each behind a 16-bit length; an
	 * older one holds 8-bit strings behind a byte length. Each string is followed by cbExtra
	 * bytes.
	 */
	public AssocTable(byte[] tableStream, int offset, int size) {
		if (size <= 0)
			return;

		boolean extended = LittleEndian.getUShort(tableStream, offset) == 0xFFFF;
		int pos = extended ? offset + 2 : offset;
		int count = LittleEndian.getUShort(tableStream, pos);
		int cbExtra = LittleEndian.getUShort(tableStream, pos + 2);
		pos += 4;

		assocStrings = new String[count];
		for (int i = 0; i < count; i++) {
			int cch;
			if (extended) {
				cch = LittleEndian.getUShort(tableStream, pos);
				pos += 2;
				if (cch > 0)
					assocStrings[i] = StringUtil.getFromUnicodeLE(tableStream, pos, cch);
				pos += cch * 2;
			} else {
				cch = tableStream[pos] & 0xFF;
				pos += 1;
				if (cch > 0)
					assocStrings[i] = StringUtil.getFromCompressedUnicode(tableStream, pos, cch);
				pos += cch;
			}
			pos += cbExtra;
		}
	}

	public String[] getAssocStrings() {
		return assocStrings;
	}
}
