/*
 * Shows a modal dialog where the user picks one of three ribbon profiles. The first choice comes
 * from the stored user role, and a description card follows whatever the combo shows. The
 * constructor wires both buttons and the combo to actionPerformed, and the lazy getters build each
 * widget on first use, so the card panel exists before the combo asks it to show a card.
 * showDialog blocks until the dialog closes and returns result, which only Continue changes. For
 * Basic or Intermediate, Continue imports that profile's zip, then reloads settings and refreshes
 * the ribbon on the host.
 */
package com.solvalio.pdfStudio.gui;

import com.install4j.api.UiUtil;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.ui2.DemoButton;
import com.solvalio.pdfStudio.util.InstallerUtil;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ProfileSelectionDialog extends BaseDialog implements ActionListener {
	/**
	 * Supplies the role used for the first selection and performs the settings reload and ribbon
	 * refresh after an import.
	 */
	private StudioApp profileHost;
	
	private JPanel contentPanel;
	private JPanel cardPanel;
	private JComboBox<String> profileCombo;
	private JButton continueButton;
	private JButton skipButton;
	
	private static final String CONTINUE_COMMAND = "Continue"; //$NON-NLS-1$
	private static final String SKIP_COMMAND = "Skip"; //$NON-NLS-1$
	private static final String UPDATE_DESC_COMMAND = "UpdateDesc";
	
	public static final int RESULT_SKIPPED = 0;
	public static final int RESULT_CONTINUED = 1;
	
	/**
	 * Only Continue sets RESULT_CONTINUED, so a close by any other route reports the initial
	 * RESULT_SKIPPED.
	 */
	private int result = RESULT_SKIPPED;
	
	public static final String PROFILE_BASIC = "Basic";
	public static final String PROFILE_INTERMEDIATE = "Intermediate";
	public static final String PROFILE_ADVANCED = "Advanced";
	
	/**
	 * Maps a user category to a ribbon profile.
	 */
	private static final Map<String, String> profileByCategory = new HashMap<>();
	
	static {
		// Eight categories share three profiles; a role not listed here gets no profile from
		// profileFor.
		profileByCategory.put("Education", PROFILE_BASIC);
		profileByCategory.put("Architecture", PROFILE_ADVANCED);
		profileByCategory.put("Legal", PROFILE_BASIC);
		profileByCategory.put("ProjectManager", PROFILE_INTERMEDIATE);
		profileByCategory.put("ITSpecialist", PROFILE_ADVANCED);
		profileByCategory.put("Business", PROFILE_INTERMEDIATE);
		profileByCategory.put("Healthcare", PROFILE_BASIC);
		profileByCategory.put("Other", PROFILE_ADVANCED);
	}
	
	
	public ProfileSelectionDialog(JFrame frame, StudioApp capp) {
		super(frame);
		// Assigned before any getter runs, because getProfileCombo reads the role through
		// profileHost.
		profileHost = capp;
		getContinueButton().setActionCommand(CONTINUE_COMMAND);
		getContinueButton().addActionListener(this);
		getSkipButton().setActionCommand(SKIP_COMMAND);
		getSkipButton().addActionListener(this);
		// The combo listener is added only after getProfileCombo has made its first selection, so
		// that selection fires no UPDATE_DESC_COMMAND; getProfileCombo shows the matching card
		// itself for that reason.
		getProfileCombo().setActionCommand(UPDATE_DESC_COMMAND);
		getProfileCombo().addActionListener(this);

		setModal(true);
		this.setResizable(false);
		// Because getContentPane is overridden to build and return contentPanel, this call
		// installs that panel as the dialog's content pane.
		this.setContentPane(getContentPane());
		// Pressing Enter triggers Continue.
		getRootPane().setDefaultButton(getContinueButton());
		pack();
		setLocationRelativeTo(frame);

		this.setBackground(UiUtil.isDarkUi() ? Color.black : Color.white);
	}
	
	public static int showDialog(JFrame frame, StudioApp capp) {
		ProfileSelectionDialog profileSelect = new ProfileSelectionDialog(frame, capp);
		// Visually default to the "Continue" button.
		profileSelect.getContinueButton().requestFocusInWindow();
		profileSelect.setVisible(true);	// This blocks until closed
		return profileSelect.result;
	}
	
	@Override
	public JPanel getContentPane() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout("fillx, ins 0 30 0 30")); //$NON-NLS-1$

			contentPanel.setBackground(UiUtil.isDarkUi() ? Color.black : Color.white);

			JPanel dialogPanel = new JPanel(new MigLayout(""));
			dialogPanel.setBackground(UiUtil.isDarkUi() ? Color.black : Color.white);
			// The header spans two columns; the combo and the card panel then each take their own
			// row.
			dialogPanel.add(createHeaderLabel(LabelBundle.lookup.getString("ChooseRibbonLayout")), "span 2, wrap, gapy 10"); //$NON-NLS-1$
			dialogPanel.add(getProfileCombo(), "wrap"); //$NON-NLS-1$
			dialogPanel.add(buildCardPanel(), "wrap"); 
			contentPanel.add(dialogPanel, "wrap, growx"); //$NON-NLS-1$
			
			JPanel buttonPanel = new JPanel(new MigLayout("fillx, insets 10 10 20 10")); //$NON-NLS-1$
			// sg cont_skip puts both buttons in one size group, so the two stacked buttons share
			// the 250-pixel width.
			buttonPanel.add(getContinueButton(), "w 250, align center, sg cont_skip, wrap"); //$NON-NLS-1$
			buttonPanel.add(getSkipButton(), "w 250, align center, sg cont_skip"); //$NON-NLS-1$
			
			contentPanel.add(buttonPanel, "growx");
		}
		
		return contentPanel;
	}
	
	private JPanel buildCardPanel() {
		// Built once; getProfileCombo and actionPerformed call this repeatedly and always get the
		// same panel and CardLayout.
		if(cardPanel == null) {
			CardLayout cl = new CardLayout();
			cardPanel = new JPanel(cl);
			cardPanel.setBackground(UiUtil.isDarkUi() ? Color.black : Color.white);
			JPanel basicPage = new JPanel();
			basicPage.setBackground(UiUtil.isDarkUi() ? Color.black : Color.white);
			basicPage.add(new JLabel(LabelBundle.lookup.getString("ProfileDesc1")));
			JPanel intermediatePage = new JPanel();
			intermediatePage.setBackground(UiUtil.isDarkUi() ? Color.black : Color.white);
			intermediatePage.add(new JLabel(LabelBundle.lookup.getString("ProfileDesc2")));
			JPanel advancedPage = new JPanel();
			advancedPage.setBackground(UiUtil.isDarkUi() ? Color.black : Color.white);
			advancedPage.add(new JLabel(LabelBundle.lookup.getString("ProfileDesc3")));
			// Card names are the same constants the combo holds, which lets cl.show look a card up
			// by the selected item.
			cardPanel.add(basicPage, PROFILE_BASIC);
			cardPanel.add(intermediatePage, PROFILE_INTERMEDIATE);
			cardPanel.add(advancedPage, PROFILE_ADVANCED);
		}
		return cardPanel;
	}
		

	public static JLabel createHeaderLabel(String s) {
		JLabel lbl = new JLabel(s) {
			// Antialiasing is switched on in the Graphics before the normal paint, so the bold
			// header text is drawn smoothed.
			@Override
			public void paint(Graphics g) {
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				super.paint(g);
			}
		};
		lbl.setFont(lbl.getFont().deriveFont(Platform.scaleFontSize(lbl.getFont().getSize(), 13)).deriveFont(Font.BOLD));
		return lbl;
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

	private JComboBox<String> getProfileCombo() {
		if (profileCombo == null) {
			profileCombo = new JComboBox<>();

			String[] key = { PROFILE_BASIC, PROFILE_INTERMEDIATE, PROFILE_ADVANCED };
			// Descriptions line up with key by index; the renderer shows the description text
			// while the model items stay the profile constants.
			String[] description = { LabelBundle.lookup.getString("Basic"), LabelBundle.lookup.getString("Intermediate"), Localizer.bundle.getString("Advanced") };
			profileCombo.setModel(new DefaultComboBoxModel<String>(key));
			profileCombo.setRenderer(new ListLabelRenderer(Arrays.asList(key), Arrays.asList(description)));
			
			// profileFor gives null when the role is null or not in profileByCategory.
			String selectedItem = profileFor(profileHost.settings().getRole());
			profileCombo.setSelectedItem(selectedItem);
			
			// Set the description to the option that is selected in the combo.
			CardLayout cl = (CardLayout)(buildCardPanel().getLayout()) ;
			cl.show(buildCardPanel(), selectedItem) ;
		}
		return profileCombo;
	}
	
	/**
	 * Returns the profile mapped to the given category, or null if there is none.
	 */
	private static String profileFor(String amSelection) {
		return amSelection != null ? profileByCategory.get(amSelection) : null;
	}
		
	

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Commands are compared by reference, which matches because each command was set from
		// these same constant fields.
		if (ae.getActionCommand() == CONTINUE_COMMAND) {
			
			result = RESULT_CONTINUED;
			try {
				// Import the settings of the selected profile
				File basicFile = null;
				// The identity test holds because the model contains the PROFILE_ constants
				// themselves. Advanced matches neither branch, so Continue imports nothing for it
				// and only closes.
				if(getProfileCombo().getSelectedItem() == PROFILE_BASIC) {
					// Resolves to settingsDir/profiles/Basic.zip; the Intermediate branch uses
					// Intermediate.zip in the same folder.
					basicFile = new File(AppSettings.settingsDir + File.separator + "profiles", PROFILE_BASIC + ".zip"); //$NON-NLS-1$
					InstallerUtil.importSettingsFiles(basicFile, null); 
					profileHost.reloadSettings(); 
					profileHost.refreshRibbon();
				} else if(getProfileCombo().getSelectedItem() == PROFILE_INTERMEDIATE) {
					basicFile = new File(AppSettings.settingsDir + File.separator + "profiles", PROFILE_INTERMEDIATE + ".zip"); //$NON-NLS-1$
					InstallerUtil.importSettingsFiles(basicFile, null); 
					profileHost.reloadSettings(); 
					profileHost.refreshRibbon();
				}
			} catch (Exception e) {
				// A failed import is only logged; result stays RESULT_CONTINUED and the dialog
				// still closes.
				Logger.log(e);
			}
			
			this.dispose();
		} else if (ae.getActionCommand() == SKIP_COMMAND) {
			result = RESULT_SKIPPED;
			this.dispose();
		} else if (ae.getActionCommand() == UPDATE_DESC_COMMAND) {
			CardLayout cl = (CardLayout)(buildCardPanel().getLayout()) ;
			// Switches the description card to the new selection; the cast holds because the model
			// holds only strings.
			cl.show(buildCardPanel(), (String)getProfileCombo().getSelectedItem()) ;
		} 
	}

}
