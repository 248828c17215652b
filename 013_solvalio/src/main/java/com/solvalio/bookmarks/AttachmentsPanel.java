/*
 * Shows a document's embedded attachments and file-attachment annotations as one selectable list
 * in a sidebar. It routes open, save, save-all, delete and add requests to an
 * AttachmentController. setAttachments or clear installs a DefaultListModel, and the container
 * listeners then append or remove annotation entries as widgets come and go in page views. Popup
 * items, the options button, double-clicks and the Delete key all lead to actionPerformed or to
 * the shared openSelected and deleteSelected helpers, which act on the current selection. The
 * allowEdit flag gates the delete and add items and the Delete key.
 */
package com.solvalio.bookmarks;

import com.solvalio.pdf.LayerProperties;
import com.solvalio.pdf.annotation.freetext.FileAttachmentAnnotation;
import com.solvalio.pdf.forms.widgets.AbstractWidget;
import com.solvalio.pdf.misc.LocalizedStrings.Strings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.IconLoader;
import com.solvalio.pdf.print.BookmarkButton;
import com.solvalio.pdf.print.PageView;
import com.solvalio.pdf.print.PanelHost;
import com.solvalio.pdf.print.PrintContentPane;
import com.solvalio.pdf.outline.Outline;
import com.solvalio.ui.sidebar.SidebarView;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import com.solvalio.ui.sidebar.ToolbarHolder;

public class AttachmentsPanel extends SidebarPanel implements MouseListener, ActionListener, SidebarView, ContainerListener, KeyListener, PopupMenuListener {
	private ToolbarPanel header;
	private JList attachmentList; 
	private AttachmentController controller;
	/**
	 * Built lazily by getPopupMenu and reused for both right-clicks on the list and clicks on the
	 * options button.
	 */
	private JPopupMenu popupMenu;
	private final static String DELETE_ACTION = "delete";
	private final static String ADD_ACTION = "add";
	private final static String OPEN_ACTION = "open";
	private final static String SAVE_ACTION = "save";
	private final static String OPTIONS_ACTION = "Options";
	private final static String SAVE_ALL_ACTION = "SaveAllAttachments";
	private JMenuItem openItem, saveItem, saveAllItem;
	private JMenuItem deleteItem;
	private JMenuItem addItem;
	private JButton optionsButton;
	/**
	 * Read when the popup is first built and on each Delete key release. setController updates it,
	 * but a popup that is already built keeps its item set.
	 */
	boolean allowEdit;
	
