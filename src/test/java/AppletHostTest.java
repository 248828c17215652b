/*
 * Checks that AppletHost turns name=value arguments into applet parameters and uses the working
 * directory as code base and document base. It also drives a Printer, hosted by an AppletHost,
 * through a job whose file is not there, and expects a status text and its buttons enabled again
 * afterwards.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The applet host's part: the name=value pairs of the command line are the applets' parameters,
 * the working directory their document and code base.
 */
public class AppletHostTest {
	@Test
	public void hostHandsTheParametersToTheApplet() throws Exception {
		// The value goes in through Printer.codificar, and the last assertion needs
		// Printer.decodificar to give back the same string.
		String nameFile = Printer.codificar("file:/tmp/job7.pdf");
		AppletHost host = new AppletHost(new String[] { "item=2", "isExpediente=true", "nameFile=" + nameFile, "stray" });
		assertEquals("2", host.getParameter("item"));
		assertEquals("true", host.getParameter("isExpediente"));
		assertNull(host.getParameter("firstPage"));
		// An argument without '=' yields no parameter at all.
		assertNull(host.getParameter("stray"));
		// Printer decodes the file name it is handed.
		assertEquals("file:/tmp/job7.pdf", Printer.decodificar(host.getParameter("nameFile")));
		assertEquals(new File(System.getProperty("user.dir")).toURI().toURL(), host.getCodeBase());
		assertEquals(host.getCodeBase(), host.getDocumentBase());
		// The host also serves as its own applet context.
		assertEquals(host, host.getAppletContext());
	}

	@Test
	public void printerShowsAFailedJobAndEnablesItsButtonsAgain() throws Exception {
		// Printer is a window component, so the test is skipped where no display exists.
		assumeFalse(GraphicsEnvironment.isHeadless());
		// A one-element array lets the anonymous subclass record the last status text, because a
		// captured local must be effectively final.
		final String[] status = new String[1];
		AppletHost host = new AppletHost(new String[] { "item=1", "isExpediente=true",
				"nameFile=" + Printer.codificar(new File("missing-job1.pdf").toURI().toString()) }) {
			@Override
			public void showStatus(String text) {
				status[0] = text;
			}
		};
		Printer printer = new Printer();
		printer.setStub(host);
		printer.init();
		printer.actionPerformed(new ActionEvent(printer.ok, ActionEvent.ACTION_PERFORMED, "Aceptar"));
		assertNotNull(status[0]);
		assertTrue(printer.ok.isEnabled());
		assertTrue(printer.cancel.isEnabled());
	}
}
