package com.solvalio.pdfStudio.cloud;

import com.solvalio.pdf.source.ContentWriter;
import com.solvalio.pdf.source.DocumentSource;

import java.util.Date;

/**
 * A Xodo Drive file or folder entry that can serve as a document source.
 */
public interface XodoFile extends DocumentSource, Comparable<XodoFile> {
	public String getId();
	
	public void setId(String id);
	
	public boolean isFolder();

	public String getExtension();
	
	public void setParentId(String id);

	public Date getModifiedAt();
	
	public long getSizeInBytes();
	
	public void setSource(ContentWriter document);
	
	public boolean isCached();
}
