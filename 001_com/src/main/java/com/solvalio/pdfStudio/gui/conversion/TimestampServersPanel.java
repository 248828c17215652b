/*
 * Shows the timestamp server list in a titled, scrollable section, with a fixed toolbar of Add,
 * Edit, Remove and Set Default buttons beneath it. The constructor builds everything through
 * cached getters. The list and the buttons are public, and no listeners are attached here, so the
 * code using this panel must connect the buttons to the list.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.icons.PlusIcon;
import com.solvalio.notes.resources.Messages;
import com.solvalio.mb.icons.AddFavoriteIcon;
import com.solvalio.mb.icons.SettingsIcon;
import com.solvalio.mb.icons.TrashIcon;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdfStudio.certificate.TimestampServerList;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Dimension;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import net.miginfocom.swing.MigLayout;

public class TimestampServersPanel extends JPanel {
	private JPanel timestampPanel = null;
	private JScrollPane serverScroll = null;
	private JToolBar serverToolBar;
	private JButton addButton;
	private JButton removeButton;
	private JButton editButton;
	private JButton setDefaultButton;
	private TimestampServerList serverList;
	
	public TimestampServersPanel() {
		setLayout(new MigLayout("fillx, ins 10 n n n"));
		add(getTimestampPanel(), "growx, span, wrap");
	}
	
	private Component getTimestampPanel() {
		if (timestampPanel == null) {
			timestampPanel = new JPanel (new MigLayout("fill, ins 20 n n n, hidemode 3"));
			timestampPanel.putClientProperty("Keywords", LabelBundle.lookup.getString("TimestampServersPanelKeywords"));
			timestampPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("TimestampServers"))); 
			
			// The scroll height is 150 times the platform scale factor, truncated to int; for
			// example, a factor of 1.5 gives 225 pixels. grow lets the list widen with the
			// section, and gapbottom 0 keeps the toolbar right under it.
			timestampPanel.add(getServerScroll(), "grow, h " + (int) (150.0 * Platform.getScaleFactor()) + ", gapbottom 0, wrap");
			timestampPanel.add(getServerToolBar(), "growx, wrap");			
		}
		return timestampPanel;
	}

	private JScrollPane getServerScroll() {
		if (serverScroll == null) {
			serverScroll = new JScrollPane();
			serverScroll.setViewportView(getServerList());
		}
		return serverScroll;
	}
	
	public TimestampServerList getServerList() {
		if (serverList == null) {
			serverList = new TimestampServerList();
		}
		return serverList;
	}

	private JToolBar getServerToolBar() {
		if (serverToolBar == null) {
			serverToolBar = new JToolBar();
			serverToolBar.setFloatable(false);
			// MigLayout replaces the toolbar's own layout so each button gets the 10 pixel left
			// gap given below. With hidemode 3, a hidden button leaves no space.
			serverToolBar.setLayout(new MigLayout("ins 0, gap 0, hidemode 3"));
			
			serverToolBar.add(getAddButton(), "gapleft 10"); 
			serverToolBar.add(getEditButton(), "gapleft 10");
			serverToolBar.add(getRemoveButton(), "gapleft 10");
			serverToolBar.add(getSetDefaultButton(), "gapleft 10");			
		}
		return serverToolBar;
	}
	
	public JButton getAddButton() {
		if (addButton == null) {
			// The cast selects the Dimension overload of ToolbarButton's constructor for the null
			// argument. The button is made non-focusable so clicking it leaves keyboard focus
			// where it was, such as on the server list.
			addButton = new ToolbarButton((Dimension) null);
			addButton.setIcon(new PlusIcon(CursorIcons.scaleByDpi(16)));
			addButton.setText(Messages.getString("Add"));
			addButton.setFocusable(false);
		}
		return addButton;
	}
	
	public JButton getRemoveButton() {
		if (removeButton == null) {
			removeButton = new ToolbarButton((Dimension) null);
			removeButton.setIcon(new TrashIcon(CursorIcons.scaleByDpi(16)));
			removeButton.setText(Messages.getString("Remove"));
			removeButton.setFocusable(false);
		}
		return removeButton;
	}
	
	public JButton getSetDefaultButton() {
		if (setDefaultButton == null) {
			setDefaultButton = new ToolbarButton((Dimension) null);
			setDefaultButton.setIcon(new AddFavoriteIcon(CursorIcons.scaleByDpi(16)));
			setDefaultButton.setText(LabelBundle.lookup.getString("SetDefault"));
			setDefaultButton.setFocusable(false);
		}
		return setDefaultButton;
	}
	
	public JButton getEditButton() {
		if (editButton == null) {
			editButton = new ToolbarButton((Dimension) null);
			editButton.setText(Messages.getString("Edit"));
			editButton.setIcon(new SettingsIcon(CursorIcons.scaleByDpi(16)));
			editButton.setFocusable(false);
		}
		return editButton;
	}
}
