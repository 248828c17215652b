/*
 * Builds, once when the class loads, the keyboard shortcuts for the application's menu commands
 * and hands them out to menus and labels. A static initializer fills three maps from command
 * string to KeyStroke and a set of tool command names. Many entries change with the platform
 * check, e.g. Mac bracket keys against Alt plus arrow keys for view history. getAllShortcuts
 * merges the three maps into one cached map, and applyAccelerators and getShortcutText both read
 * only that merged view. Any change to the three maps must therefore happen before the first call
 * to getAllShortcuts, or it will not be seen.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;

import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.speech.ReadAloud;

/**
 * Holds only static state and static helpers and is never instantiated here. The keys are action
 * command strings, so a menu item gets a shortcut only when its action command matches a key
 * exactly.
 */
public class MenuShortcuts implements CommandIds {
	/**
	 * General shortcuts, filled first by the static initializer. Some entries depend on the
	 * platform and on whether ReadAloud is available.
	 */
	public static HashMap<String, KeyStroke> shortcuts;
	/**
	 * Shortcuts for document-level commands, kept apart from the general map but merged with it in
	 * getAllShortcuts.
	 */
	public static HashMap<String, KeyStroke> documentShortcuts;

	public static HashMap<String, KeyStroke> formShortcuts;
	/**
	 * Union of the three maps, built on the first call to getAllShortcuts and then reused as is.
	 * Later puts into the source maps do not reach it.
	 */
	private static HashMap<String, KeyStroke> cachedShortcuts;

	/**
	 * Command names grouped as tools. The set does not follow the maps: "Marker" and "Sound" are
	 * in it but have no shortcut in any map.
	 */
	public static HashSet<String> annotationToolNames;
	
	/**
	 * Lazily merges the maps on first use and returns the same mutable instance on every later
	 * call. The lazy check is not synchronized.
	 */
	public static HashMap<String, KeyStroke> getAllShortcuts() {
		if (cachedShortcuts == null) {
			cachedShortcuts = new HashMap<String, KeyStroke>();
			// Merge order sets which stroke wins if a key were in several maps: formShortcuts
			// overrides documentShortcuts, which overrides shortcuts. The keys put here do not
			// overlap across the maps.
			cachedShortcuts.putAll(shortcuts);
			cachedShortcuts.putAll(documentShortcuts);
			cachedShortcuts.putAll(formShortcuts);
		}
		return cachedShortcuts;
	}
	
