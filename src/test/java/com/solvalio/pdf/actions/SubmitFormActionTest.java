package com.solvalio.pdf.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class SubmitFormActionTest {

	@Test
	void fieldNamesRenamedInPlaceStayWithTheActionAndAnInvalidUrlKeepsItsText() throws Exception {
		List<String> names = new Vector<String>(Arrays.asList("name", "address"));
		SubmitFormAction submit = new SubmitFormAction(new URL("http://example.org/submit"), 0x20);
		submit.setFields(names);
		Vector<String> fields = submit.getFields();
		fields.set(0, "copy.name");
		assertEquals(Arrays.asList("copy.name", "address"), submit.getFields());
		assertEquals("http://example.org/submit", submit.getURLString());

		SubmitFormAction invalid = new SubmitFormAction("not a url", 0);
		assertNull(invalid.getURL());
		assertEquals("not a url", invalid.getURLString());

		JavaScriptAction script = new JavaScriptAction("app.alert(1);");
		invalid.setNext(script);
		assertSame(script, invalid.getNext());
		assertEquals("SubmitForm", invalid.getSubtype());
		assertEquals("JavaScript", invalid.getNext().getSubtype());
	}
}
