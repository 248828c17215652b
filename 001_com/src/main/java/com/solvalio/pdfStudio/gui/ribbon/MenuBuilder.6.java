package com.solvalio.pdfStudio.gui.ribbon;
import com.jidesoft.swing.DefaultOverlayable;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.CloseIcon2;
import com.solvalio.org.pushingpixels.flamingo.api.common.CommandToggleButtonGroup;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleMenuButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import com.solvalio.errors.ExceptionHandler;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.gui.CommandIds;
import com.solvalio.pdfStudio.gui.CommentExportPanel;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.ProfileItem;
import com.solvalio.pdfStudio.gui.ViewerHost;
import com.solvalio.pdfStudio.ui2.MenuComponentHolder;
import com.solvalio.pdfStudio.names.DisplayNames;
import com.solvalio.pdfStudio.scan.ScanProfileList;
import com.solvalio.pdfStudio.scan.ScanProfileStore;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.ScannerSupport;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Builds the scan menus for the ribbon popup and the classic menu bar. Each scan menu is built
 * once and cached in the caller's map under "ScanDefault".
 */
public class MenuBuilder implements CommandIds {
	/**
	 * Returns a callback that builds the scan popup on first use and returns the cached popup
	 * after that. Toggle selection reflects the scan source read at that first build.
	 */
	public static PopupPanelCallback createScanPopupCallback(final DocumentActions host,
			final HashMap<String, JCommandPopupMenu> menuMap) {
		PopupPanelCallback scanCallback = new PopupPanelCallback() {
			@Override
			public JPopupPanel getPopupPanel(JCommandButton command) {
				boolean flag = false;
				// Later calls skip the build, so scanners or profiles that change afterwards do
				// not show until the map entry is removed.
				if (menuMap.get("ScanDefault") == null) {
					JCommandPopupMenu menu = new JCommandPopupMenu();

					menu.setPaintGutterBgSep(false);
					CommandToggleButtonGroup group = new CommandToggleButtonGroup();
					// The group keeps one source selected at all times once one is chosen.
					group.setAllowsClearingSelection(false);

					// Each source item is marked selected when this stored scan source matches its
					// key.
					String currentItem = host.getDocumentOptions().getScanSource();

					if (ScannerSupport.isIcaAvailable()) {
						JCommandToggleMenuButton item = new JCommandToggleMenuButton(
								LabelBundle.lookup.get("ScanPDF") + " (ICA)");

						// ICA and WIA share one action command, so the host cannot tell them apart
						// by command alone.
						item.getActionModel().setActionCommand("ScanWIAICA");
						item.addActionListener(host);

						item.getActionModel().setSelected(ColorUtil.matches(currentItem, "ScanWIAICA"));
						group.add(item);

						menu.addMenuButton(item);
						// Set when at least one source item is present; it decides whether a
						// separator goes above the profile entries.
						flag = true;
					}

					if (ScannerSupport.isWiaAvailable()) {
						JCommandToggleMenuButton item = new JCommandToggleMenuButton(
								LabelBundle.lookup.get("ScanPDF") + " (WIA)");

						item.getActionModel().setActionCommand("ScanWIAICA");
						item.addActionListener(host);

						item.getActionModel().setSelected(ColorUtil.matches(currentItem, "ScanWIAICA"));
						group.add(item);

						menu.addMenuButton(item);
						flag = true;
					}

					if (ScannerSupport.isSaneAvailable()) {
						// sane direct
						JCommandToggleMenuButton item = new JCommandToggleMenuButton(
								LabelBundle.lookup.get("ScanPDF") + " (Sane Direct)");

						// The action command and the selection key differ here: "ScanDirect" is
						// sent, but selection is matched against "ScanSaneJNI".
						item.getActionModel().setActionCommand("ScanDirect");
						item.addActionListener(host);

						item.getActionModel().setSelected(ColorUtil.matches(currentItem, "ScanSaneJNI"));
						group.add(item);

						menu.addMenuButton(item);
						flag = true;
						// sane daemon
						JCommandToggleMenuButton item2 = new JCommandToggleMenuButton(
								LabelBundle.lookup.get("ScanPDF") + " (Sane Daemon)");

						item2.getActionModel().setActionCommand("ScanDaemon");
						item2.addActionListener(host);

						item2.getActionModel().setSelected(ColorUtil.matches(currentItem, "ScanSaneDaemon"));
						group.add(item2);

						// The daemon item does not set flag itself; the direct item in the same
						// block already did.
						menu.addMenuButton(item2);
					}

					if (ScannerSupport.isTwainAvailable()) {
						JCommandToggleMenuButton item = new JCommandToggleMenuButton(
								LabelBundle.lookup.get("ScanPDF") + " (Twain)");

						item.getActionModel().setActionCommand("ScanTwain");
						item.addActionListener(host);

						item.getActionModel().setSelected(ColorUtil.matches(currentItem, "ScanTwain"));
						group.add(item);

						menu.addMenuButton(item);
						flag = true;
					}

					// A lone source item is dropped, and the profiles then follow with no
					// separator. For example, with only Twain available, its item is removed. Sane
					// always adds two items, so it is never dropped.
					if (menu.getMenuComponents().size() == 1) {
						menu.removeMenuButton(menu.getMenuComponents().get(0));
						flag = false;
					}

					if (ScannerSupport.isWiaAvailable() || ScannerSupport.isIcaAvailable()) {
						try {
							Vector<ProfileItem> vector = ScanProfileStore.loadProfiles();
							// Tracks whether this block has added its separator, so it is added
							// once, before the first visible profile. It is local to this block,
							// so the Sane profiles below add their own.
							boolean added = false;
							Iterator<ProfileItem> iterator = vector.iterator();
							while (iterator.hasNext()) {
								ProfileItem item = iterator.next();

								if (item.isShowOnMenu()) {
									if (added == false && flag) {
										menu.addMenuSeparator();
										added = true;
									}

									JCommandMenuButton menuItem = new JCommandMenuButton(item.toString());
									menuItem.addActionListener(host);
									menuItem.getActionModel().setActionCommand("ScanProfile");
									// The listener reads the chosen profile from this client
									// property.
									menuItem.putClientProperty("ScanProfile", item);

									menu.addMenuButton(menuItem);
								}
							}
						} catch (Exception e) {
							ExceptionHandler.handle(e);
						}
					}

					if (ScannerSupport.isSaneAvailable()) {
						List<ProfileItem> profilesList = ScanProfileList.getProfiles();

						boolean added = false;
						Iterator<ProfileItem> iterator = profilesList.iterator();
						while (iterator.hasNext()) {
							ProfileItem item = iterator.next();

							if (item.isShowOnMenu()) {
								if (added == false && flag) {
									menu.addMenuSeparator();
									added = true;
								}

								JCommandMenuButton menuItem = new JCommandMenuButton(item.toString());
								menuItem.addActionListener(host);
								menuItem.getActionModel().setActionCommand("ScanProfile");
								menuItem.putClientProperty("ScanProfile", item);

								menu.addMenuButton(menuItem);
							}
						}
					}
					// Cached even when empty, for example when no scanner is available.
					menuMap.put("ScanDefault", menu);
				}
				return menuMap.get("ScanDefault");
			}
		};

		return scanCallback;
	}

