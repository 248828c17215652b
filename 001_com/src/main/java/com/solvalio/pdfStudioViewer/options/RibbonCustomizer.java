/*
 * Runs the ribbon customization page of the preferences dialog. Every button on the panel reports
 * to one listener, which edits a tree of root, ribbons, groups and commands (levels 0 to 3)
 * through its DefaultTreeModel so the view updates. Tree edits set the dirty flag. saveSettings
 * writes the display checkboxes on every call, but rewrites the ribbon file and asks the
 * controller to reload ribbons only when dirty. saveRibbons turns the tree into nested
 * ActionSettings and writes them to an XML file in the application data folder. Names the user
 * types pass through toElementName and a sibling check, so they are non-empty, unique and usable
 * as element names.
 */
package com.solvalio.pdfStudioViewer.options;

import com.solvalio.mb.icons.AddFavoriteIcon;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.ui.NamedTreeNode;
import com.solvalio.pdfStudio.gui.conversion.CustomRibbonPanel;
import com.solvalio.pdfStudio.gui.conversion.PreferencesPanelBase;
import com.solvalio.pdfStudio.gui.ribbon.BatchRibbonTask;
import com.solvalio.pdfStudio.gui.ribbon.CommentRibbonTask;
import com.solvalio.pdfStudio.gui.ribbon.ConvertRibbonTask;
import com.solvalio.pdfStudio.gui.ribbon.DocumentRibbon;
import com.solvalio.pdfStudio.gui.ribbon.FormsRibbonTask;
import com.solvalio.pdfStudio.gui.ribbon.HelpRibbonBuilder;
import com.solvalio.pdfStudio.gui.ribbon.PagesRibbonTask;
import com.solvalio.pdfStudio.gui.ribbon.SecureRibbonTask;
import com.solvalio.pdfStudio.gui.ribbon.ViewTab;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.settings.ActionSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class RibbonCustomizer extends PreferencesPanelBase implements ActionListener {

	/**
	 * Panel that holds the ribbon tree, the favorites list and every button this class listens to;
	 * all tree edits go through its tree's DefaultTreeModel.
	 */
	protected CustomRibbonPanel ribbonPanel;
	/**
	 * Same controller passed to the constructor; this class reads it only for the two preference
	 * flags that shape the secure ribbon when full ribbons are switched on.
	 */
	protected ViewerController ribbonContext;
	/**
	 * Largest number of children a group may hold when commands are added from the favorites list;
	 * the add command stops inserting at this count and disables the add button once a group
	 * reaches it.
	 */
	public static final int maxGroupSize = 9;

	/**
	 * actionPerformed matches commands with ==, which works because each button is given one of
	 * these same String constants in the constructor, so any new button must use a constant from
	 * here.
	 */
	private static final String addCommand = "CmdAdd"; //$NON-NLS-1$
	protected static final String removeCommand = "CmdRemove"; //$NON-NLS-1$
	private static final String upCommand = "CmdUp"; //$NON-NLS-1$
	private static final String downCommand = "CmdDown"; //$NON-NLS-1$
	private static final String addRibbonCommand = "AddRbn"; //$NON-NLS-1$
	private static final String addGroupCommand = "AddGroup"; //$NON-NLS-1$
	public static final String delRibbonGroupCommand = "DelRbnGrp"; //$NON-NLS-1$
	private static final String toggleFullCommand = "ToggleFull"; //$NON-NLS-1$
	private static final String renameCommand = "CmdRename";
	private static final String favoriteCommand = "CmdFavorite";

	/**
	 * Set by any tree edit; saveSettings saves ribbons only when it is true.
	 */
	protected boolean dirty = false;

	public RibbonCustomizer(PreferencesDialog2 parentDialog, ViewerController controller) {
		super(parentDialog, controller);
		// The dialog's toolbars panel must be a CustomRibbonPanel, or this cast throws
		// ClassCastException.
		ribbonPanel = (CustomRibbonPanel) parentDialog.getToolbarsPanel();
		ribbonContext = controller;

		// Every control reports to this one listener; the command string set beside each one
		// chooses the branch in actionPerformed.
		ribbonPanel.getAddButton().addActionListener(this);
		ribbonPanel.getAddButton().setActionCommand(addCommand);
		ribbonPanel.getRemoveButton().addActionListener(this);
		ribbonPanel.getRemoveButton().setActionCommand(removeCommand);
		ribbonPanel.getMoveUpButton().addActionListener(this);
		ribbonPanel.getMoveUpButton().setActionCommand(upCommand);
		ribbonPanel.getMoveDownButton().addActionListener(this);
		ribbonPanel.getMoveDownButton().setActionCommand(downCommand);
		ribbonPanel.getAddRibbonButton().addActionListener(this);
		ribbonPanel.getAddRibbonButton().setActionCommand(addRibbonCommand);
		ribbonPanel.getAddGroupButton().addActionListener(this);
		ribbonPanel.getAddGroupButton().setActionCommand(addGroupCommand);
		ribbonPanel.getDeleteButton().addActionListener(this);
		ribbonPanel.getDeleteButton().setActionCommand(delRibbonGroupCommand);
		ribbonPanel.getFullRibbonsCheck().addActionListener(this);
		ribbonPanel.getFullRibbonsCheck().setActionCommand(toggleFullCommand);
		ribbonPanel.getRenameButton().addActionListener(this);
		ribbonPanel.getRenameButton().setActionCommand(renameCommand);
		ribbonPanel.getMarkFaveButton().addActionListener(this);
		ribbonPanel.getMarkFaveButton().setActionCommand(favoriteCommand);

	}


	@SuppressWarnings("unchecked")
	@Override
	public void actionPerformed(ActionEvent menuEvent) {
		// Target child index shared by the move and add branches; it stays 0, meaning insert as
		// first child, when a branch does not change it.
		int insertIndex = 0;

		// Moves the selected siblings one step up or down as a block: record expansion, remove
		// them all, reinsert them one after another at the new index, then restore expansion and
		// selection.
		if ((menuEvent.getActionCommand() == upCommand) || (menuEvent.getActionCommand() == downCommand)) {
			dirty = true;
			// Walk through the tree, remove and insert
			TreePath[] activeNodes = ribbonPanel.getRibbonTree().getSelectionPaths();
			// exDir holds expansion flags in a fixed order: each selected node, then, when its
			// children are not leaves, each of those children; the restore loop below consumes the
			// flags in exactly this order.
			Vector<MutableTreeNode> selectedNodes = new Vector<MutableTreeNode>();
			Vector<Boolean> exDir = new Vector<Boolean>();

			if (activeNodes != null) {
				// Sorting by display row keeps the block in its on-screen order when reinserted,
				// whatever order the user selected in.
				Arrays.sort(activeNodes, new Comparator<TreePath>() {
					@Override
					public int compare(TreePath p1, TreePath p2) {
						return ribbonPanel.getRibbonTree().getRowForPath(p1) - ribbonPanel.getRibbonTree().getRowForPath(p2);
					}
				});
				for (int a = 0; a < activeNodes.length; a++) {
					selectedNodes.add((MutableTreeNode) activeNodes[a].getLastPathComponent());
					exDir.add(ribbonPanel.getRibbonTree().isExpanded(activeNodes[a]));

					// Child flags are recorded only when the children are themselves non-leaves,
					// as when a ribbon with groups is moved.
					if (selectedNodes.get(a).getChildCount() > 0 && !selectedNodes.get(a).getChildAt(0).isLeaf()) {
						for (int c = 0; c < selectedNodes.get(a).getChildCount(); c++) {
							exDir.add(ribbonPanel.getRibbonTree()
									.isExpanded(new TreePath(((DefaultMutableTreeNode) selectedNodes.get(a).getChildAt(c))
											.getPath())));
						}
					}
				}
			}

			if (selectedNodes.size() > 0) {
				// Every node is reinserted under the parent of the first selected node.
				MutableTreeNode newParent = (MutableTreeNode) selectedNodes.get(0).getParent();
				insertIndex = newParent.getIndex(selectedNodes.get(0)) - 1;

				if (menuEvent.getActionCommand() == upCommand) {
					// Up example: siblings at indexes 2 and 3 of five give moveTo 1, so they are
					// reinserted at 1 and 2. A single node already at index 0 returns with no
					// change; a larger block starting at 0 is clamped to 0 and stays where it is.
					int moveTo = newParent.getIndex(selectedNodes.get(0)) - 1;
					if (moveTo == -1 && selectedNodes.size() == 1) {
						return;
					}
					insertIndex = Math.max(moveTo, 0);
				} else if (menuEvent.getActionCommand() == downCommand) {
					// Down example: siblings at 2 and 3 of five give moveTo 3 + 2 - 2 = 3, capped
					// at 5 - 2 = 3, so they land at 3 and 4. Indexes are taken before removal,
					// which is why the block size is subtracted. A single node already last (index
					// 4 of 5) gives 5 and returns.
					int moveTo = newParent.getIndex(selectedNodes.get(selectedNodes.size() - 1)) + 2 - selectedNodes.size();
					if (moveTo == newParent.getChildCount() && selectedNodes.size() == 1) {
						return;
					}
					insertIndex = Math.min(moveTo, newParent.getChildCount() - selectedNodes.size());
				}

				// All nodes are removed before any is reinserted, so insertIndex refers to the
				// child list without the block.
				for (int a = 0; a < selectedNodes.size(); a++) {
					((DefaultTreeModel) ribbonPanel.getRibbonTree().getModel()).removeNodeFromParent(selectedNodes
							.get(a));
				}

				// insertIndex advances after each insert to keep the block contiguous and in row
				// order.
				for (int a = 0; a < selectedNodes.size(); a++) {

					((DefaultTreeModel) ribbonPanel.getRibbonTree().getModel()).insertNodeInto(selectedNodes.get(a),
							newParent, insertIndex);
					insertIndex++;
				}

				// Removing nodes collapses their paths, so the saved flags are reapplied in the
				// order they were recorded; the paths still resolve because the same node objects
				// sit again under the same parent.
				for (int t = 0; t < activeNodes.length; t++) {
					if (exDir.remove(0)) {
						ribbonPanel.getRibbonTree().expandPath(activeNodes[t]);
					}

					if ((((MutableTreeNode) activeNodes[t].getLastPathComponent()).getChildCount() > 0)
							&& (!((MutableTreeNode) activeNodes[t].getLastPathComponent()).getChildAt(0).isLeaf())) {
						for (int c = 0; c < ((MutableTreeNode) activeNodes[t].getLastPathComponent()).getChildCount(); c++) {
							if (exDir.remove(0)) {
								ribbonPanel.getRibbonTree().expandPath(
										new TreePath(((DefaultMutableTreeNode) ((MutableTreeNode) activeNodes[t]
												.getLastPathComponent()).getChildAt(c)).getPath()));
							}
						}
					}
				}

				// Reselects the moved block and returns focus to the tree, so the next click moves
				// the same nodes.
				ribbonPanel.getRibbonTree().setSelectionPaths(activeNodes);
				ribbonPanel.getRibbonTree().grabFocus();
			}

		} else if (menuEvent.getActionCommand() == removeCommand || menuEvent.getActionCommand() == delRibbonGroupCommand) {

			dirty = true;
			// Remove item in ribbon preview
			TreePath[] activeNodes = ribbonPanel.getRibbonTree().getSelectionPaths();

			// A null selection gives zero iterations, and removing a ribbon or group also removes
			// everything under it.
			for (int a = 0; a < ((activeNodes == null) ? 0 : activeNodes.length); a++) {
				((DefaultTreeModel) ribbonPanel.getRibbonTree().getModel())
						.removeNodeFromParent((MutableTreeNode) activeNodes[a].getLastPathComponent());
			}

		} else if (menuEvent.getActionCommand() == addRibbonCommand || menuEvent.getActionCommand() == addGroupCommand) {

			// The new node goes under the root when nothing is selected; otherwise the climb below
			// starts from the first selected node.
			DefaultMutableTreeNode addTo = null;

			if (ribbonPanel.getRibbonTree().getSelectionPaths() == null) {
				addTo = (DefaultMutableTreeNode) ribbonPanel.getRibbonTree().getModel().getRoot();
			} else {
				addTo = (DefaultMutableTreeNode) ribbonPanel.getRibbonTree().getSelectionPaths()[0]
						.getLastPathComponent();
			}
			
			// Climbs from the selection to the parent the new node needs: the root (level 0) for a
			// ribbon, a ribbon (level 1) for a group. The loop runs level times for a ribbon and
			// level - 1 times for a group, and each step sets insertIndex just after the node
			// being left. Example: adding a group with a command (level 3) selected climbs twice
			// and inserts after that command's group. With a ribbon selected no step runs, so the
			// group goes first at index 0.
			int bumpback = addTo.getLevel();

			for (int a = 0; bumpback != 0 && a <= bumpback
					- ((menuEvent.getActionCommand() == addRibbonCommand) ? 1 : 2); a++) {
				insertIndex = addTo.getParent().getIndex(addTo) + 1;
				addTo = (DefaultMutableTreeNode) addTo.getParent();
			}

			String returnVal = "";
			boolean nameBad = true;

			// Prompts until the cleaned name is non-empty and unique among the children of addTo;
			// cancelling the prompt returns null and leaves the tree unchanged.
			while (nameBad) {
				returnVal = MessageDialog.promptInput(ribbonPanel,
						LabelBundle.lookup.getString("EnterName")); //$NON-NLS-1$

				if (returnVal == null) {
					return;
				}

				returnVal = toElementName(returnVal);
				nameBad = ColorUtil.isEmpty(returnVal)
						|| hasChildNamed(returnVal, addTo);

				// The warning key tells the user whether cleaning left nothing or the name is
				// already taken.
				if (nameBad) {
					MessageDialog.showWarning(ribbonPanel, Messages
							.getString((ColorUtil.isEmpty(returnVal)) ? "NameWarning" : "UniqueName"));
				}
			}


			// Strip characters that are not allowed in XML element names
			returnVal = returnVal.replaceAll("[^-.:_A-Za-z0-9" + "\u00B7" //$NON-NLS-1$ //$NON-NLS-2$
					+ "\u00C0-\u00D6" + "\u00D8-\u00F6" + "\u00F8-\u02FF" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ "\u0300-\u037D" + "\u037F-\u1FFF" + "\u200C-\u200D" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ "\u203F-\u2040" + "\u2070-\u218F" + "\u2C00-\u2FEF" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ "\u3001-\uD7FF" + "\uF900-\uFDCF" + "\uFDF0-\uFFFD"
					+ "\\x{10000}-\\x{EFFFF}]", ""); //$NON-NLS-1$ //$NON-NLS-2$

			// returnVal is non-empty here because the loop above rejected empty names.
			if (returnVal.charAt(0) == '-' || returnVal.charAt(0) == '.' || returnVal.charAt(0) >= '0'
					&& returnVal.charAt(0) <= '9' || returnVal.charAt(0) == '\u00B7'
					|| returnVal.charAt(0) >= '\u0300' && returnVal.charAt(0) <= '\u036F'
					|| returnVal.charAt(0) == '\u203F' || returnVal.charAt(0) == '\u2040') {

				returnVal = "_" + returnVal; // a name may not start with these characters //$NON-NLS-1$
			}

			dirty = true;
			// Groups must be NamedTreeNodes, since the favorite, toggle and save code cast groups
			// to that type and keep the favorite mark as its icon; ribbons are plain nodes.
			DefaultMutableTreeNode newNode = (menuEvent.getActionCommand() == addGroupCommand) ? new NamedTreeNode(
					returnVal, null) : new DefaultMutableTreeNode(returnVal);
			((DefaultTreeModel) ribbonPanel.getRibbonTree().getModel()).insertNodeInto(newNode, addTo, insertIndex);
			
			// Selects and reveals the new node so the next rename or add acts on it.
			ribbonPanel.getRibbonTree().setSelectionPath(new TreePath(newNode.getPath()));
			ribbonPanel.getRibbonTree().scrollPathToVisible(ribbonPanel.getRibbonTree().getSelectionPath());
			ribbonPanel.getRibbonTree().grabFocus();
			
		} else if (menuEvent.getActionCommand() == addCommand) {

			dirty = true;

			// Copies the selected favorites-list entries into one group; it needs both a tree
			// selection and at least one selected list entry.
			TreePath[] activeNodes = ribbonPanel.getRibbonTree().getSelectionPaths();
			int itemIndex = 0;
			List<String> favSelect = ribbonPanel.getFavesList().getSelectedValuesList();

			if (activeNodes == null || favSelect.size() <= 0) {
				return;
			}

			// Walk through TreePath list and insert elements
			DefaultMutableTreeNode newParent = (DefaultMutableTreeNode) activeNodes[0].getLastPathComponent();

			// With a command (level 3) selected, entries go into its group just after it;
			// otherwise they go into the selected node starting at index 0.
			if (newParent.getLevel() == 3) {
				itemIndex = newParent.getParent().getIndex(newParent) + 1;
				newParent = (DefaultMutableTreeNode) newParent.getParent();
			}

			for (String selection : favSelect) {
				boolean alreadyContains = false;


				for (Enumeration<javax.swing.tree.TreeNode> e = newParent.children(); e.hasMoreElements();) {
					DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) e.nextElement();

					if (ColorUtil.isEqual(childNode.getUserObject(), selection)) {
						alreadyContains = true;
					}
				}

				// An entry is skipped when a child already has its name, and nothing more is added
				// once the group holds maxGroupSize children. Example: a group with 8 children and
				// 3 selected entries receives only the first entry that is not already present.
				if (!alreadyContains && newParent.getChildCount() < maxGroupSize) {
					((DefaultTreeModel) ribbonPanel.getRibbonTree().getModel())
							.insertNodeInto(new DefaultMutableTreeNode(selection), newParent, itemIndex++);
				}
			}

			// Expands the target and disables the add button when the group is full.
			ribbonPanel.getRibbonTree().expandPath(activeNodes[0]);
			ribbonPanel.getAddButton().setEnabled(newParent.getChildCount() < maxGroupSize);
			
		} else if (menuEvent.getActionCommand() == toggleFullCommand) {
			// Switching full ribbons on or off always counts as an edit.
			dirty = true;
			DefaultMutableTreeNode selectedNode = null;
			
			// Only a single selection yields a node; with none or several selected, the buttons
			// that act on one node are disabled.
			if (ribbonPanel.getRibbonTree().getSelectionPaths() != null && ribbonPanel.getRibbonTree().getSelectionPaths().length == 1) {
				selectedNode = ((DefaultMutableTreeNode) ribbonPanel.getRibbonTree().getSelectionPaths()[0].getLastPathComponent());
			}
			 
			
			// Delete stays enabled only if it already was and full ribbons are on; adding a ribbon
			// allows at most one selected node; rename excludes commands (level 3); marking a
			// favorite needs a group (level 2).
			ribbonPanel.getDeleteButton().setEnabled(ribbonPanel.getFullRibbonsCheck().isSelected() && ribbonPanel.getDeleteButton().isEnabled());
			ribbonPanel.getAddRibbonButton().setEnabled(ribbonPanel.getFullRibbonsCheck().isSelected()
					&& (ribbonPanel.getRibbonTree().getSelectionPaths() == null || ribbonPanel.getRibbonTree().getSelectionPaths().length < 2));
			ribbonPanel.getAddGroupButton().setEnabled(ribbonPanel.getFullRibbonsCheck().isSelected() && selectedNode != null);
			ribbonPanel.getRenameButton().setEnabled(ribbonPanel.getFullRibbonsCheck().isSelected() && selectedNode != null && selectedNode.getLevel() != 3);
			ribbonPanel.getMarkFaveButton().setEnabled(ribbonPanel.getFullRibbonsCheck().isSelected() && selectedNode != null && selectedNode.getLevel() == 2);

			// Switching off keeps only the favorite group and its ribbon. The scan runs backwards
			// from the last ribbon and last group: the first group with an icon is kept and sets
			// disengage, the other groups in that ribbon are removed, ribbons whose groups were
			// all removed are dropped, and every earlier ribbon is removed whole. With no favorite
			// group the tree ends up empty.
			if (!ribbonPanel.getFullRibbonsCheck().isSelected()) {
				boolean disengage = false;
				DefaultMutableTreeNode aRibbonNode = ((DefaultMutableTreeNode) ribbonPanel.getRibbonTree().getModel().getRoot());


				// Walk from lower right to upper left removing content
				for (int b = aRibbonNode.getChildCount() - 1; b >= 0; b--) {

					DefaultMutableTreeNode groupNode = (DefaultMutableTreeNode) aRibbonNode.getChildAt(b);

					if (!disengage) {
						for (int a = groupNode.getChildCount() - 1; a >= 0; a--) {
							// Children of a ribbon are cast to NamedTreeNode, so every group in
							// the tree must be one.
							NamedTreeNode itemNode = (NamedTreeNode) groupNode.getChildAt(a);


							if (!disengage && itemNode.getIcon() != null) {
								disengage = true;
							} else {
								((DefaultTreeModel) ribbonPanel.getRibbonTree().getModel())
										.removeNodeFromParent(itemNode);
							}
						}

						if (groupNode.getChildCount() == 0) {
							((DefaultTreeModel) ribbonPanel.getRibbonTree().getModel()).removeNodeFromParent(groupNode);
						}

					} else {
						((DefaultTreeModel) ribbonPanel.getRibbonTree().getModel()).removeNodeFromParent(groupNode);
					}
				}

			} else {

				// Switching on rebuilds the default layout: the first ribbon, created when the
				// root is empty, receives the default groups, and the full set of ribbons is
				// appended after it.
				DefaultMutableTreeNode fastSign201 = new NamedTreeNode(LabelBundle.lookup.getString("FastSign"), //$NON-NLS-1$
						null);
				fastSign201.add(new DefaultMutableTreeNode("FastSign")); //$NON-NLS-1$

				// The root can be empty here after switching off with no favorite group.
				if (((DefaultMutableTreeNode) ribbonPanel.getRibbonTree().getModel().getRoot()).getChildCount() == 0) {

					((DefaultMutableTreeNode) ribbonPanel.getRibbonTree().getModel().getRoot()).add(new DefaultMutableTreeNode(LabelBundle.lookup.getString("Home"))); //$NON-NLS-1$

				}

				((DefaultMutableTreeNode) ((DefaultMutableTreeNode) ribbonPanel.getRibbonTree().getModel().getRoot()).getChildAt(0))
						.add(fastSign201);

				// Each group below is inserted at index 0, so the first ribbon ends up ordered
				// tools, view, comments, any groups it already held, then the group appended
				// above.
				DefaultMutableTreeNode comments = new NamedTreeNode(Localizer.AnnotationStrings.getString("Comments"),  //$NON-NLS-1$
						null);
				comments.add(new DefaultMutableTreeNode("TypeWriter")); //$NON-NLS-1$
				comments.add(new DefaultMutableTreeNode("Highlight")); //$NON-NLS-1$
				comments.add(new DefaultMutableTreeNode("Note")); //$NON-NLS-1$
				comments.add(new DefaultMutableTreeNode("Arrow")); //$NON-NLS-1$
				comments.add(new DefaultMutableTreeNode("Square")); //$NON-NLS-1$
				comments.add(new DefaultMutableTreeNode("Stamp")); //$NON-NLS-1$

				((DefaultTreeModel) ribbonPanel.getRibbonTree().getModel()).insertNodeInto(comments,
						(DefaultMutableTreeNode) ((DefaultMutableTreeNode) ribbonPanel.getRibbonTree().getModel()
								.getRoot()).getChildAt(0), 0);
				
				DefaultMutableTreeNode view = new NamedTreeNode(Messages.getString("View"), //$NON-NLS-1$
						null);
				view.add(new DefaultMutableTreeNode("fitwidth")); //$NON-NLS-1$
				view.add(new DefaultMutableTreeNode("fitpage")); //$NON-NLS-1$
				view.add(new DefaultMutableTreeNode("actualsize")); //$NON-NLS-1$
				view.add(new DefaultMutableTreeNode("zoomto")); //$NON-NLS-1$
				view.add(new DefaultMutableTreeNode("PM")); //$NON-NLS-1$

				((DefaultTreeModel) ribbonPanel.getRibbonTree().getModel()).insertNodeInto(view,
						(DefaultMutableTreeNode) ((DefaultMutableTreeNode) ribbonPanel.getRibbonTree().getModel()
								.getRoot()).getChildAt(0), 0);

				DefaultMutableTreeNode tools = new NamedTreeNode(LabelBundle.lookup.getString("Tools"), //$NON-NLS-1$
						null);
				tools.add(new DefaultMutableTreeNode("StopSelect")); //$NON-NLS-1$
				tools.add(new DefaultMutableTreeNode("StartSelect")); //$NON-NLS-1$
				tools.add(new DefaultMutableTreeNode("editobjects")); //$NON-NLS-1$
				tools.add(new DefaultMutableTreeNode("snapshot")); //$NON-NLS-1$
				tools.add(new DefaultMutableTreeNode("searchtext")); //$NON-NLS-1$

				((DefaultTreeModel) ribbonPanel.getRibbonTree().getModel()).insertNodeInto(tools,
						(DefaultMutableTreeNode) ((DefaultMutableTreeNode) ribbonPanel.getRibbonTree().getModel()
								.getRoot()).getChildAt(0), 0);

				((DefaultMutableTreeNode) ribbonPanel.getRibbonTree().getModel().getRoot()).add(CommentRibbonTask.createCommentTree());
				
				((DefaultMutableTreeNode) ribbonPanel.getRibbonTree().getModel().getRoot()).add(DocumentRibbon.buildToolTree());
				((DefaultMutableTreeNode) ribbonPanel.getRibbonTree().getModel().getRoot()).add(PagesRibbonTask.createPagesTree());
				((DefaultMutableTreeNode) ribbonPanel.getRibbonTree().getModel().getRoot()).add(ConvertRibbonTask.buildCommandTree());
				((DefaultMutableTreeNode) ribbonPanel.getRibbonTree().getModel().getRoot()).add(FormsRibbonTask.buildFormsTree());
				((DefaultMutableTreeNode) ribbonPanel.getRibbonTree().getModel().getRoot()).add(
						SecureRibbonTask.createTree(ribbonContext.getPreferences().isGoogleDriveEnabled() && ribbonContext.getPreferences().isXodoCloudEnabled()));
				((DefaultMutableTreeNode) ribbonPanel.getRibbonTree().getModel().getRoot()).add(ViewTab.buildViewMenuTree());
				((DefaultMutableTreeNode) ribbonPanel.getRibbonTree().getModel().getRoot()).add(BatchRibbonTask.buildBatchTree());
				((DefaultMutableTreeNode) ribbonPanel.getRibbonTree().getModel().getRoot()).add(HelpRibbonBuilder.createMenuTree());

				((DefaultTreeModel) ribbonPanel.getRibbonTree().getModel()).nodeStructureChanged((TreeNode) ribbonPanel.getRibbonTree().getModel().getRoot());
				// Expands the whole rebuilt tree; the nodeStructureChanged call on the root just
				// before it is what makes the view show the nodes attached with add, which sends
				// no model events.
				ribbonPanel.getRibbonTree().expandAll();

			}

		} else if (menuEvent.getActionCommand() == renameCommand) {
			// Renames exactly one selected node; any other selection count does nothing.
			TreePath[] selected = ribbonPanel.getRibbonTree().getSelectionPaths();
			
			if (selected != null && selected.length == 1) {
				MutableTreeNode nodeToRename = (MutableTreeNode) selected[0].getLastPathComponent();

				if (nodeToRename != null) {
					String returnVal = "";
					boolean nameBad = true;
		
					// Same validation as adding, but the prompt is prefilled with the current name
					// and the check runs against the node's siblings; the node's current name
					// counts as taken because the node is one of its parent's children.
					while (nameBad) {
						returnVal = MessageDialog.promptInputWithDefault(ribbonPanel,
								LabelBundle.lookup.getString("EnterName"), nodeToRename.toString()); //$NON-NLS-1$
		
						if (returnVal == null) {
							return;
						}
		
						returnVal = toElementName(returnVal);
						nameBad = ColorUtil.isEmpty(returnVal)
								|| hasChildNamed(returnVal, nodeToRename.getParent());
		
						if (nameBad) {
							MessageDialog.showWarning(ribbonPanel, Messages
									.getString((ColorUtil.isEmpty(returnVal)) ? "NameWarning" : "UniqueName"));
						}
					}
		
		
					// Strip characters that are not allowed in XML element names
					returnVal = returnVal.replaceAll("[^-.:_A-Za-z0-9" + "\u00B7" //$NON-NLS-1$ //$NON-NLS-2$
							+ "\u00C0-\u00D6" + "\u00D8-\u00F6" + "\u00F8-\u02FF" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ "\u0300-\u037D" + "\u037F-\u1FFF" + "\u200C-\u200D" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ "\u203F-\u2040" + "\u2070-\u218F" + "\u2C00-\u2FEF" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ "\u3001-\uD7FF" + "\uF900-\uFDCF" + "\uFDF0-\uFFFD"
							+ "\\x{10000}-\\x{EFFFF}]", ""); //$NON-NLS-1$ //$NON-NLS-2$
		
					// returnVal cannot be empty here, since empty names were rejected above.
					if (returnVal.charAt(0) == '-' || returnVal.charAt(0) == '.' || returnVal.charAt(0) >= '0'
							&& returnVal.charAt(0) <= '9' || returnVal.charAt(0) == '\u00B7'
							|| returnVal.charAt(0) >= '\u0300' && returnVal.charAt(0) <= '\u036F'
							|| returnVal.charAt(0) == '\u203F' || returnVal.charAt(0) == '\u2040') {
		
						returnVal = "_" + returnVal; // a name may not start with these characters //$NON-NLS-1$
					}
					
					// The user object is the displayed name; nodeChanged then tells the model so
					// the row repaints.
					nodeToRename.setUserObject(returnVal);
		
					dirty = true;
					((DefaultTreeModel) ribbonPanel.getRibbonTree().getModel()).nodeChanged(nodeToRename);
				}
			}
			
		} else if (menuEvent.getActionCommand() == favoriteCommand) {
			DefaultMutableTreeNode selectedNode = null;
			
			// The selected node is cast to NamedTreeNode below, so this branch expects a group,
			// the level the full-ribbons toggle enables the button for.
			if (ribbonPanel.getRibbonTree().getSelectionPaths() != null && ribbonPanel.getRibbonTree().getSelectionPaths().length == 1) {
				selectedNode = ((DefaultMutableTreeNode) ribbonPanel.getRibbonTree().getSelectionPaths()[0].getLastPathComponent());
			}
			
			if (selectedNode != null) {				
				// Marking a group first clears the first icon found across all groups, with the
				// labeled break stopping after one, and then sets the new icon; this keeps at most
				// one favorite as long as there was at most one before.
				if (((NamedTreeNode)selectedNode).getIcon() == null) {
					dirty = true;
					
					// only one group is the favorite: clear the first one found
					ribbons:
					for (Enumeration<javax.swing.tree.TreeNode> bigen = ((DefaultMutableTreeNode) ribbonPanel.getRibbonTree().getModel().getRoot()).children(); bigen.hasMoreElements();) {
						DefaultMutableTreeNode bigGroup = (DefaultMutableTreeNode) bigen.nextElement();
						
						for (Enumeration<javax.swing.tree.TreeNode> gen = bigGroup.children(); gen.hasMoreElements();) {
							NamedTreeNode groupItem = (NamedTreeNode) gen.nextElement();
							
							if (groupItem.getIcon() != null) {
								groupItem.setIcon(null);
								
								((DefaultTreeModel) ribbonPanel.getRibbonTree().getModel()).nodeChanged(groupItem);
								
								break ribbons;
							}
						}
					}
					
					((NamedTreeNode)selectedNode).setIcon(new AddFavoriteIcon(CursorIcons.scaleByDpi(16)));
					((DefaultTreeModel) ribbonPanel.getRibbonTree().getModel()).nodeChanged(selectedNode);
					
				} else if (MessageDialog.showConfirm(parentComponent, 
						LabelBundle.lookup.getString("RemoveAlreadyFave"), MessageDialog.YES_NO) == 0) {
					// Unmarking asks first; only a 0 result from the confirm dialog clears the
					// icon and marks the tree dirty.
					dirty = true;
					((NamedTreeNode)selectedNode).setIcon(null);
					((DefaultTreeModel) ribbonPanel.getRibbonTree().getModel()).nodeChanged(selectedNode);
				}
			}
		}
	}

	/**
	 * determines if a particular child name already exists for a particular node
	 * 
	 * @param name text to search for
	 * @param parentNode parent node to start from
	 * @return flag to indicate presence of name
	 */
	private boolean hasChildNamed(String name, TreeNode parentNode) {
		// Linear scan over the direct children, stopping at the first child whose user object
		// matches name; a parent with no children gives false.
		boolean nameBad = false;
		
		for (int a = 0; a < parentNode.getChildCount(); a++) {
			if (ColorUtil.isEqual(name, ((DefaultMutableTreeNode) parentNode.getChildAt(a)).getUserObject())) {
				nameBad = true;
				break;
			}
		}
		
		return nameBad;
	}

	/**
	 * Removes characters not allowed in XML element names and prefixes an underscore when the
	 * first remaining character may not start a name.
	 */
	private static String toElementName(String name) {
		// Example: " 3 Tabs!" loses its spaces and "!" to give "3Tabs", which starts with a digit
		// and so becomes "_3Tabs". The \x{...} form lets the class cover code points above the
		// Basic Multilingual Plane.
		String result = name.replaceAll("[^-.:_A-Za-z0-9" + "\u00B7" //$NON-NLS-1$ //$NON-NLS-2$
				+ "\u00C0-\u00D6" + "\u00D8-\u00F6" + "\u00F8-\u02FF" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "\u0300-\u037D" + "\u037F-\u1FFF" + "\u200C-\u200D" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "\u203F-\u2040" + "\u2070-\u218F" + "\u2C00-\u2FEF" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "\u3001-\uD7FF" + "\uF900-\uFDCF" + "\uFDF0-\uFFFD"
				+ "\\x{10000}-\\x{EFFFF}]", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// The length check lets input stripped to nothing come back as an empty string, which both
		// callers reject as a bad name.
		if (result.length() > 0 && (result.charAt(0) == '-' || result.charAt(0) == '.' || result.charAt(0) >= '0'
				&& result.charAt(0) <= '9' || result.charAt(0) == '\u00B7'
				|| result.charAt(0) >= '\u0300' && result.charAt(0) <= '\u036F'
				|| result.charAt(0) == '\u203F' || result.charAt(0) == '\u2040')) {
			result = "_" + result; //$NON-NLS-1$
		}
		return result;
	}


	/**
	 * Empty here, so loadSettings only restores the two checkboxes and the ribbon tree passed in
	 * is not applied.
	 */
	public void applySettings(ActionSettings settings) {
	}

	@Override
	public void loadSettings() {
		applySettings(getController().getRibbonTree());

		// Both checkboxes default to unchecked when no stored value exists.
		ribbonPanel.getShowMiniToolbarCheck().setSelected(getController().getDisplaySettings().getBoolean("MiniToolbar", false)); //$NON-NLS-1$
		ribbonPanel.getShowCursorPositionCheck().setSelected(getController().getDisplaySettings().getBoolean("CursorPosition", false)); //$NON-NLS-1$
	}

	@Override
	public void saveSettings() {
		// Nothing is written until the base panel is loaded.
		if (!loaded) {
			return;
		}

		// Each flag is written twice, once with false and once with true as the first argument,
		// both times from the current checkbox state.
		getController().getDisplaySettings().putBoolean(false, "MiniToolbar", //$NON-NLS-1$
				ribbonPanel.getShowMiniToolbarCheck().isSelected());
		getController().getDisplaySettings().putBoolean(false, "CursorPosition", //$NON-NLS-1$
				ribbonPanel.getShowCursorPositionCheck().isSelected());

		getController().getDisplaySettings().putBoolean(true, "MiniToolbar", //$NON-NLS-1$
				ribbonPanel.getShowMiniToolbarCheck().isSelected());
		getController().getDisplaySettings().putBoolean(true, "CursorPosition", //$NON-NLS-1$
				ribbonPanel.getShowCursorPositionCheck().isSelected());
		
		// Settings are flushed and reapplied on every save, before any ribbon work.
		getController().flushSettings();
		getController().updateFromSettings();
		if (dirty) {
			UsageStats.changeCount++;

			// saveRibbons is the left operand of &&, so it runs and writes the file on every dirty
			// save whatever the checkbox says. refreshRibbonStates is used when something was
			// saved with full ribbons on or when the controller allows editing; otherwise
			// saveRibbonsAndRefresh is used.
			boolean ribbonClassChanged = saveRibbons() && ribbonPanel.getFullRibbonsCheck().isSelected()
					|| getController().isEditingAllowed();
			// Ribbons are reloaded from the file just written before either refresh call.
			getController().loadRibbons();

			if (ribbonClassChanged) {
				getController().refreshRibbonStates();
			} else {
				getController().saveRibbonsAndRefresh();
			}
		}
	}

	/**
	 * Mirrors the tree into nested ActionSettings under a Ribbons root: one element per ribbon,
	 * one per group that has commands, and one per command. Returns true when at least one ribbon
	 * was written.
	 */
	protected boolean saveRibbons() {

		ActionSettings ai = new ActionSettings("Ribbons"); //$NON-NLS-1$

		for (Enumeration<javax.swing.tree.TreeNode> en = ((DefaultMutableTreeNode) ribbonPanel.getRibbonTree().getModel()
				.getRoot()).children(); en.hasMoreElements();) {
			DefaultMutableTreeNode groupNode = (DefaultMutableTreeNode) en.nextElement();
			// Spaces are dropped from names; for example, a ribbon shown as "My Tab" becomes the
			// element MyTab.
			ActionSettings setGroup = new ActionSettings(groupNode.toString().replace(" ", "")); //$NON-NLS-1$ //$NON-NLS-2$

			for (Enumeration<javax.swing.tree.TreeNode> en2 = groupNode.children(); en2.hasMoreElements();) {
				NamedTreeNode itemNode = (NamedTreeNode) en2.nextElement();

				// Groups with no commands are skipped, and a ribbon left with no saved group is
				// omitted below, so an empty tree writes only the root.
				if (itemNode.getChildCount() > 0) {

					ActionSettings setItem = new ActionSettings(itemNode.toString().replace(" ", "")); //$NON-NLS-1$ //$NON-NLS-2$

					for (Enumeration<javax.swing.tree.TreeNode> en3 = itemNode.children(); en3.hasMoreElements();) {
						TreeNode bombNode = (TreeNode) en3.nextElement();

						ActionSettings set = new ActionSettings(bombNode.toString().replace(" ", "")); //$NON-NLS-1$ //$NON-NLS-2$
						setItem.addChild(set);
					}
					
					
					// The favorite group is recorded by a Fave attribute set to true; other groups
					// get no such attribute.
					if (itemNode.getIcon() != null) {
						setItem.put("Fave", Boolean.toString(true)); //$NON-NLS-1$
					}

					if (setItem.getChildCount() > 0) {
						setGroup.addChild(setItem);
					}

				}

			}

			if (setGroup.getChildCount() > 0) {
				ai.addChild(setGroup);
			}
		}

		// Full is true only when the checkbox is on and at least one ribbon was saved.
		ai.put("Full", Boolean.toString(ribbonPanel.getFullRibbonsCheck().isSelected() && ai.getChildCount() != 0)); //$NON-NLS-1$

		// A write failure is printed and not rethrown, so the return value reflects the tree
		// rather than whether the file was written.
		try {
			ai.write(new File(getController().getPreferences().getAppDataDir(), "customribbons.xml")); //$NON-NLS-1$
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Example: one ribbon holding one group with two commands gives one child, so this returns
		// true.
		return (ai.getChildCount() > 0) ? true : false;
 	}

}
