/*
 * Adds page-level items to the inherited note popup: a favorites submenu above the inherited
 * entries, and below them exit reading mode, print, and a rotate submenu with clockwise,
 * 180-degree and counter-clockwise items. Each item and cached separator is created on first use
 * and then reused. Callers therefore attach listeners through the getters, and every later
 * populateMenu call adds those same instances.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.mb.icons.AddFavoriteIcon;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.PrintIcon;
import com.solvalio.l.menus.NotePopupMenu;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.util.LabelBundle;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class PageContextMenu extends NotePopupMenu {
	private JMenuItem exitReadingItem;
	private JSeparator readingSeparator;
	private JMenuItem rotateCcwItem;
	private JMenu favoritesMenu;
	private JSeparator favoritesSeparator;
	private JMenu rotateMenu;
	private JMenuItem rotateCwItem;
	private JMenuItem rotate180Item;
	private JMenuItem printItem;
	private JSeparator printSeparator;
	/**
	 * Starts as true; setMenuEnabled changes it and isMenuEnabled exposes it to subclasses and the
	 * package.
	 */
	private boolean menuEnabled = true;

	public JSeparator getReadingSeparator() {
		if(readingSeparator == null) {
			readingSeparator = new JPopupMenu.Separator();
		}
		return readingSeparator;
	}

	public JMenuItem getExitReadingItem() {
		if(exitReadingItem == null) {
			exitReadingItem = new JMenuItem(LabelBundle.lookup.getString("ExitReadingMode"));
		}
		return exitReadingItem;
	}

	public JMenuItem getPrintItem() {
		if(printItem == null) {
			// The icon size of 16 is scaled for the screen DPI by CursorIcons.scaleByDpi.
			printItem = new JMenuItem(Localizer.AnnotationStrings.getString("Print"), new PrintIcon(CursorIcons.scaleByDpi(16)));
		}
		return printItem;
	}

	public JMenuItem getRotateCwItem() {
		if(rotateCwItem == null) {
			rotateCwItem = new JMenuItem(Messages.getString("CW90"));
		}
		return rotateCwItem;
	}

	public JMenuItem getRotate180Item() {
		if(rotate180Item == null) {
			rotate180Item = new JMenuItem(Messages.getString("180degrees"));
		}
		return rotate180Item;
	}

	public JMenuItem getRotateCcwItem() {
		if(rotateCcwItem == null) {
			rotateCcwItem = new JMenuItem(Messages.getString("CCW90"));
		}
		return rotateCcwItem;
	}

	/**
	 * The three rotate items are added only when the submenu is first built, so later calls return
	 * it unchanged.
	 */
	public JMenu getRotateMenu() {
		if(rotateMenu == null) {
			rotateMenu = new JMenu(Messages.getString("RotatePage"));
			rotateMenu.add(getRotateCwItem());
			rotateMenu.add(getRotate180Item());
			rotateMenu.add(getRotateCcwItem());
		}
		return rotateMenu;
	}

	public JSeparator getPrintSeparator() {
		if(printSeparator == null) {
			printSeparator = new JPopupMenu.Separator();
		}
		return printSeparator;
	}

	/**
	 * The return type is JMenuItem although the field is a JMenu; the add-favorite icon is drawn
	 * in the base icon color.
	 */
	public JMenuItem getFavoritesMenu() {
		if(favoritesMenu == null) {
			favoritesMenu = new JMenu(LabelBundle.lookup.getString("Favorites"));
			BaseIcon icon = new AddFavoriteIcon(CursorIcons.scaleByDpi(16));
			icon.setColor(BaseIcon.baseIconColor);
			favoritesMenu.setIcon(icon);
		}
		return favoritesMenu;
	}

	public JSeparator getFavoritesSeparator() {
		if(favoritesSeparator == null) {
			favoritesSeparator = new JPopupMenu.Separator();
		}
		return favoritesSeparator;
	}

	protected boolean isMenuEnabled() {
		return menuEnabled;
	}
	
	public void setMenuEnabled(boolean aEnabled) {
		menuEnabled = aEnabled;
	}

	@Override
	protected void populateMenu(JPopupMenu menu) {
		menu.add(getFavoritesMenu());
		menu.add(getFavoritesSeparator());
		
		super.populateMenu(menu);
		
		menu.add(getReadingSeparator());
		menu.add(getExitReadingItem());
		menu.addSeparator();
		menu.add(getPrintItem());
		menu.add(getPrintSeparator());
		menu.add(getRotateMenu());
	}
}
