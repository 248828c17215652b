/*
 * Customizes the ribbon inside the preferences dialog. applySettings turns a loaded ActionSettings
 * tree of categories, groups and items into the editable ribbon tree and fills the list of
 * commands that can be added; the listeners it installs keep the add, remove, move, rename and
 * favorite buttons enabled only for selections they can act on. Import, export and restore are
 * routed through actionPerformed. Export zips customribbons.xml on a worker thread, while import
 * and restore both end by loading a ribbon file on the event thread and calling applySettings
 * again. The file dialogs and copyDefaultProfiles share the profiles directory under the settings
 * directory.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.ui.CategoryListRenderer;
import com.solvalio.pdf.ui.NamedTreeNode;
import com.solvalio.settings.ActionSettings;
import com.solvalio.mb.icons.AddFavoriteIcon;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.gui.ribbon.MenuBuilder;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.AppDirectories;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.InstallerUtil;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.pdfStudioViewer.options.RibbonCustomizer;
import com.solvalio.system.Logger;
import com.solvalio.tree.selection.RibbonTreeSelectionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class RibbonEditor extends RibbonCustomizer implements ActionListener {
	/**
	 * actionPerformed compares commands with ==, which matches because the constructor installs
	 * these same string constants on the buttons.
	 */
	private static final String importCommand = "CmdImport"; //$NON-NLS-1$
	private static final String exportCommand = "CmdExport"; //$NON-NLS-1$
	private static final String restoreCommand = "CmdRestore"; //$NON-NLS-1$
	private static final String profilesDirName = "profiles"; //$NON-NLS-1$
	/**
	 * Set at the end of the first applySettings call. Later calls, made after each import or
	 * restore, rebuild the models but skip adding listeners, so each tree and list listener is
	 * attached once.
	 */
	private boolean listenersInstalled;

	public RibbonEditor(PreferencesDialog2 dialog, ViewerController controller) {
		super(dialog, controller);
		
		ribbonPanel.getRibbonOptionPanel().setVisible(getController().getPreferences().isRibbonToolbars());
		
		ribbonPanel.getImportButton().addActionListener(this);
		ribbonPanel.getImportButton().setActionCommand(importCommand);
		
		ribbonPanel.getExportButton().addActionListener(this);
		ribbonPanel.getExportButton().setActionCommand(exportCommand);
		
		ribbonPanel.getRestoreButton().addActionListener(this);
		ribbonPanel.getRestoreButton().setActionCommand(restoreCommand);
	}
	
	@Override
	public void applySettings(ActionSettings rs) {
		// The root holds categories at level 1, groups at level 2 and buttons at level 3, so a
		// selected path has 2, 3 or 4 components; the listeners below rely on these numbers.
		DefaultMutableTreeNode rbnRoot = new DefaultMutableTreeNode(LabelBundle.lookup.getString("Favorites")); //$NON-NLS-1$
		try {

			// An absent Full attribute reads as false, and this checkbox gates the favorite,
			// delete group, new tab, new group and rename buttons in the selection listener.
			ribbonPanel.getFullRibbonCheckBox().setSelected(rs.getBoolean("Full", "true", "false", false)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// categories
			for (ActionSettings tbs : rs.getChildren()) {
				DefaultMutableTreeNode rc = new DefaultMutableTreeNode(tbs.getName());

				// groups
				for (ActionSettings gs : tbs.getChildren()) {
					Icon fvIcon = null;
					// Groups whose Fave attribute is true get an AddFavoriteIcon sized from 16
					// scaled by screen DPI; other groups get no icon.
					boolean isFav = gs.getBoolean("Fave", "true", "false", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					if (isFav) {
						fvIcon = new AddFavoriteIcon(CursorIcons.scaleByDpi(16));
					}

					NamedTreeNode rg = new NamedTreeNode(gs.getName(), fvIcon);

					// items
					for (ActionSettings is : gs.getChildren()) {
						String prop = MenuBuilder.resolveDisplayName(is.getName());
						Icon iconNormal = MenuBuilder.icons.get(prop);
						// Items whose display name has no icon are dropped. A customizable item is
						// kept only in the full edition or with professional settings; other items
						// are kept whenever they have an icon.
						if (iconNormal != null) { // just to make sure the resource exists
							if (StudioApp.isFullEdition() || getRibbonSettings().isProfessional() || 
									!MenuBuilder.isCustomizable(prop))
								rg.add(new DefaultMutableTreeNode(prop));
						}
					}

					rc.add(rg);
				}

				rbnRoot.add(rc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ribbonPanel.getRibbonTree().setModel(new DefaultTreeModel(rbnRoot));

		ribbonPanel.getRibbonTree().setSelectionModel(new RibbonTreeSelectionModel(ribbonPanel.getRibbonTree()));

		// A row height of 0 lets the renderer size each row, so rows follow the rendered size in
		// full screen or under display scaling.
		if (controller.isFullScreen() || Platform.getScaleFactor() != 1)
			ribbonPanel.getRibbonTree().setRowHeight(0);

		// getRowCount grows as rows expand, so this loop also reaches and expands the rows it
		// uncovers, opening every level.
		for (int i = 0; i < ribbonPanel.getRibbonTree().getRowCount(); ++i)
			ribbonPanel.getRibbonTree().expandRow(i);

		if (!listenersInstalled)
		ribbonPanel.getRibbonTree().addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				// Delete removes the selected buttons when the remove button is enabled, and
				// otherwise deletes the selected groups. Both reuse the handling of the matching
				// button command.
				if (ribbonPanel.getRemoveButton().isEnabled() &&  e.getKeyChar() == KeyEvent.VK_DELETE) {
					actionPerformed(new ActionEvent(ribbonPanel.getRibbonTree(), 0, "CmdRemove")); //$NON-NLS-1$
				} else if (ribbonPanel.getDeleteGroupButton().isEnabled() && e.getKeyChar() == KeyEvent.VK_DELETE) {
					actionPerformed(new ActionEvent(ribbonPanel.getRibbonTree(), 0, "DelRbnGrp")); //$NON-NLS-1$
				}
			}
			
		});
		
		if (!listenersInstalled)
		ribbonPanel.getRibbonTree().addTreeSelectionListener(new TreeSelectionListener() {

			@Override
			public void valueChanged(TreeSelectionEvent e) {
				TreePath [] paths = ribbonPanel.getRibbonTree().getSelectionPaths();
				
				// Adding needs at least one selected command and exactly one selected group (3
				// path components) or button (4). For a button, the commands go into its parent
				// group.
				ribbonPanel.getAddButton().setEnabled(ribbonPanel.getCommandList().getSelectedIndices().length > 0 &&
						paths != null && paths.length == 1 &&
						(paths[0].getPathCount() == 3 || paths[0].getPathCount() == 4));	// 3 group, 4 button
				
				// Each flag starts true only when something is selected and is narrowed per node.
				// groupSel stays true if no node is a button, buttonSel only if all are buttons,
				// and sameParent only if all share one parent.
				boolean groupSel = paths != null;
				boolean buttonSel = paths != null;
				boolean sameParent = paths != null;
				// children from the first selected node to the end of its parent
				int firstRemaining = 0;
				// index of the last selected node within its parent
				int lastIndex = 0;
				
				TreeNode parent = null;
				
				if (paths != null) {
					for (int i = 0; i < paths.length; ++i) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
						groupSel = groupSel && node.getLevel() != 3;
						buttonSel = buttonSel && node.getLevel() == 3;
						sameParent = sameParent && (parent == null || node.getParent() == parent);
												
						// Reassigned for every node, but the paths.length < 2 test makes it true
						// only for a single selected group while Full is on.
						ribbonPanel.getFavoriteButton().setEnabled(ribbonPanel.getFullRibbonCheckBox().isSelected() && node.getLevel() == 2 && paths.length < 2);
						
						parent = node.getParent();
						
						if (i == 0) {
							// Counts the children from the first selected node to the end of its
							// parent. For example, index 2 of 5 children gives 3.
							firstRemaining = parent.getChildCount() - parent.getIndex(node);
						}
						
						if (i == paths.length - 1) {
							lastIndex = parent.getIndex(node);
						}
					}
					
					// A group holds at most 9 buttons. With 7 in the group and 3 commands
					// selected, 7 + 3 = 10, which disables adding.
					if (ribbonPanel.getAddButton().isEnabled()) {
						TreeNode gp = paths[0].getPathCount() == 3 ? (TreeNode)paths[0].getLastPathComponent() : ((TreeNode)paths[0].getLastPathComponent()).getParent();
						ribbonPanel.getAddButton().setEnabled(gp.getChildCount() + ribbonPanel.getCommandList().getSelectedIndices().length <= 9);
					}	
				} else {
					ribbonPanel.getFavoriteButton().setEnabled(false);
				}

				ribbonPanel.getRemoveButton().setEnabled(buttonSel);
				ribbonPanel.getDeleteGroupButton().setEnabled(ribbonPanel.getFullRibbonCheckBox().isSelected() && groupSel);
				ribbonPanel.getNewTabButton().setEnabled(ribbonPanel.getFullRibbonCheckBox().isSelected() && (paths == null || paths.length < 2));
				ribbonPanel.getNewGroupButton().setEnabled(ribbonPanel.getFullRibbonCheckBox().isSelected() && paths != null && paths.length < 2);
				// Up is disabled when the selection is packed at the top. Selecting indices 0 and
				// 1 gives lastIndex 1 and 2 - 1 = 1, so it is disabled. When nothing is selected,
				// sameParent is false and short-circuits before paths.length is read.
				ribbonPanel.getMoveUpButton().setEnabled(sameParent && paths.length - 1 != lastIndex);
				// Down is disabled when the selection reaches the bottom. Selecting index 4 of 5
				// children gives firstRemaining 1, which equals the one selected path.
				ribbonPanel.getMoveDownButton().setEnabled(sameParent && paths.length != firstRemaining);
				ribbonPanel.getRenameButton().setEnabled(ribbonPanel.getFullRibbonCheckBox().isSelected() && groupSel && paths.length < 2);
			}

		});
		
		DefaultListModel listModel = new DefaultListModel();
		// The list gets one category header, a ValueWrapper, before the first command of a
		// category that passes every filter below. Categories with no surviving commands add no
		// header.
		for (String currCategoryID : MenuBuilder.buttonStates.keySet()) {
			boolean firstItem = true;
			
			// Controllers other than StudioApp show only the categories listed in tabNames.
			if (!(controller instanceof StudioApp || MenuBuilder.tabNames.contains(currCategoryID))) {
				continue;
			}
			
			HashMap<String, Boolean> buttonStatesMap = MenuBuilder.buttonStates.get(currCategoryID);
			
			((CategoryListRenderer)ribbonPanel.getCommandList().getCellRenderer()).getCategoryIndices().add(listModel.getSize());
			
			for (String currOptionID : buttonStatesMap.keySet()) {
				
				if (MenuBuilder.signatureStampItems.contains(currOptionID)) {
					continue;
				}
				
				// Outside StudioApp, only commands whose state is FLAG_UNSET are offered.
				if (!(controller instanceof StudioApp) && buttonStatesMap.get(currOptionID) != MenuBuilder.FLAG_UNSET) {
					continue;
				}
				
				// The XodoSign command needs both the Google Drive and the Xodo cloud preferences
				// enabled.
				if (currOptionID == "XodoSign" && //$NON-NLS-1$
						(!controller.getPreferences().isGoogleDriveEnabled() || !controller.getPreferences().isXodoCloudEnabled())) {
					continue;
				}
				
				// In StudioApp these commands are hidden: AttachFileAnnot in every tab, and the
				// others only in the tab map they are paired with. The maps are matched by
				// identity.
				if (controller instanceof StudioApp && 
						(currOptionID == "AttachFileAnnot" ||  //$NON-NLS-1$
						(currOptionID == "Properties" && buttonStatesMap == MenuBuilder.fileTabItems) ||  //$NON-NLS-1$
						(currOptionID == "XodoSign" && buttonStatesMap == MenuBuilder.homeTabItems) ||  //$NON-NLS-1$
						(currOptionID == "hidecomments" && buttonStatesMap == MenuBuilder.viewTabItems) ||  //$NON-NLS-1$
						(currOptionID == "ResetFields" && buttonStatesMap == MenuBuilder.viewTabItems) ||  //$NON-NLS-1$
						(currOptionID == "HighlightFields" && buttonStatesMap == MenuBuilder.viewTabItems) ||  //$NON-NLS-1$
						(currOptionID == "ManageSignatureStamps" && buttonStatesMap == MenuBuilder.homeTabItems) ||  //$NON-NLS-1$
						(currOptionID == "CreateSignatureStamp" && buttonStatesMap == MenuBuilder.homeTabItems))) { //$NON-NLS-1$
					continue;					
				}

				// In StudioApp without professional settings, commands flagged FLAG_ON are not
				// offered.
				if (controller instanceof StudioApp && 
						!((AppSettings)controller.getPreferences()).isProfessional() && buttonStatesMap.get(currOptionID) == MenuBuilder.FLAG_ON) {
					continue;
				}
				
				if (Platform.isRestricted() && 
						MenuBuilder.excludedItemNames.contains(currOptionID)) {
					continue;
				}
				
				// The header is added lazily, so it always sits directly before the first command
				// of its category.
				if (firstItem) {					
					firstItem = false;
					listModel.addElement(new CategoryListRenderer.ValueWrapper(currCategoryID));															
				}
				
				listModel.addElement(currOptionID);	
			}
		}

		ribbonPanel.getCommandList().setModel(listModel);

		if (!listenersInstalled)
		ribbonPanel.getCommandList().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				TreePath [] paths = ribbonPanel.getRibbonTree().getSelectionPaths();
				
				// Repeats the tree listener's rule, because changing the command selection alone
				// can change whether adding is allowed and how many buttons the group would hold.
				ribbonPanel.getAddButton().setEnabled(ribbonPanel.getCommandList().getSelectedIndices().length > 0 &&
						paths != null && paths.length == 1 &&
						(paths[0].getPathCount() == 3 || paths[0].getPathCount() == 4));	// 3 group, 4 button
				
				if (ribbonPanel.getAddButton().isEnabled()) {
					TreeNode gp = paths[0].getPathCount() == 3 ? (TreeNode)paths[0].getLastPathComponent() : ((TreeNode)paths[0].getLastPathComponent()).getParent();
					ribbonPanel.getAddButton().setEnabled(ribbonPanel.getAddButton().isEnabled() && gp.getChildCount() + ribbonPanel.getCommandList().getSelectedIndices().length <= 9);
				}
			}
		});
		// Set only after all three listeners are attached, so a later call installs none of them
		// again.
		listenersInstalled = true;
	}

	@Override
	public AppSettings getRibbonSettings() {
		// Narrows the type for callers here; the cast fails if the parent holds settings of
		// another type.
		return (AppSettings)super.getRibbonSettings();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Any command other than the three constants, such as CmdRemove or DelRbnGrp from the key
		// listener, falls through to the parent class.
		if (e.getActionCommand() == importCommand) {
			importProfiles();
		} else if (e.getActionCommand() == exportCommand) {
			exportProfiles();
		} else if (e.getActionCommand() == restoreCommand) {

			// Marks the preferences as changed before the user's customized ribbons are deleted
			// and the defaults are reloaded.
			dirty = true;
			UsageStats.ribbonRestoreCount++;
			
			// Delete local modified ribbons
			File customizations = new File(AppSettings.settingsDir, "customribbons.xml"); //$NON-NLS-1$
			customizations.delete();
			
			SwingUtilities.invokeLater(() -> {
				// Retrieve primary ribbons from defaults
				ActionSettings customRibbons = new ActionSettings();
				// Picks the default file name. Without English resources and outside the installer
				// it stays customribbons.xml; otherwise ".xml" becomes "_en.xml", giving
				// customribbons_en.xml.
				File f = com.solvalio.pdfStudio.prefs.AppPreferences.getDataFile(
						"customribbons.xml".replace(".xml", //$NON-NLS-1$ //$NON-NLS-2$
								!Logger.useEnglishResources() && !AppPreferences.isPdfStudioInstaller() ? ".xml" : "_en.xml")); //$NON-NLS-1$ //$NON-NLS-2$
				// On a load failure the error is logged and shown, and applySettings still runs
				// with whatever the settings object holds.
				try {
					customRibbons.load(f);
				} catch (Exception de) {
					AppLog.logError(de, f.getName());
					MessageDialog.showErrorWithException(parentComponent, LabelBundle.lookup.getString("SettingsManager"), de.getMessage(), de); //$NON-NLS-1$
				}
				
				// Apply primary ribbons
				applySettings(customRibbons);
			});
		} else {  
			super.actionPerformed(e);   
		}
	}

	private void exportProfiles() {

		saveRibbons();

		// Prompt user for output
		File lastDir = com.solvalio.pdf.dialogs.FileDialogUtils.getLastDirectory();
		File f = new File(AppSettings.settingsDir, profilesDirName);
		// The profiles directory is created if missing so the save dialog can open in it.
		if (!f.exists()) f.mkdir();
		FileDialogUtils.setLastDirectory(f);
		
		final File exportTo = com.solvalio.pdf.dialogs.FileDialogUtils.chooseFileToOpen(parentComponent, null, true, FileDialogUtils.SAVE_DIALOG, new String[] {"zip"}, "zip"); //$NON-NLS-1$ //$NON-NLS-2$
		if (exportTo != null) {

			// Strips every ".zip" from the chosen name to use as the temporary file prefix. For
			// example, "work.zip" gives "work".
			final String baseName = exportTo.getName().replace(".zip", "");   //$NON-NLS-1$//$NON-NLS-2$

			new Thread() {
				public void run() {

					ProgressDialog dlg = ProgressDialog.create(parentComponent,
							Localizer.AnnotationStrings.getString("Export") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
					dlg.getCancelButton().setVisible(false);
					dlg.setVisible(true);

					File settingsFilesZip = null;
					ZipOutputStream zos = null;
					FileInputStream in = null;
					try {
						// createTempFile needs a prefix of at least 3 characters. A chosen name
						// such as "ab.zip" throws IllegalArgumentException, which the catch below
						// reports.
						settingsFilesZip = File.createTempFile(baseName, ".zip"); //$NON-NLS-1$
						zos = new ZipOutputStream(new FileOutputStream(settingsFilesZip));			    
						SettingsZipHelper.zipFiles(zos, dlg, "", AppSettings.settingsDir,  //$NON-NLS-1$
							new String[] {"customribbons.xml"}); //$NON-NLS-1$
						
						zos.close();

						dlg.setProgress(100, Localizer.AnnotationStrings.getString("Export") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
						
						// The exported archive holds one entry, the temporary zip itself, so the
						// settings end up in a zip nested inside the chosen zip.
						zos = new ZipOutputStream(new FileOutputStream(exportTo));

						if (settingsFilesZip != null) {
					    	zos.putNextEntry(new ZipEntry(settingsFilesZip.getName()));
					    	
					    	in = new FileInputStream(settingsFilesZip);
					    	byte[] buf = new byte[1024];
					    	int len;
					    	// Copies in 1024-byte chunks until read returns -1 at end of file.
					    	while ((len = in.read(buf)) > 0)
					    		zos.write(buf, 0, len);
					    	
					    	in.close();
					    	zos.closeEntry();
						}

						zos.close();
						
					} catch (Exception e) {
						AppLog.logError(e, exportTo.getName());
						MessageDialog.showErrorWithException(parentComponent, LabelBundle.lookup.getString("SettingsManager"), e.getMessage(), e); //$NON-NLS-1$
					} finally {
						// Runs in finally, so failed exports are counted too. The temporary zip is
						// deleted whether or not the export worked.
						UsageStats.ribbonExportCount++;
						closeQuietly(in);
						closeQuietly(zos);
						if (settingsFilesZip != null) settingsFilesZip.delete();
						dlg.dispose();
						FileDialogUtils.setLastDirectory(lastDir);
					}
				}
			}.start();
		} else {
			FileDialogUtils.setLastDirectory(lastDir);
		}
	}

	/**
	 * Accepts null for streams never opened and logs, instead of throwing, an IOException from
	 * close.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			Logger.log(e);
		}
	}

	/*
	 * Imports ribbon profile settings from a ZIP file chosen by the user.
	 */
	private void importProfiles() {

		File lastDir = com.solvalio.pdf.dialogs.FileDialogUtils.getLastDirectory();
		File f = new File(AppSettings.settingsDir, profilesDirName);
		// Unlike export, the profiles directory is not created here before the dialog opens.
		FileDialogUtils.setLastDirectory(f);

		final File zipFile = com.solvalio.pdf.dialogs.FileDialogUtils.chooseFileToOpen(parentComponent, null, true, FileDialogUtils.OPEN_DIALOG, new String[] {"zip"}, "zip"); //$NON-NLS-1$ //$NON-NLS-2$
		// A cancelled dialog or a missing file skips the import and only restores the dialog
		// directory.
		if (zipFile != null && zipFile.exists()) {

			new Thread() {
				public void run() {

					ProgressDialog dlg = ProgressDialog.create(parentComponent,
							LabelBundle.lookup.getString("Import") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
					dlg.getCancelButton().setVisible(false);
					dlg.setVisible(true);

					try {
						// Any Throwable from the import, including errors, is caught below and
						// shown, and dirty then stays unchanged.
						InstallerUtil.importSettingsFiles(zipFile, dlg);
						dirty = true;
						UsageStats.ribbonImportCount++;
						// The tree is rebuilt on the event thread, after the import thread has
						// finished reading the archive.
						SwingUtilities.invokeLater(() -> {
							// Retrieve primary ribbons from defaults
							ActionSettings customRibbons = new ActionSettings();
							
							// but retrieve local modified ribbons if they exist ...
							File customizations = new File(getRibbonSettings().getAppDataDir(), "customribbons.xml"); //$NON-NLS-1$
							// Prefers the customized ribbons in the app data directory and falls
							// back to the default file, chosen by the same name rule as restore.
							File f = customizations.exists() ? customizations : com.solvalio.pdfStudio.prefs.AppPreferences.getDataFile("customribbons.xml".replace(".xml", //$NON-NLS-1$ //$NON-NLS-2$
									!Logger.useEnglishResources() && !AppPreferences.isPdfStudioInstaller() ? ".xml" : "_en.xml")); //$NON-NLS-1$ //$NON-NLS-2$
							try {
								customRibbons.load(f);
							} catch (Exception de) {
								AppLog.logError(de, zipFile.getName());
								MessageDialog.showErrorWithException(parentComponent, LabelBundle.lookup.getString("SettingsManager"), de.getMessage(), de); //$NON-NLS-1$
							}

							// Apply primary ribbons
							applySettings(customRibbons);
						});
					} catch (Throwable e) {
						AppLog.logError(e, zipFile.getName());
						MessageDialog.showErrorWithException(parentComponent, LabelBundle.lookup.getString("SettingsManager"), e.getMessage(), e); //$NON-NLS-1$
					} finally {
						dlg.dispose();
						FileDialogUtils.setLastDirectory(lastDir);
					}
				}
			}.start();
		} else {
			FileDialogUtils.setLastDirectory(lastDir);
		}
	}

	/*
	 * Copies the default profiles of the installation into the user
	 * settings directory when that directory does not exist yet.
	 */
	public static void copyDefaultProfiles() {
		// Runs only when the user's profiles directory does not exist; an existing directory is
		// left untouched, even if it is empty.
		File tf = new File(AppSettings.settingsDir, profilesDirName);
		if (!tf.exists()) {
			tf.mkdirs();
			Path target = tf.toPath();
			
			File sf = new File(AppDirectories.getInstallDir(), profilesDirName);
			if (sf.exists()) {
				Path source = sf.toPath();
				// Files.walk visits a directory before its contents, so each subdirectory is
				// created before its files are copied. The source root relativizes to an empty
				// path and maps onto the target itself.
				try (Stream<Path> stream = Files.walk(source)) {
					stream.forEach(path -> {
						Path dest = target.resolve(source.relativize(path));
						try {
							// REPLACE_EXISTING lets the empty target root be replaced by the
							// source root. A path that fails is logged and skipped, and the walk
							// goes on.
							Files.copy(path, dest, StandardCopyOption.REPLACE_EXISTING);
						} catch (IOException e) {
							Logger.log(e);
						}
					});
				} catch (IOException e1) {
					Logger.log(e1);
				}
			}
		}
	}
	
}
