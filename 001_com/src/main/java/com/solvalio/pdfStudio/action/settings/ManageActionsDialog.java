/*
 * Builds a modal, fixed-size dialog with three parts: a list of ActionSequence entries on the
 * left, a column of buttons on the right for editing, renaming, copying, removing, reordering,
 * exporting and importing entries, and a Close bar below. Each component except the button bar is
 * made lazily by its getter and cached, so the layout and outside callers get the same instances.
 * The list starts with the empty model of a new JList, and no listeners are attached here. The
 * public getters let the list be filled and the buttons wired elsewhere.
 */
package com.solvalio.pdfStudio.action.settings;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.pdfStudio.actions.Action2;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Window;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

public class ManageActionsDialog extends BaseDialog {

	private JPanel mainPanel;
	private JScrollPane actionsScrollPane;
	private JList<ActionSequence> actionList;
	private JPanel buttonPanel;
	private JButton editButton;
	private JButton renameButton;
	private JButton copyButton;
	private JButton removeButton;
	private JButton moveUpButton;
	private JButton moveDownButton;
	private JButton exportButton;
	private JButton importButton;
	private JButton closeButton;

	public ManageActionsDialog(Window parent) throws HeadlessException {
		super(parent);

		setModal(true);

		setResizable(false);
		setTitle(LabelBundle.lookup.getString("ManageActions")); //$NON-NLS-1$

		setContentPane(buildContentPanel());
		// Using the window's close control disposes the dialog.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Pressing Enter in the dialog activates Close, because Close is the root pane's default
		// button.
		getRootPane().setDefaultButton(getCloseButton());
	}

