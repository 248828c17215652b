package com.solvalio.pdfStudio.analytics;

/**
 * ProductEdition represents the Studio or Reader edition and is set as the Heap App Name property. Product naming
 * convention is the enum name in title case (e.g. Studio, Reader).
 */
public enum ProductEdition implements Labeled {
	/**
	 * The label becomes the Desktop App Name super property, so renaming it changes the reported
	 * values.
	 */
	STUDIO("Studio"), READER("Reader");
	private final String label;

	ProductEdition(String label) {
		this.label = label;
	}

	@Override
	public String getLabel() {
		return label;
	}
}
