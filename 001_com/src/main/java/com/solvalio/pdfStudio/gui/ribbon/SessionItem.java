/*
 * Represents one saved session file in the sessions folder of the settings directory, identified
 * by its file name. The date text and the summary are computed from the file on first request and
 * then cached. getSummary also fills documentList, so getDocumentList returns an empty string
 * until getSummary has run.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.RecentFileAction;
import com.solvalio.settings.ActionSettings;

import java.awt.Component;
import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Vector;

public class SessionItem {
	private String fileName;
	private String summary = null;
	private String documentList = ""; //$NON-NLS-1$
	private String lastModifiedText = null;

	public SessionItem(String newFN) {
		fileName = newFN;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Removes every occurrence of .xml, not only a trailing one, so work.xml gives work.
	 */
	public String getBaseName() {
		return fileName.replace(".xml", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getLastModifiedText() {
		// Cached after the first call and cleared by rename; if the file is missing,
		// File.lastModified returns 0, so the epoch date is shown.
		if (ColorUtil.isEmpty(lastModifiedText)) {
			lastModifiedText = DateFormat.getDateInstance(DateFormat.SHORT)
					.format(new Date(new File(new File(AppSettings.settingsDir, "sessions"), fileName).lastModified())); //$NON-NLS-1$
		}
		return lastModifiedText;
	}

	public String getSummary() {
		if (summary == null) {
			File sessionFile = new File(new File(AppSettings.settingsDir, "sessions"), fileName); //$NON-NLS-1$
			if (sessionFile.exists()) {
				Vector<String> documents = new Vector<String>();
				try {
					ActionSettings sessionActionSettings = new ActionSettings();
					sessionActionSettings.load(sessionFile);

					Vector<ActionSettings> actions;
					RecentFileAction rfa;
					// Each child of the session root holds entries that are read as
					// RecentFileAction, and an entry counts only if its file still exists.
					for (int i = 0; i < sessionActionSettings.getChildCount(); i++) {
						actions = sessionActionSettings.getChild(i).getChildren();
						for (ActionSettings action : actions) {
							rfa = RecentFileAction.fromDictionary(null, action);
							if (rfa.getFile().exists()) {
								documents.add(rfa.getDocId());
							}
						}
					}

					// With a.pdf and b.pdf the text is 2, the plural label, then </i> -  a.pdf,
					// b.pdf once the trailing comma is cut, and exactly one document uses the
					// singular label instead.
					summary = Integer.toString(documents.size())
							+ " " //$NON-NLS-1$
							+ (documents.size() == 1 ? Localizer.bundle.getString("Document") : LabelBundle.lookup.getString("Documents")) + "</i> - "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					for (String document : documents) {
						documentList += document + "\n"; //$NON-NLS-1$

						// The summary shows only the last path segment, while documentList keeps
						// the full id; the platform separator is tried first, then a forward
						// slash.
						int idx = document.lastIndexOf(File.separatorChar);
						if (idx > 0) {
							document = document.substring(idx + 1);
						} else {
							idx = document.lastIndexOf('/');
							if (idx >= 0) {
								document = document.substring(idx + 1);
							}
						}

						summary += " " + document + ","; //$NON-NLS-1$ //$NON-NLS-2$
					}

					summary = summary.substring(0, summary.length() - 1);

					documentList = documentList.substring(0, documentList.length() - 1);
				} catch (Exception e) {
					// an unreadable session keeps whatever summary was built so far
				}
			}
		}

		return summary;
	}

	public String getDocumentList() {
		return documentList;
	}

	public boolean rename(Component parent, String newName) {
		// null.xml is refused silently, without the message that the empty and qlastsession.xml
		// names get.
		if (ColorUtil.isEqual(newName, "null.xml")) //$NON-NLS-1$
			return false;

		// The checks run on the sanitized name, so input that sanitizes to empty or to
		// qlastsession.xml is refused.
		newName = Platform.sanitizeFileName(newName, "_"); //$NON-NLS-1$
		if (ColorUtil.isEmpty(newName) || ColorUtil.isEqual(newName, "qlastsession.xml")) { //$NON-NLS-1$ //$NON-NLS-2$
			MessageDialog.showMessage(parent, LabelBundle.lookup.getString("NameRequired"));
			return false;
		}

		File existingFile = new File(new File(AppSettings.settingsDir, "sessions"), newName); //$NON-NLS-1$
		// The existing file is deleted only when the confirm dialog returns 0, and any other
		// answer returns false and leaves both files in place.
		if (existingFile.exists()) {
			// see if the user wants to overwrite
			if (MessageDialog
					.showConfirm(parent,
							MessageFormat.format(LabelBundle.lookup.getString("OverwriteProfile"),
									newName.replace(".xml", "")), 2) != 0) //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			else {
				existingFile.delete();
			}
		}

		if (!new File(new File(AppSettings.settingsDir, "sessions"), fileName).renameTo( //$NON-NLS-1$
				new File(new File(AppSettings.settingsDir, "sessions"), newName))) { //$NON-NLS-1$
			MessageDialog.showErrorWithReason(parent, Messages.bundle.getString("Rename"), LabelBundle.lookup.getString("SessionRenameError")); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		} else {
			// update the fn
			fileName = newName;
			// The summary cache is kept, and only the date text is read again from the renamed
			// file.
			lastModifiedText = null;
		}

		return true;
	}

	public void delete() {
		// Only the file is removed, while this object keeps its name and cached text.
		new File(new File(AppSettings.settingsDir, "sessions"), fileName).delete(); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return getBaseName();
	}
}
