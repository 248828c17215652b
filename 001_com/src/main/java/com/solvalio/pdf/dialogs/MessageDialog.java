/*
 * Builds and shows modal Swing message, confirmation, input, error, countdown and custom-panel
 * dialogs through static helper methods. Each helper sets the shared static title and icon, wraps
 * its text in an HTML label, and hands off to showDialog or a direct constructor call. The
 * constructor lays out an icon panel, a button panel and a hidden details panel. Because the
 * dialog is modal, setVisible blocks until a button disposes it; that button's listener writes its
 * index into the static result, and the input text into inputValue, which the helper then returns.
 * The title and icon must be set before construction, because configureDialog and buildIconPanel
 * read them while the dialog is being built.
 */
package com.solvalio.pdf.dialogs;

import com.solvalio.mb.icons.CrossCircleIcon;
import com.solvalio.mb.icons.HelpIcon;
import com.solvalio.mb.icons.NavigationArrowIcon;
import com.solvalio.mb.icons.UserIcon2;
import com.solvalio.mb.icons.WarningIcon;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.ui.HintTextField;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.CheckBoxOption;
import com.solvalio.pdf.ui.ThemeSettings;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.html.HTMLDocument;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;

public class MessageDialog extends BaseDialog {
	/**
	 * Returned when a dialog is closed without pressing any button. showOptionWithCheckbox presets
	 * result to this value, and showPanelDialogWithTitle presets the same -1.
	 */
	public static final int NO_RESULT = -1;
	/**
	 * Option-set codes read by showConfirmComponentDialog. YES_NO is also passed as a
	 * defaultResult in several helpers, where its value 0 simply means the first button.
	 */
	public static final int YES_NO = 0;
	public static final int YES_NO_CANCEL = 1;
	public static final int OK_CANCEL = 2;
	public static final int CONTINUE_CANCEL = 3;
	/**
	 * Message-type codes read by showOptionDialog. Any value other than ERROR, MESSAGE_TYPE or
	 * QUESTION_TYPE falls through to the warning title and icon.
	 */
	public static final int ERROR = 0;
	public static final int WARNING_TYPE = 1;
	public static final int QUESTION_TYPE = 2;
	public static final int MESSAGE_TYPE = 3;

	private JPanel contentPanel = null;
	private JPanel iconPanel = null;
	private JPanel buttonPanel = null;
	private JButton detailsButton = null;
	private JButton emailButton;
	private JPanel detailsPanel = null;
	private JScrollPane detailsScroll = null;
	private JTextArea textArea = null;
	private JEditorPane editorPane = null;

	/**
	 * Read by configureDialog when a dialog is constructed, and overwritten by every helper before
	 * that point.
	 */
	private static String title = null;
	/**
	 * Read by buildIconPanel during construction, so it must be assigned before the MessageDialog
	 * constructor runs.
	 */
	private static Icon icon = null;
	/**
	 * Assigned only by showInputDialog and never reset. createButton copies its text for button 0
	 * whenever it is non-null.
	 */
	private static JTextField inputField = null;
	/**
	 * Button indices: OPTION_DEFAULT is the first button, and OPTION_SINGLE is the second button,
	 * which the checkbox listener enables and disables.
	 */
	public static final int OPTION_DEFAULT = 0;
	public static final int OPTION_SINGLE = 1;
	public static final int OPTION_MULTI = 2;
	/**
	 * Written by the button listeners and read by the helpers after the modal setVisible returns;
	 * each helper presets it so that closing the window yields a known value.
	 */
	private static int result = 2;

	/**
	 * Cleared at the start of showInputDialog and filled only when button 0 is pressed, so Cancel
	 * or closing the window leaves it null.
	 */
	private static String inputValue = null;

	/**
	 * The Details button shows the down arrow while the details are hidden and the up arrow while
	 * they are shown.
	 */
	private static final Icon collapseIcon = new NavigationArrowIcon(CursorIcons.scaleByDpi(16), NavigationArrowIcon.UP);
	private static final Icon expandIcon = new NavigationArrowIcon(CursorIcons.scaleByDpi(16), NavigationArrowIcon.DOWN);
	
	/**
	 * Per-dialog counter, incremented once per timer tick on the event thread by
	 * showCountdownDialog.
	 */
	private int elapsedSeconds = 0;
	
	/**
	 * Callback that receives the dialog's supportInfo string when the email button is pressed.
	 */
	public static interface SupportEmailHandler {
		void sendSupportInfo(String details);
	}
	
	/**
	 * Static and shared by all dialogs; when it is null, the email button is neither added nor
	 * shown.
	 */
	public static SupportEmailHandler supportHandler;
	
	/**
	 * Assigned at the end of initDialog and read only when the email button is clicked.
	 */
	private String supportInfo = null;
	
	/**
	 * Passing -1 columns gives a 20-column field; the result is null on Cancel or when the window
	 * is closed.
	 */
	public static String promptInput(Component parentComp, String message) {
		return showInputDialog(parentComp, message, "", -1, false, false, null); //$NON-NLS-1$
	}
	
	/**
	 * The secure flag chooses a JPasswordField over a HintTextField.
	 */
	public static String promptSecretInput(Component parentComp, String message, boolean secure) {
		return showInputDialog(parentComp, message, "", -1, secure, false, null); //$NON-NLS-1$
	}

	public static String promptInputWithDefault(Component parentComp, String message, String defaultValue) {
		return showInputDialog(parentComp, message, defaultValue, -1, false, false, null);
	}
	
