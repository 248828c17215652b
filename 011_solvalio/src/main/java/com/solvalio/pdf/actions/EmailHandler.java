package com.solvalio.pdf.actions;

import java.io.File;
import java.io.IOException;

/**
 * Sends a file by email, as a form submission to a mailto: address or the program's Email command
 * asks.
 */
public interface EmailHandler {

	/**
	 * @param to the addresses, or null to let the user fill them in
	 * @param file the file to attach
	 * @param suffix the extension the attachment is named with (".pdf", ".fdf", ...)
	 * @param subject the subject, or null
	 * @param body the message text, or null
	 */
	public void sendEmail(String to, File file, String suffix, String subject, String body) throws IOException;
}