	private JPanel buildContentPanel() {

		if (mainPanel == null) {

			// The value of ThemeSettings.scale is spliced into MigLayout constraint strings,
			// so every pixel size in this layout passes through it.
			String gap = String.valueOf(ThemeSettings.scale(15));

			// Two columns, the list and the buttons, separated by the scaled gap; fillx lets the
			// layout use the full width.
			mainPanel = new JPanel(new MigLayout("ins " + gap + ", fillx", "[]" + gap + "[]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			JLabel lbl = new JLabel(LabelBundle.lookup.getString("SelectAnAction")); //$NON-NLS-1$
			// The label takes a row to itself, followed by a scaled 5-unit gap.
			mainPanel.add(lbl, "wrap " + ThemeSettings.scale(5)); //$NON-NLS-1$

			// The list gets a fixed size of 250 by 400 units, both scaled.
			mainPanel.add(buildActionsScrollPane(), "w " + ThemeSettings.scale(250) + ", h " + ThemeSettings.scale(400)); //$NON-NLS-1$ //$NON-NLS-2$
			// The button column stretches to the list's height with its buttons at the top. "wrap"
			// ends the row with a scaled 30-unit gap before the button bar.
			mainPanel.add(buildButtonPanel(), "growy, aligny top, wrap " + ThemeSettings.scale(30));  //$NON-NLS-1$
			mainPanel.add(buildButtonBar(), "span, growx"); //$NON-NLS-1$
		}

		return mainPanel;
	}

	private JScrollPane buildActionsScrollPane() {

		if (actionsScrollPane == null) {
			actionsScrollPane = new JScrollPane(getActionList(), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		}

		return actionsScrollPane;
	}

	public JList<ActionSequence> getActionList() {

		if (actionList == null){
			actionList = new JList<>();
			// Only one action can be selected at a time.
			actionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			actionList.setCellRenderer(new DefaultListCellRenderer() {

				@Override
				public Component getListCellRendererComponent(JList<?> list,
						Object value, int index, boolean isSelected,
						boolean cellHasFocus) {

					super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

					// ActionSequence values show their name beside the shared Action2.ICON. Any
					// other value keeps the default rendering set up by super.
					if (value instanceof ActionSequence) {
						ActionSequence s = (ActionSequence) value;
						setText(s.getName());

						setIcon(Action2.ICON);
					}

					return this;
				}
			});
		}

		return actionList;
	}

	private JPanel buildButtonPanel() {

		if (buttonPanel == null) {

			// "wrap" puts each button on its own row, and "sg buttons" on every add gives all
			// eight buttons one size.
			buttonPanel = new JPanel(new MigLayout("ins 0, gap 0, wrap", "[]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			buttonPanel.add(getEditButton(), "sg buttons"); //$NON-NLS-1$
			buttonPanel.add(getRenameButton(), "sg buttons, gaptop " + ThemeSettings.scale(15)); //$NON-NLS-1$
			buttonPanel.add(getCopyButton(), "sg buttons, gaptop " + ThemeSettings.scale(15)); //$NON-NLS-1$
			buttonPanel.add(getRemoveButton(), "sg buttons, gaptop " + ThemeSettings.scale(15)); //$NON-NLS-1$
			// The 45-unit gaps split the buttons into three groups: edit, rename, copy and remove;
			// move up and move down; export and import.
			buttonPanel.add(getMoveUpButton(), "sg buttons, gaptop " + ThemeSettings.scale(45)); //$NON-NLS-1$
			buttonPanel.add(getMoveDownButton(), "sg buttons, gaptop " + ThemeSettings.scale(15)); //$NON-NLS-1$
			buttonPanel.add(getExportButton(), "sg buttons, gaptop " + ThemeSettings.scale(45)); //$NON-NLS-1$
			buttonPanel.add(getImportButton(), "sg buttons, gaptop " + ThemeSettings.scale(15)); //$NON-NLS-1$
		}

		return buttonPanel;
	}

	/**
	 * @return the editButton
	 */
	public JButton getEditButton() {
		
		if (editButton == null) {
			editButton = new JButton(Messages.getString("Edit")); //$NON-NLS-1$
			editButton.setFocusable(false);
		}
		
		return editButton;
	}

	/**
	 * @return the renameButton
	 */
	public JButton getRenameButton() {
		
		if (renameButton == null) {
			renameButton = new JButton(Messages.getString("Rename")); //$NON-NLS-1$
			renameButton.setFocusable(false);
		}
		
		return renameButton;
	}
	
	/**
	 * @return the copyButton
	 */
	public JButton getCopyButton() {
		
		if (copyButton == null) {
			copyButton = new JButton(Localizer.bundle.getString("Copy")); //$NON-NLS-1$
			copyButton.setFocusable(false);
		}
		
		return copyButton;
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
	
	/**
	 * @return the exportButton
	 */
	public JButton getExportButton() {
		
		if (exportButton == null) {
			exportButton = new JButton(Localizer.bundle.getString("Export")); //$NON-NLS-1$
			exportButton.setFocusable(false);
		}
		
		return exportButton;
	}

	/**
	 * @return the importButton
	 */
	public JButton getImportButton() {
		
		if (importButton == null) {
			importButton = new JButton(LabelBundle.lookup.getString("Import")); //$NON-NLS-1$
			importButton.setFocusable(false);
		}
		
		return importButton;
	}
	
	/**
	 * Not cached: each call makes a new bar, and the constructor path calls it once.
	 */
	private ButtonBar buildButtonBar() {
		ButtonBar buttonBar = ButtonBar.create();
		buttonBar.setLayout(new MigLayout("fillx, nogrid, ins 0")); //$NON-NLS-1$ //$NON-NLS-2$

		// Close is tagged "ok", so MigLayout places it where the platform puts the confirming
		// button.
		buttonBar.addButton(getCloseButton(), "tag ok"); //$NON-NLS-1$

		return buttonBar;
	}

	/**
	 * @return the closeButton
	 */
	public JButton getCloseButton() {
		
		if (closeButton == null) {
			// This button is also the root pane's default button, set in the constructor.
			closeButton = new JButton(Localizer.bundle.getString("Close")); //$NON-NLS-1$
		}
		
		return closeButton;
	}
	
	
}