	public AttachmentsPanel (AttachmentController controller, boolean allowEdit, PdfViewerPanel viewer, PanelHost pHost, JPanel holder) {
		super(viewer, pHost, holder);
		setLayout(new BorderLayout());
		setMinimumSize(new Dimension (0,0));
		
		this.allowEdit = allowEdit;
		this.controller = controller;
		header = new ToolbarPanel ();

		add (header, BorderLayout.PAGE_START);
		
		JScrollPane scroller = new JScrollPane ();
		// Anonymous subclass that paints a localized hint over an empty list, in the hint colour
		// at x = 5 with its baseline one font line height down.
		attachmentList = new JList () {
			public void paint (Graphics g) {
				super.paint (g);
				if (isListEmpty()) {
					g.setColor (ColorUtil.HINT_COLOR);
					g.drawString (Strings.get ("NoAttachments"), 5, g.getFontMetrics ().getHeight ());
				}					
			}
		};
		attachmentList.setCellRenderer (new FileListCellRenderer());
		attachmentList.setSelectionMode (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		scroller.add(attachmentList);
		scroller.setViewportView(attachmentList);
		add (scroller, BorderLayout.CENTER);
		
		addMouseListener(this);
		attachmentList.addMouseListener(this);
		attachmentList.addKeyListener(this);
		((PrintContentPane)viewer.getRootPane().getContentPane()).addContainerListener(this);
		
		((ToolbarPanel)getToolbar()).getLeftToolBar().add(getOptionsButton());
		getOptionsButton().setActionCommand(OPTIONS_ACTION);
		getOptionsButton().addActionListener(this);
	}

	@Override
	public JToggleButton getToggleButton() {
		return buttonGroup.getToggleButton();
	}

	@Override
	protected String getTitle() {
		return "Attachments";
	}
	
	/**
	 * Replaces the whole model, so annotation entries added through the container listeners are
	 * dropped. Each element of the outline's attachment vector must be a LayerProperties, and each
	 * is wrapped in an AttachmentEntry in outline order.
	 */
	public void setAttachments(Outline outline) {
		DefaultListModel model = new DefaultListModel ();
		java.util.Vector attachments = outline.getAttachments();
		
		for (int i=0; i < attachments.size(); i++) {
			model.addElement(new AttachmentEntry ((LayerProperties) attachments.get(i)));
		}
		attachmentList.setModel(model);
	}
	
	public void setController(AttachmentController controller, boolean allowEdit) {
		this.controller = controller;
		this.allowEdit = allowEdit;
	}
	
	/**
	 * Returns true when the list does not exist yet or its model holds no entries; the hint
	 * painter relies on this.
	 */
	public boolean isListEmpty () {
		if ((attachmentList != null)) {
			if (attachmentList.getModel().getSize() == 0) {
				return true;				
			}
			else {
				return false;
			}
		}
		return true;
	}

	
	/**
	 * The delete and add items are included only if allowEdit is true when the menu is first
	 * built. The listener registered here recomputes item visibility each time the menu opens.
	 */
	protected JPopupMenu getPopupMenu () {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			popupMenu.add(getOpenItem());
			popupMenu.add(getSaveItem());
			popupMenu.add(getSaveAllItem());
			if (allowEdit) {
				popupMenu.add(getDeleteItem());
				popupMenu.add(getAddItem());
			}
			popupMenu.addPopupMenuListener(this);
		}
		return popupMenu;
	}
	
	private JMenuItem getOpenItem () {
		if (openItem == null) {
			openItem = new JMenuItem (Strings.get("OpenAttachment"));
			openItem.setActionCommand(OPEN_ACTION);
			openItem.addActionListener(this);
		}
		return openItem;
	}
	
	
	private JMenuItem getSaveItem () {
		if (saveItem == null) {
			saveItem = new JMenuItem (Strings.get("SaveAttachment"));
			saveItem.setActionCommand(SAVE_ACTION);
			saveItem.addActionListener(this);
		}
		return saveItem;
	}

	private JMenuItem getDeleteItem () {
		if (deleteItem == null) {
			deleteItem = new JMenuItem (Strings.get("DeleteAttachment"));
			deleteItem.setActionCommand(DELETE_ACTION);
			deleteItem.addActionListener(this);
		}
		return deleteItem;
	}

	private JMenuItem getAddItem () {
		if (addItem == null) {
			addItem = new JMenuItem(Strings.get("AddAttachment"));
			addItem.setActionCommand(ADD_ACTION);
			addItem.addActionListener(this);
		}
		return addItem;
	}

	
	/**
	 * Installs a fresh, empty DefaultListModel, which the casts in addEntry, indexOf, removeItem
	 * and removeUnsaved depend on.
	 */
	public void clear () {
		if (attachmentList != null) {
			attachmentList.setModel(new DefaultListModel ());
		}
	}
	
	/**
	 * The point is used as coordinates within the list component.
	 */
	public void showPopup (Point p) {
		this.getPopupMenu().show(attachmentList, p.x, p.y);
	}

	
	/**
	 * Dispatches on the action command. SAVE and SAVE_ALL each build one list of non-null
	 * LayerProperties for a single saveAttachments call: SAVE takes them from the selection,
	 * SAVE_ALL from every entry in the model. With nothing selected, SAVE passes an empty list.
	 * ADD leaves all the work to the controller.
	 */
	public void actionPerformed (ActionEvent e) {

		if (ColorUtil.isEqual(e.getActionCommand(), OPEN_ACTION)) {
			openSelected();
		} else if (ColorUtil.isEqual(e.getActionCommand(), DELETE_ACTION)) {
			deleteSelected();
		} else if (ColorUtil.isEqual(e.getActionCommand(), ADD_ACTION)) {
			controller.addAttachment();
		} else if (ColorUtil.isEqual(e.getActionCommand(), SAVE_ACTION)) {
			List attachments = new Vector ();
			Object[] selected = attachmentList.getSelectedValues();
			
			for (int i=0; i<selected.length; i++) {
				LayerProperties lp = ((Layer)selected[i]).getProperties();
				if (lp != null) attachments.add (lp);				
			}
			controller.saveAttachments(attachments);
		} else if (AttachmentsPanel.OPTIONS_ACTION == e.getActionCommand()) {
			// Using y = button height places the popup directly beneath the options button.
			this.getPopupMenu().show(getOptionsButton(), 0, getOptionsButton().getHeight());
		} else if (AttachmentsPanel.SAVE_ALL_ACTION == e.getActionCommand()) {
			List attachments = new Vector ();
			for (int i = 0; i < attachmentList.getModel().getSize(); i += 1) {
				LayerProperties lp = ((Layer)attachmentList.getModel().getElementAt(i)).getProperties();
				if (lp != null) attachments.add (lp);				
			}
			controller.saveAttachments(attachments);
		}
	}
	
