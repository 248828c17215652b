package com.solvalio.layout.page;

/**
 * A section's page margins and header/footer distances, in points.
 */
public interface Margins {
	float getTop();

	float getBottom();

	float getLeft();

	float getRight();

	float getHeader();

	float getFooter();

}
