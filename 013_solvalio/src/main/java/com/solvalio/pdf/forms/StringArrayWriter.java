/*
 * Writes the strings as a PDF array, each encoded by PdfString.encode between parentheses on its
 * own line; an empty vector yields just "[" and "]".
 */
package com.solvalio.pdf.forms;

import com.solvalio.pdf.misc.PdfOutput;
import com.solvalio.pdf.objects.PdfString;

import java.io.IOException;
import java.util.Vector;

public class StringArrayWriter {
	public static void writeStringArray(Vector<String> vals, PdfOutput cpdf) throws IOException {
		cpdf.writeRaw("[\n");
		for (int i1 = 0; i1 < vals.size(); i1++) {
			cpdf.writeRaw("(");
			cpdf.write(PdfString.encode(new PdfString(vals.get(i1)).getBytes(), false, false));
			cpdf.writeRaw(")\n");
		}
		cpdf.writeRaw("]\n");
	}
}
