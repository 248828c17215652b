package com.solvalio.pdf.ui;

import com.solvalio.pdf.dialogs.Localizer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * The Cut, Copy and Paste menu of a text component. With a text component the items act on it;
 * without one (null) the items only send their commands to the listeners added to them.
 */
public class EditPopupMenu extends JPopupMenu implements ActionListener {

	public static final String CUT_COMMAND = "Cut"; //$NON-NLS-1$
	public static final String COPY_COMMAND = "Copy"; //$NON-NLS-1$
	public static final String PASTE_COMMAND = "Paste"; //$NON-NLS-1$

	private final JTextComponent target;
	private JMenuItem cutItem;
	private JMenuItem copyItem;
	private JMenuItem pasteItem;

	public EditPopupMenu(JTextComponent target) {
		this.target = target;
		add(getCutItem());
		add(getCopyItem());
		add(getPasteItem());
	}

	public JMenuItem getCutItem() {
		if (cutItem == null) {
			cutItem = createItem(CUT_COMMAND);
		}
		return cutItem;
	}

	public JMenuItem getCopyItem() {
		if (copyItem == null) {
			copyItem = createItem(COPY_COMMAND);
		}
		return copyItem;
	}

	public JMenuItem getPasteItem() {
		if (pasteItem == null) {
			pasteItem = createItem(PASTE_COMMAND);
		}
		return pasteItem;
	}

	private JMenuItem createItem(String command) {
		JMenuItem item = new JMenuItem(Localizer.bundle.getString(command));
		item.setActionCommand(command);
		if (target != null) {
			item.addActionListener(this);
		}
		return item;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == CUT_COMMAND) {
			target.cut();
		} else if (e.getActionCommand() == COPY_COMMAND) {
			target.copy();
		} else if (e.getActionCommand() == PASTE_COMMAND) {
			target.paste();
		}
	}
}
