/*
 * Shows a dialog with the signer and issuer certificate chains of a signature, each in its own
 * tab. Each chain is drawn as a tree with the last certificate as the root. Selecting a node, or
 * switching tabs, routes through onSelectionChanged into updateDetails, which builds an HTML table
 * for the selected certificate and then refreshes the trust status. The trust button writes the
 * selected certificate into a key store file and registers it with SignatureSettings. The dialog,
 * the two chains and selectedCertificate are shared between these steps. The constructor must run
 * before showCertificates, because it wires the listeners that showCertificates relies on.
 */
package com.solvalio.pdfStudio.certificate;

import com.solvalio.pdf.SignatureSettings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.logging.Logger;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.PSSParameterSpec;
import java.text.DateFormat;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;

public class CertificateController implements ActionListener {
	/**
	 * When true, updateDetails also prints the selected certificate's subject attributes to
	 * standard output through dumpCertificate.
	 */
	private static boolean debugEnabled = false;

	/**
	 * Created once by the constructor; every panel, tree, button and the tabbed pane are reached
	 * through it.
	 */
	private CertificateDialog cd;
	/**
	 * Ordered chains set by showCertificates; a side that was given no certificates keeps null
	 * here, and updateTrustStatus picks one of them by the selected tab.
	 */
	private X509Certificate[] signerChain, issuerChain;

	/**
	 * Both trust buttons share addCertificateCommand, so actionPerformed cannot tell them apart;
	 * trustCertificate acts on selectedCertificate, which follows the visible tab.
	 */
	private static String closeCommand = "ok"; //$NON-NLS-1$
	private static String addCertificateCommand = "addCertificate"; //$NON-NLS-1$

