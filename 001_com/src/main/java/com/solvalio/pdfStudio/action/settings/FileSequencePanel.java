/*
 * Swing panel that edits an action sequence: the top part lists the input files and folders with
 * controls to add, reorder and remove them, and below it an items panel stacks ActionOptionsPanel
 * components, one per action. The constructor reads the sequence's files and default add option
 * once; after that the panel works on its own list model and component order until saveFileList or
 * collectSequence writes them back into the same sequence object. The recursive flag decides
 * layout and wiring: normal mode shows a button row that edits the list, while recursive mode
 * hides those controls and shows a drop-down add button and a start button. Each change to files
 * or items is announced through a "sequenceModified" property change.
 */
package com.solvalio.pdfStudio.action.settings;

import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.NotesViewer;
import com.solvalio.icons.PageOperationIcon;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.NavigationArrowIcon;
import com.solvalio.mb.icons.SessionIcon;
import com.solvalio.mb.icons.SizableIcon;
import com.solvalio.mb.icons.ToolIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.mb.icons.TrashIcon;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdf.source.DocumentSource2;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.pdfStudio.actions.FileSelection;
import com.solvalio.pdfStudio.ui2.DropDownButton;
import com.solvalio.pdfStudio.util.DocumentImporter;
import com.solvalio.pdfStudio.util.DirectoryPicker;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class FileSequencePanel extends JPanel {
	/**
	 * Icons shared by all instances: the renderer picks one of the first two for each row, and the
	 * third marks the menu entry that adds open documents.
	 */
	private static final SizableIcon fileIcon = new ToolbarIcon(CursorIcons.scaleByDpi(16));
	private static final SizableIcon folderIcon = new ToolIcon(CursorIcons.scaleByDpi(16));
	private static final SizableIcon openFileIcon = new PageOperationIcon(CursorIcons.scaleByDpi(16), PageOperationIcon.APPEND);
	
	/**
	 * Private client-property key under which the renderer stores each row's trailing icon from
	 * the sequence; a fresh Object cannot clash with any other key.
	 */
	private static final Object iconKey = new Object();
	
	private final ActionSequence sequence;
	private JPanel filesPanel;
	private JLabel filesLabel;
	private JList<File> fileList;
	private JScrollPane fileListScroll;
	private JPanel buttonPanel;
	private JButton addFilesButton;
	private JButton addFolderButton;
	private JButton removeButton;
	private JButton moveUpButton;
	private JButton moveDownButton;
	private JPanel defaultOptionPanel;
	private JLabel defaultOptionLabel;
	private JPanel actionPanel;
	private DropDownButton addButton;
	private JPopupMenu addMenu;
	private JButton startButton;
	private final DocumentFrame owner;
	private JScrollPane mainScroll;
	private JPanel listPanel;
	private ItemsPanel itemsPanel;

	/**
	 * One handler serves buttons, list selection and keys; actionPerformed tells the buttons apart
	 * by event source.
	 */
	private EventHandler handler = new EventHandler();
	/**
	 * Gates only the Delete key in the handler; the remove button does not check it.
	 */
	private boolean deleteEnabled = true;
	
	public FileSequencePanel(ActionSequence sequence, DocumentFrame owner) {
		super(new BorderLayout());
		this.sequence = sequence;
		this.owner = owner;
		add(getMainScroll(), BorderLayout.CENTER);

		// Load our filenames into our filelist
		DefaultListModel listModel = (DefaultListModel)getFileList().getModel();
		listModel.clear();
		// Files are copied in the sequence's order, and from here on this model is the working
		// copy.
		sequence.getFilesToProcess().getFiles().forEach(f -> listModel.addElement(f));
		updateListSize();
		
		// Set the correct add operation
		for (MenuElement menuElement : getAddMenu().getSubElements()) {
			// Restores the add button to the menu item whose command matches the saved default
			// option; if none matches, the button keeps the "AddFiles" setup from getAddButton.
			if (((JMenuItem)menuElement).getActionCommand().equals(sequence.getFilesToProcess().getDefaultOption())) {
				JMenuItem addItem = (JMenuItem)menuElement;
				
				getAddButton().setText(addItem.getText());
				getAddButton().setIcon(addItem.getIcon());
				getAddButton().setActionCommand(addItem.getActionCommand());
				
				break;
			}
		}

		// Listeners are attached only after the list and button are filled, so this setup passes
		// through neither the handler nor the menu listener and fires no modification event.
		wireListeners();
	}
	
	private void wireListeners() {
		// In normal mode the list can be edited, so the move, remove and selection listeners are
		// attached and the add button opens its menu.
		if (!sequence.isRecursive()) {
			// Listeners for the components in our panel
			getRemoveButton().addActionListener(handler);
			getMoveUpButton().addActionListener(handler);
			getMoveDownButton().addActionListener(handler);
			getFileList().addListSelectionListener(handler);			
			
			getAddButton().setShowMenuOnClick(true);
		} else {
			// In recursive mode the editing buttons stay hidden, and the selection listener that
			// would reveal them is never attached.
			getRemoveButton().setVisible(false);
			getMoveUpButton().setVisible(false);
			getMoveDownButton().setVisible(false);
			// Sends a click on the main part of the add button to the add operation whose command
			// the menu listener last stored on the button.
			getAddButton().addMainActionListener(ev -> {
				if (ev.getActionCommand() == "AddFiles")
				{
					addFiles();
				} else if (ev.getActionCommand() == "AddFolder")
				{
					addFolder();
				} else if (ev.getActionCommand() == "AddOpenFiles")
				{
					addOpenFiles(owner, FileSequencePanel.this);
				}
			});
		}

		// Add files menu
		ActionListener menuListener = ae -> {
			// The chosen item becomes the button's label, icon and command; saveFileList later
			// stores that command as the default option, which is why the change counts as a
			// modification.
			JMenuItem item = (JMenuItem)ae.getSource();
			
			getAddButton().setText(item.getText());
			getAddButton().setIcon(item.getIcon());
			getAddButton().setActionCommand(item.getActionCommand());
			
			fireSequenceModified();
			
			// In recursive mode choosing an entry also runs it at once by clicking the button,
			// which reaches the main action listener above.
			if (sequence.isRecursive())
			{
				getAddButton().doClick();
			}
		};

		for (MenuElement menuElement : getAddMenu().getSubElements()) {
			((JMenuItem)menuElement).addActionListener(menuListener);
		}
		
		// Delete-key removal is wired in both modes and is subject to deleteEnabled.
		getFileList().addKeyListener(handler);
		
		// Listeners for the file list buttons
		getAddFilesButton().addActionListener(handler);
		// The add files and add folder buttons are wired in both modes, although the button panel
		// that holds them is only laid out in normal mode.
		getAddFolderButton().addActionListener(handler);
	}

	private JPanel getListPanel() {
		if (listPanel == null) {
			// Single column: the files section on top and the action items below, both stretched
			// to the full width.
			listPanel = new JPanel(new MigLayout("ins 0, gap 0, fillx, wrap", "[]"));
			listPanel.add(getFilesPanel(), "growx");
			listPanel.add(getItemsPanel(), "growx");
		}
		return listPanel;
	}

	private ItemsPanel getItemsPanel() {
		if (itemsPanel == null) {
			// Small horizontal insets, scaled by the theme, on either side of the items.
			itemsPanel = new ItemsPanel(new MigLayout("ins 0 " + ThemeSettings.scale(2) + " 0 " + ThemeSettings.scale(2) + ", fillx, wrap", "[]"));
		}
		return itemsPanel;
	}

	public JScrollPane getMainScroll() {
		if (mainScroll == null) {
			// Horizontal scrolling is off, so the content width follows the viewport; the zero
			// preferred widths of the list and its scroll pane keep long names from pushing the
			// content wider.
			mainScroll = new JScrollPane(getListPanel(),  JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			mainScroll.getVerticalScrollBar().setUnitIncrement(ThemeSettings.scrollIncrement);
			mainScroll.getHorizontalScrollBar().setUnitIncrement(ThemeSettings.scrollIncrement);
		}
		return mainScroll;
	}

	private JPanel getFilesPanel() {
		if (filesPanel == null) {
			// The panel is focusable so restoreFocus can move focus onto it.
			filesPanel = new JPanel(new MigLayout("fillx, ins n n n " + ThemeSettings.scale(10)));
			filesPanel.setFocusable(true);
			filesPanel.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					restoreFocus();
				}
			});

			filesPanel.add(getFilesLabel(), "growx, wrap");
			filesPanel.add(getFileListScroll(), "growx, wrap");
			// Normal mode gets the button row and the labelled default-option section; recursive
			// mode shows the action panel directly under the list.
			if (!sequence.isRecursive()) {
				filesPanel.add(getButtonPanel(), "growx, wrap " + ThemeSettings.scale(5));
				filesPanel.add(getDefaultOptionPanel(), "gapleft " + ThemeSettings.scale(5) + ", growx");
			} else {
				filesPanel.add(getActionPanel(), "growx");
			}
		}
		return filesPanel;
	}
	
	/**
	 * Called on clicks in empty areas of the files or button panel. With no focus owner it focuses
	 * the list; otherwise it walks up the focus owner's parents and moves focus to the files panel
	 * only if none of them is that panel, so a control already inside keeps its focus.
	 */
	protected void restoreFocus() {
		Component focusOwner = FocusManager.getCurrentManager().getFocusOwner();
		if (focusOwner == null) {
			getFileList().requestFocusInWindow();
			return;
		}

		Container panel = focusOwner.getParent();
		while (panel != null && panel != getFilesPanel()) {
			panel = panel.getParent();
		}
		
		if (panel != getFilesPanel()) {
			getFilesPanel().requestFocusInWindow();
		}
	}

	private JLabel getFilesLabel() {
		if (filesLabel == null) {
			filesLabel = new JLabel(LabelBundle.PropertyStrings.getString("FilesToProcess"));
			filesLabel.setFont(filesLabel.getFont().deriveFont((float)ThemeSettings.scale(14)));
		}
		return filesLabel;
	}
	
	JScrollPane getFileListScroll() {
		if (fileListScroll == null) {
			// Reporting width 0 leaves the width to the layout's growx constraint, so the scroll
			// pane never asks for more room than its container gives it.
			fileListScroll = new JScrollPane(getFileList(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER) {
				@Override
				public Dimension getPreferredSize() {
					Dimension dim = super.getPreferredSize();
					dim.width = 0;
					return dim;
				}
			};
		}
		return fileListScroll;
	}
	
	JList<File> getFileList() {
		if (fileList == null) {
			// Same zero preferred width as the scroll pane; the list is sized by the viewport, and
			// long names are cut off rather than widening the panel.
			fileList = new JList<File>(new DefaultListModel<File>()) {
				@Override
				public Dimension getPreferredSize() {
					Dimension dim = super.getPreferredSize();
					dim.width = 0;
					return dim;
				}
			};
			// Starts at one visible row; updateListSize grows it as the model fills.
			fileList.setVisibleRowCount(1);
			// The move and remove code works on one selected index, which single selection
			// provides.
			fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			fileList.setCellRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				
					// Only File values are decorated: each row shows just the name, with the
					// folder or file icon chosen by isDirectory, which checks the file on disk.
					if(value instanceof File) {
						File f = (File)value;

						setText(f.getName());
						setIcon(f.isDirectory() ?  folderIcon : fileIcon);
						
						// The current-open-file sentinel is compared by identity and gets no
						// tooltip.
						if(value != FileSelection.CURRENT_OPEN_FILE) {
							setToolTipText(sequence.getTooltip(f));
						} else {
							setToolTipText(null);
						}
						
						// Stores the sequence's icon for this file so paintComponent can draw it
						// at the right edge; a null icon leaves the row plain.
						putClientProperty(iconKey, sequence.getIconFor(f));
					}
					
					return this;
				}
				
				@Override
				protected void paintComponent(Graphics g) {
					// The right inset is widened by the icon width for the normal paint, so the
					// label text stops short of the icon; the original border is then put back and
					// the icon is drawn in the freed space, centred vertically.
					Insets insets = getInsets(null);

					Icon iconAtEnd = (Icon)getClientProperty(iconKey);
					Border border = getBorder();
					if(iconAtEnd != null) {	
						setBorder(new EmptyBorder(new Insets(insets.top, insets.left, insets.bottom, insets.right + iconAtEnd.getIconWidth())));
					}
					
					super.paintComponent(g);
					
					if(iconAtEnd != null) {
						setBorder(border);
						insets = getInsets(null);
						// Example: width 200, icon width 16 and left inset 2 give x = 182; row
						// height 20 and icon height 16 give y = 2.
						iconAtEnd.paintIcon(this, g, this.getWidth() - iconAtEnd.getIconWidth() - insets.left, (this.getHeight() - iconAtEnd.getIconHeight()) / 2);
					}
				}
			});
		}
		return fileList;
	}

	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			// The two add buttons sit on the left, and the push gap sends move up, move down and
			// remove to the right.
			buttonPanel = new JPanel(new MigLayout("fillx, ins 0", "[][]push[][][]"));
			buttonPanel.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					restoreFocus();
				}
			});
			buttonPanel.add(getAddFilesButton());
			buttonPanel.add(getAddFolderButton());
			buttonPanel.add(getMoveUpButton());
			buttonPanel.add(getMoveDownButton());
			buttonPanel.add(getRemoveButton());
		}
		return buttonPanel;
	}

	public JButton getAddFilesButton() {
		if (addFilesButton == null) {
			addFilesButton = new JButton();
			addFilesButton.setIcon(new SessionIcon(CursorIcons.scaleByDpi(24), SessionIcon.ADD));
			addFilesButton.setToolTipText(LabelBundle.PropertyStrings.getString("AddFiles"));
			// A button that cannot take focus leaves keyboard focus in the list when clicked,
			// where the Delete key is handled.
			addFilesButton.setFocusable(false);
		}
		return addFilesButton;
	}

	public JButton getAddFolderButton() {
		if (addFolderButton == null) {
			addFolderButton = new JButton();
			addFolderButton.setIcon(new ToolIcon(CursorIcons.scaleByDpi(24), ToolIcon.ADD));
			addFolderButton.setToolTipText(LabelBundle.PropertyStrings.getString("AddFolder"));
			addFolderButton.setFocusable(false);
		}
		return addFolderButton;
	}

	public JButton getRemoveButton() {
		if (removeButton == null) {
			removeButton = new JButton();
			removeButton.setIcon(new TrashIcon(CursorIcons.scaleByDpi(24)));
			// Remove and move buttons start hidden; valueChanged shows them once a real file is
			// selected.
			removeButton.setVisible(false);
			removeButton.setFocusable(false);
		}
		return removeButton;
	}

	private JButton getMoveUpButton() {
		if (moveUpButton == null) {
			moveUpButton = new JButton(new NavigationArrowIcon(CursorIcons.scaleByDpi(24), NavigationArrowIcon.UP));
			moveUpButton.setToolTipText(LabelBundle.PropertyStrings.getString("MoveUp"));
			moveUpButton.setVisible(false);
			moveUpButton.setFocusable(false);
		}
		return moveUpButton;
	}

	private JButton getMoveDownButton() {
		if (moveDownButton == null) {
			moveDownButton = new JButton(new NavigationArrowIcon(CursorIcons.scaleByDpi(24), NavigationArrowIcon.DOWN));
			moveDownButton.setToolTipText(LabelBundle.PropertyStrings.getString("MoveDown"));
			moveDownButton.setVisible(false);
			moveDownButton.setFocusable(false);
		}
		return moveDownButton;
	}
	
	private JPanel getDefaultOptionPanel() {
		if (defaultOptionPanel == null) {
			defaultOptionPanel = new JPanel(new MigLayout("fillx, ins 0"));
			defaultOptionPanel.add(getDefaultOptionLabel(), "wrap");
			defaultOptionPanel.add(getActionPanel(), "growx");
		}
		return defaultOptionPanel;
	}

	private JLabel getDefaultOptionLabel() {
		if (defaultOptionLabel == null) {
			defaultOptionLabel = new JLabel(LabelBundle.PropertyStrings.getString("DefaultOption"));
			defaultOptionLabel.setFont(defaultOptionLabel.getFont().deriveFont((float)ThemeSettings.scale(12)));			
		}
		return defaultOptionLabel;
	}

	private JPanel getActionPanel() {
		if (actionPanel == null) {
			// The large left inset indents the add button under the default-option label.
			actionPanel = new JPanel(new MigLayout("fillx, ins 0 0 " + ThemeSettings.scale(5) + " " + ThemeSettings.scale(25)));
			actionPanel.add(getAddButton(), "growx, wrap");
			if (sequence.isRecursive()) {
				// The start button exists only in recursive mode, with a fixed width of its
				// preferred width plus 80 scaled pixels; no listener is attached to it here.
				actionPanel.add(getStartButton(), "w pref+" + ThemeSettings.scale(80) + "!");
			}
		}
		return actionPanel;
	}

	public DropDownButton getAddButton() {
		if (addButton == null) {
			addButton = new DropDownButton(LabelBundle.PropertyStrings.getString("AddFiles"), fileIcon);
			// The initial command matches the first menu entry, so a sequence with no stored
			// default behaves as "Add files".
			addButton.setActionCommand("AddFiles");
			addButton.setHorizontalAlignment(SwingConstants.LEFT);
			addButton.setPopupMenu(getAddMenu());
		}
		return addButton;
	}

	private JPopupMenu getAddMenu() {
		if (addMenu == null) {
			// The three action commands set below are the strings compared in the constructor and
			// in wireListeners, and stored by saveFileList.
			addMenu = new JPopupMenu();

			JMenuItem addFiles = new JMenuItem(LabelBundle.PropertyStrings.getString("AddFiles"), new SessionIcon(CursorIcons.scaleByDpi(16), SessionIcon.ADD));
			addFiles.setActionCommand("AddFiles");
			addMenu.add(addFiles);
			
			JMenuItem addFolder = new JMenuItem(LabelBundle.PropertyStrings.getString("AddFolder"), new ToolIcon(CursorIcons.scaleByDpi(16), ToolIcon.ADD));
			addFolder.setActionCommand("AddFolder");
			addMenu.add(addFolder);
			
			JMenuItem addOpenFiles = new JMenuItem(LabelBundle.PropertyStrings.getString("AddOpenFiles"), openFileIcon);
			addOpenFiles.setActionCommand("AddOpenFiles");
			addMenu.add(addOpenFiles);
		}
		return addMenu;
	}

	JButton getStartButton() {
		if (startButton == null) {
			startButton = new JButton(LabelBundle.PropertyStrings.getString("Start"));
			startButton.setFont(startButton.getFont().deriveFont((float)ThemeSettings.scale(14)));
			startButton.setBackground(BaseIcon.iconColor);
			startButton.setForeground(Color.white);
		}
		return startButton;
	}

	public void addItem(ActionOptionsPanel component) {
		// Appended at the end; the order of children in the items panel is the action order that
		// collectSequence writes back.
		getItemsPanel().add(component, "growx");
		
		fireSequenceModified();
	}

	public void removeItem(ActionOptionsPanel component) {
		// Index is taken before removal so focus can move to the neighbour that takes the removed
		// item's place.
		int index = indexOfItem(component);
		if(index >= 0) {
			getItemsPanel().remove(component);
			
			revalidate();
			repaint();
		}
		
		Component nextFocus = null;
		int count = getItemsPanel().getComponentCount();
		// The component now at the removed index is the old next item; if the last item was
		// removed, the new last item gets focus. Example: three items, removing index 2 leaves
		// count 2, so index 1 is focused.
		if(index < count) {
			nextFocus = getItemsPanel().getComponent(index);
		} else if(count > 0) {
			nextFocus = getItemsPanel().getComponent(count - 1);
		}
		
		if(nextFocus != null) {
			nextFocus.requestFocusInWindow();
		}
		
		fireSequenceModified();
	}
	
	public void scrollToVisible(Rectangle rectangle) {
		getItemsPanel().scrollRectToVisible(rectangle);
	}

	public int indexOfItem(ActionOptionsPanel component) {
		// Returns -1 when the component is not in the items panel.
		return Arrays.asList(getItemsPanel().getComponents()).indexOf(component);
	}

	public int getItemCount() {
		// Counts every child, unlike getItems, which keeps only ActionOptionsPanel children.
		return getItemsPanel().getComponents().length;
	}

	/**
	 * Writes files and action order back into the same sequence object and returns it; the action
	 * list is cleared and refilled in item order, skipping children that are not
	 * ActionOptionsPanel.
	 */
	public ActionSequence collectSequence() {
		saveFileList();
			
		// Rebuild sequence actions with the order of the current panels components
		sequence.getActions().clear();
		
		for (Component component : getItemsPanel().getComponents()) {
			if (component instanceof ActionOptionsPanel) {
				sequence.getActions().add(((ActionOptionsPanel)component).getAction());
			}
		}
		
		return sequence;		
	}
	
	public void saveFileList() {
		// Saves the add button's current command as the default option, so the next panel built
		// for this sequence restores the same choice in its constructor.
		sequence.getFilesToProcess().setDefaultOption(ColorUtil.nonNull(getAddButton().getActionCommand()));
		
		// Rebuild filelist with the order of the list model
		sequence.getFilesToProcess().getFiles().clear();

		// Copies in list order, including the current-open-file sentinel when it is present.
		Enumeration<File> files = ((DefaultListModel<File>)getFileList().getModel()).elements();
		while(files.hasMoreElements()) {
			sequence.getFilesToProcess().getFiles().add((File)files.nextElement());
		}
	}

	/**
	 * Moves an item one place by removing it and reinserting it at index ±1. Example: moving index
	 * 2 up inserts at 1, before the old item 1; moving index 1 down inserts at 2, after the item
	 * that slid from 2 to 1.
	 */
	public void moveItem(ActionOptionsPanel component, boolean up) {
		int index = indexOfItem(component);

		if (up) {
			index--;
		} else {
			index++;
		}
		
		getItemsPanel().remove(component);
		getItemsPanel().addImpl(component, "growx", index);
		
		// Validating first lays out the new order, so the bounds used for scrolling reflect the
		// new position.
		validate();
		component.requestFocusInWindow();
		scrollToVisible(SwingUtilities.convertRectangle(component, component.getBounds(), getListPanel()));
		fireSequenceModified();
	}
	
	//////////////////////////////////////////////////////////////////////////////
	///  Files methods
	//////////////////////////////////////////////////////////////////////////////
	@SuppressWarnings("unchecked")
	private void addFiles() {
		// The list is focused first so keyboard focus lands there after the dialog closes.
		getFileList().requestFocusInWindow();
		File[] selectedFiles = null;
		
		// macOS uses the native chooser; both paths offer all importer filters, with the first as
		// the default.
		if (Platform.isMac()) {
			selectedFiles = FileDialogUtils.chooseFilesNative(SwingUtilities.windowForComponent(this), null, false,
					FileDialogUtils.OPEN_MODE, DocumentImporter.getAllFilters(), DocumentImporter.getAllFilters()[0],
					null);
		} else {
			selectedFiles = FileDialogUtils.chooseFiles(SwingUtilities.windowForComponent(this), null, false,
					FileDialogUtils.OPEN_MODE, DocumentImporter.getAllFilters(), DocumentImporter.getAllFilters()[0]);
		}
		
		// A cancelled or empty choice changes nothing and fires no event.
		if (selectedFiles != null && selectedFiles.length > 0) {
			DefaultListModel<File> fileModel = (DefaultListModel<File>)getFileList().getModel();
			
			// If "the current open file" is the only file in the list model, clear it so it doesn't interfere
			if (fileModel.size() == 1 && fileModel.get(0) == FileSelection.CURRENT_OPEN_FILE) {
				fileModel.clear();
			}
			
			// Add the selected files to the list model
			for (File f : selectedFiles) {
				// Files already listed, by File equality, are skipped, and the rest keep the
				// chooser's order.
				if (!fileModel.contains(f)) {
					fileModel.addElement(f);
				}
			}
			
			updateListSize();

			// Selects and scrolls to the last chosen file, even when that file was already listed.
			getFileList().setSelectedValue(selectedFiles[selectedFiles.length - 1], true);

			fireSequenceModified();
		}
	}
	
	private void addFolder() {
		getFileList().requestFocusInWindow();
		// The picker starts in the file dialogs' last directory, or with an empty path when there
		// is none.
		File folder = DirectoryPicker.chooseDirectory(FileDialogUtils.getLastDirectory() == null ? "" : FileDialogUtils.getLastDirectory().getAbsolutePath(), this);
		
		if (folder != null) {
			DefaultListModel<File> fileModel = (DefaultListModel<File>)getFileList().getModel();

			// If "the current open file" is the only file in the list model, clear it so it doesn't interfere
			if (fileModel.size() == 1 && fileModel.get(0) == FileSelection.CURRENT_OPEN_FILE) {
				fileModel.clear();
			}

			// Add the folder to the list model
			if (sequence.isRecursive()) {
				List<File> folderPdfFiles = sequence.getFilesToProcess().listPdfFiles(folder);
				folderPdfFiles.forEach(f -> {
					if (!fileModel.contains(f)) {
						fileModel.addElement(f);
					}
				});
			} else if (!fileModel.contains(folder)) {
				fileModel.addElement(folder);
			}
			
			updateListSize();

			getFileList().setSelectedValue(folder, true);

			fireSequenceModified();
		}
	}
	
	/**
	 * Static with an explicit panel argument because the target panel can change partway through
	 * the loop below.
	 */
	private static void addOpenFiles(DocumentFrame owner, FileSequencePanel filesPanel) {
		if (owner == null)
			return;

		DocumentActions controller = (DocumentActions) owner.getStudio().findWindowFor(owner);
		// filesArr and sources are parallel: the same index holds a document's file and its
		// source, so a chosen file can be traced back to its document.
		ArrayList<File> filesArr = new ArrayList<File>();
		ArrayList<Object> sources = new ArrayList<Object>();
		
		for (NotesViewer frame : controller.getAppSettings().getOpenDocuments()) {
			if (frame.getDocument() != null) {
				if (frame.getDocument().getPDFSource() instanceof DocumentSource2) {
					// A DocumentSource2 gives its file directly; any other source gets a File
					// built from its path.
					filesArr.add(((DocumentSource2) frame.getDocument().getPDFSource()).getFile());
				} else {
					filesArr.add(new File(frame.getDocument().getPDFSource().getPath()));
				}
				
				sources.add(frame.getDocument().getPDFSource());
			}
		}
		
		AddOpenFilesDialog add = new AddOpenFilesDialog(controller.getAppSettings(), filesArr);
		int result = add.showDialog();
		// Any result other than OK leaves the list untouched and fires nothing.
		if (result != BaseDialog.OK_OPTION) {
			return;
		}
		
		File[] selectedFiles = add.getSelectedFiles();
		DefaultListModel<File> fileModel = (DefaultListModel<File>)filesPanel.getFileList().getModel();
		for (File sf : selectedFiles) {
			if (!fileModel.contains(sf)) {
				// Files that exist on disk are added at once; the others need their document saved
				// first.
				if (sf.exists()) {
					fileModel.addElement(sf);
				} else {
					// Ask to save file
					// find document source
					NotesViewer df = null;
					for (NotesViewer frame : controller.getAppSettings().getOpenDocuments()) {
						// Finds the open document whose source is the very object recorded beside
						// this file.
						if (frame.getDocument() != null && frame.getDocument().getPDFSource() == sources.get(filesArr.indexOf(sf))) {
							df = frame;
							break;
						}
					}
					
					// If no open document holds that source any more, the file is skipped.
					if (df == null) {
						continue;
					}

					// The current list is saved into the sequence before another document is
					// activated, so no edits are lost when the view changes.
					filesPanel.saveFileList();
					controller.getAppSettings().setActiveDocument(df);

					if (filesPanel.sequence.isSkipLocked()) {
						controller.getContentEditor().showDocument((DocumentFrame) df,
								false);
					}
					// Later additions, including the saved file and the final refresh, go to the
					// panel the content editor shows now, which may not be the panel passed in.
					filesPanel = controller.getContentEditor().getFileSequencePanel();
					fileModel = (DefaultListModel<File>) filesPanel.getFileList().getModel();
					if(fileModel.getSize() > 0) {
						filesPanel.getFileList().scrollRectToVisible(filesPanel.getFileList().getCellBounds(fileModel.size() - 1, fileModel.size() - 1));
					}

					int confirm = MessageDialog.showConfirm(controller.getAppSettings(),
							LabelBundle.PropertyStrings.getString("SaveFileBeforeAddingPrompt"), MessageDialog.OK_CANCEL);
					// The file is added only when the prompt returns 0, the save succeeds and the
					// source is a DocumentSource2; short-circuiting means no save is tried for any
					// other prompt result. This addition has no duplicate check.
					if (confirm == 0
							&& df.save()
							&& df.getDocument().getPDFSource() instanceof DocumentSource2) {
						fileModel.addElement(((DocumentSource2) df.getDocument().getPDFSource()).getFile());
					}
				}
			}
		}

		// Runs once after the loop, on whichever panel was current at the end, so list size,
		// scroll position and the event all follow that panel.
		filesPanel.updateListSize();
		if(fileModel.getSize() > 0) {
			filesPanel.getFileList().scrollRectToVisible(filesPanel.getFileList().getCellBounds(fileModel.size() - 1, fileModel.size() - 1));
		}
		filesPanel.fireSequenceModified();
	}
	
	private void updateListSize() {
		// Visible rows grow with the model but stay between 1 and 6: an empty list shows 1 row, 4
		// files show 4, 9 files show 6 and scroll.
		getFileList().setVisibleRowCount(Math.max(1, Math.min(getFileList().getModel().getSize(), 6)));
		validate();
	}
	
	private void removeSelected() {
		getFileList().requestFocusInWindow();
		// Nothing selected, nothing to remove
		if (getFileList().getSelectedIndex() < 0) {
			return;
		}
		
		// The current-open-file sentinel is never removed.
		if (getFileList().getSelectedValue() == FileSelection.CURRENT_OPEN_FILE) {
			return;
		}
		
		// The file the sequence is currently on cannot be removed; the user gets a message
		// instead.
		if (getFileList().getSelectedValue() == sequence.getCurrentFile()) {
			MessageDialog.showMessage(SwingUtilities.windowForComponent(owner), LabelBundle.PropertyStrings.getString("CannotDeleteCurrentActionFile"));
			return;
		}
		
		// Remove the selected file from the list
		int index = getFileList().getSelectedIndex();
		DefaultListModel<File> model = ((DefaultListModel<File>) getFileList().getModel());
		model.remove(index);

		// The list is never left empty: removing the last file puts the sentinel back.
		if (model.getSize() == 0) {
			model.addElement(FileSelection.CURRENT_OPEN_FILE);
		}
		
		updateListSize();
		
		// Keeps the selection at the same position, or on the new last row. Example: removing
		// index 2 of three leaves two entries, so index 1 is selected.
		getFileList().setSelectedIndex(Math.min(index, getFileList().getModel().getSize() - 1));
		fireSequenceModified();
	}

	private void fireSequenceModified() {
		// Old and new values always differ, so every call reaches the listeners registered on this
		// panel for "sequenceModified".
		firePropertyChange("sequenceModified", false, true);
	}
	
	private void moveSelected(boolean up) {
		getFileList().requestFocusInWindow();
		int currentIndex = getFileList().getSelectedIndex();
		DefaultListModel<File> dlm = (DefaultListModel<File>)getFileList().getModel();
		
		// Works on the selected index and its neighbour; valueChanged enables each move button
		// only when that neighbour exists.
		File selected = dlm.remove(currentIndex);
		// Example: moving index 3 up removes it and reinserts it at 2, before the entry that was
		// at 2.
		int newIndex = currentIndex + (up ? -1 : 1);
		
		dlm.insertElementAt(selected, newIndex);
		getFileList().setSelectedIndex(newIndex);
		getFileList().scrollRectToVisible(getFileList().getCellBounds(newIndex, newIndex));
		fireSequenceModified();
	}
	
	void disableDelete() {
		deleteEnabled  = false;
	}
	
	public List<ActionOptionsPanel> getItems() {
		List<ActionOptionsPanel> items = new ArrayList<>();
		for (Component comp : getItemsPanel().getComponents()) {
			if(comp instanceof ActionOptionsPanel) {
				items.add((ActionOptionsPanel)comp);
			}
		}
		
		return items;
	}
	
	private class EventHandler implements ActionListener, ListSelectionListener, KeyListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// The lazy getters return the same instances once built, so identity comparison
			// against the event source is reliable.
			if (e.getSource() == getAddFilesButton()) {
				addFiles();
			} else if (e.getSource() == getAddFolderButton()) {
				addFolder();
			} else if (e.getSource() == getRemoveButton()) {
				removeSelected();
			} else if (e.getSource() == getMoveUpButton()) {
				moveSelected(true);
			} else if (e.getSource() == getMoveDownButton()) {
				moveSelected(false);
			}
		}
		
		@Override
		public void valueChanged(ListSelectionEvent e) {
			File f = (File)getFileList().getSelectedValue();
			// With no selection or only the sentinel selected, there is nothing to move or remove,
			// so all three buttons are hidden.
			if (f == null || f == FileSelection.CURRENT_OPEN_FILE) {
				getMoveUpButton().setVisible(false);
				getMoveDownButton().setVisible(false);
				getRemoveButton().setVisible(false);
			} else {
				getRemoveButton().setVisible(true);
				getMoveUpButton().setVisible(true);
				getMoveDownButton().setVisible(true);
				
				// Both move buttons start disabled and are enabled according to position. Example:
				// with four files, index 0 enables only down, index 3 only up, and index 1 both.
				getMoveUpButton().setEnabled(false);
				getMoveDownButton().setEnabled(false);

				int currentIndex = getFileList().getSelectedIndex();
				int listSize = getFileList().getModel().getSize();
				
				if (listSize > 1) {
					if (currentIndex < listSize - 1) getMoveDownButton().setEnabled(true);
					if (currentIndex > 0) getMoveUpButton().setEnabled(true);
					
				} else {
					getMoveUpButton().setEnabled(false);
					getMoveDownButton().setEnabled(false);
				}
				
			}
		}

		@Override
		public void keyPressed(KeyEvent e) {
			// Delete removes the selected file through the same checks as the remove button,
			// unless disableDelete was called.
			if(deleteEnabled && e.getKeyCode() == KeyEvent.VK_DELETE) {
				removeSelected();
			}
		}

		@Override
		public void keyReleased(KeyEvent e) {
		}

		@Override
		public void keyTyped(KeyEvent e) {
		}
	}

	/**
	 * The addImpl override only delegates; being public, it lets moveItem insert at a given index
	 * with the "growx" constraint, which the inherited protected method would not allow from the
	 * outer class.
	 */
	private class ItemsPanel extends JPanel {
		public ItemsPanel(LayoutManager m) {
			super(m);
		}
		
		// Made public so items can be inserted at a given index
		@Override
		public void addImpl(Component comp, Object constraints, int index) {
			super.addImpl(comp, constraints, index);
		}
	}
}
