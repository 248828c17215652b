package com.solvalio.pdfStudio.cloud;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.source.DataSource;
import com.solvalio.pdf.source.DocumentSource;

import java.io.IOException;
import java.text.Collator;
import java.util.Date;

/**
 * A Google Drive file or folder: its id, name, parent path and, once downloaded, its content.
 */
public class GoogleDriveEntry implements XodoFile {
	private String name, id, path;
	private boolean directory;
	private GoogleDriveEntry parent;
	private Date modified;
	private DataSource content;
	private long size;

	@Override
	public String toString() {
		return getName();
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
		return path;
	}
	
	@Override
	public void setParentId(String parentPath) {
		this.path = parentPath;
	}

	@Override
	public boolean isSameAs(DocumentSource doc) {
		return doc instanceof GoogleDriveEntry ? ColorUtil.isEqual(path, ((GoogleDriveEntry) doc).path) : false;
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
		return directory;
	}
	
	public void setDirectory (boolean directory) {
		this.directory = directory;
	}

	@Override
	public String getExtension() {
		return ColorUtil.getExtension(getName());
	}

	@Override
	public boolean isCached() {
		return false;
	}

	public GoogleDriveEntry getParent() {
		return parent;
	}

	public void setParent(GoogleDriveEntry parent) {
		this.parent = parent;
	}

	@Override
	public Date getModifiedAt() {
		return modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}
	
	@Override
	public long getSizeInBytes() {
		return size;
	}
	
	public void setSize(long size) {
		 this.size = size;
	}

	@Override
	public int compareTo(XodoFile o) {
		if (isFolder() ^ o.isFolder()) {
			return isFolder() ? -1 : 1;			
		}

		Collator collator = Collator.getInstance();
		return collator.compare(getName(), o.getName());
	}	
}
