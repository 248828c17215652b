/*
 * Tests whether a code lies in a range by splitting the position and both bounds into eight
 * big-endian bytes, and requiring each byte of the position to fall, unsigned, between the
 * matching bytes of the bounds.
 */
package com.solvalio.pdfViewer.font;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ByteRange extends RangeBase {

	public ByteRange(long value, long lowPos, long highPos) {
		super(value, lowPos, highPos);
	}
	
	public int getIntValue() {
		return (int)value;
	}
	
	/**
	 * This is a per-byte test, not a numeric one. For example, with low 0x8140, high 0x9FFC and
	 * position 0x8200, the test fails because the last byte 0x00 is below 0x40.
	 */
	public boolean inRange(long position) {
		boolean match = true;
		byte[] lowBytes = toBytes(lowPos);
		byte[] highBytes = toBytes(highPos);
		byte[] posBytes = toBytes(position);
		
		for (int i = 0; i < lowBytes.length; i++) {
			// Masking with 0xff compares bytes as 0 to 255, so 0x9F ranks above 0x40.
			if ((posBytes[i] & 0xff) < (lowBytes[i] & 0xff) || (posBytes[i] & 0xff) > (highBytes[i] & 0xff)) {
				match = false;
				break;
			}
		}
		return match;
	}
	
	private byte[] toBytes(long value) {
		byte[] bytes = new byte[0];
		
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(baos);
			output.writeLong(value);
			output.flush();
			
			bytes = baos.toByteArray();
		} catch (IOException e) {
			// an in-memory stream; an empty array is returned on failure
		}
		
		return bytes;
	}

}
