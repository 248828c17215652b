package com.solvalio.pdfStudioViewer.options;

import com.solvalio.pdfStudio.gui.conversion.PreferencesPanelBase;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import javax.swing.JCheckBox;

/**
 * The trusted certificates page of the options: whether the certificates the operating system
 * trusts are trusted when signatures are checked. The dialog asks certificatesChanged after a
 * save, so that open documents are checked again.
 */
public class TrustedCertificatesOptionsPanel extends PreferencesPanelBase {

	private final JCheckBox osCertificatesBox = new JCheckBox(LabelBundle.lookup.getString("TrustedCertificates") + ": " + "Operating System"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private boolean changed;

	public TrustedCertificatesOptionsPanel(PreferencesDialog2 dlg, ViewerController controller) {
		super(dlg, controller);
		dlg.getCertificatesPanel().add(osCertificatesBox);
	}

	@Override
	public void loadSettings() {
		osCertificatesBox.setSelected(getPreferences().isOsCertificates());
	}

	@Override
	public void saveSettings() {
		changed = false;
		if (!loaded) {
			return;
		}
		if (getPreferences().isOsCertificates() != osCertificatesBox.isSelected()) {
			getPreferences().setOsCertificates(osCertificatesBox.isSelected());
			changed = true;
		}
	}

	/**
	 * Whether the last save changed which certificates are trusted.
	 */
	public boolean certificatesChanged() {
		return changed;
	}
}
