/*
 * A composite Swing button that paints its own two-part rounded background and hosts two
 * borderless child buttons: a main action button in the center and a chevron button on the east
 * side. Clicking the chevron opens the popup menu, and so does clicking the main button when its
 * action command is empty and it lacks the "RubberStampList" client property. Before the menu is
 * shown it is rebuilt through the optional builder, and it opens below the component. Mouse
 * adapters record which half is hovered or pressed and drive this button's own model, and
 * paintComponent picks each half's color from that state and from popupVisible. Colors are
 * reloaded from UIManager on style, enabled, updateUI and look-and-feel changes, and the UIManager
 * listener is registered only while the component is displayable.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.formdev.flatlaf.ui.FlatUIUtils;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.icons.ChevronDownIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Rounded split button with a main action button and a chevron (dropdown) button.
 */
public class SplitButton extends JButton {
	/**
	 * Which half the pointer is over; paintComponent uses it to decide which half takes the hover
	 * or pressed color.
	 */
	private enum HoverArea {
		NONE, MAIN, ARROW
	}

	private final JButton mainButton;
	private final JButton arrowButton;
	private JPopupMenu popupMenu;
	private Consumer<JPopupMenu> popupBuilder;
	private HoverArea hoverArea = HoverArea.NONE;
	/**
	 * Tracks the menu's visibility through popupListener; while true, the arrow half is painted
	 * with the dropdown-open color.
	 */
	private boolean popupVisible = false;
	/**
	 * Held in a field so that removeNotify unregisters the same instance that addNotify added to
	 * UIManager.
	 */
	private final PropertyChangeListener lafListener;

	protected Color backgroundColor;
	protected Color hoverBackground;
	protected Color selectedBackground;
	protected Color dropdownOpenBackground;
	protected Color dropdownOpenSelectedBackground;
	protected int arc;
	protected int dividerWidth = 0;
	/**
	 * Horizontal gap between the two child buttons in the BorderLayout, also used by getMenuX and
	 * getSplitRatio, so changing it moves both the painted split line and the menu position.
	 */
	private int gap = ThemeSettings.scale(12);

	/**
	 * All three callbacks feed setPopupVisible, so the arrow half repaints with the open color for
	 * exactly as long as the menu is showing.
	 */
	private final PopupMenuListener popupListener = new PopupMenuListener() {
		@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			setPopupVisible(true);
		}