	private ViewerController viewer;
	/**
	 * Set only by onSelectionChanged, and read by updateDetails, trustCertificate and
	 * updateTrustStatus.
	 */
	private X509Certificate selectedCertificate;
	/**
	 * Validity dates use a medium date and a long time in the default locale.
	 */
	private static final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG);
	/**
	 * When null, trustCertificate replaces it with the "pscerts" file in the settings directory on
	 * first use and keeps that file for later calls.
	 */
	private File keyStoreFile = null;

	/**
	 * Build a CertificateController
	 */
	public CertificateController(ViewerController vc, File keyStoreFile) {
		this.keyStoreFile = keyStoreFile;
		viewer = vc;
		// The dialog must exist before initListeners, which fetches its buttons and tabbed pane.
		cd = createDialog();
		initListeners();
	}

	public CertificateController(ViewerController vc) {
		// A null key store file makes trustCertificate fall back to the settings-directory file.
		this(vc, null);
	}

	private CertificateDialog createDialog() {
		return new CertificateDialog();
	}

	private void initListeners() {
		cd.getCloseButton().addActionListener(this);
		cd.getCloseButton().setActionCommand(closeCommand);

		cd.getSignerPanel().getTrustButton().addActionListener(this);
		cd.getSignerPanel().getTrustButton().setActionCommand(addCertificateCommand);

		cd.getIssuerPanel().getTrustButton().addActionListener(this);
		cd.getIssuerPanel().getTrustButton().setActionCommand(addCertificateCommand);

		// A tab switch does not change any tree selection, so the listener re-reads the newly
		// visible panel's tree to keep the details and trust status in step with the tab.
		cd.getTabbedPane().addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				onSelectionChanged();
			}

		});
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Commands are matched as strings; any other command is ignored.
		if (ae.getActionCommand().equals(closeCommand))
			closeDialog();
		else if (ae.getActionCommand().equals(addCertificateCommand))
			trustCertificate();
	}

	public void closeDialog() {
		cd.dispose();
	}

	/**
	 * 
	 * @param signCertificates
	 * @param issuerCertificates
	 */
	public void showCertificates(Certificate[] signCertificates, Certificate[] issuerCertificates) {

		// Each non-empty array is ordered, converted to X509Certificate and loaded into its panel,
		// while a null or empty array removes that panel's tab. If ordering or conversion throws,
		// an error dialog is shown and the dialog is never made visible, although tabs handled
		// before the failure have already been changed.
		try {
			if(signCertificates != null && signCertificates.length > 0) {
				// purportedCerts must be ordered with entity certificate being the first with sub CA certs following.
				Certificate[] orderedCertificates = CertificateUtils.orderChain(signCertificates);
				signerChain = CertificateUtils.toX509Certificates(orderedCertificates);
				populateTree(signerChain, cd.getSignerPanel());
			} else { 
				// Despite the method name, this removes whichever panel is passed, here the signer
				// tab.
				removeIssuerTab(cd.getSignerPanel());
			}
			
			if (issuerCertificates != null && issuerCertificates.length > 0) {
				Certificate[] orderedCertificates = CertificateUtils.orderChain(issuerCertificates);
	
				issuerChain = CertificateUtils.toX509Certificates(orderedCertificates);
				populateTree(issuerChain, cd.getIssuerPanel());
			} else
				removeIssuerTab(cd.getIssuerPanel());
	
			// Packing after any tab removal sizes the dialog to the tabs that remain.
			cd.pack();
			cd.setLocationRelativeTo(cd.getParent());
			cd.setVisible(true);

		} catch (CertificateException e) {
			MessageDialog.showErrorWithException(cd, cd.getTitle(), e.getMessage(), e);
		}
	}

	// removes the tab of the given panel from the tabbed pane
	private void removeIssuerTab(CertificateDialog.CertificatePanel panel) {
		// indexOfComponent returns -1 once the tab is gone, so repeated calls do nothing.
		int index = cd.getTabbedPane().indexOfComponent(panel);
		if (index > -1)
			cd.getTabbedPane().removeTabAt(index);
	}

	/**
	 * Sets the model, expands it fully, then selects row certificates.length - 1. Once every row
	 * is expanded, that row is the deepest node, which holds certificates[0]. The selection fires
	 * onSelectionChanged, which reads the tree of the currently selected tab rather than
	 * necessarily this panel.
	 */
	private void populateTree(X509Certificate[] certificates, CertificateDialog.CertificatePanel panel) {
		panel.getTree().setModel(buildTreeModel(certificates));
		expandAllRows(panel.getTree());
		panel.getTree().addTreeSelectionListener(new TreeSelectionListener() {

			@Override
			public void valueChanged(TreeSelectionEvent e) {
				onSelectionChanged();
			}

		});

		// select the last certificate in the chain, usually the user certificate
		panel.getTree().setSelectionPath(panel.getTree().getPathForRow(certificates.length - 1));
	}

	private void expandAllRows(JTree tree) {
		// getRowCount grows as rows expand, so the loop reaches nodes revealed by earlier
		// expansions; for three certificates the count goes 1, 2, 3, and expanding the leaf row
		// changes nothing.
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}
	}

	private CertificateDialog.CertificatePanel getSelectedPanel() {
		// The cast assumes every tab component is a CertificatePanel.
		return (CertificateDialog.CertificatePanel) cd.getTabbedPane().getSelectedComponent();
	}

	/**
	 * Builds a single path in which each node holds the previous certificate as its only child, so
	 * the last array element is the root and certificates[0] is the leaf. For [entity,
	 * intermediate, root] the tree is root > intermediate > entity. At least one certificate is
	 * required, which showCertificates checks.
	 */
	private CertificateTreeModel buildTreeModel(X509Certificate[] certificates) {
		DefaultMutableTreeNode[] nodes = new DefaultMutableTreeNode[certificates.length];
		nodes[0] = new DefaultMutableTreeNode(certificates[0]);
		for (int x = 1; x < certificates.length; x++) {
			nodes[x] = new DefaultMutableTreeNode(certificates[x]);
			nodes[x].add(nodes[x - 1]);
		}

		return new CertificateTreeModel(nodes[certificates.length - 1], certificates);
	}

	private void updateDetails() {
		// The body font size is derived from a fresh JLabel's default font size through
		// Platform.scaleFontSize.
		int fontPxSize = (int) Platform.scaleFontSize(new JLabel().getFont().getSize(), 8);


		// Builds a two-column HTML table with labels on the left and values on the right. Subject,
		// issuer and error text come from the certificate and are escaped, while other values are
		// appended as they are.
		StringBuffer sb = new StringBuffer();
		sb.append("<html><body style=\"font-family: Sans-serif; font-size:" + fontPxSize + "px;\">"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">"); //$NON-NLS-1$

		appendRow(sb, LabelBundle.PropertyStrings.getString("Version") + ":", Integer.toString(selectedCertificate.getVersion())); //$NON-NLS-1$ //$NON-NLS-2$
		// If re-encoding the certificate for the holder fails, the error is logged and the subject
		// and issuer rows not yet written are left out; the rows after them are still built.
		try {
			appendRow(sb, Localizer.AnnotationStrings.getString("Subject") + ":", escapeHtml(formatName(new JcaX509CertificateHolder(selectedCertificate).getSubject()))); //$NON-NLS-1$ //$NON-NLS-2$
			appendRow(sb, LabelBundle.PropertyStrings.getString("Issuer") + ":", escapeHtml(formatName(new JcaX509CertificateHolder(selectedCertificate).getIssuer()))); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (CertificateEncodingException e) {
			Logger.log(e);
		}
		// new BigInteger(1, ...) reads the serial's two's-complement bytes as unsigned and prints
		// them in upper-case hex; for example, serial 255 gives bytes 00 FF and is shown as "FF".
		appendRow(sb, LabelBundle.PropertyStrings.getString("SerialNumber") + ":", //$NON-NLS-1$ //$NON-NLS-2$
				new BigInteger(1, selectedCertificate.getSerialNumber().toByteArray()).toString(16).toUpperCase());
		appendRow(sb, LabelBundle.PropertyStrings.getString("ValidFrom") + ":", //$NON-NLS-1$ //$NON-NLS-2$
				dateFormat.format(selectedCertificate.getNotBefore()));
		appendRow(sb, LabelBundle.PropertyStrings.getString("ValidUntil") + ":", //$NON-NLS-1$ //$NON-NLS-2$
				dateFormat.format(selectedCertificate.getNotAfter()));
		appendRow(sb, LabelBundle.PropertyStrings.getString("PublicKey") + ":", selectedCertificate.getPublicKey().getAlgorithm() //$NON-NLS-1$ //$NON-NLS-2$
				+ " (" + CertificateUtils.getKeySize(selectedCertificate.getPublicKey()) + " bits)"); //$NON-NLS-1$ //$NON-NLS-2$

		// The non-breaking spaces after this label widen the label column for every row.
		appendRow(sb, LabelBundle.PropertyStrings.getString("SignatureAlgorithm") + ":&nbsp&nbsp&nbsp&nbsp", selectedCertificate.getSigAlgName()); //$NON-NLS-1$ //$NON-NLS-2$
		// check if if RSASSA-PSS and provide digest algorithm used in signature
		if(ColorUtil.isEqual(selectedCertificate.getSigAlgName(), "RSASSA-PSS")) { //$NON-NLS-1$
			try {
				AlgorithmParameters algorithmParameters = AlgorithmParameters.getInstance(selectedCertificate.getSigAlgName());
				algorithmParameters.init(selectedCertificate.getSigAlgParams());
				
				appendRow(sb, Localizer.AnnotationStrings.getString("HashAlgorithm") + ":", algorithmParameters.getParameterSpec(PSSParameterSpec.class).getDigestAlgorithm());
			} catch (NoSuchAlgorithmException | IOException | InvalidParameterSpecException e) {
				Logger.log(e);
			}			
		}

		// Despite its name, this holds the certificate's DER encoding;
		// CertificateUtils.fingerprint does the hashing. If encoding fails, both fingerprint rows
		// show the error in red instead.
		byte[] digest = null;
		try {
			digest = selectedCertificate.getEncoded();
		} catch (CertificateEncodingException e) {
			String txt = "<font color=Red>" + escapeHtml(e.getMessage()) + "</font>"; //$NON-NLS-1$ //$NON-NLS-2$
			appendRow(sb, LabelBundle.PropertyStrings.getString("FingerprintMD5") + ":", txt); //$NON-NLS-1$ //$NON-NLS-2$
			appendRow(sb, LabelBundle.PropertyStrings.getString("FingerprintSHA1") + ":", txt); //$NON-NLS-1$ //$NON-NLS-2$				
		}
		if (digest != null) {
			appendRow(sb, LabelBundle.PropertyStrings.getString("FingerprintMD5") + ":", CertificateUtils.fingerprint(digest, "MD5")); //$NON-NLS-1$ //$NON-NLS-2$
			appendRow(sb, LabelBundle.PropertyStrings.getString("FingerprintSHA1") + ":", CertificateUtils.fingerprint(digest, "SHA1")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		sb.append("</table></body></html>"); //$NON-NLS-1$
		// Writes into the currently selected tab's details pane, not necessarily the panel whose
		// tree fired.
		getSelectedPanel().getDetailsPane().setText(sb.toString());

		if (debugEnabled)
			dumpCertificate(selectedCertificate);

		// The reset is queued on the event thread so it runs after the layout that setText
		// triggers; otherwise the scroll position could be changed again afterwards.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				getSelectedPanel().getScrollPane().getHorizontalScrollBar().setValue(0);
			}

		});

		// Trust status is refreshed every time the details are rebuilt, so it always refers to
		// selectedCertificate.
		updateTrustStatus();
	}

	/**
	 * Debug output that prints each subject attribute two ways. The plain variable holds all
	 * values of that type joined by joinRdnValues, and the "Old" variable holds only the first
	 * value of the first matching RDN. An encoding failure prints the stack trace and leaves every
	 * field null.
	 */
	private static void dumpCertificate(X509Certificate cert) {

		String signerName = null;
		String signerNameOld = null;
		String commonName = null;
		String commonNameOld = null;
		String orgUnit = null;
		String orgUnitOld = null;
		String orgName = null;
		String orgNameOld = null;
		String local = null;
		String localOld = null;
		String state = null;
		String stateOld = null;
		String country = null;
		String countryOld = null;
		String email = null;
		String emailOld = null;

		try {
			X500Name name = new JcaX509CertificateHolder(cert).getSubject();
			
			RDN[] paCN = name.getRDNs(BCStyle.CN);
			if (paCN != null && paCN.length > 0) {
				signerName = joinRdnValues(paCN, BCStyle.CN);
				commonName = signerName;
				
				signerNameOld = IETFUtils.valueToString(paCN[0].getFirst().getValue());
				commonNameOld = signerNameOld;
			}
			
			RDN[] apOU = name.getRDNs(BCStyle.OU);
			if (apOU != null && apOU.length > 0) {
				orgUnit = joinRdnValues(apOU, BCStyle.OU);
				orgUnitOld = IETFUtils.valueToString(apOU[0].getFirst().getValue());
			}
			
			RDN[] apOrg = name.getRDNs(BCStyle.O);
			if (apOrg != null && apOrg.length > 0) {
				orgName = joinRdnValues(apOrg, BCStyle.O);
				orgNameOld = IETFUtils.valueToString(apOrg[0].getFirst().getValue());
			}
			
			RDN[] apLocal = name.getRDNs(BCStyle.L);
			if (apLocal != null && apLocal.length > 0) {
				local = joinRdnValues(apLocal, BCStyle.L);
				localOld = IETFUtils.valueToString(apLocal[0].getFirst().getValue());
			}
			
			RDN[] apState = name.getRDNs(BCStyle.ST);
			if (apState != null && apState.length > 0) {
				state = joinRdnValues(apState, BCStyle.ST);
				stateOld = IETFUtils.valueToString(apState[0].getFirst().getValue());
			}
			
			RDN[] apCountry = name.getRDNs(BCStyle.C);
			if (apCountry != null && apCountry.length > 0) {
				country = joinRdnValues(apCountry, BCStyle.C);
				countryOld = IETFUtils.valueToString(apCountry[0].getFirst().getValue());
			}
			
			RDN[] apEmail = name.getRDNs(BCStyle.E);
			if (apEmail != null && apEmail.length > 0) {
				email = joinRdnValues(apEmail, BCStyle.E);
				emailOld = IETFUtils.valueToString(apEmail[0].getFirst().getValue());
			}
		} catch (CertificateEncodingException e1) {
			e1.printStackTrace();
		}

		
		System.out.println("*******************************"); //$NON-NLS-1$
		System.out.println("signerName = " + signerName); //$NON-NLS-1$
		System.out.println("commonName = " + commonName); //$NON-NLS-1$
		System.out.println("orgUnit = " + orgUnit); //$NON-NLS-1$
		System.out.println("orgName = " + orgName); //$NON-NLS-1$
		System.out.println("local = " + local); //$NON-NLS-1$
		System.out.println("state = " + state); //$NON-NLS-1$
		System.out.println("country = " + country); //$NON-NLS-1$
		System.out.println("email = " + email); //$NON-NLS-1$

		System.out.println("*******************************"); //$NON-NLS-1$
		System.out.println("signerNameOld = " + signerNameOld); //$NON-NLS-1$
		System.out.println("commonNameOld = " + commonNameOld); //$NON-NLS-1$
		System.out.println("orgUnitOld = " + orgUnitOld); //$NON-NLS-1$
		System.out.println("orgNameOld = " + orgNameOld); //$NON-NLS-1$
		System.out.println("localOld = " + localOld); //$NON-NLS-1$
		System.out.println("stateOld = " + stateOld); //$NON-NLS-1$
		System.out.println("countryOld = " + countryOld); //$NON-NLS-1$
		System.out.println("emailOld = " + emailOld); //$NON-NLS-1$
	}

	/**
	 * Null passes through unchanged. The five HTML-special characters become entities; for
	 * example, "A&B <x>" becomes "A&amp;B &lt;x&gt;".
	 */
	private static String escapeHtml(String text) {
		if (text == null)
			return null;
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': out.append("&lt;"); break; //$NON-NLS-1$
			case '>': out.append("&gt;"); break; //$NON-NLS-1$
			case '&': out.append("&amp;"); break; //$NON-NLS-1$
			case '"': out.append("&quot;"); break; //$NON-NLS-1$
			case '\'': out.append("&#39;"); break; //$NON-NLS-1$
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Values are appended without escaping, so callers escape any text taken from the certificate.
	 * nowrap keeps each cell on one line, which is why a horizontal scroll bar can appear.
	 */
	private void appendRow(StringBuffer sb, String propertyName, String value) {
		sb.append("<tr><td nowrap>"); //$NON-NLS-1$
		sb.append(propertyName);
		sb.append("</td><td nowrap>"); //$NON-NLS-1$
		sb.append(value);
		sb.append("</td></tr>"); //$NON-NLS-1$
	}

	/**
	 * Loads the key store, adds selectedCertificate, writes the file with the preference password,
	 * registers the certificate with SignatureSettings, releases the viewer's documents and
	 * refreshes the status. Any exception shows an error dialog titled with the trust label, and
	 * steps completed before the failure, such as the file write, stay done.
	 */
	private void trustCertificate() {
		try {
			if (keyStoreFile == null) {
				keyStoreFile = new File(AppSettings.settingsDir, "pscerts"); //$NON-NLS-1$
			}

			//Retrieve trusted certificate store
			KeyStore ks = CertificateUtils.loadKeyStore(keyStoreFile);
			// The entry alias comes from CertificateUtils.uniqueAlias, given the base "cert_alias"
			// and the loaded store.
			ks.setCertificateEntry(CertificateUtils.uniqueAlias("cert_alias", ks), selectedCertificate); //$NON-NLS-1$

			// Save pscerts file
			char[] exportPwd = AppPreferences.userCertStorePassword;
			KeyStoreWriter.write(ks, keyStoreFile, exportPwd);
			
			// Update SignatureSettings trust certs
			SignatureSettings.addX509Certificate(CertificateUtils.convertCertificate(selectedCertificate));
			
			// update viewer to update the certs and trust status
			viewer.releaseDocuments();

			// Re-evaluating trust lets the icon, the text and the button visibility reflect the
			// newly added certificate.
			updateTrustStatus();
		} catch (Exception e1) {
			MessageDialog.showErrorWithException(cd, LabelBundle.PropertyStrings.getString("TrustCertificate"), e1.getMessage(), e1); //$NON-NLS-1$
		}
	}

	/**
	 * The chain is chosen by comparing the selected tab with each panel. If neither matches, null
	 * is passed to CertificateUtils.isTrusted. The trust button is hidden once the certificate
	 * counts as trusted.
	 */
	private void updateTrustStatus() {
		X509Certificate[] chain = null;
		if (cd.getTabbedPane().getSelectedComponent().equals(cd.getSignerPanel())) {
			chain = signerChain;
		} else if (cd.getTabbedPane().getSelectedComponent().equals(cd.getIssuerPanel())) {
			chain = issuerChain;
		}

		boolean signingCertTrusted = CertificateUtils.isTrusted(selectedCertificate, chain);
		getSelectedPanel().getStatusLabel().setIcon(createStatusIcon(signingCertTrusted));
		getSelectedPanel().getStatusLabel().setText(trustStatusText(signingCertTrusted));
		getSelectedPanel().getTrustButton().setVisible(!signingCertTrusted);
		getSelectedPanel().getTree().repaint();
	}

	private ImageIcon createStatusIcon(boolean certificateTrusted) {
		// Draws a new 25x25 transparent icon on each call with a 5-pixel round stroke: a green
		// check through (2,12), (8,18) and (22,4) when trusted, otherwise a red cross between the
		// corners at 2 and 20.
		BufferedImage bufferedImage = new BufferedImage(25, 25, BufferedImage.TYPE_INT_ARGB);
		Graphics2D gfx = (Graphics2D) bufferedImage.getGraphics();
		gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		gfx.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		gfx.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		gfx.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		gfx.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		gfx.setStroke(new BasicStroke(5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		if (certificateTrusted) {
			gfx.setColor(Color.green.darker());
			gfx.drawLine(2, 12, 8, 18);
			gfx.drawLine(8, 18, 22, 4);
		} else {
			gfx.setColor(Color.red.darker());
			gfx.drawLine(2, 2, 20, 20);
			gfx.drawLine(2, 20, 20, 2);
		}

		return new ImageIcon(bufferedImage);
	}

	private String trustStatusText(boolean trusted) {
		if (trusted)
			return LabelBundle.PropertyStrings.getString("CertificateTrusted"); //$NON-NLS-1$
		else
			return LabelBundle.PropertyStrings.getString("CertificateNotTrusted"); //$NON-NLS-1$
	}

	private void onSelectionChanged() {
		// The selection can be empty, for example after switching to a tab whose tree has nothing
		// selected; the details then stay as they were. The cast holds because buildTreeModel puts
		// an X509Certificate in every node.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) getSelectedPanel().getTree().getLastSelectedPathComponent();
		if (node != null) {
			selectedCertificate = (X509Certificate) node.getUserObject();
			updateDetails();
		}

	}

	/**
	 * Keeps the chain array alongside the nodes; getCertificates returns that same array
	 * reference.
	 */
	class CertificateTreeModel extends DefaultTreeModel {

		X509Certificate[] chainCertificates;

		public CertificateTreeModel(TreeNode root, X509Certificate[] certificates) {
			super(root);
			chainCertificates = certificates;
		}

		public X509Certificate[] getCertificates() {
			return chainCertificates;
		}
	}

	/**
	 * Builds a comma separated distinguished name from the common attributes of the name.
	 */
	private String formatName(X500Name name) {
		// Attributes are always emitted in the order CN, OU, O, L, ST, C, EMAILADDRESS, whatever
		// their order in the name, and any other attribute types are omitted. Several values of
		// one type are joined with ", ". A name with none of these types gives an empty string.
		StringBuffer sb = new StringBuffer();
		
		
		RDN[] paCN = name.getRDNs(BCStyle.CN);
		if (paCN != null && paCN.length > 0) {
			String value = joinRdnValues(paCN, BCStyle.CN);
			sb.append("CN=" + value + ", ");   //$NON-NLS-1$ //$NON-NLS-2$
		}

		RDN[] apOrgUnit = name.getRDNs(BCStyle.OU);
		if (apOrgUnit != null && apOrgUnit.length > 0) {
			String value = joinRdnValues(apOrgUnit, BCStyle.OU);
			sb.append("OU=" + value + ", ");   //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		RDN[] apOrgName = name.getRDNs(BCStyle.O);
		if (apOrgName != null && apOrgName.length > 0) {
			String value = joinRdnValues(apOrgName, BCStyle.O);
			sb.append("O=" + value + ", ");   //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		RDN[] apLocality = name.getRDNs(BCStyle.L);
		if (apLocality != null && apLocality.length > 0) {
			String value = joinRdnValues(apLocality, BCStyle.L);
			sb.append("L=" + value + ", ");  //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		RDN[] apState = name.getRDNs(BCStyle.ST);
		if (apState != null && apState.length > 0) {
			String value = joinRdnValues(apState, BCStyle.ST);
			sb.append("ST=" + value + ", "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		RDN[] apCountry = name.getRDNs(BCStyle.C);
		if (apCountry != null && apCountry.length > 0) {
			String value = joinRdnValues(apCountry, BCStyle.C);
			sb.append("C=" + value + ", ");  //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		RDN[] apEmailAddress = name.getRDNs(BCStyle.E);
		if (apEmailAddress != null && apEmailAddress.length > 0) {
			String value = joinRdnValues(apEmailAddress, BCStyle.E);
			sb.append("EMAILADDRESS=" + value + ", ");   //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// Drops the separator left by the last appended attribute; for example, "CN=Test, C=US, "
		// becomes "CN=Test, C=US".
		if (sb.toString().endsWith(", ")) //$NON-NLS-1$      
			return sb.substring(0, sb.length() - 2);
		else
			return sb.toString();
	}

	
	/**
	 * Scans every attribute of every RDN, so values inside multi-valued RDNs are found too.
	 * Matching values are joined with ", "; for example, two OU RDNs "Sales" and "East" give
	 * "Sales, East". Returns null when nothing matches.
	 */
	private static String joinRdnValues(RDN[] rdns, ASN1ObjectIdentifier oid) {
		StringBuffer sb = new StringBuffer();
		
		// cycle through RDN to look for OID and join if multiple entry of OID value exist
		for(int r = 0; r < rdns.length; r++) {
			
			AttributeTypeAndValue[] atavs = rdns[r].getTypesAndValues();
			
			if(atavs != null) {
			
				for(int y = 0; y < atavs.length; y++) {
					
					if(oid.equals(atavs[y].getType())) {
						
						ASN1Encodable value = atavs[y].getValue();
						// ASN1String values use their own string form, and any other encoding is
						// rendered by IETFUtils.valueToString.
						if(value instanceof ASN1String)
							sb.append((sb.length() > 0?", ":"") + ((ASN1String)value).toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						else
							sb.append((sb.length() > 0?", ":"") + IETFUtils.valueToString(atavs[y].getValue())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						
					}
				}
			}
		}
		
		
		if(sb.length() > 0)
			return sb.toString();
		else
			return null;
	}
}
