/*
 * Checks how DrawXObjectOp writes an XObject draw. Given an optional content name, it wraps the Do
 * in an /OC marked-content BDC … EMC pair. Without one, it writes the bare Do.
 */
package com.solvalio.pdf.content.ops;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalio.pdf.objects.ContentStream;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class DrawXObjectOpTest {

	@Test
	void aDrawingInOptionalContentIsMarkedWithIt() {
		ContentStream out = new ContentStream();
		new DrawXObjectOp(null, "Fm0", "OC1").write(out);
		new DrawXObjectOp(null, "Fm1", null).write(out);
		// ISO-8859-1 maps each byte to one char, so this string equals the stream's bytes exactly.
		assertEquals("/OC /OC1 BDC\n/Fm0 Do\nEMC\n/Fm1 Do\n", new String(out.getBytes(), StandardCharsets.ISO_8859_1));
	}
}
