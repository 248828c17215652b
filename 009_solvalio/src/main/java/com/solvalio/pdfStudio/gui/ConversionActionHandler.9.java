package com.solvalio.pdfStudio.gui;

import com.solvalio.content.edit.ContentEditMode;
import com.solvalio.document.StudioDocument;
import com.solvalio.editor.EditorListener;
import com.solvalio.editor.EditorPane;
import com.solvalio.editor.events.EditorEventListener;
import com.solvalio.export.writers.DocumentWriter;
import com.solvalio.logging.ErrorLog;
import com.solvalio.ocr.OCRException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.annotations.SelectableComponent;
import com.solvalio.pdf.annotations.components.AnnotationComponent;
import com.solvalio.pdf.annotations.components.FieldComponent;
import com.solvalio.pdf.common.ExtensionFileFilter;
import com.solvalio.pdf.common.FileDialogs;
import com.solvalio.pdf.common.FileNames;
import com.solvalio.pdf.common.MessageDialogs;
import com.solvalio.pdf.common.ModeUtil;
import com.solvalio.pdf.common.PermissionCheck;
import com.solvalio.pdf.common.RuntimeEnvironment;
import com.solvalio.pdf.common.StringUtil;
import com.solvalio.pdfStudio.util.Messages;
import com.solvalio.pdf.panel.FieldSelectionMode;
import com.solvalio.pdf.panel.ModeGlassPane;
import com.solvalio.pdf.panel.PageContainer;
import com.solvalio.pdf.panel.PanelListener;
import com.solvalio.pdf.panel.PanelMode;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.source.TransientSource;
import com.solvalio.pdf.text.TextListener;
import com.solvalio.pdfStudio.conversion.SvgConversionTask;
import com.solvalio.pdfStudio.forms.FormEditor;
import com.solvalio.pdfStudio.optimize.OptimizeJob;
import com.solvalio.pdfStudio.optimize.OptimizeJobs;
import com.solvalio.pdfStudio.scan.NativeScanProfiles;
import com.solvalio.pdfStudio.scan.SaneScanProfiles;
import com.solvalio.pdfStudio.settings.SettingsFiles;
import com.solvalio.pdfStudio.settings.SvgConversionParams;
import com.solvalio.pdfStudio.util.ReadAloud;
import com.solvalio.pdfStudio.util.SaveFilters;
import com.solvalio.pdfStudio.util.ScannerSupport;
import com.solvalio.pdfStudio.util.i18n.StudioMessages;
import com.solvalio.pdfStudioViewer.core.ViewerController;
import com.solvalio.task.events.TaskAlert;
import com.solvalio.task.events.TaskListener;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class ConversionActionHandler extends ViewerController implements EditorListener, DropTargetListener,
		PropertyChangeListener, MouseListener, StudioHandler, EditorEventListener, PanelListener, TextListener,
		TaskListener, StudioContext {

	protected static int editMenuIndex = -1;
	protected static int viewIndex = -1;
	protected static int scanMenuIndex = -1;
	protected static int dockIndex = -1;

	private FormEditor formEditor;

	@Override
	public void mouseReleased(MouseEvent e) {
		// In form-field mode, the form editor's popup is shown only if a form editor exists.
		// Otherwise no menu appears.
		if (e.isPopupTrigger() && !ModeUtil.isFormFieldMode(getDocumentPane())) {
			frame.getContextMenu().show(e.getComponent(), e.getX(), e.getY());
		} else if (e.isPopupTrigger() && ModeUtil.isFormFieldMode(getDocumentPane()) && formEditor != null) {
			formEditor.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
		}
	}

	@Override
	public StudioView getDocumentView() {
		return (StudioView) app;
	}

	private void toggleEditController() {
		((EditorPane) getDocumentPane()).getEditController().setActive(
				!((EditorPane) getDocumentPane()).getEditController().isActive());
		// The selection state is synced after the edit controller is flipped, so it reflects the
		// new active state.
		syncSelectionState(getDocumentPane());
	}

	@Override
	protected void initActions() {
		super.initActions();

		AbstractAction selectAllAction = new AbstractAction("SelectAll") {
			public void actionPerformed(ActionEvent arg0) {
				PanelMode glassPane = ((ModeGlassPane) getDocumentPane().getRootPane().getGlassPane()).getMode();

				if (ModeUtil.isSelectionMode(getDocumentPane())) {
					// First let's find all the objects that might be selected
					PageContainer pageContainer = (PageContainer) getDocumentPane().getPageContainer(
							getDocumentPane().getCurrentPage());

					Vector<SelectableComponent> selectable = new Vector<SelectableComponent>();
					for (int i = 0; i < pageContainer.getComponentCount(); i++) {
						Component cmp = pageContainer.getComponent(i);
						// Only visible annotation components on the current page are gathered. In
						// form-field mode they must also be FieldComponents.
						if (cmp instanceof AnnotationComponent && cmp.isVisible()
								&& (!ModeUtil.isFormFieldMode(getDocumentPane()) || cmp instanceof FieldComponent)) {
							selectable.add((SelectableComponent) cmp);
						}
					}

					// Are there selectable objects on this page?
					if (selectable.size() > 0) {
						getDocumentPane().getSelectionModel().select(selectable.toArray(new SelectableComponent[0]));
					}
				} else {
					if (glassPane instanceof ContentEditMode) {
						((ContentEditMode) glassPane).selectAll();

					} else {
						// Activate the selection tool, then select all fields
						getDocumentPane().getFormToolbar().getSelectButton().doClick();
						// Clicking the select button changes the glass pane's mode, so the mode
						// must be read again before checking for FieldSelectionMode.
						glassPane = ((ModeGlassPane) getDocumentPane().getRootPane().getGlassPane()).getMode();
						if (glassPane instanceof FieldSelectionMode) {
							((FieldSelectionMode) glassPane).selectAll();
						}
					}
				}
			}
		};
		frame.getRootPane().getActionMap().put("SelectAll", selectAllAction);

		KeyStroke appExitKey = KeyStroke.getKeyStroke(KeyEvent.VK_A,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		// The InputMap key must match the ActionMap key exactly, or the shortcut does nothing.
		frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(appExitKey, "SelectAll");

		AbstractAction deselectAllAction = new AbstractAction("DeselctAll") {

			@Override
			public void actionPerformed(ActionEvent e) {
				PanelMode glassPane = ((ModeGlassPane) getDocumentPane().getRootPane().getGlassPane()).getMode();

				if (ModeUtil.isSelectionMode(getDocumentPane())) {
					getDocumentPane().getSelectionModel().clear();
				} else {
					if (glassPane instanceof ContentEditMode) {
						((ContentEditMode) glassPane).deselectAll();
					} else if (glassPane instanceof FieldSelectionMode) {
						((FieldSelectionMode) glassPane).deselectAll();
					}
				}
			}
		};
		frame.getRootPane().getActionMap().put("DeselctAll", deselectAllAction);

		// This is the same menu shortcut plus A as select-all, with Shift added, and it is bound
		// to the deselect action.
		appExitKey = KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
				| InputEvent.SHIFT_DOWN_MASK);
		frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(appExitKey, "DeselctAll");

		AbstractAction preflightAction = new AbstractAction("Preflight") {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (hasDocument()) {
					new PreflightDialog(ConversionActionHandler.this).showDialog();
				}
			}
		};
		frame.getRootPane().getActionMap().put("Preflight", preflightAction);

		setPreflightShortcut(getViewerSettings().isAdvancedFeaturesEnabled());

		// Without a menu bar the commands are bound directly
		if (frame.getJMenuBar() == null) {

			// Add all the menu items using the mappings table
			for (String cmd : MenuCommands.SLAVE_COMMANDS.keySet()) {
				bindMenuCommand(cmd, MenuCommands.SLAVE_COMMANDS.get(cmd), this);
			}
			updateMenuState(getViewerSettings().isAdvancedFeaturesEnabled());
		}
	}

	private void setPreflightShortcut(boolean isMenuManaged) {
		KeyStroke preflightKey = KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.SHIFT_MASK
				| Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		// Swing's InputMap treats a null action key as removing the binding, so the shortcut is
		// live only while advanced features are enabled.
		frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(preflightKey, isMenuManaged ? "Preflight" : null);
	}

	/**
	 * Allow the enabled state of menu items to be updated
	 * 
	 * @param enabled
	 */
	protected void updateMenuState(boolean enabled) {

		// update ribbon if not null
		if (ribbon != null)
			ribbon.setAdvancedFeaturesEnabled(enabled);

		// Enable/disable each menu item
		for (String cmd : MenuCommands.ADVANCED_COMMANDS.keySet()) {
			// When features are disabled, null is passed in place of each advanced command.
			bindMenuCommand(enabled ? cmd : null, MenuCommands.ADVANCED_COMMANDS.get(cmd), this);
		}

		// Update the preflight shortcut
		setPreflightShortcut(enabled);
	}

	@Override
	public void onPageHasNoText() {
		showNoTextPrompt(Messages.get("PageHasNoText"), false);
	}

	@Override
	public void onSomePagesHaveNoText() {
		// Unlike the other two callbacks, this one shows nothing at all when OCR is unavailable.
		if (getDocumentView().getScanManager().isOcrAvailable()) {
			showNoTextPrompt(Messages.get("SomePagesNoText"), false);
		}
	}

	@Override
	public void onDocumentHasNoText() {
		showNoTextPrompt(Messages.get("DocumentHasNoText"), true);
	}

	private void showNoTextPrompt(final String sMsg, final boolean bUseTempOCR) {
		// The prompt is deferred to the Swing event thread. OCR availability is checked again when
		// it runs.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				if (getDocumentView().getScanManager().isOcrAvailable()) {
					// Ask the user if they want to perform OCR?
					int iRes = MessageDialogs.showConfirm(
							frame,
							sMsg + "\n" + StudioMessages.get("PromptForOCR"), JOptionPane.YES_NO_OPTION);

					if (iRes == JOptionPane.YES_OPTION) {
						// Temporary OCR is requested only for the whole-document case.
						if (bUseTempOCR) {
							getDocumentPane().useTemporaryOcr();
						}

						try {
							runOcr();
						} catch (PDFPermissionException pe) {
							reportError(null, pe);
						}
					}
				} else {
					MessageDialogs.showMessage(frame, sMsg);
				}
			}
		});

	}

	/**
	 * The static indexes start at -1 and must hold valid menu positions before this is called.
	 */
	public void setScanMenusEnabled(boolean enabled) {
		getMainFrame().getFileMenu().getMenuComponent(scanMenuIndex).setEnabled(enabled);
		getMainFrame().getDocumentMenu().getMenuComponent(editMenuIndex).setEnabled(enabled);
		getMainFrame().getDocumentMenu().getMenuComponent(viewIndex).setEnabled(enabled);
		getMainFrame().getDocumentMenu().getMenuComponent(dockIndex).setEnabled(enabled);
	}

	private void exportSvg() {
		try {
			// Get a reference to the document
			StudioDocument doc = (StudioDocument) getDocumentPane().getDocument();
			if (doc == null) {
				return;
			}

			DocumentSource pdfDoc = doc.getPDFSource();

			// The document must be saved before it can be converted
			if (doc.isModified() || pdfDoc instanceof TransientSource) {
				MessageDialogs.showMessage(getDocumentPane(),
						StudioMessages.get("SaveBeforeConverting"));
				return;
			}

			SvgExportDialog pnlHToolTab = new SvgExportDialog(getDocumentPane());

			pnlHToolTab.showDialog(frame, FileDialogs.getBaseName(
					doc.getFile(), false), getViewerSettings(), StudioMessages.get("HTML5SVG"),
					null);

			int iButton = pnlHToolTab.getResult();
			// Only a dialog result of 1 continues to the conversion. Any other result returns
			// without converting.
			if (iButton != 1) {
				return;
			}

			// The conversion is only queued when the editor pane reports it can start an
			// operation. Otherwise nothing happens and no message is shown.
			if ((((EditorPane) getDocumentPane()).canStartOperation())) {
				SvgConversionParams fSVGParams = new SvgConversionParams(getViewerSettings().getSvgOptions(),
						pnlHToolTab.getPageSelection(), pnlHToolTab.getOutputDirectory(),
						pnlHToolTab.getOutputName());

				fSVGParams.setPageBorder(getViewerSettings().getSvgPageBorder());
				fSVGParams.setJPEGCompression(getViewerSettings().getSvgJpegCompression());
				// The dialog's JPEG quality is scaled down by ten. For example, a dialog value of
				// 8 becomes 0.8f.
				fSVGParams.setJPEGQuality(pnlHToolTab.getJpegQuality() / 10f);

				new SvgConversionTask(pdfDoc, fSVGParams, frame).execute();
			}
		} catch (Exception e) {
			getDocumentPane().reportException("SVG", e);
			e.printStackTrace();
		}
	}

	private void openInWord() {
		if (getDocumentPane().getDocument() == null) {
			return;
		}

		// A null path and the two sentinel values "NotYetSearched" and "NoValidWord" all lead to
		// the preferences prompt instead of a launch.
		if (getViewerSettings().getWordPath() != null
				&& !StringUtil.isEqual(getViewerSettings().getWordPath(), "NotYetSearched")
				&& !StringUtil.isEqual(getViewerSettings().getWordPath(), "NoValidWord")) {
			try {
				Runtime runtime = Runtime.getRuntime();
				// Word is launched through the Windows shell with the document source's path.
				runtime.exec(new String[] { "cmd.exe", "/c", "start", "winword.exe",
						getDocumentPane().getDocument().getPDFSource().getPath() });
			} catch (IOException e1) {
				MessageDialogs.showError(
						frame,
						StudioMessages.get("WordLaunchError"),
						e1.getMessage(), e1);
			}
			return;

		} else {
			int msgType = MessageDialogs.showConfirm(
					getDocumentPane(),
					StudioMessages.get("WordBrowseExplanation")
							+ "\n"
							+ StudioMessages.get("WordBrowseOpenPrefs"), JOptionPane.OK_CANCEL_OPTION);
			// JOptionPane.YES_OPTION and OK_OPTION share the same value, so this matches OK in the
			// OK/Cancel dialog.
			if (msgType == JOptionPane.YES_OPTION) {
				PreferencesDialog dlg = new PreferencesDialog(frame, getDocumentView());
				dlg.showTab(StudioMessages.get("ConversionWithOffice"));
			}
		}
	}

	@Override
	public void onTaskQueued() {
	}

	@Override
	public void onTaskUpdated() {
	}

	@Override
	public void onTaskStarted() {
		// The flag is named isScanning. True disables the save, print, close, edit and convert
		// items and checks the task-running item.
		setEditingEnabled(true);
	}

	@Override
	public void onTaskFinished() {
		setEditingEnabled(false);
	}

	private void setEditingEnabled(boolean isScanning) {
		getMainFrame().getSaveItem().setEnabled(!isScanning);
		getMainFrame().getSaveAsItem().setEnabled(!isScanning);
		getMainFrame().getPrintItem().setEnabled(!isScanning);
		getMainFrame().getCloseItem().setEnabled(!isScanning);
		getMainFrame().getEditItem().setEnabled(!isScanning);
		getMainFrame().getConvertItem().setEnabled(!isScanning);
		getMainFrame().getTaskRunningItem().setSelected(isScanning);

	}

	private void speakSelectedText() {
		StudioDocument pdf = (StudioDocument) getDocumentPane().getDocument();
		if (pdf == null) {
			return;
		}

		ReadAloud rv = (ReadAloud) ModeUtil.getReadAloud(getDocumentPane());
		if (rv != null) {
			// A second invocation while speaking stops playback instead of starting again.
			if (rv.isSpeaking()) {
				rv.stop();
			} else {
				try {
					// getCurrentPage is one-based and getPage is zero-based. For example, page 1
					// reads getPage(0). The whole page's text is spoken.
					rv.speak(pdf.getPage(getDocumentPane().getCurrentPage() - 1).getText(), frame.getVoiceOptions(),
							frame);
				} catch (PDFException e1) {
					e1.printStackTrace();
				}
			}
		}

	}

	private void startOcrTask() {
		if (getDocumentPane().getDocument() == null) {
			showNoDocumentMessage();
			return;
		}

		if (!PermissionCheck.canModify(getDocumentPane().getDocument(), frame)) {
			return;
		}

		// The task runner receives this handler, which also implements TaskListener.
		OcrTaskRunner.getInstance(frame).run(this);
	}

	@Override
	public void onTaskReset() {
	}

	@Override
	public void onTaskAlert(TaskAlert alert) {
		getDocumentView().getScanManager().showAlert(alert);

	}

	public void rebuildScanMenus() {
		populateScanMenu(getMainFrame().getScanMenu());
		populateScanMenu(getMainFrame().getToolbarScanMenu());
		if (ribbon != null) {
			ribbon.refreshScanMenus();
		}
	}

	private void populateScanMenu(JMenu scanMenu) {

		Component[] menuComponents = scanMenu.getMenuComponents();
		// Detach this handler from the old items before discarding them. Each rebuild adds it to
		// the newly created items instead.
		for (int i = 0; i < menuComponents.length; i++) {
			if (menuComponents[i] instanceof JMenuItem) {
				((JMenuItem) menuComponents[i]).removeActionListener(this);
			}
		}
		scanMenu.removeAll();

		List<Component> items = new Vector<Component>();
		ButtonGroup bgScan = new ButtonGroup();

		String currentScanMode = getDocumentView().getScanManager().getScanMode();

		// If ICA is available, add support for it
		if (ScannerSupport.isIcaAvailable()) {
			JMenuItem jmiICA = new JCheckBoxMenuItem(StudioMessages.get("ScanPDF") + " (ICA)");
			// ICA and WIA share one action command and one mode test. If both are present,
			// ButtonGroup keeps only the first selected item checked.
			jmiICA.setActionCommand("ScanWIAICA");
			jmiICA.addActionListener(this);
			jmiICA.setSelected(StringUtil.isEqual(currentScanMode, "ScanWIAICA"));
			bgScan.add(jmiICA);
			items.add(jmiICA);
		}

		// If WIA is available, add support for it
		if (ScannerSupport.isWiaAvailable()) {
			JMenuItem jmiWIA = new JCheckBoxMenuItem(StudioMessages.get("ScanPDF") + " (WIA)");
			jmiWIA.setActionCommand("ScanWIAICA");
			jmiWIA.addActionListener(this);
			jmiWIA.setSelected(StringUtil.isEqual(currentScanMode, "ScanWIAICA"));
			bgScan.add(jmiWIA);
			items.add(jmiWIA);
		}

		// If SANE is available, add both the direct and the daemon entries
		if (ScannerSupport.isSaneAvailable()) {
			JMenuItem jmiSane = new JCheckBoxMenuItem(StudioMessages.get("ScanPDF") + " (Sane Direct)");
			jmiSane.setActionCommand("ScanDirect");
			jmiSane.addActionListener(this);
			// The selected state is compared against the scan-mode names, which differ from the
			// SANE action commands, "ScanDirect" and "ScanDaemon".
			jmiSane.setSelected(StringUtil.isEqual(currentScanMode, "ScanSaneJNI"));
			bgScan.add(jmiSane);
			items.add(jmiSane);

			jmiSane = new JCheckBoxMenuItem(StudioMessages.get("ScanPDF") + " (Sane Daemon)");
			jmiSane.setActionCommand("ScanDaemon");
			jmiSane.addActionListener(this);
			jmiSane.setSelected(StringUtil.isEqual(currentScanMode, "ScanSaneDaemon"));
			bgScan.add(jmiSane);
			items.add(jmiSane);
		}

		// If there is a version of TWAIN available, put it in the menu
		if (ScannerSupport.isTwainAvailable()) {
			JMenuItem jmi = new JCheckBoxMenuItem(StudioMessages.get("ScanPDF") + " (Twain)");
			jmi.setActionCommand("ScanTwain");
			jmi.addActionListener(this);
			jmi.setSelected(StringUtil.isEqual(currentScanMode, "ScanTwain"));
			bgScan.add(jmi);
			items.add(jmi);
		}

		// If we have WIA/ICA then add any pre-set scan configuration
		if (ScannerSupport.isWiaAvailable() || ScannerSupport.isIcaAvailable()) {
			// Add any scanner profiles that might be available
			try {
				// Failures while loading native profiles are logged, and the menu is still filled
				// with the items gathered so far.
				Vector<ScanProfile> profiles = NativeScanProfiles.getProfiles();
				boolean bSeparatorAdded = false;
				for (ScanProfile profile : profiles) {
					if (profile.isShownInMenu()) {
						// If we are adding profiles ensure system scanners are
						// separated from profiles
						if (!bSeparatorAdded && items.size() > 0) {
							items.add(new JPopupMenu.Separator());
							bSeparatorAdded = true;
						}

						JMenuItem jmiProfile = new JMenuItem(profile.toString());
						jmiProfile.addActionListener(this);
						jmiProfile.setActionCommand("ScanProfile");
						// The profile travels with the item as a client property under the same
						// key as its action command. Profile items are not part of the button
						// group.
						jmiProfile.putClientProperty("ScanProfile", profile);
						items.add(jmiProfile);
					}
				}
			} catch (Exception e) {
				ErrorLog.log(e);
			}
		}

		// If SANE is available then add any pre-set scan configuration
		if (ScannerSupport.isSaneAvailable()) {
			// Add any scanner profiles that might be available
			List<ScanProfile> profiles = SaneScanProfiles.getProfiles();
			boolean bSeparatorAdded = false;
			for (ScanProfile profile : profiles) {
				if (profile.isShownInMenu()) {
					// If we are adding profiles ensure system scanners are
					// separated from profiles
					if (!bSeparatorAdded && items.size() > 0) {
						items.add(new JPopupMenu.Separator());
						bSeparatorAdded = true;
					}

					JMenuItem jmiProfile = new JMenuItem(profile.toString());
					jmiProfile.addActionListener(this);
					jmiProfile.setActionCommand("ScanProfile");
					jmiProfile.putClientProperty("ScanProfile", profile);
					items.add(jmiProfile);
				}
			}
		}

		// Items are collected first and added in one pass, after the old entries have been
		// removed.
		for (Component item : items) {
			scanMenu.add(item);
		}
	}

	private void saveConvertedFile() {
		StudioDocument document = (StudioDocument) getDocumentPane().getDocument();
		if (document == null) {
			showNoDocumentMessage();
			return;
		}

		// Commit any pending edits in the document pane
		getDocumentPane().commitEdits();

		if (ribbon != null && getDocumentPane().getDocument() != null)
			ribbon.prepareForSave();

		// When running as a plugin the pane handles saving itself
		if (RuntimeEnvironment.isPlugin()) {
			getDocumentPane().handlePluginSave();
			return;
		}

		// Get the default filters
		FileFilter[] fileFilters = null;
		if (getDocumentView().getScanManager().isOcrAvailable()) {
			fileFilters = SaveFilters.getFiltersWithOcr();
		} else {
			fileFilters = SaveFilters.getStandardFilters();
		}

		// Let the user choose their preferred save location
		File fPDFFile = FileDialogs.showSaveDialog(getDocumentPane(), document.getPDFSource().getFile(), true,
				FileDialogs.SAVE_MODE, fileFilters, fileFilters[0], "pdf");
		if (fPDFFile == null) {
			// Nothing to save just return
			return;
		}

		// Now we need to determine which filter was chosen
		// so we can decide what kind of file to save as
		FileFilter filter = FileDialogs.getSelectedFilter();
		// If the chosen name doesn't match the selected extension filter, its extension is
		// replaced with the filter's. A filter without an extension leaves the name as typed.
		if ((filter instanceof ExtensionFileFilter) && (!filter.accept(fPDFFile))) {
			// If the file name does not match the chosen filter,
			// append the filter's extension.

			ExtensionFileFilter extFilter = (ExtensionFileFilter) filter;

			// The extension might be null
			if (extFilter.getExtension() != null) {
				String sFileWithoutExt = StringUtil.removeExtension(fPDFFile.getAbsolutePath());
				fPDFFile = new File(sFileWithoutExt + '.' + extFilter.getExtension());
			}
		}

		String documentName = FileNames.getDocumentName(fPDFFile);

		JRootPane rootPane = SwingUtilities.getRootPane(getDocumentPane());
		if (rootPane != null) {
			// The wait cursor on the glass pane is always restored in the finally block, even when
			// the save throws.
			rootPane.getGlassPane().setVisible(true);
			rootPane.getGlassPane().setCursor(Cursor
					.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}

		try {
			// Filters are matched by identity against the SaveFilters constants. An unmatched
			// filter writes nothing.
			if (filter == SaveFilters.FORM_DATA_FILTER) {
				((EditorPane) getDocumentPane()).saveAsFormData(fPDFFile);
			} else if (filter == SaveFilters.GIF_FILTER) {
				if (((EditorPane) getDocumentPane()).canStartOperation()) {
					ImageExporter.export(document, fPDFFile, ".gif",
							getMainFrame(), documentName);
				}

			} else if (filter == SaveFilters.JPEG_FILTER) {
				if (((EditorPane) getDocumentPane()).canStartOperation()) {
					ImageExporter.export(document, fPDFFile, ".jpg",
							getMainFrame(), documentName);
				}
			} else if (filter == SaveFilters.PNG_FILTER) {
				if (((EditorPane) getDocumentPane()).canStartOperation()) {
					ImageExporter.export(document, fPDFFile, ".png",
							getMainFrame(), documentName);
				}
			} else if (filter == SaveFilters.TIFF_FILTER) {
				if (((EditorPane) getDocumentPane()).canStartOperation()) {
					ImageExporter.export(document, fPDFFile, ".tif",
							getMainFrame(), documentName);
				}
			} else if (filter == SaveFilters.TEXT_FILTER) {
				extractTextToFile(fPDFFile.getAbsolutePath(), document);
			} else if (filter == SaveFilters.WORD_FILTER) {
				// Use word conversion
				openInWord();
			} else if (filter == SaveFilters.SVG_FILTER) {
				// The document must be saved before it can be converted
				if (document.isModified() || document.getPDFSource() instanceof TransientSource) {
					MessageDialogs.showMessage(getDocumentPane(),
							StudioMessages.get("SaveBeforeConverting"));
				} else if (((EditorPane) getDocumentPane()).canStartOperation()) {
					// Unlike exportSvg, this path passes null options and a null page selection,
					// and writes next to the chosen file using its base name.
					new SvgConversionTask(document.getPDFSource(),
							new SvgConversionParams(null, null, fPDFFile.getParentFile(),
									FileDialogs.getBaseName(fPDFFile, false)), frame)
							.execute();
				}
			} else if (filter == SaveFilters.WRITER_FILTER) {
				((EditorPane) getDocumentPane()).saveWithWriter(new DocumentWriter(),
						fPDFFile);
			} else if (filter == SaveFilters.FORMAT_FILTER) {
				((EditorPane) getDocumentPane()).saveInFormat(fPDFFile);
			}
		} catch (Throwable e1) {
			// Any Throwable, including Errors, is logged and then reported to the user.
			ErrorLog.log(e1);
			reportError(e1.getMessage(), e1);
		} finally {
			if (rootPane != null) {
				rootPane.getGlassPane().setVisible(false);
				rootPane.getGlassPane().setCursor(Cursor
						.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	private void reduceFileSize() {
		try {
			Vector vJobs = OptimizeJobs.loadJobs(SettingsFiles
					.getFile("reduce.xml"));

			if (!PermissionCheck.canModify(getDocumentPane().getDocument(), frame)) {
				return;
			}

			// Run the first preset
			OptimizeJob jobToRun = ((OptimizeJob) vJobs.get(0));

			if (jobToRun != null) {
				optimizePdf(jobToRun);

				// Record the jobs usage
				OptimizeJobs.recordUsage(jobToRun.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void fixScan(ScanFixer fixScanPerformer) {

		StudioDocument doc = (StudioDocument) getDocumentPane().getDocument();
		if (doc == null) {
			showNoDocumentMessage();
			return;
		}

		try {
			if (fixScanPerformer != null) {
				fixScanPerformer.fix(doc, getMainFrame());
			} else {
				// With no fixer supplied, setup is prepared and then the FixScan task panel is
				// shown.
				FixScanSetup.prepare(getDocumentPane());
				getTaskHost().showTask("FixScan");
			}
		} catch (PDFException | OCRException | IOException e) {
			ErrorLog.log(e);
			reportError(e.getMessage(), e);
		}
	}

	@Override
	public void shutdown() {
		((EditorPane) getDocumentPane()).getEditController().dispose();
		super.shutdown();
	}

}