		@Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			setPopupVisible(false);
		}

		@Override
		public void popupMenuCanceled(PopupMenuEvent e) {
			setPopupVisible(false);
		}
	};

	/**
	 * Repaints only on an actual change of state, so repeated hide events cost nothing.
	 */
	private void setPopupVisible(boolean visible) {
		if (this.popupVisible != visible) {
			this.popupVisible = visible;
			repaint();
		}
	}

	public SplitButton(String text, Icon icon) {
		BorderLayout layout = new BorderLayout();
		layout.setHgap(gap);
		setLayout(layout);

		setOpaque(false);
		setContentAreaFilled(false);
		setBorderPainted(true);
		setRolloverEnabled(true);

		mainButton = ToolbarBuilder.createButton(text, icon);
		mainButton.setBorder(BorderFactory.createEmptyBorder());
		mainButton.setFocusPainted(false);
		mainButton.setOpaque(false);
		mainButton.setContentAreaFilled(false);
		mainButton.setBorderPainted(false);
		mainButton.setMargin(new Insets(0, 0, 0, 0));
		mainButton.setRolloverEnabled(false);

		ChevronDownIcon chevronIcon = new ChevronDownIcon(ThemeSettings.scale(10));
		arrowButton = new JButton(chevronIcon);
		arrowButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		arrowButton.setFocusPainted(false);
		arrowButton.setOpaque(false);
		arrowButton.setContentAreaFilled(false);
		arrowButton.setBorderPainted(false);
		arrowButton.setMargin(new Insets(0, 0, 0, 0));
		arrowButton.setRolloverEnabled(false);

		// The main button takes the remaining width, and the arrow button keeps its preferred
		// width at the east edge.
		super.add(mainButton, BorderLayout.CENTER);
		super.add(arrowButton, BorderLayout.EAST);

		popupMenu = new SuppressiblePopupMenu();
		// setPopupMenu later moves this listener to any replacement menu.
		popupMenu.addPopupMenuListener(popupListener);
		arrowButton.addActionListener(e -> showMenu());
		// An empty action command on the main button opens the menu, unless it is a rubber stamp list
		mainButton.addActionListener(e -> {
			if ("".equals(e.getActionCommand()) && mainButton.getClientProperty("RubberStampList") == null) {
				showMenu();
			}
		});
		
		installMouseHandlers();

		// The same listener is registered on this button and on the main button, so a style or
		// enabled change on either one refreshes the colors.
		PropertyChangeListener listener =  this::onStyleChanged;
		addPropertyChangeListener(listener);
		mainButton.addPropertyChangeListener(listener);
		// Colors are reloaded when the whole look and feel is switched while this button is shown.
		lafListener = e -> {
			if ("lookAndFeel".equals(e.getPropertyName())) {
				updateColors();
				repaint();
			}
		};

		updateColors();
	}

	/**
	 * Colors are reloaded here as well, because the theme may have changed while the component was
	 * not displayable and the UIManager listener was not registered.
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		UIManager.addPropertyChangeListener(lafListener);
		updateColors();
	}

	@Override
	public void removeNotify() {
		UIManager.removePropertyChangeListener(lafListener);
		super.removeNotify();
	}

	/**
	 * JButton's constructor already calls updateUI before this class's constructor body runs;
	 * updateColors reads no field set there, so the early call works.
	 */
	@Override
	public void updateUI() {
		super.updateUI();
		updateColors();
	}

	/**
	 * The result is an offset relative to arrowButton, the invoker passed in showMenu; being
	 * negative, it shifts the menu left toward the main button's side. Example: main width 80, all
	 * insets 0, gap 12, left margin 2 gives -94.
	 */
	protected int getMenuX() {
		Insets arrowInsets = arrowButton.getInsets();
		Insets mainInsets = mainButton.getInsets();

		return -(mainButton.getWidth() + mainInsets.left + mainInsets.right + arrowInsets.left + gap + getMargin().left);
	}

	/**
	 * Measured from the arrow button's top but using this component's full height, so the menu
	 * opens below the component.
	 */
	protected int getMenuY() {
		return getHeight();
	}

	private void onStyleChanged(PropertyChangeEvent e) {
		String propertyName = e.getPropertyName();

		if ("FlatLaf.style".equals(propertyName) || "FlatLaf.styleClass".equals(propertyName)
				|| "JComponent.sizeVariant".equals(propertyName) || "enabled".equals(propertyName)) {
			updateColors();
			repaint();
		}
	}

	/**
	 * Keys are built from the style class, or from "roundedSplitButton" when none is set; for
	 * example, a style class "toolbar" reads "toolbar.background". Missing keys leave the color
	 * null, and a missing or non-positive Button.arc falls back to a scaled 8.
	 */
	protected void updateColors() {
		Object styleClass = getClientProperty("FlatLaf.styleClass");
		String prefix = styleClass != null ? styleClass.toString() : "roundedSplitButton";

		backgroundColor = UIManager.getColor(prefix + ".background");
		hoverBackground = UIManager.getColor(prefix + ".hoverBackground");
		selectedBackground = UIManager.getColor(prefix + ".selectedBackground");
		dropdownOpenBackground = UIManager.getColor(prefix + ".dropdownOpenBackground");
		dropdownOpenSelectedBackground = UIManager.getColor(prefix + ".dropdownOpenSelectedBackground");
		arc = UIManager.getInt("Button.arc");
		if (arc <= 0) {
			arc = ThemeSettings.scale(8);
		}
	}

	public void addMenuComponent(JComponent component) {
		popupMenu.add(component);
	}

	/**
	 * Once a builder is set, every showMenu and refreshMenu clears the menu first, discarding
	 * anything added through addMenuComponent.
	 */
	public void setMenuBuilder(Consumer<JPopupMenu> builder) {
		this.popupBuilder = builder;
	}

	private void showMenu() {
		if (popupBuilder != null) {
			popupMenu.removeAll();
			popupBuilder.accept(popupMenu);
		}
		popupMenu.show(arrowButton, getMenuX(), getMenuY());
	}

	/**
	 * Rebuilds without showing the menu; revalidate and repaint let an already open menu display
	 * the new items. Without a builder, nothing happens.
	 */
	public void refreshMenu() {
		if (popupBuilder != null) {
			popupMenu.removeAll();
			popupBuilder.accept(popupMenu);
			popupMenu.revalidate();
			popupMenu.repaint();
		}
	}

	protected JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	/**
	 * The listener is moved from the old menu to the new one, so popupVisible keeps following
	 * whichever menu is current.
	 */
	public void setPopupMenu(JPopupMenu popupMenu) {
		if (this.popupMenu != null) {
			this.popupMenu.removePopupMenuListener(popupListener);
		}
		this.popupMenu = popupMenu;
		if (popupMenu != null) {
			popupMenu.addPopupMenuListener(popupListener);
		}
	}

	public boolean isPopupVisible() {
		return popupVisible;
	}

	public JButton getMainButton() {
		return mainButton;
	}

	public JButton getArrowButton() {
		return arrowButton;
	}

	public boolean isMainHovered() {
		if (hoverArea == HoverArea.MAIN)
			return true;
		return false;
	}

	public boolean isArrowHovered() {
		if (hoverArea == HoverArea.ARROW)
			return true;
		return false;
	}

	public void setButtonBackground(Color color) {
		mainButton.setBackground(color);
		arrowButton.setBackground(color);
	}

	/**
	 * Action command, name, tooltip and listeners are routed to the main button, so callers can
	 * use this like a plain button; the arrow button only opens the menu.
	 */
	@Override
	public void setActionCommand(String actionCommand) {
		mainButton.setActionCommand(actionCommand);
	}

	@Override
	public String getActionCommand() {
		return mainButton.getActionCommand();
	}

	@Override
	public void setName(String name) {
		super.setName(name);
		mainButton.setName(name);
	}

	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		mainButton.setToolTipText(text); // ToolTipManager looks up tooltip on actual hovered component
	}

	@Override
	public void addActionListener(ActionListener l) {
		mainButton.addActionListener(l);
	}

	@Override
	public void addMouseListener(MouseListener l) {
		// During constructor execution BasicButtonUI.installUI will add a custom listener.
		// At this time mainButton is still null.
		if (mainButton != null) {
			mainButton.addMouseListener(l);
		}
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		// Painting uses a copy so the antialiasing hint does not carry over to the border and
		// children, which are painted with the original graphics.
		Graphics2D g = (Graphics2D) graphics.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		int x = 0;
		int y = 0;
		int width = getWidth();
		int height = getHeight();

		// Example: width 200, arrow button at x 160, gap 12 gives a ratio of (160 - 6) / 200 =
		// 0.77, so the split falls at 154, mainWidth 154, arrowX 154 and arrowWidth 46.
		int mainWidth = Math.max(0, (int) Math.ceil(getSplitPosition() - x));
		int arrowX = x + mainWidth;
		int arrowWidth = Math.max(0, width - mainWidth);

		boolean hover = getModel().isRollover();
		boolean isPressed = getModel().isPressed();
		boolean selected = getModel().isSelected();
		Color mainBg = backgroundColor;
		Color arrowBg = backgroundColor;
		// Precedence: selected colors the main half; pressed overrides the half under the pointer;
		// hovering the main half keeps a selected color; an open popup always overrides the arrow
		// half, falling back to the hover color when no open color is defined.
		if (selected) {
			mainBg = selectedBackground;
		}
		if (isPressed) {
			if (hoverArea == HoverArea.MAIN) {
				mainBg = selectedBackground;
			} else {
				arrowBg = selectedBackground;
			}
		} else if (hover) {
			if (hoverArea == HoverArea.MAIN) {
				if (!selected) {
					mainBg = hoverBackground;
				}
			} else {
				arrowBg = hoverBackground;
			}
		}
		if (popupVisible) {
			Color popupBg = selected && dropdownOpenSelectedBackground != null ? dropdownOpenSelectedBackground : dropdownOpenBackground;
			arrowBg = popupBg != null ? popupBg : hoverBackground;
		}
		g.setColor(mainBg);
		// The rounded rectangle plus a plain rectangle over its right half squares off the inner
		// corners, so only the outer left corners stay round. With mainWidth 154 the plain part
		// starts at 77, and dividerWidth trims both pieces to leave a gap before the arrow half.
		g.fill(FlatUIUtils.createComponentRectangle(x, y, mainWidth - dividerWidth, height, arc));
		g.fillRect((int)Math.ceil(x + mainWidth / 2.0), y, mainWidth / 2 - dividerWidth, height);

		g.setColor(arrowBg);
		g.fill(FlatUIUtils.createComponentRectangle(arrowX, y, arrowWidth, height, arc));
		// The mirror image: the plain rectangle covers the arrow half's left side, so only its
		// outer right corners stay round.
		g.fillRect(arrowX, y, arrowWidth / 2, height);

		g.dispose();

		// The border and children are painted after the backgrounds so that they appear on top of
		// them.
		super.paintBorder(graphics);
		super.paintChildren(graphics);
	}

	/**
	 * @return the x-coordinate of the split location in component space
	 */
	protected float getSplitPosition() {
		return getWidth() * getSplitRatio();
	}

	/**
	 * Return the ratio of the horizontal location of the split boundary to the width.
	 * <p>
	 * The split boundary is taken as half a gap before the arrow button; while the layout
	 * is not known yet, a default ratio is returned.
	 * 
	 * @return the ratio (in range 0 to 1) of the horizontal location of the split boundary to the width
	 */
	protected float getSplitRatio() {
		int width = this.getWidth();
		int splitX = this.arrowButton.getX();
		if ((width > 0) && (splitX > 0)) {
			// The boundary lies half a gap left of the arrow button and is clamped to 0..1; for
			// example, arrow x 4 with gap 12 would give a negative ratio, which is clamped to 0.
			return Math.max(0.0f, Math.min(1.0f, (splitX - gap / 2.0f) / width));
		}
		return 0.625f;
	}

	private void installMouseHandlers() {
		MouseAdapter adapter = new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				updateHover(e.getX());
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				updateHover(e.getX());
			}

			@Override
			public void mouseExited(MouseEvent e) {
				resetHover();
			}
		};
		// This goes through the overridden addMouseListener, so the enter and exit handlers attach
		// to mainButton; only the motion handler below attaches to this component itself.
		addMouseListener(adapter);
		addMouseMotionListener(adapter);

		// The child buttons have rollover disabled and receive the pointer events over their own
		// area, so these adapters set the hover area directly and drive rollover and pressed on
		// this button's model instead.
		MouseAdapter mainAdapter = new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				hoverArea = HoverArea.MAIN;
				getModel().setRollover(true);
				repaint();
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				hoverArea = HoverArea.MAIN;
				getModel().setRollover(true);
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				resetHover();
			}

			@Override
			public void mousePressed(MouseEvent e) {
				hoverArea = HoverArea.MAIN;
				getModel().setPressed(true);
				repaint();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				hoverArea = HoverArea.MAIN;
				getModel().setPressed(false);
				repaint();
			}
		};
		mainButton.addMouseListener(mainAdapter);
		mainButton.addMouseMotionListener(mainAdapter);

		MouseAdapter arrowAdapter = new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				hoverArea = HoverArea.ARROW;
				getModel().setRollover(true);
				repaint();
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				hoverArea = HoverArea.ARROW;
				getModel().setRollover(true);
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				resetHover();
			}

			@Override
			public void mousePressed(MouseEvent e) {
				hoverArea = HoverArea.ARROW;
				getModel().setPressed(true);
				repaint();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				hoverArea = HoverArea.ARROW;
				getModel().setPressed(false);
				repaint();
			}
		};
		arrowButton.addMouseListener(arrowAdapter);
		arrowButton.addMouseMotionListener(arrowAdapter);
	}

	/**
	 * Pressed is cleared as well, so leaving while the mouse button is held does not leave a half
	 * painted with the pressed color.
	 */
	private void resetHover() {
		hoverArea = HoverArea.NONE;
		getModel().setRollover(false);
		getModel().setPressed(false);
		repaint();
	}

	private void updateHover(int x) {
		// Only the area changes here; rollover is left as the child adapters set it.
		hoverArea = (x < getSplitPosition()) ? HoverArea.MAIN : HoverArea.ARROW;
		repaint();
	}
}
