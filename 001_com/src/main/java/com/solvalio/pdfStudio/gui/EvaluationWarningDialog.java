/*
 * Builds a modal, fixed-size evaluation warning dialog: a bold title and a wrapped message sit on
 * top, then a purchase/continue pair of buttons, a cancel button, a separator and a small
 * link-style account button. Each component is created lazily by its getter on first request, and
 * the same instance is returned afterwards. The buttons, the login/register popup menu and its
 * items are public and get no listeners here, so whoever shows the dialog attaches the actions.
 * The popup menu is not placed in the layout; it only exists once getPopupMenu is called.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.ui2.WrappedLabel;
import com.solvalio.pdfStudio.icons.PasswordIcon;
import com.solvalio.pdfStudio.icons.UserIcon;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.notes.resources.Messages;
import com.solvalio.mb.icons.NavigationArrowIcon;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class EvaluationWarningDialog extends BaseDialog {

	/**
	 * Filled once by getMainPanel, which init installs as the content pane.
	 */
	private JPanel mainPanel = null;
	
	private JButton continueButton = null;
	private JButton cancelButton = null;
	private JButton purchaseButton = null;
	private JButton haveAccountButton = null;
	
	private JPopupMenu popupMenu = null;
	private JMenuItem loginItem = null;
	private JMenuItem registerItem = null;
	
	public EvaluationWarningDialog(JFrame parent) {
		super(parent);
		init();
	}
	
	private void init() {
		setTitle(Localizer.AnnotationStrings.getString("Warning")); //$NON-NLS-1$
		setModal(true);
		setResizable(false);
		// Sets the lower bound of the window size. The user cannot resize the dialog, because
		// setResizable(false) is called above.
		setMinimumSize(new Dimension(510, 300));
		
		setContentPane(getMainPanel());
	}

	private JPanel getMainPanel() {
		if (mainPanel == null) {
			// Insets are top 15, left 15, bottom 15, right 12. hidemode 3 makes hidden components
			// take no space, so hiding a button closes its gap.
			mainPanel = new JPanel(new MigLayout("fill, ins 15 15 15 12, hidemode 3")); //$NON-NLS-1$
			
			JLabel title = new JLabel(LabelBundle.PropertyStrings.getString("PDFStudioEvaluation")); //$NON-NLS-1$
			title.setFont(title.getFont().deriveFont(Font.BOLD, 18));
			title.setHorizontalAlignment(JLabel.CENTER);
			title.setAlignmentX(JLabel.CENTER_ALIGNMENT);
			
			// The title spans the full row, and wrap 8 leaves an 8-pixel gap before the
			// description.
			mainPanel.add(title, "growx, span, wrap 8"); //$NON-NLS-1$
			
			WrappedLabel desc = new WrappedLabel(Messages.getString("DemoVersionSaveWarning")); //$NON-NLS-1$
			desc.setFont(desc.getFont().deriveFont(14f));
			desc.setAlignmentX(WrappedLabel.CENTER_ALIGNMENT);
			
			mainPanel.add(desc, "growx, span, wrap 24"); //$NON-NLS-1$
			
			// split puts purchase and continue in one cell. The shared size group "button" makes
			// both equal in width, and wmin keeps each at least the standard button minimum.
			mainPanel.add(getPurchaseButton(), "center x, wmin button, growx, sg button, split"); //$NON-NLS-1$
			mainPanel.add(getContinueButton(), "center x, wmin button, growx, sg button, wrap"); //$NON-NLS-1$
			// Cancel gets a row of its own, and wrap 4 keeps it close to the separator below.
			mainPanel.add(getCancelButton(), "center x, wmin button, wrap 4"); //$NON-NLS-1$
			mainPanel.add(new JSeparator(), "center x, span, growx, wrap 4"); //$NON-NLS-1$
			mainPanel.add(getHaveAccountButton(), "center x, span"); //$NON-NLS-1$
		}
		return mainPanel;
	}

	public JButton getPurchaseButton() {
		if (purchaseButton == null) {
			purchaseButton = new JButton(LabelBundle.PropertyStrings.getString("PurchaseStudio")); //$NON-NLS-1$
			// The FlatLaf style class picks the look from the theme's style definitions rather
			// than setting colors in code.
			purchaseButton.putClientProperty("FlatLaf.styleClass", "dialogDefaultGreenButton"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return purchaseButton;
	}
	
	public JButton getContinueButton() {
		if (continueButton == null) {
			continueButton = new JButton(LabelBundle.PropertyStrings.getString("ContinueWatermark")); //$NON-NLS-1$
			continueButton.putClientProperty("FlatLaf.styleClass", "dialogDefaultOutlineButton"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return continueButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel")); //$NON-NLS-1$
			cancelButton.putClientProperty("FlatLaf.styleClass", "dialogDefaultOutlineButton"); //$NON-NLS-1$ //$NON-NLS-2$
			cancelButton.setBorderPainted(false);
		}
		return cancelButton;
	}
	
	public JButton getHaveAccountButton() {
		if (haveAccountButton == null) {
			haveAccountButton = new JButton(LabelBundle.PropertyStrings.getString("HaveAnAccount"), //$NON-NLS-1$
					new NavigationArrowIcon(CursorIcons.scaleByDpi(16), 2, UIManager.getColor("subtleForeground"))); //$NON-NLS-1$
			// The text is placed left of the icon, so the arrow trails the label.
			haveAccountButton.setHorizontalTextPosition(SwingConstants.LEFT);
			haveAccountButton.setBorderPainted(false);
			// The font is 4 points smaller than the button default, for example 13 becomes 9.
			haveAccountButton.setFont(haveAccountButton.getFont().deriveFont((float) (haveAccountButton.getFont().getSize() - 4)));
			haveAccountButton.setForeground(UIManager.getColor("subtleForeground")); //$NON-NLS-1$
			haveAccountButton.setBackground(null);
		}
		return haveAccountButton;
	}
	
	/**
	 * Built on first call with login above register; later calls return the same menu and items.
	 */
	public JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			popupMenu.add(getLoginItem());
			popupMenu.add(getRegisterItem());
		}
		return popupMenu;
	}
	
	public JMenuItem getLoginItem() {
		if (loginItem == null) {
			loginItem = new JMenuItem(LabelBundle.PropertyStrings.getString("Login"), //$NON-NLS-1$
					new UserIcon(CursorIcons.scaleByDpi(16), null));
		}
		return loginItem;
	}
	
	public JMenuItem getRegisterItem() {
		if (registerItem == null) {
			registerItem = new JMenuItem(LabelBundle.PropertyStrings.getString("RegisterEnterLicenseKey"), //$NON-NLS-1$
					new PasswordIcon(CursorIcons.scaleByDpi(16), null));
		}
		return registerItem;
	}
}
