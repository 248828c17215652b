package com.solvalio.pdfStudio.gui;

import com.install4j.api.UiUtil;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.util.UsageStats;

import java.awt.Font;
import java.io.InputStream;

import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLDocument;

public abstract class CopyrightPanelBase {

	protected void loadCopyrights(final AboutDialog dialog, boolean isReader) {
		InputStream in = this.getClass().getResourceAsStream("/resources/additionalcopyrights.html");
		// A missing resource leaves the text pane as it was.
		if (in != null) {
			// Load the additional copyrights HTML into the text pane.
			try {
				EditorKit kit = dialog.getTextPane().getEditorKit();
				Document doc = kit.createDefaultDocument();
				kit.read(in, doc, 0);
				in.close();
				dialog.getTextPane().setDocument(doc);
				// In reader mode every "PDF Studio" in the pane text becomes "PDF Reader"; the
				// caret is then reset to the top.
				if (isReader) dialog.getTextPane().setText(dialog.getTextPane().getText().replace("PDF Studio", "PDF Reader"));
				dialog.getTextPane().setCaretPosition(0);
				Font f = UIManager.getFont("Label.font");
				// Rules follow the look-and-feel label font, e.g. a 12pt label font gives a 12pt
				// body; the h3 size is Platform.scaleFontSize of that size and 14, truncated to
				// int.
				String bodyRule = "body { font-family: " + f.getFamily() + "; " + "font-size: " + f.getSize() + "pt;}";
				((HTMLDocument) dialog.getTextPane().getDocument()).getStyleSheet().addRule(bodyRule);
				String htmlRule = "h3 { font-family: " + f.getFamily() + "; " + "font-size: " + (int) Platform.scaleFontSize(f.getSize(), 14) + "pt;}";
				((HTMLDocument) dialog.getTextPane().getDocument()).getStyleSheet().addRule(htmlRule);
				((HTMLDocument) dialog.getTextPane().getDocument()).getStyleSheet().addRule("p { margin:0; padding:0;");
				// Links are forced to blue only on a light UI; a dark UI keeps the stylesheet's
				// own colour.
				if (!UiUtil.isDarkUi()) {
					((HTMLDocument) dialog.getTextPane().getDocument()).getStyleSheet().addRule("a { color: #0000ff }");
				}
			} catch (Exception e) {
				// Any read or styling failure replaces the pane text with a fixed message.
				dialog.getTextPane().setText("Problem reading additional copyrights resource.");
			}
		}
	}

	protected void addTabChangeListener(final AboutDialog dialog) {
		dialog.getTabbedPane().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Identity comparison: this matches only if createCopyrightsPanel returns the same
				// instance the tab holds; each selection of that tab also increments the usage
				// counter.
				if (dialog.getTabbedPane().getSelectedComponent() == dialog.createCopyrightsPanel()) {
					dialog.getRootPane().setDefaultButton(dialog.getCopyrightOkButton());
					UsageStats.cpyrgtsCount++;
				} else if (dialog.getTabbedPane().getSelectedComponent() == dialog.createLicensePanel()) {
					dialog.getRootPane().setDefaultButton(dialog.getLicenseOkButton());
				} else {
					dialog.getRootPane().setDefaultButton(dialog.getOkButton());
				}
			}
		});
	}
}
