package com.solvalio.pdfStudio.gui;

import com.solvalio.notes.DocumentFrame;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdfStudio.util.PageDimension;
import com.solvalio.pdfStudio.util.TextPrinter;
import com.solvalio.preflight.profiles.PdfA1bProfile;
import com.solvalio.preflight.profiles.PdfA2bProfile;
import com.solvalio.preflight.profiles.PdfA2uProfile;
import com.solvalio.preflight.profiles.PdfA3bProfile;
import com.solvalio.preflight.profiles.PdfA3uProfile;
import com.solvalio.preflight.profiles.PdfXOneProfile;
import com.solvalio.preflight.profiles.PdfXTwoProfile;
import com.solvalio.preflight.profile.PreflightProfile;
import com.solvalio.preflight.profiles.ProfileSupport;
import com.solvalio.preflight.report.PreflightJob;
import com.solvalio.preflight.report.ReportOptions;
import com.solvalio.verifier.impl.DocumentVerifier;
import com.solvalio.settings.ActionSettings;
import com.solvalio.xml.XmlWriter;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Handles the actions of the preflight dialog.
 */
public abstract class PreflightActionHandler implements ActionListener {

	/**
	 * Command to close the dialog
	 */
	protected static final String CLOSE_COMMAND = "Close"; //$NON-NLS-1$

	/**
	 * Command to collapse all the nodes in the tree
	 */
	protected static final String COLLAPSE_ALL_COMMAND = "CollapseAll"; //$NON-NLS-1$

	/**
	 * Command to expand all the nodes in the tree
	 */
	protected static final String EXPAND_ALL_COMMAND = "ExpandAll"; //$NON-NLS-1$

	/**
	 * Command to print the tree
	 */
	protected static final String PRINT_COMMAND = "Print"; //$NON-NLS-1$
	
	/**
	 * Command to print the text report
	 */
	protected static final String PRINT_TEXT_COMMAND = "PrintText";

	/**
	 * Command to change the verify profile
	 */
	protected static final String CHANGE_PROFILE_COMMAND = "ChangeProfile"; //$NON-NLS-1$

	/**
	 * Command to verify the PDF
	 */
	protected static final String VERIFY_COMMAND = "Verify"; //$NON-NLS-1$

	/**
	 * Command to convert the PDF
	 */
	protected static final String CONVERT_COMMAND = "Convert"; //$NON-NLS-1$

	/**
	 * The preflight dialog
	 */
	protected PreflightDialog dialog;

	/**
	 * The preflight job of the selected profile
	 */
	protected PreflightJob preflightJob;

	/**
	 * The document actions
	 */
	protected DocumentActions viewer;
	
	/**
	 * Flags for applied options
	 */
	protected int appliedFlags = 0;

	/**
	 * Flag for when annotations have been added
	 */
	private final static int APPLIED_FLAG = 0x1;

	/**
	 * Flag for when the report has been written to the document
	 */
	private final static int VERIFIED_FLAG = 0x2;

	/**
	 * Command to apply the changes to the document and tree
	 */
	private static final String APPLY_COMMAND = "Apply"; //$NON-NLS-1$

	/**
	 * Command to check the apply flags
	 */
	protected static final String CHECK_APPLY_COMMAND = "CheckApply"; //$NON-NLS-1$

	/**
	 * Command for exporting the verification log as a pdf
	 */
	private static final String EXPORT_PDF_COMMAND = "ExportPDF"; //$NON-NLS-1$

	/**
	 * Command for exporting the verification log as an xml file
	 */
	private static final String EXPORT_XML_COMMAND = "ExportXML"; //$NON-NLS-1$
	
	/**
	 * Command for exporting the verification log as a text file
	 */
	private static final String EXPORT_TXT_COMMAND = "ExportTxt"; //$NON-NLS-1$
	
