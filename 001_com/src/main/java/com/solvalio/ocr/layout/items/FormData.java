package com.solvalio.ocr.layout.items;

import java.util.List;

/**
 * A drawn form XObject, with the items of its own content.
 */
public interface FormData extends PageItem {

	List<PageItem> getItems();
}