	/**
	 * Plain menu variant: each item notifies both the host and the extra listener. There is no
	 * selection state, and a lone source item is kept rather than removed.
	 */
	private static void addScanMenuItems(JMenuItem scanMenu, final DocumentActions host, ActionListener listener) {
		boolean flag = false;
		if (ScannerSupport.isIcaAvailable()) {
			JMenuItem item = new JMenuItem(LabelBundle.lookup.get("ScanPDF") + " (ICA)"); //$NON-NLS-1$ //$NON-NLS-2$

			item.setActionCommand("ScanWIAICA");
			item.addActionListener(host);
			item.addActionListener(listener);

			scanMenu.add(item);
			flag = true;
		}

		if (ScannerSupport.isWiaAvailable()) {
			JMenuItem item = new JMenuItem(LabelBundle.lookup.get("ScanPDF") + " (WIA)"); //$NON-NLS-1$ //$NON-NLS-2$

			item.setActionCommand("ScanWIAICA");
			item.addActionListener(host);
			item.addActionListener(listener);

			scanMenu.add(item);
			flag = true;
		}

		if (ScannerSupport.isSaneAvailable()) {
			// sane direct
			JMenuItem item = new JMenuItem(LabelBundle.lookup.get("ScanPDF") + " (Sane Direct)"); //$NON-NLS-1$ //$NON-NLS-2$

			item.setActionCommand("ScanDirect");
			item.addActionListener(host);
			item.addActionListener(listener);

			scanMenu.add(item);
			flag = true;
			// sane daemon
			item = new JMenuItem(LabelBundle.lookup.get("ScanPDF") + " (Sane Daemon)"); //$NON-NLS-1$ //$NON-NLS-2$

			item.setActionCommand("ScanDaemon");
			item.addActionListener(host);
			item.addActionListener(listener);

			scanMenu.add(item);
		}

		if (ScannerSupport.isTwainAvailable()) {
			JMenuItem item = new JMenuItem(LabelBundle.lookup.get("ScanPDF") + " (Twain)"); //$NON-NLS-1$ //$NON-NLS-2$

			item.setActionCommand("ScanTwain");
			item.addActionListener(host);
			item.addActionListener(listener);

			scanMenu.add(item);
			flag = true;
		}

		// Profiles from the store are listed only when WIA or ICA is present. Sane profiles come
		// from a separate list below.
		if (ScannerSupport.isWiaAvailable() || ScannerSupport.isIcaAvailable()) {
			try {
				Vector<ProfileItem> vector = ScanProfileStore.loadProfiles();
				boolean added = false;
				Iterator<ProfileItem> iterator = vector.iterator();
				while (iterator.hasNext()) {
					ProfileItem item = iterator.next();

					if (item.isShowOnMenu()) {
						if (added == false && flag) {
							// Added only before the first visible profile, and only when a source
							// item exists above it.
							scanMenu.add(new JPopupMenu.Separator());
							added = true;
						}

						JMenuItem menuItem = new JMenuItem(item.toString());
						menuItem.addActionListener(host);
						menuItem.addActionListener(listener);
						menuItem.setActionCommand("ScanProfile");
						menuItem.putClientProperty("ScanProfile", item);

						scanMenu.add(menuItem);
					}
				}
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}

		if (ScannerSupport.isSaneAvailable()) {
			List<ProfileItem> profilesList = ScanProfileList.getProfiles();

			boolean added = false;
			Iterator<ProfileItem> iterator = profilesList.iterator();
			while (iterator.hasNext()) {
				ProfileItem item = iterator.next();

				if (item.isShowOnMenu()) {
					if (added == false && flag) {
						scanMenu.add(new JPopupMenu.Separator());
						added = true;
					}

					JMenuItem menuItem = new JMenuItem(item.toString());
					menuItem.addActionListener(host);
					menuItem.addActionListener(listener);
					menuItem.setActionCommand("ScanProfile");
					menuItem.putClientProperty("ScanProfile", item);

					scanMenu.add(menuItem);
				}
			}

		}
	}

	/*
	 * A clearable text field is implemented with an Overlayable that combines a
	 * JLabel and the given
	 * JTextField. The JLabel is displayed to the far right of the text field.
	 */
	public static DefaultOverlayable createClearableField(final JTextField searchField, final boolean transferFocus) {

		// The icon size starts at 16 and is scaled by DPI. It is gray at rest and takes the theme
		// icon color while hovered.
		final JLabel clearLabel = new JLabel(new CloseIcon2(CursorIcons.scaleByDpi(16), Color.GRAY));
		clearLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseEntered(MouseEvent e) {
				clearLabel.setIcon(new CloseIcon2(CursorIcons.scaleByDpi(16), BaseIcon.iconColor));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				clearLabel.setIcon(new CloseIcon2(CursorIcons.scaleByDpi(16), Color.GRAY));
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				// Clears the text before any focus change or synthetic Enter, so listeners see an
				// empty field.
				searchField.setText(""); //$NON-NLS-1$
				if (transferFocus) {
					searchField.transferFocus();
				}
				// Simulate an Enter key press for the field's CommentExportPanel listeners
				for (KeyListener keyListener : searchField.getKeyListeners()) {
					// Only CommentExportPanel listeners get the synthetic Enter; other key
					// listeners on the field are not called. The event is passed straight to the
					// listener, not posted to the event queue.
					if (keyListener instanceof CommentExportPanel) {
						keyListener.keyPressed(new KeyEvent(searchField /* source */, 0, 0, 0, KeyEvent.VK_ENTER, '\n'));
					}
				}

			}
		});

