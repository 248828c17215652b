package com.solvalio.pdf.support;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates zlib (Flate) data that may be damaged.
 */
public class InflateUtil {
	/**
	 * The data inflated as far as it goes: damaged or cut-off data gives the bytes inflated up to
	 * the fault.
	 */
	public static byte[] inflate(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, data.length * 2));
		byte[] buffer = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buffer, 0, n);
			}
		} catch (DataFormatException e) {
			// keep what was inflated before the fault
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}
}
