/*
 * Modal survey that asks for the user's name and one professional role, and writes the answers
 * into the application settings when Continue is pressed. The constructor wires the Continue and
 * Skip commands, builds the content through the overridden getContentPane, makes Continue the
 * default button and groups the eight role radios. showSurvey blocks in setVisible and then
 * returns the result field, which starts at SKIPPED and becomes CONTINUED only on Continue.
 * Components are created lazily by getters and cached, so the layout, the grouping and the action
 * handler all see the same instances.
 */
package com.solvalio.pdfStudio.gui;

import com.install4j.api.UiUtil;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.XodoAuth;
import com.solvalio.pdfStudio.ui2.DemoButton;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class SurveyDialog extends BaseDialog implements ActionListener {

	/**
	 * Application object whose settings receive the entered names and the chosen role.
	 */
	private StudioApp userInfo;
	private JPanel contentPanel;
	private JTextField firstNameField;
	private JTextField lastNameField;
	private RoleRadioButton educationButton;
	private RoleRadioButton architectureButton;
	private RoleRadioButton legalButton;
	private RoleRadioButton projectManagerButton;
	private RoleRadioButton itSpecialistButton;
	private RoleRadioButton businessButton;
	private RoleRadioButton healthcareButton;
	private RoleRadioButton otherButton;
	private JButton continueButton;
	private JButton skipButton;
	private static final String CONTINUE_COMMAND = "Continue";
	private static final String SKIP_COMMAND = "Skip";
	private ButtonGroup roleGroup;
	
	public static final String EDUCATION_ROLE = "Education";
	public static final String ARCHITECTURE_ROLE = "Architecture";
	public static final String LEGAL_ROLE = "Legal";
	public static final String PROJECT_MANAGER_ROLE = "ProjectManager";
	public static final String IT_SPECIALIST_ROLE = "ITSpecialist";
	public static final String BUSINESS_ROLE = "Business";
	public static final String HEALTHCARE_ROLE = "Healthcare";
	public static final String OTHER_ROLE = "Other";
	
	/**
	 * Return codes of showSurvey.
	 */
	public static final int SKIPPED = 0;
	public static final int CONTINUED = 1;
	/**
	 * Becomes CONTINUED only in the Continue branch of actionPerformed. Any other way the dialog
	 * ends, including Skip, leaves SKIPPED.
	 */
	private int result = SKIPPED;
	
	public SurveyDialog(JFrame parent, StudioApp ui) {
		super(parent);
		userInfo = ui;
		// The commands are set before the panel is built. actionPerformed compares them by
		// reference against these constants.
		getContinueButton().setActionCommand(CONTINUE_COMMAND);
		getContinueButton().addActionListener(this);
		getSkipButton().setActionCommand(SKIP_COMMAND);
		getSkipButton().addActionListener(this);
		setModal(true);
		setResizable(false);
		// getContentPane is overridden to return the lazily built survey panel, so this call
		// builds that panel and installs it.
		setContentPane(getContentPane());
		// Pressing Enter anywhere in the dialog triggers Continue.
		getRootPane().setDefaultButton(getContinueButton());
		pack();
		setLocationRelativeTo(parent);
		
		setBackground(UiUtil.isDarkUi() ? Color.BLACK : Color.WHITE);
		// No radio is preselected, so roleGroup.getSelection stays null until the user clicks a
		// role.
		roleGroup = new ButtonGroup();
		roleGroup.add(getEducationButton());
		roleGroup.add(getArchitectureButton());
		roleGroup.add(getLegalButton());
		roleGroup.add(getProjectManagerButton());
		roleGroup.add(getItSpecialistButton());
		roleGroup.add(getBusinessButton());
		roleGroup.add(getHealthcareButton());
		roleGroup.add(getOtherButton());
	}
	
	public static int showSurvey(JFrame parentFrame, StudioApp ui) {
		SurveyDialog surveyDiag = new SurveyDialog(parentFrame, ui);
		// Focus is requested before showing. The modal setVisible below blocks until
		// actionPerformed disposes the dialog, and only then is result read.
		surveyDiag.getContinueButton().requestFocusInWindow();
		surveyDiag.setVisible(true);
		return surveyDiag.result;
	}
	
	@Override
	public JPanel getContentPane() {
		if (contentPanel == null) {
			// The panel has no top or bottom inset and 30 on the left and right. Every sub-panel
			// gets the same dark or light background, so the dialog reads as one surface.
			contentPanel = new JPanel(new MigLayout("fillx, ins 0 30 0 30"));
			contentPanel.setBackground(UiUtil.isDarkUi() ? Color.BLACK : Color.WHITE);
			
			JPanel pannel1 = new JPanel(new MigLayout(""));
			pannel1.setBackground(UiUtil.isDarkUi() ? Color.BLACK : Color.WHITE);
			JLabel lbl = new JLabel(LabelBundle.lookup.getString("SurveyLabel1")); //$NON-NLS-1$
			// The headline font is derived through Platform.scaleFontSize with 21 as its second
			// argument, then made bold.
			lbl.setFont(lbl.getFont().deriveFont(Platform.scaleFontSize(lbl.getFont().getSize(), 21)).deriveFont(Font.BOLD));
			pannel1.add(lbl, "span 2, align center, wrap"); //$NON-NLS-1$
 			
			// The name fields are added only for users who are not logged in. Continue reads them
			// only then.
			if (!XodoAuth.isLoggedIn()) {
				pannel1.add(createAntialiasedLabel(LabelBundle.lookup.getString("FirstName")), "gapy 10"); //$NON-NLS-1$ //$NON-NLS-2$
				pannel1.add(createAntialiasedLabel(LabelBundle.lookup.getString("LastName")), "wrap"); //$NON-NLS-1$ //$NON-NLS-2$
				pannel1.add(getFirstNameField(), "w 200"); //$NON-NLS-1$
				pannel1.add(getLastNameField(), "w 200, wrap"); //$NON-NLS-1$
			}
			contentPanel.add(pannel1, "grow, wrap");  //$NON-NLS-1$
			
			JPanel roles = new JPanel(new MigLayout("insets 10"));  //$NON-NLS-1$
			JLabel lbl2 = new JLabel(LabelBundle.lookup.getString("SurveyLabel2")); //$NON-NLS-1$
			lbl2.setFont(lbl2.getFont().deriveFont(Platform.scaleFontSize(lbl2.getFont().getSize(), 11)));
			roles.add(lbl2, "span 4, wrap");  //$NON-NLS-1$
			roles.add(createAntialiasedLabel(LabelBundle.lookup.getString("SurveyLabel3")), "span 2, wrap, gapy 10");   //$NON-NLS-1$ //$NON-NLS-2$
			roles.setBackground(UiUtil.isDarkUi() ? Color.BLACK : Color.WHITE);
			// sg jrb1 puts all role buttons in one size group so the two columns line up, and w
			// pref+50 adds 50 to each button's preferred width. Buttons are placed two per row,
			// wrapping after every second one.
			String constraints = "sg jrb1, w pref+50"; //$NON-NLS-1$
			roles.add(getEducationButton(), constraints); 
			roles.add(getArchitectureButton(), constraints + ", wrap"); //$NON-NLS-1$
			roles.add(getLegalButton(), constraints); 
			roles.add(getProjectManagerButton(), constraints + ", wrap"); //$NON-NLS-1$
			// The IT specialist button uses grow instead of the extra width, but stays in the same
			// size group as the others.
			roles.add(getItSpecialistButton(), "sg jrb1, grow"); //$NON-NLS-1$
			roles.add(getBusinessButton(), constraints + ", wrap"); //$NON-NLS-1$
			roles.add(getHealthcareButton(), constraints); 
			roles.add(getOtherButton(), constraints); 
			
			contentPanel.add(roles, "wrap"); //$NON-NLS-1$
			JPanel buttons = new JPanel(new MigLayout("fillx, insets 10 10 20 10"));  //$NON-NLS-1$
			// Both buttons share size group cont_skip and are stacked and centered, each 250 wide.
			buttons.add(getContinueButton(), "w 250, align center, sg cont_skip, wrap");  //$NON-NLS-1$
			buttons.add(getSkipButton(), "w 250, align center, sg cont_skip"); //$NON-NLS-1$
			contentPanel.add(buttons, "growx"); //$NON-NLS-1$
		}
		return contentPanel;
	}
	
	/**
	 * Returns a label whose painting switches antialiasing on before the normal label painting.
	 * Its font is scaled via Platform.scaleFontSize with 13, then made bold.
	 */
	public static JLabel createAntialiasedLabel(String text) {
		JLabel label =  new JLabel(text) {
			@Override
			public void paint(Graphics g) {
		        Graphics2D g2 = (Graphics2D) g;
		        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
		            RenderingHints.VALUE_ANTIALIAS_ON);
		        super.paint(g);
		    }
		};
		label.setFont(label.getFont().deriveFont(Platform.scaleFontSize(label.getFont().getSize(), 13)).deriveFont(Font.BOLD));
		return label;
	}
	
	public JTextField getFirstNameField() {
		if (firstNameField == null)
			firstNameField = new JTextField();
		return firstNameField;
	}
	
	public JTextField getLastNameField() {
		if (lastNameField == null)
			lastNameField = new JTextField();
		return lastNameField;
	}
	
	public RoleRadioButton getEducationButton() {
		if (educationButton == null) {
			educationButton = new RoleRadioButton(LabelBundle.lookup.getString("Education")); //$NON-NLS-1$
			// The fixed action command, not the localized label, is what actionPerformed stores as
			// the role, so saved roles do not depend on the UI language.
			educationButton.setActionCommand(EDUCATION_ROLE); 
		}
		return educationButton;
	}
	
	public RoleRadioButton getArchitectureButton() {
		if (architectureButton == null) {
			architectureButton = new RoleRadioButton(LabelBundle.lookup.getString("ArchitectConstruction")); //$NON-NLS-1$
			architectureButton.setActionCommand(ARCHITECTURE_ROLE); 
		}
		return architectureButton;
	}
	
	public RoleRadioButton getLegalButton() {
		if (legalButton == null) {
			legalButton = new RoleRadioButton(LabelBundle.lookup.getString("Legal")); //$NON-NLS-1$
			legalButton.setActionCommand(LEGAL_ROLE); 
		}
		return legalButton;
	}
	
	public RoleRadioButton getProjectManagerButton() {
		if (projectManagerButton == null) {
			projectManagerButton = new RoleRadioButton(LabelBundle.lookup.getString("ProjectManager")); //$NON-NLS-1$
			projectManagerButton.setActionCommand(PROJECT_MANAGER_ROLE); 
		}
		return projectManagerButton;
	}
	
	public RoleRadioButton getItSpecialistButton() {
		if (itSpecialistButton == null) {
			itSpecialistButton = new RoleRadioButton(LabelBundle.lookup.getString("ITSpecialist")); //$NON-NLS-1$
			itSpecialistButton.setActionCommand(IT_SPECIALIST_ROLE); 
		}
		return itSpecialistButton;
	}
	
	public RoleRadioButton getBusinessButton() {
		if (businessButton == null) {
			businessButton = new RoleRadioButton(LabelBundle.lookup.getString("Business")); //$NON-NLS-1$
			businessButton.setActionCommand(BUSINESS_ROLE); 
		}
		return businessButton;
	}
	
	public RoleRadioButton getHealthcareButton() {
		if (healthcareButton == null) {
			healthcareButton = new RoleRadioButton(LabelBundle.lookup.getString("Healthcare")); //$NON-NLS-1$
			healthcareButton.setActionCommand(HEALTHCARE_ROLE); 
		}
		return healthcareButton;
	}
	
	public RoleRadioButton getOtherButton() {
		if (otherButton == null) {
			otherButton = new RoleRadioButton(Localizer.bundle.getString("Other")); //$NON-NLS-1$
			otherButton.setActionCommand(OTHER_ROLE); 
		}
		return otherButton;
	}
	
	public JButton getContinueButton() {
		if (continueButton == null) {
			continueButton = new DemoButton(Localizer.bundle.getString("Continue"), true); //$NON-NLS-1$
		}
		return continueButton;
	}
	
	public JButton getSkipButton() {
		if (skipButton == null) {
			skipButton = new DemoButton(LabelBundle.lookup.getString("Skip"), false); //$NON-NLS-1$
		}
		return skipButton;
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		// The comparison is by reference against the constants assigned in the constructor.
		if (evt.getActionCommand() == CONTINUE_COMMAND) {
			// When logged in, the fields were never shown, so the stored name is kept.
			if (!XodoAuth.isLoggedIn()) {
				userInfo.settings().setFirstName(getFirstNameField().getText());
				userInfo.settings().setLastName(getLastNameField().getText());
			}
			
			// If no role was clicked, the stored role is left unchanged. Otherwise the selected
			// button's action command, such as "Legal", is saved.
			if (roleGroup.getSelection() != null)
				userInfo.settings().setRole(roleGroup.getSelection().getActionCommand());
			result = CONTINUED;
			// Disposing ends the modal wait in showSurvey, which then returns result.
			dispose();
		} else if (evt.getActionCommand() == SKIP_COMMAND) {
			result = SKIPPED;
			dispose();
		}
	}
}
