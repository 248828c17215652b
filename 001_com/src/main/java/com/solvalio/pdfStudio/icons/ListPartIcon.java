package com.solvalio.pdfStudio.icons;

/**
 * The parts of a list in the structure tree: the list (TagIcon.KIND_PLAIN), its label (KIND_TAG),
 * an item (KIND_ITEM) and an item body (KIND_ITEM_BODY).
 */
public class ListPartIcon extends TagIcon {

	public ListPartIcon(int size, int kind) {
		super(size, kind);
	}
}
