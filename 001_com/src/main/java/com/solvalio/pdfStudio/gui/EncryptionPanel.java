package com.solvalio.pdfStudio.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.solvalio.pdfStudio.util.LabelBundle;

import net.miginfocom.swing.MigLayout;

/**
 * Combo box and a info label to allow selection of the encryption strength of the document.
 */
public class EncryptionPanel extends JPanel implements ItemListener {

	public static final String ACROBAT_5_LABEL = "Acrobat 5+"; //$NON-NLS-1$
	public static final String ACROBAT_7_LABEL = "Acrobat 7+"; //$NON-NLS-1$
	public static final String ACROBAT_X_LABEL = "Acrobat X+"; //$NON-NLS-1$

	public static final String RC4 = "RC4";
	public static final String AES_128 = "128 AES";
	public static final String AES_256 = "256 AES";
	public static final String AES_256_MAC = "256 AES with PDF MAC";

	private JComboBox encryptionCombo = null;

	private JLabel versionLabel = null;

	/**
	 * Builds the panel, optionally with a border and descriptive labels.
	 */
	public EncryptionPanel(boolean showLabels) {
		setLayout(new MigLayout("ins 0")); //$NON-NLS-1$
		if (showLabels) {
			setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("Compatibility"))); //$NON-NLS-1$
			add(new JLabel(LabelBundle.lookup.getString("Encryption") + ": "), null); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Widened 5 pixels past its preferred size, with a 10 pixel gap before the version label.
		add(getEncryptionCombo(), "w pref+5, gapright 10"); //$NON-NLS-1$
		if (showLabels)
			add(new JLabel(LabelBundle.lookup.getString("Compatibility") + ": ")); //$NON-NLS-1$ //$NON-NLS-2$
		add(getVersionLabel(), null);
		initialize();
	}

	/**
	 * Fills the encryption combo and selects the default entry.
	 */
	private void initialize() {
		// The first item added becomes the selection before the listener exists, so no event fires
		// for RC4.
		getEncryptionCombo().addItem(RC4);
		getEncryptionCombo().addItem(AES_128);
		getEncryptionCombo().addItem(AES_256);
		getEncryptionCombo().addItem(AES_256_MAC);
		getEncryptionCombo().addItemListener(this);
		// Default is 128 AES. With the listener already attached, this selection change also
		// updates the label.
		getEncryptionCombo().setSelectedIndex(1);
		// Sets the label even if no selection event fired.
		updateVersionLabel();
	}

	/**
	 * This method initializes encryptionCombo
	 * 
	 * @return javax.swing.JComboBox
	 */
	public JComboBox getEncryptionCombo() {
		if (encryptionCombo == null) {
			encryptionCombo = new JComboBox();
		}
		return encryptionCombo;
	}

	/**
	 * This method initializes versionLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	public JLabel getVersionLabel() {
		if (versionLabel == null) {
			versionLabel = new JLabel();
		}
		return versionLabel;
	}

	/**
	 * The label that names the viewers able to open the chosen encryption, as getVersionLabel.
	 */
	public JLabel getCompatibilityLabel() {
		return getVersionLabel();
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == getEncryptionCombo()) {
			updateVersionLabel();
		}
	}

	/**
	 * Sets the version label based off the encryption combo box.
	 */
	private void updateVersionLabel() {
		// Never null here, since initialize always fills the combo. RC4 maps to Acrobat 5+, both
		// 256 options to Acrobat X+, and anything else to Acrobat 7+.
		if (getEncryptionCombo().getSelectedItem().equals(RC4)) {
			getVersionLabel().setText(ACROBAT_5_LABEL);
		} else {
			if (getEncryptionCombo().getSelectedItem().equals(AES_256) || getEncryptionCombo().getSelectedItem().equals(AES_256_MAC)) {
				getVersionLabel().setText(ACROBAT_X_LABEL);
			} else {
				getVersionLabel().setText(ACROBAT_7_LABEL);
			}
		}
	}
}