	static {
		// getMenuShortcutKeyMask gives the platform's menu modifier, Command on Mac and Ctrl
		// elsewhere. So "Save" becomes Cmd+S on Mac and Ctrl+S on Windows and Linux.
		shortcuts = new HashMap<String, KeyStroke>();
		shortcuts.put("ToggleFullscreenMode", KeyStroke.getKeyStroke(KeyEvent.VK_L, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		// Two command names map to the same stroke, so items using either command show and fire on
		// the same key.
		shortcuts.put("ToggleFullscreenModeShortcut", KeyStroke.getKeyStroke(KeyEvent.VK_L, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		shortcuts.put("StartSelect", KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		shortcuts.put("ToggleRulers", KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		shortcuts.put("Save", KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		shortcuts.put("SaveAs", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		shortcuts.put("Revert", KeyStroke.getKeyStroke(KeyEvent.VK_G, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_DOWN_MASK));
		shortcuts.put("snapshot", KeyStroke.getKeyStroke(KeyEvent.VK_G, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		shortcuts.put("CmdLog", KeyStroke.getKeyStroke(KeyEvent.VK_SEMICOLON, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_DOWN_MASK));
		shortcuts.put("CreateBookmark", KeyStroke.getKeyStroke(KeyEvent.VK_B, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		// Uses a fixed Alt modifier rather than the menu mask, so it is Alt+/ on every platform.
		shortcuts.put("FeatureSearch", KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.ALT_DOWN_MASK));
		shortcuts.put("CloseAll", KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_DOWN_MASK));
		
		KeyStroke previousViewStroke;
		// On Mac the previous view is Cmd+[; elsewhere it is Alt+Left, with no menu modifier.
		if (Platform.isMac()) {
			previousViewStroke = KeyStroke.getKeyStroke(KeyEvent.VK_OPEN_BRACKET, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		} else {
			previousViewStroke = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK);
		}
		shortcuts.put("previousview", previousViewStroke);

		KeyStroke nextViewStroke;
		if (Platform.isMac()) {
			nextViewStroke = KeyStroke.getKeyStroke(KeyEvent.VK_CLOSE_BRACKET, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		} else {
			nextViewStroke = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK);
		}
		shortcuts.put("nextview", nextViewStroke);

		// mask is reused for several groups and reset before each one. Here it starts as menu
		// modifier plus Alt.
		int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.ALT_DOWN_MASK;
		KeyStroke squareKeyStroke;
		if (Platform.isMac()) {
			// On Mac the mask gains Shift and the key becomes R, so Square is Cmd+Alt+Shift+R. The
			// Shift bit stays in mask, so Highlight below is Cmd+Alt+Shift+H on Mac but Ctrl+Alt+H
			// elsewhere.
			mask |= InputEvent.SHIFT_DOWN_MASK;
			squareKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_R, mask);
			shortcuts.put("Square", squareKeyStroke);
		} else {
			squareKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Q, mask);
			shortcuts.put("Square", squareKeyStroke);
		}
		shortcuts.put("Highlight", KeyStroke.getKeyStroke(KeyEvent.VK_H, mask));
		
		// Reset so the Mac Shift bit from the Square branch does not carry over. Only Linux adds
		// Shift here, giving Ctrl+Alt+Shift+L for Line.
		mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.ALT_DOWN_MASK;
		if (Platform.isLinux()) {
			mask |= InputEvent.SHIFT_DOWN_MASK;
		} 
		shortcuts.put("Line", KeyStroke.getKeyStroke(KeyEvent.VK_L, mask));
		shortcuts.put("FreeText", KeyStroke.getKeyStroke(KeyEvent.VK_T, mask));	
		
		// Adding and OR-ing the masks give the same value because the bits do not overlap. For
		// example CTRL_MASK 2 plus ALT_DOWN_MASK 512 gives 514 either way.
		shortcuts.put("Arrow", KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.ALT_DOWN_MASK));		
		shortcuts.put("Polygon", KeyStroke.getKeyStroke(KeyEvent.VK_G, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.ALT_DOWN_MASK));		
		shortcuts.put("Polyline", KeyStroke.getKeyStroke(KeyEvent.VK_Y, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.ALT_DOWN_MASK));		
		shortcuts.put("Cloud", KeyStroke.getKeyStroke(KeyEvent.VK_B, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.ALT_DOWN_MASK));		
		shortcuts.put("Note", KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.ALT_DOWN_MASK));		
		shortcuts.put("Callout", KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.ALT_DOWN_MASK));		
		shortcuts.put("TypeWriter", KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.ALT_DOWN_MASK));		
		shortcuts.put("Pencil", KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.ALT_DOWN_MASK));		
		shortcuts.put("Caret", KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.ALT_DOWN_MASK));		
		shortcuts.put("StrikeOutTextEdit", KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.ALT_DOWN_MASK));		
		shortcuts.put("Squiggly", KeyStroke.getKeyStroke(KeyEvent.VK_J, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.ALT_DOWN_MASK));		
		shortcuts.put("StrikeOut", KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.ALT_DOWN_MASK));		
		shortcuts.put("Underline", KeyStroke.getKeyStroke(KeyEvent.VK_U, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.ALT_DOWN_MASK));		
		shortcuts.put("Circle", KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.ALT_DOWN_MASK));
		
