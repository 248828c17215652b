package com.solvalio.pdfStudio.mail;

import com.solvalio.pdf.email.EmailSender;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Sends with the mail command the user set in the preferences (EmailCommand): the file is handed
 * to it as the last argument, unless the EmailNoAttach preference is "true".
 */
public class CustomMailSender extends EmailSender {

	private final ViewerController application;

	public CustomMailSender(ViewerController application, Component parent) {
		super(parent);
		this.application = application;
	}

	@Override
	public void sendEmail(String to, File file, String suffix, String subject, String body) throws IOException {
		String commandLine = application.getPreferences().getEmailCommand();
		if (commandLine == null || commandLine.trim().length() == 0) {
			sendWithoutAttachment(to, file, subject, body);
			return;
		}
		List<String> command = new ArrayList<String>();
		StringTokenizer tokens = new StringTokenizer(commandLine);
		while (tokens.hasMoreTokens()) {
			command.add(tokens.nextToken());
		}
		if (file != null && !"true".equalsIgnoreCase(application.getPreferences().getEmailNoAttach())) { //$NON-NLS-1$
			command.add(file.getAbsolutePath());
		}
		run(command.toArray(new String[command.size()]));
	}
}
