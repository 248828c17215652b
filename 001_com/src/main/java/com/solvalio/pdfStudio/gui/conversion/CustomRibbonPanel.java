/*
 * Builds the ribbon customization screen. It holds a list of available commands, a tree of ribbon
 * nodes, buttons to move and edit entries, and an Other section with toolbar check boxes. Every
 * component is created lazily by its getter on the first call and cached in a field, so repeated
 * calls and the alias getters at the end return the same instance. The constructor places the two
 * sections; the custom ribbon section starts hidden and most of its buttons start disabled. This
 * class adds no listeners or list data, so enabling, actions and contents come from callers of the
 * public getters.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.mb.icons.NavigationArrowIcon;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.CategoryListRenderer;
import com.solvalio.pdf.ui.NamedTreeNode;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdf.ui.RibbonTree;
import com.solvalio.pdfStudio.gui.ribbon.MenuBuilder;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import net.miginfocom.swing.MigLayout;

public class CustomRibbonPanel extends JPanel {
	/**
	 * Tree depth at which a leaf is rendered as a command with its label and icon. getLevel counts
	 * from the root, which is level 0 and hidden.
	 */
	public static final int CUSTOM_LEVEL = 3;

	private JPanel otherToolbarsPanel;
	private JCheckBox showMiniToolbarCheck;
	private JCheckBox showCursorPositionCheck;
	private PopupLabel miniToolbarHelp;
	private JPanel customRibbonPanel;
	private RibbonTree ribbonTree;
	private JList ribbonList;
	private JCheckBox fullRibbonsCheck;
	private JButton addButton;
	private JButton removeButton;
	private JButton moveUpButton;
	private JButton moveDownButton;
	private JButton addRibbonButton;
	private JButton addGroupButton;
	private JButton deleteButton;
	private JButton exportButton;
	private JButton importButton;
	private JButton restoreButton;
	private JButton renameButton;
	private JButton markFaveButton;

	public CustomRibbonPanel() {
		// ins 10 n n n sets only the top inset to 10 and keeps the default insets elsewhere.
		// hidemode 3 lets a hidden child, such as the custom section, take no space or gaps.
		setLayout(new MigLayout("ins 10 n n n, fillx, hidemode 3")); //$NON-NLS-1$

		add(getCustomRibbonPanel(), "growx, wrap"); //$NON-NLS-1$
		add(getOtherToolbarsPanel(), "growx"); //$NON-NLS-1$
	}

	/*
	 * @return The Custom panel
	 */
	public JPanel getCustomRibbonPanel() {
		// Built once. flowy makes components flow top to bottom, and each wrap starts a new
		// column, giving columns for the command list, the add/remove pair, and the check box
		// above the tree. hidemode 2 gives hidden children zero size but keeps their gaps.
		if (customRibbonPanel == null) {
			customRibbonPanel = new JPanel(new MigLayout("flowy, hidemode 2")); //$NON-NLS-1$

			customRibbonPanel.putClientProperty("Keywords", LabelBundle.PropertyStrings.getString("FavoritesRibbonGroupPanelKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
			customRibbonPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.PropertyStrings.getString("CustomRibbon"))); //$NON-NLS-1$

			// sg 1 puts the command list and the tree in one size group so MigLayout gives them
			// equal size. Sizes scale with the platform factor; for example, a factor of 2 gives
			// width 400 and maximum height 900. skip leaves the top cell empty so the list lines
			// up with the tree, which sits below the full-ribbons check box.
			customRibbonPanel.add(new JScrollPane(getFavesList(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "sg 1, w " + (Platform.getScaleFactor() * 200) //$NON-NLS-1$
					+ ", hmax " + (Platform.getScaleFactor() * 450) + ", skip, wrap"); //$NON-NLS-1$ //$NON-NLS-2$

			// skip aligns the add/remove pair with the list row, split puts both buttons in one
			// cell, and sg 2 gives them the same size.
			customRibbonPanel.add(getAddButton(), "sg 2, skip, split, aligny center"); //$NON-NLS-1$
			customRibbonPanel.add(getRemoveButton(), "sg 2, wrap"); //$NON-NLS-1$
			customRibbonPanel.add(getFullRibbonsCheck());

			customRibbonPanel.add(new JScrollPane(getRibbonTree(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "sg 1, w " + (Platform.getScaleFactor() * 225) //$NON-NLS-1$
					+ ", hmax " + (Platform.getScaleFactor() * 450) + ", wrap"); //$NON-NLS-1$ //$NON-NLS-2$
			customRibbonPanel.add(new PopupLabel(LabelBundle.PropertyStrings.getString("CustomRibbonHelp"))); //$NON-NLS-1$

			// The move, edit, import, export and restore buttons share one cell via split and
			// span, and sg 3 sizes the labeled ones alike.
			customRibbonPanel.add(getMoveUpButton(), "split, span, aligny center"); //$NON-NLS-1$
			customRibbonPanel.add(getMoveDownButton());
			customRibbonPanel.add(getAddRibbonButton(), "sg 3"); //$NON-NLS-1$
			customRibbonPanel.add(getAddGroupButton(), "sg 3"); //$NON-NLS-1$
			customRibbonPanel.add(getDeleteButton(), "sg 3"); //$NON-NLS-1$
			customRibbonPanel.add(getRenameButton(), "sg 3"); //$NON-NLS-1$
			customRibbonPanel.add(getMarkFaveButton(), "sg 3"); //$NON-NLS-1$

			customRibbonPanel.add(getImportButton(), "sg 3"); //$NON-NLS-1$
			customRibbonPanel.add(getExportButton(), "sg 3"); //$NON-NLS-1$

			customRibbonPanel.add(getRestoreButton(), "sg 3"); //$NON-NLS-1$

			// Hidden at start; with the outer hidemode 3 it takes no room until something makes it
			// visible.
			customRibbonPanel.setVisible(false);
		}
		return customRibbonPanel;
	}

	/*
	 * @return the add button
	 */
	public JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton(Messages.getString("Add") + " >>"); //$NON-NLS-1$
			// Disabled at first, like the move, remove, delete, rename, favorite and
			// add-ribbon/group buttons; nothing in this class enables them.
			addButton.setEnabled(false);
			addButton.setToolTipText(LabelBundle.PropertyStrings.getString("AddTooltip")); //$NON-NLS-1$
		}
		return addButton;
	}

	/*
	 * @return the remove button
	 */
	public JButton getRemoveButton() {
		if (removeButton == null) {
			removeButton = new JButton("<< " + Messages.getString("Remove")); //$NON-NLS-1$
			removeButton.setEnabled(false);
		}
		return removeButton;
	}

	/*
	 * @return the full ribbons check box
	 */
	public JCheckBox getFullRibbonsCheck() {
		if (fullRibbonsCheck == null) {
			fullRibbonsCheck = new JCheckBox(LabelBundle.PropertyStrings.getString("FullRibbons")); //$NON-NLS-1$
		}
		return fullRibbonsCheck;
	}

	/*
	 * @return the move up button
	 */
	public JButton getMoveUpButton() {
		if (moveUpButton == null) {
			// Icon-only button: the arrow is 24 pixels scaled by DPI, and the tooltip supplies the
			// text.
			moveUpButton = new JButton(new NavigationArrowIcon(CursorIcons.scaleByDpi(24), NavigationArrowIcon.UP));
			moveUpButton.setToolTipText(LabelBundle.PropertyStrings.getString("MoveUp")); //$NON-NLS-1$
			moveUpButton.setEnabled(false);
		}
		return moveUpButton;
	}

	/*
	 * @return the add ribbon button
	 */
	public JButton getAddRibbonButton() {
		if (addRibbonButton == null) {
			addRibbonButton = new JButton(LabelBundle.PropertyStrings.getString("AddRibbon")); //$NON-NLS-1$
			addRibbonButton.setEnabled(false);
		}
		return addRibbonButton;
	}

	/*
	 * @return the add group button
	 */
	public JButton getAddGroupButton() {
		if (addGroupButton == null) {
			addGroupButton = new JButton(LabelBundle.PropertyStrings.getString("AddGroup")); //$NON-NLS-1$
			addGroupButton.setEnabled(false);
		}
		return addGroupButton;
	}

	/*
	 * @return the delete button
	 */
	public JButton getDeleteButton() {
		if (deleteButton == null) {
			deleteButton = new JButton(Messages.getString("Delete")); //$NON-NLS-1$
			deleteButton.setEnabled(false);
		}
		return deleteButton;
	}

	/*
	 * @return the move down button
	 */
	public JButton getMoveDownButton() {
		if (moveDownButton == null) {
			moveDownButton = new JButton(new NavigationArrowIcon(CursorIcons.scaleByDpi(24), NavigationArrowIcon.DOWN));
			moveDownButton.setToolTipText(LabelBundle.PropertyStrings.getString("MoveDown")); //$NON-NLS-1$
			moveDownButton.setEnabled(false);
		}
		return moveDownButton;
	}

	public JButton getExportButton() {
		if (exportButton == null) {
			// Unlike the edit buttons, export, import and restore are left enabled.
			exportButton = new JButton(Localizer.AnnotationStrings.getString("Export") + "..."); //$NON-NLS-1$
		}
		return exportButton;
	}

	public JButton getImportButton() {
		if (importButton == null) {
			importButton = new JButton(LabelBundle.PropertyStrings.getString("Import") + "..."); //$NON-NLS-1$
		}
		return importButton;
	}

	public JButton getRestoreButton() {
		if (restoreButton == null) {
			restoreButton = new JButton(LabelBundle.PropertyStrings.getString("Restore")); //$NON-NLS-1$
		}
		return restoreButton;
	}

	public JButton getRenameButton() {
		if (renameButton == null) {
			renameButton = new JButton(Messages.getString("Rename")); //$NON-NLS-1$
			renameButton.setEnabled(false);
		}
		return renameButton;
	}

	public JButton getMarkFaveButton() {
		if (markFaveButton == null) {
			markFaveButton = new JButton(LabelBundle.PropertyStrings.getString("MarkFave")); //$NON-NLS-1$
			markFaveButton.setEnabled(false);
		}
		return markFaveButton;
	}

	public JList getFavesList() {
		// One CategoryListRenderer serves both as the cell renderer and, through its inner
		// CategorySelectionModel, as the selection model. Per-item rendering is delegated to the
		// item renderer set below.
		if (ribbonList == null) {
			ribbonList = new JList();

			CategoryListRenderer ribbonRenderer = new CategoryListRenderer();
			ribbonList.setSelectionModel(ribbonRenderer.new CategorySelectionModel());
			ribbonList.setCellRenderer(ribbonRenderer);

			ribbonRenderer.setItemRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

					// List values are keys into MenuBuilder's label and icon maps. The default
					// rendering supplies colors and borders first, then the looked-up text and a
					// copy of the icon resized to 16 DPI-scaled pixels replace its content.
					setText(MenuBuilder.actionLabels.get(value));
					setIcon(MenuBuilder.icons.get(value).copyWithSize(CursorIcons.scaleByDpi(16)));

					return this;
				}
			});
		}
		return ribbonList;
	}

	public RibbonTree getRibbonTree() {
		if (ribbonTree == null) {
			// Hiding the root makes its children the top-level nodes, and root handles keep them
			// expandable.
			ribbonTree = new RibbonTree();
			ribbonTree.setRootVisible(false);
			ribbonTree.setShowsRootHandles(true);
			ribbonTree.setCellRenderer(new DefaultTreeCellRenderer() {
				@Override
				public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
					super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

					// Command leaves at CUSTOM_LEVEL use the same label and icon lookup as the
					// command list. Other nodes keep their default text and take the icon of a
					// NamedTreeNode, or no icon.
					if (leaf && ((DefaultMutableTreeNode) value).getLevel() == CUSTOM_LEVEL) {
						setText(MenuBuilder.actionLabels.get(((DefaultMutableTreeNode) value).getUserObject()));
						setIcon(MenuBuilder.icons.get(((DefaultMutableTreeNode) value).getUserObject()).copyWithSize(CursorIcons.scaleByDpi(16)));
					} else {
						setIcon(value instanceof NamedTreeNode ? ((NamedTreeNode) value).getIcon() : null);
					}

					return this;
				}
			});

		}
		return ribbonTree;
	}

	public JPanel getOtherToolbarsPanel() {
		if (otherToolbarsPanel == null) {
			// In the Other section, the mini toolbar check box and its help label share one cell
			// via split 2, and the cursor-position check box follows.
			otherToolbarsPanel = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$
			otherToolbarsPanel.putClientProperty("Keywords", LabelBundle.PropertyStrings.getString("OtherToolbarsPanelKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
			otherToolbarsPanel.setBorder(BorderFactory.createTitledBorder(Localizer.AnnotationStrings.getString("Other"))); //$NON-NLS-1$

			otherToolbarsPanel.add(getShowMiniToolbarCheck(), "split 2"); //$NON-NLS-1$
			otherToolbarsPanel.add(getMiniToolbarHelp());
			otherToolbarsPanel.add(getShowCursorPositionCheck());
		}
		return otherToolbarsPanel;
	}

	public JCheckBox getShowMiniToolbarCheck() {
		if (showMiniToolbarCheck == null) {
			showMiniToolbarCheck = new JCheckBox(LabelBundle.PropertyStrings.getString("ShowMiniToolbar")); //$NON-NLS-1$
		}
		return showMiniToolbarCheck;
	}

	public PopupLabel getMiniToolbarHelp() {
		if (miniToolbarHelp == null) {
			miniToolbarHelp = new PopupLabel(LabelBundle.PropertyStrings.getString("ShowMiniToolbarHelp")); //$NON-NLS-1$
		}
		return miniToolbarHelp;
	}

	public JCheckBox getShowCursorPositionCheck() {
		if (showCursorPositionCheck == null) {
			showCursorPositionCheck = new JCheckBox(LabelBundle.PropertyStrings.getString("ShowCursorPosition")); //$NON-NLS-1$
		}
		return showCursorPositionCheck;
	}

	/**
	 * Each alias getter below returns the same cached component as the getter it calls, so either
	 * name reaches one instance.
	 */
	public JPanel getRibbonOptionPanel() {
		return getOtherToolbarsPanel();
	}

	public JCheckBox getFullRibbonCheckBox() {
		return getFullRibbonsCheck();
	}

	public JButton getDeleteGroupButton() {
		return getDeleteButton();
	}

	/**
	 * The list of the commands that can be added to the ribbon.
	 */
	public JList getCommandList() {
		return getFavesList();
	}

	public JButton getFavoriteButton() {
		return getMarkFaveButton();
	}

	public JButton getNewTabButton() {
		return getAddRibbonButton();
	}

	public JButton getNewGroupButton() {
		return getAddGroupButton();
	}
}
