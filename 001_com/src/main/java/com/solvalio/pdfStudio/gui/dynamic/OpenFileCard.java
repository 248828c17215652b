/*
 * Home-page card with an open-file illustration above a full-width split button whose dropdown
 * holds the folder and URL items. Controls are built lazily by their getters. The button's menu
 * and any caller of getOpenFolderItem or getOpenUrlItem therefore share the same instances.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.icons.SvgFileIcon;
import com.solvalio.pdfStudio.util.LabelBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class OpenFileCard extends JPanel {
	private JButton openButton;
	private JMenuItem openFolderItem;
	private JMenuItem openUrlItem;
	
	OpenFileCard() {
		// Insets are top, left, bottom, right: 12 and 8 scaled. The single growing column lets the
		// button stretch to the card's width.
		setLayout(new MigLayout("ins " + ThemeSettings.scale(12) + " " + ThemeSettings.scale(8) + " " + ThemeSettings.scale(12) + " " + ThemeSettings.scale(8) + ", fillx", "[grow]"));
		putClientProperty("FlatLaf.styleClass", "homeViewCard");
		// The gaps keep the 164-pixel illustration centred, with space on each side and below it,
		// before the button wraps to the next row.
		add(new JLabel(new SvgFileIcon("/images/il-open_file.svg", ThemeSettings.scale(164), true)), "alignx center, gapleft " + ThemeSettings.scale(18) + ", gapright " + ThemeSettings.scale(18) + ", gapbottom " + ThemeSettings.scale(16) + ", wrap");
		add(getOpenButton(), "growx");
	}
	
	JButton getOpenButton() {
		// Built once. The casts below require OpenFileButton to be a SplitButton, and the dropdown
		// gets the folder item first, then the URL item.
		if (openButton == null) {
			openButton = new OpenFileButton(LabelBundle.lookup.getString("Dashboard.OpenFile"), null); //$NON-NLS-1$
			// A vertical margin of 10 scaled pixels sets the button's height.
			openButton.putClientProperty("FlatLaf.style", "margin: " + ThemeSettings.scale(10) + ",0," + ThemeSettings.scale(10) + ",0"); //$NON-NLS-1$ //$NON-NLS-2$
			((SplitButton)openButton).getMainButton().putClientProperty("FlatLaf.styleClass", "openFileButton"); //$NON-NLS-1$ //$NON-NLS-2$
			((SplitButton)openButton).getArrowButton().setIcon(new SvgFileIcon("/images/dropdown_icon.svg", ThemeSettings.scale(24), true));
			((SplitButton)openButton).addMenuComponent(getOpenFolderItem());
			((SplitButton)openButton).addMenuComponent(getOpenUrlItem());
		}
		
		return openButton;
	}
	
	public JMenuItem getOpenFolderItem() {
		if (openFolderItem == null) {
			openFolderItem = new JMenuItem(LabelBundle.lookup.getString("Dashboard.AllFromFolder")); //$NON-NLS-1$
			openFolderItem.setIcon(new SvgFileIcon("/images/ic_folder-from-others.svg", ThemeSettings.scale(24)));
		}
		
		return openFolderItem;
	}
	
	public JMenuItem getOpenUrlItem() {
		if (openUrlItem == null) {
			openUrlItem = new JMenuItem(LabelBundle.lookup.getString("OpenFromURL")); //$NON-NLS-1$
			openUrlItem.setIcon(new SvgFileIcon("/images/ic_folder-from-URL.svg", ThemeSettings.scale(24)));
		}
		
		return openUrlItem;
	}
}
