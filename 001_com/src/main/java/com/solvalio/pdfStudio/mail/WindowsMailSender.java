package com.solvalio.pdfStudio.mail;

import com.solvalio.pdf.email.EmailSender;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

/**
 * Sends through the default mail program of Windows. The mailto: link it is opened with carries no
 * attachment, so the user is told which file to attach.
 */
public class WindowsMailSender extends EmailSender {

	public WindowsMailSender(Component parent) {
		super(parent);
	}

	@Override
	public void sendEmail(String to, File file, String suffix, String subject, String body) throws IOException {
		sendWithoutAttachment(to, file, subject, body);
	}
}
