/*
 * Provides a button that opens a popup menu below itself on each press and draws its icon followed
 * by a down chevron. Pressing the button first lets an optional builder refill the menu and then
 * shows it. A popup listener mirrors the popup's visibility into popupShowing, and isSelected
 * reports that flag so the button paints as pressed while its menu is open.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.formdev.flatlaf.FlatClientProperties;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.icons.ChevronDownIcon;

import java.awt.Component;
import java.awt.Graphics;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * JButton that paints a small chevron after the main icon and shows a popup menu
 * on button press; a builder set via {@link #setMenuBuilder(Consumer)} refills the
 * menu before each showing.
 */
public class DropdownButton extends JButton
{
	/**
	 * A SuppressiblePopupMenu, so callers holding it through getPopupMenu can keep it open past
	 * one hide request.
	 */
	private SuppressiblePopupMenu menu;
	private Consumer<JPopupMenu> menuBuilder; // rebuilds the menu items on each open
	private final Icon dropIcon;
	private boolean popupShowing = false;

	public DropdownButton(Icon dropIcon)
	{
		// The button shows the composed icon, while the plain main icon is kept for getDropIcon.
		super(new DropdownIcon(dropIcon));
		this.dropIcon = dropIcon;
		putClientProperty(FlatClientProperties.STYLE_CLASS, "roundedButton");
		setFocusPainted(false);

		menu = new SuppressiblePopupMenu();
		menu.addPopupMenuListener(new PopupMenuListener()
		{
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
				setPopupShowing(true);
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
				setPopupShowing(false);
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e)
			{
				setPopupShowing(false);
			}
		});
		// Rebuilding happens before showing, so the builder always starts from an empty menu;
		// without a builder, items added through addItem stay between openings.
		addActionListener(evt -> {
			if (menuBuilder != null)
			{
				menu.removeAll();
				menuBuilder.accept(menu);
			}
			// Offset 0 and the button height place the popup's top-left corner at the button's
			// bottom-left corner.
			menu.show(this, 0, this.getHeight());
		});
	}

	public boolean isPopupShowing()
	{
		return popupShowing;
	}

	public Icon getDropIcon()
	{
		return dropIcon;
	}

	// Shown as selected while the popup menu is open.
	@Override
	public boolean isSelected()
	{
		return super.isSelected() || popupShowing;
	}

	/**
	 * Repainting is required because isSelected reads this flag; the guard skips a repaint when
	 * nothing changed.
	 */
	private void setPopupShowing(boolean showing)
	{
		if (popupShowing == showing)
		{
			return;
		}

		popupShowing = showing;
		repaint();
	}

	/**
	 * Refills the menu outside the open sequence, for example while it is showing; revalidate and
	 * repaint let an open popup reflect the new items.
	 */
	public void rebuildMenu()
	{
		if (menuBuilder != null)
		{
			menu.removeAll();
			menuBuilder.accept(menu);
			menu.revalidate();
			menu.repaint();
		}
	}

	/**
	 * Items added here are wiped on the next opening when a menu builder is set.
	 */
	public void addItem(JMenuItem item)
	{
		menu.add(item);
	}

	public void addMenuSeparator()
	{
		menu.addSeparator();
	}

	public JPopupMenu getPopupMenu()
	{
		return menu;
	}

	public void setMenuBuilder(Consumer<JPopupMenu> builder)
	{
		this.menuBuilder = builder;
	}

	/* ---------------------------------------------------------------
	 * Custom icon: main icon + gap + ChevronDownIcon
	 * ---------------------------------------------------------------*/
	private static class DropdownIcon implements Icon
	{
		private final Icon icon;
		private final ChevronDownIcon arrow;
		private final int gap = ThemeSettings.scale(4);

		DropdownIcon(Icon icon)
		{
			this.icon = icon;
			arrow = new ChevronDownIcon(ThemeSettings.scale(10));
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			// The composite height is the taller of the two icons, and each one is centered within
			// it.
			int h = getIconHeight();

			if (icon != null)
			{
				int yOffset = (h - icon.getIconHeight()) / 2;
				icon.paintIcon(c, g, x, y + yOffset);
			}

			int arrowX = x + (icon != null ? icon.getIconWidth() + gap : 0);
			// The chevron is centered, then moved down by 22% of its own height; a 10-pixel-high
			// chevron moves round(2.2) = 2 pixels.
			int arrowY = y + (h - arrow.getIconHeight()) / 2 + Math.round(arrow.getIconHeight() * 0.22f);
			arrow.paintIcon(c, g, arrowX, arrowY);
		}

		@Override
		public int getIconWidth()
		{
			// Without a main icon the width is the chevron alone, with no gap.
			return (icon != null ? icon.getIconWidth() + gap : 0) + arrow.getIconWidth();
		}

		@Override
		public int getIconHeight()
		{
			return Math.max(icon != null ? icon.getIconHeight() : 0, arrow.getIconHeight());
		}
	}
}
