/*
 * Provides a popup menu with the shared menu background that can be told to ignore the next hide
 * request.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import javax.swing.JPopupMenu;

public class SuppressiblePopupMenu extends JPopupMenu
{
	private boolean suppressHide;

	public SuppressiblePopupMenu()
	{
		MenuTheme.applyMenuBackground(this);
	}
	
	public void setSuppressHide(boolean suppressHide)
	{
		this.suppressHide = suppressHide;
	}
	
	// Ignores a single hide request while suppressHide is set.
	@Override
	public void setVisible(boolean visible)
	{
		if (!visible && suppressHide)
		{
			// Resetting here means the flag must be set again before each hide that should be
			// skipped.
			suppressHide = false;
			return;
		}
		super.setVisible(visible);
	}
}
