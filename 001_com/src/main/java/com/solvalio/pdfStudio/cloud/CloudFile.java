package com.solvalio.pdfStudio.cloud;

import com.solvalio.pdf.source.DocumentSource;

import java.text.DateFormat;
import java.util.Date;

/**
 * An entry of a cloud storage as the file lists show it: its title, and a detail line with the
 * time it was last changed and, for files, its size.
 */
public interface CloudFile extends DocumentSource {

	public boolean isFolder();

	public String getExtension();

	public Date getModifiedAt();

	public long getSizeInBytes();

	public default String getTitle() {
		return getName();
	}

	public default String getDetail() {
		String detail = getModifiedAt() == null ? "" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(getModifiedAt()); //$NON-NLS-1$
		if (!isFolder()) {
			long kb = (getSizeInBytes() + 1023) / 1024;
			detail += (detail.length() > 0 ? ", " : "") + kb + " KB"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return detail;
	}
}
