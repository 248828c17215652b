package com.solvalio.pdfStudio.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.swing.controls.buttons.ButtonStyles;
import com.solvalio.mb.icons.CloseIcon2;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.UserIcon2;

import net.miginfocom.swing.MigLayout;

/**
 * Panel that shows a notice message to the user, with an icon and a close
 * button.
 */
public class NoticePanel extends JPanel {

	private AppPreferences host = null;
	private JLabel iconLabel = null;
	private JPanel messagePanel = null;
	private JToolBar toolBar;
	private ToolbarButton closeButton;

	/**
	 * Create an instance of this panel, stores the host object which holds the
	 * message to display. Lays out the panel with an icon, message, and close
	 * button.
	 * 
	 * @param host
	 *            a host object with the message to display
	 */
	public NoticePanel(AppPreferences host) {
		this.host = host;
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createLineBorder(BaseIcon.iconColor));
		add(getIconLabel(), BorderLayout.WEST);
		add(getMessagePanel(), BorderLayout.CENTER);
		add(getToolBar(), BorderLayout.EAST);
	}

	/**
	 * Creates the icon used to visually represent notices.
	 * 
	 * @return icon to display for a notice label
	 */
	private JLabel getIconLabel() {
		if (iconLabel == null) {
			// 24 px icon, scaled for screen DPI.
			iconLabel = new JLabel(new UserIcon2(CursorIcons.scaleByDpi(24)));
		}
		return iconLabel;
	}

	/**
	 * Creates a panel to contain the message, supports HTML messages. The
	 * message is split into one label per paragraph; clicking a label that
	 * contains a link opens that link.
	 * 
	 * @return a panel to display messages inside.
	 */
	private JPanel getMessagePanel() {
		if (messagePanel == null) {
			messagePanel = new JPanel(new MigLayout("ins " + ThemeSettings.scale(5) + " " + ThemeSettings.scale(10) +
					" " + ThemeSettings.scale(5) + " 0, fillx"));

			// The message is split on "<br/><br/>", one label per paragraph. "A<br/><br/>B" gives
			// "<html>A</html>" and "<html>B</html>". The loop runs at least once, so an empty
			// message still adds one empty label.
			String msgs = host.getMiniMessage();
			do {

				// Takes the text up to the next separator, or the whole remainder when there is
				// none.
				final JLabel msgLabel = new JLabel("<html>" + msgs.substring(0, msgs.contains("<br/><br/>") ? msgs.indexOf("<br/><br/>") : msgs.length()) + "</html>");

				messagePanel.add(msgLabel, "wrap");
				// Only labels holding a link get the click handler and hand cursor.
				if (msgLabel.getText().contains("<a href")) {
					msgLabel.addMouseListener(new MouseAdapter() {
						@Override
						public void mouseClicked(MouseEvent e) {
							// Only single clicks open the link. A double click arrives with a
							// count of 2 and is ignored.
							if (e.getClickCount() == 1) {
								// 9 is the length of `<a href="`, so hrefLoc is the first URL
								// character. Only the label's first link is used.
								int hrefLoc = msgLabel.getText().indexOf("<a href=\"") + 9;
								try {
									Platform.openUrl(msgLabel.getText().substring(hrefLoc, msgLabel.getText().indexOf("\"", hrefLoc)));
								} catch (Exception ex) {
									// If opening fails, the URL is used as the error dialog's
									// title.
									MessageDialog.showErrorWithException(messagePanel.getParent(), msgLabel.getText().substring(hrefLoc, msgLabel.getText().indexOf("\"", hrefLoc)), ex.getMessage(), ex);
								}
							}
						}

						@Override
						public void mouseEntered(MouseEvent e) {
							msgLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
						}

						@Override
						public void mouseExited(MouseEvent e) {
							msgLabel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
						}
					});
				}
				if (msgs.contains("<br/><br/>")) {
					// 10 is the length of "<br/><br/>", so the remainder starts right after the
					// separator.
					msgs = msgs.substring(msgs.indexOf("<br/><br/>") + 10);
				} else {
					msgs = null;
				}
			} while (msgs != null);
		}
		return messagePanel;
	}

	/**
	 * Creates a toolbar to contain the close button for the notice
	 * @return a JToolBar with the closeButton
	 */
	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.add(getCloseButton());
		}
		return toolBar;
	}

	/**
	 * Creates the close button for the bar, its icon is highlighted on
	 * rollover. Clicking hides this panel and sets the host's message to null.
	 * 
	 * @return a Close button
	 */
	public JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new ToolbarButton(ButtonStyles.TOOLBAR);
			closeButton.setToolTipText(AnnotationStrings.getString("Close"));
			closeButton.setIcon(new CloseIcon2(CursorIcons.scaleByDpi(24), Color.GRAY));
			closeButton.getModel().addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent changeEvent) {
					// A new icon is built on every model change: highlighted while rolled over,
					// gray otherwise.
					if (closeButton.getModel().isRollover()) {
						closeButton.setIcon(new CloseIcon2(CursorIcons.scaleByDpi(24), BaseIcon.iconColor));
					} else {
						closeButton.setIcon(new CloseIcon2(CursorIcons.scaleByDpi(24), Color.GRAY));
					}
				}
			});
			closeButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The panel is hidden, not removed. Clearing the host's message is left to the
					// host object.
					setVisible(false);
					host.setMiniMessage(null);
				}
			});
		}
		return closeButton;
	}
}
