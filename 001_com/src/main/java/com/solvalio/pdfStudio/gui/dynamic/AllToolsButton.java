/*
 * A drop-down button that opens a menu of tool commands arranged as one submenu per ToolGroup. The
 * popup is built on the first click and reused after that. Each command that has a label in
 * MenuBuilder.actionLabels becomes a StudioMenuItem that carries the command string and reports to
 * the shared controller. A popup listener keeps the button drawn as pressed while the menu is
 * open.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.gui.ribbon.MenuBuilder;
import com.solvalio.pdfStudio.icons.ChevronDownIcon;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class AllToolsButton extends JButton {
    // Icon size for the tool menu items
	private static final int ICON_SIZE = CursorIcons.scaleByDpi(24);
    /** Controller that listens to all command actions dispatched by menu items. */
    private final DocumentTabController controller;
    /** Groups of tool commands displayed as sub-menus. */
    private final ToolGroup[] groups;
    /** Cached popup menu, lazily built on first click and reused thereafter. */
	private JPopupMenu popupMenu;
	
	/**
	 * The groups array is kept as passed, and its order sets the submenu order.
	 */
	public AllToolsButton( DocumentTabController aController, ToolGroup... aGroups ) {
		super( Localizer.bundle.getString( "AllTools" ) ); //$NON-NLS-1$
		controller = aController;
		groups = aGroups;
		
		setIcon( new ChevronDownIcon(ThemeSettings.scale(10)) );
		// The text sits left of the icon, so the chevron follows the label.
		setHorizontalTextPosition(SwingConstants.LEFT);
		setVerticalTextPosition(SwingConstants.CENTER);
        setIconTextGap(ThemeSettings.scale(8));
		setFocusPainted(false);
		
		putClientProperty( "FlatLaf.styleClass", "allToolsButton" );  //$NON-NLS-1$ //$NON-NLS-2$
		
		// Every click goes through showPopup, which reuses the cached popup after the first build.
		addActionListener( e -> showPopup() );
	}
	
	private void showPopup() {
		// The listener is added inside this block, so it is registered once. Because the menu is
		// cached, later changes to group commands or to the MenuBuilder maps do not appear in it.
		if( popupMenu == null ) {
			popupMenu = buildPopupMenu();
		
			popupMenu.addPopupMenuListener( new PopupMenuListener(){

				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					// Keep the button visually pressed while the popup is open
					getModel().setSelected( true );
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					// Clearing the selection on both hide and cancel returns the button to its
					// normal look however the menu closes.
					getModel().setSelected( false );
					
				}

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
					getModel().setSelected( false );
				}
				
			});
		}
		
		// Anchors the popup at the button's bottom-left corner, at x 0 and y equal to the button
		// height.
		popupMenu.show( this, 0, this.getHeight() );
	}
	
	private JPopupMenu buildPopupMenu() {
		JPopupMenu popup = new JPopupMenu();
		MenuTheme.applyMenuBackground(popup);

		// A group whose commands all lack labels still produces a submenu, which is then empty.
		for( ToolGroup grp : groups ) {
			JMenu menu = buildGroupMenu( grp );
			popup.add( menu );
		}
		
		return popup;
	}
	
	private JMenu buildGroupMenu(ToolGroup grp) {
		JMenu sub = new JMenu( grp.title );
		sub.setUI( new FlatMenuItemUI2( "XodoMenu." )); //$NON-NLS-1$
		MenuTheme.applyMenuBackground(sub.getPopupMenu());

		for( String command : grp.commands ) {
			String title = MenuBuilder.actionLabels.get( command );
			// A command with no label gets no menu item and is skipped silently.
			if( title == null ) continue;
			
			BaseIcon ic = MenuBuilder.icons.get( command );
			
			// The icon is copied at ICON_SIZE. A command with no icon gets an item with no icon.
			StudioMenuItem mi = new StudioMenuItem( title, ic == null ? null : ic.copyWithSize(ICON_SIZE) );
			// All items share one listener, so the controller tells them apart by this action
			// command.
			mi.setActionCommand( command );
			mi.addActionListener(controller);
			
			sub.add( mi );
		}
		
		return sub;
	}
	

	/**
	 * Pairs a submenu title with its ordered command ids. Both are stored as passed.
	 */
	public static class ToolGroup {
		public final String title;
		public final String[] commands;
		
		public ToolGroup(String aTitle, String ...aCommands) {
			title = aTitle;
			commands = aCommands;
		}
	}
}
