/*
 * Builds the Help ribbon task and the matching Help menu tree for the viewer. The constructor
 * assembles the task from lazily built bands, and each band pulls its buttons from lazily built
 * getters. Bands and getters cache their result in a field, so later callers that attach listeners
 * get the same button instance that sits in the band. Band contents are decided once, when the
 * band is first built, from the viewer type, the offline flag, the store build checks, demo mode
 * and login state. Afterwards, setProEnabled and refreshLoginButton change only button text, icon
 * and visibility.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.icons.ContainerIcon;
import com.solvalio.icons.PageIcon;
import com.solvalio.notes.resources.Messages;
import com.solvalio.mb.icons.AnnotationIcon;
import com.solvalio.mb.icons.AnnotationIcon2;
import com.solvalio.mb.icons.BoxIcon;
import com.solvalio.mb.icons.HelpIcon;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.QStdRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.IconRibbonBandResizePolicy;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.NamedTreeNode;
import com.solvalio.pdfStudio.AccountManager;
import com.solvalio.pdfStudio.gui.MainWindowApi;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.gui.StudioMenuBar;
import com.solvalio.pdfStudio.icons.BookIcon2;
import com.solvalio.pdfStudio.icons.ComputerIcon;
import com.solvalio.pdfStudio.icons.FolderIcon3;
import com.solvalio.pdfStudio.icons.LoginArrowIcon;
import com.solvalio.pdfStudio.icons.LogoutIcon;
import com.solvalio.pdfStudio.icons.PasswordIcon;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.MainFrame;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class contains the help ribbon for the viewer
 */
public class HelpRibbonBuilder extends AbstractViewerTask {

	/**
	 * Each band and button field stays null until its create or get method first runs, then holds
	 * the one instance returned on every later call.
	 */
	private JRibbonBand helpBand;

    private RibbonTask helpTask;
    
	private JCommandButton knowledgebaseButton;

	private JCommandButton userGuideButton;

	private JCommandButton feedbackButton;

	private JCommandButton tipsButton;

	private JCommandButton aboutButton;

	private JRibbonBand aboutBand;

	private JCommandButton updateCheckButton;

	private JCommandButton registerButton;

	private JCommandButton removeWatermarkButton;

	private JRibbonBand loginBand;

	private JCommandButton loginButton;

	private JCommandButton upgradeButton;

	private JRibbonBand upgradeBand;

	/**
	 * Creates a new help ribbon with the specified main window
	 * 
	 * @param mainFrame
	 */
	public HelpRibbonBuilder(MainFrame mainFrame) {
		super(mainFrame);

		// Only a StudioMenuBar viewer gets the fourth, login band; any other viewer gets the help,
		// about and upgrade bands only.
		if (viewer instanceof StudioMenuBar) {
	        helpTask = new RibbonTask(Messages.getString("Help"),  //$NON-NLS-1$
	        		createHelpBand(),
	        		createAboutBand(),
	        		createUpgradeBand(),
	        		createLoginBand());
		} else {
			helpTask = new RibbonTask(Messages.getString("Help"),  //$NON-NLS-1$
					createHelpBand(),
					createAboutBand(),
					createUpgradeBand());
		}
        
        // The key tip lets the keyboard select this task from the ribbon.
        helpTask.setKeyTip("A"); //$NON-NLS-1$
    
	}
	
    /**
     * Returns the task built in the constructor, so every call yields the same object.
     */
    @Override
    public RibbonTask createTask() {
        return helpTask;
    }

    /**
     * This method creates the menu for the ribbon
     */
	public static DefaultMutableTreeNode createMenuTree() {
		// The root holds named groups whose leaf strings match the action commands that
		// HelpTabActions assigns to the buttons, such as "ShowHelp" or "About". Because the method
		// is static, it reads the platform, demo and login flags each time it is called and
		// applies no viewer-type check.
		DefaultMutableTreeNode justify = new DefaultMutableTreeNode(Messages.getString("Help")); //$NON-NLS-1$

		NamedTreeNode helpGroup = new NamedTreeNode(Messages.getString("Help"), null); //$NON-NLS-1$
		// Offline installs drop the three online entries, mirroring the buttons that
		// createHelpBand leaves out.
		if (!Platform.isOffline()) {
			helpGroup.add(new DefaultMutableTreeNode("ShowHelp")); //$NON-NLS-1$
			helpGroup.add(new DefaultMutableTreeNode("ShowKB" )); //$NON-NLS-1$
			helpGroup.add(new DefaultMutableTreeNode("Support")); //$NON-NLS-1$
		}

		helpGroup.add(new DefaultMutableTreeNode("ShowHints")); //$NON-NLS-1$
		justify.add(helpGroup);

		NamedTreeNode aboutGroup = new NamedTreeNode("Sample Document Suite", null); //$NON-NLS-1$
		aboutGroup.add(new DefaultMutableTreeNode("About")); //$NON-NLS-1$

		// The update check entry is hidden in both store builds, the same rule the about band
		// applies.
		if (!MainWindowApi.isWindowsStoreVersion() && !Platform.isMacAppStore()) {
			aboutGroup.add(new DefaultMutableTreeNode("UpdateCheck")); //$NON-NLS-1$
		}
		// The license entry appears only outside demo mode and while no account is logged in.
		if (!StudioApp.isDemoMode() && !AccountManager.isLoggedIn()) {
			aboutGroup.add(new DefaultMutableTreeNode("License")); //$NON-NLS-1$
		}

		justify.add(aboutGroup);
		
		// The login group always carries the remove-watermark entry, whatever the demo or login
		// state.
		NamedTreeNode login = new NamedTreeNode(LabelBundle.PropertyStrings.getString("Login"), null); //$NON-NLS-1$
		login.add(new DefaultMutableTreeNode("RemoveDemoWatermark")); //$NON-NLS-1$

		justify.add(login);
		return justify;
	}

