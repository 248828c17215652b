package com.solvalio.pdf.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.util.UIScale;

/**
 * Sizes and colours of the current look and feel. Pixel sizes in layouts, borders and fonts are
 * given for a scale of 1 and pass through {@link #scale(int)}, which multiplies them by the user
 * interface scale: at 150% a gap of 10 becomes 15.
 */
public class ThemeSettings {

	/** Scroll distance of one wheel notch or arrow click. */
	public static final int scrollIncrement = scale(16);

	/** How long {@link #showMessage} shows its message, in milliseconds. */
	private static final int MESSAGE_TIME = 4000;

	private ThemeSettings() {
	}

	// ------------------------------------------------------------------ sizes

	/** A size for a scale of 1, scaled to the user interface: 10 gives 15 at 150%. */
	public static int scale(int size) {
		return UIScale.scale(size);
	}

	public static float scaleFloat(int size) {
		return UIScale.scale((float) size);
	}

	public static int scaledUnit(int size) {
		return scale(size);
	}

	public static int scaledWidth(int size) {
		return scale(size);
	}

	/** The scaled size as text for a layout constraint. */
	public static String widthText(int size) {
		return Integer.toString(scale(size));
	}

	// ------------------------------------------------------------------ theme

	/** A colour of the look and feel, or def when it has none for the key. */
	public static Color getColor(String key, Color def) {
		Color c = UIManager.getColor(key);
		return c != null ? c : def;
	}

	public static boolean isDarkTheme() {
		return FlatLaf.isLafDark();
	}

	/** The flat look and feel is in use. */
	public static boolean isModernTheme() {
		return UIManager.getLookAndFeel() instanceof FlatLaf;
	}

	/** The commands are shown on a ribbon; set the system property com.solvalio.ribbon to false for menus. */
	public static boolean useRibbon() {
		return Boolean.parseBoolean(System.getProperty("com.solvalio.ribbon", "true"));
	}

	/** The look and feel asks for smaller controls and tighter spacing. */
	public static boolean isCompact() {
		return UIManager.getBoolean("Solvalio.compact");
	}

	/** The window's own title bar has no line under it. */
	public static boolean isTopBorderHidden() {
		return UIManager.getBoolean("Solvalio.hideTopBorder");
	}

	/** The look and feel has an accent colour to tint highlights with. */
	public static boolean isAccentTintEnabled() {
		return UIManager.getColor("accentColor") != null;
	}

	/** Text antialiasing as the desktop sets it, on when the desktop says nothing. */
	public static void setTextAntialiasing(Graphics2D g) {
		Object hints = Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
		if (hints instanceof Map) {
			g.addRenderingHints((Map<?, ?>) hints);
		} else {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
	}

	/**
	 * Brings a component made before a theme change up to date: its look and feel is reloaded and
	 * its vertical scroll bars keep the given width. The component's own dark setting is made by
	 * the caller.
	 */
	public static void apply(Component c, boolean dark, double scrollBarWidth) {
		SwingUtilities.updateComponentTreeUI(c);
		setScrollBarWidth(c, (int) Math.round(scrollBarWidth));
	}

	private static void setScrollBarWidth(Component c, int width) {
		if (c instanceof JScrollPane) {
			JScrollBar bar = ((JScrollPane) c).getVerticalScrollBar();
			bar.setPreferredSize(new Dimension(width, bar.getPreferredSize().height));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				setScrollBarWidth(child, width);
			}
		}
	}

	/**
	 * A scroll pane without border for a panel or list; with verticalOnly it never scrolls
	 * sideways.
	 */
	public static JScrollPane createScrollPane(Component view, boolean verticalOnly) {
		JScrollPane sp = new JScrollPane(view, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				verticalOnly ? JScrollPane.HORIZONTAL_SCROLLBAR_NEVER : JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sp.setBorder(BorderFactory.createEmptyBorder());
		sp.getVerticalScrollBar().setUnitIncrement(scrollIncrement);
		sp.getHorizontalScrollBar().setUnitIncrement(scrollIncrement);
		return sp;
	}

	/** Shows a short message centred in an area of the window for a few seconds. */
	public static void showMessage(JRootPane root, String message, Rectangle area) {
		final JLayeredPane layers = root.getLayeredPane();
		final JLabel label = new JLabel(message, JLabel.CENTER);
		label.setOpaque(true);
		label.setBackground(getColor("ToolTip.background", Color.yellow));
		label.setForeground(getColor("ToolTip.foreground", Color.black));
		label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(label.getForeground()),
				BorderFactory.createEmptyBorder(scale(8), scale(12), scale(8), scale(12))));
		Dimension size = label.getPreferredSize();
		Rectangle r = SwingUtilities.convertRectangle(root, area, layers);
		label.setBounds(r.x + (r.width - size.width) / 2, r.y + (r.height - size.height) / 2, size.width, size.height);
		layers.add(label, JLayeredPane.POPUP_LAYER);
		Timer timer = new Timer(MESSAGE_TIME, e -> {
			layers.remove(label);
			layers.repaint(label.getBounds());
		});
		timer.setRepeats(false);
		timer.start();
	}
}
