package com.solvalio.pdfStudioViewer.options;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.SignatureSettings;
import com.solvalio.pdfStudio.certificate.CertificateTable;
import com.solvalio.pdfStudio.certificate.CertificateUtils;
import com.solvalio.pdfStudio.certificate.KeyStoreWriter;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdfStudio.gui.conversion.PreferencesPanelBase;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

/**
 * The trusted certificates page of the options: whether the certificates the operating system
 * trusts are trusted when signatures are checked, and the user's own trusted certificates, kept
 * in the pscerts store of the settings folder. Certificates imported from files are added to the
 * store and trusted when the page is saved. The dialog asks certificatesChanged after a save, so
 * that open documents are checked again.
 */
public class TrustedCertificatesOptionsPanel extends PreferencesPanelBase {

	private final JCheckBox osCertificatesBox = new JCheckBox(LabelBundle.lookup.getString("TrustedCertificates") + ": " + "Operating System"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private final CertificateTable certificateTable = new CertificateTable();
	private final JButton importButton = new JButton(LabelBundle.lookup.getString("Import") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
	// the certificates the table shows, in its row order, and those imported since the last save
	private final List<X509Certificate> certificates = new ArrayList<X509Certificate>();
	private final List<X509Certificate> imported = new ArrayList<X509Certificate>();
	private boolean changed;

	public TrustedCertificatesOptionsPanel(PreferencesDialog2 dlg, ViewerController controller) {
		super(dlg, controller);
		certificateTable.setModel(new DefaultTableModel(new Object[] { Messages.bundle.getString("Name"), //$NON-NLS-1$
				LabelBundle.lookup.getString("Issuer"), LabelBundle.lookup.getString("ValidUntil") }, 0) { //$NON-NLS-1$ //$NON-NLS-2$
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		dlg.getCertificatesPanel().add(osCertificatesBox);
		dlg.getCertificatesPanel().add(new JScrollPane(certificateTable), "growx, h 200!"); //$NON-NLS-1$
		dlg.getCertificatesPanel().add(importButton);
		importButton.addActionListener(e -> importCertificates());
	}

	private static File storeFile() {
		return new File(AppSettings.settingsDir, AppPreferences.pscertsFolder);
	}

	@Override
	public void loadSettings() {
		osCertificatesBox.setSelected(getPreferences().isOsCertificates());
		certificates.clear();
		imported.clear();
		((DefaultTableModel) certificateTable.getModel()).setRowCount(0);
		try {
			KeyStore store = CertificateUtils.loadKeyStore(storeFile());
			for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements();) {
				Certificate cert = store.getCertificate(aliases.nextElement());
				if (cert instanceof X509Certificate) {
					addRow((X509Certificate) cert);
				}
			}
		} catch (Exception e) {
			com.solvalio.logging.Logger.log(e);
		}
	}

	private void addRow(X509Certificate cert) {
		certificates.add(cert);
		((DefaultTableModel) certificateTable.getModel()).addRow(new Object[] { commonName(cert.getSubjectX500Principal().getName()),
				commonName(cert.getIssuerX500Principal().getName()), DateFormat.getDateInstance().format(cert.getNotAfter()) });
	}

	private static String commonName(String name) {
		try {
			for (Rdn rdn : new LdapName(name).getRdns()) {
				if ("CN".equalsIgnoreCase(rdn.getType())) { //$NON-NLS-1$
					return rdn.getValue().toString();
				}
			}
		} catch (Exception e) {
		}
		return name;
	}

	/**
	 * Reads the certificates of the file chosen (DER or PEM, one certificate or a PKCS#7 bundle)
	 * into the table; they are stored and trusted when the page is saved.
	 */
	private void importCertificates() {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(LabelBundle.lookup.getString("Import")); //$NON-NLS-1$
		chooser.setFileFilter(new FileNameExtensionFilter(LabelBundle.lookup.getString("TrustedCertificates") + " (*.cer, *.crt, *.pem, *.der, *.p7b, *.p7c)", //$NON-NLS-1$ //$NON-NLS-2$
				"cer", "crt", "pem", "der", "p7b", "p7c")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		if (chooser.showOpenDialog(dialog) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		try (InputStream in = new FileInputStream(chooser.getSelectedFile())) {
			for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(in)) { //$NON-NLS-1$
				if (cert instanceof X509Certificate && !certificates.contains(cert)) {
					addRow((X509Certificate) cert);
					imported.add((X509Certificate) cert);
				}
			}
		} catch (Exception e) {
			MessageDialog.showErrorWithException(dialog, LabelBundle.lookup.getString("TrustCertificate"), e.getMessage(), e); //$NON-NLS-1$
		}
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
		if (!imported.isEmpty()) {
			try {
				KeyStore store = CertificateUtils.loadKeyStore(storeFile());
				for (X509Certificate cert : imported) {
					store.setCertificateEntry(CertificateUtils.uniqueAlias("cert_alias", store), cert); //$NON-NLS-1$
				}
				KeyStoreWriter.write(store, storeFile(), AppPreferences.userCertStorePassword);
				for (X509Certificate cert : imported) {
					SignatureSettings.addX509Certificate(cert);
				}
				imported.clear();
				changed = true;
			} catch (Exception e) {
				MessageDialog.showErrorWithException(dialog, LabelBundle.lookup.getString("TrustCertificate"), e.getMessage(), e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Whether the last save changed which certificates are trusted.
	 */
	public boolean certificatesChanged() {
		return changed;
	}
}
