package com.solvalio.bookmarks;

import com.solvalio.pdf.LayerProperties;

public interface Layer {
	public LayerProperties getProperties();

	public String getName();

	public String getDescription();

	public boolean matches(Object value);

	public boolean isEnabled();

}
