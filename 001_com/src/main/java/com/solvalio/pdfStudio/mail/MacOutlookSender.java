package com.solvalio.pdfStudio.mail;

import com.solvalio.pdf.email.EmailSender;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

/**
 * Sends through Microsoft Outlook on macOS: Outlook opens a new message with the file attached.
 */
public class MacOutlookSender extends EmailSender {

	public MacOutlookSender(Component parent) {
		super(parent);
	}

	@Override
	public void sendEmail(String to, File file, String suffix, String subject, String body) throws IOException {
		if (file == null) {
			sendWithoutAttachment(to, null, subject, body);
		} else {
			run("open", "-a", "Microsoft Outlook", file.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
}
