package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.icons.CheckIcon;
import com.solvalio.common.system.UserInfo;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleMenuButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback;
import com.solvalio.pdf.TimestampServer;
import com.solvalio.pdf.xfa.text.AppearanceStream;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.pdfStudio.gui.CommandIds;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.ToolbarIcon;
import com.solvalio.pdfStudio.gui.ViewerHost;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.ui2.TreeItemNode;
import com.solvalio.pdfStudio.util.DocumentImporter;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.StampAppearance;
import com.solvalio.pdfStudio.util.StampEntry;
import com.solvalio.pdfStudio.util.TimestampServerStore;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.support.ErrorLog;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.StampIcon;
import com.solvalio.mb.icons.UserIcon;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;

public class MenuBuilder implements CommandIds{
	public static HashMap<String, String> actionLabels;
	public static HashMap<String, BaseIcon> icons;
	public static HashMap<String, Vector<String>> customMenuItems;
	
	private static final CheckIcon activeIcon;
	private static final EmptyResizableIcon blankIcon;
	
	/**
	 * Adds the named action sequences, followed by the fixed commands registered for the given type.
	 */
	public static void addGroupItems(JMenuItem menu, String type, DocumentActions documentActions, ActionListener actionListener) {
		boolean actionsFound = false;
		ArrayList<ActionSequence> actions = documentActions.getDocumentOptions().getActionSequences();
		if (actions != null) {
			for (int q = 0; q < actions.size(); ++q) {
				ActionSequence action = (ActionSequence) actions.get(q);
				// Sequences without a name are skipped and do not count towards the separator.
				if (action.getName() != null) {
					actionsFound = true;
					JMenuItem item = createStampMenuItem(action.getName(), type, documentActions, action, actionListener);
					menu.add(item);
				}
			}
		}
		// The separator is added only when at least one named sequence comes before the fixed
		// commands, so it never leads the menu.
		if (actionsFound) {
			JPopupMenu.Separator separator = new JPopupMenu.Separator();
			menu.add(separator);
		}
		// Every type passed in needs an entry in customMenuItems. A missing entry gives null here,
		// and the loop throws a NullPointerException.
		Vector<String> items = customMenuItems.get(type);
		for (String item : items) {
			JMenuItem jitem = new JMenuItem(actionLabels.get(item), icons.get(item));
			jitem.addActionListener(documentActions);
			jitem.addActionListener(actionListener);
			jitem.setActionCommand(item);
			menu.add(jitem);
		}
	}
	
	/**
	 * Menu button whose action command is the type followed by the label.
	 */
	private static JCommandMenuButton createMenuButton(String menu, String type, ActionListener actionListener) {
		JCommandMenuButton item = new JCommandMenuButton(menu, new EmptyResizableIcon(16));
		item.addActionListener(actionListener);
		// The command joins type and label with no delimiter. Type "A" with label "B" gives "AB",
		// so different type and label pairs can produce the same command.
		item.getActionModel().setActionCommand(type + menu);
		return item;
	}
	
	private static JMenuItem createMenuItem(String menu, String type, ActionListener documentActions, ActionListener actionListener) {
		JMenuItem item = new JMenuItem(menu, new EmptyResizableIcon(16));
		item.addActionListener(documentActions);
		item.addActionListener(actionListener);
		item.setActionCommand(type + menu);
		return item;
	}
	
	private static JCommandToggleMenuButton createToggleMenuButton(String menu, String type, ActionListener actionListener, ActionSequence action) {
		JCommandToggleMenuButton item = new JCommandToggleMenuButton(menu);
		item.addActionListener(actionListener);
		item.getActionModel().setActionCommand(type + menu);
		// The sequence is stored with the type string as the client-property key, so a listener
		// must look it up with that same type.
		item.putClientProperty(type, action);
		return item;
	}
	
	private static JMenuItem createStampMenuItem(String menu, String type, ActionListener documentActions, ActionSequence action, ActionListener actionListener) {
		JMenuItem item = new JMenuItem(menu);
		item.addActionListener(documentActions);
		item.addActionListener(actionListener);
		item.setActionCommand(type + menu);
		// Same keying as the toggle button: the type string is the client-property key for the
		// sequence.
		item.putClientProperty(type, action);
		return item;
	}
	
