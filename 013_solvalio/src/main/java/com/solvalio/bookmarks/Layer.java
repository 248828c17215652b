/*
 * Describes a layer by name, description, embedded-file properties, enabled flag and
 * value-matching test.
 */
package com.solvalio.bookmarks;

import com.solvalio.pdf.IEmbeddedFile;

public interface Layer {
	public IEmbeddedFile getProperties();

	public String getName();

	public String getDescription();

	public boolean matches(Object value);

	public boolean isEnabled();

}
