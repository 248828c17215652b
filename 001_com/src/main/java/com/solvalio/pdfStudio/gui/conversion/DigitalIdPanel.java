/*
 * Builds a settings page for choosing digital IDs. It shows an info label, then a system-ID box,
 * then the personal-ID box with its toolbar and password controls, then a PKCS configuration box.
 * The system-ID and PKCS boxes are added only when the matching Platform checks pass. Each child
 * component is created on the first call to its getter, stored in its field, and returned
 * unchanged on later calls, so every caller shares one instance. The constructor builds the boxes
 * it shows, and other code uses the public getters to fill the lists and attach listeners. The
 * only behaviour wired here is the clickable link label.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.jidesoft.swing.JideButton;
import com.solvalio.icons.PlusIcon;
import com.solvalio.notes.resources.Messages;
import com.solvalio.mb.icons.SettingsIcon;
import com.solvalio.mb.icons.TrashIcon;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdfStudio.certificate.CertificateList;
import com.solvalio.pdfStudio.certificate.CertificateTable;
import com.solvalio.pdfStudio.icons.PasswordIcon;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Dimension;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class DigitalIdPanel extends JPanel {
	private JPanel passwordPanel;
	private JPanel myIdsPanel;
	private JPanel systemIdPanel;
	private JPanel configPanel;

	private JLabel configFileLabel;
	private JButton browseButton;
	private JButton removeConfigButton;
	private PopupLabel configFileHelp;
	/**
	 * These fields stay null until their getters first run. Code should read them through the
	 * getters, never directly.
	 */
	private JCheckBox personalCertCheckBox = null;
	private JScrollPane systemIdScrollPane = null;
	private CertificateList systemIdList = null;
	private JScrollPane configScrollPane = null;
	private CertificateList configList = null;

	// Password panel
	private JideButton usePasswordButton = null;
	private JideButton clearPasswordButton = null;
	private JLabel passwordHintLabel = null;
	private JLabel passwordSampleLabel = null;

	// My digital IDs panel
	private JScrollPane myIdsScrollPane = null;
	private CertificateTable digitalIdList = null;
	private JToolBar idToolBar = null;
	private JButton changeDisplayNameButton = null;
	private JButton toggleButton = null;
	private JButton removeIdButton = null;
	private JButton addIdButton = null;

	public DigitalIdPanel() {
		// "wrap 1" puts every added box on its own row. "ins 10 n n n" sets a 10 px top inset and
		// leaves the other insets at their defaults.
		setLayout(new MigLayout("fillx, ins 10 n n n, wrap 1")); //$NON-NLS-1$
		add(new JLabel(LabelBundle.lookup.getString("DigitalIDInfo")), "growx"); //$NON-NLS-1$

		// When this check fails the system-ID box is never attached, although getSystemIdPanel can
		// still build it if called.
		if (Platform.hasDigitalIds() || Platform.isFullEdition()) {
			add(getSystemIdPanel(), "growx"); //$NON-NLS-1$
		}

		add(getMyIdsPanel(), "growx"); //$NON-NLS-1$

		// The PKCS box follows the same rule: it is shown only with PKCS support or the full
		// edition.
		if (Platform.hasPkcs() || Platform.isFullEdition()) {
			add(getConfigPanel(), "growx"); //$NON-NLS-1$
		}
	}

	/**
	 * This is private and is reached only from getMyIdsPanel, so the password box always sits
	 * inside the My Digital IDs border.
	 */
	private JPanel getPasswordPanel() {
		if (passwordPanel == null) {
			// With "hidemode 3", hidden children take no space. The column spec "[]10[]" leaves 10
			// px between the hint label and the sample label.
			passwordPanel = new JPanel(new MigLayout("ins 10 n n n, fillx, hidemode 3", "[]10[]")); //$NON-NLS-1$
			passwordPanel.setBorder(BorderFactory.createTitledBorder(Localizer.AnnotationStrings.getString("Password"))); //$NON-NLS-1$
			passwordPanel.add(new JLabel(LabelBundle.lookup.getString("UseMyPasswordExplanation")), "span, wrap 15"); //$NON-NLS-1$
			passwordPanel.add(getPasswordHintLabel());
			passwordPanel.add(getPasswordSampleLabel(), "wrap 15"); //$NON-NLS-1$

			// "span" makes each button take the rest of its row, so the two buttons stack on
			// separate lines.
			passwordPanel.add(getUsePasswordButton(), "span"); //$NON-NLS-1$
			passwordPanel.add(getClearPasswordButton(), "span"); //$NON-NLS-1$
		}
		return passwordPanel;
	}

	public JPanel getSystemIdPanel() {
		if (systemIdPanel == null) {
			systemIdPanel = new JPanel(new MigLayout("ins 10 n n n, fillx, hidemode 3", "[]10[]")); //$NON-NLS-1$
			// Stores the localized keyword text as a client property on the box, for any code that
			// reads the "Keywords" property.
			systemIdPanel.putClientProperty("Keywords", LabelBundle.lookup.getString("SystemIDsPanelKeywords")); //$NON-NLS-1$
			systemIdPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("SystemIDs"))); //$NON-NLS-1$
			systemIdPanel.add(getPersonalCertCheckBox(), "wrap"); //$NON-NLS-1$
			// The height is 130 px times the scale factor, truncated to an int. For example, 1.25
			// gives 162 (from 162.5) and 2.0 gives 260.
			systemIdPanel.add(getSystemIdScrollPane(), "h " + (int) (130.0 * Platform.getScaleFactor()) + ", grow, spanx, hidemode 3"); //$NON-NLS-1$
		}
		return systemIdPanel;
	}

	public JPanel getConfigPanel() {
		if (configPanel == null) {
			configPanel = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$
			configPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("OtherPKCS"))); //$NON-NLS-1$

			JLabel configLabel = new JLabel("<html>" + LabelBundle.lookup.getString("ReferToKnowledgeBase") //$NON-NLS-1$
					+ "  <a href=\"https://support.example/articles/1000\">" //$NON-NLS-1$
					+ "https://support.example/articles/1000</a></html>"); //$NON-NLS-1$

			configPanel.add(configLabel, "wrap"); //$NON-NLS-1$
			// This listener makes the whole label act as a link: it opens the href on click and
			// shows a hand cursor while hovered.
			configLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Only clickCount 1 opens the link, so the second event of a double click does
					// not open it again.
					if (e.getClickCount() == 1) {
						// 9 is the length of the text `<a href="`. The substring runs from just
						// after that prefix to the next double quote, which yields the href value.
						int pStart = configLabel.getText().indexOf("<a href=\"") + 9; //$NON-NLS-1$
						try {
							Platform.openUrl(configLabel.getText().substring(pStart,
									configLabel.getText().indexOf("\"", pStart))); //$NON-NLS-1$
						} catch (Exception e1) {
						}
					}
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					configLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
				}

				@Override
				public void mouseExited(MouseEvent e) {
					configLabel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			});
			// "split 3" places the caption, the file-name label and the help icon in one cell on a
			// single row.
			configPanel.add(new JLabel(LabelBundle.lookup.getString("ConfigFile") + ":"), "split 3");
			configPanel.add(getConfigFileLabel(), "grow");
			configPanel.add(getConfigFileHelp(), "wrap");

			// "sg Button" puts Browse and Remove in one size group, so both buttons get the same
			// width.
			configPanel.add(getBrowseButton(), "split 2, align right, sg Button");
			configPanel.add(getRemoveConfigButton(), "sg Button, wrap");

			// The config list uses the same scaled 130 px height as the other certificate lists.
			configPanel.add(getConfigScrollPane(), "h " + (int) (130.0 * Platform.getScaleFactor()) + ", grow, spanx, hidemode 3");
		}
		return configPanel;
	}

	public JButton getBrowseButton() {
		if (browseButton == null) {
			browseButton = new JButton(Messages.getString("Browse"));
		}
		return browseButton;
	}

	public JButton getRemoveConfigButton() {
		if (removeConfigButton == null) {
			removeConfigButton = new JButton(Messages.getString("Remove"));
		}
		return removeConfigButton;
	}

	public PopupLabel getConfigFileHelp() {
		if (configFileHelp == null) {
			configFileHelp = new PopupLabel(LabelBundle.lookup.getString("ConfigFileHelp"));
		}
		return configFileHelp;
	}

	/**
	 * The label is created empty. Nothing in this class sets its text, so callers must supply the
	 * file name.
	 */
	public JLabel getConfigFileLabel() {
		if (configFileLabel == null) {
			configFileLabel = new JLabel();
		}
		return configFileLabel;
	}

	public JPanel getMyIdsPanel() {
		if (myIdsPanel == null) {
			myIdsPanel = new JPanel(new MigLayout("fill, hidemode 3")); //$NON-NLS-1$
			myIdsPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("MyDigitalIDs"))); //$NON-NLS-1$
			// "gapbottom 0" keeps the toolbar directly under the table, and "wrap 15" leaves 15 px
			// before the password box.
			myIdsPanel.add(getMyIdsScrollPane(), "grow, h " + (int) (130.0 * Platform.getScaleFactor()) + ", gapbottom 0, wrap"); //$NON-NLS-1$
			myIdsPanel.add(getIdToolBar(), "growx, wrap 15"); //$NON-NLS-1$
			myIdsPanel.add(getPasswordPanel(), "growx"); //$NON-NLS-1$
		}
		return myIdsPanel;
	}

	public JCheckBox getPersonalCertCheckBox() {
		if (personalCertCheckBox == null) {
			personalCertCheckBox = new JCheckBox(LabelBundle.lookup.getString("PersonalCertificates")); //$NON-NLS-1$
		}
		return personalCertCheckBox;
	}

	public CertificateList getSystemIdList() {
		if (systemIdList == null) {
			systemIdList = new CertificateList();
		}
		return systemIdList;
	}

	public CertificateList getConfigList() {
		if (configList == null) {
			configList = new CertificateList();
		}
		return configList;
	}

	public JButton getUsePasswordButton() {
		if (usePasswordButton == null) {
			// No text is set on this button here; only its icon and style are configured.
			usePasswordButton = new JideButton(new PasswordIcon(CursorIcons.scaleByDpi(16), Boolean.TRUE));
			usePasswordButton.setHorizontalAlignment(SwingConstants.CENTER);
			usePasswordButton.setButtonStyle(JideButton.HYPERLINK_STYLE);
			usePasswordButton.setIconTextGap(10);
			// The label foreground colour makes the hyperlink-styled button match ordinary label
			// text.
			usePasswordButton.setForeground(UIManager.getColor("Label.foreground")); //$NON-NLS-1$
		}
		return usePasswordButton;
	}

	public JButton getClearPasswordButton() {
		if (clearPasswordButton == null) {
			clearPasswordButton = new JideButton(new PasswordIcon(CursorIcons.scaleByDpi(16), Boolean.FALSE));
			clearPasswordButton.setHorizontalAlignment(SwingConstants.CENTER);
			clearPasswordButton.setButtonStyle(JideButton.HYPERLINK_STYLE);
			clearPasswordButton.setIconTextGap(10);
			clearPasswordButton.setForeground(UIManager.getColor("Label.foreground")); //$NON-NLS-1$
			clearPasswordButton.setText(LabelBundle.lookup.getString("ClearMyPassword")); //$NON-NLS-1$
		}
		return clearPasswordButton;
	}

	public JLabel getPasswordHintLabel() {
		if (passwordHintLabel == null) {
			passwordHintLabel = new JLabel(LabelBundle.lookup.getString("PasswordHint") + ":"); //$NON-NLS-1$
		}
		return passwordHintLabel;
	}

	public JLabel getPasswordSampleLabel() {
		if (passwordSampleLabel == null) {
			// This sample text is a literal string, not looked up in LabelBundle.
			passwordSampleLabel = new JLabel("this is my normal password with numbers"); //$NON-NLS-1$
		}
		return passwordSampleLabel;
	}

	private JScrollPane getMyIdsScrollPane() {
		if (myIdsScrollPane == null) {
			myIdsScrollPane = new JScrollPane(getDigitalIdList());
		}
		return myIdsScrollPane;
	}

	public JScrollPane getSystemIdScrollPane() {
		if (systemIdScrollPane == null) {
			systemIdScrollPane = new JScrollPane(getSystemIdList(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			// The pane starts hidden. Because the parent uses "hidemode 3", it takes no space
			// until other code makes it visible.
			systemIdScrollPane.setVisible(false);
		}
		return systemIdScrollPane;
	}

	public JScrollPane getConfigScrollPane() {
		if (configScrollPane == null) {
			configScrollPane = new JScrollPane(getConfigList(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			// The config list pane starts hidden in the same way and reserves no height until
			// shown.
			configScrollPane.setVisible(false);
		}
		return configScrollPane;
	}

	/**
	 * The My IDs scroll pane wraps this same instance, so rows that callers add through this
	 * getter appear in the visible table.
	 */
	public CertificateTable getDigitalIdList() {
		if (digitalIdList == null) {
			digitalIdList = new CertificateTable();
		}
		return digitalIdList;
	}

	private JToolBar getIdToolBar() {
		if (idToolBar == null) {
			idToolBar = new JToolBar();
			// The toolbar cannot be dragged out. Its default layout is replaced by MigLayout so
			// that each button can take a "gapleft 10" constraint.
			idToolBar.setFloatable(false);
			idToolBar.setLayout(new MigLayout("ins 0, gap 0, hidemode 3")); //$NON-NLS-1$
			idToolBar.add(getAddIdButton(), "gapleft 10"); //$NON-NLS-1$
			idToolBar.add(getChangeDisplayNameButton(), "gapleft 10"); //$NON-NLS-1$
			idToolBar.add(getRemoveIdButton(), "gapleft 10"); //$NON-NLS-1$
		}
		return idToolBar;
	}

	public JButton getChangeDisplayNameButton() {
		if (changeDisplayNameButton == null) {
			// The (Dimension) null cast selects the ToolbarButton constructor that takes a
			// Dimension.
			changeDisplayNameButton = new ToolbarButton((Dimension) null);
			changeDisplayNameButton.setText(LabelBundle.lookup.getString("ChangeDisplayName")); //$NON-NLS-1$
			changeDisplayNameButton.setIcon(new SettingsIcon(CursorIcons.scaleByDpi(16)));
			// Non-focusable toolbar buttons do not take keyboard focus when clicked.
			changeDisplayNameButton.setFocusable(false);
		}

		return changeDisplayNameButton;
	}

	/**
	 * This class never adds this button to a container or gives it text or an icon, so a caller
	 * that uses it must place and label it.
	 */
	public JButton getToggleButton() {
		if (toggleButton == null) {
			toggleButton = new ToolbarButton((Dimension) null);
			toggleButton.setFocusable(false);
		}

		return toggleButton;
	}

	public JButton getAddIdButton() {
		if (addIdButton == null) {
			addIdButton = new ToolbarButton((Dimension) null);
			addIdButton.setIcon(new PlusIcon(CursorIcons.scaleByDpi(16)));
			addIdButton.setText(Messages.getString("Add")); //$NON-NLS-1$
			addIdButton.setFocusable(false);
		}
		return addIdButton;
	}

	public JButton getRemoveIdButton() {
		if (removeIdButton == null) {
			removeIdButton = new ToolbarButton((Dimension) null);
			removeIdButton.setIcon(new TrashIcon(CursorIcons.scaleByDpi(16)));
			removeIdButton.setText(Messages.getString("Remove")); //$NON-NLS-1$
			removeIdButton.setFocusable(false);
		}
		return removeIdButton;
	}
}
