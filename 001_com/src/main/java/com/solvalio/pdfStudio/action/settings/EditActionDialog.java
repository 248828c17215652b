/*
 * Builds a modal, fixed-size dialog for editing an ActionSequence, with four parts: a tree of
 * steps on the left, an Add button, a FileSequencePanel for the sequence in the third column, and
 * move and remove buttons on the right, above a Save/Cancel bar. Most components are created
 * lazily by their getters and cached in fields, so the layout code and outside callers share the
 * same instances. No listeners are attached here. The public getters expose the tree and buttons
 * so their behaviour can be wired elsewhere.
 */
package com.solvalio.pdfStudio.action.settings;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.ActionStepTree;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.pdfStudio.actions.Action2;
import com.solvalio.pdfStudio.actions.FileSelection;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

import net.miginfocom.swing.MigLayout;

public class EditActionDialog extends BaseDialog {

	/**
	 * Unscaled height for the tree panel and the tools panel; each use passes it through
	 * ThemeSettings.scale before it goes into a MigLayout constraint.
	 */
	private static final int PANEL_HEIGHT = 450;
	
	private JPanel mainPanel;
	private JScrollPane treeScrollPane;
	private ActionStepTree stepsTree;
	private JPanel treePanel;
	private JButton addButton;
	private final ActionSequence action;
	private FileSequencePanel toolsPanel;
	private JPanel buttonPanel;
	private JButton removeButton;
	private JButton moveUpButton;
	private JButton moveDownButton;
	private JButton saveButton;
	private JButton cancelButton;
	
	public EditActionDialog(Window parent, ActionSequence action) {
		super(parent);
		
		// Must come before initialize, because building the main panel creates the
		// FileSequencePanel from this field.
		this.action = action;

		initialize();
	}
	
	@Override
	protected Action getDefaultAction() {
		return null;
	}

