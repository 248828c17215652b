/*
 * Exposes the sections of a document, each supplying page geometry and blocks.
 */
package com.solvalio.layout;

import java.util.List;

public interface SectionContainer {
	List<? extends Section2> getSections();
}
