/*
 * Lets the user apply or remove a sensitivity label on the open document. showLabels loads labels
 * once from the label service through a SwingWorker behind a modal progress dialog and caches
 * them. It then opens ApplyLabelDialog, whose OK, Cancel and Remove buttons are routed back into
 * actionPerformed by command string. Applying turns each content marking into a header, footer or
 * watermark stamp, records the label and copies the service metadata into custom properties.
 * Applying and removing both end by marking the active document modified and refreshing its view.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.info.PDFInformationWrapper;
import com.solvalio.mpip.ContentMarking;
import com.solvalio.mpip.Label;
import com.solvalio.mpip.PurviewLabelService;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.user.UserInfo;
import com.solvalio.notes.text.FontWrapper;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.stamps.HeaderFooterItem;
import com.solvalio.pdfStudio.stamps.WatermarkItem;
import com.solvalio.pdfStudioViewer.controller.MainFrame;
import com.solvalio.swing.view.panels.ViewerPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.SwingWorker;

public class PurviewLabelController extends CopyrightPanelBase implements ActionListener {

	private PdfDocumentReader document;
	/**
	 * Labels from the service are cached across showLabels calls and reloaded only while null or
	 * empty.
	 */
	private Collection<Label> labels;
	/**
	 * Recreated by each showLabels call; the apply, cancel and remove commands act on the latest
	 * one.
	 */
	private ApplyLabelDialog labelDialog;
	private MainFrame viewer;
	
	
	/**
	 * actionPerformed compares commands with ==, so a command matches only when it was set from
	 * these same constant instances, as showLabels does for the dialog buttons.
	 */
	private static final String SHOW_LABELS_COMMAND = "CmdShowLabels"; //$NON-NLS-1$
	private static final String APPLY_LABEL_COMMAND = "CmdApplyLabel"; //$NON-NLS-1$
	private static final String CANCEL_LABEL_COMMAND = "CmdCancelLabel"; //$NON-NLS-1$
	private static final String REMOVE_LABEL_COMMAND = "CmdRemoveLabel"; //$NON-NLS-1$

	public PurviewLabelController(MainFrame viewer, PdfDocumentReader document) {
		this.document = document;
		this.viewer = viewer;
	}

	@Override
	public void actionPerformed(ActionEvent aevt) {
		if (aevt.getActionCommand() == SHOW_LABELS_COMMAND) {
			showLabels();
		} else if (aevt.getActionCommand() == APPLY_LABEL_COMMAND) {
			// The dialog is hidden after apply and after remove whether or not they succeed, since
			// both report their own failures.
			applyLabel();
			labelDialog.setVisible(false);
		} else if (aevt.getActionCommand() == CANCEL_LABEL_COMMAND) {
			labelDialog.setVisible(false);
		} else if (aevt.getActionCommand() == REMOVE_LABEL_COMMAND) {
			removeLabel();
			labelDialog.setVisible(false);
		}
	}

	/**
	 * Strips the markings, clears the recorded label and nulls every custom property whose name
	 * starts with "MSIP_Label". If stripping the markings fails, the error is shown and nothing
	 * else changes; a failure clearing a property is printed and the remaining steps still run.
	 */
	private void removeLabel() {		
		document.getAppliedLabel();	
		
		try {
			document.removeLabelMarkings();
		} catch (PDFException e) {		
			MessageDialog.showErrorWithException(viewer, "removeLabel", "Failed to remove MPIP label", e); //$NON-NLS-1$
			return;
		}
		document.setAppliedLabel(null, null);
		
		PDFInformationWrapper info = (PDFInformationWrapper)document.getDocumentInfo();		
		for (String key : info.getCustomPropertyNames()) {
			if (key.startsWith("MSIP_Label")) { //$NON-NLS-1$
				try {
					info.setCustomProperty(key, null);
				} catch (PDFException e) {
					e.printStackTrace();
				}
			}
		}
		
		viewer.getActiveDocument().markModified();
		((ViewerPanel) viewer.getActiveDocument().getViewPanel()).refresh();
	}
	
	private void applyLabel() {
		try {
			// This is the dialog's selected list entry. With nothing selected it is null,
			// label.getId() throws, and the catch below shows the apply error.
			Label label = (Label) labelDialog.getLabelList().getSelectedValue();
			String id = label.getId();
			String tenantId = document.getDataSource().getName();
			
			PurviewLabelService pls = PurviewLabelService.getInstance();
			// Each marking becomes a stamp chosen by its placement; a placement other than header,
			// footer or watermark is skipped.
			Collection<ContentMarking> markings = pls.getContentMarkings(id, tenantId);
			
			for (ContentMarking marking : markings) {
				if (marking.getPlacement() == ContentMarking.Placement.HEADER) {
					// The header stamp takes its font name, size and color from the marking in
					// plain style, and the text goes in the header slot only.
					HeaderFooterItem hf = new HeaderFooterItem("MS Purview Name Header", false, "Points"); //$NON-NLS-1$ //$NON-NLS-2$
					
					Font font = new Font(marking.getFontName(), Font.PLAIN, marking.getFontSize());
					hf.setFont(new FontWrapper(font));

					java.awt.Color color = ColorUtil.parseColor(marking.getFontColor(), Color.orange);
					hf.setColor(color.getRGB());

					hf.setHeaderText(marking.getText());
					hf.setWidth(72.0);
					hf.setHeaderOffset(36.0);

					// The formatter table passed to apply holds the current time, the file's base
					// name, the user name and a type tag matching the placement.
					Hashtable<String, Object> formatters = new Hashtable<String, Object>();
					formatters.put("Calendar", new GregorianCalendar()); //$NON-NLS-1$
					formatters.put("Filename", ColorUtil.getBaseName(document.getDataSource().getPath())); //$NON-NLS-1$
					formatters.put("Author", UserInfo.getUserName()); //$NON-NLS-1$
					formatters.put("ADBE_MIP_Type", "Header"); //$NON-NLS-1$ //$NON-NLS-2$
					
					hf.apply(document, formatters, null, (DocumentFrame) viewer.getActiveDocument());
				} else if (marking.getPlacement() == ContentMarking.Placement.FOOTER) {
					// The footer stamp is built like the header, with the text and offset in the
					// footer slots and a Footer type tag.
					HeaderFooterItem hf = new HeaderFooterItem("MS Purview Name Header", false, "Points"); //$NON-NLS-1$ //$NON-NLS-2$
					
					Font font = new Font(marking.getFontName(), Font.PLAIN, marking.getFontSize());
					hf.setFont(new FontWrapper(font));

					java.awt.Color color = ColorUtil.parseColor(marking.getFontColor(), Color.orange);
					hf.setColor(color.getRGB());

					hf.setFooterText(marking.getText());
					hf.setWidth(72.0);
					hf.setFooterOffset(36.0);

					Hashtable<String, Object> formatters = new Hashtable<String, Object>();
					formatters.put("Calendar", new GregorianCalendar()); //$NON-NLS-1$
					formatters.put("Filename", ColorUtil.getBaseName(document.getDataSource().getPath())); //$NON-NLS-1$
					formatters.put("Author", UserInfo.getUserName()); //$NON-NLS-1$
					formatters.put("ADBE_MIP_Type", "Footer"); //$NON-NLS-1$ //$NON-NLS-2$
					
					hf.apply(document, formatters, null, (DocumentFrame) viewer.getActiveDocument());
				} else if (marking.getPlacement() == ContentMarking.Placement.WATERMARK) {
					// The watermark uses the same font and color handling, and its formatter table
					// tags it as Watermark.
					WatermarkItem wm = new WatermarkItem("MS Purview Name Watermark", false, "Points"); //$NON-NLS-1$ //$NON-NLS-2$
					
					Font font = new Font(marking.getFontName(), Font.PLAIN, marking.getFontSize());
					wm.setFont(new FontWrapper(font));

					java.awt.Color color = ColorUtil.parseColor(marking.getFontColor(), Color.orange);
					wm.setColor(color.getRGB());
					
					wm.setText(marking.getText());
					wm.setAngle(45);
					wm.setOpacity(50);
					
					Hashtable<String, Object> formatters = new Hashtable<String, Object>();
					formatters.put("Calendar", new GregorianCalendar()); //$NON-NLS-1$
					formatters.put("Filename", ColorUtil.getBaseName(document.getDataSource().getPath())); //$NON-NLS-1$
					formatters.put("Author", UserInfo.getUserName()); //$NON-NLS-1$
					formatters.put("ADBE_MIP_Type", "Watermark"); //$NON-NLS-1$ //$NON-NLS-2$
					
					wm.apply(document, formatters, null, (DocumentFrame) viewer.getActiveDocument());
				}
			}
			// Recorded only after every marking applied without an exception; an exception skips
			// this, the metadata copy and the refresh.
			document.setAppliedLabel(label, markings);
						
			// Each metadata entry from the service becomes a document custom property with the
			// same key and value.
			Map<String, String> customInfo = pls.getMetadata(id, tenantId);
			for (String key : customInfo.keySet()) {
				document.getDocumentInfo().setCustomProperty(key, customInfo.get(key));
			}
			
			viewer.getActiveDocument().markModified();
			
			((ViewerPanel) viewer.getActiveDocument().getViewPanel()).refresh();
		} catch (Exception e) {
			MessageDialog.showErrorWithException(viewer, "applyLabel", "Failed to apply MPIP label", e); //$NON-NLS-1$
		}
	}	

	public void showLabels() {
		try {
			final PurviewLabelService pls = PurviewLabelService.getInstance();
			
			// Loads only when nothing is cached, so a failed or empty load is retried on the next
			// call.
			if (labels == null || labels.size() == 0) {
				final ProgressDialog progress = ProgressDialog.create(viewer, "Loading Purview Labels"); //$NON-NLS-1$
				progress.setModal(true);
				progress.setCancelable(true);
				
				// The service call runs off the event thread, and done hides the progress dialog,
				// which releases the modal setVisible below.
				SwingWorker<Collection<Label>, Void> worker = new SwingWorker<Collection<Label>, Void>() {
					@Override
					protected Collection<Label> doInBackground() throws Exception {
						return pls.getLabels();
					}
					
					@Override
					protected void done() {
						progress.setVisible(false);
					}
				};
				
				worker.execute();
				
				// Cancel is wired through the cancel action and through mouse press and release on
				// the button; each path cancels the worker with interruption and hides the dialog.
				progress.setCancelAction(new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						worker.cancel(true);
						progress.setVisible(false);
					}
				});
				
				progress.getCancelButton().addMouseListener(new MouseAdapter() {
					@Override
					public void mouseReleased(MouseEvent e) {
						worker.cancel(true);
						progress.setVisible(false);
					}
					
					@Override
					public void mousePressed(java.awt.event.MouseEvent e) {
						worker.cancel(true);
						progress.setVisible(false);
					}
				});
				
				// Modal, so this call blocks until done or a cancel path hides the dialog.
				progress.setVisible(true);
				
				// After a cancel, get throws CancellationException, and a failure in getLabels
				// arrives as ExecutionException. Either way labels stays unset and the catch below
				// shows a warning.
				labels = worker.get();
			}
			if (labels != null && labels.size() != 0) {
				// A new dialog is created each time, preselecting the document's current label;
				// its three buttons get the command constants and this controller as listener.
				labelDialog = new ApplyLabelDialog(viewer, labels, document.getAppliedLabel());
				labelDialog.getOkButton().setActionCommand(APPLY_LABEL_COMMAND);
				labelDialog.getOkButton().addActionListener(this);
				
				labelDialog.getCancelButton().setActionCommand(CANCEL_LABEL_COMMAND);
				labelDialog.getCancelButton().addActionListener(this);
				
				labelDialog.getRemoveButton().setActionCommand(REMOVE_LABEL_COMMAND);
				labelDialog.getRemoveButton().addActionListener(this);
				
				labelDialog.setLocationRelativeTo(viewer);
				labelDialog.setVisible(true);
			} else {
				MessageDialog.showWarning(viewer, "No labels found"); //$NON-NLS-1$
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
			MessageDialog.showWarning(viewer, "Unable to get labels yo: " + e.getLocalizedMessage()); //$NON-NLS-1$
		}
		

	}
	

}