		shortcuts.put("Distance", KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.ALT_DOWN_MASK));
		shortcuts.put("Perimeter", KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.ALT_DOWN_MASK));
		shortcuts.put("Area", KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.ALT_DOWN_MASK));
		
		// Zoom presets use the digit keys 0, 1 and 2 with the menu modifier.
		shortcuts.put("fitpage", KeyStroke.getKeyStroke(KeyEvent.VK_0, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		shortcuts.put("actualsize", KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		shortcuts.put("fitwidth", KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		
		shortcuts.put("Open", KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		
		shortcuts.put("Close", KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		// A second close command on the function key F4 with the menu modifier, kept next to the W
		// based "Close".
		shortcuts.put("CloseF4", KeyStroke.getKeyStroke(KeyEvent.VK_F4, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		
		shortcuts.put("Exit", KeyStroke.getKeyStroke(KeyEvent.VK_Q, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		
		shortcuts.put("Print", KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		shortcuts.put("quicksearch", KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		shortcuts.put("searchtext", KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		
		// Mac uses the main keyboard plus and minus key codes; other platforms use the numeric
		// keypad add and subtract codes. getShortcutText strips "NumPad" from the key text for
		// display.
		shortcuts.put("rotatecw", KeyStroke.getKeyStroke(Platform.isMac() ? KeyEvent.VK_PLUS : KeyEvent.VK_ADD, InputEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		shortcuts.put("rotateccw", KeyStroke.getKeyStroke(Platform.isMac() ? KeyEvent.VK_MINUS : KeyEvent.VK_SUBTRACT, InputEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		
		shortcuts.put("Properties", KeyStroke.getKeyStroke(KeyEvent.VK_D, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		shortcuts.put("AreaHighlight", KeyStroke.getKeyStroke(KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.ALT_DOWN_MASK));
		shortcuts.put("IgnoreLineWeights", KeyStroke.getKeyStroke(KeyEvent.VK_5, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		
		// Minimize is registered only on Mac, so the command has no shortcut or shortcut label
		// elsewhere.
		if (Platform.isMac()) {
			shortcuts.put("Minimize", KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		
		shortcuts.put("Cascade", KeyStroke.getKeyStroke(KeyEvent.VK_J, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.SHIFT_DOWN_MASK));
		// The tile commands get no shortcut on Linux; Cascade is registered on all platforms.
		if (!Platform.isLinux()) {
			shortcuts.put("TileHorizontal", KeyStroke.getKeyStroke(KeyEvent.VK_K, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.SHIFT_DOWN_MASK));
			shortcuts.put("TileVertical", KeyStroke.getKeyStroke(KeyEvent.VK_L, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.SHIFT_DOWN_MASK));
		}
	
		// Read mode is Cmd+Ctrl+H on Mac and Ctrl+H elsewhere. Both command names share this one
		// stroke.
		int toggleReadShortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		if (Platform.isMac()) {
			toggleReadShortcutMask |= InputEvent.CTRL_DOWN_MASK;
		}
		shortcuts.put("ToggleReadModeShortcut", KeyStroke.getKeyStroke(KeyEvent.VK_H, toggleReadShortcutMask));
		shortcuts.put("ToggleReadMode", KeyStroke.getKeyStroke(KeyEvent.VK_H, toggleReadShortcutMask));
		
		// Tab switching uses a fixed Ctrl, not the menu modifier, so it is Ctrl+Tab even on Mac.
		shortcuts.put("NextTab", KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_DOWN_MASK));
		shortcuts.put("PrevTab", KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		
		shortcuts.put("Undo", KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		KeyStroke redoStroke;
		// Redo follows each platform's usual key: Cmd+Shift+Z on Mac, Ctrl+Y elsewhere.
		if (Platform.isMac()) {
			redoStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.SHIFT_DOWN_MASK);
		} else {
			redoStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Y, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		} 
		shortcuts.put("Redo", redoStroke);
		
			
		shortcuts.put("AutoScroll", KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.SHIFT_DOWN_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		
		// The read-aloud shortcuts are registered only when ReadAloud reports it is available, so
		// otherwise those commands show no shortcut text.
		if (ReadAloud.isAvailable()) {
			int readAloudMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_DOWN_MASK;
			if (Platform.isMac()) {
				readAloudMask |= InputEvent.CTRL_DOWN_MASK;
			}
			shortcuts.put("ReadOutLoud", KeyStroke.getKeyStroke(KeyEvent.VK_V, readAloudMask));
			// On non-Mac platforms Alt is added for the page variant, giving Ctrl+Shift+Alt+W,
			// while Mac keeps Cmd+Ctrl+Shift+W.
			shortcuts.put("ReadOutLoudPage", KeyStroke.getKeyStroke(KeyEvent.VK_W, Platform.isMac() ? readAloudMask : readAloudMask | InputEvent.ALT_DOWN_MASK));
			shortcuts.put("ReadOutLoudDoc", KeyStroke.getKeyStroke(KeyEvent.VK_Z, readAloudMask));
			
			// The mask is reset to drop Shift, so pause and stop are Ctrl+J and Ctrl+K, or
			// Cmd+Ctrl+J and Cmd+Ctrl+K on Mac.
			readAloudMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
			if (Platform.isMac()) {
				readAloudMask |= InputEvent.CTRL_DOWN_MASK;
			}
			shortcuts.put("ReadOutLoudPause", KeyStroke.getKeyStroke(KeyEvent.VK_J, readAloudMask));
			shortcuts.put("ReadOutLoudStop", KeyStroke.getKeyStroke(KeyEvent.VK_K, readAloudMask));
		}

		
		// Must be created after the general map and before formShortcuts only because
		// getAllShortcuts reads all three. Every map has to be non-null by the time the merge
		// runs.
		documentShortcuts = new HashMap<String, KeyStroke>();
		documentShortcuts.put("editobjects", KeyStroke.getKeyStroke(KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));		
		documentShortcuts.put("showtoolchest", KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		documentShortcuts.put("CreateNew", KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		
		// Same Linux-only Shift rule as Line and FreeText, so SaveAll is Ctrl+Alt+Shift+S on Linux
		// and menu modifier plus Alt+S elsewhere.
		mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.ALT_DOWN_MASK;
		if (Platform.isLinux()) {
			mask |= InputEvent.SHIFT_DOWN_MASK;
		} 
		documentShortcuts.put("SaveAll", KeyStroke.getKeyStroke(KeyEvent.VK_S, mask));
		
		documentShortcuts.put("Image", KeyStroke.getKeyStroke(KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_DOWN_MASK));		

		documentShortcuts.put("Link", KeyStroke.getKeyStroke(KeyEvent.VK_K, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.ALT_DOWN_MASK));
		documentShortcuts.put("AddBlankPage", KeyStroke.getKeyStroke(KeyEvent.VK_B, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_DOWN_MASK));
		
		documentShortcuts.put("FlattenFields", KeyStroke.getKeyStroke(KeyEvent.VK_D, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_DOWN_MASK));		
		
		documentShortcuts.put("AttachFile", KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.ALT_DOWN_MASK));	
		documentShortcuts.put("RotatePages", KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));		
		documentShortcuts.put("CropPages", KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));		
		
		documentShortcuts.put("CompareSideBySide", KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_DOWN_MASK));		
		
		formShortcuts = new HashMap<String, KeyStroke>();
		// EditFields and CloseFormEditing share one stroke, so the same key both opens and closes
		// field editing, whichever item is present.
		formShortcuts.put("EditFields", KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_DOWN_MASK));
		formShortcuts.put("CloseFormEditing", KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_DOWN_MASK));
		
		formShortcuts.put("ContentEdit", KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_DOWN_MASK));
		formShortcuts.put("Redaction", KeyStroke.getKeyStroke(KeyEvent.VK_Y, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_DOWN_MASK));
		
		formShortcuts.put("OptimizeCreate", KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));		

		// The key includes the trailing dots, so it matches only an action command spelled exactly
		// "Preflight...".
		formShortcuts.put("Preflight...", KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));		

		// Built after the maps and not used by any method shown here. Adding a name here gives it
		// no shortcut.
		annotationToolNames = new HashSet<String> ();
		annotationToolNames.add("Square");
		annotationToolNames.add("Highlight");	
		annotationToolNames.add("Line");
		annotationToolNames.add("FreeText");
		annotationToolNames.add("Arrow");		
		annotationToolNames.add("Polygon");		
		annotationToolNames.add("Polyline");		
		annotationToolNames.add("Cloud");		
		annotationToolNames.add("Note");		
		annotationToolNames.add("Callout");		
		annotationToolNames.add("TypeWriter");		
		annotationToolNames.add("Pencil");
		annotationToolNames.add("Marker");
		annotationToolNames.add("Caret");
		annotationToolNames.add("StrikeOutTextEdit");
		annotationToolNames.add("Squiggly");
		annotationToolNames.add("StrikeOut");
		annotationToolNames.add("Underline");
		annotationToolNames.add("Circle");
		annotationToolNames.add("AreaHighlight");
		annotationToolNames.add("Sound");
		annotationToolNames.add("Image");
		annotationToolNames.add("Link");
		annotationToolNames.add("AddBlankPage");
		annotationToolNames.add("CreateBookmark");
		annotationToolNames.add("FlattenFields");
		annotationToolNames.add("AttachFile");
		annotationToolNames.add("RotatePages");
		annotationToolNames.add("CropPages");
		
		annotationToolNames.add("Distance");
		annotationToolNames.add("Perimeter");
		annotationToolNames.add("Area");
		
		annotationToolNames.add("EditFields");
		annotationToolNames.add("CloseFormEditing");
		annotationToolNames.add("ContentEdit");
		annotationToolNames.add("Redaction");
		annotationToolNames.add("OptimizeCreate");
	}
	
	/**
	 * Walks a menu tree depth first and sets each leaf item's accelerator from the merged map.
	 * Items whose command has no entry keep whatever accelerator they already had.
	 */
	public static void applyAccelerators(MenuElement menuItems) {
		for (MenuElement subMenuItem : menuItems.getSubElements()) {
			// JMenu is a subclass of JMenuItem, so it must be tested first. Submenus are descended
			// into through their popup menu and never get an accelerator themselves.
			if (subMenuItem instanceof JMenu) {
				applyAccelerators(((JMenu)subMenuItem).getPopupMenu());
			} else if (subMenuItem instanceof JMenuItem) { 
				// Commands starting with "ContentEdit" are skipped even though formShortcuts has a
				// "ContentEdit" stroke. Such items get no accelerator here, yet getShortcutText
				// still returns text for that command. The action command falls back to the item's
				// label when none is set.
				if (!((JMenuItem) subMenuItem).getActionCommand().startsWith("ContentEdit") 
						&& getAllShortcuts().containsKey(((JMenuItem) subMenuItem).getActionCommand())) {
					((JMenuItem) subMenuItem).setAccelerator(getAllShortcuts().get(((JMenuItem) subMenuItem).getActionCommand()));
				}
			}
		}
	}
	
	/**
	 * Returns a suffix for labels and tooltips, built from the merged map. For "FeatureSearch"
	 * (Alt plus the slash key) this gives "  (Alt+/)". The text comes from AWT's key and modifier
	 * names, so its wording follows the locale.
	 */
	public static String getShortcutText(String cmd) {
		
		KeyStroke stroke = MenuShortcuts.getAllShortcuts().get(cmd);
		// Unknown commands give an empty string rather than null, so callers can append the result
		// directly.
		if (stroke == null) {
			return "";
		}
		
		
		// The two leading spaces separate the suffix from the text it is appended to.
		String shortcutText = "  (";
		int modifiers = stroke.getModifiers();
		// When there are no modifiers only the key name appears, with no leading "+".
		if (modifiers > 0) {
			shortcutText += KeyEvent.getKeyModifiersText(modifiers);
			shortcutText += "+";
		}
		
		// The replacements shorten AWT key names: "NumPad" is removed from keypad keys such as the
		// ones used by the rotate commands, and "Slash" becomes "/".
		shortcutText += KeyEvent.getKeyText(stroke.getKeyCode()).replace("NumPad", "").replace("Slash", "/") + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		return shortcutText;
	}
}