	/** 
	 * Ribbon Bar Printing Menu
	 */
	private static PopupPanelCallback createPrintPopup(final DocumentTabController controller, final HashMap<String, JCommandPopupMenu> printPopups) {
		PopupPanelCallback printPopupCallback = new PopupPanelCallback() {
			@Override
			public JPopupPanel getPopupPanel(JCommandButton commandButton) {
				// The menu is built only on the first request and stored under "Print" in the
				// shared map; later openings reuse that same menu.
				if (printPopups.get("Print") == null) {
					JCommandPopupMenu menu = new JCommandPopupMenu();
					JCommandMenuButton item = new JCommandMenuButton(LabelBundle.labels.getString("PrintStudio"));
					item.getActionModel().setActionCommand("PrintStudio");
					item.addActionListener(controller);
					menu.addMenuButton(item);
					item = new JCommandMenuButton(LabelBundle.labels.getString(Platform.isWindows() ? "PrintWindows" : (Platform.isMac() ? "PrintMac" : "PrintLinux")));
					item.setHorizontalAlignment(SwingConstants.RIGHT);
					item.getActionModel().setActionCommand("PrintNative");
					item.addActionListener(controller);
					menu.addMenuButton(item);

					menu.addMenuSeparator();

					item = new JCommandMenuButton(LabelBundle.labels.getString("PrintAll"));
					item.setHorizontalAlignment(SwingConstants.RIGHT);
					item.getActionModel().setActionCommand("PrintAll");
					item.addActionListener(controller);
					menu.addMenuButton(item);
					printPopups.put("Print", menu);
				}
				
				((JCommandMenuButton)((JCommandPopupMenu)printPopups.get("Print")).getMenuComponents().get(0)).setIcon(controller.getDocumentOptions().isStudioPrintDefault() ? activeIcon : blankIcon);
				((JCommandMenuButton)((JCommandPopupMenu)printPopups.get("Print")).getMenuComponents().get(1)).setIcon(controller.getDocumentOptions().isStudioPrintDefault() ? blankIcon : activeIcon);
				((JCommandMenuButton)((JCommandPopupMenu)printPopups.get("Print")).getMenuComponents().get(3)).setIcon(blankIcon);
				
				// "Print All" and its separator only apply when more than one document is open
				((Component) ((JCommandPopupMenu)printPopups.get("Print")).getMenuComponents().get(3)).setVisible(controller.getAppSettings().getOpenDocumentCount() > 1);
				((Component) ((JCommandPopupMenu)printPopups.get("Print")).getMenuComponents().get(2)).setVisible(controller.getAppSettings().getOpenDocumentCount() > 1);
				
				return (JPopupPanel)printPopups.get("Print");
			}		
		};
		
		return printPopupCallback;
	}

