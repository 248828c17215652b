package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.ColorUtil;

/**
 * Finds the saved table of contents profile a menu command names.
 */
public class TocOptions {

	/**
	 * @param name the name of a saved profile, e.g. Headings for the command CreateTOCHeadings
	 * @return the saved profile of that name; a profile of that name with one bookmark level in the
	 *         default style when none is saved
	 */
	public static TableOfContents parse(String name) {
		for (ProfileItem profile : TocProfiles.getProfiles()) {
			if (profile instanceof TableOfContents && ColorUtil.isEqual(profile.getName(), name)) {
				return (TableOfContents) profile;
			}
		}
		return createDefault(name);
	}

	/**
	 * A profile with the default page and title settings and one bookmark level in the default
	 * level style, which deeper bookmarks reuse.
	 */
	static TableOfContents createDefault(String name) {
		TableOfContents toc = new TableOfContents(name, true);
		toc.getBookmarkLevels().add(new FontSettings2());
		return toc;
	}
}
