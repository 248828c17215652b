package com.solvalio.pdf.source;

import com.solvalio.pdf.util.Localization;

public class EmptySource implements DataSource {
	/**
	 * Name of the file.
	 */
	private String name;
	
	/**
	 * Build an EmptySource with a default name.
	 */
	public EmptySource () {
		name = Localization.messages.getString("Untitled");
	}
	
	/**
	 * Build an EmptySource with a name.
	 * 
	 * @param name
	 *            Name of the source.
	 */
	public EmptySource (String name) {
		this.name = name;
	}

	@Override
	public boolean isSameSource(DataSource src) {
		// Only the same instance counts as the same source.
		if(src == this){
			return true;
		}
		
		return false;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return "";
	}

	public DataBuffer getData() {
		// There is no data, so callers must handle a null buffer.
		return null;
	}
}