		// The label is overlaid on the east edge of the field.
		DefaultOverlayable search = new DefaultOverlayable(searchField, clearLabel,
				SwingConstants.EAST);

		return search;
	}

	/**
	 * Maps a name written without spaces to its spaced display form. The patterns are tried in
	 * order and the first match wins. For example, if a pattern were "Foo Bar", a name matching
	 * "FooBar" would return "Foo Bar". A name matching none is returned unchanged.
	 */
	public static String resolveDisplayName(String originalName) {

		if (ColorUtil.matches(originalName, DisplayNames.PATTERN_1.replace(" ", ""))) //$NON-NLS-1$
			return DisplayNames.PATTERN_1;
		if (ColorUtil.matches(originalName, DisplayNames.PATTERN_2.replace(" ", ""))) //$NON-NLS-1$
			return DisplayNames.PATTERN_2;
		if (ColorUtil.matches(originalName, DisplayNames.PATTERN_3.replace(" ", ""))) //$NON-NLS-1$
			return DisplayNames.PATTERN_3;
		if (ColorUtil.matches(originalName, DisplayNames.PATTERN_4.replace(" ", ""))) //$NON-NLS-1$
			return DisplayNames.PATTERN_4;
		if (ColorUtil.matches(originalName, DisplayNames.PATTERN_5.replace(" ", ""))) //$NON-NLS-1$
			return DisplayNames.PATTERN_5;
		if (ColorUtil.matches(originalName, DisplayNames.PATTERN_6.replace(" ", ""))) //$NON-NLS-1$
			return DisplayNames.PATTERN_6;
		if (ColorUtil.matches(originalName, DisplayNames.PATTERN_7.replace(" ", ""))) //$NON-NLS-1$
			return DisplayNames.PATTERN_7;
		if (ColorUtil.matches(originalName, DisplayNames.PATTERN_8.replace(" ", ""))) //$NON-NLS-1$
			return DisplayNames.PATTERN_8;
		if (ColorUtil.matches(originalName, DisplayNames.PATTERN_9.replace(" ", ""))) //$NON-NLS-1$
			return DisplayNames.PATTERN_9;
		return originalName;
	}

	/**
	 * Menu-bar counterpart of the scan popup callback, with the same item order, lone-item removal
	 * and separator rules. Its menu is cached in the shared map under "ScanDefault".
	 */
	static class ScanMenuProvider implements MenuComponentHolder {
		private HashMap<String, JMenu> menus;
		private DocumentActions host;

		public ScanMenuProvider(final DocumentActions host, final HashMap<String, JMenu> menuMap) {
			this.host = host;
			this.menus = menuMap;
		}

		@Override
		public JMenu getMenu() {
			boolean flag = false;

			if (menus.get("ScanDefault") == null) { //$NON-NLS-1$
				JMenu menu = new JMenu();
				// The group ties the items' selected state together, but plain JMenuItems show no
				// check mark.
				ButtonGroup group = new ButtonGroup();

				String currentItem = host.getDocumentOptions().getScanSource();

				if (ScannerSupport.isIcaAvailable()) {
					JMenuItem item = new JMenuItem(LabelBundle.lookup.get("ScanPDF") + " (ICA)"); //$NON-NLS-1$ //$NON-NLS-2$

					item.setActionCommand("ScanWIAICA");
					item.addActionListener(host);

					item.setSelected(ColorUtil.matches(currentItem, "ScanWIAICA"));
					group.add(item);

					menu.add(item);
					flag = true;
				}

				if (ScannerSupport.isWiaAvailable()) {
					JMenuItem item = new JMenuItem(LabelBundle.lookup.get("ScanPDF") + " (WIA)"); //$NON-NLS-1$ //$NON-NLS-2$

					item.setActionCommand("ScanWIAICA");
					item.addActionListener(host);

					item.setSelected(ColorUtil.matches(currentItem, "ScanWIAICA"));
					group.add(item);

					menu.add(item);
					flag = true;
				}

				if (ScannerSupport.isSaneAvailable()) {
					// sane direct
					JMenuItem item = new JMenuItem(LabelBundle.lookup.get("ScanPDF") + " (Sane Direct)"); //$NON-NLS-1$ //$NON-NLS-2$

					item.setActionCommand("ScanDirect");
					item.addActionListener(host);

					item.setSelected(ColorUtil.matches(currentItem, "ScanSaneJNI"));
					group.add(item);

					menu.add(item);
					flag = true;
					// sane daemon
					JMenuItem item2 = new JMenuItem(LabelBundle.lookup.get("ScanPDF") + " (Sane Daemon)"); //$NON-NLS-1$ //$NON-NLS-2$

					item2.setActionCommand("ScanDaemon");
					item2.addActionListener(host);

					item2.setSelected(ColorUtil.matches(currentItem, "ScanSaneDaemon"));
					group.add(item2);

					menu.add(item2);
				}

				if (ScannerSupport.isTwainAvailable()) {
					JMenuItem item = new JMenuItem(LabelBundle.lookup.get("ScanPDF") + " (Twain)"); //$NON-NLS-1$ //$NON-NLS-2$

					item.setActionCommand("ScanTwain");
					item.addActionListener(host);

					item.setSelected(ColorUtil.matches(currentItem, "ScanTwain"));
					group.add(item);

					menu.add(item);
					flag = true;
				}

				// Runs before any profiles are added, so the only component is the single source
				// item.
				if (menu.getMenuComponents().length == 1) {
					menu.remove(menu.getMenuComponent(0));
					flag = false;
				}

				if (ScannerSupport.isWiaAvailable() || ScannerSupport.isIcaAvailable()) {
					try {
						// A load failure is reported, and the menu keeps the items added so far.
						Vector vector = ScanProfileStore.loadProfiles();
						boolean added = false;
						Iterator iterator = vector.iterator();
						while (iterator.hasNext()) {
							ProfileItem item = (ProfileItem) iterator.next();

							if (item.isShowOnMenu()) {
								if (added == false && flag) {
									menu.addSeparator();
									added = true;
								}

								JMenuItem menuItem = new JMenuItem(item.toString());
								menuItem.addActionListener(host);
								menuItem.setActionCommand("ScanProfile");
								menuItem.putClientProperty("ScanProfile", item);

								menu.add(menuItem);
							}
						}
					} catch (Exception e) {
						ExceptionHandler.handle(e);
					}
				}

				if (ScannerSupport.isSaneAvailable()) {
					List<ProfileItem> profilesList = ScanProfileList.getProfiles();

					boolean added = false;
					Iterator<ProfileItem> iterator = profilesList.iterator();
					while (iterator.hasNext()) {
						ProfileItem item = iterator.next();

						if (item.isShowOnMenu()) {
							if (added == false && flag) {
								menu.addSeparator();
								added = true;
							}

							JMenuItem menuItem = new JMenuItem(item.toString());
							menuItem.addActionListener(host);
							menuItem.setActionCommand("ScanProfile");
							menuItem.putClientProperty("ScanProfile", item);

							menu.add(menuItem);
						}
					}

				}
				// Later calls return this menu as built, with the selection read at build time.
				menus.put("ScanDefault", menu);
			}
			return menus.get("ScanDefault");
		}
	}

	/**
	 * Builds and caches the print submenu under "Print". Every item sends its command to the
	 * viewer.
	 */
	static class PrintMenuProvider implements MenuComponentHolder {
		private HashMap<String, JMenu> menus;
		private DocumentTabController viewer;
		/**
		 * These fields hold the items built on first use and stay null until getMenu runs.
		 */
		private JMenuItem printStudioItem = null;
		private JMenuItem printNativeItem = null;
		private JSeparator separator = null;
		private JMenuItem printAllItem = null;

		public PrintMenuProvider(DocumentTabController viewer, HashMap<String, JMenu> menuMap) {
			this.viewer = viewer;
			this.menus = menuMap;
		}

		@Override
		public JMenu getMenu() {

			if (menus.get("Print") == null) {
				JMenu menu = new JMenu();

				printStudioItem = new JMenuItem(LabelBundle.lookup.get("PrintStudio")); //$NON-NLS-1$
				printStudioItem.setActionCommand("PrintStudio"); //$NON-NLS-1$
				printStudioItem.addActionListener(viewer);

				menu.add(printStudioItem);

				// The native print label depends on the platform, but the command is "PrintNative"
				// either way.
				printNativeItem = new JMenuItem(
						LabelBundle.lookup.get(Platform.isWindows() ? "PrintWindows" : "PrintLinux")); //$NON-NLS-1$ //$NON-NLS-2$

				printNativeItem.setActionCommand("PrintNative"); //$NON-NLS-1$
				printNativeItem.addActionListener(viewer);

				menu.add(printNativeItem);

				// Separates the per-document print items from print all.
				separator = new JSeparator();

				printAllItem = new JMenuItem(LabelBundle.lookup.get("PrintAll")); //$NON-NLS-1$
				printAllItem.setActionCommand("PrintAll"); //$NON-NLS-1$
				printAllItem.addActionListener(viewer);

				menu.add(separator);
				menu.add(printAllItem);

				menus.put("Print", menu);
			}
			return menus.get("Print");

		}
	}

	/**
	 * The viewer must also be a DocumentActions, or the cast below throws ClassCastException.
	 */
	public static SignatureStampBand createScanBand(ViewerHost viewer, JRibbonBand scanSignature) {
		SignatureStampBand band = new SignatureStampBand(viewer, scanSignature);
		// The gallery is initialized before it is refreshed.
		band.initGallery();
		band.refreshGallery();
		((DocumentActions) viewer).getContentEditItems().add(band);
		// Returned already registered among the host's content edit items.
		return band;
	}
}
