package com.solvalio.pdf.misc;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import com.solvalio.pdf.dialogs.CursorIcons;

/**
 * Loads the image icons and cursors of the viewer from the /images folder of the class path. A
 * size such as "24x24" is added to the base name, as {@link CursorIcons#createResourceCursor}
 * does: "next.png" at "24x24" is /images/next24.png. Without a size the file itself is read:
 * "down.png" is /images/down.png.
 */
public class IconLoader {

	private static final String IMAGE_FOLDER = "/images/"; //$NON-NLS-1$

	private IconLoader() {
	}

	/**
	 * The icon for a file name at a size.
	 * 
	 * @param name the file name, e.g. next.png
	 * @param size the size, e.g. 24x24, or null for the file without a size
	 * @return the icon, or null when the image is not on the class path
	 */
	public static ImageIcon getIcon(String name, String size) {
		URL url = IconLoader.class.getResource(getPath(name, size));
		return url != null ? new ImageIcon(url) : null;
	}

	/**
	 * The icon of a toolbar button for an icon theme ("small", "medium", "large" or "xlarge"),
	 * taken from the icon set {@link ToolBarIcons} put on the button. A button without a set keeps
	 * its icon.
	 */
	public static Icon getIcon(AbstractButton button, String theme) {
		Object icon = button.getClientProperty(theme + "_icon"); //$NON-NLS-1$
		return icon instanceof Icon ? (Icon) icon : button.getIcon();
	}

	/**
	 * Gives a toolbar button the size of its icon set for an icon theme, and lets the disabled
	 * icon follow the icon the button now shows.
	 */
	public static void updateIcons(AbstractButton button, String theme) {
		button.setDisabledIcon(null);
		Object size = button.getClientProperty(theme + "_dimension"); //$NON-NLS-1$
		if (size instanceof Dimension) {
			Dimension d = (Dimension) size;
			button.setMinimumSize(d);
			button.setPreferredSize(d);
			button.setMaximumSize(d);
			button.revalidate();
		}
	}

	/**
	 * A cursor drawn by an image file.
	 * 
	 * @param name the file name, e.g. hand.png
	 * @param hotSpot the point of the image that clicks
	 * @param size the size, e.g. 16x16, or null for the file without a size
	 * @return the cursor, or the default cursor when the image is not on the class path
	 */
	public static Cursor createCursor(String name, Point hotSpot, String size) {
		ImageIcon icon = getIcon(name, size);
		if (icon == null) {
			return Cursor.getDefaultCursor();
		}
		return Toolkit.getDefaultToolkit().createCustomCursor(icon.getImage(), hotSpot, name);
	}

	private static String getPath(String name, String size) {
		if (size == null) {
			return IMAGE_FOLDER + name;
		}
		int dot = name.lastIndexOf('.');
		String base = dot >= 0 ? name.substring(0, dot) : name;
		String ext = dot >= 0 ? name.substring(dot) : ""; //$NON-NLS-1$
		return IMAGE_FOLDER + base + CursorIcons.parseSizeWidth(size) + ext;
	}
}
