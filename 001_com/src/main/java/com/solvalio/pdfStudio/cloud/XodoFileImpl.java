/*
 * Mutable holder for one drive entry's metadata and loaded content, ordered for display with
 * folders first and then by locale-aware name. Identity checks use the id, and cache status uses
 * cacheKey against the provider's shared map, not equals.
 */
package com.solvalio.pdfStudio.cloud;

import com.solvalio.pdf.source.DataSource;
import com.solvalio.pdf.source.DocumentSource;

import java.io.IOException;
import java.text.Collator;
import java.util.Date;
import java.util.List;

public class XodoFileImpl implements XodoFile {

	private String id;
	private String name;
	private List<String> tags;
	private boolean folder;
	private String extension;
	private String parentId;
	private Date modifiedAt;
	private long sizeInBytes;
	private boolean selected = false;
	private DataSource source;
	/**
	 * Key into the provider's cached-file map; null until setCacheKey is called.
	 */
	private String cacheKey;
	
	public void setTags(List<String> tags) {
		this.tags = tags;
	}
	
	public List<String> getTags() {
		return tags;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getParentId() {
		return parentId;
	}
	
	@Override
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	
	@Override
	public void setId(String id) {
		this.id = id;
	}
	
	@Override
	public String getId() {
		return id;
	}
	
	/**
	 * Builds a display path from a fixed root prefix plus the name only; parent folders are not
	 * part of it.
	 */
	@Override
	public String getPath() {
		return "/Xodo Drive/" + name;
	}

	@Override
	public boolean isFolder() {
		return folder;
	}
	
	public void setFolder(boolean folder) {
		this.folder = folder;
	}
	
	public void setExtension(String extension) {
		this.extension = extension;
	}

	@Override
	public String getExtension() {
		return extension;
	}
	
	/**
	 * True only for another XodoFileImpl with an equal id; other DocumentSource types never match,
	 * and a null id on the other object throws NullPointerException.
	 */
	@Override
	public boolean isSameAs(DocumentSource ds) {
		if(ds instanceof XodoFileImpl) {
			return ((XodoFileImpl)ds).id.equals(this.id);
		}
		
		return false;
	}
	
	@Override
	public DataSource getContent() throws IOException {
		return source;
	}
	
	@Override
	public void setSource(DataSource source) {
		this.source = source;
	}
	
	@Override
	public Date getModifiedAt() {
		return modifiedAt;
	}
	
	public void setModifiedAt(Date modifiedAt) {
		this.modifiedAt = modifiedAt;
	}
	
	@Override
	public long getSizeInBytes() {
		return sizeInBytes;
	}
	
	public void setSizeInBytes(long sizeInBytes) {
		this.sizeInBytes = sizeInBytes;
	}

	@Override
	public String toString() {
		return getName();
	}
	
    public boolean isSelected() {
		return selected;
	}
    
    public void setSelected(boolean selected) {
    	this.selected = selected;
    }


	/**
	 * XOR is true only when exactly one side is a folder, and then the folder sorts first.
	 * Otherwise the default-locale Collator compares the names, so case and accents follow locale
	 * rules rather than char codes.
	 */
	@Override
	public int compareTo(XodoFile f) {
		if (isFolder() ^ f.isFolder()) {
			return isFolder() ? -1 : 1;
		}
		
		return Collator.getInstance().compare(getName(), f.getName());	
	}


	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}
	
	/**
	 * Reads shared static state, so the answer can change when that cache changes even though this
	 * object does not.
	 */
	@Override
	public boolean isCached() {
		// Cached means cacheKey is present as a key in
		// XodoFileProvider.getCachedFiles().
		return XodoFileProvider.getCachedFiles().containsKey(cacheKey);
	}
}
