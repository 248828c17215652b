package com.solvalio.pdfStudio.gui;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.xfa.text.AppearanceStream;
import com.solvalio.pdfStudio.ui2.TreeItemNode;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.StampAppearance;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.miginfocom.swing.MigLayout;

/**
 * A window that manages the items of a tree (the stamps): the tree of folders and items, a preview
 * of the item selected with its name, and buttons that create, edit and delete items. Choosing an
 * item returns it when the window is closed with OK. Changes are saved with the settings.
 */
public abstract class ItemManager implements ActionListener, TreeSelectionListener {

	private static final String EDIT_COMMAND = "EditItem"; //$NON-NLS-1$
	private static final String DELETE_COMMAND = "DeleteItem"; //$NON-NLS-1$
	private static final String NEW_COMMAND = "NewItem"; //$NON-NLS-1$
	private static final String OK_COMMAND = "OK"; //$NON-NLS-1$
	private static final String CANCEL_COMMAND = "Cancel"; //$NON-NLS-1$

	protected final DocumentTabController tabController;
	protected final ManagerDialog managerDialog;
	protected DefaultTreeModel treeModel;
	protected JMenu newItemMenu;
	protected String nameLabelText = ""; //$NON-NLS-1$
	protected Object selectedItem;
	protected final DialogButton okButton;
	private final JTree tree;
	private boolean accepted;