	/**
	 * Classic Menu Print
	 */
	private static void addPrintItems(JMenuItem menu, final ViewerHost viewerHost, ActionListener actionListener) {
		JMenuItem printItem = new JMenuItem(LabelBundle.labels.getString("PrintStudio"));
		printItem.setActionCommand("PrintStudio");
		printItem.addActionListener(viewerHost);
		printItem.addActionListener(actionListener);
		menu.add(printItem);
		
		JMenuItem printNativeItem = new JMenuItem(LabelBundle.labels.getString(Platform.isWindows() ? "PrintWindows" : (Platform.isMac() ? "PrintMac" : "PrintLinux")));
		printNativeItem.setActionCommand("PrintNative");
		printNativeItem.addActionListener(viewerHost);
		printNativeItem.addActionListener(actionListener);
		menu.add(printNativeItem);
		
		JPopupMenu.Separator separator = new JPopupMenu.Separator();
		menu.add(separator);

		final JMenuItem printAllItem = new JMenuItem(LabelBundle.labels.getString("PrintAll"));
		printAllItem.setActionCommand("PrintAll");
		printAllItem.addActionListener(viewerHost);
		printAllItem.addActionListener(actionListener);
		menu.add(printAllItem);
		
		((JMenu)menu).addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				// "Print All" and its separator are shown only when more than one document is
				// open.
				printAllItem.setVisible(viewerHost.getAppSettings().getOpenDocumentCount() > 1);
				separator.setVisible(viewerHost.getAppSettings().getOpenDocumentCount() > 1);
			}
			@Override
			public void menuDeselected(MenuEvent e) {}
			@Override
			public void menuCanceled(MenuEvent e) {}
		});
		
	}
	
	/**
	 * Ribbon Bar Save As Filters
	 */
	private static PopupPanelCallback createSaveAsPopup(final DocumentTabController controller, final HashMap<String, JCommandPopupMenu> saveAsPopups) {
		PopupPanelCallback printPopupCallback = new PopupPanelCallback() {
			@Override
			public JPopupPanel getPopupPanel(JCommandButton commandButton) {
				if (saveAsPopups.get("SaveAs") == null) {
					JCommandPopupMenu menu = new JCommandPopupMenu();
					// This is a header row with no action listener, so clicking it runs no
					// command. It is shown bold, italic and selected.
					JCommandMenuButton item = new JCommandMenuButton(LabelBundle.labels.getString("SaveAsFileType"));
					item.setFont(item.getFont().deriveFont(Font.BOLD | Font.ITALIC));
					item.putClientProperty("flamingo.internal.commandButton.ui.dontDisposePopups", Boolean.TRUE);
					item.getActionModel().setSelected(true);
					item.setFocusable(false);
					item.putClientProperty("flamingo.internal.commandButtonLayoutManagerMedium.forceIcon", false);
					menu.addMenuButton(item);
					
					menu.addMenuSeparator();
					
					FileFilter[] filters = null;
					// The export filters are used only when the settings are AppSettings that
					// report professional. Any other settings object falls back to the common
					// filters.
					if (controller.getSettingsStore().getSettings() instanceof AppSettings && ((AppSettings)controller.getSettingsStore().getSettings()).isProfessional()) 
						filters = DocumentImporter.getExportFilters();
					else
						filters = DocumentImporter.getCommonFilters();
					
					for (FileFilter filter : filters) {
						item = new JCommandMenuButton(filter.getDescription());
						item.getActionModel().setActionCommand("SaveAs");
						item.addActionListener(controller);
						// All filter items share the "SaveAs" command, so the chosen filter
						// travels in the "filter" client property.
						item.putClientProperty("filter", filter);
						menu.addMenuButton(item);
					}
					saveAsPopups.put("SaveAs", menu);
				}
				
				return (JPopupPanel)saveAsPopups.get("SaveAs");
			}	
		};
		
		return printPopupCallback;
	}
	
	/**
	 * Classic Menu Save As Filters
	 */
	private static void addSaveAsItems(JMenuItem menu, final ViewerHost viewerHost, ActionListener actionListener) {
		JMenuItem item = new JMenuItem(LabelBundle.labels.getString("SaveAsFileType"));
		item.setFont(item.getFont().deriveFont(Font.BOLD | Font.ITALIC));
		item.setSelected(true);
		item.setFocusable(false);
		menu.add(item);
		
		menu.add(new JPopupMenu.Separator());
		
		FileFilter[] filters = null;
		// Same rule as the ribbon popup: export filters only for professional AppSettings, common
		// filters otherwise.
		if (viewerHost.getSettingsStore().getSettings() instanceof AppSettings && ((AppSettings)viewerHost.getSettingsStore().getSettings()).isProfessional()) 
			filters = DocumentImporter.getExportFilters();
		else
			filters = DocumentImporter.getCommonFilters();
		
		for (FileFilter filter : filters) {
			item = new JMenuItem(filter.getDescription());
			item.setActionCommand("SaveAs");
			item.addActionListener(viewerHost);
			item.addActionListener(actionListener);
			item.putClientProperty("filter", filter);
			menu.add(item);
		}
	}

	/**
	 * Classic Menu Stamps
	 */
	@SuppressWarnings("rawtypes")
	private static void addStampItems(JMenuItem menu, final ViewerHost viewerHost, ActionListener actionListener) 
	{
		JMenuItem textStampItem = new JMenuItem(LabelBundle.labels.getString("CreateTextStamp"), new EmptyResizableIcon(16));
		JMenuItem imageStampItem = new JMenuItem(LabelBundle.labels.getString("CreateImageStamp"), new EmptyResizableIcon(16));
		JMenuItem pdfStampItem = new JMenuItem(LabelBundle.labels.getString("CreatePDFStamp"), new EmptyResizableIcon(16));
		JMenuItem customStampItem = new JMenuItem(LabelBundle.labels.getString("CreateCustomStamp"), new EmptyResizableIcon(16));
		JMenuItem manageStampItem = new JMenuItem(LabelBundle.labels.getString("Manage"), new UserIcon(16, Boolean.FALSE));
		JMenuItem toolbarImageStamp = new JMenuItem(Localizer.AnnotationStrings.getString("Image"), new StampIcon(16));
		
		textStampItem.addActionListener(viewerHost);
		textStampItem.setActionCommand("CreateTextStamp");
		
		imageStampItem.addActionListener(viewerHost);
		imageStampItem.setActionCommand("CreateImageStamp");
		
		pdfStampItem.addActionListener(viewerHost);
		pdfStampItem.setActionCommand("CreatePDFStamp");
		
		customStampItem.addActionListener(viewerHost);
		customStampItem.setActionCommand("CreateCustomStamp");
		
		manageStampItem.addActionListener(viewerHost);
		manageStampItem.setActionCommand("ManageStamps");
		
		toolbarImageStamp.addActionListener(viewerHost);
		toolbarImageStamp.setActionCommand("Image");
		
		textStampItem.addActionListener(actionListener);
		imageStampItem.addActionListener(actionListener);
		pdfStampItem.addActionListener(actionListener);
		customStampItem.addActionListener(actionListener);
		manageStampItem.addActionListener(actionListener);
		toolbarImageStamp.addActionListener(actionListener);
		
		Enumeration children = ((TreeItemNode)viewerHost.getDocumentOptions().getStampTreeModel().getRoot()).children();
		// Each create and manage item is a single component instance, so it is added in only one
		// place. It goes in directly here when the stamp tree root has no children; otherwise it
		// goes in the loop below after the last child. With no children that loop never runs.
		if (!children.hasMoreElements()) {
			// There are no stamps: add the create items directly
			menu.add(textStampItem);
			menu.add(imageStampItem);
			menu.add(pdfStampItem);
			menu.add(customStampItem);
			menu.add(new JPopupMenu.Separator());
			menu.add(manageStampItem);
			menu.add(toolbarImageStamp);
		}
		
		// There are some stamps; the create items go into a submenu after the last one
		while (children.hasMoreElements()) {
			addStampEntries(menu, viewerHost, (TreeItemNode)children.nextElement(), actionListener);
			// This is true only after the last top-level node has been added, so the separator,
			// the "Create" submenu and the manage items close the menu once.
			if (!children.hasMoreElements()) {
				JMenu createMenu = new JMenu(LabelBundle.labels.getString("Create"));
				createMenu.setIcon(new UserIcon(16, Boolean.TRUE));
				createMenu.add(textStampItem);
				createMenu.add(imageStampItem);
				createMenu.add(pdfStampItem);
				createMenu.add(customStampItem);
				menu.add(new JPopupMenu.Separator());
				menu.add(createMenu);
				menu.add(manageStampItem);
				menu.add(toolbarImageStamp);
			}
		}
	}
	
	/**
	 * Adds a stamp item for a stamp node, or a submenu holding the children of a folder node.
	 */
	private static void addStampEntries(JMenuItem menu, ViewerHost viewerHost, TreeItemNode node, ActionListener actionListener) {
		// Every node's user object must be a StampEntry. This cast is outside the try, so any
		// other type throws here.
		StampEntry userObject = (StampEntry)node.getUserObject();
		if (userObject.isStamp()) {
			JMenuItem stampMenuItem = null;
			// With preview on, the stamp is rendered with sample values: the current time, the
			// user name and a counter of 1. Any exception, including a failed cast to
			// StampAppearance, is logged and a plain text item is used instead.
			if (viewerHost.getDocumentOptions().isStampPreviewEnabled()) {
				try {
					@SuppressWarnings("unchecked")
					Hashtable props = new Hashtable();
					props.put("Calendar", new GregorianCalendar());
					props.put("Author", UserInfo.getUserName());
					props.put("$counter", 1);
					AppearanceStream stampStream = ((StampAppearance)userObject).render(props, false);
					stampMenuItem = new ToolbarIcon(stampStream, props, (StampAppearance)userObject);
				} catch (Exception e) {
					ErrorLog.logException(e);
					stampMenuItem = new JMenuItem(userObject.getName(), new EmptyResizableIcon(16));
				}
			} else
				stampMenuItem = new JMenuItem(userObject.getName(), new EmptyResizableIcon(16));

			stampMenuItem.putClientProperty("RubberStampList", userObject);
			stampMenuItem.setActionCommand("CustomStamp");
			stampMenuItem.addActionListener(viewerHost);
			stampMenuItem.addActionListener(actionListener);
			stampMenuItem.setToolTipText(userObject.getName());
			menu.add(stampMenuItem);  // add the item to the parent menu
		} else if (TreeNodes.isHiddenNode(node)) {
			// hidden nodes get no submenu
		} else {  // add a menu to the parent
			// Folder nodes recurse into their children; an empty folder still yields an empty
			// submenu.
			JMenu menuItem = new JMenu(userObject.getName());
			menu.add(menuItem);  // add the menu to the parent menu;

			// add the stamps to the menuItem menu.
			Enumeration children = node.children();
			while (children.hasMoreElements())
				addStampEntries(menuItem, viewerHost, (TreeItemNode)children.nextElement(), actionListener);
		}
	}

	public static PopupPanelCallback createTimestampPopup(final ViewerHost viewerHost, final HashMap<String, JCommandPopupMenu> timestampPopups) {
		PopupPanelCallback printPopupCallback = new PopupPanelCallback() {
			@Override
			public JPopupPanel getPopupPanel(JCommandButton commandButton) {
				// The popup holds the server list read on its first opening. Servers added to the
				// store later do not appear while this cached entry remains in the map.
				if (timestampPopups.get("Timestamp") == null) {
					JCommandPopupMenu menu = new JCommandPopupMenu();
					menu.setPaintGutterBgSep(false);
					Vector<TimestampServer> servers = TimestampServerStore.getServers();
					for (TimestampServer server : servers) {
			            JCommandMenuButton item = new JCommandMenuButton(server.getDisplayName(), new EmptyResizableIcon(16));
						item.getActionModel().setActionCommand("Timestamp");
						item.addActionListener(viewerHost);
						item.putClientProperty("Timestamp", server);
						menu.addMenuButton(item);
			        }
					
					// The separator is added only when at least one server item comes before the
					// servers entry.
					if (servers.size() > 0)
						menu.addMenuSeparator();
					
					// The trailing "..." is appended here rather than taken from the label bundle.
					JCommandMenuButton item = new JCommandMenuButton(LabelBundle.labels.getString("TimestampServers")+"...", new EmptyResizableIcon(16));
					item.getActionModel().setActionCommand("TimestampServers");
					item.addActionListener(viewerHost);
					menu.addMenuButton(item);
					timestampPopups.put("Timestamp", menu);
				}
				return (JPopupPanel)timestampPopups.get("Timestamp");
			}
		};
		
		return printPopupCallback;
	}

	private static void addTimestampItems(JMenuItem menu, DocumentActions documentActions, ActionListener actionListener) {
		// Unlike the ribbon popup, this reads the server list again on each call.
		Vector<TimestampServer> servers = TimestampServerStore.getServers();
		for (TimestampServer server : servers) {
            JMenuItem item = new JMenuItem(server.getDisplayName(), new EmptyResizableIcon(16));
			item.setActionCommand("Timestamp");
			item.addActionListener(documentActions);
			item.addActionListener(actionListener);
			item.putClientProperty("Timestamp", server);
			menu.add(item);
        }
		
		if (servers.size() > 0)
			menu.add(new JPopupMenu.Separator());
		
		JMenuItem item = new JMenuItem(LabelBundle.labels.getString("TimestampServers")+"...", new EmptyResizableIcon(16));
		item.setActionCommand("TimestampServers");
		item.addActionListener(documentActions);
		item.addActionListener(actionListener);
		menu.add(item);
	}
}
