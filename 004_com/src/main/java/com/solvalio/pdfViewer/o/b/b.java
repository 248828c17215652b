package com.solvalio.pdfViewer.o.b;

import com.solvalio.pdfViewer.f_2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class b implements ActionListener {

	private static final String f = "HandTool";
	private static final String c = "TextSelection";
	private static final String e = "ZoomTool";

	protected f_2 d;
	protected com.solvalio.pdfViewer.o.c b;

	public b(f_2 viewer) {
		this.d = viewer;
	}

	public com.solvalio.pdfViewer.o.c c() {
		// Built once on first call; the buttons are wired only then, so this listener is never
		// added twice.
		if (b == null) {
			b = new com.solvalio.pdfViewer.o.c();
			b();
		}
		return b;
	}

	protected void b() {
		b.g().setActionCommand(c);
		b.g().addActionListener(this);

		b.j().setActionCommand(e);
		b.j().addActionListener(this);

		b.d().setActionCommand(f);
		b.d().addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Commands are compared by reference, so they match only the constants set in b(). Each
		// click is forwarded to the matching viewer button.
		if (event.getActionCommand() == f) {
			d.hd().e().doClick();
		} else if (event.getActionCommand() == c) {
			d.hd().g().doClick();
		} else if (event.getActionCommand() == e) {
			d.w().b().doClick();
		}
	}
}