	/**
	 * Index of the last selected profile
	 */
	protected int lastProfileIndex = 0;
	
	
	/**
	 * Print the verification tree
	 * 
	 * @param top the root of the tree
	 * @param title the print job name
	 * @throws PrinterException if printing fails
	 */
	public void printTree(TreeNode top, String title) throws PrinterException {
		// A null root returns without opening the print dialog.
		if (top == null)
			return;

		TextPrinter tp = new TextPrinter();
		
		// The root's own text is never printed; its children start at depth 0.
		addPrintLines(tp, top, 0);

		PrinterJob pj = PrinterJob.getPrinterJob();

		PageFormat pf = new PageFormat();
		pf.setOrientation(PageFormat.PORTRAIT);
		pj.setPrintable(tp, pf);
		pj.setJobName(title);

		// Printing happens only if the user confirms the system print dialog; cancelling returns
		// quietly.
		if (pj.printDialog()) {
			pj.print();
		}
	}

	/**
	 * Add the tree nodes as print items
	 * @param tp the printer to add the lines to
	 * @param treeNode the node whose children are added
	 * @param depth the indentation level of the children
	 */
	private void addPrintLines(TextPrinter tp, TreeNode treeNode, int depth) {
		// Depth-first: each node is followed by all its descendants before its next sibling, each
		// level one deeper.
		Enumeration<?> s = treeNode.children();

		while (s.hasMoreElements()) {
			TreeNode ser = (TreeNode) s.nextElement();
			tp.getItems().add(tp.new IndentedText(ser.toString(), depth));
			addPrintLines(tp, ser, depth + 1);
		}
	}
	
	/**
	 * Run the verification of the preflight job
	 */
	private void runPreflight() {

		// The job is cast to DocumentVerifier. A PDFException is shown with the annotations
		// option's text as the title and is not passed on.
		try {
			((DocumentVerifier) preflightJob).verify();

		} catch (PDFException x) {
			MessageDialog.showErrorWithException(dialog, dialog.getAnnotationsCheck().getText(), x.getMessage(), x);
		}
	}

	/**
	 * Return the default report name
	 * 
	 * @return the document name without extension followed by "_preflight"
	 */
	private String defaultReportName() {
		// "report.pdf" gives "report_preflight". Only the last dot counts, so "a.b.pdf" gives
		// "a.b_preflight"; a name without a dot gives "preflight".
		String source = viewer.getMainWindow().getViewer().getDocument().getPDFSource().getName();
		if (source.lastIndexOf('.') >= 0)
			return source.substring(0, source.lastIndexOf('.')) + "_preflight";
		return "preflight";
	}

	/**
	 * Build the xml tree out using the action settings objects
	 * 
	 * @param node the tree node whose children are added
	 * @param pg the xml element to add them to
	 */
	private void buildXmlTree(TreeNode node, ActionSettings pg) {
		// Mirrors the tree below the given node; the node itself gets no element.
		Enumeration<?> nodes = node.children();
		while (nodes.hasMoreElements()) {
			TreeNode l = (TreeNode) nodes.nextElement();
			ActionSettings g = new ActionSettings(l.toString());
			pg.addChild(g);
			buildXmlTree(l, g);
		}
	}
	
	/**
	 * Write the tree as text
	 * @param node the tree node whose children are written
	 * @param tabs the indentation of the children
	 * @param writer the output
	 * @throws IOException if writing fails
	 */
	private void writeTextTree(TreeNode node, String tabs, FileWriter writer) throws IOException {
		// One line per node ending in CRLF, indented by one tab per level below the starting node.
		Enumeration<?> nodes = node.children();
		while (nodes.hasMoreElements()) {
			TreeNode l = (TreeNode) nodes.nextElement();
			writer.write(tabs + l + "\r\n");
			writeTextTree(l, tabs + "\t", writer);
		}
	}

