package com.solvalio.pdfStudio.mail;

import com.solvalio.pdf.email.EmailSender;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

/**
 * The sender used when no other mail client is chosen. The tree holds no mail transport of its own,
 * so a new message opens in the desktop's mail program and the user is told which file to attach.
 */
public class DefaultMailSender extends EmailSender {

	protected final ViewerController application;

	public DefaultMailSender(ViewerController application, Component parent) {
		super(parent);
		this.application = application;
	}

	@Override
	public void sendEmail(String to, File file, String suffix, String subject, String body) throws IOException {
		sendWithoutAttachment(to, file, subject, body);
	}
}
