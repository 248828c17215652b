/*
 * Builds, once as the class loads, a table from localized button names to icon sets, and copies
 * the matching set onto toolbar buttons as Swing client properties. Each set holds four dimensions
 * and four icons loaded from one base image name at the sizes 48x48, 32x32, 24x24 and 16x16.
 * applyToolBarIcons walks a toolbar's components and hands each button to applyButtonIcons, which
 * looks up the set by the button's name. A button's name must therefore equal the translated
 * string used as its key, and buttons whose name matches no set are left unchanged.
 */
package com.solvalio.pdf.misc;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

import com.solvalio.pdf.print.BookmarkButton;
import com.solvalio.pdf.misc.LocalizedStrings.Strings;

public class ToolBarIcons {

	/**
	 * Keyed by the translated text from the resource bundle, not by the bundle key, so the keys
	 * follow the locale in effect when the class loaded.
	 */
	protected static Hashtable<String, Hashtable<String, Object>> iconSets = new Hashtable<String, Hashtable<String, Object>>();

	static {

		// Document actions such as open and print use the general button sizes; page navigation,
		// zoom steps and rotation use the NAV sizes.
		Hashtable<String, Object> iconSet_printicon = createIconSet("open.png", //$NON-NLS-1$
				BookmarkButton.XLARGE_SIZE, BookmarkButton.LARGE_SIZE,
				BookmarkButton.MEDIUM_SIZE, BookmarkButton.SMALL_SIZE);
		// Two entries whose translated texts are equal would share one key, and the later put
		// would replace the earlier set.
		iconSets.put(Strings.bundle.getString("Open"), iconSet_printicon); //$NON-NLS-1$

		iconSet_printicon = createIconSet("print.png", //$NON-NLS-1$
				BookmarkButton.XLARGE_SIZE, BookmarkButton.LARGE_SIZE,
				BookmarkButton.MEDIUM_SIZE, BookmarkButton.SMALL_SIZE);
		iconSets.put(Strings.bundle.getString("Print"), iconSet_printicon); //$NON-NLS-1$

		// First, previous, next and last page arrows all take the NAV size set, so they stay
		// uniform with each other.
		iconSet_printicon = createIconSet("first.png", //$NON-NLS-1$
				BookmarkButton.NAV_XLARGE_SIZE, BookmarkButton.NAV_LARGE_SIZE,
				BookmarkButton.NAV_MEDIUM_SIZE, BookmarkButton.NAV_SMALL_SIZE);
		iconSets.put(Strings.bundle.getString("FirstPage"), iconSet_printicon); //$NON-NLS-1$

		iconSet_printicon = createIconSet("previous.png", //$NON-NLS-1$
				BookmarkButton.NAV_XLARGE_SIZE, BookmarkButton.NAV_LARGE_SIZE,
				BookmarkButton.NAV_MEDIUM_SIZE, BookmarkButton.NAV_SMALL_SIZE);
		iconSets.put(Strings.bundle.getString("PreviousPage"), iconSet_printicon); //$NON-NLS-1$

		iconSet_printicon = createIconSet("next.png", //$NON-NLS-1$
				BookmarkButton.NAV_XLARGE_SIZE, BookmarkButton.NAV_LARGE_SIZE,
				BookmarkButton.NAV_MEDIUM_SIZE, BookmarkButton.NAV_SMALL_SIZE);
		iconSets.put(Strings.bundle.getString("NextPage"), iconSet_printicon); //$NON-NLS-1$

		iconSet_printicon = createIconSet("last.png", //$NON-NLS-1$
				BookmarkButton.NAV_XLARGE_SIZE, BookmarkButton.NAV_LARGE_SIZE,
				BookmarkButton.NAV_MEDIUM_SIZE, BookmarkButton.NAV_SMALL_SIZE);
		iconSets.put(Strings.bundle.getString("LastPage"), iconSet_printicon); //$NON-NLS-1$

		// Previous and next view move through viewing history rather than page order, yet use the
		// same NAV sizes as the page arrows.
		iconSet_printicon = createIconSet("locprev.png", //$NON-NLS-1$
				BookmarkButton.NAV_XLARGE_SIZE, BookmarkButton.NAV_LARGE_SIZE,
				BookmarkButton.NAV_MEDIUM_SIZE, BookmarkButton.NAV_SMALL_SIZE);
		iconSets.put(Strings.bundle.getString("PreviousView"), iconSet_printicon); //$NON-NLS-1$

		iconSet_printicon = createIconSet("locnext.png", //$NON-NLS-1$
				BookmarkButton.NAV_XLARGE_SIZE, BookmarkButton.NAV_LARGE_SIZE,
				BookmarkButton.NAV_MEDIUM_SIZE, BookmarkButton.NAV_SMALL_SIZE);
		iconSets.put(Strings.bundle.getString("NextView"), iconSet_printicon); //$NON-NLS-1$

		iconSet_printicon = createIconSet("fitactual.png", //$NON-NLS-1$
				BookmarkButton.XLARGE_SIZE, BookmarkButton.LARGE_SIZE,
				BookmarkButton.MEDIUM_SIZE, BookmarkButton.SMALL_SIZE);
		iconSets.put(Strings.bundle.getString("ActualSize"), iconSet_printicon); //$NON-NLS-1$

		iconSet_printicon = createIconSet("fitwidth.png", //$NON-NLS-1$
				BookmarkButton.XLARGE_SIZE, BookmarkButton.LARGE_SIZE,
				BookmarkButton.MEDIUM_SIZE, BookmarkButton.SMALL_SIZE);
		iconSets.put(Strings.bundle.getString("FitToWidth"), iconSet_printicon); //$NON-NLS-1$

		iconSet_printicon = createIconSet("fitpage.png", //$NON-NLS-1$
				BookmarkButton.XLARGE_SIZE, BookmarkButton.LARGE_SIZE,
				BookmarkButton.MEDIUM_SIZE, BookmarkButton.SMALL_SIZE);
		iconSets.put(Strings.bundle.getString("FitToPage"), iconSet_printicon); //$NON-NLS-1$

		// The zoom step buttons use NAV sizes, while the loupe and pan-and-zoom tools below use
		// the general sizes.
		iconSet_printicon = createIconSet("zoomout.png", //$NON-NLS-1$
				BookmarkButton.NAV_XLARGE_SIZE, BookmarkButton.NAV_LARGE_SIZE,
				BookmarkButton.NAV_MEDIUM_SIZE, BookmarkButton.NAV_SMALL_SIZE);
		iconSets.put(Strings.bundle.getString("ZoomOut"), iconSet_printicon); //$NON-NLS-1$

		iconSet_printicon = createIconSet("zoomin.png", //$NON-NLS-1$
				BookmarkButton.NAV_XLARGE_SIZE, BookmarkButton.NAV_LARGE_SIZE,
				BookmarkButton.NAV_MEDIUM_SIZE, BookmarkButton.NAV_SMALL_SIZE);
		iconSets.put(Strings.bundle.getString("ZoomIn"), iconSet_printicon); //$NON-NLS-1$

		iconSet_printicon = createIconSet("zoomsel.png", //$NON-NLS-1$
				BookmarkButton.NAV_XLARGE_SIZE, BookmarkButton.NAV_LARGE_SIZE,
				BookmarkButton.NAV_MEDIUM_SIZE, BookmarkButton.NAV_SMALL_SIZE);
		iconSets.put(Strings.bundle.getString("ZoomTool"), iconSet_printicon); //$NON-NLS-1$

		iconSet_printicon = createIconSet("loupe.png", //$NON-NLS-1$
				BookmarkButton.XLARGE_SIZE, BookmarkButton.LARGE_SIZE,
				BookmarkButton.MEDIUM_SIZE, BookmarkButton.SMALL_SIZE);
		iconSets.put(Strings.bundle.getString("LoupeTool"), iconSet_printicon); //$NON-NLS-1$

		iconSet_printicon = createIconSet("panandzoom.png", //$NON-NLS-1$
				BookmarkButton.XLARGE_SIZE, BookmarkButton.LARGE_SIZE,
				BookmarkButton.MEDIUM_SIZE, BookmarkButton.SMALL_SIZE);
		iconSets.put(Strings.bundle.getString("PanAndZoomTool"), iconSet_printicon); //$NON-NLS-1$

		// Both rotation buttons take NAV sizes like the other navigation steps.
		iconSet_printicon = createIconSet("rotcw.png", //$NON-NLS-1$
				BookmarkButton.NAV_XLARGE_SIZE, BookmarkButton.NAV_LARGE_SIZE,
				BookmarkButton.NAV_MEDIUM_SIZE, BookmarkButton.NAV_SMALL_SIZE);
		iconSets.put(Strings.bundle.getString("RotateClockwise"), iconSet_printicon); //$NON-NLS-1$

		iconSet_printicon = createIconSet("rotccw.png", //$NON-NLS-1$
				BookmarkButton.NAV_XLARGE_SIZE, BookmarkButton.NAV_LARGE_SIZE,
				BookmarkButton.NAV_MEDIUM_SIZE, BookmarkButton.NAV_SMALL_SIZE);
		iconSets.put(Strings.bundle.getString("RotateCounterClockwise"), iconSet_printicon); //$NON-NLS-1$

		// The remaining tools, from hand scrolling to search, all take the general sizes.
		iconSet_printicon = createIconSet("hand.png", //$NON-NLS-1$
				BookmarkButton.XLARGE_SIZE, BookmarkButton.LARGE_SIZE,
				BookmarkButton.MEDIUM_SIZE, BookmarkButton.SMALL_SIZE);
		iconSets.put(Strings.bundle.getString("DragScrollPage"), iconSet_printicon); //$NON-NLS-1$

		iconSet_printicon = createIconSet("textselect.png", //$NON-NLS-1$
				BookmarkButton.XLARGE_SIZE, BookmarkButton.LARGE_SIZE,
				BookmarkButton.MEDIUM_SIZE, BookmarkButton.SMALL_SIZE);
		iconSets.put(Strings.bundle.getString("SelectText"), iconSet_printicon); //$NON-NLS-1$

		iconSet_printicon = createIconSet("camera.png", //$NON-NLS-1$
				BookmarkButton.XLARGE_SIZE, BookmarkButton.LARGE_SIZE,
				BookmarkButton.MEDIUM_SIZE, BookmarkButton.SMALL_SIZE);
		iconSets.put(Strings.bundle.getString("TakeSnapshot"), iconSet_printicon); //$NON-NLS-1$

		iconSet_printicon = createIconSet("find.png", //$NON-NLS-1$
				BookmarkButton.XLARGE_SIZE, BookmarkButton.LARGE_SIZE,
				BookmarkButton.MEDIUM_SIZE, BookmarkButton.SMALL_SIZE);
		iconSets.put(Strings.bundle.getString("AdvancedSearch"), iconSet_printicon); //$NON-NLS-1$
	}

