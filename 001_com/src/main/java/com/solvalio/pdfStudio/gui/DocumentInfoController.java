package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.graphics.DocumentInfo;
import com.solvalio.settings.ActionSettings;
import com.solvalio.xml.XmlException;
import com.solvalio.xml.XmpWriter;
import com.solvalio.core.common.parse.Parser;
import com.solvalio.core.format.text.date.pdf.PdfDates;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.logging.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultTreeModel;

public class DocumentInfoController {

	/**
	 * Created once and reused by every fillForm call; OK and Cancel only dispose it, and
	 * setVisible shows it again.
	 */
	private MetadataDialog dialog;
	
	/**
	 * Cached values seeded from the document in the constructor and overwritten only on OK, so a
	 * cancelled dialog leaves them at their last accepted values.
	 */
	private String copyrightStatus = null;
	private String copyrightNotice = null;
	private String copyrightUrl = null;
	private String authorTitle = null;
	private String descriptionWriter = null;

	/**
	 * Set on any OK press, even when nothing changed, and never cleared.
	 */
	private boolean edited = false;
	

	public DocumentInfoController(final DocumentPropertiesPane pane, PdfDocumentReader reader) {
		dialog = new MetadataDialog(pane);
		dialog.getTabs().addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				// Only tabs 1 and 2 are counted; returning to tab 0 records nothing.
				if (dialog.getTabs().getSelectedIndex() == 1) {
					UsageStats.mainTabClicks ++;
				} else if (dialog.getTabs().getSelectedIndex() == 2) {
					UsageStats.extraTabClicks ++;
				}
			}
		});
		
		dialog.getOkButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				edited = true;
				copyrightStatus = ColorUtil.asString(dialog.getCopyrightStatusBox().getSelectedItem());
				copyrightNotice = dialog.getCopyrightNoticeArea().getText();
				copyrightUrl = dialog.getCopyrightUrlField().getText();
				authorTitle = dialog.getAuthorTitleField().getText();
				descriptionWriter = dialog.getDescWriterField().getText();

				pane.getTitleField().setText(dialog.getTitleField().getText());
				pane.getAuthorField().setText(dialog.getAuthorField().getText());
				pane.getDescriptionField().setText(dialog.getDescriptionArea().getText());
				pane.getKeywordsField().setText(dialog.getKeywordsArea().getText());

				dialog.dispose();
			}
		});

		dialog.getCancelButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});

		Vector<String> copyrightStatusVals = new Vector<String>();
		copyrightStatusVals.add(null);
		copyrightStatusVals.add("True");
		copyrightStatusVals.add("False");
		
		Vector<String> copyrightStatusLabels = new Vector<String>();
		copyrightStatusLabels.add(Messages.getString("Unknown"));
		copyrightStatusLabels.add(LabelBundle.lookup.getString("Copyrighted"));
		copyrightStatusLabels.add(LabelBundle.lookup.getString("PublicDomain"));
		
		dialog.getCopyrightStatusBox().setModel(new DefaultComboBoxModel<String>(copyrightStatusVals));
		dialog.getCopyrightStatusBox().setRenderer(new ListLabelRenderer(copyrightStatusVals, copyrightStatusLabels));
		
		// Throws ClassCastException if the reader's info object is not this DocumentInfo type.
		DocumentInfo docInfo = (DocumentInfo) reader.getDocumentInfo();
		copyrightStatus = docInfo.getCopyrightStatus();
		copyrightNotice = docInfo.getCopyrightNotice();
		copyrightUrl = docInfo.getCopyrightInfoURL();
		descriptionWriter = docInfo.getDescriptionWriter();
		authorTitle = docInfo.getAuthorTitle();
		dialog.getFormatLabel().setText(docInfo.getFormat());
		// The dialog is packed before fitText receives the application label, so the label already
		// has its packed size at that point.
		dialog.pack();
		String application = docInfo.getApplication();
		String fit = ActionDialog.fitText(application, dialog.getApplicationLabel());
		dialog.getApplicationLabel().setText(fit);
		// The tooltip is added only when fitting changed the text, so a shortened name can still
		// be read in full.
		if (!ColorUtil.isEqual(application, fit)) {
			dialog.getApplicationLabel().setToolTipText(application);
		}

		//XMP tree
		dialog.getMetadataTree().setModel(new DefaultTreeModel(docInfo.getMetadataRoot()));

		// One parse failure skips the rest: a bad creation date also leaves the modified label
		// unset.
		try {
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
			if (docInfo.getCreationDate() != null) {
				dialog.getCreatedLabel().setText(df.format(PdfDates.toDate(docInfo.getCreationDate())));
			}

			if (docInfo.getModificationDate() != null) {
				dialog.getModifiedLabel().setText(df.format(PdfDates.toDate(docInfo.getModificationDate())));
			}
		} catch (Parser.ParseException e1) {
			Logger.logException(e1);
		}
	}

	/**
	 * Shows the document's XMP metadata, reformatted, in the dialog's XML source area.
	 * @param dlg dialog whose settings are applied to the XMP
	 * @param reader document to take the XMP from
	 */
	public void writeXmp(ActionDialog dlg, PdfDocumentReader reader) {
		String xmp = "";
		
		//Copy the XMP into an empty document, let the dialog apply its settings to it
		//and read the resulting XMP back from that document.
		try {
			// Any failure here is logged and leaves xmp empty. The source area is then not
			// touched at all.
			PdfDocumentReader tempReader = StudioApp.createEmptyDocument();
			tempReader.getDocumentInfo().setXMPMetadata(reader.getDocumentInfo().getXMPMetadata());
			dlg.prepareDocument(tempReader);
			xmp = tempReader.getDocumentInfo().getXMPMetadata("UTF-8");
		} catch (Exception e) {
			Logger.logException(e);
		}

		if (!ColorUtil.isBlank(xmp)) {
			String xpacketOpen = null;
			String xpacketEnd = null;

			// The reluctant .*? stops at the first "?>", so only the opening processing
			// instruction is captured.
			Pattern pat = Pattern.compile("(\\<\\?xpacket).*?(\\?\\>)");
			Matcher m = pat.matcher(xmp);
			if (m.find()) {
				xpacketOpen = xmp.substring(m.start(), m.end());
			}

			// Captures from "<?xpacket end" to the end of that line, since '.' does not match a
			// line break.
			pat = Pattern.compile("(\\<\\?xpacket end).*");
			m = pat.matcher(xmp);
			if (m.find()) {
				xpacketEnd = xmp.substring(m.start(), m.end());
			}

			// Parsing into ActionSettings and writing it back with XmpWriter regenerates the XML
			// body; the captured xpacket header and trailer are then put back around it.
			ActionSettings archiData = new ActionSettings();
			try {
				archiData.parse(xmp);

				StringWriter sw = new StringWriter();
				XmpWriter xmpww = new XmpWriter(sw);

				try {
					xmpww.write(archiData, true, ColorUtil.isBlank(xpacketOpen) ? 0 : 4);
					sw.flush();
					String xmpBody = sw.toString();
					if (!ColorUtil.isBlank(xpacketOpen)) {
						// The header goes on its own line above the body, while the trailer is
						// appended directly with no newline.
						xmpBody = xpacketOpen + "\n" + xmpBody;
					}

					if (!ColorUtil.isBlank(xpacketEnd)) {
						xmpBody += xpacketEnd;
					}

					dialog.getXmlSourceArea().setText(xmpBody);
					// Puts the caret at the start with nothing selected.
					dialog.getXmlSourceArea().select(0, 0);

				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} catch (XmlException e1) {
				Logger.logMessage("Failed to parse XMP metadata's XML (" + e1.getMessage() + ")");
				Logger.logException(e1);
				// On a parse failure the area shows the error text in place of the XMP.
				dialog.getXmlSourceArea().setText("Unable to parse XMP metadata's XML. " + e1.getMessage());
			}
		}
	}

	public void fillForm(DocumentPropertiesPane pane) {
		// A null status matches the model's first value, which renders as Unknown.
		dialog.getCopyrightStatusBox().setSelectedItem(copyrightStatus);
		dialog.getCopyrightNoticeArea().setText(copyrightNotice);
		dialog.getCopyrightUrlField().setText(copyrightUrl);
		// Resetting the caret makes long values show from their start.
		dialog.getCopyrightUrlField().setCaretPosition(0);
		dialog.getAuthorTitleField().setText(authorTitle);
		dialog.getAuthorTitleField().setCaretPosition(0);
		dialog.getDescWriterField().setText(descriptionWriter);
		dialog.getDescWriterField().setCaretPosition(0);

		dialog.getTitleField().setText(pane.getTitleField().getText());
		dialog.getTitleField().setCaretPosition(0);
		dialog.getAuthorField().setText(pane.getAuthorField().getText());
		dialog.getAuthorField().setCaretPosition(0);
		dialog.getDescriptionArea().setText(pane.getDescriptionField().getText());
		dialog.getDescriptionArea().setCaretPosition(0);
		dialog.getKeywordsArea().setText(pane.getKeywordsField().getText());

		// Repacked on each call because the texts just set may change the preferred size.
		dialog.pack();
		dialog.setLocationRelativeTo(pane);
		dialog.setVisible(true);
	}

	public void setFieldsEnabled(boolean state) {
		// The status combo is disabled instead of made read-only, since it takes a selection, not
		// typed text.
		dialog.getCopyrightStatusBox().setEnabled(state);
		dialog.getCopyrightNoticeArea().setEditable(state);
		dialog.getCopyrightUrlField().setEditable(state);

		dialog.getTitleField().setEditable(state);
		dialog.getAuthorField().setEditable(state);
		dialog.getAuthorTitleField().setEditable(state);
		dialog.getDescriptionArea().setEditable(state);
		dialog.getDescWriterField().setEditable(state);
		dialog.getKeywordsArea().setEditable(state);
	}

	public void applyToDocumentInfo(DocumentInfo docInfo) {
		docInfo.setCopyrightStatus(copyrightStatus);
		// A blank notice or URL becomes null, so emptying the field clears the entry instead of
		// storing empty text; author title and description writer pass through unchanged.
		docInfo.setCopyrightNotice(ColorUtil.isBlank(copyrightNotice) ? null : copyrightNotice);
		docInfo.setCopyrightInfoURL(ColorUtil.isBlank(copyrightUrl) ? null : copyrightUrl);
		docInfo.setAuthorTitle(authorTitle);
		docInfo.setDescriptionWriter(descriptionWriter);
	}

	public boolean isEdited() {
		return edited;
	}
}