	private JRibbonBand createHelpBand() {
		// The band is built only once; when offline and the viewer is not a StudioMenuBar, it ends
		// up with no buttons.
		if (helpBand == null) {
			helpBand = new JRibbonBand(Messages.getString("Help"), new HelpIcon(24)); //$NON-NLS-1$

			if (!Platform.isOffline()) {
				helpBand.addCommandButton(getUserGuideButton(), RibbonElementPriority.TOP);
				helpBand.addCommandButton(getKnowledgebaseButton(), RibbonElementPriority.TOP);
				helpBand.addCommandButton(getFeedbackButton(), RibbonElementPriority.TOP);
			}
			if (viewer instanceof StudioMenuBar) {
				helpBand.addCommandButton(getTipsButton(), RibbonElementPriority.TOP);
			}

			// Resize policies are applied in list order as the ribbon narrows. Mirror keeps the
			// full layout, High2Mid shrinks TOP buttons to medium, and the icon policy collapses
			// the band to a single icon.
			List<RibbonBandResizePolicy> policies = new ArrayList<RibbonBandResizePolicy>();
			policies.add(new CoreRibbonResizePolicies.Mirror(helpBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.High2Mid(helpBand.getControlPanel()));
			policies.add(new IconRibbonBandResizePolicy(helpBand.getControlPanel()));
			helpBand.setResizePolicies(policies);
		}

		return helpBand;
	}

	/**
	 * The label and tooltip come from the same key, so both change together if the key changes.
	 */
	public JCommandButton getUserGuideButton() {
		if (userGuideButton == null) {
			userGuideButton = new JCommandButton(
					LabelBundle.PropertyStrings.getString("PDFStudioUserGuide"), new PageIcon(16)); //$NON-NLS-1$
			userGuideButton.setToolTipText(LabelBundle.PropertyStrings.getString("PDFStudioUserGuide"), false); //$NON-NLS-1$
		}
		return userGuideButton;
	}

	public JCommandButton getKnowledgebaseButton() {
		if (knowledgebaseButton == null) {
			knowledgebaseButton = new JCommandButton(
					LabelBundle.PropertyStrings.getString("OnlineKnowledgebase"), new ComputerIcon(16, ComputerIcon.TYPE_KNOWLEDGE_BASE)); //$NON-NLS-1$
			knowledgebaseButton.setToolTipText(LabelBundle.PropertyStrings.getString("OnlineKnowledgebase"), false); //$NON-NLS-1$
		}

		return knowledgebaseButton;
	}

	public JCommandButton getFeedbackButton() {
		if (feedbackButton == null) {
			// A StudioMenuBar viewer labels this button as e-mail support; any other viewer uses
			// the feedback label. The tooltip repeats the same choice.
			feedbackButton = new JCommandButton(((viewer instanceof StudioMenuBar)?Localizer.AnnotationStrings.getString("EmailSupport"):LabelBundle.PropertyStrings.getString("Feedback")), //$NON-NLS-1$ //$NON-NLS-2$
					new AnnotationIcon2(16, AnnotationIcon2.HELP));
			feedbackButton.setToolTipText(((viewer instanceof StudioMenuBar)?Localizer.AnnotationStrings.getString("EmailSupport"):LabelBundle.PropertyStrings.getString("Feedback")), false); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return feedbackButton;
	}

	public JCommandButton getTipsButton() {
		if (tipsButton == null) {
			// This button is created on request even though only a StudioMenuBar viewer puts it in
			// the help band.
			tipsButton = new JCommandButton(LabelBundle.PropertyStrings.getString("ShowTips"), new FolderIcon3(16)); //$NON-NLS-1$
			tipsButton.setToolTipText(LabelBundle.PropertyStrings.getString("ShowTips"), false); //$NON-NLS-1$
		}

		return tipsButton;
	}

	private JRibbonBand createAboutBand() {
		if (aboutBand == null) {

			// The Mac App Store check comes first, so that build always uses the localized "About"
			// title regardless of viewer type.
			String name = null;
			if (Platform.isMacAppStore()) {
				name = LabelBundle.PropertyStrings.getString("About"); //$NON-NLS-1$
			} else if (viewer instanceof StudioMenuBar) {
				name = "Sample Document Suite"; //$NON-NLS-1$
			} else {
				name = "Sample Document Viewer"; //$NON-NLS-1$
			}
			
			aboutBand = new JRibbonBand(name, new BookIcon2(viewer instanceof StudioMenuBar, 24));
			aboutBand.addCommandButton(getAboutButton(), RibbonElementPriority.TOP);

			// Update checking is left out of store builds and offline installs.
			if (!MainWindowApi.isWindowsStoreVersion() && !Platform.isMacAppStore() && !Platform.isOffline()) {
				aboutBand.addCommandButton(getUpdateCheckButton(), RibbonElementPriority.MEDIUM);
			}

			// This check runs only once, when the band is first built. A later login or license
			// change neither adds nor removes the register button; setProEnabled only relabels it.
			if (viewer instanceof StudioMenuBar && !StudioApp.isDemoMode() && !AccountManager.isLoggedIn()) {
				aboutBand.addCommandButton(getRegisterButton(), RibbonElementPriority.MEDIUM);
			}
			
			List<RibbonBandResizePolicy> policies = new ArrayList<RibbonBandResizePolicy>();
			// In this case the band holds only the about button, because store builds skip update
			// check and register needs a StudioMenuBar, so a single Mirror policy is enough.
			if (MainWindowApi.isWindowsStoreVersion() && !(viewer instanceof StudioMenuBar)) {
				policies.add(new CoreRibbonResizePolicies.Mirror(aboutBand.getControlPanel()));
			} else {
				policies.add(new CoreRibbonResizePolicies.Low2Mid(aboutBand.getControlPanel()));
				policies.add(new CoreRibbonResizePolicies.Mirror(aboutBand.getControlPanel()));
				policies.add(new CoreRibbonResizePolicies.High2Mid(aboutBand.getControlPanel()));
				policies.add(new IconRibbonBandResizePolicy(aboutBand.getControlPanel()));
			}
			
			aboutBand.setResizePolicies(policies);
		}
		return aboutBand;
	}

	public JCommandButton getAboutButton() {
		if (aboutButton == null) {
			// The label key depends on the viewer type, so it picks either the suite or the viewer
			// wording.
			aboutButton = new JCommandButton(LabelBundle.PropertyStrings.getString((viewer instanceof StudioMenuBar)?"AboutPDFStudio":"AboutPDFStudioViewer"), new BoxIcon(24, true)); //$NON-NLS-1$ //$NON-NLS-2$
			aboutButton.setToolTipText(LabelBundle.PropertyStrings.getString((viewer instanceof StudioMenuBar)?"AboutPDFStudio":"AboutPDFStudioViewer"), false); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return aboutButton;
	}

	public JCommandButton getUpdateCheckButton() {
		if (updateCheckButton == null) {
			updateCheckButton = new JCommandButton(LabelBundle.PropertyStrings.getString("CheckForUpdatesMenuLabel"), new ContainerIcon(16, true)); //$NON-NLS-1$
			updateCheckButton.setToolTipText(LabelBundle.PropertyStrings.getString("CheckForUpdatesMenuLabel"), false); //$NON-NLS-1$
		}

		return updateCheckButton;
	}

	public JCommandButton getRegisterButton() {
		if (registerButton == null) {
			registerButton = new JCommandButton(LabelBundle.PropertyStrings.getString("Register"), new PasswordIcon(16, null)); //$NON-NLS-1$
			registerButton.setToolTipText(LabelBundle.PropertyStrings.getString("Register"), false); //$NON-NLS-1$
		}

		return registerButton;
	}

	public JCommandButton getRemoveWatermarkButton() {
		if (removeWatermarkButton == null) {
			// The icon is built from the numeric constructor arguments as given.
			removeWatermarkButton = new JCommandButton(LabelBundle.PropertyStrings.getString("RemoveDemoWatermark"), new AnnotationIcon(24, 11)); //$NON-NLS-1$
			removeWatermarkButton.setToolTipText(LabelBundle.PropertyStrings.getString("RemoveDemoWatermark"), false); //$NON-NLS-1$
            // This kind makes the main area run the button's action and gives it a separate popup
            // part; the popup content is supplied by a callback set on the button elsewhere.
            removeWatermarkButton.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}

		return removeWatermarkButton;
	}
	
	private JRibbonBand createUpgradeBand() {
		if (upgradeBand == null) {
			// The band uses QStdRibbonBand rather than JRibbonBand and holds a single TOP button,
			// so only a Mirror policy is set.
			upgradeBand = new QStdRibbonBand(LabelBundle.PropertyStrings.getString("UpgradeToPro"), new BookIcon2(true, 24)); //$NON-NLS-1$
			upgradeBand.addCommandButton(getUpgradeButton(), RibbonElementPriority.TOP);
			List<RibbonBandResizePolicy> policies = new ArrayList<RibbonBandResizePolicy>();
			policies.add(new CoreRibbonResizePolicies.Mirror(upgradeBand.getControlPanel()));
			upgradeBand.setResizePolicies(policies);
		}
		return upgradeBand;
	}

	public JCommandButton getUpgradeButton() {
		if (upgradeButton == null) {
			upgradeButton = new JCommandButton(LabelBundle.PropertyStrings.getString("DoMoreWithPro"), new BookIcon2(true, 24)); //$NON-NLS-1$
			upgradeButton.setToolTipText(LabelBundle.PropertyStrings.getString("DoMoreWithPro"), false); //$NON-NLS-1$
		}

		return upgradeButton;
	}
	
	/**
	 * The enabled flag is only passed to the superclass. The register button text follows demo
	 * mode instead: "Register" in demo mode, the license information label otherwise. This call
	 * creates the button if it does not exist yet.
	 */
	@Override
	public void setProEnabled(boolean enabled) {
		super.setProEnabled(enabled);
		
		getRegisterButton().setText(StudioApp.isDemoMode()?LabelBundle.PropertyStrings.getString("Register"):LabelBundle.PropertyStrings.getString("LicenseInformation")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * The login button is added only if demo mode is on or an account is logged in when the band
	 * is first built. refreshLoginButton later shows or hides it with the same condition.
	 */
	private JRibbonBand createLoginBand() {
		if (loginBand == null) {
			loginBand = new JRibbonBand(LabelBundle.PropertyStrings.getString("Login"), new LoginArrowIcon(24)); //$NON-NLS-1$
			loginBand.addCommandButton(getRemoveWatermarkButton(), RibbonElementPriority.MEDIUM);
			if (StudioApp.isDemoMode() || AccountManager.isLoggedIn()) {
				loginBand.addCommandButton(getLoginButton(), RibbonElementPriority.MEDIUM);
			}
			
			List<RibbonBandResizePolicy> policies = new ArrayList<RibbonBandResizePolicy>();
			policies.add(new CoreRibbonResizePolicies.Low2Mid(loginBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mirror(loginBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.High2Mid(loginBand.getControlPanel()));
			policies.add(new IconRibbonBandResizePolicy(loginBand.getControlPanel()));
			loginBand.setResizePolicies(policies);
		}

		return loginBand;
	}

	public JCommandButton getLoginButton() {
		if (loginButton == null) {
			loginButton = new JCommandButton(LabelBundle.PropertyStrings.getString("Login"), new LoginArrowIcon(16)); //$NON-NLS-1$
			loginButton.setToolTipText(LabelBundle.PropertyStrings.getString("Login"), false); //$NON-NLS-1$
		}

		return loginButton;
	}
	
	/**
	 * Delegates directly; login state changes affect only the login button.
	 */
	public void refreshLoginState() {
		refreshLoginButton();
	}

	/**
	 * In demo mode the button shows "Login" with a login arrow; otherwise it shows "LogOut" with a
	 * logout icon. Each call creates a new 24-pixel icon, replacing the 16-pixel icon the button
	 * was created with. For example, outside demo mode with no account logged in, the text becomes
	 * "LogOut" and the button is hidden.
	 */
	public void refreshLoginButton() {
		getLoginButton().setText(LabelBundle.PropertyStrings.getString(StudioApp.isDemoMode()?"Login":"LogOut")); //$NON-NLS-1$ //$NON-NLS-2$
		getLoginButton().setToolTipText(LabelBundle.PropertyStrings.getString(StudioApp.isDemoMode()?"Login":"LogOut"), false); //$NON-NLS-1$ //$NON-NLS-2$
		getLoginButton().setIcon(StudioApp.isDemoMode()?new LoginArrowIcon(24):new LogoutIcon(24));
		getLoginButton().setVisible(StudioApp.isDemoMode() || AccountManager.isLoggedIn());
	}

}
