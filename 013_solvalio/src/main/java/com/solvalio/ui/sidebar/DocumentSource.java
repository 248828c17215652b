/*
 * Exposes the objects returned by getDocumentModel and getPageModel to sidebar code.
 */
package com.solvalio.ui.sidebar;

import com.solvalio.ui.views.AltViewToolbar;
import com.solvalio.ui.views.PageModel;

public interface DocumentSource {

	AltViewToolbar getDocumentModel();

	PageModel getPageModel();

}
