/*
 * Holds one entry in the flat Xodo Drive listing: never a folder, it ignores parent ids and builds
 * its path by putting its name under "/Xodo Drive/". Identity is the id, so two entries with
 * different names but the same id count as one document. The extension comes from setExtension
 * rather than from the name, and the content is whatever DataSource was last set.
 */
package com.solvalio.pdfStudio.cloud;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.source.DataSource;
import com.solvalio.pdf.source.DocumentSource;

import java.io.IOException;
import java.text.Collator;
import java.util.Date;

public class XodoDriveEntry implements XodoFile {
	private String id, name, extension;
	private Date modified;
	private DataSource content;
	private long size;
	
	public XodoDriveEntry () {		
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getPath() {
		return "/Xodo Drive/" + name;
	}

	@Override
	public boolean isSameAs(DocumentSource doc) {
		return doc instanceof XodoDriveEntry ? ColorUtil.isEqual(((XodoDriveEntry) doc).id, id) : false;
	}

	/**
	 * Plain default-locale Collator order by name; no folder grouping is needed because isFolder
	 * is always false.
	 */
	@Override
	public int compareTo(XodoFile o) {
		Collator collator = Collator.getInstance();
		return collator.compare(getName(), o.getName());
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
		return false;
	}
	
	public void setExtension(String extension) {
		this.extension = extension;
	}
	
	@Override
	public String getExtension() {
		return extension;
	}
	
	@Override
	public void setParentId(String parentPath) {
	}

	@Override
	public Date getModifiedAt() {
		return modified;
	}
	public void setModified(Date modified) {
		this.modified = modified;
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
	public boolean isCached() {
		return false;
	}

	@Override
	public long getSizeInBytes() {
		return size;
	}
	
	public void setSize(long size) {
		this.size = size;
	}
}
