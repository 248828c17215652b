package com.solvalio.pdf.email;

import com.solvalio.pdf.actions.EmailHandler;
import com.solvalio.pdf.dialogs.MessageDialog;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The base of the mail clients the document windows send files with; the email preference picks
 * one. This one, like a client that cannot attach files, opens a new message in the desktop's mail
 * program and tells the user which file to attach.
 */
public class EmailSender implements EmailHandler {

	protected final Component parent;

	public EmailSender(Component parent) {
		this.parent = parent;
	}

	@Override
	public void sendEmail(String to, File file, String suffix, String subject, String body) throws IOException {
		sendWithoutAttachment(to, file, subject, body);
	}

	/**
	 * Sends the file with no subject and no text.
	 */
	public void sendFile(String to, File file, String suffix) throws IOException {
		sendEmail(to, file, suffix, null, null);
	}

	/**
	 * Runs a mail program and does not wait for it.
	 */
	protected void run(String... command) throws IOException {
		new ProcessBuilder(command).start();
	}

	/**
	 * Opens a new message in the desktop's mail program through a mailto: link, then tells the user
	 * where the file to attach is.
	 */
	protected void sendWithoutAttachment(String to, File file, String subject, String body) throws IOException {
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
			throw new IOException("No mail program is set up on this desktop"); //$NON-NLS-1$
		}
		Desktop.getDesktop().mail(URI.create(mailto(to, subject, body)));
		if (file != null) {
			MessageDialog.showMessage(parent, file.getAbsolutePath());
		}
	}

	/**
	 * A mailto: link with the addresses, subject and text, each encoded.
	 */
	protected static String mailto(String to, String subject, String body) {
		StringBuilder link = new StringBuilder("mailto:"); //$NON-NLS-1$
		if (to != null) {
			link.append(encode(to));
		}
		char sep = '?';
		if (subject != null) {
			link.append(sep).append("subject=").append(encode(subject)); //$NON-NLS-1$
			sep = '&';
		}
		if (body != null) {
			link.append(sep).append("body=").append(encode(body)); //$NON-NLS-1$
		}
		return link.toString();
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
