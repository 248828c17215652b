/*
 * Runs the license registration window. It offers online activation by key, import of a saved
 * license file, writing of an offline request file and contact with support. openDialog builds the
 * RegistrationForm, wires its buttons and info pane to this object and prefills user and machine
 * details. When an already restricted product has a stored key, it also prefills that key and the
 * nickname, and then shows the form before returning result. registerLicense and importLicense set
 * result to 0 only after a license token has been applied. The message field is shared:
 * showMessage puts it into the info pane, and registerLicense fills it with errors or the
 * activation name. reason travels with the registration request.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.settings.ActionSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.common.EmailValidator;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.AccountSession;
import com.solvalio.pdfStudio.LicenseFiles;
import com.solvalio.pdfStudio.AuthException;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.MessageFormat;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

public class RegistrationDialog extends CopyrightPanelBase implements ActionListener, HyperlinkListener {
	private static final String REGISTER_CMD = "Register", IMPORT_CMD = "Import", GENERATE_CMD = "Generate", CLOSE_CMD = "Close", SEND_EMAIL_CMD = "Send Email";
	private RegistrationForm form;
	private StudioApp licenses;
	private JFrame owner;
	
	/**
	 * Stays -1 until a license token is applied; every failure path sets it back to -1.
	 */
	private int result = -1;
	private String message = null;
	/**
	 * Set to SilentReregFailed when a message is passed in, and to Reactivation only if still
	 * empty for a restricted product with a stored key. registerLicense may rewrite it to name the
	 * old key.
	 */
	private String reason = ""; // Registration reason
	private final String SUPPORT_EMAIL = "support@vendor.example";
	
	/**
	 * Default Constructor
	 * @param licenses 
	 * @param owner to block
	 */
	public RegistrationDialog(StudioApp licenses, JFrame owner) {
		this.licenses = licenses;
		this.owner = owner;
	}
	
	/**
	 * This constructor takes a message to show when re-registering
	 * @param licenses 
	 */
	public RegistrationDialog(StudioApp licenses, JFrame owner, String message) {
		this(licenses, owner);
		this.message = message;
	}
	
	/**
	 * Opens the dialog
	 * @return the registration result
	 */
	public int openDialog() {
		form = new RegistrationForm(owner);
		form.getRegisterButton().addActionListener(this);
		form.getRegisterButton().setActionCommand(REGISTER_CMD);
		form.getCloseButton().addActionListener(this);
		form.getCloseButton().setActionCommand(CLOSE_CMD);
		
		form.getGenerateButton().addActionListener(this);
		form.getGenerateButton().setActionCommand(GENERATE_CMD);
		form.getImportButton().addActionListener(this);
		form.getImportButton().setActionCommand(IMPORT_CMD);
		
		form.getEmailButton().addListener(this);
		form.getEmailButton().setCommand(SEND_EMAIL_CMD);
		
		form.getInfoPane().addHyperlinkListener(this);

		form.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				form.dispose();
			}
		});
		
		// Builds the user name, the host name when it can be resolved and the system info into one
		// string. The same text goes into both the user and machine fields.
		String debug = System.getProperty("user.name") + ", ";
		try {
			debug += InetAddress.getLocalHost().getHostName() + ", ";
		} catch (UnknownHostException e) {
			// No hostname then
		}
		
		debug += Platform.getSystemInfo();
		
		form.getUserInfoField().setText(debug);
		form.getMachineInfoField().setText(debug);
		
		if (message != null) {
			form.getReregLabel().setVisible(true);
			form.getReregMessage().setVisible(true);
			showMessage(null);
			
			reason = "SilentReregFailed";
		}
		
		// Restricted with a stored product code means reactivation: the key is prefilled and the
		// title gets a suffix. For editions starting with O, the message is replaced with the
		// re-register text. The nickname comes from the license file, and any failure to read it
		// leaves the field blank.
		if (licenses.settings().getProductCode() != null && StudioApp.isRestricted()) {			
			form.getKeyField().setText(licenses.settings().getProductCode());
			form.setTitle(form.getTitle() + " - " + LabelBundle.lookup.getString("Reactivation"));
			
			if (ColorUtil.isEmpty(reason))
				reason = "Reactivation";
			
			// Already restricted - reregistering
			if (licenses.settings().getProductEdition().startsWith("O")) {
				message = LabelBundle.lookup.getString("POReregister");
				showMessage(null);
			}
			
			try {
				ActionSettings settings = LicenseFiles.readSettings(LicenseFiles.getLicensePath());
				form.getNickNameField().setText(settings.get("NickName"));
			} catch (Exception e) {
				//	Cant find the license.
			}
		}
		
		form.pack();
		form.setLocationRelativeTo(owner);
		form.setVisible(true);
		
		return result;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getActionCommand() == REGISTER_CMD) {
			// Register needs key, nickname, name and a valid email. For user names root or admin a
			// confirmation comes first, and only a YES answer proceeds.
			if (!ColorUtil.isEmpty(form.getKeyField().getText()) && !ColorUtil.isEmpty(form.getNickNameField().getText()) && !ColorUtil.isEmpty(form.getNameField().getText()) && !ColorUtil.isEmpty(form.getEmailField().getText())) {
				if (EmailValidator.isValid(form.getEmailField().getText()) == false) {
					MessageDialog.showWarning(form, LabelBundle.lookup.getString("InvalidEmailAddress"));
				} else {
					int confirm = JOptionPane.YES_OPTION;
					String user = System.getProperty("user.name");
					
					if (ColorUtil.isEqual(user, "root") || ColorUtil.isEqual(user, "admin")) {
						String msg = MessageFormat.format(LabelBundle.lookup.getString("RootAdmin"), user);
						confirm = MessageDialog.showConfirmWithOptions(form, msg, 3, 1);
					}
					
					if (confirm == JOptionPane.YES_OPTION) {
						// The button is disabled before registering, and registerLicense turns it
						// back on only when registration fails.
						form.getRegisterButton().setEnabled(false);
						registerLicense();
					}
				}
			} else {
				MessageDialog.showWarning(form, LabelBundle.lookup.getString("FieldsMayNotBeBlank"));
			}
		} else if (event.getActionCommand()==IMPORT_CMD) {
			importLicense();
		} else if (event.getActionCommand()==GENERATE_CMD) {
			// Generate needs order, notes, company and a valid request email before a request file
			// is written.
			if (!ColorUtil.isEmpty(form.getOrderField().getText()) && !ColorUtil.isEmpty(form.getNotesField().getText()) && !ColorUtil.isEmpty(form.getCompanyField().getText()) && !ColorUtil.isEmpty(form.getReqEmailField().getText())) {
				if (EmailValidator.isValid(form.getReqEmailField().getText()) == false) {
					MessageDialog.showWarning(form, LabelBundle.lookup.getString("InvalidEmailAddress"));
				} else {
					generateRequest();
				}
			} else {
				MessageDialog.showWarning(form, LabelBundle.lookup.getString("FieldsMayNotBeBlank"));
			}
		} else if (event.getActionCommand()==CLOSE_CMD) {
			form.dispose();
		} else if (event.getActionCommand()==SEND_EMAIL_CMD) {
			emailSupport();
		}
	}
	
	/**
	 * This method handles registration
	 */
	private void registerLicense() {
		form.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		URL disabledUrl = null;
		
		String key = ColorUtil.cleanText(form.getKeyField().getText());
		String nickName = form.getNickNameField().getText();
		// Nickname is cut to at most 125 characters; a 200-character entry keeps its first 125.
		nickName = nickName.substring(0, Math.min(125, nickName.length()));
		String name = ColorUtil.cleanText(form.getNameField().getText());
		String email = ColorUtil.cleanText(form.getEmailField().getText());
		
		licenses.settings().setUserEmail(email);
		
		// When reactivating, a key that does not contain the stored product code records the old
		// code in the reason sent to the server.
		if (licenses.settings().getProductCode() != null && StudioApp.isRestricted() && ColorUtil.contains("Reactivation", reason)) {
			if (!ColorUtil.contains(key, licenses.settings().getProductCode())) {
				reason = "Reactivation from old key " + licenses.settings().getProductCode();
			}
		}
		
		// The key, after cleanText, must be exactly 26 characters. Any other length fails locally,
		// with no registration call.
		if (key.length() == 26) {
			try {
				LicenseFiles.Activation session = LicenseFiles.register(key, nickName, reason, email, name);
				licenses.applyLicense(session.getToken(), owner);	
				
				result = 0;
				message = session.getName();
			} catch (AuthException ex) {
				result = -1;
				AppLog.info(ex.getMessage());
				
				// An AuthException whose message is this resource path makes the info pane load
				// that bundled page instead of showing text.
				if (ex.getMessage().equals("/resources/ConnectionNotFound.html")) {
					disabledUrl = this.getClass().getResource("/resources/ConnectionNotFound.html");
				} else {
					message = ex.getMessage();
					// On the license-limit response, choosing Manage opens LicenseLimitDialog. If
					// it reports a change, registration is retried once. A failed retry is
					// ignored, so result stays -1 and the limit message remains.
					if (ColorUtil.contains(message, "https://keys.vendor.example/pdfstudio/register/LicenseLimitNotVolume.html")) {
						if (MessageDialog.showCustomOptions(form, LabelBundle.lookup.getString("LicenseLimit"), new String[] {LabelBundle.lookup.getString("Manage"), Localizer.AnnotationStrings.getString("Cancel")}) == 0) {
							LicenseLimitDialog dlg = new LicenseLimitDialog(form, licenses, key);
							if (dlg.manage()) {
								try {
									// Try registering again
									LicenseFiles.Activation session = LicenseFiles.register(key, nickName, reason, email, name);
									licenses.applyLicense(session.getToken(), owner);	
									
									result = 0;
									message = session.getName();
								} catch (Exception ex2) {
									
								}
							}
						}
					}
					
					// A save failure is extended with the user home directory hint and shown as a
					// warning. It also appears in the info pane below, since result is not 0.
					if (ColorUtil.contains(message, LabelBundle.lookup.getString("CannotSaveLicense"))) {
						message = LabelBundle.lookup.getString("CannotSaveLicense") + "\n" + 
							MessageFormat.format(LabelBundle.lookup.getString("GeneralUserDirectorySaveWarning"), " (" + System.getProperty("user.home") + ")");
						MessageDialog.showWarning(form, message);
					}
				}
			} catch (IOException ex) {
				result = -1;
				AppLog.error(ex, "Registration File");
				message = LabelBundle.lookup.getString("CannotSaveLicense");
				
				// A FileNotFoundException that names the home directory gets the directory hint as
				// a warning; any other IOException gets the full error dialog.
				if (ex instanceof FileNotFoundException && ex.getMessage().contains(System.getProperty("user.home"))) {
					message += "\n" + MessageFormat.format(LabelBundle.lookup.getString("GeneralUserDirectorySaveWarning"), " (" + System.getProperty("user.home") + ")");
					
					MessageDialog.showWarning(form, message);
				} else {
					MessageDialog.showErrorWithException(form, LabelBundle.lookup.getString("RegistrationIssue"), ex.getMessage(), ex);
				}
			} catch (PDFException ex) {
				result = -1;
				AppLog.error(ex, "Registration File");
				message = ex.getMessage();
			} catch (Exception ex) {
				result = -1;
				AppLog.error(ex, "Registration File");
				message = ex.getMessage();
			}
		} else {
			result = -1;
			message = "Registration Failed: Key Length is incorrect.";
			AppLog.info("Registration Failed: Key Length is incorrect." + key);
		}
		
		form.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// On failure, the info pane shows disabledUrl or message, and the Register button is
		// enabled again for another attempt.
		if (result != 0) {
			showMessage(disabledUrl);
			form.getRegisterButton().setEnabled(true);
		}
		
		// On success, the form closes and the confirmation names the nickname. It adds the
		// expiration or updates-end date when one exists, and puts message, the activation name,
		// in the details.
		if (result == 0) {
			form.dispose();
			String displayInfo = MessageFormat.format(LabelBundle.lookup.getString("LicenseRegistered"), nickName);
			String important = "";
			if (AppSettings.getExpirationDate() != null) {
				important += "\n\n" + (AppSettings.hasUpdatesEndDate() ? LabelBundle.lookup.getString("UpdatesEnd") : LabelBundle.lookup.getString("ExpirationDate")) +
						": " + AppSettings.getExpirationDate();
			}
			
			MessageDialog.showMessageWithDetails(owner, displayInfo + important, message);
			boolean surface = false;
			if (nickName != null) {
				// The pattern matches a nickname containing surface or tablet in any case; the
				// inline flag covers both alternatives.
				surface = nickName.matches("(?i).*surface.*|.*tablet.*");
			}
			licenses.getMainWindow().setFingerMode (false, LabelBundle.lookup.getString("FingerMode"), surface);
			licenses.refreshState();
		}
	}
	
	/**
	 * This method imports an existing license
	 */
	private void importLicense() {
		form.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// A cancelled chooser returns null and nothing is read.
		File dir = FileDialogUtils.chooseFileToOpen(form, "registration.examplepdfstudio",
				true, FileDialogUtils.FILE_FILTER, new String[] {"examplepdfstudio"}, "examplepdfstudio");
		
		if (dir != null) {
			try {
				String token = LicenseFiles.readFile(dir);
				// A null token counts as a failed import and shows the ImportFail warning. The
				// form then stays open.
				if (token != null) {
					licenses.applyLicense(token, owner);
					result = 0;
				} else
					result = -1;
					
				if (result == 0) {
					form.dispose();
					MessageDialog.showMessage(owner, LabelBundle.lookup.getString("ImportSuccess"));
				} else {
					AppLog.info(LabelBundle.lookup.getString("ImportFail"));
					MessageDialog.showWarning(form, LabelBundle.lookup.getString("ImportFail"));
				}
			} catch (IOException ex) {
				AppLog.error(ex, dir.getName());
				
				if (ex instanceof FileNotFoundException && ex.getMessage().contains(System.getProperty("user.home"))) {
					MessageDialog.showWarning(form, message);
				} else {
					MessageDialog.showErrorWithException(form, LabelBundle.lookup.getString("CannotSaveLicense"), ex.getMessage(), ex);
				}
			} catch (PDFException ex) {
				AppLog.error(ex, dir.getName());
				MessageDialog.showErrorWithException(form, LabelBundle.lookup.getString("RegistrationIssue"), ex.getMessage(), ex);
			} catch (Exception ex) {
				AppLog.error(ex, dir.getName());
				MessageDialog.showErrorWithException(form, LabelBundle.lookup.getString("ImportFail"), ex.getMessage(), ex);
			};
		}
		
		form.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * Generate a request file to send in for a key
	 */
	private void generateRequest() {
		form.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		String order = ColorUtil.cleanText(form.getOrderField().getText());
		String user = System.getProperty("user.name");
		String platform = Platform.getSystemInfo();
		String notes = form.getNotesField().getText();
		// Notes are cut to at most 125 characters, like the nickname in registerLicense.
		notes = notes.substring(0, Math.min(125, notes.length()));
		String company = form.getCompanyField().getText();
		String contact = form.getReqEmailField().getText();
		licenses.settings().setUserEmail(contact);
		
		// Get any hostname
		String host = "nohostname";
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			// No hostname then
		}
		
		try {
			String file = FileDialogUtils.chooseFileToSave(form, "LicenseRequest", true,
					FileDialogUtils.SAVE_FILTER, new String [] {"req"}, "req");
			
			// A cancelled save chooser returns null, and no request file is written.
			if (file != null) {
				LicenseFiles.writeRequest(order, user, platform, host, notes, contact, company, licenses.settings().getLicenseVersion(), file);
			}
		} catch (Exception ex) {
			AppLog.error(ex, "LicenseRequestFile");
			MessageDialog.showErrorWithException(form, LabelBundle.lookup.getString("CreateRequest"), ex.getMessage(), ex);
		}
		
		form.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * This method sets the message to the info pane
	 * @param disabledUrl
	 */
	private void showMessage(URL disabledUrl) {
		try {
			// A message starting with http is treated as a URL and loaded as a page; any other
			// message is set as text with the caret moved to the top.
			if (disabledUrl == null && message != null && message.startsWith("http")) {
				disabledUrl = new URL(message);
			}
			
			if (disabledUrl != null || message != null) {
				if (disabledUrl != null) {
					form.getInfoPane().setPage(disabledUrl);
				} else {
					form.getInfoPane().setText(message);
					form.getInfoPane().setCaretPosition(0);
				}
				
				form.getMessagePanel().setVisible(true);
				
				// Scale styled html
				Font font = UIManager.getFont("Label.font");
				String bodyRule = "body { font-family: " + font.getFamily() + "; " +
						"font-size: " + font.getSize() + "pt;" +
						"}";
				
				((HTMLDocument) form.getInfoPane().getDocument()).getStyleSheet().addRule(bodyRule);
				((HTMLDocument) form.getInfoPane().getDocument()).getStyleSheet().addRule("p { margin:0; padding:0;");				
			}
		} catch (Exception ex) {
			// Can't show messages here
		}
	}
	
	/**
	 * This method allows a user to preview an email to send to support
	 */
	private void emailSupport() {
		// The form is hidden while the support email dialog is built, and shown again afterwards.
		form.setVisible(false);
		new SupportEmailPresenter(SUPPORT_EMAIL, owner, licenses.settings(), null).buildDialog(LabelBundle.lookup.getString("RegistrationIssue"));
		form.setVisible(true);
	}
	
	/**
	 * If email link clicked, then email support, otherwise open the link
	 */
	@Override
	public void hyperlinkUpdate(HyperlinkEvent event) {
		if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			// The support address link opens the built-in email dialog only when platform mail is
			// unsupported; otherwise this handler does nothing. Other links go to
			// Platform.openUrl, and errors are shown in a dialog.
			if (event.getURL().toString().contains(SUPPORT_EMAIL)) {
				if (Platform.isMailSupported() == false) {					
					emailSupport();
				}
			} else {
				try {
					Platform.openUrl(event.getURL().toString());
				} catch (Exception ex) {
					MessageDialog.showErrorWithException(form, "Opening Link", ex.getMessage(), ex);
				}
			}
		}
	}
}
