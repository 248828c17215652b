package com.solvalio.notes.components;

import com.solvalio.notes.NotesViewer;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * The keyboard shortcuts of a NotesViewer: save (Ctrl+S), undo (Ctrl+Z) and redo (Ctrl+Y), with
 * Cmd for Ctrl on macOS. Each runs the viewer's command of the same name.
 */
public class KeyBindings {

	private KeyBindings() {
	}

	/**
	 * The default shortcut of each command by its name; a command with no shortcut is absent.
	 */
	public static Map<String, KeyStroke> getDefaults() {
		int menuKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
		Map<String, KeyStroke> defaults = new HashMap<String, KeyStroke>();
		defaults.put("Save", KeyStroke.getKeyStroke(KeyEvent.VK_S, menuKey));
		defaults.put("Undo", KeyStroke.getKeyStroke(KeyEvent.VK_Z, menuKey));
		defaults.put("Redo", KeyStroke.getKeyStroke(KeyEvent.VK_Y, menuKey));
		return defaults;
	}

	public static void install(final NotesViewer viewer) {
		int menuKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
		InputMap keys = viewer.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		bind(viewer, keys, KeyStroke.getKeyStroke(KeyEvent.VK_S, menuKey), "Save");
		bind(viewer, keys, KeyStroke.getKeyStroke(KeyEvent.VK_Z, menuKey), "Undo");
		bind(viewer, keys, KeyStroke.getKeyStroke(KeyEvent.VK_Y, menuKey), "Redo");
	}

	private static void bind(final NotesViewer viewer, InputMap keys, KeyStroke key, final String command) {
		keys.put(key, command);
		viewer.getActionMap().put(command, new AbstractAction(command) {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewer.actionPerformed(new ActionEvent(viewer, ActionEvent.ACTION_PERFORMED, command));
			}
		});
	}
}