	/**
	 * Each size is stored under a pair of keys, one for its dimension and one for its icon, so
	 * large_dimension belongs with large_icon and so on for all four sizes.
	 */
	protected static Hashtable<String, Object> createIconSet(String baseName,
			Dimension xlargeDimension, Dimension largeDimension,
			Dimension mediumDimension, Dimension smallDimension) {
		Hashtable<String, Object> iconSet = new Hashtable<String, Object>();

		iconSet.put("xlarge_dimension", xlargeDimension); //$NON-NLS-1$
		iconSet.put("large_dimension", largeDimension); //$NON-NLS-1$
		iconSet.put("medium_dimension", mediumDimension); //$NON-NLS-1$
		iconSet.put("small_dimension", smallDimension); //$NON-NLS-1$

		// Hashtable rejects null values, so if IconLoader returns null for any size this put
		// throws and class loading fails.
		iconSet.put("xlarge_icon", IconLoader.getIcon(baseName, "48x48")); //$NON-NLS-1$ //$NON-NLS-2$
		iconSet.put("large_icon", IconLoader.getIcon(baseName, "32x32")); //$NON-NLS-1$ //$NON-NLS-2$
		iconSet.put("medium_icon", IconLoader.getIcon(baseName, "24x24")); //$NON-NLS-1$ //$NON-NLS-2$
		iconSet.put("small_icon", IconLoader.getIcon(baseName, "16x16")); //$NON-NLS-1$ //$NON-NLS-2$

		return iconSet;
	}

	/**
	 * Only direct children of the toolbar are visited; buttons nested inside other containers are
	 * not reached.
	 */
	public static void applyToolBarIcons(JToolBar toolbar) {
		Component[] toolBarComponents = toolbar.getComponents();
		for (int i = 0; i < toolBarComponents.length; i++)
			if (toolBarComponents[i] instanceof AbstractButton)
				applyButtonIcons((AbstractButton) toolBarComponents[i]);
	}

	protected static void applyButtonIcons(AbstractButton button) {
		// Buttons must have a name set, because Hashtable.get throws NullPointerException on a
		// null key.
		Hashtable<String, Object> iconSet = iconSets.get(button.getName());
		if (iconSet == null)
			return;

		Enumeration<String> iconKeys = iconSet.keys();
		while (iconKeys.hasMoreElements()) {
			// Client properties are keyed, so applying a set again replaces the same eight
			// properties instead of adding more.
			Object iconKey = iconKeys.nextElement();
			button.putClientProperty(iconKey, iconSet.get(iconKey));
		}
	}
}