	/**
	 * The boolean argument enables the directory-chooser button; secure is passed as false, so the
	 * field is a plain text field.
	 */
	public static String promptSecretInputWithDefault(Component parentComp, String message, String defaultValue, boolean fileSelector) {
		return showInputDialog(parentComp, message, defaultValue, -1, false, fileSelector, null);
	}

	public static String promptInputWithColumns(Component parentComp, String message, String defaultValue, int numCols) {
		return showInputDialog(parentComp, message, defaultValue, numCols, false, false, null);
	}
	
	public static String promptInputWithTitle(Component parentComp, String message, String defaultValue, int numCols,
		boolean secure, String title) {
		return showInputDialog(parentComp, message, defaultValue, numCols, secure, false, title);
	}

	/**
	 * Resets inputValue, builds the field, and shows an OK/Cancel dialog with default index 0, so
	 * Enter presses OK. It returns whatever OK's listener copied into inputValue, or null
	 * otherwise.
	 */
	public static String showInputDialog(final Component parentComp, String message, String defaultValue, int numCols, boolean secure,
			boolean fileSelector, String title) {
		inputValue = null;

		// The title parameter hides the static field, so the field is written through the class
		// name.
		MessageDialog.title = (title == null) ? AnnotationStrings.bundle.getString("Input") : title; 
		icon = new HelpIcon(CursorIcons.scaleByDpi(32));

		if ( secure) {
			inputField = new JPasswordField(defaultValue);
		} else {
			inputField = new HintTextField(defaultValue);

			//by default the input field's caret is placed before the text
			//we want it positioned after the text
			inputField.setCaretPosition(defaultValue == null ? 0 : defaultValue.length());
		}
		// -1 selects the default width of 20 columns; any other value is used as given.
		inputField.setColumns(numCols == -1 ? 20 : numCols);

		final JPanel panel = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$
		if ( message != null) {
			// JLabel HTML ignores plain newlines, so the line breaks inserted by wrapText are
			// turned into <br/> tags.
			JLabel label = new JLabel("<html>" +wrapText(message).replaceAll("\n", "<br/>")+"</html>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			panel.add(label, "wrap"); //$NON-NLS-1$
		}
		panel.add(inputField, "growx, align left"); //$NON-NLS-1$

		// Adds a "..." button that opens a directories-only chooser starting at the current text,
		// then writes the chosen absolute path back with the caret at its end.
		if ( fileSelector) {
			JButton fileButton = new JButton("..."); //$NON-NLS-1$
			fileButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JFileChooser jfc = new JFileChooser(inputField.getText());
					jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					if ( jfc.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
						inputField.setText(jfc.getSelectedFile().getAbsolutePath());
						inputField.setCaretPosition(inputField.getText().length());
					}
				}
			});

