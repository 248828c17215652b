package com.solvalio.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class XmlElementTest {

	private static final String BEGIN = "<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n";
	private static final String END = "\n<?xpacket end=\"w\"?>";

	private static final String XMP = "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">\n"
			+ " <rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n"
			+ "  <rdf:Description rdf:about=\"\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\">\n"
			+ "   <dc:title><rdf:Alt><rdf:li xml:lang=\"x-default\">A &amp; B</rdf:li></rdf:Alt></dc:title>\n"
			+ "   <xmp:CreatorTool>Writer</xmp:CreatorTool>\n"
			+ "  </rdf:Description>\n"
			+ "  <rdf:Description rdf:about=\"\" xmlns:pdf=\"http://ns.adobe.com/pdf/1.3/\" pdf:Producer=\"P &lt;1&gt;\"/>\n"
			+ " </rdf:RDF>\n"
			+ "</x:xmpmeta>";

	private static XmlElement description(XmlElement xmp, int i) {
		return xmp.getChild("rdf:RDF").getChildren("rdf:Description").get(i);
	}

	private static XmlElement titleItem(XmlElement xmp) {
		return description(xmp, 0).getChild("dc:title").getChild("rdf:Alt").getChild("rdf:li");
	}

	@Test
	void xmpPacketIsReadChangedAndWrittenBack() {
		XmlElement xmp = new XmlElement();
		xmp.parse(BEGIN + XMP + END);
		assertEquals("x:xmpmeta", xmp.getName());
		assertEquals("A & B", titleItem(xmp).getText());
		assertEquals(List.of("rdf:about", "xmlns:dc", "xmlns:xmp"), Collections.list(description(xmp, 0).getAttributeNames()));
		assertEquals("P <1>", description(xmp, 1).getAttribute("pdf:Producer"));

		titleItem(xmp).setText("C < D & \"E\"");
		XmlElement again = new XmlElement();
		again.parse(BEGIN + xmp.toString() + END);
		assertEquals("C < D & \"E\"", titleItem(again).getText());
		assertEquals("x-default", titleItem(again).getAttribute("xml:lang"));
		assertEquals("Writer", description(again, 0).getChild("xmp:CreatorTool").getText());
		assertEquals("P <1>", description(again, 1).getAttribute("pdf:Producer"));
		assertEquals(xmp.toString(), again.toString());
	}

	@Test
	void parseFromTakesTheElementUpToItsMatchingEndTag() {
		XmlElement xmp = new XmlElement();
		String stream = BEGIN + XMP + END + "\u0000 trailing <bytes";
		xmp.parseFrom(stream, stream.indexOf("<x:xmpmeta"));
		assertEquals("A & B", titleItem(xmp).getText());

		// nested tags of the same name, and tags whose name only starts with it
		String text = "junk <a><ab/><a>in</a><abc>x</abc></a> <a>next</a>";
		XmlElement a = new XmlElement();
		a.parseFrom(text, text.indexOf("<a>"));
		assertEquals("<a><ab/><a>in</a><abc>x</abc></a>", a.toString());
	}

	@Test
	void writtenDocumentStartsWithTheDeclarationAndReadsBack() throws Exception {
		XmlElement xmp = new XmlElement();
		xmp.parse(BEGIN + XMP + END);
		titleItem(xmp).setText("R\u00e9sum\u00e9\n  two lines");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		xmp.write(out);
		String written = out.toString(StandardCharsets.UTF_8);
		assertTrue(written.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"), written);

		XmlElement read = new XmlElement();
		read.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("R\u00e9sum\u00e9\n  two lines", titleItem(read).getText());
		assertEquals(xmp.toString(), read.toString());
	}

	@Test
	void malformedTextRaisesXmlException() {
		assertThrows(XmlException.class, () -> new XmlElement().parse("<a><b></a>"));
		assertThrows(XmlException.class,
				() -> new XmlElement().read(new ByteArrayInputStream("<a>".getBytes(StandardCharsets.UTF_8))));
	}

	@Test
	void dataPathsAddMissingElementsAndReadEmptyWhenAbsent() {
		XmlElement data = new XmlElement("form1");
		data.setTextAt("a.b[1].c", "v");
		assertEquals("v", data.getValueAt("a.b[1].c"));
		assertEquals("v", data.getValueAt("$record.a.b[1].c"));
		assertEquals(2, data.getChild("a").getChildren("b").size());
		assertEquals("", data.getValueAt("a.b[0].c"));
		assertEquals("", data.getValueAt("a.x"));

		data.setTextAt("a.b[1].c", "w");
		assertEquals("w", data.getValueAt("a.b[1].c"));
		assertEquals(2, data.getChild("a").getChildren("b").size());
	}
}
