/*
 * Represents one entry in the recent-documents menu as a Swing action. The action name is the
 * display string, and docId is the path used to build the File. The entry also holds a last-viewed
 * time and an optional location and bookmark. Triggering the action asks the owner, on the event
 * thread, for a new window panel and then passes this action to tryOpenDocument. toDictionary and
 * fromDictionary store and restore an entry through ActionSettings, with a name tag that chooses
 * which cloud subclass is rebuilt.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfStudio.cloud.DropboxDownloadItem;
import com.solvalio.pdfStudio.cloud.GoogleDriveDownloadItem;
import com.solvalio.pdfStudio.cloud.OneDriveDownloadItem;
import com.solvalio.pdfStudio.cloud.XodoDriveDownloadItem;
import com.solvalio.pdfStudio.gui.MainWindowApi;
import com.solvalio.pdfStudio.gui.ViewerHost;
import com.solvalio.settings.ActionSettings;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;

public class RecentFileAction extends AbstractAction {
	// Represents the parent
	protected MainWindowApi owner;

	private String docId;

	private long lastViewed;

	private String location;

	private String bookmark;

	private final static int MAX_NAME_LENGTH = 43;

	/**
	 * A lastOpenedTime of 0 is taken as unknown, and the entry is stamped with the current time
	 * instead.
	 */
	public RecentFileAction(MainWindowApi owner, String nameRepresentation, String docId,
			long lastOpenedTime) {
		super(nameRepresentation);
		this.owner = owner;
		this.docId = docId;

		if (lastOpenedTime == 0) {
			this.lastViewed = System.currentTimeMillis();
		} else {
			this.lastViewed = lastOpenedTime;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Deferred with invokeLater so the window panel is created on the Swing event thread after
		// the current event finishes.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				// createWindowPanel may return null, and in that case tryOpenDocument receives a
				// null viewer.
				ViewerHost wp = owner.createWindowPanel(null);
				NotesViewer pdfViewer = null;

				if (wp != null) {
					pdfViewer = wp.getDocument();
				}

				owner.tryOpenDocument(pdfViewer, RecentFileAction.this, true);
			}
		});
	}

	/**
	 * Takes the part after the last platform separator, then after the last '/'. For example,
	 * "/docs/a.pdf" gives "a.pdf". A separator at index 0 is skipped by the first test but caught
	 * by the second when the separator is '/'.
	 */
	public String getFileName() {
		String name = getDisplayName();

		int nLast = name.lastIndexOf(File.separatorChar);
		if (nLast > 0) {
			return name.substring(nLast + 1);
		}
		
		if ((nLast = name.lastIndexOf('/')) >= 0) {
			return name.substring(nLast + 1);
		}

		return name;
	}

	public String getDisplayName() {
		return (String) getValue(Action.NAME);
	}

	public File getFile() {
		return new File(docId);
	}

	/**
	 * Names longer than 43 characters are shortened through ColorUtil.truncate. Shorter or null
	 * names are returned as they are.
	 */
	public String getShortName() {
		String name = (String) getValue(Action.NAME);
		if (name != null && name.length() > MAX_NAME_LENGTH) {
			name = ColorUtil.truncate(name, MAX_NAME_LENGTH);
		}

		return name;
	}

	public String getDocId() {
		return docId;
	}

	public long getLastViewed() {
		return lastViewed;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getBookmark() {
		return bookmark;
	}

	public void setBookmark(String bookmark) {
		this.bookmark = bookmark;
	}

	/**
	 * The tag written here must stay paired with the one fromDictionary tests. Each of the four
	 * cloud tags and "RecentFile" reads back as the same class that wrote it.
	 */
	public ActionSettings toDictionary() {
		ActionSettings fileDictionary = new ActionSettings();

		if (this instanceof GoogleDriveDownloadItem) {
			fileDictionary.setName("GoogleFile"); //$NON-NLS-1$
		} else if (this instanceof OneDriveDownloadItem) {
			fileDictionary.setName("DropboxFile"); //$NON-NLS-1$
		} else if (this instanceof DropboxDownloadItem) {
			fileDictionary.setName("OnedriveFile"); //$NON-NLS-1$
		} else if (this instanceof XodoDriveDownloadItem) {
			fileDictionary.setName("XodoDriveFile"); //$NON-NLS-1$
		} else {
			fileDictionary.setName("RecentFile"); //$NON-NLS-1$
		}

		fileDictionary.put("RepresentationString", getDisplayName()); //$NON-NLS-1$
		fileDictionary.put("DocId", getDocId()); //$NON-NLS-1$
		// The time is stored as a decimal string, and fromDictionary parses it with
		// Long.parseLong.
		fileDictionary.put("LastViewed", Long.toString(getLastViewed())); //$NON-NLS-1$

		// Location and bookmark are written only when ColorUtil.isEmpty reports them non-empty, so
		// blank values leave no key.
		if (!ColorUtil.isEmpty(getLocation())) {
			fileDictionary.put("Location", getLocation()); //$NON-NLS-1$
		}

		if (!ColorUtil.isEmpty(getBookmark())) {
			fileDictionary.put("Bookmark", getBookmark()); //$NON-NLS-1$
		}
		return fileDictionary;
	}

	/**
	 * If LastViewed is absent, the current time is used. A value that is present but not numeric
	 * makes Long.parseLong throw NumberFormatException.
	 */
	public static RecentFileAction fromDictionary(MainWindowApi parent, ActionSettings fileDictionary) {

		String nameRepresentation = fileDictionary.get("RepresentationString"); //$NON-NLS-1$
		String docId = fileDictionary.get("DocId"); //$NON-NLS-1$
		long lastViewed = Long.parseLong(fileDictionary.getString("LastViewed", Long.toString(System.currentTimeMillis()))); //$NON-NLS-1$

		RecentFileAction action = null;

		if (ColorUtil.isEqual(fileDictionary.getName(), "GoogleFile")) { //$NON-NLS-1$
			action = new GoogleDriveDownloadItem(parent, nameRepresentation, docId, lastViewed);
		} else if (ColorUtil.isEqual(fileDictionary.getName(), "DropboxFile")) { //$NON-NLS-1$
			action = new OneDriveDownloadItem(parent, nameRepresentation, docId, lastViewed);
		} else if (ColorUtil.isEqual(fileDictionary.getName(), "OnedriveFile")) { //$NON-NLS-1$
			action = new DropboxDownloadItem(parent, nameRepresentation, docId, lastViewed);
		} else if (ColorUtil.isEqual(fileDictionary.getName(), "XodoDriveFile")) { //$NON-NLS-1$
			action = new XodoDriveDownloadItem(parent, nameRepresentation, docId, lastViewed);
		} else {
			action = new RecentFileAction(parent, nameRepresentation, docId, lastViewed);
		}

		// Location and bookmark are set from whatever the dictionary returns for these keys,
		// including when a key is absent.
		action.setLocation(fileDictionary.get("Location")); //$NON-NLS-1$
		action.setBookmark(fileDictionary.get("Bookmark")); //$NON-NLS-1$

		return action;
	}
}
