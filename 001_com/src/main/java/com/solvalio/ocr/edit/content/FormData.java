package com.solvalio.ocr.edit.content;

import java.util.List;

/**
 * A drawn form XObject.
 */
public interface FormData extends ContentObject {

	/**
	 * @return the content of the form as the content parser lists it: its items, with the
	 *         marked-content begins and ends between them.
	 */
	List<?> getChildren();
}
