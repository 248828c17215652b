/*
 * Extends the viewer's preferences dialog with studio-only categories and panels, and supplies
 * studio subclasses for the general, application, toolbar and fonts panels. addCategoryNames and
 * createPanels each let the superclass add its entries first and then append their own, and both
 * add Preflight only for professional settings and OCR only when OCR is available. applyChanges
 * runs the base apply, then reloads managed settings and timestamp servers, and finally refreshes
 * the text-markup toolbar of the owning session when the general panel reports a change.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdfStudio.gui.conversion.BatchPageSettingsPanel;
import com.solvalio.pdfStudio.gui.conversion.ConversionPanel;
import com.solvalio.pdfStudio.gui.conversion.ExcelExportOptionsPanel;
import com.solvalio.pdfStudio.gui.conversion.FontsPanel;
import com.solvalio.pdfStudio.gui.conversion.OcrSettingsController;
import com.solvalio.pdfStudio.gui.conversion.PdfExportOptionsPanel;
import com.solvalio.pdfStudio.gui.conversion.PreferencesPanelBase;
import com.solvalio.pdfStudio.gui.conversion.RibbonEditor;
import com.solvalio.pdfStudio.gui.conversion.SettingsManagerPanel;
import com.solvalio.pdfStudio.gui.conversion.TimestampServerController;
import com.solvalio.pdfStudio.gui.conversion.UpdatePanel;
import com.solvalio.pdfStudio.gui.conversion.ViewerPreferencesPanel;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.TimestampServerStore;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.pdfStudioViewer.options.FontsOptionsPanel;
import com.solvalio.pdfStudioViewer.options.GeneralOptionsPanel;
import com.solvalio.pdfStudioViewer.options.MemoryOptionsPanel;
import com.solvalio.pdfStudioViewer.options.RibbonCustomizer;

import java.awt.Container;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.event.ListSelectionListener;

public class PreferencesDialog extends com.solvalio.pdfStudioViewer.controller.PreferencesDialog implements ActionListener, CommandIds, ListSelectionListener {
	public PreferencesDialog(JFrame frame, ViewerController controller) {
		super(frame, controller);
	}
	
	@Override
	protected void applyChanges() {
		// Base preferences are applied first, so the reloads below see the values just saved.
		super.applyChanges();
		
		try {
			// Because of the short-circuit ||, the timestamp servers are reloaded only when
			// reloadAdminSettings returns false; the message shows if either call returns true.
			if (((AppSettings) controller.getPreferences()).reloadAdminSettings((StudioApp) controller) ||
					TimestampServerStore.reloadServers() ) {
				MessageDialog.showMessage(dialog, LabelBundle.PropertyStrings.getString("ManagedSettings")); //$NON-NLS-1$
			}			
		} catch (Throwable t) {
			Container dialogOwner = dialog.getParent();
			if (dialogOwner instanceof StudioMenuBar) {
				IPDFDocument pdfDocument = ((StudioMenuBar) dialogOwner).getViewer().getDocument();
				// The log context is the open document's source name when the owner is a
				// StudioMenuBar with a loaded document; otherwise it is the fixed label
				// "PreferencesController".
				AppLog.logError(t, pdfDocument != null && pdfDocument.getPDFSource() != null ? pdfDocument.getPDFSource().getName() : "PreferencesController");
			} else {
				AppLog.logError(t, null);
			}
		}
		
		// Only the first GeneralOptionsPanel in the map is examined; the loop breaks after it
		// whether or not it changed.
		for (PreferencesPanelBase panel : panels.values()) {
			if (panel instanceof GeneralOptionsPanel) {
				// The changed flag is read from the dialog's general panel, cast to the studio's
				// GeneralPreferencesPanel type.
				if (((com.solvalio.pdfStudio.gui.conversion.GeneralPreferencesPanel) panel.getDialog().getGeneralPanel()).isChanged()) {
					// The owner window used for the session lookup comes from a new StudioWindow
					// built on frame.
					DocumentTabController session = controller.findSessionForWindow(this.createDialog().getOwner());
					// With no session for that window, nothing is refreshed.
					if (session != null) {
						session.getMenuLayout().getTextMarkupToolbar().refresh();
						session.getSettingsStore().closeMiniToolbar();
					}
				}
				break;
			}
		}
	}

	@Override
	protected PreferencesDialog2 createDialog() {
		// Each call builds a new StudioWindow on the frame.
		return new StudioWindow(frame);
	}
	
	@Override
	protected void addCategoryNames(Vector<String> categoryNames) {
		// Studio categories come after the superclass's names, so the viewer's categories keep
		// their order at the top.
		super.addCategoryNames(categoryNames);
		
		categoryNames.add(LabelBundle.PropertyStrings.getString("Conversion")); //$NON-NLS-1$
		categoryNames.add(LabelBundle.PropertyStrings.getString("ConversionWithOffice")); //$NON-NLS-1$
		categoryNames.add(LabelBundle.PropertyStrings.getString("Forms")); //$NON-NLS-1$
		// The Preflight and OCR conditions must stay the same as those in createPanels so each
		// name has a panel under the same key.
		if (((AppSettings) settings).isProfessional()) {
			categoryNames.add("Preflight"); //$NON-NLS-1$
		}
		
		if (((AppSettings) settings).isOcrAvailable()) {
			categoryNames.add("OCR"); //$NON-NLS-1$
		}
	}
	
	@Override
	protected void createPanels(LinkedHashMap<String, PreferencesPanelBase> panels) {
		super.createPanels(panels);
		
		// Conversion, ConversionWithOffice, Forms, Preflight and OCR use the same keys as the
		// names added in addCategoryNames.
		panels.put(LabelBundle.PropertyStrings.getString("Conversion"), new ConversionPanel(dialog, controller)); //$NON-NLS-1$
		panels.put(LabelBundle.PropertyStrings.getString("ConversionWithOffice"), new ExcelExportOptionsPanel(dialog, controller)); //$NON-NLS-1$
		panels.put(LabelBundle.PropertyStrings.getString("TimestampServers"), new TimestampServerController(dialog, controller)); //$NON-NLS-1$
		panels.put(LabelBundle.PropertyStrings.getString("Forms"), new ViewerPreferencesPanel(dialog, controller)); //$NON-NLS-1$
		if (((AppSettings) settings).isProfessional()) {
			panels.put("Preflight", new PdfExportOptionsPanel(dialog, controller)); //$NON-NLS-1$
		}
		
		if (((AppSettings) settings).isOcrAvailable()) {
			panels.put("OCR", new OcrSettingsController(dialog, controller)); //$NON-NLS-1$
		}
		// The settings manager panel also receives the frame, unlike the other panels.
		panels.put(LabelBundle.PropertyStrings.getString("SettingsManager"), new SettingsManagerPanel(dialog, controller, frame)); //$NON-NLS-1$
	}

	/**
	 * BatchPageSettingsPanel is returned as a GeneralOptionsPanel, which is the type applyChanges
	 * searches the panel map for.
	 */
	@Override
	protected GeneralOptionsPanel createGeneralPanel() {
		return new BatchPageSettingsPanel(dialog, controller);
	}

	@Override
	protected MemoryOptionsPanel createApplicationPanel() {
		return new UpdatePanel(dialog, controller);
	}

	@Override
	protected RibbonCustomizer createToolbarsPanel() {
		return new RibbonEditor(dialog, controller);
	}
	
	@Override
	protected FontsOptionsPanel createFontsPanel() {
		return new FontsPanel(dialog, controller);
	}
	
}
