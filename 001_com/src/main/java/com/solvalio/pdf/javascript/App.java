/*
 * Implements the script-facing "App" object for Rhino: fixed version properties, alert and
 * response dialogs, a beep, popup menus and opening a document. Static jsFunction_ methods find
 * the viewer by reading the "doc" property of the script's top-level scope (getDoc, then
 * getViewerBean), so a scope without a Doc under that name yields no viewer. Dialogs depend on
 * JavaScriptSettings.isAllowPopups: when pop-ups are off, alert only prints type-0 messages and
 * response throws. Popup menus turn script arguments into MenuItem trees with getMenuItem and show
 * them through ModalPopup, whose modal dialog blocks until the menu closes and then hands back the
 * chosen return value.
 */
package com.solvalio.pdf.javascript;

import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.source.DocumentSource2;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.text.AttributedString;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class App extends ScriptableObject {

	public void jsConstructor() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.mozilla.javascript.ScriptableObject#getClassName()
	 */
	@Override
	public final String getClassName() {
		return "App"; //$NON-NLS-1$
	}

	public Integer jsGet_formsVersion() {
		return 10;
	}

	public Integer jsGet_viewerVersion() {
		return 10;
	}

	public Integer jsGet_numPlugIns() {
		return 35;
	}

	public String jsGet_viewerType() {
		return "Exchange-Pro";
	}

	/**
	 * Thrown back into the script when a dialog is requested that the pop-up setting forbids.
	 */
	public static class JSAlertException extends Exception {
		public JSAlertException(String message) {
			super(message);
		}
	}

	/**
	 * Displays a modal alert dialog.
	 * 
	 * @param cMsg
	 *            The message to display in the alert dialog. If this parameter
	 *            is not a string, it is converted to a string before being
	 *            displayed.
	 * @param nIcon
	 *            The icon type to display in the dialog, from 0 to 3. Other
	 *            values fall back to 0, which is also the default.
	 * @param nType
	 *            Determines which buttons appear in the dialog.<br>
	 *            Must be one of the following values:<br>
	 *            0 OK. This is the default.<br>
	 *            1 OK, Cancel<br>
	 *            2 Yes, No<br>
	 *            3 Yes, No, Cancel
	 * @param cTitle
	 *            The title of the dialog.
	 * @return An integer indicating the button that the user pressed to dismiss
	 *         the dialog. One of:<br>
	 *         1 OK<br>
	 *         2 Cancel<br>
	 *         3 No<br>
	 *         4 Yes<br>
	 * @throws JSAlertException
	 *             If pop-ups are not allowed and a type other than 0 is given
	 */
	@SuppressWarnings("nls")
	public static Object jsFunction_alert(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) throws JSAlertException {
		String message;
		int b_type = 0, b_icon = 0;
		String title = " ";

		Object[] localargs;
		// A single object argument carries named properties; getAlertArgs unpacks them into the
		// same positional order (message, icon, type, title), so the rest of the method handles
		// both call forms alike.
		if (args.length > 0 && args[0] instanceof NativeObject) {
			localargs = getAlertArgs((NativeObject) args[0]);
		} else {
			localargs = args;
		}

		if (localargs.length > 0 && localargs[0] != null) {
			message = ColorUtil.asString(localargs[0].toString());
		} else {
			message = "";
		}

		// Parsing through Double accepts both 2 and "2.0" as type 2; text that does not parse
		// leaves the type at 0.
		if (localargs.length > 2 && localargs[2] != null) {
			try {
				b_type = (int) Double.valueOf(localargs[2].toString())
						.intValue();
			} catch (NumberFormatException e) {
			}
		}

		// Without pop-ups only type 0 is accepted: the message goes to standard output and the
		// call reports OK (1) as if it had been clicked.
		if (!JavaScriptSettings.isAllowPopups()) {
			if (b_type != 0) {
				throw new JSAlertException("'type' parameter " + b_type
						+ " is not supported in App.alert.");
			}

			System.out.println("Alert:" + message);
			return 1;
		}

		int msg_type = JOptionPane.DEFAULT_OPTION;

		// Types outside 0..3 keep DEFAULT_OPTION, which shows a single OK button.
		switch (b_type) {
		case 0:
			msg_type = JOptionPane.DEFAULT_OPTION;
			break;
		case 1:
			msg_type = JOptionPane.OK_CANCEL_OPTION;
			break;
		case 2:
			msg_type = JOptionPane.YES_NO_OPTION;
			break;
		case 3:
			msg_type = JOptionPane.YES_NO_CANCEL_OPTION;
			break;
		}

		if (localargs.length > 1 && localargs[1] != null) {
			try {
				b_icon = (int) Double.valueOf(localargs[1].toString())
						.intValue();
			} catch (NumberFormatException e) {
			}
		}

		// Icon values outside 0..3 fall back to 0.
		if (b_icon < 0 || b_icon > 3) {
			b_icon = 0;
		}

		if (localargs.length > 3 && localargs[3] != null) {
			title = localargs[3].toString();
		}

		JTextArea messageArea = new JTextArea();
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		messageArea.setEditable(false);
		messageArea.setRequestFocusEnabled(false);
		messageArea.setFocusable(false);
		messageArea.setOpaque(false);

		// Multi-line text is not wrapped: the width is that of the widest line in the viewer's
		// font, and the line count is the number of split pieces, so "ab\ncd" gives 2 lines.
		// String.split drops trailing empty pieces, so "ab\n" counts as 1.
		int iLines = 0;
		float maxWidth = 480.0F;
		if (ColorUtil.isEmpty(message) || message.contains("\n")) { //$NON-NLS-1$
			maxWidth = 0;

			String lines[] = message.split("\n"); //$NON-NLS-1$
			iLines = lines.length;
			FontMetrics fm = getViewerBean(thisObj).getFontMetrics(
					messageArea.getFont());
			for (String s : lines) {
				maxWidth = Math.max(maxWidth, fm.stringWidth(s));
			}

		} else {

			// Single-paragraph text is wrapped at 480 pixels: LineBreakMeasurer hands out one
			// layout per visual line until every character is consumed, so a message needing three
			// layouts gives iLines=3 and keeps the 480 width.
			AttributedString attStr = new AttributedString(message);
			attStr.addAttribute(TextAttribute.FONT, messageArea.getFont());

			FontRenderContext frc = getViewerBean(thisObj).getFontMetrics(
					messageArea.getFont()).getFontRenderContext();
			LineBreakMeasurer measurer = new LineBreakMeasurer(
					attStr.getIterator(), frc);
			for (int ch = 0; ch < message.length();) {
				int nc = measurer.nextLayout(maxWidth).getCharacterCount();
				ch += nc;
				iLines++;
			}
		}

		messageArea.setText(message);

		FontMetrics fm = messageArea.getFontMetrics(messageArea.getFont());

		// A message that fits on one line shrinks the width to its real text width instead of the
		// full 480.
		if (iLines == 1) {
			maxWidth = fm.stringWidth(message);
		}

		Insets margin = messageArea.getMargin();
		Insets border = messageArea.getBorder().getBorderInsets(messageArea);
		// Example: 3 lines with ascent 12, descent 3 and leading 0 give 3 × 16 = 48 pixels, plus
		// the margin and border insets.
		int height = iLines
				* (fm.getAscent() + fm.getDescent() + fm.getLeading() + 1)
				+ margin.top + margin.bottom + border.top + border.bottom;

		// Height is capped at 80% of the usable screen area; on a screen with 1000 usable pixels,
		// anything taller is cut to 800 and shown in a scroll pane.
		Rectangle bounds = getAvailableConfigBounds(getViewerBean(thisObj)
				.getGraphicsConfiguration());
		boolean scrollvpane = false;
		if (height > 0.8 * bounds.height) {
			height = (int) (0.8 * bounds.height);
			scrollvpane = true;
		}

		Dimension d = new Dimension(margin.left + margin.right + border.left
				+ border.right + (int) maxWidth, height);

		messageArea.setSize(d);
		messageArea.setPreferredSize(d);
		messageArea.setMaximumSize(d);

		JComponent msgComponent;
		// The scroll pane grows by its own border insets so the text keeps its computed size; the
		// text area's fixed preferred and maximum sizes are cleared so it can lay out inside the
		// viewport.
		if (scrollvpane) {
			JScrollPane pane = new JScrollPane(messageArea);
			Insets bi = pane.getBorder().getBorderInsets(pane);
			d.width += bi.left + bi.right;
			d.height += bi.top + bi.bottom;
			pane.setSize(d);
			pane.setMaximumSize(d);
			pane.setPreferredSize(d);
			msgComponent = pane;

			// reset messageArea size for resizable
			messageArea.setPreferredSize(null);
			messageArea.setMaximumSize(null);
		} else {
			msgComponent = messageArea;
		}

		int ret = MessageDialog.showConfirmComponentDialog(
				getViewerBean(thisObj), msgComponent, msg_type,
				0, title, b_icon);

		// OK_OPTION and YES_OPTION share the value 0, so the dialog type decides between OK (1)
		// and Yes (4); any other result in an OK/Cancel dialog, or an explicit cancel, maps to
		// Cancel (2); the rest maps to No (3).
		if (ret == JOptionPane.OK_OPTION) {
			if (msg_type == JOptionPane.DEFAULT_OPTION
					|| msg_type == JOptionPane.OK_CANCEL_OPTION) {
				return 1;
			} else {
				return 4;
			}
		} else if (ret == JOptionPane.CANCEL_OPTION
				|| msg_type == JOptionPane.OK_CANCEL_OPTION) {
			return 2;
		} else {
			return 3;
		}
	}

	/**
	 * Screen bounds minus toolbar insets; for example, a 1080-pixel-high screen with a 40-pixel
	 * bottom inset leaves a height of 1040.
	 */
	private static Rectangle getAvailableConfigBounds(GraphicsConfiguration gc) {
		Rectangle r = gc.getBounds();
		Insets ins = Toolkit.getDefaultToolkit().getScreenInsets(gc);
		return new Rectangle(r.x + ins.left, r.y + ins.top, r.width
				- (ins.left + ins.right), r.height - (ins.top + ins.bottom));
	}

	/**
	 * cTitle is appended only when present; with three entries the alert keeps its default title
	 * of one space.
	 */
	private static Object[] getAlertArgs(NativeObject cAlert) {

		Vector<Object> args = new Vector<Object>();
		// arguments: message, icon, type, title

		args.add(cAlert.get("cMsg")); //$NON-NLS-1$
		args.add(cAlert.get("nIcon")); //$NON-NLS-1$
		args.add(cAlert.get("nType")); //$NON-NLS-1$

		if (cAlert.get("cTitle") != null) { //$NON-NLS-1$
			args.add(cAlert.get("cTitle")); //$NON-NLS-1$
		}

		return args.toArray();
	}

	/**
	 * Gives the user a beep.
	 */
	public static void jsFunction_beep(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		java.awt.Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * Displays a dialog box that contains a question and an entry field for a
	 * user reply
	 * 
	 * @throws JSAlertException
	 *             If pop-ups are not allowed
	 */
	public static Object jsFunction_response(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) throws JSAlertException {

		if (!JavaScriptSettings.isAllowPopups()) {
			throw new JSAlertException(
					"App.response is not supported. Change your JavaScriptSettings to allow pop-ups.");
		}

		// The object form is used only for exactly one NativeObject argument; otherwise arguments
		// are read by position, and missing or null ones keep these defaults.
		String cQuestion = "", cTitle = " ", cDefault = "";
		boolean bPassword = false;
		String cLabel = ""; //$NON-NLS-1$

		if (args.length == 1 && (args[0] instanceof NativeObject)) {
			cQuestion = ColorUtil.asString(((NativeObject) args[0])
					.get("cQuestion")); //$NON-NLS-1$
			cTitle = ColorUtil.asString(((NativeObject) args[0]).get("cTitle")); //$NON-NLS-1$
			cDefault = ColorUtil.asString(((NativeObject) args[0]).get("cDefault")); //$NON-NLS-1$
			bPassword = ColorUtil.toBoolean(
					((NativeObject) args[0]).get("bPassword"), bPassword); //$NON-NLS-1$
			cLabel = ColorUtil.asString(((NativeObject) args[0]).get("cLabel")); //$NON-NLS-1$
		} else {
			if (args.length > 0 && args[0] != null) {
				cQuestion = args[0].toString();
			}

			if (args.length > 1 && args[1] != null) {
				cTitle = args[1].toString();
			}

			if (args.length > 2 && args[2] != null) {
				cDefault = args[2].toString();
			}

			if (args.length > 3 && args[3] != null) {
				// Boolean.valueOf yields true only for the text "true" in any letter case; any
				// other value means no password masking.
				bPassword = Boolean.valueOf(args[3].toString());
			}

			if (args.length > 4 && args[4] != null) {
				cLabel = args[4].toString();
			}
		}

		// Question and label are shown on separate lines, and the entered text or whatever the
		// prompt returns becomes the script's result.
		return MessageDialog.promptInputWithTitle(getViewerBean(thisObj),
				cQuestion + "\n" + cLabel, cDefault, 30, bPassword, cTitle); //$NON-NLS-1$
	}

	public static void jsFunction_setTimeOut(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
	}

	public static void jsFunction_trustedFunction() {
	}

	public static String jsFunction_popUpMenuEx(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		// Same flow as popUpMenu; the value returned is the one show also returns, read back from
		// the popup's field.
		Viewer viewer = getViewerBean(thisObj);
		if (viewer != null) {
			ModalPopup popup = new ModalPopup();

			MenuItem items[] = new MenuItem[args.length];
			for (int nA = 0; nA < items.length; ++nA) {
				items[nA] = getMenuItem(args[nA]);
			}
			popup.show(items, viewer);

			return popup.ret;
		}

		return null;
	}

	public static String jsFunction_popUpMenu(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		Viewer viewer = getViewerBean(thisObj);
		if (viewer != null) {
			ModalPopup popup = new ModalPopup();

			MenuItem items[] = new MenuItem[args.length];
			for (int nA = 0; nA < args.length; ++nA) {
				items[nA] = getMenuItem(args[nA]);
			}
			return popup.show(items, viewer);
		}

		return null;
	}

	/**
	 * A string becomes a plain entry; an object supplies cName, cReturn, bMarked, bEnabled and
	 * oSubMenu, and only the ones present override the MenuItem defaults; an array treats its
	 * first element as the parent and the rest as its submenu, so ["File", "Open", "Save"] gives a
	 * "File" menu with two entries. Any other argument type gives null.
	 */
	private static MenuItem getMenuItem(Object obj) {
		if (obj instanceof String) {
			return new MenuItem((String) obj);
		} else if (obj instanceof NativeObject) {
			// keys: cName, cReturn, bMarked, bEnabled, oSubMenu

			String cName = (String) ((NativeObject) obj).get("cName");
			String cReturn = (String) ((NativeObject) obj).get("cReturn");
			Boolean bMarked = (Boolean) ((NativeObject) obj).get("bMarked");
			Boolean bEnabled = (Boolean) ((NativeObject) obj).get("bEnabled");
			Object oSubMenu = ((NativeObject) obj).get("oSubMenu");

			MenuItem popupItem = new MenuItem(cName);
			if (cReturn != null) {
				popupItem.jsSet_cReturn(cReturn);
			}

			if (bMarked != null) {
				popupItem.jsSet_bMarked(bMarked);
			}

			if (bEnabled != null) {
				popupItem.jsSet_bEnabled(bEnabled);
			}

			// A single object submenu is wrapped in a one-element array; an array submenu is
			// converted element by element, recursively.
			if (oSubMenu != null) {
				if (oSubMenu instanceof NativeObject) {
					popupItem
							.jsSet_oSubMenu(new MenuItem[] { getMenuItem(oSubMenu) });
				} else if (oSubMenu instanceof NativeArray) {
					MenuItem submenu[] = new MenuItem[(int) ((NativeArray) oSubMenu)
							.getLength()];
					for (int nA = 0; nA < submenu.length; ++nA) {
						submenu[nA] = getMenuItem(((NativeArray) oSubMenu)
								.get(nA));
					}

					popupItem.jsSet_oSubMenu(submenu);
					return popupItem;
				}
			}

			return popupItem;
		} else if (obj instanceof NativeArray) {
			// A one-element array still gets an empty, non-null submenu, so addOption renders it
			// as a menu with no entries rather than a selectable item.
			MenuItem popupItem = getMenuItem(((NativeArray) obj).get(0));

			MenuItem submenu[] = new MenuItem[(int) (((NativeArray) obj)
					.getLength() - 1)];
			for (int nA = 1; nA < ((NativeArray) obj).getLength(); ++nA) {
				submenu[nA - 1] = getMenuItem(((NativeArray) obj).get(nA));
			}

			popupItem.jsSet_oSubMenu(submenu);
			return popupItem;
		}

		return null;
	}

	/**
	 * Menu node for entries that have a submenu; it only groups children and registers no action
	 * listener.
	 */
	public static class AppMenu extends JMenu {
		public String returnValue;

		public AppMenu(MenuItem item) {
			super(item.jsGet_cName());
			setEnabled(item.jsGet_bEnabled());
			this.returnValue = item.jsGet_cReturn();
		}
	}

	/**
	 * Selectable leaf entry whose check mark mirrors bMarked and whose returnValue is what a click
	 * reports.
	 */
	public static class AppCheckBoxMenuItem extends JCheckBoxMenuItem {
		public String returnValue;

		public AppCheckBoxMenuItem(MenuItem item) {
			super(item.jsGet_cName(), item.jsGet_bMarked());
			setEnabled(item.jsGet_bEnabled());
			this.returnValue = item.jsGet_cReturn();
		}
	}

	/**
	 * ret stays null if the menu closes without a selection, so the script then gets null.
	 */
	static class ModalPopup implements ActionListener {
		JDialog dialog;
		String ret;

		private ModalPopup() {
		}

		public String show(MenuItem items[], Viewer viewer) {
			Window parentWindow = SwingUtilities.windowForComponent(viewer);

			// The dialog is modal, so setVisible(true) below blocks until it is disposed. The menu
			// is shown only once the panel is attached to the displayed dialog (ancestorAdded),
			// and hiding the menu, by selection or by cancelling, disposes the dialog, which
			// releases the blocked call.
			dialog = new JDialog(parentWindow);
			dialog.setUndecorated(true);
			dialog.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
			dialog.setModal(true);
			final JPopupMenu menu = new JPopupMenu();
			menu.addPopupMenuListener(new PopupMenuListener() {

				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					dialog.dispose();
				}

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});

			JPanel panel = new JPanel();
			panel.addAncestorListener(new AncestorListener() {

				@Override
				public void ancestorRemoved(AncestorEvent event) {
				}

				@Override
				public void ancestorMoved(AncestorEvent event) {
				}

				@Override
				public void ancestorAdded(AncestorEvent event) {
					menu.show(dialog.getContentPane(), 0, 0);
				}
			});
			dialog.setContentPane(panel);

			for (MenuItem item : items) {
				addOption(menu, item);
			}

			dialog.pack();

			// The invisible dialog is placed at the mouse pointer so the menu opens where the user
			// is pointing.
			int x = MouseInfo.getPointerInfo().getLocation().x;
			int y = MouseInfo.getPointerInfo().getLocation().y;
			dialog.setLocation(x, y);
			dialog.setVisible(true);

			return ret;
		}

		public void addOption(JComponent p, MenuItem item) {
			// An entry named "-" becomes a separator and carries no return value.
			if ("-".equals(item.jsGet_cName())) {
				p.add(new JSeparator());
				return;
			}

			JMenuItem comp = null;
			if (item.jsGet_oSubMenu() != null) {
				comp = new AppMenu(item);

				// Submenus are built recursively, so any nesting depth in the script data is
				// reproduced.
				for (MenuItem t : item.jsGet_oSubMenu()) {
					addOption((AppMenu) comp, t);
				}
			} else {
				comp = new AppCheckBoxMenuItem(item);
				comp.addActionListener(this);
			}
			p.add(comp);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Only AppCheckBoxMenuItem entries register this listener, so the cast matches every
			// source that reaches it.
			ret = ((AppCheckBoxMenuItem) e.getSource()).returnValue;
		}
	}

	/**
	 * The Doc is read from the top-level scope's "doc" property; a missing property or one of
	 * another type gives null, and callers then skip their viewer work.
	 */
	private static Doc getDoc(Scriptable scope) {
		Scriptable topLevelScope = getTopLevelScope(scope);
		Object doc = topLevelScope.get("doc", topLevelScope);
		if (doc instanceof Doc) {
			return (Doc) doc;
		}

		return null;
	}

	private static Viewer getViewerBean(Scriptable scope) {
		Doc doc = getDoc(scope);
		if (doc != null) {
			return doc.getViewerBean();
		}

		return null;
	}

	/**
	 * Opens the document whose path is given as the first argument in the
	 * viewer.
	 * 
	 * @throws PDFException
	 *             If the document cannot be opened
	 */
	public static void jsFunction_openDoc(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) throws PDFException {
		// Without a viewer nothing happens; otherwise the first argument's text is used as the
		// path of the document to open.
		Viewer viewer = getViewerBean(thisObj);
		if (viewer != null) {
			viewer.getDocumentManager().openDoc(new DocumentSource2(args[0].toString()));
		}
	}
}
