/*
 * Checks two things about the icon classes. Icons that paint variants at the same size report
 * different cache keys. Painted icons use the expected colours. Colour checks paint each icon onto
 * a 24 by 24 ARGB image and count pixels that are mostly blue or mostly red. The disabled-colour
 * test loads BaseIcon and ColumnsIcon afresh in a class loader of its own, so that they pick up
 * colours put into UIManager just before.
 */
package com.solvalio.pdfStudio.icons;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.ChecklistIcon;
import com.solvalio.mb.icons.EditDocumentIcon;

/**
 * Icons that paint variants at one size keep them apart in the cache key, paint the disabled state
 * in the disabled colour and the highlighted parts in the icon's colour.
 */
public class StudioIconsTest {

	@Test
	public void badgesWithOtherLabelsHaveOtherCacheKeys() {
		// Both badges have size 24 and differ only in their label, so only the label can tell
		// their keys apart.
		assertNotEquals(new BadgeIcon(24, "AB").getCacheKey(), new BadgeIcon(24, "CD").getCacheKey());
	}

	@Test
	public void ascendingAndDescendingSortArrowsHaveOtherCacheKeys() {
		// The single-argument constructor gives the other arrow direction from the one built with
		// true.
		assertNotEquals(new SortArrowIcon(16, true).getCacheKey(), new SortArrowIcon(16).getCacheKey());
	}

	@Test
	public void otherVariantsOfOneSizeHaveOtherCacheKeys() {
		assertNotEquals(new EditDocumentIcon(24, true).getCacheKey(), new EditDocumentIcon(24, false).getCacheKey());
		// Each pair differs only in its boolean flag, or in whether the flag is given at all, at
		// the same size of 24.
		assertNotEquals(new ChecklistIcon(24, true).getCacheKey(), new ChecklistIcon(24).getCacheKey());
	}

	@Test
	public void columnsIconPaintsTheDisabledColourWhenItsComponentIsDisabled() throws Exception {
		// BaseIcon reads its colours once, when it loads: a loader of its own gives it these two
		Object base = UIManager.get("iconBaseColor"), disabled = UIManager.get("iconDisabledColor");
		// Blue marks the normal colour and red the disabled one, so a disabled paint should show
		// red pixels and no blue. The old values are kept and restored in finally, since UIManager
		// defaults are shared by the whole JVM.
		UIManager.put("iconBaseColor", Color.blue);
		UIManager.put("iconDisabledColor", Color.red);
		URL classes = BaseIcon.class.getProtectionDomain().getCodeSource().getLocation();
		// Classes are looked up in the parent first, except BaseIcon and ColumnsIcon. Those two
		// are defined again from the same code location, so BaseIcon's colour read happens now,
		// after the puts. ColumnsIcon has to come from this loader too, or its superclass would be
		// the BaseIcon already loaded with the old colours.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals(BaseIcon.class.getName()) && !name.equals(ColumnsIcon.class.getName())) {
					return super.loadClass(name, resolve);
				}
				// The lock plus findLoadedClass return the class already defined by this loader on
				// a second request. Defining the same name twice in one loader throws
				// LinkageError.
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					return loaded != null ? loaded : findClass(name);
				}
			}
		}) {
			// The icon is created by reflection and used only as an Icon. A cast to the test's own
			// ColumnsIcon would fail, because that class comes from a different loader.
			Icon icon = (Icon) loader.loadClass(ColumnsIcon.class.getName()).getConstructor(int.class).newInstance(24);
			JLabel label = new JLabel();
			// The icon learns the disabled state from the component it is painted on.
			label.setEnabled(false);
			int[] counts = countBlueAndRed(paint(icon, label));
			// The failure message gives both counts, so a partly blue icon shows how many pixels
			// kept the normal colour.
			assertTrue(counts[0] == 0 && counts[1] > 0, "blue " + counts[0] + ", red " + counts[1]);
		} finally {
			UIManager.put("iconBaseColor", base);
			UIManager.put("iconDisabledColor", disabled);
		}
	}

	@Test
	public void drawerIconPaintsItsInnerShapesInTheIconColour() {
		// The icon is painted with no component. The check only needs at least one mostly-red
		// opaque pixel.
		DrawerIcon2 icon = new DrawerIcon2(24);
		icon.setColor(Color.red);
		assertTrue(countBlueAndRed(paint(icon, null))[1] > 0);
	}

	private static BufferedImage paint(Icon icon, JLabel component) {
		// The image is always 24 by 24, matching the size of every icon painted here.
		BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		icon.paintIcon(component, g, 0, 0);
		g.dispose();
		return image;
	}

	/** Opaque pixels that are mostly blue, and those that are mostly red. */
	private static int[] countBlueAndRed(BufferedImage image) {
		int[] counts = new int[2];
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				Color c = new Color(image.getRGB(x, y), true);
				if (c.getAlpha() > 128 && c.getBlue() > c.getRed()) {
					counts[0]++;
				} else if (c.getAlpha() > 128 && c.getRed() > c.getBlue()) {
					counts[1]++;
				}
			}
		}
		return counts;
	}
}
