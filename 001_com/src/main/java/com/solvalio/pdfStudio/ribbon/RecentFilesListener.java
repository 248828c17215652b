package com.solvalio.pdfStudio.ribbon;

import com.solvalio.pdfStudio.util.RecentDocList;

/**
 * Told when the list of recent documents changes, such as by a button that shows them.
 */
public interface RecentFilesListener {

	public void recentFilesChanged(RecentDocList recentFiles);
}