	private void initialize() {

		setContentPane(buildMainPanel());

		setModal(true);
		setResizable(false);
		// The window's close control does nothing by itself, so the dialog closes only when code
		// hides or disposes it.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

		if (action.isEnabled()) {
			setTitle(LabelBundle.lookup.getString("NewAction")); //$NON-NLS-1$
		} else {
			setTitle(Messages.getString("EditAction") + " - " + action.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	private JPanel buildMainPanel() {
		// Built once; later calls return the cached panel without rebuilding it.
		if (mainPanel == null) {
			
			// Measure a one-row file list to size the middle column
			JList<java.io.File> lst = new JList<>();
			DefaultListModel<java.io.File> m = new DefaultListModel<>();
			m.addElement(FileSelection.CURRENT_OPEN_FILE);
			lst.setModel(m);
			lst.setVisibleRowCount(1);
			// Borrowing the tools panel's file-list renderer makes the measurement match how files
			// are drawn there. This call also creates the tools panel that is added to the layout
			// further down.
			lst.setCellRenderer(getToolsPanel().getFileList().getCellRenderer());
			
			// Width of the third column: the scroll pane's preferred width plus scale(10) plus two
			// scaled 15-unit gaps. For example, with a preferred width of 200 and a scale that
			// returns its argument, centerWidth is 200 + 10 + 30 = 240.
			int centerWidth = ((Dimension) new JScrollPane(lst, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER).getPreferredSize()).width + ThemeSettings.scale(10) + 2 * ThemeSettings.scale(15);
			
			String gap = String.valueOf(ThemeSettings.scale(15));
			
			// Four columns, separated by the scaled gap: a fixed 225-unit tree column, the Add
			// button column, the measured tools column and the button column. "wrap" with no count
			// starts a new row after every fourth cell.
			mainPanel = new JPanel(new MigLayout("ins " + gap + ", fill, wrap", "[" + ThemeSettings.scale(225) + "]" + gap + "[]" + gap + "[" + centerWidth + "]" + gap + "[]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			
			mainPanel.add(new JLabel(LabelBundle.lookup.getString("ChooseToolsToAdd") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			// "skip 1" leaves the Add button column empty, so this label sits above the tools
			// panel. The row ends with a scaled 5-unit gap.
			mainPanel.add(new JLabel(LabelBundle.lookup.getString("ActionStepsToShow") + ":"), "skip 1, wrap " + ThemeSettings.scale(5)); //$NON-NLS-1$  //$NON-NLS-2$
			
			mainPanel.add(buildTreePanel(), "h " + ThemeSettings.scale(PANEL_HEIGHT) + ", grow"); //$NON-NLS-1$ //$NON-NLS-2$
			mainPanel.add(getAddButton(), "aligny center"); //$NON-NLS-1$
			mainPanel.add(getToolsPanel(), "h " + ThemeSettings.scale(PANEL_HEIGHT) + ", grow"); //$NON-NLS-1$ //$NON-NLS-2$
			mainPanel.add(buildButtonPanel(), "growy, wrap " + gap); //$NON-NLS-1$
			
			// The button bar takes its own last row and spans all four columns.
			mainPanel.add(buildButtonBar(), "growx, span"); //$NON-NLS-1$
				
		}
		
		return mainPanel;
	}

	
	private JPanel buildTreePanel() {
		if (treePanel == null) {
			treePanel = new JPanel(new BorderLayout());
			
			treePanel.add(buildTreeScrollPane(), BorderLayout.CENTER);
		}
		
		return treePanel;
		
	}
	
	private JScrollPane buildTreeScrollPane() {
		if (treeScrollPane == null) {
			
			// With no horizontal scroll bar, step titles wider than the viewport are clipped
			// instead of scrolled.
			treeScrollPane = new JScrollPane(getStepsTree(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			
		}
		
		return treeScrollPane;
		
	}
	
	public ActionStepTree getStepsTree() {
		if (stepsTree == null) {
			stepsTree = new ActionStepTree();
			stepsTree.setRootVisible(false);
			stepsTree.setShowsRootHandles(true);
			// At most one node can be selected at a time.
			stepsTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			
			stepsTree.setCellRenderer(new DefaultTreeCellRenderer() {

				@Override
				public Component getTreeCellRendererComponent(JTree tree,
						Object value, boolean sel, boolean expanded,
						boolean leaf, int row, boolean hasFocus) {
					
					super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
					
					// Every node is cast to DefaultMutableTreeNode. Only Action2 user objects
					// get their icon and label; other nodes keep the default rendering.
					if (value != null && ((DefaultMutableTreeNode) value).getUserObject() instanceof Action2) {
						Action2 step = (Action2) ((DefaultMutableTreeNode) value).getUserObject();
						setIcon(step.getIcon());
						setText(step.getTitle());
					}
					
					return this;
				}
			});
		}
		
		return stepsTree;
		
	}
	
	public FileSequencePanel getToolsPanel() {
		if (toolsPanel == null) {
			toolsPanel = new FileSequencePanel(action, null);
		}
		
		return toolsPanel;
	}
	
	public JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton(Messages.getString("Add") + ">"); //$NON-NLS-1$ //$NON-NLS-2$
			// Created disabled; no method in this class enables it.
			addButton.setEnabled(false);
			addButton.setFocusable(false);
		}
		
		return addButton;
	}
	
	public JPanel buildButtonPanel() {
		if (buttonPanel == null) {
			// Single-column layout in which "wrap" puts each button on its own row.
			buttonPanel = new JPanel(new MigLayout("ins 0, gap 0, wrap", "[]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			buttonPanel.add(getMoveUpButton(), "sg buttons, gaptop " + ThemeSettings.scale(10)); //$NON-NLS-1$
			buttonPanel.add(getMoveDownButton(), "sg buttons, gaptop " + ThemeSettings.scale(10)); //$NON-NLS-1$
			
			// "sg buttons" gives the three buttons one shared size, and the larger top gap sets
			// Remove apart from the move buttons.
			buttonPanel.add(getRemoveButton(), "sg buttons, gaptop " + ThemeSettings.scale(30)); //$NON-NLS-1$
		}
		
		return buttonPanel;
	}
	

	/**
	 * @return the removeButton
	 */
	public JButton getRemoveButton() {
		
		if (removeButton == null) {
			removeButton = new JButton(Messages.getString("Remove")); //$NON-NLS-1$
			removeButton.setFocusable(false);
		}
		
		return removeButton;
	}
	
	/**
	 * @return the moveUpButton
	 */
	public JButton getMoveUpButton() {
		
		if (moveUpButton == null) {
			moveUpButton = new JButton(LabelBundle.lookup.getString("MoveUp")); //$NON-NLS-1$
			moveUpButton.setFocusable(false);
		}
		
		return moveUpButton;
	}
	
	/**
	 * @return the moveDownButton
	 */
	public JButton getMoveDownButton() {
		
		if (moveDownButton == null) {
			moveDownButton = new JButton(LabelBundle.lookup.getString("MoveDown")); //$NON-NLS-1$
			moveDownButton.setFocusable(false);
		}
		
		return moveDownButton;
	}
	
	private ButtonBar buildButtonBar() {
		// Not cached: each call builds a new bar, and buildMainPanel calls it once.
		ButtonBar buttonBar = ButtonBar.create();
		
		buttonBar.setLayout(new MigLayout("fillx, nogrid, ins 0")); //$NON-NLS-1$ //$NON-NLS-2$
		// The "ok" and "cancel" tags let MigLayout place the buttons in the platform's usual order
		// rather than in the order they are added.
		buttonBar.addButton(getSaveButton(), "tag ok"); //$NON-NLS-1$
		buttonBar.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$
		
		return buttonBar;
	}

	/**
	 * @return the saveButton
	 */
	public JButton getSaveButton() {
		
		if (saveButton == null) {
			saveButton = new JButton(Localizer.bundle.getString("Save")); //$NON-NLS-1$
			// Created disabled; no method in this class enables it.
			saveButton.setEnabled(false);
		}
		
		return saveButton;
	}

	/**
	 * @return the cancelButton
	 */
	public JButton getCancelButton() {
		
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.bundle.getString("Cancel")); //$NON-NLS-1$
		}
		
		return cancelButton;
	}

}
