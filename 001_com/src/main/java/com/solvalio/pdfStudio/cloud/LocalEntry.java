/*
 * Wraps a file or folder on this computer so the cloud file lists can show and open it. Name,
 * path, size and date come straight from the File, and download returns the File itself because it
 * is already local. The id starts as the absolute path but can be replaced, and the content stays
 * null until setSource is called.
 */
package com.solvalio.pdfStudio.cloud;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.source.DataSource;
import com.solvalio.pdf.source.DocumentSource;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A file or folder on this computer, listed and opened the way the cloud entries are.
 */
public class LocalEntry implements XodoFile {
	private final File file;
	private String id;
	private DataSource content;

	public LocalEntry(File file) {
		this.file = file;
		this.id = file.getAbsolutePath();
	}

	/**
	 * The files and folders in this folder (none for a file or an unreadable folder).
	 */
	public List<LocalEntry> listChildren(XodoFile folder, ProgressDialog pm) {
		List<LocalEntry> children = new ArrayList<LocalEntry>();
		// listFiles gives null for a file or an unreadable folder, which leaves the list empty.
		// Hidden entries are skipped, and neither argument is used.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				if (!f.isHidden()) {
					children.add(new LocalEntry(f));
				}
			}
		}
		return children;
	}

	/**
	 * The file itself: it is already here.
	 */
	public File download(XodoFile entry, ProgressDialog pm) {
		return file;
	}

	public File getFile() {
		return file;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public String getPath() {
		return file.getAbsolutePath();
	}

	@Override
	public void setParentId(String parentPath) {
	}

	@Override
	public boolean isSameAs(DocumentSource doc) {
		// Entries match when their File objects are equal, whatever their ids.
		return doc instanceof LocalEntry ? file.equals(((LocalEntry) doc).file) : false;
	}

	@Override
	public DataSource getContent() throws IOException {
		return content;
	}

	@Override
	public void setSource(DataSource source) {
		this.content = source;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public boolean isFolder() {
		return file.isDirectory();
	}

	@Override
	public String getExtension() {
		return ColorUtil.getExtension(getName());
	}

	@Override
	public boolean isCached() {
		return true;
	}

	@Override
	public Date getModifiedAt() {
		// lastModified gives 0 for a missing file, so the date is then the epoch.
		return new Date(file.lastModified());
	}

	@Override
	public long getSizeInBytes() {
		return file.length();
	}

	@Override
	public int compareTo(XodoFile o) {
		// The XOR is true only when exactly one side is a folder, and the folder then sorts first.
		// Otherwise names are compared with the default locale's collator.
		if (isFolder() ^ o.isFolder()) {
			return isFolder() ? -1 : 1;
		}

		Collator collator = Collator.getInstance();
		return collator.compare(getName(), o.getName());
	}
}
