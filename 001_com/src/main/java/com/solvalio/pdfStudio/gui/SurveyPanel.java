/*
 * Shows a slim banner inviting the user to a survey, with a link label, a "maybe later" label and
 * a close button. The constructor first picks background, accent and hover colors from the theme,
 * and only then builds the lazily created children, which read those colors. Clicking the link
 * opens the browser on a survey page, passing the OS name, the install id and, when set, the
 * installed version. "Maybe later" and the close button both hide every component of the parent
 * and fire a "Closed" property change, which is the only signal listeners get.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.gui.ToolbarButton;
import com.formdev.flatlaf.util.UIScale;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.mb.icons.CloseIcon2;
import com.solvalio.swing.controls.buttons.ButtonStyles;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicButtonUI;

import net.miginfocom.swing.MigLayout;

public class SurveyPanel extends JPanel {

	/**
	 * The three colors are set once in the constructor, and every child reads them when it is
	 * built.
	 */
	private Color backgroundColor;
	private Color accentColor;
	private Color hoverColor;

	private JPanel contentPanel;
	private JLabel tailorLabel;
	private ToolbarButton closeButton;

	/**
	 * Supplies the preferences: the theme, the install id and the installed version.
	 */
	private ViewerController owner;
	private JLabel surveyLink;
	private JLabel laterLabel;

	public SurveyPanel(ViewerController owner) {
		this.owner = owner;

		// The "Dark" theme takes colors from the look and feel, and any other theme uses fixed
		// light colors.
		if (ColorUtil.isEqual(owner.getPreferences().getTheme(), "Dark")) {
			backgroundColor = UIManager.getColor("selectionBackground");
			accentColor = UIManager.getColor("iconBaseColor");
			hoverColor = Color.lightGray;
		} else {
			backgroundColor = new Color(233, 254, 235);
			accentColor = new Color(26, 73, 113);
			hoverColor = Color.black;
		}

		setLayout(new BorderLayout());

		// Comes after the colors are chosen, because building the content panel creates children
		// that copy them.
		add(getContentPanel(), BorderLayout.CENTER);
	}

	private JLabel getSurveyLink() {
		if (surveyLink == null) {
			surveyLink = new JLabel(LabelBundle.PropertyStrings.getString("TellUsAbout"));
			surveyLink.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(accentColor),
					BorderFactory.createEmptyBorder(2, 2, 2, 2)));
			surveyLink.setForeground(accentColor);
			surveyLink.setBackground(backgroundColor);
			surveyLink.setOpaque(true);

			// Rollover swaps the text between the hover and accent colors.
			surveyLink.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					surveyLink.setForeground(hoverColor);
					surveyLink.repaint();
				}

				@Override
				public void mouseExited(MouseEvent e) {
					surveyLink.setForeground(accentColor);
					surveyLink.repaint();
				}

				@Override
				public void mousePressed(MouseEvent e) {
					try {
						
						// The version parameter is added only when the installed version is not
						// empty, so an empty version leaves it out.
						Platform.openBrowser(
								"https://keys.example/pdfstudio/buy/profile-survey.php?os=" //$NON-NLS-1$
										+ Platform.getOsName() + "&id=" + owner.getPreferences().getInstallId() //$NON-NLS-1$
										+ (ColorUtil.isEmpty(owner.getPreferences().getInstalledVersion()) ? "" //$NON-NLS-1$
												: "&vers_inst=" + owner.getPreferences().getInstalledVersion()));
					} catch (PDFException e1) {
						// If the browser cannot be opened, the error is logged and the banner
						// stays as it is.
						Logger.log(e1);
					}
				}
			});

		}

		return surveyLink;
	}

	private JLabel getLaterLabel() {
		if (laterLabel == null) {
			laterLabel = new JLabel(LabelBundle.PropertyStrings.getString("MaybeLater"));
			laterLabel.setForeground(accentColor);
			laterLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					laterLabel.setForeground(hoverColor);
					laterLabel.repaint();
				}

				@Override
				public void mouseExited(MouseEvent e) {
					laterLabel.setForeground(accentColor);
					laterLabel.repaint();
				}

				@Override
				public void mousePressed(MouseEvent e) {
					if (laterLabel != null) {
						// Hides every component of the parent container, this banner included.
						for (Component comp : getParent().getComponents()) {
							comp.setVisible(false);
						}
					}

					// Fires false to true, while the close button fires true to false, so
					// listeners should not rely on the new value.
					firePropertyChange("Closed", false, true);
				}
			});
		}

		return laterLabel;
	}

	private JPanel getContentPanel() {
		if (contentPanel == null) {
			// Three-pixel top, ten-pixel left and two-pixel bottom insets, with a 20-pixel gap
			// after the first column.
			contentPanel = new JPanel(new MigLayout("ins 3 10 2 n, filly", "[]20[]")); //$NON-NLS-1$ //$NON-NLS-2$
			contentPanel.setBackground(backgroundColor);
			contentPanel.add(getTailorLabel());

			JLabel surveyLink = getSurveyLink();
			surveyLink.setVisible(true);
			contentPanel.add(surveyLink, "grow y"); //$NON-NLS-1$

			contentPanel.add(getLaterLabel(), "grow y"); //$NON-NLS-1$

			contentPanel.add(getCloseButton());
		}

		return contentPanel;
	}

	public JLabel getTailorLabel() {
		if (tailorLabel == null) {
			tailorLabel = new JLabel(LabelBundle.PropertyStrings.getString("HelpUsTailor"));
			tailorLabel.setIconTextGap(15);
			// The font is made two scaled units larger than the label's default.
			tailorLabel.setFont(tailorLabel.getFont().deriveFont(
					tailorLabel.getFont().getSize2D() + UIScale.scale(2)));
			tailorLabel.setForeground(UIManager.getColor("iconBaseColor")); //$NON-NLS-1$
			tailorLabel.setForeground(accentColor);
		}
		return tailorLabel;
	}

	public JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new ToolbarButton(ButtonStyles.CLOSE);
			// The basic UI with no border leaves only the close icon drawn.
			closeButton.setUI(new BasicButtonUI());
			closeButton.setBorder(null);
			closeButton.setToolTipText(Localizer.bundle.getString("Close")); //$NON-NLS-1$
			closeButton.setIcon(new CloseIcon2(CursorIcons.scaleByDpi(16), accentColor));

			// The icon is rebuilt on each model change, so it shows the hover color only while the
			// pointer is over the button.
			closeButton.getModel().addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					if (closeButton.getModel().isRollover()) {
						closeButton.setIcon(new CloseIcon2(CursorIcons.scaleByDpi(16), hoverColor));
						closeButton.repaint();
					} else {
						closeButton.setIcon(new CloseIcon2(CursorIcons.scaleByDpi(16), accentColor));
						closeButton.repaint();
					}
				}
			});

			closeButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					for (Component comp : getParent().getComponents()) {
						comp.setVisible(false);
					}

					// Hides the whole parent row in the same way as "maybe later" before telling
					// listeners.
					firePropertyChange("Closed", true, false);
				}
			});
		}

		return closeButton;
	}

}
