/*
 * Builds an xdg-email command line and runs it through EmailSender.run. The subject, body and
 * attachment each go in as an option followed by its value.
 */
package com.solvalio.pdfStudio.mail;

import com.solvalio.pdf.email.EmailSender;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends through the desktop's mail program with xdg-email, which attaches the file.
 */
public class LinuxMailSender extends EmailSender {

	public LinuxMailSender(Component parent) {
		super(parent);
	}

	@Override
	public void sendEmail(String to, File file, String suffix, String subject, String body) throws IOException {
		List<String> command = new ArrayList<String>();
		command.add("xdg-email"); //$NON-NLS-1$
		if (subject != null) {
			command.add("--subject"); //$NON-NLS-1$
			command.add(subject);
		}
		if (body != null) {
			command.add("--body"); //$NON-NLS-1$
			command.add(body);
		}
		if (file != null) {
			command.add("--attach"); //$NON-NLS-1$
			command.add(file.getAbsolutePath());
		}
		// The recipient is a plain argument placed after all the options. Each null input just
		// leaves its part out, so with all four null only "xdg-email" runs.
		if (to != null) {
			command.add(to);
		}
		run(command.toArray(new String[command.size()]));
	}
}
