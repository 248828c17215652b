/*
 * Exposes the blocks held by a content container such as a section.
 */
package com.solvalio.layout;

import java.util.List;

public interface BlockContainer {
	List<? extends Block> getBlocks();
}
