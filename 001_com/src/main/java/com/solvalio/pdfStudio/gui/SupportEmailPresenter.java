/*
 * Runs the support-email form: it builds and wires an EmailSupportDialog, keeps a list of
 * attachment files in step with the dialog's list model, and posts the form with a combined log
 * file to a web endpoint. A background thread started by the constructor gathers GPU details on
 * Windows into gpuInfo; sendSupportEmail waits briefly on gpuQueryRunning before reading it. The
 * current document is either an existing path passed in or a temp copy saved lazily from the
 * viewer on first need. Every add path checks the total of attachment sizes plus estimated
 * overhead against a 10 MB cap. show or display must be called first, since every handler uses the
 * dialog that buildDialog creates.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.viewer.panels.attachments.AttachmentEntry;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.common.EmailValidator;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.DocumentImporter;
import com.solvalio.pdfStudio.util.HttpClient;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.TempFileUtil;
import com.solvalio.pdfStudioViewer.settings.ViewerSettings;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileFilter;

public class SupportEmailPresenter extends CopyrightPanelBase implements ActionListener {
	
	/**
	 * actionPerformed compares commands with ==, so components must be given these same String
	 * constants as their commands, as buildDialog and getPopupMenu do.
	 */
	private static String cancelCommand = "Cancel";
	private static String okCommand = "OK";
	private static String addAttachCommand = "AddAttach";
	private static String attachCurDocCommand = "AttachCurDoc";
	private static String deleteCommand = "Delete";
	private static String subjectCommand = "Subject";
	
	/**
	 * Shown in the recipient label at first and restored there whenever a subject other than Sales
	 * is chosen.
	 */
	private String defaultSubject;
	
	// 10 mb
	private static final long maxAttachmentBytes = 10485760;
	
	/**
	 * Put before each log in the posted text; its byte length is counted in both size estimates.
	 */
	private final static String logHeader = "\n\n  ******************** LOG  ********************\n\n";

	/***************
	 * Instance data
	 */
	private EmailSupportDialog dialog;
	private JFrame parentFrame;
	private AppPreferences product;
	/**
	 * Null until the first add. Items are appended to it and to the dialog's list model together,
	 * so index i names the same file in both, which removeSelectedAttachment relies on.
	 */
	private List<File> attachments;
	
	/**
	 * Cleared on the first Add-attachment click, so the warning appears once per presenter.
	 */
	private boolean showConfidentialWarning = true;
	
	/*
	 * GPU query
	 */
	private boolean gpuQueryRunning = false;
	/**
	 * Filled only by the GPU thread; sendSupportEmail trims it and appends it to the log text.
	 */
	private String gpuInfo = "G: ";

	private JPopupMenu popupMenu;

	/*
	 * Document the user is reading
	 */
	private File currentFile = null;
	/**
	 * Set after a failed temp save so later calls return null at once instead of retrying the
	 * save.
	 */
	private boolean currentFileFailed = false;
	private Viewer attachmentSource;
	

	public SupportEmailPresenter(String subjectLine, JFrame parentFrame, AppPreferences p, Viewer attachmentSource) {
		this(subjectLine, parentFrame, p, attachmentSource, null);
	}
	
	public SupportEmailPresenter(String subjectLine, JFrame parentFrame, AppPreferences p, Viewer attachmentSource, String attachedFile) {
		//load GPU info if available
		Thread gpuQueryThread = new Thread(new Runnable() {
			public void run() {
				if (Platform.isWindows()) {
					try {
						gpuQueryRunning = true;
						long start = System.currentTimeMillis();
						File tempTxtFile = File.createTempFile("gpu", ".txt");
						tempTxtFile.deleteOnExit();
						String txtFilePath = tempTxtFile.getAbsolutePath();
						// dxdiag /t writes a text report to the given path; waitFor blocks only
						// this background thread.
						ProcessBuilder dxdiagProcess = new ProcessBuilder(new String[] { "cmd.exe", "/c", "dxdiag", "/t", txtFilePath });
						dxdiagProcess.start().waitFor();
						
						BufferedReader dxdiagReader = new BufferedReader(new FileReader(txtFilePath));
						String line = null;
						// dxdiag has exited, so its report is written or never will be: wait until 3
						// seconds have passed, then read it to the end
						while ((System.currentTimeMillis() - start) < 3000
								|| (line = dxdiagReader.readLine()) != null) {
							// Because || short-circuits, readLine is not called until 3 seconds have
							// passed, so line stays null until then.
							// Only the "Card name:" and "Current Mode:" lines are kept.
							if (line != null) {
								String trimmedLine = line.trim();
								if (trimmedLine.startsWith("Card name:") || trimmedLine.startsWith("Current Mode:")) {
									gpuInfo += line.trim() + " ";
								}
							}
						}
						
						dxdiagReader.close();
						tempTxtFile.delete();
						gpuQueryRunning = false;
					} catch (Throwable e1) {
						gpuQueryRunning = false;
						e1.printStackTrace();						
					}
				}
			}
		});
		// The thread touches only the GPU fields, so it can start before the remaining fields are
		// assigned.
		gpuQueryThread.start();

		defaultSubject = subjectLine;
		this.parentFrame = parentFrame;
		this.product = p;
		this.attachmentSource = attachmentSource;
		
		// A path that does not exist is ignored; the current document then comes from the viewer
		// on demand.
		loadCurrentFile(attachedFile);		
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand() == cancelCommand) {
			dialog.dispose();
		} else if (ae.getActionCommand() == okCommand){
			sendSupportEmail();
		} else if (ae.getActionCommand() == addAttachCommand) {
			if (showConfidentialWarning) {
				showConfidentialWarning = false;
				MessageDialog.showWarning(dialog, LabelBundle.lookup.getString("NoConfidentialDocs"));  //$NON-NLS-1$
			}
			browseForAttachments();
		} else if (ae.getActionCommand() == deleteCommand) {
			removeSelectedAttachment();
		} else if (ae.getActionCommand() == attachCurDocCommand) {
			toggleCurDoc();
		} else if (ae.getActionCommand() == subjectCommand) {
			// Choosing Sales shows a fixed sales address as the recipient; any other subject shows
			// the default subject text.
			dialog.getRecipientLabel().setText(ColorUtil.isEqual(dialog.getSubjectBox().getSelectedItem(), "Sales") ? "sales@vendor.example" : defaultSubject); //$NON-NLS-1$ //$NON-NLS-2$
		}

		//always check if the cur doc is attached when some action is done
		if (isCurDocAttached()) {			
			dialog.getAttachCurrentCheckBox().setSelected(true);
		} else {
			dialog.getAttachCurrentCheckBox().setSelected(false);
		}
	}

	/**
	 * Checks if the current document is attached
	 * @return
	 */
	private boolean isCurDocAttached() {
		// The first call may save the viewer's document to a temp file; comparison uses
		// File.equals, so a match needs the same path.
		File curDoc = getOrCreateCurrentFile();
		if (curDoc != null && attachments != null) {
			for (File attach : attachments) {
				if (curDoc.equals(attach)) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Connects to the source file passed in the constructor
	 * @param attachedFile
	 */
	private void loadCurrentFile(String attachedFile) {
		if (attachedFile != null) {
			File curFile = new File(attachedFile);
			if (curFile.exists()) {
				currentFile = curFile;
			}
		}
	}
	
	/**
	 * Returns the current file, creating it as necessary
	 * @return
	 */
	private File getOrCreateCurrentFile() {
		// Saves at most once: skipped when a file is already known, when an earlier save failed,
		// or when there is no viewer.
		if (currentFile == null && !currentFileFailed && attachmentSource != null) {
			PdfDocumentReader doc = (PdfDocumentReader) attachmentSource.getDocument();
			if (doc != null) {
				String curFileName = doc.getDataSource().getName();
				try {
					currentFile = TempFileUtil.saveToTempFile(doc, curFileName, null);
				} catch (Throwable e) {
					currentFileFailed = true;
					Logger.logError(new RuntimeException("Failed to create temp attachment file", e)); //$NON-NLS-1$
				}
			}
		}
		return currentFile;
	}
	
	/**
	 * Adds. or removes the current document to the list
	 */
	private void toggleCurDoc() {
		// isSelected already reflects the click, so true means the user just ticked the box.
		if (dialog.getAttachCurrentCheckBox().isSelected()) {
			if (MessageDialog.showConfirm(dialog, LabelBundle.lookup.getString("NoConfidentialDocs"), MessageDialog.CONTINUE_CANCEL) == 1) { //$NON-NLS-1$
				// the user chose not to add, so remove the attach highlight
				dialog.getAttachCurrentCheckBox().setSelected(false);
			} else {				
				addCurDoc();
			}
		} else {
			removeCurDoc();
		}
	}

	/**
	 * Removes the current documents from attachments
	 */
	private void removeCurDoc() {
		File curDoc = getOrCreateCurrentFile();
		
		// Removes by equals, the first matching entry only, and the list scan below likewise stops
		// at the first matching item.
		attachments.remove(curDoc);
		// Removing anything frees room, so Add attachment is enabled again even if an earlier
		// overflow disabled it.
		dialog.getAddAttachmentButton().setEnabled(true);
		
		for (int i = 0; i < ((DefaultListModel) dialog.getAttachmentList().getModel()).size(); i++) {
			if (((AttachmentItem) ((DefaultListModel) dialog.getAttachmentList().getModel()).get(i)).file.equals(curDoc)) {
				((DefaultListModel) dialog.getAttachmentList().getModel()).remove(i);
				return;
			}
		}	
	}

	/**
	 * Calculates the size of all the attachments
	 * @return
	 */
	private long totalAttachmentSize() {
		// Sums current file lengths; files of 3 MB and 4 MB give 7340032. An empty or null list
		// gives 0.
		long totalSize = 0;
		
		if (attachments != null) {
			for (File f : attachments) {
				totalSize += f.length();
			}
		}
		
		return totalSize;
	}

	/**
	 * Estimates the size of the email headers and log file
	 * @return
	 */
	private long estimateEmailOverhead() {
		// 150 bytes plus, for at most the first two logs, the header bytes and the log's character
		// count; with one log of 2000 characters this is 150 + header + 2000.
		int estSize = 150; // buffer for the smallish header values
		for (int i = 0; i < Math.min(2, AppLog.getLogCount()); ++i){ // log size
			estSize += logHeader.getBytes().length + AppLog.getLog(i).length();
		}
		return estSize;
	}

	/**
	 * Adds the current document to the list of attachments
	 */
	private void addCurDoc() {
		File curDoc = getOrCreateCurrentFile();
		
		if (attachments == null) {
			attachments = new ArrayList<File>();
		}
		
		// Example: 9 MB attached with 100 KB overhead leaves about 900 KB, so a 1 MB current
		// document is refused and its box unticked.
		long totalSize = totalAttachmentSize() + estimateEmailOverhead();	
		if (curDoc != null) {
			if (totalSize + curDoc.length() > maxAttachmentBytes) {
				showSizeLimitWarning();
				dialog.getAttachCurrentCheckBox().setSelected(false);
			} else {
				// there's room to add the cur doc
				attachments.add(curDoc);
				addToList(curDoc);
			}
		}
	}

	/**
	 * A read-only list entry for a plain file: no description, no embedded file, never matched or
	 * edited.
	 */
	private class AttachmentItem implements AttachmentEntry {
		private File file;

		public AttachmentItem(File f) {
			file = f;
		}

		@Override
		public boolean isEditable() {
			return false;
		}

		@Override
		public String getName() {
			return file.getName();
		}

		@Override
		public String getSizeText() {
			// Whole kilobytes, rounded down: a 5000-byte file shows "(4KB)", and anything under
			// 1024 bytes shows "(0KB)".
			return "(" + file.length() / 1024 + "KB)"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public String getDescription() {
			return ""; //$NON-NLS-1$
		}

		@Override
		public void setDescription(String s) {
		}

		@Override
		public boolean matches(Object o) {
			return false;
		}

		@Override
		public IEmbeddedFile getEmbeddedFile() {
			return null;
		}
	}
	
	private void addToList(File f) {
		((DefaultListModel)dialog.getAttachmentList().getModel()).addElement(new AttachmentItem(f));        		
	}

	/**
	 * Tells the user the maximum attachment size has been reached
	 */
	private void showSizeLimitWarning() {
		// 10485760 / 1048576 = 10, so the message ends in "(10MB)".
		MessageDialog.showWarning(dialog, LabelBundle.lookup.getString("AttachLimitReached") + " (" + maxAttachmentBytes / 1048576 + "MB)"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Chooses files and adds them as email attachments
	 */
	public void browseForAttachments() {
		File[] selectedFiles = null;
		FileFilter[] filters = DocumentImporter.getAllFilters();
		
		// Platforms with a single-file dialog allow one pick; it is wrapped in a one-element array
		// so both paths share the code below.
		if (Platform.useSingleFileDialog()) {
			File selectedFile = FileDialogUtils.chooseFile(parentFrame, "", false, FileDialogUtils.OPEN_DIALOG, filters, filters[0], null); //$NON-NLS-1$
			
			if (selectedFile != null) {
				selectedFiles = new File[] { selectedFile };
			}
		} else {
			selectedFiles = StudioApp.chooseFiles(parentFrame, "", false, FileDialogUtils.OPEN_DIALOG, filters, filters[0]);  //$NON-NLS-1$
		}
			
		if (selectedFiles == null || selectedFiles.length == 0) {
			return;
		} else {		
			if (attachments == null) {
				attachments = new Vector<File>(selectedFiles.length);
			}
			
			// Running total: each accepted file is added before the next is checked.
			long totalSize = totalAttachmentSize() + estimateEmailOverhead();
			for (int i = 0; i < selectedFiles.length; i++) {
				long attachSize = selectedFiles[i].length();
				// The first file that would pass the cap ends the loop, so it and all later picks
				// are skipped; Add stays enabled only if nothing is attached at all.
				if (totalSize + attachSize > maxAttachmentBytes) {
					showSizeLimitWarning();
					dialog.getAddAttachmentButton().setEnabled(attachments.size() == 0);
					break;
				} else {
					totalSize += attachSize;
					attachments.add(selectedFiles[i]);
	
					addToList(selectedFiles[i]);
				}
			}
										
			// If the user picked the same file as the current document, the checkbox is ticked to
			// match.
			File currentFile = getOrCreateCurrentFile();
			if (attachments.indexOf(currentFile) != -1) {
				dialog.getAttachCurrentCheckBox().setSelected(true);
			}				
		}
	}

	/**
	 * Removes the selected attachment from the list of attachments
	 */
	public void removeSelectedAttachment() {
		if (dialog.getAttachmentList().getModel().getSize() != 0 && dialog.getAttachmentList().getSelectedIndex() != -1) {
			// The selected list index doubles as the index into attachments, which holds because
			// both are always changed together.
			attachments.remove(dialog.getAttachmentList().getSelectedIndex());
			dialog.getAddAttachmentButton().setEnabled(true);
			((DefaultListModel)dialog.getAttachmentList().getModel()).removeElementAt(dialog.getAttachmentList().getSelectedIndex());
		}
	}

	/**
	 * Sends the support email
	 */
	public void sendSupportEmail() {
		Cursor c = dialog.getCursor();
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		String questions = dialog.getMessageArea().getText();
		String subject = ColorUtil.asString(dialog.getSubjectBox().getSelectedItem());
		String email = dialog.getFromField().getText();
		
		try {
			// Each validation failure restores the cursor itself, since the return skips the
			// restore at the end.
			if (ColorUtil.isEmpty(email)) {
				MessageDialog.showWarning(dialog, LabelBundle.lookup.getString("Emailaddressisrequired")); //$NON-NLS-1$
				dialog.setCursor(c);
				return;
			} else if (!EmailValidator.isValid(email)) {
				MessageDialog.showWarning(dialog, LabelBundle.lookup.getString("InvalidEmailAddress")); //$NON-NLS-1$
				dialog.setCursor(c);
				return;
			} else if (ColorUtil.isEmpty(questions)) {
				MessageDialog.showWarning(dialog, LabelBundle.lookup.getString("Messageisrequired")); //$NON-NLS-1$
				dialog.setCursor(c);
				return;
			}

			if (product instanceof AppSettings) {
				AppSettings p = (AppSettings)product;
				
				p.setUserEmail(email);
				// Records the product code only outside evaluation, for editions starting with O
				// or whose number after the first character is above 10.
				if (!StudioApp.isEvaluation() && (p.getProductEdition().startsWith("O") || ColorUtil.toInt(p.getProductEdition().substring(1)) > 10)) { //for O edition or editions numbered above 10 //$NON-NLS-1$
					AppLog.recordProductCode(p.getProductCode());
				}
			}
			
			// get the logs for the product as a block of text
			StringBuffer buf = new StringBuffer();
			boolean viewerTemp = product instanceof ViewerSettings;
			
			if (viewerTemp) {
				buf.append("\n\n  ******************** READER  ********************\n\n"); //$NON-NLS-1$
			}
			if (AppLog.getBackupLog() != null) {
				buf.append("\n\n  ***************** BACKUPLOG  *****************\n\n"); //$NON-NLS-1$
				buf.append(AppLog.getBackupLog());
			}

			//wait for the GPU query
			if (Platform.isWindows()) {
				// Busy-waits at most 2 seconds for the GPU thread, then appends whatever it has
				// gathered so far.
				long start = System.currentTimeMillis();
				while (gpuQueryRunning && ((System.currentTimeMillis() - start) < 2000)) {}
				
				buf.append("\n\n" + gpuInfo.trim() + "\n\n");  //$NON-NLS-1$//$NON-NLS-2$
			}
			
			// include as many logs as fit within the size limit
			long logSize = totalAttachmentSize() + buf.toString().getBytes().length;
			for (int i = 0; i < AppLog.getLogCount(); ++i) {
				String log = AppLog.getLog(i);
				logSize += logHeader.getBytes().length + log.getBytes().length;
				if (logSize < maxAttachmentBytes) {
					buf.append(logHeader);
					buf.append(log);
				} else {
					break;
				}
			}
			
			if (attachments == null) {
				attachments = new ArrayList<File>();
			} 
			File logFile = new File(product.getAppDataDir(), AppLog.getLogFileName());
			logFile.deleteOnExit(); //clean up on exit
			// false overwrites any earlier log file from a previous send.
			FileWriter fileWriter = new FileWriter(logFile,false);
			BufferedWriter bfWriter = new BufferedWriter(fileWriter);
			bfWriter.write(buf.toString());
			bfWriter.close();
			
			// The log file goes first, followed by the attachments in list order; attachments
			// itself is left unchanged.
			Vector<File> postFiles = new Vector<File>(attachments);
			postFiles.add(0, logFile);
			
			// build the parameters
			Vector<String> fields = new Vector<String>(8);
			fields.add("clProduct"); //$NON-NLS-1$
			fields.add("Example PDF " + (product instanceof AppSettings ? "Studio" : "Reader")); //$NON-NLS-1$ //$NON-NLS-2$
			fields.add("tfEmail"); //$NON-NLS-1$
			fields.add(email);
			fields.add("tfSubject"); //$NON-NLS-1$
			fields.add(subject);
			fields.add("tfQuestions"); //$NON-NLS-1$
			fields.add(questions);
			
			// post the form			
			HttpClient.postForm("https://www.vendor.example/ContactWithFiles.php", fields, postFiles); //$NON-NLS-1$
			
			MessageDialog.showMessage(dialog, Localizer.AnnotationStrings.getString("Done")); //$NON-NLS-1$
			dialog.dispose();
		} catch (Exception je) {
			AppLog.logException(je, "Attempt to send support email"); //$NON-NLS-1$
			MessageDialog.showErrorWithException(dialog, LabelBundle.lookup.getString("Email"), je.getMessage(), je); //$NON-NLS-1$
		}
		// Reached after success as well, when the dialog is already disposed.
		dialog.setCursor(c);
	}
	
	public void display() {
		show();
	}

	public void show(){
		buildDialog(null);
	}

	/**
	 * Creates a new dialog on each call and wires every control to this presenter through its
	 * fixed command strings.
	 */
	protected void buildDialog(String topic) {
		dialog = new EmailSupportDialog(parentFrame);
		dialog.getRecipientLabel().setText(defaultSubject);
		dialog.getCancelButton().addActionListener(this);
		dialog.getCancelButton().setActionCommand(cancelCommand);
		dialog.getOkButton().addActionListener(this);
		dialog.getOkButton().setActionCommand(okCommand);
		dialog.getAddAttachmentButton().addActionListener(this);
		dialog.getAddAttachmentButton().setActionCommand(addAttachCommand);
		dialog.getSubjectBox().addActionListener(this);
		dialog.getSubjectBox().setActionCommand(subjectCommand);
		
		// The attach-current checkbox works only when a document can be had; this check may
		// already save the temp copy.
		if (getOrCreateCurrentFile() != null) {
			dialog.getAttachCurrentCheckBox().addActionListener(this);
			dialog.getAttachCurrentCheckBox().setActionCommand(attachCurDocCommand);
		} else {
			dialog.getAttachCurrentCheckBox().setEnabled(false);
		}
		
		// build a list for the combo box
		Vector<String> labels = new Vector<String>();
		Vector<String> actions = new Vector<String>();
		labels.add(com.solvalio.pdfStudio.util.LabelBundle.lookup.getString("Askatechnicalquestion")); //$NON-NLS-1$
		actions.add("Ask a technical question"); //$NON-NLS-1$
		labels.add(com.solvalio.pdfStudio.util.LabelBundle.lookup.getString("Reportaproblem")); //$NON-NLS-1$
		actions.add("Report a problem"); //$NON-NLS-1$
		labels.add(com.solvalio.pdfStudio.util.LabelBundle.lookup.getString("Suggestanenhancement")); //$NON-NLS-1$
		actions.add("Suggest an enhancement"); //$NON-NLS-1$
		if (product instanceof AppSettings) {
			labels.add(com.solvalio.pdfStudio.util.LabelBundle.lookup.getString("RegistrationIssue")); //$NON-NLS-1$
			actions.add("Registration Issue"); //$NON-NLS-1$
		}
		
		// if a topic was passed to this method, and it isn't already
		// in the list, add it
		if (topic != null && !labels.contains(topic)) {
			labels.add(topic);
			actions.add(topic);
		}

		labels.add(com.solvalio.pdfStudio.util.LabelBundle.lookup.getString("Sales")); //$NON-NLS-1$
		actions.add("Sales"); //$NON-NLS-1$
		labels.add(Localizer.AnnotationStrings.getString("Other")); //$NON-NLS-1$
		actions.add("Other"); //$NON-NLS-1$
		dialog.getSubjectBox().setModel(new DefaultComboBoxModel<String>(actions));
		dialog.getSubjectBox().setRenderer(new ListLabelRenderer(actions, labels));

		if (topic != null) {
			dialog.getSubjectBox().setSelectedItem(topic);
		}				

		if (product instanceof AppSettings) {
			dialog.getFromField().setText(((AppSettings)product).getUserEmail());
		}
			
		// The popup trigger is checked on both press and release because platforms report it on
		// different mouse events; the row under the pointer is selected first so Delete acts on
		// it.
		dialog.getAttachmentList().addMouseListener(new MouseAdapter() {
			
			@Override
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger() && dialog.getAttachmentList().getModel().getSize() != 0) {
					dialog.getAttachmentList().setSelectedIndex(dialog.getAttachmentList().locationToIndex(e.getPoint()));
					getPopupMenu().show(dialog.getAttachmentList(), e.getX(), e.getY());
					
				}
			}
			
			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger() && dialog.getAttachmentList().getModel().getSize() != 0) {
					dialog.getAttachmentList().setSelectedIndex(dialog.getAttachmentList().locationToIndex(e.getPoint()));
					getPopupMenu().show(dialog.getAttachmentList(), e.getX(), e.getY());
				}
			}
		});
		
		dialog.getAttachmentList().addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				// Delete removes only when the list has items; removeSelectedAttachment still
				// checks for a selection itself.
				if (e.getKeyCode() == KeyEvent.VK_DELETE && dialog.getAttachmentList().getModel().getSize() != 0) {
					removeSelectedAttachment();
				}
			}
		});		

		dialog.setLocationRelativeTo(parentFrame);
		dialog.setVisible(true);
	}

	/**
	 * Built once; its single Delete item sends deleteCommand to actionPerformed.
	 */
	public JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			
			JMenuItem deleteItem = new JMenuItem(com.solvalio.notes.resources.Messages.getString("Delete")); //$NON-NLS-1$
			deleteItem.addActionListener(this);
			deleteItem.setActionCommand(SupportEmailPresenter.deleteCommand);
			popupMenu.add(deleteItem);
		}
		return popupMenu;
	}
}
