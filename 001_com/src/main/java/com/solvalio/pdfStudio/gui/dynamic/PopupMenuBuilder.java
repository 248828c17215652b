/*
 * Fills Swing popup menus with action items that all report to one DocumentActions listener, which
 * tells them apart only by their action command strings. Each add method appends a fixed set of
 * command items; several also append the saved profiles from the listener's document options.
 * Those profiles go through addEntryItems, which puts them under one separator with a command made
 * of a prefix plus the profile name. Nothing is cleared first, so calling a method twice on the
 * same popup duplicates its items; the caller owns the popup and its section order.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.pdf.TimestampServer;
import com.solvalio.pdfStudio.dock.CommandIds;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.ProfileItem;
import com.solvalio.pdfStudio.gui.ribbon.MenuBuilder;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.SignHelper;
import com.solvalio.pdfStudio.util.TimestampServerStore;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PopupMenuBuilder {
	private final DocumentActions moListener;

	public PopupMenuBuilder(DocumentActions listener) {
		moListener = listener;
	}

	public void addTimestampSection(JPopupMenu popup) {
		addTimestampServers(popup, moListener);
	}

	/**
	 * Static so any ActionListener can receive the items. Every server item shares the Timestamp
	 * command, and the listener tells them apart by the TimestampServer stored under the Timestamp
	 * client property.
	 */
	public static void addTimestampServers(JPopupMenu popup, ActionListener listener) {
		for (TimestampServer server : TimestampServerStore.getServers()) {
			JMenuItem timestampServerItem = new JMenuItem(server.getDisplayName());
			timestampServerItem.setActionCommand("Timestamp");
			timestampServerItem.addActionListener(listener);
			timestampServerItem.putClientProperty("Timestamp", server);
			popup.add(timestampServerItem);
		}
		// Counts every component already in the popup, not only the servers just added, so a popup
		// with prior items gets a separator even with no servers; an empty popup with no servers
		// gets none.
		if (popup.getComponentCount() > 0) {
			popup.addSeparator();
		}
		
		// The manage entry is added last in every case, whatever the server list holds.
		JMenuItem manageTimestampServerItem = new JMenuItem(LabelBundle.lookup.getString("TimestampServers") + "...");
		manageTimestampServerItem.setActionCommand("TimestampServers");
		manageTimestampServerItem.addActionListener(listener);
		popup.add(manageTimestampServerItem);
	}

	public void addXodoSignItems(JPopupMenu popup) {
		JMenuItem xodoSignItem = new JMenuItem(MenuBuilder.actionLabels.get("XodoSignSign"));
		xodoSignItem.setActionCommand("XodoSignSign");
		xodoSignItem.addActionListener(moListener);
		popup.add(xodoSignItem);
		
		JMenuItem xodosignEmail = new JMenuItem(MenuBuilder.actionLabels.get("XodoSignEmail"));
		xodosignEmail.setActionCommand("XodoSignEmail");
		xodosignEmail.addActionListener(moListener);
		popup.add(xodosignEmail);
		
		// The logout entry is added only while the sign helper reports the user as not signed out.
		if (!SignHelper.isSignedOut()) {
			JMenuItem xodoSignLogoutItem = new JMenuItem(MenuBuilder.actionLabels.get("XodoSignLogout"));
			xodoSignLogoutItem.setActionCommand("XodoSignLogout");
			xodoSignLogoutItem.addActionListener(moListener);
			popup.add(xodoSignLogoutItem);
		}
	}

	public void addSplitItems(JPopupMenu popup) {
		JMenuItem customSplitItem = new JMenuItem(LabelBundle.lookup.getString("CustomSplit") + "...");
		// The custom split command is SplitDocument, while saved split profiles below use
		// CustomSplit as their command prefix.
		customSplitItem.setActionCommand("SplitDocument");
		customSplitItem.addActionListener(moListener);
		popup.add(customSplitItem);

		// split formats
		Vector<ProfileItem> entries = moListener.getDocumentOptions().getSplitProfiles();
		addEntryItems(popup, entries, "CustomSplit");
	}

	public void addCustomFormatItems(JPopupMenu popup) {
		JMenuItem customFormatItem = new JMenuItem(LabelBundle.lookup.getString("CreateCustomFormat") + "...");
		customFormatItem.setActionCommand("CustomFormat");
		customFormatItem.addActionListener(moListener);
		popup.add(customFormatItem);

		// custom format entries
		Vector<ProfileItem> entries = moListener.getDocumentOptions().getProfiles(CommandIds.CUSTOM_FORMAT);
		addEntryItems(popup, entries, "CustomFormat");
	}

	public void addBookmarkItems(JPopupMenu popup) {
		JMenuItem createBookmarkItem = new JMenuItem(MenuBuilder.actionLabels.get("CreateBookmark"));
		createBookmarkItem.setActionCommand("CreateBookmark");
		createBookmarkItem.addActionListener(moListener);
		popup.add(createBookmarkItem);

		JMenuItem autoCreateBookmarkItem = new JMenuItem(MenuBuilder.actionLabels.get("AutoCreateBookmark"));
		autoCreateBookmarkItem.setActionCommand("AutoCreateBookmark");
		autoCreateBookmarkItem.addActionListener(moListener);
		popup.add(autoCreateBookmarkItem);
	}

	public void addLinkItems(JPopupMenu popup) {
		JMenuItem createLinkItem = new JMenuItem(MenuBuilder.actionLabels.get("Link"));
		createLinkItem.setActionCommand("Link");
		createLinkItem.addActionListener(moListener);
		popup.add(createLinkItem);
		// Separates the manual link command from the automatic-create and remove-all commands.
		popup.addSeparator();

		JMenuItem autoCreateLinkItem = new JMenuItem(MenuBuilder.actionLabels.get("AutoCreateLink"));
		autoCreateLinkItem.setActionCommand("AutoCreateLink");
		autoCreateLinkItem.addActionListener(moListener);
		popup.add(autoCreateLinkItem);

		JMenuItem removeAllLinksItem = new JMenuItem(MenuBuilder.actionLabels.get("RemoveAllLinks"));
		removeAllLinksItem.setActionCommand("RemoveAllLinks");
		removeAllLinksItem.addActionListener(moListener);
		popup.add(removeAllLinksItem);
	}

	public void addTocItems(JPopupMenu popup) {
		JMenuItem createUsingTocItem = new JMenuItem(MenuBuilder.actionLabels.get("CreateTOC"));
		createUsingTocItem.setActionCommand("CreateTOC");
		createUsingTocItem.addActionListener(moListener);
		popup.add(createUsingTocItem);

		Vector<ProfileItem> entries = moListener.getDocumentOptions().getProfiles("CreateTOC");
		addEntryItems(popup, entries, "CreateTOC");
	}

	public void addHeaderItems(JPopupMenu popup) {
		JMenuItem headerItem = new JMenuItem(MenuBuilder.actionLabels.get("CustomHeader"));
		// The label key is CustomHeader but the command is HeaderCreate; saved header profiles use
		// CustomHeader as their prefix.
		headerItem.setActionCommand("HeaderCreate");
		headerItem.addActionListener(moListener);
		popup.add(headerItem);
		
		JMenuItem removeItem = new JMenuItem(MenuBuilder.actionLabels.get("HeaderRemove"));
		removeItem.setActionCommand("HeaderRemove");
		removeItem.addActionListener(moListener);
		popup.add(removeItem);

		Vector<ProfileItem> profile = moListener.getDocumentOptions().getHeaderProfiles();
		addEntryItems(popup, profile, "CustomHeader");
	}

	public void addWatermarkItems(JPopupMenu popup) {
		JMenuItem watermarkItem = new JMenuItem(MenuBuilder.actionLabels.get("CustomWatermark"));
		// The same pattern as headers: the command is WatermarkCreate, while saved profiles use
		// the CustomWatermark prefix.
		watermarkItem.setActionCommand("WatermarkCreate");
		watermarkItem.addActionListener(moListener);
		popup.add(watermarkItem);
		
		JMenuItem removeItem = new JMenuItem(MenuBuilder.actionLabels.get("WatermarkRemove"));
		removeItem.setActionCommand("WatermarkRemove");
		removeItem.addActionListener(moListener);
		popup.add(removeItem);
		
		Vector<ProfileItem> profile = moListener.getDocumentOptions().getWatermarkProfiles();
		addEntryItems(popup, profile, "CustomWatermark");
	}

	/**
	 * A null list adds nothing. Only profiles flagged for the menu that also have a name are
	 * added, and the separator is added just before the first such profile, so a list with none
	 * adds nothing. Example: profile A4 with prefix CustomFormat gets command CustomFormatA4.
	 */
	private void addEntryItems(JPopupMenu popup, Vector<ProfileItem> entries, String command) {
		if (entries == null)
			return;

		boolean hasAddedSep = false;
		for (ProfileItem entry : entries) {
			if (entry.isShowOnMenu() && entry.getName() != null) {
				if (!hasAddedSep) {
					popup.addSeparator();
					hasAddedSep = true;
				}

				JMenuItem item = new JMenuItem(entry.getName());
				item.setActionCommand(command + entry.getName());
				item.addActionListener(moListener);
				popup.add(item);
			}
		}
	}
}
