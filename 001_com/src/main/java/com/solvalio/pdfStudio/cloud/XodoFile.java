/*
 * Describes a drive file or folder that also serves as a document source: besides identity, type,
 * size and date, it holds optional downloaded content, and getByteSource reads through that
 * content.
 */
package com.solvalio.pdfStudio.cloud;

import com.solvalio.pdf.io.RandomAccessSource;
import com.solvalio.pdf.source.DataSource;
import com.solvalio.pdf.source.DocumentSource;

import java.io.IOException;
import java.util.Date;

public interface XodoFile extends DocumentSource, Comparable<XodoFile>, CloudFile {
	public String getId();
	
	public void setId(String id);
	
	public boolean isFolder();

	public String getExtension();
	
	public void setParentId(String id);

	public Date getModifiedAt();
	
	public long getSizeInBytes();
	
	public void setSource(DataSource document);
	
	public boolean isCached();

	public String getPath();

	public boolean isSameAs(DocumentSource doc);

	/**
	 * The downloaded content, or null before the entry is downloaded.
	 */
	public DataSource getContent() throws IOException;

	/**
	 * Delegates to getContent, so calling it before content is set throws NullPointerException.
	 */
	@Override
	public default RandomAccessSource getByteSource() throws IOException {
		return getContent().getByteSource();
	}
}