	public ItemManager(DocumentTabController dt) {
		tabController = dt;
		managerDialog = new ManagerDialog(dt != null ? dt.getMainWindow() : null);

		tree = new JTree(createTreeModel());
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(this);
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showTreeMenu(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showTreeMenu(e);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && selectedItem instanceof StampAppearance) {
					editSelected();
				}
			}
		});
		managerDialog.getTreePane().setViewportView(tree);

		okButton = new DialogButton(managerDialog.getOkButton());
		wire(managerDialog.getNewButton(), NEW_COMMAND);
		wire(managerDialog.getEditButton(), EDIT_COMMAND);
		wire(managerDialog.getDeleteButton(), DELETE_COMMAND);
		wire(managerDialog.getOkButton(), OK_COMMAND);
		wire(managerDialog.getCancelButton(), CANCEL_COMMAND);
		updateButtons();
	}

	private void wire(JButton button, String command) {
		button.setActionCommand(command);
		button.addActionListener(this);
	}

	/**
	 * The model of the tree managed.
	 */
	protected abstract DefaultTreeModel createTreeModel();

	/**
	 * The form that creates (for a marker of a new item) or edits (for an item) an item; null for
	 * anything else.
	 */
	protected abstract ItemEditDialog createNode(Object userObject, TreeItemNode parent, TreeItemNode previousSibling, int nodeIndex);

	/**
	 * Forgets the items of a subtree wherever they are selected for use, before it is deleted.
	 */
	protected abstract void clearStampSelection(TreeItemNode item);

	/**
	 * Offers the kinds of new items.
	 */
	protected abstract void showNewItemMenu();

	/**
	 * The values the fields of an item's preview are filled with.
	 */
	protected abstract Hashtable<String, Object> createContext();

	/**
	 * The menu of the kinds of new items, for the tree's context menu.
	 */
	protected abstract JMenuItem getNewStampMenu();

	public DialogButton getOkButton() {
		return okButton;
	}

	/**
	 * Shows the window with a stamp selected.
	 * 
	 * @return the stamp selected when the window is closed with OK, else null
	 */
	public StampAppearance chooseStamp(StampAppearance current) {
		if (current != null) {
			select((TreeItemNode) findNode((TreeItemNode) tree.getModel().getRoot(), current));
		}
		accepted = false;
		managerDialog.setModal(true);
		managerDialog.setLocationRelativeTo(managerDialog.getOwner());
		managerDialog.setVisible(true);
		return accepted && selectedItem instanceof StampAppearance ? (StampAppearance) selectedItem : null;
	}

	private TreeItemNode findNode(TreeItemNode node, Object item) {
		if (node == null) {
			return null;
		}
		if (node.getUserObject() == item) {
			return node;
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			TreeItemNode found = findNode((TreeItemNode) node.getChildAt(i), item);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void select(TreeItemNode node) {
		if (node != null) {
			TreePath path = new TreePath(node.getPath());
			tree.setSelectionPath(path);
			tree.scrollPathToVisible(path);
		}
	}

	private TreeItemNode getSelectedNode() {
		TreePath path = tree.getSelectionPath();
		return path == null ? null : (TreeItemNode) path.getLastPathComponent();
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		TreeItemNode node = getSelectedNode();
		selectedItem = node == null ? null : node.getUserObject();
		updatePreview();
		updateButtons();
	}

	private void updateButtons() {
		managerDialog.getEditButton().setEnabled(selectedItem instanceof StampAppearance);
		managerDialog.getDeleteButton().setEnabled(getSelectedNode() != null && getSelectedNode().getParent() != null);
	}

	/**
	 * Shows the name and the look of the item selected.
	 */
	private void updatePreview() {
		managerDialog.getNameLabel().setText(nameLabelText + (selectedItem instanceof StampAppearance ? ((StampAppearance) selectedItem).getName() : "")); //$NON-NLS-1$
		managerDialog.getPreviewLabel().setIcon(null);
		if (selectedItem instanceof StampAppearance) {
			try {
				AppearanceStream appearance = ((StampAppearance) selectedItem).render(createContext(), true);
				Image image = appearance == null ? null : appearance.createImage(1.0, 300, 200);
				if (image != null) {
					managerDialog.getPreviewLabel().setIcon(new ImageIcon(image));
				}
			} catch (Exception x) {
				Logger.log(x);
			}
		}
	}

	/**
	 * The folder new items go into: the folder selected, the folder of the item selected, or the
	 * top of the tree.
	 */
	private TreeItemNode getTargetFolder() {
		TreeItemNode node = getSelectedNode();
		if (node == null) {
			return (TreeItemNode) tree.getModel().getRoot();
		}
		return node.isLeaf() && node.getParent() != null ? (TreeItemNode) node.getParent() : node;
	}

	/**
	 * Creates an item of the kind a marker names, after the item selected or at the end of the
	 * folder selected.
	 */
	protected void createItem(Object marker) {
		TreeItemNode folder = getTargetFolder();
		TreeItemNode node = getSelectedNode();
		int index = node != null && node.getParent() == folder ? folder.getIndex(node) + 1 : folder.getChildCount();
		ItemEditDialog dialog = createNode(marker, folder, null, index);
		if (dialog != null) {
			itemsChanged(dialog.showDialog());
		}
	}

	private void editSelected() {
		TreeItemNode node = getSelectedNode();
		if (node == null) {
			return;
		}
		TreeItemNode parent = (TreeItemNode) node.getParent();
		ItemEditDialog dialog = createNode(node.getUserObject(), parent, node, parent == null ? 0 : parent.getIndex(node));
		if (dialog != null) {
			itemsChanged(dialog.showDialog());
		}
	}

	private void deleteSelected() {
		TreeItemNode node = getSelectedNode();
		if (node == null || node.getParent() == null) {
			return;
		}
		if (MessageDialog.showConfirm(managerDialog, LabelBundle.lookup.getString("ConfirmDelete"), MessageDialog.YES_NO) != 0) { //$NON-NLS-1$
			return;
		}
		clearStampSelection(node);
		((DefaultTreeModel) tree.getModel()).removeNodeFromParent(node);
		itemsChanged(null);
	}

	/**
	 * Shows the tree again after a change, selects the node changed and saves the items.
	 */
	private void itemsChanged(TreeItemNode changed) {
		((DefaultTreeModel) tree.getModel()).reload();
		select(changed);
		try {
			tabController.getDocumentOptions().saveSignAndInitials();
		} catch (Exception x) {
			Logger.log(x);
		}
	}

	private void showTreeMenu(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		if (path != null) {
			tree.setSelectionPath(path);
		}
		JPopupMenu menu = new JPopupMenu();
		menu.add(getNewStampMenu());
		JMenuItem edit = new JMenuItem(Localizer.AnnotationStrings.getString("Edit")); //$NON-NLS-1$
		wireItem(edit, EDIT_COMMAND);
		edit.setEnabled(selectedItem instanceof StampAppearance);
		menu.add(edit);
		JMenuItem delete = new JMenuItem(Localizer.AnnotationStrings.getString("Delete")); //$NON-NLS-1$
		wireItem(delete, DELETE_COMMAND);
		delete.setEnabled(path != null);
		menu.add(delete);
		menu.show(tree, e.getX(), e.getY());
	}

	private void wireItem(JMenuItem item, String command) {
		item.setActionCommand(command);
		item.addActionListener(this);
	}

	/**
	 * The manager's own commands; any other command names the kind of a new item.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (NEW_COMMAND.equals(command)) {
			showNewItemMenu();
		} else if (EDIT_COMMAND.equals(command)) {
			editSelected();
		} else if (DELETE_COMMAND.equals(command)) {
			deleteSelected();
		} else if (OK_COMMAND.equals(command)) {
			accepted = true;
			managerDialog.dispose();
		} else if (CANCEL_COMMAND.equals(command)) {
			accepted = false;
			managerDialog.dispose();
		} else if (command != null) {
			createItem(command);
		}
	}

	/**
	 * A button of the manager's window.
	 */
	public static class DialogButton {
		private final JButton button;

		public DialogButton(JButton button) {
			this.button = button;
		}

		public JButton getButton() {
			return button;
		}
	}

	/**
	 * The manager's window: the tree at the left, the name and preview of the item selected at the
	 * right, the item buttons under the tree and OK and Cancel at the bottom.
	 */
	public static class ManagerDialog extends JDialog {

		private final JScrollPane treePane = new JScrollPane();
		private final JLabel nameLabel = new JLabel();
		private final JLabel previewLabel = new JLabel();
		private final JButton newButton = new JButton(Localizer.AnnotationStrings.getString("New") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
		private final JButton editButton = new JButton(Localizer.AnnotationStrings.getString("Edit") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
		private final JButton deleteButton = new JButton(Localizer.AnnotationStrings.getString("Delete")); //$NON-NLS-1$
		private final JButton okButton = new JButton(Localizer.AnnotationStrings.getString("OK")); //$NON-NLS-1$
		private final JButton cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel")); //$NON-NLS-1$

		public ManagerDialog(Window owner) {
			super(owner);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);

			JPanel left = new JPanel(new BorderLayout());
			treePane.setPreferredSize(new Dimension(240, 320));
			left.add(treePane, BorderLayout.CENTER);
			JPanel itemButtons = new JPanel(new MigLayout("ins 4")); //$NON-NLS-1$
			itemButtons.add(newButton);
			itemButtons.add(editButton);
			itemButtons.add(deleteButton);
			left.add(itemButtons, BorderLayout.SOUTH);

			JPanel right = new JPanel(new BorderLayout());
			right.add(nameLabel, BorderLayout.NORTH);
			previewLabel.setHorizontalAlignment(SwingConstants.CENTER);
			previewLabel.setPreferredSize(new Dimension(320, 240));
			right.add(new JScrollPane(previewLabel), BorderLayout.CENTER);

			JPanel buttons = new JPanel(new MigLayout("ins 4, alignx right")); //$NON-NLS-1$
			buttons.add(okButton, "tag ok"); //$NON-NLS-1$
			buttons.add(cancelButton, "tag cancel"); //$NON-NLS-1$

			JPanel content = new JPanel(new BorderLayout());
			content.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right), BorderLayout.CENTER);
			content.add(buttons, BorderLayout.SOUTH);
			setContentPane(content);
			getRootPane().setDefaultButton(okButton);
			pack();
		}

		JScrollPane getTreePane() {
			return treePane;
		}

		public JLabel getNameLabel() {
			return nameLabel;
		}

		public JLabel getPreviewLabel() {
			return previewLabel;
		}

		public JButton getNewButton() {
			return newButton;
		}

		public JButton getEditButton() {
			return editButton;
		}

		public JButton getDeleteButton() {
			return deleteButton;
		}

		public JButton getOkButton() {
			return okButton;
		}

		public JButton getCancelButton() {
			return cancelButton;
		}
	}
}
