/*
 * Opens a dialog showing the signature state of a signature form field and handles its three
 * buttons. b(JComponent, ...) builds dialog m on the owner's frame, fills it from the field and
 * wires the buttons. The static handler set through b(handler) is shared by every instance, and
 * without it two of the buttons are hidden. actionPerformed closes the dialog, passes the field to
 * that handler, or both.
 */
package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.SignatureValidity;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class h implements ActionListener {

	/**
	 * Shared by every instance; a null value hides the nb and jb buttons in dialogs opened
	 * afterwards.
	 */
	public static com.solvalio.pdfViewer.g.b.p c = null;

	private Frame frame;
	private com.solvalio.pdf.form.b.b field;
	private m d_3;

	public static void b(com.solvalio.pdfViewer.g.b.p handler) {
		h.c = handler;
	}

	public void b(JComponent owner, int x, int y, com.solvalio.pdf.form.b.b field) {
		Frame frame = getFrame(owner);
		this.frame = frame;
		d_3 = new m(frame);
		// setLocationRelativeTo after pack replaces this position, so the dialog ends up placed
		// relative to the frame.
		d_3.setLocation(owner.getLocationOnScreen().x + x, owner.getLocationOnScreen().y + y);

		this.field = field;

		fillSignatureInfo(field);

		d_3.pb().addActionListener(this);

		if (c == null) {
			d_3.nb().setVisible(false);
			d_3.jb().setVisible(false);
		} else {
			d_3.jb().addActionListener(this);

			// nb stays visible only when field.mb() or field.hb() is true.
			if (field.mb() || field.hb())
				d_3.nb().addActionListener(this);
			else
				d_3.nb().setVisible(false);
		}

		d_3.addWindowListener(new WindowAdapter() {

			public void windowOpened(WindowEvent event) {
				d_3.pb().grabFocus();
			}
		});

		d_3.pack();
		d_3.setLocationRelativeTo(frame);
		d_3.setVisible(true);
	}

	private Frame getFrame(JComponent owner) {
		Window window = SwingUtilities.windowForComponent(owner);
		// Returns null when the owner has no window or its window is not a Frame.
		if (window != null && window instanceof Frame) {
			return (Frame) window;
		}
		
		return null;
	}

	private void fillSignatureInfo(com.solvalio.pdf.form.b.b field) {
		if (field.hasBeenSigned()) {
			SignatureValidity isValid = field.gb().d();

			d_3.ib().setIcon(isValid.getLargeIcon());

			StringBuffer buffer = new StringBuffer(isValid.getValidityText());
			buffer.append("\n\n");
			buffer.append(new StringBuffer(String.valueOf(com.solvalio.pdf.f.d.b_3.b("Signer"))).append(":\t").append(field.getSignName()).append("\n").toString());

			// A missing sign date prints the literal text null after the label.
			if (field.getSignDateTime() != null)
				buffer.append(new StringBuffer(String.valueOf(com.solvalio.pdf.f.d.b_3.b("Date"))).append(":\t").append(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG).format(field.getSignDateTime())).append("\n").toString());
			else
				buffer.append(new StringBuffer(String.valueOf(com.solvalio.pdf.f.d.b_3.b("Date"))).append(":\tnull\n").toString());

			buffer.append(new StringBuffer(String.valueOf(com.solvalio.pdf.f.d.b_3.b("Reason"))).append(":\t").append(textOrNotAvailable(field.getSignReason())).append("\n").toString());
			buffer.append(new StringBuffer(String.valueOf(com.solvalio.pdf.f.d.b_3.b("Location"))).append(":\t").append(textOrNotAvailable(field.getSignLocation())).toString());

			d_3.sb().setText(buffer.toString());
			// The caret moves to the start so the text shows from its first line.
			d_3.sb().getCaret().setDot(0);
		} else {
			d_3.sb().setText(com.solvalio.pdf.f.d.b_3.b("SignatureFieldHasNotBeenSigned"));
			// Unsigned fields disable jb.
			d_3.jb().setEnabled(false);
		}
	}

	private String textOrNotAvailable(String text) {
		if (text == null) {
			return new StringBuffer("<").append(com.solvalio.pdf.f.d.b_3.b("NotAvailable")).append(">").toString();
		} else
			return text;
	}

	public void actionPerformed(ActionEvent event) {
		// pb only closes the dialog; nb closes it and then hands the frame and field to the
		// handler; jb keeps the dialog open and passes the dialog itself as the owner.
		if (event.getSource() == d_3.pb()) {
			d_3.dispose();
		} else if (event.getSource() == d_3.nb()) {
			d_3.dispose();
			c.b(frame, field);
		} else if (event.getSource() == d_3.jb()) {
			c.b(d_3, field);
		}
	}

}
