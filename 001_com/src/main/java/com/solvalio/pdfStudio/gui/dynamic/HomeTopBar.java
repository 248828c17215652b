/*
 * Builds the home view's top strip: a title label, then either a profile widget or a greeting
 * panel, and an account button on the right that opens the controller's settings popup. A
 * controller that is a DocumentActions gets the profile widget; any other controller gets the
 * greeting panel. The profile widget, greeting panel and account button are created lazily and
 * cached in fields, so repeated calls return the same instances. Which middle component exists
 * decides where getAccountButton looks, and updateGreeting acts only once the greeting panel
 * exists.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.XodoAuth;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.gui.ribbon.MenuBuilder;
import com.solvalio.pdfStudio.icons.BadgeIcon;
import com.solvalio.pdfStudio.icons.SettingsIcon;
import com.solvalio.pdfStudio.icons.SvgFileIcon;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class HomeTopBar extends JPanel {
	private DaysLeftPanel moProfileWidget;
	private JButton moAccountButton;
	private HomeTopBarPanel moGreetingPanel = null;

	public HomeTopBar(DocumentTabController documentTabController) {

		// Columns are the title, a scaled 24-unit gap, the middle component, then push so the
		// account button lands at the far right.
		setLayout(new MigLayout("ins 0, aligny center, fillx", "[]" + ThemeSettings.scale(24) + "[]push[]"));
		setOpaque(false);

		// A DocumentActions controller gets the welcome-back text; any other controller gets the
		// welcome text formatted with a fixed product name.
		String welcomeLabelStr = documentTabController instanceof DocumentActions ? LabelBundle.lookup.getString("HomeView.WelcomeBack") : MessageFormat.format(LabelBundle.lookup.getString("WelcomePDFStudio"), "Example Viewer");
		JLabel welcomeLabel = new JLabel(welcomeLabelStr);
		welcomeLabel.putClientProperty("FlatLaf.styleClass", "homeViewTopBarTitle");
		add(welcomeLabel);

		if (documentTabController instanceof DocumentActions) {
			add(getProfileWidget());
		} else {
			add(getGreetingPanel(documentTabController));
		}

		AbstractButton accountButton = createAccountButton(documentTabController);
		add(accountButton, "span, align right");
	}

	public void setUserName(String aName) {
		getProfileWidget().setUserName(aName);
	}

	public DaysLeftPanel getProfileWidget() {
		if (moProfileWidget == null) {
			moProfileWidget = new DaysLeftPanel();
		}
		return moProfileWidget;
	}

	public JButton getAccountButton() {
		// With a greeting panel this returns the button built by createAccountButton; otherwise
		// the profile widget supplies the button.
		if (moGreetingPanel != null) {
			return moAccountButton;
		}
		return getProfileWidget().getAccountButton();
	}

	public AbstractButton createAccountButton(DocumentTabController documentTabController) {
		// Built only once; later calls return the cached button, and the listener keeps using the
		// controller from the first call.
		if (moAccountButton == null) {
			 moAccountButton = MenuBuilder.createToolBarButton(createAccountIcon());

			moAccountButton.setToolTipText(LabelBundle.lookup.getString(!AppPreferences.altBrandMode ? "Preferences" : "UserInformation"));

			moAccountButton.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// Places the popup below the button with the right edges aligned; before the
					// popup is first shown its width is 0, so the preferred width is used.
					// Example: button x 300 and width 40 with popup width 200 gives x 300 + 40 -
					// 200 = 140.
					int width = documentTabController.getSettingsStore().getPopupMenu2().getWidth();
					if (width == 0) {
						width = (int) documentTabController.getSettingsStore().getPopupMenu2().getPreferredSize().width;
					}
					documentTabController.getSettingsStore().getPopupMenu2().show(((Component) e.getSource()).getParent(), ((Component) e.getSource()).getX() + ((Component) e.getSource()).getWidth() - width, ((Component) e.getSource()).getHeight());

					e.consume();
				}
			});
		}
		return moAccountButton;
	}
	
	public static Icon createAccountIcon() {
		// Outside alt-brand mode this is a settings icon; in alt-brand mode it is a badge with the
		// user's initials when sign-in is enabled and a user is logged in, otherwise a logged-out
		// user image.
		Icon icon = !AppPreferences.altBrandMode? new SettingsIcon(ThemeSettings.scale(32)): !StudioApp.isSignInDisabled() && XodoAuth.isLoggedIn() ?
				new BadgeIcon (ThemeSettings.scale(32), XodoAuth.getOAuthClient().getInitials(), new Color(0x5C0B68)):
					new SvgFileIcon("/images/user-logged-out.svg", ThemeSettings.scale(32), true); //$NON-NLS-1$
		return icon;
	}

	public HomeTopBarPanel getGreetingPanel(DocumentTabController documentTabController) {
		if (moGreetingPanel == null) {
			moGreetingPanel = new HomeTopBarPanel(documentTabController);
		}
		return moGreetingPanel;
	}

	public void updateGreeting(String greetingTitle, String greetingMessage, String email) {
		// Does nothing when the profile widget was chosen instead; otherwise the title goes to the
		// days-left label and the message to the purchase button.
		if (moGreetingPanel != null) {
			moGreetingPanel.getDaysLeftLabel().setText(greetingTitle);
			moGreetingPanel.getPurchaseButton().setText(greetingMessage);
		}
	}
}
