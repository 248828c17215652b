/*
 * Xodo Drive backend, kept as one shared instance whose construction signs in. The first stored
 * XodoDrive refresh token starts a client session, and with none the user goes through an
 * interactive sign-in before the store is read again. File operations then go straight to the
 * client: a flat listing, download by id, upload as a new file and overwrite of the current file.
 * Client IOExceptions are logged and rethrown as PDFException carrying only the message.
 */
package com.solvalio.pdfStudio.cloud;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.XodoAuth;
import com.solvalio.pdfStudio.cloud.CloudAccountStore.CloudService;
import com.solvalio.pdfStudio.gui.MainWindowApi;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.util.UsageStats;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class XodoDriveProvider implements StorageProvider {
	private MainWindowApi parent;
	private String userName;
	private XodoDriveClient client;

	/**
	 * Cleared only by logout; while it is set, the parent passed to later getInstance calls is
	 * ignored.
	 */
	public static XodoDriveProvider instance = null;

	public static XodoDriveProvider getInstance (MainWindowApi parent) throws Exception {
		if (instance == null)
			instance = new XodoDriveProvider (parent);
		
		return instance;
	}

	private XodoDriveProvider (MainWindowApi owner) throws Exception {
		this.parent = owner;
		login();
	}

	/**
	 * userName holds a refresh token read from the store. If sign-in still yields none, the
	 * constructor throws, instance stays null, and the next getInstance tries again. The login
	 * counter is increased only on success.
	 */
	private void login() throws Exception {
		this.client = XodoAuth.getOAuthClient();

		List<String> usernames = getAccountStore().getRefreshTokens(CloudService.XodoDrive);
		if (usernames.size( ) > 0) {
			userName = usernames.get(0);
			client.startSession(userName);
		}	
	
		if (userName == null) {
			if (parent instanceof StudioApp && StudioApp.isRestricted())
				XodoAuth.loginUser((StudioApp) parent, Boolean.TRUE);
			else {
				XodoAuth.startLoginServer(parent, true);
			}
		
			usernames = getAccountStore().getRefreshTokens(CloudService.XodoDrive);
			if (usernames.size( ) > 0)
				userName = usernames.get(0);
			
			if (userName == null) {
				throw new PDFException("Cannot sign in to XodoDrive");
			}
		}
		
		UsageStats.cloudLogins++;
	}

	public String getUserName() {
		try {
			return client.getUserName();
		} catch (IOException e) {
			Logger.logException(e);
		}

		return "";
	}

	public XodoFile newEntry() throws PDFException {
		try {
			return new XodoDriveEntry();
		} catch (Exception e) {
			throw new PDFException (e.getMessage());
		}
	}

	/**
	 * Opens the server logout page when asked, then stops the client's polling and clears its user
	 * info. The stored refresh token is not removed here, so the next getInstance starts a session
	 * from it again.
	 */
	public static void logout(boolean logOutonServer) {
		if (logOutonServer) {
			try {
				Platform.openUrl(XodoAuth.getAuthBaseUrl() + "logout");
			} catch (PDFException e) {
				Logger.logException(e);
			}
		}
		if(instance != null){
			instance.client.stopPolling();
			instance.client.clearUserInfo();
		}
		instance = null;
	}

	@Override
	public List<? extends XodoFile> listEntries(XodoFile folder, ProgressDialog pm) throws PDFException {
		try {
			return client.listFiles();
		} catch (IOException e) {
			Logger.logException(e);
			throw new PDFException(e.getMessage());
		}
	}

	@Override
	public File download(XodoFile entry, ProgressDialog pm) throws PDFException {
		try {
			String url = client.getFileUrl(entry.getId());
			return client.downloadFile(url, entry.getExtension());
		} catch (IOException e) {
			Logger.logException(e);
			throw new PDFException(e.getMessage());
		}
	}
	
	@Override
	public XodoFile upload(PdfDocumentReader doc, XodoFile parent, ProgressDialog pm, String fileName) throws PDFException {
		try {
			// Forces a .pdf name: "report" becomes "report.pdf", "notes.txt" becomes
			// "notes.txt.pdf", and "A.PDF" stays as it is. The parent folder is ignored.
			if (!"pdf".equalsIgnoreCase(ColorUtil.getExtension(fileName))) {
				fileName += ".pdf";
			}			
			return client.uploadNewFile(doc, fileName);
		} catch (IOException e) {
			Logger.logException(e);
			throw new PDFException(e.getMessage());
		}
	}

	@Override
	public void selectRoot(PdfDocumentReader source, ProgressDialog pm) throws PDFException {
		try {
			// Overwrites the existing drive file with the document instead of creating a new one.
			client.updateFile (source);
		} catch (IOException e) {
			Logger.logException(e);
			throw new PDFException(e.getMessage());
		}
	}

	@Override
	public void createFolder(XodoFile parent, String folderName) throws PDFException {
	}
	
	@Override
	public boolean isLocal(XodoFile doc) {
		return false;
	}
	
	@Override
	public CloudAccountStore getAccountStore() {
		return parent.getPreferences().getStoredCredentials();
	}
	
	@Override
	public void prepareEntry(XodoFile doc) throws PDFException {
	}
	
	@Override
	public void releaseEntry(XodoFile doc) throws PDFException {
	}

	@Override
	public void deleteEntry(XodoFile doc) throws PDFException {
	}
}
