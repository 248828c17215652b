/*
 * Tests SubmitFormAction in two ways. The first treats it as plain data: its field list, URL text
 * and chained next action. The second is a full submission, in which FormSubmitter reads the
 * AcroForm of a PDF built in memory and posts it to a local HTTP server that records the request
 * body.
 */
package com.solvalio.pdf.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.form.submit.FormSubmitter;
import com.sun.net.httpserver.HttpServer;

class SubmitFormActionTest {

	@Test
	void fieldNamesRenamedInPlaceStayWithTheActionAndAnInvalidUrlKeepsItsText() throws Exception {
		List<String> names = new Vector<String>(Arrays.asList("name", "address"));
		SubmitFormAction submit = new SubmitFormAction(new URL("http://example.org/submit"), 0x20);
		submit.setFields(names);
		Vector<String> fields = submit.getFields();
		// getFields is expected to return the action's own list, so this rename shows up in the
		// next getFields call.
		fields.set(0, "copy.name");
		assertEquals(Arrays.asList("copy.name", "address"), submit.getFields());
		assertEquals("http://example.org/submit", submit.getURLString());

		// Text that does not parse as a URL still builds the action; only getURL comes back null.
		SubmitFormAction invalid = new SubmitFormAction("not a url", 0);
		assertNull(invalid.getURL());
		assertEquals("not a url", invalid.getURLString());

		JavaScriptAction script = new JavaScriptAction("app.alert(1);");
		invalid.setNext(script);
		assertSame(script, invalid.getNext());
		assertEquals("SubmitForm", invalid.getSubtype());
		assertEquals("JavaScript", invalid.getNext().getSubtype());
	}

	/**
	 * A push button's submit with the Exclude and HTML flags posts, URL-encoded, every field but
	 * the ones the action names.
	 */
	@Test
	void excludeFlagPostsTheFieldsNotNamed() throws Exception {
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R /AcroForm << /Fields [4 0 R 5 0 R] >> >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Annots [4 0 R 5 0 R] >>",
				"<< /Type /Annot /Subtype /Widget /FT /Tx /T (Name) /V (Ann Lee) /Rect [100 650 300 674] /P 3 0 R >>",
				"<< /Type /Annot /Subtype /Widget /FT /Tx /T (City) /V (Paris) /Rect [100 600 300 624] /P 3 0 R >>" };
		List<Integer> offsets = new Vector<Integer>();
		for (int i = 0; i < objects.length; i++) {
			// Each offset is taken before the object's header is appended, because a
			// cross-reference entry points at that header.
			offsets.add(pdf.length());
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 6\n0000000000 65535 f \n");
		for (int offset : offsets) {
			// Each entry is exactly 20 bytes: a ten-digit offset, generation 00000 and n. The
			// header 0 6 covers free entry 0 plus the five objects.
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		// ISO-8859-1 maps each char to one byte, so the char offsets recorded above equal byte
		// offsets.
		final PdfDocumentReader document = new PdfDocumentReader(new ByteArrayInputStream(pdf.toString().getBytes(StandardCharsets.ISO_8859_1)), null);

		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		// Port 0 lets the system pick a free loopback port, which the URL below reads back.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/x", exchange -> {
			received.write(exchange.getRequestBody().readAllBytes());
			// A length of -1 sends the 200 status with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			SubmitFormAction submit = new SubmitFormAction(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/x"),
					FormSubmitter.FLAG_EXCLUDE | FormSubmitter.FLAG_HTML);
			submit.setFields(new Vector<String>(Arrays.asList("Name")));
			// Only hasEmptyRequiredFields does any work; writing and response handling are left
			// empty.
			FormSubmitter.submit(submit, document.getAcroForm(), new FormSubmitter.SubmitCallback() {
				public void writeTo(OutputStream stream) {
				}

				public void handleResponse(int code, String type, InputStream responseStream) {
				}

				public boolean hasEmptyRequiredFields() {
					return document.hasRequiredEmptyFields();
				}
			}, null, "test");
		} finally {
			server.stop(0);
		}
		// Name is the field listed and the Exclude flag is set, so only City is posted.
		assertEquals("City=Paris", received.toString("ISO-8859-1"));
	}
}
