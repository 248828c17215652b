package com.solvalio.layout.render.nav.target;

import com.solvalio.layout.render.content.item.ContentNode;

/**
 * A named place in the document that links can point to; it stands among a run's content items.
 */
public interface Anchor extends ContentNode {
}
