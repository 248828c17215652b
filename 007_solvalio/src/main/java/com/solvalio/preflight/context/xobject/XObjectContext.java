package com.solvalio.preflight.context.xobject;

import com.solvalio.preflight.context.RuleContext;
import com.solvalio.preflight.core.ResultList;

/**
 * One XObject, other than an image, of a page's resources.
 */
public class XObjectContext extends RuleContext {
	private XObject xObject;

	public XObjectContext(XObject xObject, ResultList results, boolean fixing, int pageNumber) {
		super(results, fixing, pageNumber);
		this.xObject = xObject;
	}

	public XObject getXObject() {
		return xObject;
	}
}
