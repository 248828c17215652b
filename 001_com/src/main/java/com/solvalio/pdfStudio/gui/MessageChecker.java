/*
 * A background check of a remote XML message feed. It can show an HTML news dialog and store a
 * short "mini" message in the preferences. Constructing a MessageChecker starts a thread that runs
 * run(): this rate-limits the check to once a week, fetches and filters the feed entries in
 * loadMessages, and then hands the chosen entry to the Swing thread. showMessageDialog opens the
 * inner MessageDialog, swaps in high-resolution images on dense screens, and listens for the OK
 * button and clicked links. All state is kept in the preferences object from appState: last fetch
 * time, file modification time, last message ids, and the "shown" flag that actionPerformed writes
 * back. That flag decides whether the same message can come up again.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.AppSettings;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.ResourceUrl;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.settings.ActionSettings;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudio.util.Version;
import com.solvalio.pdfStudioViewer.settings.ViewerSettings;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import net.miginfocom.swing.MigLayout;

public class MessageChecker implements Runnable, ActionListener, HyperlinkListener {

	/**
	 * The feed's address, only what the solvalio.messages.url property names; without it there is
	 * none and no host is reached.
	 */
	private static final String MESSAGES_HOST = System.getProperty("solvalio.messages.url"); //$NON-NLS-1$
	/**
	 * Three feed paths share the host: the desktop feed, a reader feed used when the preferences
	 * are ViewerSettings, and a test feed used when AppSettings.testMode is set.
	 */
	private static final String MESSAGES_URL = MESSAGES_HOST + "/desktop/messages/main.xml"; //$NON-NLS-1$
	private static final String READER_MESSAGES_URL = MESSAGES_HOST + "/reader/messages/main.xml"; //$NON-NLS-1$
	private static final String TEST_MESSAGES_URL = MESSAGES_HOST + "/desktop/messages/main_test.xml"; //$NON-NLS-1$

	private MainWindowApi appState = null;
	private Version appVersion = null;

	private String messageUrl = null;
	/**
	 * Fallback size for the message dialog, used when a feed entry has no Width or Height. These
	 * values are replaced by scaled entry values once a message is picked.
	 */
	private int dialogWidth = 600;
	private int dialogHeight = 350;
	private String okCommand = "OK"; //$NON-NLS-1$
	private MessageDialog messageDialog;
	private JFrame parentFrame;
	private String titlePrefix = "Vendor News - "; //$NON-NLS-1$
	/**
	 * Keeps the unchanged prefix so that each chosen message's title is appended to the base
	 * rather than to a prefix that already holds a title.
	 */
	private final String baseTitlePrefix = titlePrefix;
	private JCheckBox dontShowAgainBox;

	private static final String MESSAGE_ID_KEY = "MessageID"; //$NON-NLS-1$
	private static final String VERSION_MIN_KEY = "VersionMin"; //$NON-NLS-1$
	private static final String VERSION_MAX_KEY = "VersionMax"; //$NON-NLS-1$
	private static final String WIDTH_KEY = "Width"; //$NON-NLS-1$
	private static final String HEIGHT_KEY = "Height"; //$NON-NLS-1$
	private static final String MESSAGE_KEY = "Message"; //$NON-NLS-1$
	private static final String EDITION_KEY = "Edition"; //$NON-NLS-1$
	private static final String STORE_KEY = "Store"; //$NON-NLS-1$
	private static final String TITLE_KEY = "Title"; //$NON-NLS-1$
	private static final String START_KEY = "Start"; //$NON-NLS-1$
	private static final String END_KEY = "End"; //$NON-NLS-1$
	private static final String OS_KEY = "OS"; //$NON-NLS-1$

	private static final String MINI_TAG = "Mini"; //$NON-NLS-1$

	private static final String ALL_TAG = "all"; //$NON-NLS-1$
	private static final String PRO_TAG = "pro"; //$NON-NLS-1$
	private static final String STANDARD_TAG = "standard"; //$NON-NLS-1$
	private static final String DEMO_TAG = "demo"; //$NON-NLS-1$

	private static final String MAC_TAG = "mac"; //$NON-NLS-1$
	private static final String WIN_TAG = "win"; //$NON-NLS-1$
	private static final String LINUX_TAG = "linux"; //$NON-NLS-1$
	private static final String NEGATION_PREFIX = "!"; //$NON-NLS-1$

	/**
	 * The thread is started from the constructor, so run() works off the Swing thread. Everything
	 * that touches the UI is therefore routed through invokeLater in showPendingMessage.
	 */
	public MessageChecker(MainWindowApi appState, Version version, JFrame parentFrame) {
		this.appState = appState;
		appVersion = version;
		this.parentFrame = parentFrame;
		new Thread(this).start();
	}

	@Override
	public void run() {
		long l = System.currentTimeMillis();

		try {
			// check if a week passed since last message received
			if (appState.getPreferences().getLastMessageTime() + 604800000L <= System.currentTimeMillis()
					&& (appState.getPreferences().isEnableMessaging() || appState.getPreferences().isAutoScroll())) {

				// With no configured host, this exception is caught below and only logged, so the
				// feed is never contacted.
				if (MESSAGES_HOST == null) {
					throw new IOException("message feed unavailable: no address"); //$NON-NLS-1$
				}
				ResourceUrl messagesURL = null;

				if (AppSettings.testMode) {
					messagesURL = new ResourceUrl(TEST_MESSAGES_URL);
				} else {
					String ROOT_MESSAGES_URL = MESSAGES_URL;
					if (appState.getPreferences() instanceof ViewerSettings) {
						ROOT_MESSAGES_URL = READER_MESSAGES_URL;
					}
					messagesURL = new ResourceUrl(ROOT_MESSAGES_URL);
				}
				// The feed is loaded even without a new file when the last message may repeat or a
				// mini message is pending. Otherwise the server's Last-Modified value decides. The
				// fetch time is recorded before loading, so a failure still waits a week before
				// the next try.
				if (appState.getPreferences().isLastMessageShown() || appState.getPreferences().hasMiniMessage() || hasNewMessages(messagesURL)) {
					appState.getPreferences().setLastMessageTime(System.currentTimeMillis());
					loadMessages(messagesURL);
					showPendingMessage();
				}
			}
		} catch (Exception e) {
			AppLog.logError(e, "Connection failed when checking for messages"); //$NON-NLS-1$
		}

		AppLog.logDuration(l, "Check in-app messaging"); //$NON-NLS-1$
	}

	private boolean hasNewMessages(ResourceUrl messagesURL) throws IOException, PDFException {

		URLConnection urlConnection = messagesURL.openConnection();
		urlConnection.connect();
		long lastModifiedTime = urlConnection.getLastModified();
		// Any difference counts as new, not only a later time. The value is stored at once, so the
		// next check compares against this response.
		boolean newMessages = lastModifiedTime != appState.getPreferences().getMessageFileModified();
		appState.getPreferences().setMessageFileModified(lastModifiedTime);
		return newMessages;
	}

	/**
	 * messageUrl is set only when loadMessages chose a regular message, so mini-only results never
	 * open a dialog.
	 */
	private void showPendingMessage() {
		if (messageUrl != null) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					showMessageDialog();
				}
			});
		}
	}

	private void loadMessages(ResourceUrl messagesURL) throws IOException, PDFException {
		URLConnection urlConnection2 = messagesURL.openConnection();
		// Caching is turned off so the feed is read fresh rather than from a cached copy of the
		// earlier HEAD-style connect.
		urlConnection2.setUseCaches(false);
		InputStream inStream = urlConnection2.getInputStream();

		ActionSettings as = new ActionSettings();
		try {
			as.load(inStream);
		} finally {
			inStream.close();
		}

		// When mini messages are off, the mini search counts as already done, so the loop can stop
		// as soon as a regular message is chosen.
		boolean done = appState.getPreferences().isAutoScroll() ? false : true;

		// go through all messages
		Vector<?> messages = as.getChildren();
		for (int i = 0; i < messages.size(); i++) {
			ActionSettings message = (ActionSettings) messages.get(i);

			// Mini entries are recognised by the text "Mini" anywhere in the element name, not by
			// an attribute.
			boolean isMini = message.getName().contains(MINI_TAG);
			int id = message.getInt(MESSAGE_ID_KEY, 0);
			if (isVersionInRange(message) && isStoreAndEditionMatch(message) && isDateInRange(message) && isOsMatch(message)) {
				if (isMini) {
					if (appState.getPreferences().isAutoScroll()) {
						// If a mini message is still stored, an entry with the same id is accepted
						// again (<=). Otherwise only a strictly higher id qualifies. For example,
						// with last id 5, id 5 passes only while a mini message is held.
						if (appState.getPreferences().hasMiniMessage() ? appState.getPreferences().getLastMiniMessageId() <= id : appState.getPreferences().getLastMiniMessageId() < id) {
							done = true;
							appState.getPreferences().setMiniMessage(message.get(MESSAGE_KEY));
							appState.reloadSettings();
							appState.getPreferences().setLastMiniMessageId(id);
							appState.getPreferences().setMiniEndDate(message.get(END_KEY));

							// The edition string becomes a tri-state. "all", or text holding both
							// "demo" and "pro", gives null. Otherwise it gives TRUE when "pro"
							// appears: "pro" gives TRUE and "demo" gives FALSE.
							if (appState.getPreferences() instanceof com.solvalio.pdfStudio.prefs.AppSettings) {
								String editions = message.getString(EDITION_KEY, ALL_TAG).toLowerCase();
								((com.solvalio.pdfStudio.prefs.AppSettings) appState.getPreferences())
										.setMiniProDemo(editions.contains(ALL_TAG) || (editions.contains(DEMO_TAG) && editions.contains(PRO_TAG)) ? null : Boolean.valueOf(editions.contains(PRO_TAG)));
							}
						}
					}
				} else {
					// The same <= versus < rule applies: the last message can come up again only
					// while its "shown" flag is true. actionPerformed clears that flag when the
					// user ticks the don't-show box.
					if (appState.getPreferences().isEnableMessaging() && (appState.getPreferences().isLastMessageShown() ? appState.getPreferences().getLastMessageId() <= id : appState.getPreferences().getLastMessageId() < id)) {
						messageUrl = message.get(MESSAGE_KEY);

						// Feed sizes are scaled by the platform factor. Width 600 at a factor of
						// 1.5 becomes 900 pixels.
						dialogWidth = (int) (message.getInt(WIDTH_KEY, dialogWidth) * Platform.getScaleFactor());
						dialogHeight = (int) (message.getInt(HEIGHT_KEY, dialogHeight) * Platform.getScaleFactor());
						titlePrefix = baseTitlePrefix + message.getString(TITLE_KEY, ""); //$NON-NLS-1$
						appState.getPreferences().setLastMessageId(id);
					}
				}
			}

			// The loop stops once the mini search is done and either a regular message is picked
			// or regular messages are off. Otherwise later entries can override earlier picks, so
			// the last match in the feed wins.
			if (done && (messageUrl != null || !appState.getPreferences().isEnableMessaging())) {
				break;
			}
		}

	}

	/**
	 * Start and End are read as yyyy-MM-dd by fixed character positions, and both bounds are
	 * inclusive. An entry with neither key always passes.
	 */
	private boolean isDateInRange(ActionSettings message) {
		String startDateStr = message.get(START_KEY);
		String endDateStr = message.get(END_KEY);

		if (startDateStr != null || endDateStr != null) {
			Calendar currentDate = Calendar.getInstance();

			int date = currentDate.get(Calendar.DATE);
			int month = currentDate.get(Calendar.MONTH);
			int year = currentDate.get(Calendar.YEAR);
			// Clearing and re-setting only year, month and day drops the time of day. On the end
			// date itself the current date is then equal, not after, and still passes.
			currentDate.clear();
			currentDate.set(year, month, date);

			Calendar startDate = Calendar.getInstance();
			if (startDateStr != null) {
				startDate.clear();
				// The month is reduced by 1 because Calendar months count from zero.
				startDate.set(ColorUtil.toInt(startDateStr.substring(0, 4)), ColorUtil.toInt(startDateStr.substring(5, 7)) - 1,
						ColorUtil.toInt(startDateStr.substring(8, 10)));

				if (currentDate.before(startDate)) {
					return false;
				}
			}

			if (endDateStr != null) {
				startDate.clear();
				startDate.set(ColorUtil.toInt(endDateStr.substring(0, 4)), ColorUtil.toInt(endDateStr.substring(5, 7)) - 1, ColorUtil.toInt(endDateStr.substring(8, 10)));
				return !currentDate.after(startDate);
			}
		}

		return true;
	}

	private boolean isVersionInRange(ActionSettings message) {
		// A missing bound defaults to the running version, which satisfies that side trivially.
		// The check rejects only a version older than VersionMin or newer than VersionMax, so both
		// bounds are inclusive.
		Version minVersion = new Version(message.getString(VERSION_MIN_KEY, appVersion.toString()));
		Version maxVersion = new Version(message.getString(VERSION_MAX_KEY, appVersion.toString()));

		if (!appVersion.isSameVersion(minVersion) && !appVersion.isNewerThan(minVersion) || !appVersion.isSameVersion(maxVersion) && !appVersion.isOlderThan(maxVersion)) {
			return false;
		}

		return true;
	}

	/**
	 * Each tag found is XORed with its "!" form. On a Mac, "mac" gives true ^ false = true and
	 * "!mac" gives true ^ true = false. On Windows, "!mac" gives false ^ true = true. The default
	 * "all" contains no tag and passes.
	 */
	private boolean isOsMatch(ActionSettings message) {
		String os = message.getString(OS_KEY, ALL_TAG).toLowerCase();

		boolean enable = true;

		if (os.contains(MAC_TAG)) {
			enable = Platform.isMac() ^ os.contains(NEGATION_PREFIX + MAC_TAG);
		}

		if (enable && os.contains(WIN_TAG)) {
			enable = Platform.isWindows() ^ os.contains(NEGATION_PREFIX + WIN_TAG);
		}

		if (enable && os.contains(LINUX_TAG)) {
			enable = Platform.isLinux() ^ os.contains(NEGATION_PREFIX + LINUX_TAG);
		}

		return enable;
	}

	/**
	 * Stores use the same XOR negation as isOsMatch. The edition is checked only for the main
	 * preferences type; for other preference types any edition passes.
	 */
	private boolean isStoreAndEditionMatch(ActionSettings message) {
		String store = message.getString(STORE_KEY, ALL_TAG).toLowerCase();

		boolean enable = true;

		if (store.contains(MAC_TAG)) {
			enable = Platform.isMacAppStore() ^ store.contains(NEGATION_PREFIX + MAC_TAG);
		}

		if (enable && store.contains(WIN_TAG)) {
			enable = MainWindowApi.isWindowsStoreVersion() ^ store.contains(NEGATION_PREFIX + WIN_TAG);
		}

		String edition = message.getString(EDITION_KEY, ALL_TAG).toLowerCase();

		// edition

		if (enable && !ColorUtil.isEqual(edition, ALL_TAG)) {
			if (appState.getPreferences() instanceof com.solvalio.pdfStudio.prefs.AppSettings) {
				if (EditionUtil.isDemo()) {
					enable = edition.contains(DEMO_TAG);
				} else {
					if (((com.solvalio.pdfStudio.prefs.AppSettings) appState.getPreferences()).isProfessional()) {
						enable = edition.contains(PRO_TAG);
					} else {
						enable = edition.contains(STANDARD_TAG);
					}
				}
			}
		}

		return enable;
	}

	private void showMessageDialog() {
		messageDialog = new MessageDialog(parentFrame);
		messageDialog.getOkButton().addActionListener(this);
		messageDialog.getOkButton().setActionCommand(okCommand);
		messageDialog.getEditorPane().addHyperlinkListener(this);

		messageDialog.setTitle(titlePrefix);

		try {
			// The ratio is screen DPI over 96. At 144 DPI it is 1.5, at 192 DPI it is 2.0, and
			// below 120 DPI (1.25) no image rewriting is installed.
			double resMulti = (double) (Toolkit.getDefaultToolkit().getScreenResolution()) / 96.;

			// we only check for image resource when scaling factor matched 1.5 or 2
			if (resMulti >= 1.25) {
				// The "page" property fires once the editor has loaded the HTML, so the img
				// elements exist when the listener walks the document.
				messageDialog.getEditorPane().addPropertyChangeListener("page", new PropertyChangeListener() { //$NON-NLS-1$
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						ElementIterator elements = new ElementIterator(messageDialog.getEditorPane().getDocument());
						Element element;
						int defaultWidth;
						int w;
						while ((element = elements.next()) != null) {
							if (ColorUtil.isEqual(element.getName(), "img")) { //$NON-NLS-1$
								try {
									HttpURLConnection connection = null;
									SimpleAttributeSet attr = new SimpleAttributeSet(element.getAttributes());
									// Images without a numeric width attribute throw here. The
									// empty catch below then leaves that image untouched and the
									// walk moves on.
									defaultWidth = Integer.parseInt((String) attr.getAttribute(HTML.Attribute.WIDTH));
									w = defaultWidth;

									String ROOT_MESSAGES_URL = MESSAGES_URL;
									if (appState.getPreferences() instanceof ViewerSettings) {
										ROOT_MESSAGES_URL = READER_MESSAGES_URL;
									}

									if (resMulti >= 2.0) {
										// A HEAD request checks whether a "_2x" variant exists
										// beside the feed file before switching src, so a missing
										// variant keeps the original image.
										connection = (HttpURLConnection) (new ResourceUrl(ROOT_MESSAGES_URL.replace("main.xml", "") //$NON-NLS-1$ //$NON-NLS-2$
												+ ((String) (attr.getAttribute(HTML.Attribute.SRC))).replace(".png", "") + "_2x.png")).openConnection(); //$NON-NLS-1$ //$NON-NLS-2$

										connection.setRequestMethod("HEAD"); //$NON-NLS-1$

										if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
											String src = ((String) attr.getAttribute(HTML.Attribute.SRC)).replace(".png", "") + "_2x.png"; //$NON-NLS-1$ //$NON-NLS-2$
											attr.removeAttribute(HTML.Attribute.SRC);
											attr.addAttribute(HTML.Attribute.SRC, src);
											w = (int) (defaultWidth * 2.0);
										}
									} else if (resMulti >= 1.5) {
										connection = (HttpURLConnection) (new ResourceUrl(ROOT_MESSAGES_URL.replace("main.xml", "") //$NON-NLS-1$ //$NON-NLS-2$
												+ ((String) (attr.getAttribute(HTML.Attribute.SRC))).replace(".png", "") + "_1_5x.png")).openConnection(); //$NON-NLS-1$ //$NON-NLS-2$

										connection.setRequestMethod("HEAD"); //$NON-NLS-1$

										if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
											String src = ((String) attr.getAttribute(HTML.Attribute.SRC)).replace(".png", "") + "_1_5x.png"; //$NON-NLS-1$ //$NON-NLS-2$
											attr.removeAttribute(HTML.Attribute.SRC);
											attr.addAttribute(HTML.Attribute.SRC, src);
											w = (int) (defaultWidth * 1.5);
										}
									}
									attr.removeAttribute(HTML.Attribute.WIDTH);
									// The written width is w divided by the ratio. For width 100
									// at 2.0 with a 2x variant found, w is 200 and the result is
									// 100. Without the variant the result is 50. At 1.25 it is 80.
									attr.addAttribute(HTML.Attribute.WIDTH, Integer.toString((int) (w / resMulti)));
									((HTMLDocument) messageDialog.getEditorPane().getDocument()).setCharacterAttributes(element.getStartOffset(),
											element.getEndOffset() - element.getStartOffset(), attr, true);
								} catch (Exception e) {

								}
							}
						}
					}
				});
			}

			// Loading the page starts asynchronously and later fires the "page" listener above. A
			// bad or missing message URL is only logged, and the dialog is shown anyway.
			messageDialog.getEditorPane().setPage(new URL(messageUrl));
		} catch (MalformedURLException e) {
			AppLog.logError(e, "problem showing the message"); //$NON-NLS-1$
		} catch (IOException e) {
			AppLog.logError(e, "problem retrieving the message"); //$NON-NLS-1$
		}

		UsageStats.messagesShown++;

		// The dialog is never packed, so this explicit size, already scaled in loadMessages, is
		// its only size.
		messageDialog.setSize(dialogWidth, dialogHeight);
		messageDialog.setLocationRelativeTo(parentFrame);
		messageDialog.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == okCommand) {
			messageDialog.dispose();
			// A ticked don't-show box stores false, so the <= rule in loadMessages stops the same
			// message id from appearing again.
			appState.getPreferences().setLastMessageShown(!dontShowAgainBox.isSelected());
		}
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Only clicks open a link in the system browser. Hover enter and exit events are ignored.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			try {
				Platform.openUrl(e.getURL().toString());
			} catch (Exception ex) {
				com.solvalio.pdf.dialogs.MessageDialog.showErrorWithException(messageDialog, "Opening Link", ex.getMessage(), ex); //$NON-NLS-1$
			}
		}
	}

	/**
	 * An inner class so that its check box is stored in the outer dontShowAgainBox field, which
	 * actionPerformed reads after the dialog closes.
	 */
	private class MessageDialog extends BaseDialog {

		private JPanel contentPanel = null;
		private JScrollPane scrollPane = null;
		private JEditorPane editorPane = null;
		private JButton okButton = null;

		public MessageDialog(JFrame parent) {
			super(parent);
			initDialog();
		}

		public JButton getOkButton() {
			if (okButton == null) {
				okButton = new JButton();
				okButton.setName("ButtonOK"); //$NON-NLS-1$
				okButton.setText(Localizer.AnnotationStrings.getString("OK")); //$NON-NLS-1$
			}

			return okButton;
		}

		public JEditorPane getEditorPane() {
			if (editorPane == null) {
				editorPane = new JEditorPane();
				editorPane.setEditable(false);
				// The HTML content type makes setPage render the message as HTML and deliver
				// hyperlink events to the listener.
				editorPane.setContentType("text/html"); //$NON-NLS-1$
			}

			return editorPane;
		}

		private JPanel getContentPanel() {
			if (contentPanel == null) {
				contentPanel = new JPanel();
				contentPanel.setLayout(new MigLayout("fill")); //$NON-NLS-1$

				contentPanel.add(getScrollPane(), "grow, wrap 10"); //$NON-NLS-1$
				contentPanel.add(getDontShowCheckBox(), "span, wrap"); //$NON-NLS-1$
				contentPanel.add(getOkButton(), "span, right, w button"); //$NON-NLS-1$
			}
			return contentPanel;
		}

		private JCheckBox getDontShowCheckBox() {
			if (dontShowAgainBox == null) {
				dontShowAgainBox = new JCheckBox(Localizer.AnnotationStrings.getString("DontShowDialogAgain")); //$NON-NLS-1$
			}

			return dontShowAgainBox;
		}

		private JScrollPane getScrollPane() {
			if (scrollPane == null) {
				scrollPane = new JScrollPane();
				scrollPane.setViewportView(getEditorPane());
			}
			return scrollPane;
		}

		private void initDialog() {
			setModal(true);
			getRootPane().setDefaultButton(getOkButton());
			setContentPane(getContentPanel());
			setName("MessageDialog"); //$NON-NLS-1$
			setResizable(false);
		}
	}
}
