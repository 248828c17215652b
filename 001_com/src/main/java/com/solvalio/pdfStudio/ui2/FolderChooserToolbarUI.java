/*
 * A JIDE folder chooser UI whose toolbar buttons get the application's toolbar button size and
 * DPI-scaled icons. createToolbar lets the base class build the toolbar, then walks the components
 * of _toolbar. It fixes every size of each JButton and rescales ImageIcon icons to 16 pixels times
 * the DPI factor.
 */
package com.solvalio.pdfStudio.ui2;

import com.jidesoft.plaf.basic.BasicFolderChooserUI;
import com.jidesoft.swing.FolderChooser;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.gui.ToolbarButton;

import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

public class FolderChooserToolbarUI extends BasicFolderChooserUI {

	public FolderChooserToolbarUI(FolderChooser b) {
		super(b);
	}

	@Override
	protected JComponent createToolbar() {

		JComponent j = super.createToolbar();
		// A null toolbar is returned unchanged.
		if (j != null) {

			Component[] comp = _toolbar.getComponents();
			for (Component el : comp) {
				if (el instanceof JButton) {

					el.setMinimumSize(ToolbarButton.SIZE);
					el.setPreferredSize(ToolbarButton.SIZE);
					el.setMaximumSize(ToolbarButton.SIZE);
					el.setSize(ToolbarButton.SIZE);

					// Only ImageIcon icons can be rescaled through their Image, so other icon
					// types keep their size. SCALE_SMOOTH favors quality over speed.
					if (((JButton) el).getIcon() instanceof ImageIcon) {
						((JButton) el).setIcon(new ImageIcon(
								( (ImageIcon) ( (JButton) el).getIcon()).getImage().getScaledInstance(
								CursorIcons.scaleByDpi(16),
								CursorIcons.scaleByDpi(16), Image.SCALE_SMOOTH)));

					}
				}
			}

			return j;
		}

		return j;
	}

}
