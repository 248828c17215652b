/*
 * Builds the activation start screen by filling in three sections that the inherited panel asks
 * for: a purchase section, a section for registering this computer, and a bottom row with a trial
 * button and a link. Each section and each control is created on the first call to its getter and
 * kept in a field, so later calls return the same instance. Every button is given the inherited
 * buttonListener, so clicks are handled outside this class.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.util.ScreenScale;
import com.solvalio.pdfStudio.controls.LinkLabel;
import com.solvalio.pdfStudio.controls.StartButton;
import com.solvalio.pdfStudio.controls.TextLabel;
import com.solvalio.pdfStudio.icons.BusinessIcon;
import com.solvalio.pdfStudio.icons.KeyIcon;
import com.solvalio.pdfStudio.icons.ProIcon;
import com.solvalio.pdfStudio.icons.PurchaseIcon;
import com.solvalio.pdfStudio.util.Messages.MessageLookup;
import com.solvalio.ui.icons.HelpIcon;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Supplies the purchase, register and bottom sections through the overridden getters and leaves
 * their placement on screen to the base class.
 */
public class ActivationPanel extends StartPanelBase {
	private StartButton enterKeyButton;
	private StartButton purchaseNowButton;
	private StartButton businessEvalButton;
	private StartButton tryButton;
	private LinkLabel differenceLink;
	private TextLabel purchaseOnlineLabel;
	private TextLabel enterKeyHelpLabel;

	/**
	 * Create the panel.
	 */
	public ActivationPanel(PlatformInfo p) {
		super(p);
	}

	@Override
	public JPanel getPurchasePanel() {
		if (purchasePanel == null) {
			purchasePanel = new JPanel();
			// One column with one component per row. The bottom inset and the row gap grow with
			// the screen scale and are cast down to whole pixels. At scale 1.5 the bottom inset is
			// 37 (from 37.5) and the gap is 10 (from 10.5).
			purchasePanel.setLayout(new MigLayout(
					"ins 5 5 " + (int) (25.0 * ScreenScale.getScale()) + " 5, fillx, gapy " + (int)(7.0 * ScreenScale.getScale()) + ", wrap", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"[]", //$NON-NLS-1$
					""));  //$NON-NLS-1$
			purchasePanel.add(createTitle(MessageLookup.get("Purchase"))); //$NON-NLS-1$
			
			// The number after wrap adds extra space below the description, ahead of the buttons.
			// It is 30 pixels at scale 1.0 and is scaled the same way as the insets.
			purchasePanel.add(getPurchaseOnlineLabel(), "gapleft 20, growx, wrap " +  (int) (30.0 * ScreenScale.getScale())); //$NON-NLS-1$
			purchasePanel.add(getPurchaseNowButton(), "gapleft 15, wrap"); //$NON-NLS-1$
	
			purchasePanel.add(getBusinessEvalButton(), "gapleft 15, wrap"); //$NON-NLS-1$

		}
		
		return purchasePanel;
	}

	public TextLabel getPurchaseOnlineLabel() {
		if (purchaseOnlineLabel == null) {
			purchaseOnlineLabel = new TextLabel(MessageLookup.get("PurchaseOnline")); //$NON-NLS-1$
		}
		
		return purchaseOnlineLabel;
	}

	public StartButton getPurchaseNowButton() {
		if (purchaseNowButton == null) {
			// Sharing buttonListener means this instance is what the listener receives as the
			// event source.
			purchaseNowButton = new StartButton(buttonListener);
			purchaseNowButton.setText(MessageLookup.get("PurchaseNowLabel")); //$NON-NLS-1$
			purchaseNowButton.setToolTipText(MessageLookup.get("PurchaseHelp")); //$NON-NLS-1$
			purchaseNowButton.setIcon(new PurchaseIcon(com.solvalio.pdf.util.IconSize.scaled(24)));
		}
	
		return purchaseNowButton;
	}

	public StartButton getBusinessEvalButton() {
		if (businessEvalButton == null) {
			businessEvalButton = new StartButton(buttonListener);
			businessEvalButton.setText(MessageLookup.get("BusinessEval")); //$NON-NLS-1$
			businessEvalButton.setIcon(new BusinessIcon(com.solvalio.pdf.util.IconSize.scaled(24)));
		}
	
		return businessEvalButton;
	}

	
	@Override
	public JPanel getRegisterPanel() {
		if (registerPanel == null) {
			registerPanel = new JPanel();
			// Uses the same scaled insets and row gap as the purchase section.
			registerPanel.setLayout(new MigLayout(
					"ins 5 5 " + (int) (25.0 * ScreenScale.getScale()) + " 5, fillx, gapy " + (int)(7.0 * ScreenScale.getScale()) + ", wrap", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"[]", //$NON-NLS-1$
					"")); //$NON-NLS-1$

			registerPanel.add(createTitle(MessageLookup.get("RegisterComputer"))); //$NON-NLS-1$
			// The description gets 25 scaled pixels of space below it before the key button.
			registerPanel.add(getEnterKeyHelpLabel(), "gapleft 20, growx, wrap " + (int) (25.0 * ScreenScale.getScale())); //$NON-NLS-1$
			registerPanel.add(getEnterKeyButton(), "gapleft 20"); //$NON-NLS-1$
		}
		
		return registerPanel;
	}

	public TextLabel getEnterKeyHelpLabel() {
		if (enterKeyHelpLabel == null) {
			enterKeyHelpLabel = new TextLabel(MessageLookup.get("EnterKeyHelp")); //$NON-NLS-1$
		}
		
		return enterKeyHelpLabel;
	}

	public StartButton getEnterKeyButton() {
		if (enterKeyButton == null) {
			enterKeyButton = new StartButton(buttonListener);
			enterKeyButton.setText(MessageLookup.get("EnterRegistrationKey")); //$NON-NLS-1$
			// This icon is 32 wide, while every other button on this screen uses 24.
			enterKeyButton.setIcon(new KeyIcon(com.solvalio.pdf.util.IconSize.scaled(32)));
		}
		
		return enterKeyButton;
	}

	@Override
	protected JPanel getBottomPanel() {
		if (bottomPanel == null) {
			bottomPanel = new JPanel();
			// With the wrap constraint and two column constraints, rows wrap after two cells, so
			// the try button and the link sit side by side. Gap 0 8 means no horizontal gap and 8
			// pixels between rows, and unlike the other sections these values are not scaled.
			bottomPanel.setLayout(new MigLayout("ins 5 0 10 0, gap 0 8, fillx, wrap", "[][]", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			bottomPanel.add(getTryButton(), "alignx center"); //$NON-NLS-1$
			bottomPanel.add(getDifferenceLink(), "alignx center"); //$NON-NLS-1$
		}
		
		return bottomPanel;
	}

	public StartButton getTryButton() {
		if (tryButton == null) {
			tryButton = new StartButton(buttonListener);
			tryButton.setText(MessageLookup.get("TryPDFStudioPro")); //$NON-NLS-1$
			tryButton.setIcon(new ProIcon(com.solvalio.pdf.util.IconSize.scaled(24)));
		}
		
		return tryButton;
	}

	public LinkLabel getDifferenceLink() {
		if (differenceLink == null) {
			// Built through the inherited createLink with a help icon. The trailing 2 is passed to
			// HelpIcon as given.
			differenceLink = createLink(MessageLookup.get("WhatsTheDifference"), new HelpIcon(com.solvalio.pdf.util.IconSize.scaled(24), 2)); //$NON-NLS-1$
		}

		return differenceLink;
	}
}