	/**
	 * Opens every selected entry whose properties are non-null, with one controller call each. The
	 * menu item shows only for a single selection, but a double-click reaches here with any number
	 * selected.
	 */
	private void openSelected () {
		Object[] selectedItems = attachmentList.getSelectedValues();
		
		for (int i=0; i<selectedItems.length; i++) {
			LayerProperties lp = ((Layer)selectedItems[i]).getProperties();
			if (lp != null)	{
				controller.openAttachment (lp);
			}
		}
	}
	
	
	/**
	 * Hands each selected entry to the controller; the list model itself is not touched here.
	 */
	private void deleteSelected () {
		Object[] selectedItems = attachmentList.getSelectedValues();
		
		for (int i=0; i<selectedItems.length; i++) {
			controller.deleteEntry((Layer)selectedItems[i]);
		}	
	}
	
	
	public void mouseClicked(MouseEvent e) {
		// A double-click opens the selection that its first click made.
		if (e.getClickCount() == 2) {
			openSelected();
		}
	}
	public void mouseEntered(MouseEvent e) {
	
	}
	public void mouseExited(MouseEvent e) {
	
	}
	/**
	 * Press and release are both checked because platforms differ in which of the two reports the
	 * popup trigger.
	 */
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopup(e.getPoint());
		}
	}
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopup(e.getPoint());
		}
	}
	
	/**
	 * Replaces in place an entry that isSameAs the new one, or appends if there is none. Example:
	 * with [A, B, C] and B2 same as B, B is removed at index 1 and B2 is inserted there, giving
	 * [A, B2, C].
	 */
	public void replaceAttachment (LayerProperties to_add) {
		addEntry (new AttachmentEntry(to_add), true);
	}
	
	/**
	 * Annotation entries are always appended, even when an equal entry is already listed.
	 */
	private void addAnnotation (FileAttachmentAnnotation to_add) {
		addEntry (new AnnotationEntry (to_add), false);
	}	
	
	private void addEntry (Layer entry, boolean overwrite) {
		// This cast requires setAttachments or clear to have installed a DefaultListModel first,
		// because the model a new JList starts with is not one.
		DefaultListModel model = (DefaultListModel)attachmentList.getModel();
		if (model != null) {
			if (overwrite) {
				int index = indexOf (entry);
				if (index > -1) {
					model.remove(index);
					model.insertElementAt (entry, index);
					return;
				}
			}
			model.addElement (entry);
		}
	}
	
	
	/**
	 * Linear scan that returns the index of the first entry isSameAs the given one, or -1 when
	 * none matches.
	 */
	private int indexOf (Layer entry) {
		DefaultListModel model = (DefaultListModel)attachmentList.getModel();
		if (model != null) {
			for (int i=0; i<model.size(); i++) {
				if (((Layer)model.getElementAt(i)).isSameAs(entry)) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}
	
	/**
	 * Builds a temporary AttachmentEntry only to locate a matching entry through isSameAs.
	 */
	public void removeAttachment (LayerProperties to_remove) {
		removeItem (new AttachmentEntry (to_remove));
	}
	
	private void removeAnnotation (FileAttachmentAnnotation to_remove) {
		removeItem (new AnnotationEntry (to_remove));
	}
	
	
	/**
	 * Removes only the first matching entry and ignores a missing one.
	 */
	private void removeItem (Layer entry) {
		DefaultListModel model = (DefaultListModel)attachmentList.getModel();
		if (model != null) {
			int index = indexOf (entry);
			if (index > -1) {
				model.remove(index);
			}
		}
	}


	public ToolbarHolder getToolbar() {
		return header;
	}

	public AttachmentController getController () {
		return controller;
	}

	/**
	 * Walks from the end so that a removal does not shift the indices still to be visited. Each
	 * entry whose isSaved is false goes through removeItem.
	 */
	private void removeUnsaved() {
		DefaultListModel model = (DefaultListModel)attachmentList.getModel();
		if (model != null) {
			for (int i=model.size()-1; i>-1; i--) {
				Layer currElement = (Layer) model.get(i);
				if (!currElement.isSaved()) {
					removeItem(currElement);
				}
			}
		}
		
	}

	/**
	 * A page view added to the content pane gets this panel as its own container listener, so
	 * widgets added to that page later are seen. A widget carrying a FileAttachmentAnnotation then
	 * becomes an AnnotationEntry. Widgets already inside the page view before the listener was
	 * attached are not reported.
	 */
	public void componentAdded (ContainerEvent e) {		
		if (e.getChild() instanceof PageView) {
			((PageView)e.getChild()).addContainerListener(this);
		} else if ((e.getContainer() instanceof PageView) && (e.getChild() instanceof AbstractWidget)) {
			AbstractWidget widgetC = (AbstractWidget)e.getChild();
			if (widgetC.getAnnotation() instanceof FileAttachmentAnnotation) {
				addAnnotation((FileAttachmentAnnotation)widgetC.getAnnotation());
			}
		}
	}
	
	/**
	 * Removing an attachment widget from a page drops its entry. Removing a whole page view from
	 * the content pane instead prunes every unsaved entry.
	 */
	public void componentRemoved (ContainerEvent e) {
		if ((e.getContainer() instanceof PageView) && (e.getChild() instanceof AbstractWidget)) {
			AbstractWidget widgetC = (AbstractWidget)e.getChild();
			if (widgetC.getAnnotation() instanceof FileAttachmentAnnotation) {
				removeAnnotation((FileAttachmentAnnotation)widgetC.getAnnotation());
			}
		} else if (e.getChild() instanceof PageView) {
			removeUnsaved();
		}
	}

	/**
	 * Created lazily; the constructor registers its action command and listener once.
	 */
	public JButton getOptionsButton () {
		if (optionsButton == null) {
			optionsButton = new BookmarkButton (ToolbarPanel.CLOSE_SIZE);
			optionsButton.setToolTipText(Strings.get("Options"));
			optionsButton.setIcon(IconLoader.getIcon("equalizer.png", "16x16"));
			optionsButton.setHorizontalTextPosition(JButton.LEFT);
		}
		return optionsButton;
	}

	public void keyTyped(KeyEvent e) {
		
	}

	public void keyPressed(KeyEvent e) {
		
	}

	public void keyReleased(KeyEvent e) {
		// Delete acts on key release, and only when editing is allowed.
		if (e.getKeyCode() == KeyEvent.VK_DELETE && allowEdit){
			deleteSelected();
		}
		
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		Object[] selectedItems = attachmentList.getSelectedValues();
		getOpenItem().setVisible(selectedItems.length == 1);
		getDeleteItem().setVisible(selectedItems.length > 0);
		getSaveItem().setVisible(selectedItems.length > 0);
		getSaveAllItem().setVisible(((JPopupMenu)e.getSource()).getInvoker() == getOptionsButton() && attachmentList.getModel().getSize() > 0);
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	/**
	 * Public lazy getter; its SAVE_ALL_ACTION command is handled in actionPerformed.
	 */
	public JMenuItem getSaveAllItem() {
		if (saveAllItem == null) {
			saveAllItem = new JMenuItem(Strings.get("SaveAllAttachments"));
			saveAllItem.setActionCommand(AttachmentsPanel.SAVE_ALL_ACTION);
			saveAllItem.addActionListener(this);
		}
		return saveAllItem;
	}


}
