package com.solvalio.app.toolbar.buttons;

import com.solvalio.layout.events.FormSelectionManager;
import com.solvalio.notes.menus.popup.PagePopupHandler;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.swing.popup.menu.ContextMenuController;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A toolbar button of a viewer that opens a context menu below itself. The subclass makes the
 * controller of that menu and the handler of the page menu; the field selection of the viewer's
 * forms is kept for them.
 */
public abstract class PopupToolbarButton extends ToolbarButton implements ActionListener {

	protected final Viewer owner;
	protected final FormSelectionManager selectionManager;
	protected ContextMenuController popupController;
	protected PagePopupHandler menuHandler;

	public PopupToolbarButton(Viewer owner, FormSelectionManager selectionManager) {
		this.owner = owner;
		this.selectionManager = selectionManager;
		addActionListener(this);
	}

	/**
	 * The controller of the menu the button opens.
	 */
	protected abstract ContextMenuController createPopupMenu();

	/**
	 * The handler of the viewer's page menu.
	 */
	protected abstract PagePopupHandler createMenuModel();

	@Override
	public void actionPerformed(ActionEvent e) {
		createPopupMenu().getMenu().getPopupMenu().show(this, 0, getHeight());
	}
}