			panel.add(fileButton);
		}

		// OK is index 0, the only index whose listener copies the field text into inputValue;
		// Cancel is index 1.
		showDialogWithOptions(parentComp, panel, new String[] {AnnotationStrings.bundle.getString("OK"), AnnotationStrings.bundle.getString("Cancel")}, YES_NO);

		return inputValue;
	}

	/**
	 * Warning dialog with the default title, and the first button as the Enter default.
	 */
	public static int showConfirm(Component parentComp, String message, int optionsType) {
		return showConfirmDialog(parentComp, message, optionsType, YES_NO, null, WARNING_TYPE);
	}
	
	public static int showConfirmComponent(Component parentComp, JComponent jc, int optionsType) {
		return showConfirmComponentDialog(parentComp, jc, optionsType, YES_NO, null, WARNING_TYPE);
	}

	public static int showConfirmWithOptions(Component parentComp, String message, int optionsType, int defaultResult) {
		return showConfirmDialog(parentComp, message, optionsType, defaultResult, null, WARNING_TYPE);
	}

	//allow customization of title and message type
	public static int showConfirmDialog(Component parentComp, String message, int optionsType, int defaultResult, String title, int messageType) {
		// Both \n and \r become <br/>, so either line ending breaks the label.
		return showConfirmComponentDialog(parentComp, new JLabel("<html>" + wrapText(message).replaceAll("\n", "<br/>").replaceAll("\r", "<br/>") + "</html>"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				optionsType, defaultResult, title, messageType);
	}
	
	/**
	 * Maps optionsType to button labels; an unknown code gives a single OK button. The returned
	 * int indexes into this array, for example 2 means Cancel for YES_NO_CANCEL.
	 */
	public static int showConfirmComponentDialog(Component parentComp, JComponent jc, int optionsType, int defaultResult, String title, int messageType) {
		String[] options;
		if ( optionsType == YES_NO) {
			options = new String[] {AnnotationStrings.bundle.getString("Yes"), AnnotationStrings.bundle.getString("No")}; //$NON-NLS-1$
		} else if ( optionsType == YES_NO_CANCEL) {
			options = new String[] {AnnotationStrings.bundle.getString("Yes"), AnnotationStrings.bundle.getString("No"), AnnotationStrings.bundle.getString("Cancel")}; //$NON-NLS-1$
		} else if ( optionsType == OK_CANCEL) {
			options = new String[] {AnnotationStrings.bundle.getString("OK"), AnnotationStrings.bundle.getString("Cancel")}; //$NON-NLS-1$ //$NON-NLS-1$
		} else if ( optionsType == CONTINUE_CANCEL) {
			options = new String[] {AnnotationStrings.bundle.getString("Continue"), AnnotationStrings.bundle.getString("Cancel")}; //$NON-NLS-1$ //$NON-NLS-1$
		} else {
			options = new String[] {AnnotationStrings.bundle.getString("OK")}; //$NON-NLS-1$
		}

		return showOptionDialog(parentComp, jc, options, defaultResult, title, messageType);
	}

	public static int showCustomOptions(Component parentComp, String message, String options[]) {
		return showCustomOptionsWithDefault(parentComp, message, options, YES_NO);
	}

	/**
	 * Returns the index of the pressed button in options; defaultResult picks the button bound to
	 * Enter.
	 */
	public static int showCustomOptionsWithDefault(Component parentComp, String message, String options[], int defaultResult) {
		return showOptionDialog(parentComp, new JLabel("<html>" +wrapText(message).replaceAll("\n", "<br/>")+"</html>"), options, defaultResult, null, WARNING_TYPE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Presets result to the last index, so closing the window counts as the last option. For
	 * YES_NO_CANCEL that is 2 (Cancel); for YES_NO it is 1 (No).
	 */
	public static int showOptionDialog(Component parentComp, JComponent component, String options[], int defaultResult, String title, int messageType) {
		result = options.length - 1;

		// messageType picks the default title and icon; an explicit title then overrides only the
		// title.
		if (messageType == ERROR) {
			MessageDialog.title = AnnotationStrings.bundle.getString("Error"); 
			icon = new CrossCircleIcon(CursorIcons.scaleByDpi(32));
		} else if (messageType == MESSAGE_TYPE) {
			MessageDialog.title = AnnotationStrings.bundle.getString("Message"); //$NON-NLS-1$
			icon = new UserIcon2(CursorIcons.scaleByDpi(32));
		} else if (messageType == QUESTION_TYPE) {
			MessageDialog.title = AnnotationStrings.bundle.getString("Question"); //$NON-NLS-1$
			icon = new HelpIcon(CursorIcons.scaleByDpi(32));
		} else  { //default = warning
			MessageDialog.title = AnnotationStrings.bundle.getString("Warning"); //$NON-NLS-1$
			icon = new WarningIcon(CursorIcons.scaleByDpi(32));
		}
		
		if (title != null) {
			MessageDialog.title = title; 
		}
		
		showDialogWithOptions(parentComp, component, options, defaultResult);
		return result;
	}

	/**
	 * Shows the CheckBoxOption as the message, with result preset to NO_RESULT so that closing
	 * returns -1. Ticking the box disables the second button. With options {"Yes","No"}, checking
	 * it leaves only Yes pressable.
	 */
	public static int showOptionWithCheckbox(Component parentComp, final CheckBoxOption cbo, String[] options) {
		result = NO_RESULT;
		title = AnnotationStrings.bundle.getString("Warning");
		icon = new WarningIcon(CursorIcons.scaleByDpi(32));

		// A plain component cannot own a dialog, so it is replaced by its window ancestor. A
		// window that is neither Dialog nor Frame, or no ancestor at all, falls through to an
		// ownerless dialog.
		if ( parentComp != null && !(parentComp instanceof Dialog) && !(parentComp instanceof Frame)) {
			parentComp = SwingUtilities.windowForComponent(parentComp);
		}

		MessageDialog dialog = null;

		if ( parentComp instanceof Dialog) {
			dialog = new MessageDialog((Dialog)parentComp, cbo, null, options, OPTION_DEFAULT);
		} else if ( parentComp instanceof Frame) {
			dialog = new MessageDialog((Frame)parentComp, cbo, null, options, OPTION_DEFAULT);
		} else {
			dialog = new MessageDialog((Frame)null, cbo, null, options, OPTION_DEFAULT);
		}

		final MessageDialog msgDialog = dialog;

		cbo.getCheckBox().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//get and enable/disable button
				msgDialog.getButtonPanel(false).getComponent(OPTION_SINGLE).setEnabled(!cbo.getCheckBox().isSelected());
			}
		});

		// Blocks until a button or the window close disposes the dialog.
		dialog.setVisible(true);

		return result;
	}
	
	public static void showMessage(Component parentComp, String message){
		showMessageWithDetails(parentComp, message, null);
	}

	/**
	 * No options are passed, so the panel gets a single OK button plus a Details button when
	 * details are non-empty.
	 */
	public static void showMessageWithDetails(Component parentComp, String message, String details) {
		title = AnnotationStrings.bundle.getString("Message");//$NON-NLS-1$
		icon = new UserIcon2(CursorIcons.scaleByDpi(32));

		JLabel l = new JLabel("<html>" +wrapText(message).replaceAll("\n", "<br/>")+"</html>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		showDialogWithDetails(parentComp, l, details);
	}

	//show error with stack trace from throwable
	
	public static void showError(Component parentComp, Throwable t){
		// The message is taken from the throwable before t may be cleared below.
		String errmsg = ColorUtil.nonNull(t.getMessage());
		if (t instanceof PDFPermissionException){
			// For a permission error, t is set to null, so no stack
			// trace appears in the details.
			t = null;
		}
		showErrorWithStack(parentComp, errmsg, t);
	}
	
	public static void showWarning(Component parentComp, String warning){
		// An empty details string produces no Details button.
		showWarningWithDetails(parentComp, warning, ""); //$NON-NLS-1$
	}
	
	/**
	 * Details start with ColorUtil.getThrowableText(t), and each stack frame is then appended as a
	 * line "\n    at frame". With a null t, only that first text remains.
	 */
	public static void showErrorWithStack(Component parentComp, String message, Throwable t) {
		String details = ColorUtil.getThrowableText(t);
		if ( t != null) {
			for (StackTraceElement element : t.getStackTrace()) {
				details += "\n    at " + element; //$NON-NLS-1$;
			}
		}

		showWarningWithDetails(parentComp, message, details);
	}

	//show warning with stack trace string
	public static void showWarningWithDetails(Component parentComp, String warning, String details) {
		title = AnnotationStrings.bundle.getString("Warning");
		icon = new WarningIcon(CursorIcons.scaleByDpi(32));

		// Wrapped to 52 characters, then converted to <br/> for the HTML label.
		JLabel l = new JLabel("<html>" +wrapText(warning).replaceAll("\n", "<br/>")+"</html>");	
		showDialogWithDetails(parentComp, l, details);
	}

	/**
	 * Uses buildMessagePanel without wrapText, so the warning may carry its own HTML, <br/><br/>
	 * paragraph breaks and links.
	 */
	public static void showWarningPanel(Component parentComp, String warning) {
		title = AnnotationStrings.bundle.getString("Warning"); //$NON-NLS-1$
		icon = new WarningIcon(CursorIcons.scaleByDpi(32));

		showDialogWithDetails(parentComp, buildMessagePanel(warning), null);
	}

	/**
	 * Splits the message at each "<br/><br/>" into separate labels, 10 pixels apart. For example,
	 * "A<br/><br/>B" gives the labels "<html>A</html>" and "<html>B</html>". A label containing a
	 * link opens its first href on a single click and shows a hand cursor on hover.
	 */
	private static JPanel buildMessagePanel(String message) {
		final JPanel panel = new JPanel(new MigLayout("ins 0 0 0 0, fillx")); //$NON-NLS-1$

		String labelStr;
		while (true) {
			labelStr = "<html>" + message.substring(0, message.contains("<br/><br/>") ? message.indexOf("<br/><br/>") : message.length()) + "</html>"; //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
			final JLabel l = new JLabel(labelStr);
			panel.add(l, "wrap 10"); //$NON-NLS-1$

			if (l.getText().contains("<a href")) {
				l.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						if (e.getClickCount() == 1) {
							// 9 is the length of the text <a href=" so linkPos points at the URL's
							// first character; only the first link in a label is used.
							int linkPos = l.getText().indexOf("<a href=\"") + 9; //$NON-NLS-1$
							try {
								Platform.openBrowser(l.getText().substring(linkPos, l.getText().indexOf("\"", linkPos))); //$NON-NLS-1$
							} catch (Exception ex) {
								// If the browser cannot be opened, an error dialog shows the URL
								// as the message and the exception text as the reason.
								showErrorWithException(panel.getParent(), l.getText().substring(linkPos, l.getText().indexOf("\"", linkPos)), ex.getMessage(), ex); //$NON-NLS-1$
							}
						}
					}

					public void mouseEntered(MouseEvent e) {
						l.setCursor(new Cursor(Cursor.HAND_CURSOR));
					}

					public void mouseExited(MouseEvent e) {
						l.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					}
				});
			}
			
			// Once no separator remains, the final chunk has already been added, so the loop ends.
			if (!message.contains("<br/><br/>")) { //$NON-NLS-1$
				return panel;
			}
			// 10 is the length of "<br/><br/>", so the next pass starts just after the separator.
			message = message.substring(message.indexOf("<br/><br/>") + 10); //$NON-NLS-1$
		}
	}
	
	public static void showErrorMessage(Component parentComp, String message) {
		// An empty reason adds no "Reason:" line.
		showErrorDialog(parentComp, message, "", null, null); //$NON-NLS-1$
	}
	
	public static void showErrorWithReason(Component parentComp, String message, String reason) {
		showErrorDialog(parentComp, message, reason, null, null);
	}
	
	/**
	 * Like showErrorDialog, but the reason goes through buildMessagePanel, so paragraph breaks and
	 * links in it work. There are no details, and a single OK button.
	 */
	public static void showErrorWithReasonPanel(Component parentComp, String message, String reason){
		title = AnnotationStrings.bundle.getString("Error"); //$NON-NLS-1$
		icon = new CrossCircleIcon(CursorIcons.scaleByDpi(32));

		// The localized "Error" title is prefixed to the message, as in "Error: message", before
		// wrapping.
		String err = wrapText(title + ": " + message).replaceAll("\n", "<br/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		JPanel panel = new JPanel(new MigLayout("ins 0, fillx, wrap", "[]")); //$NON-NLS-1$ //$NON-NLS-2$
		JLabel err_label = new JLabel("<html>" + err + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		panel.add(err_label, "growx"); //$NON-NLS-1$

		if (!ColorUtil.isEmpty(reason)) {
			panel.add(buildMessagePanel(AnnotationStrings.bundle.getString("Reason") + ": " + reason), "growx"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		showDialog(parentComp, panel, null, null, OPTION_DEFAULT, null);
	}
	
	public static void showErrorWithException(Component parentComp, String message, String reason, Throwable t) {
		showErrorWithSupportInfo(parentComp, message, reason, t, null);
	}

	/**
	 * The stack trace is printed into a string; a null throwable leaves it empty.
	 */
	public static void showErrorWithSupportInfo(Component parentComp, String message, String reason, Throwable t, String supportInfo) {
		StringWriter sw = new StringWriter();
		if ( t != null) {
			t.printStackTrace(new PrintWriter(sw));
			sw.flush();
		}
		
		showErrorDialog(parentComp, message, reason, sw.toString(), supportInfo);
	}

	public static void showErrorWithDetails(Component parentComp, String message, String reason, String stack) {
		showErrorDialog(parentComp, message, reason, stack, null);
	}
	
	public static void showErrorWithReasonAndDetails(Component parentComp, String message, String reason, String details, String supportInfo) {
		showErrorDialog(parentComp, message, reason, details, supportInfo);
	}
	
	/**
	 * Joins a wrapped "Error: message" line and an optional wrapped "Reason: reason" line into one
	 * HTML label. Details and supportInfo go to the dialog for the Details pane and the email
	 * button.
	 */
	private static void showErrorDialog(Component parentComp, String message, String reason, String details, String supportInfo){
		title = AnnotationStrings.bundle.getString("Error"); //$NON-NLS-1$
		icon = new CrossCircleIcon(CursorIcons.scaleByDpi(32));

		String err = wrapText(title + ": " + message).replaceAll("\n", "<br/>");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		if(!ColorUtil.isEmpty(reason))
			err += "<br/>" + wrapText(AnnotationStrings.bundle.getString("Reason") + ": " + reason).replaceAll("\n", "<br/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		
		showDialog(parentComp, new JLabel("<html>" + err + "</html>"), details, null, OPTION_DEFAULT, supportInfo); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	/**
	 * This will either be an empty jscrollpane, 
	 * a textarea with a stack trace
	 * or an editorpane with a webpage
	 * 
	 * @param details
	 */
	private static void showDialogWithDetails(Component parentComp, JComponent jc, String details){
		// No options are passed, so the dialog gets the default OK panel, plus a Details toggle
		// when details are non-empty.
		showDialog(parentComp, jc, details, null, OPTION_DEFAULT, null);
	}
	
	private static void showDialogWithOptions(Component parentComp, JComponent jc, String[] options, int defaultResult){
		// Uses the caller's buttons with no details pane.
		showDialog(parentComp, jc, null, options, defaultResult, null);
	}
	
	/**
	 * Central builder: resolves the owner window, constructs the dialog, and shows it.
	 * configureDialog made it modal, so setVisible returns only after disposal.
	 */
	private static void showDialog(Component parentComp, JComponent jc, String details, 
			String[] options, int defaultResult, String supportInfo) {
		if ( parentComp != null && !(parentComp instanceof Dialog) && !(parentComp instanceof Frame)) {
			parentComp = SwingUtilities.windowForComponent(parentComp);
		}

		BaseDialog dialog;

		if ( parentComp instanceof Dialog) {
			dialog = new MessageDialog((Dialog)parentComp, jc, details, options, defaultResult, supportInfo);
		} else if ( parentComp instanceof Frame) {
			dialog = new MessageDialog((Frame)parentComp, jc, details, options, defaultResult, supportInfo);
		} else {
			dialog = new MessageDialog((Frame)null, jc, details, options, defaultResult, supportInfo);
		}

		dialog.setVisible(true);
	}

	/**
	 * Both owner types share initDialog, so the Frame and Dialog constructors build identical
	 * content.
	 */
	private MessageDialog(Frame owner, JComponent jc, String details, String[] options, int defaultResult, String supportInfo) {
		super(owner);
		initDialog(owner, jc, details, options, defaultResult, supportInfo);
	}
	
	private MessageDialog(Frame owner, JComponent jc, String details, String[] options, int defaultResult) {
		this(owner, jc, details, options, defaultResult, null);
	}

	/**
	 * Custom buttons are built first, so later getButtonPanel calls return them instead of
	 * creating the default OK panel. options != null is tested first: otherwise
	 * getButtonPanel(false) would build the OK panel without its Details button before
	 * buildContentPanel could ask for one.
	 */
	private void initDialog(Component owner, JComponent jc, String details, String[] options, int defaultResult, String supportInfo) {
		if ( options != null) {
			buildButtons(options, defaultResult);
		}

		/* build the dialog */
		configureDialog(jc, details, options!= null && defaultResult > 0 && defaultResult < getButtonPanel(false).getComponentCount());
		
		// A null owner centers the dialog on the screen.
		setLocationRelativeTo(owner);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// Index 0 is allowed here, unlike in the focusable check above, so the first button can
		// still be the Enter default.
		if ( options != null && defaultResult >= 0 && defaultResult < getButtonPanel(false).getComponentCount()) {
			getRootPane().setDefaultButton((JButton)getButtonPanel(false).getComponent(defaultResult));
		}
		
		this.supportInfo = supportInfo;
	}
	
	private MessageDialog(Dialog owner, JComponent jc, String details, String[] options, int defaultResult, String supportInfo) {
		super(owner);
		initDialog(owner, jc, details, options, defaultResult, supportInfo);
	}
	
	private MessageDialog(Dialog owner, JComponent jc, String details, String[] options, int defaultResult) {
		this(owner, jc, details, options, defaultResult, null);
	}

	/**
	 * Minimum size is 320 by 130, scaled for the theme. The dialog is resizable only when there
	 * are details to expand, and pack sizes it to its content.
	 */
	private void configureDialog(JComponent jc, String details, boolean buttons) {
		setTitle(title);
		setContentPane(buildContentPanel(jc, details, buttons));
		
		int minHeight = ThemeSettings.scale(100 + 30);
		setMinimumSize(new Dimension(ThemeSettings.scale(320), minHeight));
		setModal(true);
		setResizable(!ColorUtil.isEmpty(details));
		pack();
	}

	/**
	 * Built once and cached: the icon and message row, the buttons, then the details panel, which
	 * starts hidden. hidemode 3 lets it take no space while hidden.
	 */
	private JPanel buildContentPanel(JComponent jc, String details, boolean buttons) {
		if ( contentPanel == null) {
			contentPanel = new JPanel(new MigLayout("fill, ins 0 0 0 0, hidemode 3"));   //$NON-NLS-1$
			contentPanel.add(buildIconPanel(jc, buttons), "growx, wrap 2"); //$NON-NLS-1$
			contentPanel.add(getButtonPanel(!ColorUtil.isEmpty(details)), "center x, growx, wrap"); //$NON-NLS-1$
			contentPanel.add(getDetailsPanel(details), "grow"); //$NON-NLS-1$
		}
		return contentPanel;
	}

	/**
	 * In the flowy layout, spany keeps the icon in its own column beside the message.
	 */
	private JPanel buildIconPanel(JComponent jc, boolean buttons) {
		if ( iconPanel == null) {
			iconPanel = new JPanel(new MigLayout("flowy, fillx"));  //$NON-NLS-1$
			JLabel iconLabel = new JLabel(icon);
			if ( buttons) {
				//gives the dialog a focusable component besides the buttons
				iconLabel.setFocusable(true);
			}
			iconPanel.add(iconLabel, "aligny top, spany, wrap 5");			 //$NON-NLS-1$

			iconPanel.add(jc, "growx"); //$NON-NLS-1$
		}
		return iconPanel;
	}

	/**
	 * Wrap a String to fit a certain character width.  Do not split up any word.
	 * <br>If the passed in String is less than the desired width, it is returned as is.
	 * @param orig the String to wrap
	 * @return a reformatted String that is wrapped to 52 characters
	 */
	public static String wrapText(String orig){
		// Text that is empty, at most 52 characters, or already broken by \n or <br/> is returned
		// unchanged.
		if(ColorUtil.isEmpty(orig) || orig.length() <= 52 || orig.contains("\n") || orig.contains("<br/>")) //$NON-NLS-1$ //$NON-NLS-2$
			return orig;

		// Splitting on spaces drops repeated spaces, and every word is followed by one space, so
		// the result ends with a trailing space.
		StringTokenizer st = new StringTokenizer(orig, " "); //$NON-NLS-1$
		StringBuilder newString = new StringBuilder(""); //$NON-NLS-1$
		int numCharsInLine = 0;
		while(st.hasMoreElements()){
			String word = st.nextToken();
			newString.append(word).append(" "); //$NON-NLS-1$
			numCharsInLine += word.length();
			// Only word lengths are counted, not the spaces. With twelve 5-letter words, the count
			// reaches 55 after the eleventh word, so a newline follows it and the twelfth word
			// starts the next line.
			if(numCharsInLine >= 52){
				newString.append("\n"); //$NON-NLS-1$
				numCharsInLine = 0;
			}
		}

		return newString.toString();
	}

	/**
	 * Lays the buttons out left-to-right or right-to-left following Platform.isLeftToRight. Each
	 * button's listener reports its array index, and sg 1 gives all the buttons the same width.
	 */
	private void buildButtons(String[] options, int defaultResult) {
		/* create button panel */

		buttonPanel = new JPanel(new MigLayout("fill, " + (Platform.isLeftToRight() ? "ltr" : "rtl"))); //$NON-NLS-1$ //$NON-NLS-2$

		final int len = options.length;
		for (int i = 0; i < len; i++) {
			JButton button = createButton(options[i], i);

			// The split on the first button keeps every button in one cell of a single row.
			buttonPanel.add(button, "center x, wmin button, sg 1" //$NON-NLS-1$
					+ ((i == 0) ? ", split" : "")); //$NON-NLS-1$ //$NON-NLS-2$			 
		}
	}
	
	/**
	 * Returns the cached panel if it exists; otherwise it creates the default OK panel, with the
	 * Details button first when showDetails is true. The flag matters only on this first call.
	 */
	private JPanel getButtonPanel(boolean showDetails) {
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$

			if (showDetails) {
				buttonPanel.add(getDetailsButton(), "align left, wmin button"); //$NON-NLS-1$
			}

			JButton okButton = createButton(AnnotationStrings.bundle.getString("OK"), OPTION_DEFAULT);
			buttonPanel.add(okButton, "center x, wmin button"); //$NON-NLS-1$
			// When the Details button occupies index 0, OK sits at index 1 and becomes the Enter
			// default.
			getRootPane().setDefaultButton((JButton)buttonPanel.getComponent(showDetails ? 1 : OPTION_DEFAULT));
		}
		return buttonPanel;
	}
	
	/**
	 * Toggles the details panel and swaps the arrow icon. The email button shows only while the
	 * panel is expanded and a handler is registered, and pack resizes the dialog to fit.
	 */
	private JButton getDetailsButton() {
		if (detailsButton == null) {
			detailsButton = new JButton(AnnotationStrings.bundle.getString("Details"), expandIcon); //$NON-NLS-1$
			detailsButton.addActionListener(new ActionListener () {
				public void actionPerformed(ActionEvent e) {
					// The panel already exists here, so the null argument is ignored.
					boolean isVisible = !getDetailsPanel(null).isVisible();
					getDetailsPanel(null).setVisible(isVisible);
					detailsButton.setIcon(isVisible ? collapseIcon : expandIcon);
					
					//show email button only if listener registered
					getEmailButton().setVisible(isVisible && supportHandler != null);
					
					pack();
				}
			});
		}
		return detailsButton;
	}
	
	/**
	 * Starts hidden; pressing it sends this dialog's supportInfo, which may be null.
	 */
	private JButton getEmailButton() {
		if(emailButton == null) {
			emailButton = new JButton(AnnotationStrings.bundle.getString("EmailSupport"));  //$NON-NLS-1$
			emailButton.setVisible(false);
			emailButton.addActionListener(new ActionListener () {
				public void actionPerformed(ActionEvent e) {
					if(supportHandler != null)
						supportHandler.sendSupportInfo(supportInfo);
				}
			});
		}
		
		return emailButton;
	}

	/**
	 * optionCount is the button's index; pressing the button stores it in result and disposes the
	 * dialog, which releases the blocked setVisible call.
	 */
	private JButton createButton(String buttonText, final int optionCount) {
		JButton button = new JButton(buttonText);

		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				MessageDialog.result = optionCount;

				// The text is copied only for index 0 while a field exists, so any other button,
				// such as Cancel, leaves inputValue null.
				inputValue = (inputField != null && optionCount == OPTION_DEFAULT) ? inputField.getText() : null;
				MessageDialog.this.dispose();
			}
		});
		return button;
	}
	
	/**
	 * The email button is added only if a handler was set when this panel was first built; the
	 * panel stays hidden until Details is pressed.
	 */
	private JPanel getDetailsPanel(String details) {
		if (detailsPanel == null) {
			detailsPanel = new JPanel(new MigLayout("ins 0 n n n, fill")); //$NON-NLS-1$
			detailsPanel.add(getDetailsScrollPane(details), "grow, wrap"); //$NON-NLS-1$
			
			if(supportHandler != null)
				detailsPanel.add(getEmailButton(), "align right"); //$NON-NLS-1$
			
			detailsPanel.setVisible(false);
		}
		return detailsPanel;
	}
	
	/**
	 * The preferred width is reduced to the minimum width so that long detail lines scroll instead
	 * of widening the dialog; the preferred height is kept.
	 */
	private JScrollPane getDetailsScrollPane(String details) {
		if (detailsScroll == null) {
			detailsScroll = new JScrollPane();
			detailsScroll.setViewportView(getDetailsComponent(details));
			
			Dimension pd = new Dimension();
			pd.setSize(detailsScroll.getMinimumSize().getWidth(), detailsScroll.getPreferredSize().getHeight());
			
			detailsScroll.setPreferredSize(pd);
		}
		return detailsScroll;
	}
	
	/**
	 * Details starting with "http" load into an HTML editor pane, falling back to raw text if the
	 * URL fails. Anything else, including null, goes into a read-only 8-row text area.
	 */
	private Component getDetailsComponent(String details) {
		// if just a string show as textarea, if a website show as editorpane
		if (details != null && details.startsWith("http")) {  //$NON-NLS-1$
			
			if (editorPane == null) {
				editorPane = new JEditorPane();
				editorPane.setEditable(false);
				editorPane.setContentType("text/html; charset=iso-8859-1");  //$NON-NLS-1$
				editorPane.setPreferredSize(new Dimension(ThemeSettings.scale(250), ThemeSettings.scale(150)));
				try {
					editorPane.setPage(new URL(details));
				} catch (Exception e) {
					editorPane.setText(details);
				}

				// adjust font to match the rest of the text which should be same as label
				Font font = UIManager.getFont("Label.font");  //$NON-NLS-1$
				String bodyRule = "body { " +  //$NON-NLS-1$
				    "font-family: " + font.getFamily() + "; " +  //$NON-NLS-1$ //$NON-NLS-2$
				    "font-size: " + font.getSize() + "pt;" + "}";  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				((HTMLDocument)editorPane.getDocument()).getStyleSheet().addRule(bodyRule);
				((HTMLDocument)editorPane.getDocument()).getStyleSheet().addRule("p { margin:0; padding:0;");  //$NON-NLS-1$
			}
		} else if (textArea == null) {
			textArea = new JTextArea(details);
			textArea.setRows(8);
			textArea.setEditable(false);
		} 
		
		// The text area wins if one was created; otherwise the editor pane is returned.
		return textArea != null ? textArea : editorPane;
	}

	/**
	 * Presets result to the last index. A java.util.Timer ticks every second after a one-second
	 * delay and moves each tick onto the event thread. There the tick advances elapsedSeconds and
	 * updates the label, and when the count reaches seconds it clicks the button at defaultResult.
	 * With seconds 5, the label counts down 4, 3, 2, 1, and the fifth tick clicks.
	 */
	public static int showCountdownDialog(final Component parentComp, final String message, String options[], final int defaultResult, final int seconds) {
		result = options.length - 1;
		
		//construct label with a "Continuing in" message
		final String originalCountdownText = AnnotationStrings.bundle.getString("WillContinueIn") + " " + seconds + " " + AnnotationStrings.bundle.getString("Seconds");   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		final JLabel label = new JLabel("<html>" + message + "<br>" + originalCountdownText + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$//$NON-NLS-5$
		
		title = AnnotationStrings.bundle.getString("Question"); //$NON-NLS-1$
		icon = new HelpIcon(CursorIcons.scaleByDpi(32));
		
		MessageDialog dialog = null;
		
		// Unlike showDialog, the parent is not resolved to its window, so a plain component gives
		// an ownerless dialog.
		if ( parentComp instanceof Dialog) {
			dialog = new MessageDialog((Dialog)parentComp, label, null, options, defaultResult);
		} else if ( parentComp instanceof Frame) {
			dialog = new MessageDialog((Frame)parentComp, label, null, options, defaultResult);
		} else {
			dialog = new MessageDialog((Frame)null, label, null, options, defaultResult);
		}
		
		final MessageDialog msgDialog = dialog;
		
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						msgDialog.elapsedSeconds++;
						
						// Clicking runs that button's listener, which sets result and disposes the
						// dialog, ending the modal wait.
						if (msgDialog.elapsedSeconds == seconds) {
							((JButton)msgDialog.buttonPanel.getComponent(defaultResult)).doClick();
						} else {
							//update label text to match seconds elapsed
							String countDownStr = AnnotationStrings.bundle.getString("WillContinueIn") + " " + (seconds - msgDialog.elapsedSeconds) + " " + AnnotationStrings.bundle.getString("Seconds");   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
							label.setText("<html>" + message + "<br>" + countDownStr + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$//$NON-NLS-5$
						}
					}
				});
			}
		}, 1000, 1000);
		
		// The timer is cancelled only after the modal dialog closes, so it keeps ticking while the
		// dialog is open.
		dialog.setVisible(true);
		timer.cancel();		//ensure the timer is stopped and released 
		
		return result;
	}
	
	/**
	 * The caller's panel becomes the whole content pane, and the dialog is centered relative to
	 * its owner.
	 */
	public static int showPanelDialog(Component parentComp, JPanel buttonPanel) {
		return showPanelDialogWithType(parentComp, buttonPanel, SwingUtilities.CENTER);
	}
	
	public static int showPanelDialogWithType(Component parentComp, JPanel buttonPanel, int type) {
		return showPanelDialogWithTitle(parentComp, buttonPanel, type, null);
	}
	
	/**
	 * result is preset to -1; it changes only if the panel is a DialogButtonPanel whose button
	 * gets pressed.
	 */
	public static int showPanelDialogWithTitle(Component parentComp, JPanel buttonPanel, int type, String title) {
		result = -1;
		buildPanelDialog(parentComp, buttonPanel, type, title);
		return result;
	}

	/**
	 * Only a Frame can own this dialog; a Dialog parent, or a window ancestor that is not a Frame,
	 * gives an ownerless dialog.
	 */
	private static void buildPanelDialog(Component parentComp, JPanel buttonPanel, int type, String title) {
		if (parentComp != null && !(parentComp instanceof Dialog) && !(parentComp instanceof Frame)) {
			parentComp = SwingUtilities.windowForComponent(parentComp);
		}

		MessageDialog dialog = null;

		if (parentComp instanceof Frame) {
			dialog = new MessageDialog((Frame) parentComp, buttonPanel, type);
		} else {
			dialog = new MessageDialog((Frame) null, buttonPanel, type);
		}
		
		dialog.setTitle(title);

		dialog.setVisible(true);
	}

	/**
	 * A content panel can implement this so that the dialog wires up its buttons. The order of
	 * getButtons sets the returned indices, and getDefaultButton becomes the Enter default.
	 */
	public static interface DialogButtonPanel {
		JButton getDefaultButton();

		JButton[] getButtons();
	}

	public MessageDialog(Frame owner, JPanel buttonPanel, int type) {
		super(owner);

		if (buttonPanel instanceof DialogButtonPanel) {
			DialogButtonPanel dialogpnl = (DialogButtonPanel) buttonPanel;
			getRootPane().setDefaultButton(dialogpnl.getDefaultButton());

			JButton[] buttons = dialogpnl.getButtons();

			//hookup button actions to dialog
			for (int i = 0; i < buttons.length; i++) {
				final int b = i;
				// Each button records its array index in result and disposes the dialog.
				buttons[i].addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						MessageDialog.result = b;
						MessageDialog.this.dispose();
					}
				});
			}
		}

		setContentPane(buttonPanel);
		setModal(true);
		setResizable(false);
		pack();
		setLocationRelativeTo(owner);

		// SOUTH_EAST with a non-null owner moves the dialog to the owner's bottom-right corner;
		// otherwise it stays centered on the owner.
		if (type == SwingUtilities.SOUTH_EAST && owner != null) {
			positionBottomRight(owner, this);
		}

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * Places the dialog 25 pixels inside the owner's bottom-right corner; it needs the size that
	 * pack has already computed.
	 */
	private static void positionBottomRight(Component owner, MessageDialog dialog) {
		int offset = 25;

		Dimension pd = owner.getSize();
		Dimension dd = dialog.getSize();

		// The position is computed from the owner's location and size. With an owner of 1000x800
		// at (0, 0) and a dialog of 300x200, the dialog goes to (675, 575).
		dialog.setLocation(owner.getX() + pd.width - dd.width - offset, owner.getY() + pd.height - dd.height - offset);
	}
}