	/**
	 * Create the cell renderer for the profile combo
	 * 
	 * @return the renderer
	 */
	protected ListCellRenderer<? super Object> createCellRenderer() {

		// Separators are returned as they are so they draw as dividers. The selected row index is
		// recorded while rendering, and " Verification" is dropped from the label.
		return new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

				if (value instanceof JSeparator)
					return (JSeparator) value;

				if (isSelected) {
					lastProfileIndex = index;
				}

				return super.getListCellRendererComponent(list, value.toString().replace(" Verification", ""), index, isSelected, cellHasFocus); //$NON-NLS-1$ //$NON-NLS-2$
			}
		};
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands are compared by reference, so a branch using == matches only when the control
		// was given this same constant, as connectActions does.
		if (e.getActionCommand() == CHANGE_PROFILE_COMMAND) {
			int newIndex = dialog.getConversionCombo().getSelectedIndex();

			// A separator cannot be a profile, so step one place further in the direction of
			// travel. With the last index at 2 and a separator at 3, the combo moves to 4; coming
			// up from 4 it moves to 2.
			if (dialog.getConversionCombo().getSelectedItem() instanceof JSeparator) {
				int offset = 0;
				if (lastProfileIndex < newIndex) {
					//Moving down the list, so skip past the separator
					offset = 1;
				} else {
					//Moving up the list, so skip back past the separator
					offset = -1;
				}

				newIndex += offset;
				dialog.getConversionCombo().setSelectedIndex(newIndex);
			}

			// A profile change discards the old results and job. Only Verify, plus Convert for a
			// convertible profile, stays usable until the next verification.
			dialog.getTree().setModel(new DefaultTreeModel(new DefaultMutableTreeNode("root"))); //$NON-NLS-1$

			preflightJob = null;

			dialog.getVerifyButton().setEnabled(true);
			dialog.getConvertButton().setEnabled(ProfileSupport.isConvertible((PreflightProfile) dialog.getConversionCombo().getSelectedItem()));
			dialog.getAnnotationsCheck().setEnabled(false);
			dialog.getAppendReportCheck().setEnabled(false);
			dialog.getApplyButton().setEnabled(false);
			dialog.getExportButton().setEnabled(false);
			
			
			dialog.getPrintButton().setEnabled(false);
			
			// Remembered so the next separator skip knows which way the user was moving.
			lastProfileIndex = newIndex;

		} else if (e.getActionCommand() == CONVERT_COMMAND) {
			// The dialog is closed before saving. A profile matching none of these types closes it
			// without converting.
			dialog.dispose();
			PreflightProfile profile = (PreflightProfile) dialog.getConversionCombo().getSelectedItem();
			
			if (profile instanceof PdfA1bProfile) {
				((DocumentFrame) viewer.getActiveFrame()).saveAsPdfA1b();
			} else if (profile instanceof PdfA2bProfile) {
				((DocumentFrame) viewer.getActiveFrame()).saveAsPdfA2b();
			} else if (profile instanceof PdfA3bProfile) {
				((DocumentFrame) viewer.getActiveFrame()).saveAsPdfA3b();
			} else if (profile instanceof PdfA2uProfile) {
				((DocumentFrame) viewer.getActiveFrame()).saveAsPdfA2u();
			} else if (profile instanceof PdfA3uProfile) {
				((DocumentFrame) viewer.getActiveFrame()).saveAsPdfA3u();
			} else if (profile instanceof PdfXOneProfile) {
				((DocumentFrame) viewer.getActiveFrame()).saveAsPdfXOne();
			} else if (profile instanceof PdfXTwoProfile) {
				((DocumentFrame) viewer.getActiveFrame()).saveAsPdfXTwo();
			}

		} else if (e.getActionCommand() == APPLY_COMMAND) {
			applyChanges();

		} else if (e.getActionCommand() == CHECK_APPLY_COMMAND) {
			// The append and prepend choices only count while the report option is checked.
			dialog.getAppendRadio().setEnabled(dialog.getAppendReportCheck().isSelected());
			dialog.getPrependRadio().setEnabled(dialog.getAppendReportCheck().isSelected());
			// && binds tighter than ||, so Apply is enabled when a checked option has not yet been
			// applied.
			dialog.getApplyButton().setEnabled(dialog.getAnnotationsCheck().isSelected() && (appliedFlags & APPLIED_FLAG) == 0 || 
					dialog.getAppendReportCheck().isSelected() && (appliedFlags & VERIFIED_FLAG) == 0);
			
		} else if (e.getActionCommand() == CLOSE_COMMAND) {
			dialog.dispose();

		} else if (ColorUtil.isEqual(e.getActionCommand(), COLLAPSE_ALL_COMMAND)) {
			dialog.getTree().collapseAll();
		} else if (ColorUtil.isEqual(e.getActionCommand(), EXPAND_ALL_COMMAND)) {
			dialog.getTree().expandAll();
		} else if (ColorUtil.isEqual(e.getActionCommand(), PRINT_COMMAND)) {
			// Print sends the tree component, while PrintText prints the node text through
			// printTree.
			dialog.getTree().print(1, defaultReportName());
		} else if (e.getActionCommand() == PRINT_TEXT_COMMAND) {
			try {
				printTree((TreeNode) dialog.getTree().getModel().getRoot(), defaultReportName());

			} catch (Exception x) {
				Logger.log(x);
				MessageDialog.showErrorWithException(viewer.getMainWindow().getViewer(), Localizer.bundle.getString("Print"), x.getMessage(), x);
			}
		} else if (ColorUtil.isEqual(e.getActionCommand(), EXPORT_PDF_COMMAND)) {
			try {
				// A null path means the chooser was cancelled.
				String selectedFile = FileDialogUtils.chooseFile(dialog, defaultReportName() + ".pdf", true, FileDialogUtils.lastDirectory, new String[] { "pdf" }, "pdf");
				
				if (selectedFile == null)
					return;
				
				// Preference page dimensions are truncated to whole units for the report.
				PageDimension ps = viewer.getDocumentOptions().getPageSizeObject();
				preflightJob.exportPdf(new File(selectedFile).getCanonicalPath(), (int) ps.width, (int) ps.height, new ReportOptions());

			} catch (Exception x) {
				MessageDialog.showErrorWithException(dialog, dialog.getOptionsButton().getExportPdfItem().getText(), x.getMessage(), x);
			}
		} else if (e.getActionCommand() == EXPORT_XML_COMMAND) {
			File logFile = FileDialogUtils.chooseFileToOpen(dialog, defaultReportName() + ".xml", true, FileDialogUtils.lastDirectory, new String[] { "xml" }, "xml");
			if (logFile == null)
				return;

			try {
				TreeNode root = (TreeNode) dialog.getTree().getModel().getRoot();
				// With no root, nothing is written and no message is shown.
				if (root != null) {

					ActionSettings as = new ActionSettings("preflight");

					buildXmlTree(root, as);

					FileOutputStream os = new FileOutputStream(logFile);
					try {
						XmlWriter asw = new XmlWriter(os);
						asw.write(as, true);
					} finally {
						os.close();
					}

				}
			} catch (IOException e1) {
				MessageDialog.showErrorWithException(dialog, dialog.getOptionsButton().getExportXmlItem().getText(), e1.getMessage(), e1);

			}
		} else if (e.getActionCommand() == EXPORT_TXT_COMMAND) {
			File logFile = FileDialogUtils.chooseFileToOpen(dialog, defaultReportName() + ".txt", true, FileDialogUtils.lastDirectory, new String[] { "txt" }, "txt");
			if (logFile == null)
				return;

			try {
				TreeNode root = (TreeNode) dialog.getTree().getModel().getRoot();
				if (root != null) {
					FileWriter writer = new FileWriter(logFile);
					try {
						writeTextTree(root, "", writer);
						
						writer.flush();
					} finally {
						writer.close();
					}
				}
			} catch (IOException ex) {
				MessageDialog.showErrorWithException(dialog, dialog.getOptionsButton().getExportTextItem().getText(), ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * Applies appropriate changes including document and tree
	 */
	protected void applyChanges() {

		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// Each step runs at most once while its flag bit stays set.
		if (dialog.getAnnotationsCheck().isSelected() && (appliedFlags & APPLIED_FLAG) == 0) {

			//Switch the prompt flag off while the preflight runs
			boolean candismiss = ComponentUtils.isPromptEnabled(viewer.getMainWindow().getViewer());
			// The prompt setting is saved, turned off for the verification, then put back.
			ComponentUtils.setPromptEnabled(viewer.getMainWindow().getViewer(), Boolean.FALSE);
			
			runPreflight();
			
			// Set even when verification failed, since runPreflight shows the error, so Apply will
			// not retry it.
			appliedFlags |= APPLIED_FLAG;
			
			//Restore the previous prompt flag
			ComponentUtils.setPromptEnabled(viewer.getMainWindow().getViewer(), candismiss);
		}

		if (dialog.getAppendReportCheck().isSelected() && (appliedFlags & VERIFIED_FLAG) == 0) {
			try {
				PageDimension ps = viewer.getDocumentOptions().getPageSizeObject();
				((DocumentVerifier) preflightJob).appendReport((int) ps.width, (int) ps.height, (int) (dialog.getAppendRadio().isSelected() ? -1 : 0), new ReportOptions());

			} catch (Exception x) {
				MessageDialog.showErrorWithException(dialog, dialog.getAppendReportCheck().getText(), x.getMessage(), x);
			}

			// Also set after a failed append, so a failed append is not attempted again through
			// Apply.
			appliedFlags |= VERIFIED_FLAG;
		}

		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// Everything checked has now been attempted, so Apply is disabled until a checkbox
		// changes.
		dialog.getApplyButton().setEnabled(false);
	}

	/**
	 * Connect the actions on the buttons to this object
	 */
	protected void connectActions() {
		// Every control gets one of the constants, which actionPerformed compares by reference.
		// Both checkboxes share CHECK_APPLY_COMMAND.
		dialog.getCloseButton().setActionCommand(PreflightActionHandler.CLOSE_COMMAND);
		dialog.getCloseButton().addActionListener(this);

		dialog.getOptionsButton().getPrintItem().setActionCommand(PreflightActionHandler.PRINT_COMMAND);
		dialog.getOptionsButton().getPrintItem().addActionListener(this);

		dialog.getOptionsButton().getPrintTextItem().setActionCommand(PreflightActionHandler.PRINT_TEXT_COMMAND);
		dialog.getOptionsButton().getPrintTextItem().addActionListener(this);

		dialog.getOptionsButton().getExportPdfItem().setActionCommand(EXPORT_PDF_COMMAND);
		dialog.getOptionsButton().getExportPdfItem().addActionListener(this);

		dialog.getOptionsButton().getExportXmlItem().setActionCommand(EXPORT_XML_COMMAND);
		dialog.getOptionsButton().getExportXmlItem().addActionListener(this);
		
		dialog.getOptionsButton().getExportTextItem().setActionCommand(EXPORT_TXT_COMMAND);
		dialog.getOptionsButton().getExportTextItem().addActionListener(this);

		dialog.getExpandButton().setActionCommand(PreflightActionHandler.EXPAND_ALL_COMMAND);
		dialog.getExpandButton().addActionListener(this);

		dialog.getCollapseButton().setActionCommand(PreflightActionHandler.COLLAPSE_ALL_COMMAND);
		dialog.getCollapseButton().addActionListener(this);

		dialog.getApplyButton().setActionCommand(APPLY_COMMAND);
		dialog.getApplyButton().addActionListener(this);

		dialog.getAnnotationsCheck().setActionCommand(CHECK_APPLY_COMMAND);
		dialog.getAnnotationsCheck().addActionListener(this);

		dialog.getAppendReportCheck().setActionCommand(CHECK_APPLY_COMMAND);
		dialog.getAppendReportCheck().addActionListener(this);

		dialog.getConversionCombo().setActionCommand(CHANGE_PROFILE_COMMAND);
		dialog.getConversionCombo().addActionListener(this);

		dialog.getVerifyButton().setActionCommand(VERIFY_COMMAND);
		dialog.getVerifyButton().addActionListener(this);

		dialog.getConvertButton().setActionCommand(CONVERT_COMMAND);
		dialog.getConvertButton().addActionListener(this);

	}
}
