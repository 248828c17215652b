package com.solvalio.pdf.javascript;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.JavaScriptAction;

/**
 * A document's scripts run with the form functions, but reach no Java class of the host.
 */
public class ScriptClassAccessTest {

	@Test
	public void aDocumentScriptRunsButReachesNoJavaClass() throws Exception {
		JavaScriptContext context = new JavaScriptContext(null);
		context.addScript(new JavaScriptAction("var total = AFMakeNumber(\"3.5\") + [1, 2].length;"));
		assertThrows(PDFException.class,
				() -> context.addScript(new JavaScriptAction("java.lang.Thread.currentThread().getName();")));
		assertThrows(PDFException.class,
				() -> context.addScript(new JavaScriptAction("new java.util.ArrayList().size();")));
	}
}
