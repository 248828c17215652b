package com.solvalio.pdfStudioViewer.options;

import com.solvalio.pdfStudio.gui.conversion.DigitalIdPanel;
import com.solvalio.pdfStudio.gui.conversion.PreferencesPanelBase;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

/**
 * The digital IDs page of the options: whether the operating system's personal certificates are
 * offered as digital IDs for signing, and the user's own digital IDs (PKCS#12 files, listed by display
 * name). The dialog asks digitalIdsChanged after a save, so that open
 * documents are checked again.
 */
public class DigitalIdsOptionsPanel extends PreferencesPanelBase {

	private final DigitalIdPanel widgets;
	private final DefaultTableModel ids;
	private boolean changed;

	public DigitalIdsOptionsPanel(PreferencesDialog2 dlg, ViewerController controller) {
		super(dlg, controller);
		widgets = (DigitalIdPanel) dlg.getDigitalIdsPanel();
		ids = (DefaultTableModel) widgets.getDigitalIdList().getModel();
		ids.setColumnIdentifiers(new Object[] { LabelBundle.lookup.getString("DisplayName"), Localizer.bundle.getString("File") }); //$NON-NLS-1$ //$NON-NLS-2$
		widgets.getAddIdButton().addActionListener(e -> addId());
		widgets.getRemoveIdButton().addActionListener(e -> {
			if (widgets.getDigitalIdList().getSelectedRow() >= 0) {
				ids.removeRow(widgets.getDigitalIdList().getSelectedRow());
			}
		});
		widgets.getChangeDisplayNameButton().addActionListener(e -> {
			int row = widgets.getDigitalIdList().getSelectedRow();
			if (row >= 0) {
				Object name = JOptionPane.showInputDialog(widgets, LabelBundle.lookup.getString("DisplayName"), //$NON-NLS-1$
						LabelBundle.lookup.getString("ChangeDisplayName"), JOptionPane.PLAIN_MESSAGE, null, null, ids.getValueAt(row, 0)); //$NON-NLS-1$
				if (name != null && !name.toString().trim().isEmpty()) {
					ids.setValueAt(name.toString().trim(), row, 0);
				}
			}
		});
	}

	/**
	 * Asks for a PKCS#12 file and its password and lists it, named by its certificate's common name.
	 * The password only proves the file opens; it is asked again when signing.
	 */
	private void addId() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("PKCS#12 (*.pfx, *.p12)", "pfx", "p12")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (chooser.showOpenDialog(widgets) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		JPasswordField password = new JPasswordField(20);
		if (JOptionPane.showConfirmDialog(widgets, password, Localizer.AnnotationStrings.getString("Password"), //$NON-NLS-1$
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return;
		}
		try (InputStream in = new FileInputStream(file)) {
			KeyStore keyStore = KeyStore.getInstance("PKCS12"); //$NON-NLS-1$
			keyStore.load(in, password.getPassword());
			for (String alias : Collections.list(keyStore.aliases())) {
				if (keyStore.isKeyEntry(alias)) {
					String name = alias;
					for (Rdn rdn : new LdapName(((X509Certificate) keyStore.getCertificate(alias)).getSubjectX500Principal().getName()).getRdns()) {
						if ("CN".equalsIgnoreCase(rdn.getType())) { //$NON-NLS-1$
							name = rdn.getValue().toString();
						}
					}
					ids.addRow(new Object[] { name, file.getAbsolutePath() });
					return;
				}
			}
			MessageDialog.showWarning(widgets, "The digital ID holds no private key."); //$NON-NLS-1$
		} catch (Exception e) {
			MessageDialog.showErrorWithException(widgets, LabelBundle.lookup.getString("MyDigitalIDs"), e.getMessage(), e); //$NON-NLS-1$
		}
	}

	@Override
	public void loadSettings() {
		widgets.getPersonalCertCheckBox().setSelected(getPreferences().isOsIdsEnabled());
		ids.setRowCount(0);
		for (String[] id : getPreferences().getDigitalIds()) {
			ids.addRow(new Object[] { id[1], id[0] });
		}
	}

	@Override
	public void saveSettings() {
		changed = false;
		if (!loaded) {
			return;
		}
		if (getPreferences().isOsIdsEnabled() != widgets.getPersonalCertCheckBox().isSelected()) {
			getPreferences().setOsIdsEnabled(widgets.getPersonalCertCheckBox().isSelected());
			changed = true;
		}
		List<String[]> list = new ArrayList<>();
		for (int row = 0; row < ids.getRowCount(); row++) {
			list.add(new String[] { (String) ids.getValueAt(row, 1), (String) ids.getValueAt(row, 0) });
		}
		if (!Arrays.deepEquals(list.toArray(), getPreferences().getDigitalIds().toArray())) {
			getPreferences().getDigitalIds().clear();
			getPreferences().getDigitalIds().addAll(list);
			changed = true;
		}
	}

	/**
	 * Whether the last save changed which digital IDs are offered.
	 */
	public boolean digitalIdsChanged() {
		return changed;
	}
}
