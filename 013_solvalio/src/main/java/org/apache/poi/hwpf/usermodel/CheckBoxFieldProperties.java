package org.apache.poi.hwpf.usermodel;

import org.apache.poi.util.LittleEndian;

/**
 * The form field data (FFData) of a check box field, read from the data stream at the offset the
 * field's run gives.
 */
public class CheckBoxFieldProperties {
	/** Behind the 4-byte size, the 2-byte header size and 62 reserved bytes. */
	private static final int FFDATA_OFFSET = 68;

	private final boolean checked;

	/**
	 * The state is in bits 2 to 6 of the FFData bits: 0 unchecked, 1 checked, 25 for the
	 * default, which follows the name.
	 */
	public CheckBoxFieldProperties(byte[] dataStream, int offset) {
		int pos = offset + FFDATA_OFFSET + 4;
		int state = (LittleEndian.getUShort(dataStream, pos) >> 2) & 0x1F;
		if (state == 25) {
			// Skip the bits, cch and hps, then the name: a count, the characters and a terminator.
			int name = pos + 6;
			int wDef = name + 2 + LittleEndian.getUShort(dataStream, name) * 2 + 2;
			checked = LittleEndian.getUShort(dataStream, wDef) != 0;
		} else {
			checked = state == 1;
		}
	}

	public boolean isChecked() {
		return checked;
	}
}
