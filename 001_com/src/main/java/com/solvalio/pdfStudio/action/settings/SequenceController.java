/*
 * Runs an action sequence over a list of files one at a time, with progress shown in a panel on
 * the current document frame. bind attaches that panel and listens to its single start button,
 * whose action command moves between Start, Stop and Resume. The first Start creates a
 * SequenceThread that opens each file, runs the actions, saves and moves on, waiting on the event
 * thread for each UI step. The worker and the event thread share currentDocument, overlayPanel,
 * the indexes and the paused and terminated flags. When the worker ends, onSequenceDone drops it
 * and disables the panel's buttons.
 */
package com.solvalio.pdfStudio.action.settings;

import com.jidesoft.swing.StyledLabelBuilder;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.CheckCircleIcon;
import com.solvalio.mb.icons.WarningIcon;
import com.solvalio.logging.Logger;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.ErrorInfo;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdf.ui.LayoutPanel;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.pdfStudio.actions.Action2;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.icons.SettingsIcon;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class SequenceController implements ActionListener {
	/**
	 * These strings are both the start button's action command and the keys for its label, so the
	 * button's current command tells actionPerformed what state the run is in.
	 */
	private static final String START_COMMAND = "Start"; //$NON-NLS-1$
	private static final String STOP_COMMAND = "Stop"; //$NON-NLS-1$
	private static final String RESUME_COMMAND = "Resume"; //$NON-NLS-1$
	
	/**
	 * Codes for setItemStatus; any other value clears the item's icon.
	 */
	private static final int STATUS_PENDING = 0;
	private static final int STATUS_SUCCESS = 1;
	private static final int STATUS_PAUSED = 2;

	private final DocumentActions window;
	private DocumentFrame currentDocument;
	private ActionSequence sequence;
	private ActionSequencePanel sequencePanel;
	/**
	 * Sources of the documents open when the first Start is clicked; at the end of a run,
	 * handleNewDocument is called only if the final document's source is not among them.
	 */
	private final HashSet<DocumentSource> openSources = new HashSet<DocumentSource>();
	private JPanel overlayPanel;
	/**
	 * Both listeners keep the overlay pinned to the lower right of the viewport; they are added
	 * when a modifying action shows the overlay and removed in removeOverlay.
	 */
	private ComponentAdapter resizeListener = new ComponentAdapter() {
		@Override
		public void componentResized(ComponentEvent e) {
			repositionOverlay();
		}
	};
	private AdjustmentListener scrollListener = new AdjustmentListener() {

		@Override
		public void adjustmentValueChanged(AdjustmentEvent e) {
			repositionOverlay();
		}
	};
	/**
	 * Null when no run exists; set by the first Start and cleared again by onSequenceDone.
	 */
	private SequenceThread processor;
	private static final Icon doneIcon = new CheckCircleIcon(CursorIcons.scaleByDpi(16));
	private static final Icon pendingIcon = new SettingsIcon(CursorIcons.scaleByDpi(16));
	private static final Icon pausedIcon = new WarningIcon(CursorIcons.scaleByDpi(16));

	public SequenceController(DocumentActions window) {
		this.window = window;
	}

	public void bind(DocumentFrame currentDocument, ActionSequence sequence) {
		this.currentDocument = currentDocument;
		this.sequence = sequence;
		// Every call creates a new panel on the given frame, which is why switchDocument calls
		// bind again for each frame it moves to.
		sequencePanel = this.currentDocument.createExitPanel(window, this, this.sequence);
		this.sequence.getActions().forEach(action -> {
			getView().addItem(new ActionOptionsPanel(action, this.sequence));
		});
		clearIcons();
	
		getView().getStartButton().addActionListener(this);
		// While a run is going on, a change to the list moves the worker's index to the current
		// file's new place, so files are neither skipped nor repeated. For example, if the current
		// file sits at index 2 and the file at index 0 is removed, indexOf gives 1.
		getView().addPropertyChangeListener("sequenceModified", e -> { //$NON-NLS-1$
			getView().saveFileList();
			if (this.sequence.isSkipLocked() && this.sequence.getCurrentFile() != null && processor != null)
				processor.setFileIndex(this.sequence.getFilesToProcess().getFiles().indexOf(this.sequence.getCurrentFile()));
		});
		ComponentUtils.markSequenceDocument(this.currentDocument, true);
	}
	
	public boolean hasOpenDocument() {
		if (currentDocument == null || !currentDocument.hasExitPanel())
			return false;
		return true;
	}

	public boolean canRun() {
		// The worker sets skip-locked as its first step, so this is true only once a run has
		// begun.
		return sequence.isSkipLocked();
	}

	public boolean refreshState() {
		// A null sequence means false; because onSequenceDone sets ignoreErrors, the value is also
		// false after a run has finished.
		boolean enabled = sequence == null ? false : sequence.isSkipLocked() && !sequence.isIgnoreErrors();
		boolean closed = currentDocument.closeExitPanel(enabled);
		if (closed) {
			// The overlay is removed before terminate, and terminate wakes the worker so it leaves
			// its wait and ends.
			if (processor != null) {
				if (overlayPanel != null)
					processor.removeOverlay();

				processor.terminate();
			}
			ComponentUtils.setSequenceRunning(currentDocument, false);
		}
		return closed;
	}

	/**
	 * The window is closing: the sequence's panel is closed first, after the user agreed while a
	 * run is going on (see refreshState). False when the panel stays open, so the window does too.
	 */
	public boolean confirmClose() {
		return refreshState();
	}

	/**
	 * The panel's exit button: the run stops and the sequence's panel closes, after the user
	 * agreed while a run is going on.
	 */
	public void exit() {
		refreshState();
	}

	public void showStartButton() {
		getView().getStartButton().setActionCommand(START_COMMAND);
		getView().getStartButton().setText(LabelBundle.lookup.getString(START_COMMAND));
	}

	private void showStopButton() {
		getView().getStartButton().setActionCommand(STOP_COMMAND);
		getView().getStartButton().setText(Localizer.bundle.getString(STOP_COMMAND));
	}

	private void showResumeButton() {
		getView().getStartButton().setActionCommand(RESUME_COMMAND);
		getView().getStartButton().setText(LabelBundle.lookup.getString(RESUME_COMMAND));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A later Start reaches the else branch, which happens after a failed save has shown Start
		// on an existing worker; that branch wakes the worker, which then retries the save.
		if (START_COMMAND.equals(e.getActionCommand())) {
			UsageStats.sequenceStarts++;

			if (processor == null) {
				getView().saveFileList();
				ArrayList<File> list = sequence.getFilesToProcess().getFiles();
				window.getAppSettings().getOpenDocuments().forEach(viewer -> {
					if (viewer.getPdfDocument() != null)
						openSources.add(viewer.getPdfDocument().getPDFSource());
				});
				// With an empty list, no worker is made; the Add button is clicked instead so the
				// user can pick files, and the sources recorded above stay in the set.
				if (list.size() < 1) {
					getView().getAddButton().doClick();
					return;
				}
				showStopButton();
				processor = new SequenceThread();
				processor.start();
			} else {
				showStopButton();
				processor.startSequence();
			}
		} else if (STOP_COMMAND.equals(e.getActionCommand())) {
			// Pausing only sets a flag, so the worker finishes its current step and waits at its
			// next check; an overlay waiting for Continue is taken down at once.
			processor.pauseSequence();
			showResumeButton();
			if (overlayPanel != null)
				processor.removeOverlay();
		} else if (RESUME_COMMAND.equals(e.getActionCommand())) {
			processor.resumeSequence();
			showStopButton();
		}
	}

	/**
	 * This runs on the worker thread, so the button changes are posted to the event thread;
	 * clearing the error capture stops errors from being routed to the last action's ErrorInfo.
	 */
	private void onSequenceDone() {
		ComponentUtils.setSequenceRunning(currentDocument, false);
		processor = null;
		sequence.setIgnoreErrors(true);
		ComponentUtils.setErrorCapture(window.getAppSettings().getRootPane(), null);
		SwingUtilities.invokeLater(() -> {
			getView().getStartButton().setText(Localizer.bundle.getString("Done")); //$NON-NLS-1$
			getView().getStartButton().setEnabled(false);
			getView().getAddButton().setEnabled(false);
			getView().disableDelete();
		});
	}

	private void repositionOverlay() {
		// The overlay is placed at the bottom-right corner of the visible view at its preferred
		// size. For example, a view rect ending at 800,600 and a 300x120 panel give bounds
		// 500,480,300,120. overlayPanel must not be null here.
		Rectangle bounds = currentDocument.getScrollPane().getViewport().getViewRect();
		overlayPanel.setBounds((int) bounds.getMaxX() - overlayPanel.getPreferredSize().width,
				(int) bounds.getMaxY() - overlayPanel.getPreferredSize().height, overlayPanel.getPreferredSize().width,
				overlayPanel.getPreferredSize().height);
	}

	public FileSequencePanel getView() {
		return sequencePanel.getActionPanel();
	}

	/**
	 * Makes the document the one the sequence runs on, as switchDocument does.
	 */
	public void showDocument(DocumentFrame document, boolean closeOldDocument) {
		switchDocument(document, closeOldDocument);
	}

	/**
	 * The file list of the sequence's panel, as getView.
	 */
	public FileSequencePanel getFileSequencePanel() {
		return getView();
	}

	public void switchDocument(DocumentFrame newCurrentDocument, boolean closeOldDocument) {
		// Passing the frame that is already current does nothing, so callers may pass a file's own
		// frame without checking.
		if (newCurrentDocument == null || newCurrentDocument == currentDocument)
			return;
		
		// The divider, list selection, list scroll position and focus owner are read from the old
		// panel, because bind builds a new panel whose state has to be restored from these values.
		int split = currentDocument.getDividerLocation();
		int[] selected = getView().getFileList().getSelectedIndices();
		Point listViewPosition = getView().getFileListScroll().getViewport().getViewPosition();
		Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		// The old panel is closed with false, so moving to another frame does not end the run.
		currentDocument.closeExitPanel(false);
		if (closeOldDocument) {
			if (currentDocument.hasChanges())
				currentDocument.save();
			window.getAppSettings().closeDocument(currentDocument);
		}
		
		currentDocument = newCurrentDocument;
		bind(currentDocument, sequence);
		currentDocument.setDividerLocation(split);
		getView().getFileList().setSelectedIndices(selected);
		getView().getFileListScroll().getViewport().setViewPosition(listViewPosition);
		// Focus is restored later by matching the old focus owner's class, because the new panel's
		// list and Add button are new instances.
		if (focusOwner != null)
			SwingUtilities.invokeLater(() -> {
				if (focusOwner.getClass() == getView().getFileList().getClass())
					getView().getFileList().requestFocusInWindow();
				else if (focusOwner.getClass() == getView().getAddButton().getClass())
					getView().getAddButton().requestFocusInWindow();
			});
		ComponentUtils.markSequenceDocument(currentDocument, true);
	}

	private void clearIcons() {
		for (ActionOptionsPanel p : sequencePanel.getActionPanel().getItems())
			p.getIconLabel().setIcon(null);
	}

	/**
	 * index follows the order of the items that bind added, one for each action in the sequence.
	 */
	public void setItemStatus(int index, int status) {
		Icon icon = null;
		if (status == STATUS_SUCCESS)
			icon = doneIcon;
		else if (status == STATUS_PENDING)
			icon = pendingIcon;
		else if (status == STATUS_PAUSED)
			icon = pausedIcon;

		sequencePanel.getActionPanel().getItems().get(index).getIconLabel().setVisible(true);
		sequencePanel.getActionPanel().getItems().get(index).getIconLabel().setIcon(icon);
	}

	/**
	 * A processor to run and manage a sequence. It holds info about what item in the sequence is running, and where each file stands in the sequence
	 */
	class SequenceThread extends Thread {
		/**
		 * paused and terminated are changed and waited on under this thread's monitor; fileIndex
		 * is a one-element array so code run on the event thread can change it.
		 */
		private transient boolean paused = false;
		private transient boolean terminated = false;

		private transient int[] fileIndex = new int[1];

		public SequenceThread() {
			super("Sequence Processor"); //$NON-NLS-1$
			Logger.debug("creating new SequenceProcessor"); //$NON-NLS-1$
		}

		/**
		 * Called from the event thread by bind's sequenceModified listener while the worker may be
		 * using the index.
		 */
		public void setFileIndex(int index) {
			Logger.debug("updating fileIdx from " + fileIndex[0] + " to " + index); //$NON-NLS-1$ //$NON-NLS-2$
			fileIndex[0] = index;
		}

		@Override
		public void run() {
			sequence.setSkipLocked(true);

			// Find the first file to actually be processed and open the document
			ArrayList<File> list = sequence.getFilesToProcess().getFiles();
			// The first open loop runs each attempt on the event thread. A file already open in a
			// frame is made active; otherwise it is opened into the current frame, and it counts
			// as opened only when a new, different reader appears. For example, with the list a,
			// b, if a fails, a is recorded as failed, the index becomes 1 and the next pass tries
			// b.
			fileIndex[0] = 0;
			boolean[] opened = new boolean[1];
			ErrorInfo[] capture = new ErrorInfo[1];
			while (!terminated && fileIndex[0] < list.size() && !opened[0]) {
				runOnEventThread(() -> {
					ComponentUtils.setSequenceRunning(currentDocument, true);
					sequence.setCurrentFile(list.get(fileIndex[0]));
					getView().getFileList().repaint();
					DocumentFrame df = findDocumentFor(list.get(fileIndex[0]));
					if (df == null) {
						ComponentUtils.setReplaceDocument(currentDocument, currentDocument.getPdfDocument() != null);
						PdfDocumentReader doc = currentDocument.getPdfDocument();
						df = (DocumentFrame) window.getSettingsStore().openFile(currentDocument, list.get(fileIndex[0])
								.getAbsolutePath()).getDocument();
						PdfDocumentReader newDoc = df.getPdfDocument();
						if (newDoc != null && doc != newDoc)
							opened[0] = true;
						else {
							opened[0] = false;
							sequence.addFailedFile(list.get(fileIndex[0]));
							fileIndex[0]++;
							if (fileIndex[0] < list.size())
								sequence.setCurrentFile(list.get(fileIndex[0]));
							getView().getFileList().repaint();
						}
						ComponentUtils.setReplaceDocument(currentDocument, null);
					} else {
						window.getAppSettings().setActiveDocument(df);
						opened[0] = true;
					}
					// false keeps the first frame open, since it was not opened by the sequence.
					switchDocument(df, false);
					showStopButton();
				});
			}

			if (opened[0]) {
				// Now run actions through each file in the list
				file: while (!terminated && fileIndex[0] < list.size()) {
					try {
						clearIcons();
						// The action index is an array so the Continue handler and the
						// event-thread code can advance it.
						PdfDocumentReader doc = currentDocument.getPdfDocument();
						int[] actionIndex = new int[1];
						while (!terminated && actionIndex[0] < sequence.getActions().size()) {
							setItemStatus(actionIndex[0], STATUS_PENDING);
							Action2 action = sequence.getActions().get(actionIndex[0]);
							action.setDocument(doc);

							// These actions run on the event thread. A modifying action gets an
							// overlay with a Continue button, and the worker waits until that
							// button marks the action, advances and resumes. Any other action that
							// returns false pauses without advancing, so Resume runs the same
							// action again.
							if (action.allowsRepeat())
								runOnEventThread(() -> {
									if (action.isModifying()) {
										JButton button = new JButton(Localizer.bundle.getString("Continue")); //$NON-NLS-1$
										button.addActionListener(ae -> {
											setItemStatus(actionIndex[0], STATUS_SUCCESS);
											if (capture[0].hasError()) {
												setItemStatus(actionIndex[0], STATUS_PAUSED);
												sequence.recordError(sequence.getCurrentFile(), action, capture[0]);
											}
											actionIndex[0]++;
											removeOverlay();
											resumeSequence();
										});
										
										overlayPanel = new LayoutPanel(new MigLayout("ins " + ThemeSettings.scale(10))); //$NON-NLS-1$
										overlayPanel.setBorder(BorderFactory.createLineBorder(BaseIcon.iconColor));
										JLabel l = new JLabel(action.getTitle());
										Font f = l.getFont();
										l.setFont(f.deriveFont(f.getSize2D() + ThemeSettings.scaleFloat(2)));
										overlayPanel.add(l, "wrap " + ThemeSettings.scale(5)); //$NON-NLS-1$
										
										JPanel sep = new JPanel(new MigLayout("ins 0")); //$NON-NLS-1$
										sep.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
										overlayPanel.add(sep, "growx, wrap " + ThemeSettings.scale(10)); //$NON-NLS-1$
										
										overlayPanel.add(StyledLabelBuilder.createStyledLabel(LabelBundle.lookup
												.getString("ActionClickToContinueStyled")), "wrap " + ThemeSettings.scale(10));
										overlayPanel.add(button, "alignx right"); //$NON-NLS-1$
										
										repositionOverlay();
										currentDocument.getScrollPane().getViewport().addComponentListener(resizeListener);
										currentDocument.getScrollPane().getHorizontalScrollBar().addAdjustmentListener(
												scrollListener);
										currentDocument.getScrollPane().getVerticalScrollBar()
												.addAdjustmentListener(scrollListener);
										currentDocument.getRootPane().getLayeredPane().add(overlayPanel);
										// The pause is set before execute, so when invokeAndWait
										// returns the worker waits at the monitor until Continue
										// is pressed.
										pauseSequence();
										// Each action gets its own ErrorInfo registered on the
										// root pane; errors it collects give the item the paused
										// icon and are recorded, but the sequence goes on.
										capture[0] = new ErrorInfo(action.getTitle());
										ComponentUtils.setErrorCapture(window.getAppSettings().getRootPane(), capture[0]);
										action.execute(window, currentDocument);
									} else {
										capture[0] = new ErrorInfo(action.getTitle());
										ComponentUtils.setErrorCapture(window.getAppSettings().getRootPane(), capture[0]);
										if (!action.execute(window, currentDocument)) {
											pauseSequence();
											showResumeButton();
										} else {
											setItemStatus(actionIndex[0], STATUS_SUCCESS);
											if (capture[0].hasError()) {
												setItemStatus(actionIndex[0], STATUS_PAUSED);
												sequence.recordError(sequence.getCurrentFile(), action, capture[0]);
											}
											actionIndex[0]++;
										}
									}
								});
							else {
								// Other actions execute on the worker thread itself; only the
								// change of button is posted to the event thread.
								capture[0] = new ErrorInfo(action.getTitle());
								ComponentUtils.setErrorCapture(window.getAppSettings().getRootPane(), capture[0]);
								if (!action.execute(window, currentDocument)) {
									pauseSequence();
									runOnEventThread(() -> showResumeButton());
								} else {
									setItemStatus(actionIndex[0], STATUS_SUCCESS);
									if (capture[0].hasError()) {
										setItemStatus(actionIndex[0], STATUS_PAUSED);
										sequence.recordError(sequence.getCurrentFile(), action, capture[0]);
									}
									actionIndex[0]++;
								}
							}

							synchronized (this) {
								// The loop rechecks both flags after each wake, so a resume, start
								// or terminate ends the wait, and a wake with paused still set
								// waits again.
								while (!terminated && paused)
									wait();
							}
						}

						if (!terminated) { // check here so when stopped we don't automatically save and move to the next file
							// The index moves on before the save, while sequence.getCurrentFile()
							// still names the file just processed, so the file marked as selected
							// is the saved one.
							fileIndex[0]++;
							boolean[] saved = new boolean[1];
							while (!terminated && !paused && fileIndex[0] < list.size() && !saved[0]) {
								runOnEventThread(() -> {
									// A failed save pauses and shows Start. Start calls
									// startSequence, and the save is tried again because saved[0]
									// is still false. A file the sequence saved already is not
									// saved again.
									if (currentDocument.hasChanges() && !currentDocument.save()) {
										pauseSequence();
										showStartButton();
									} else {
										saved[0] = true;
										sequence.addSelectedFile(sequence.getCurrentFile());
										getView().getFileList().repaint();
									}
								});
								synchronized (this) {
									while (!terminated && paused)
										wait();
								}
							}
						} else
							break file;

						// The next open loop is like the first, but it closes the previous frame;
						// if every remaining file fails to open, opened stays false and the run
						// ends.
						if (!terminated && fileIndex[0] < list.size()) {
							opened[0] = false;
							while (!terminated && fileIndex[0] < list.size() && !opened[0])
								runOnEventThread(() -> {
									sequence.setCurrentFile(list.get(fileIndex[0]));
									getView().getFileList().repaint();
									DocumentFrame df = findDocumentFor(list.get(fileIndex[0]));
									if (df == null) {
										ComponentUtils.setReplaceDocument(currentDocument,
												false);
										PdfDocumentReader oldDoc = currentDocument.getPdfDocument();
										df = (DocumentFrame) window.getSettingsStore().openFile(currentDocument, list.get(fileIndex[0])
												.getAbsolutePath()).getDocument();
										PdfDocumentReader newDoc = df.getPdfDocument();
										ComponentUtils.setReplaceDocument(currentDocument, null);
										if (oldDoc == newDoc) {
											opened[0] = false;
											sequence.addFailedFile(list.get(fileIndex[0]));
											fileIndex[0]++;
										} else
											opened[0] = true;
									} else {
										window.getAppSettings().setActiveDocument(df);
										ComponentUtils.setSequenceRunning(df, true);
										opened[0] = true;
									}
									// Here the previous frame is closed after saving. df is the
									// frame the file opened in; when that is currentDocument,
									// switchDocument does nothing.
									switchDocument(df, true);
									showStopButton();
								});
							if (!opened[0])
								break file;
						} else
							break file;
					} catch (InterruptedException e1) {
						// An interrupted wait is printed, and the outer loop makes another pass as
						// long as the run is not terminated.
						e1.printStackTrace();
					}
				}
			} else {
				// No file opened: an empty current frame is swapped for the tab to its left and
				// closed, unless it is the first tab.
				if (currentDocument.getPdfDocument() == null)
					runOnEventThread(() -> {
						int idx = window.getAppSettings().getTabPane().indexOfComponent(currentDocument);
						if (idx > 0) {
							DocumentFrame newDf = (DocumentFrame) window.getAppSettings().getTabPane().getComponentAt(idx - 1);
							switchDocument(newDf, true);
						}
					});
			}

			if (opened[0]) {
				// The last file processed is marked as selected here, since the loop ends before
				// the next-file step would mark it.
				sequence.addSelectedFile(sequence.getCurrentFile());
				SwingUtilities.invokeLater(() -> {
					getView().getFileList().repaint();
					if (currentDocument.getPdfDocument() != null && !openSources.contains(currentDocument.getPdfDocument().getPDFSource()))
						window.handleNewDocument(true);
					openSources.clear();
				});
			}

			Logger.debug("SequenceProcessor stopping"); //$NON-NLS-1$
			onSequenceDone();
		}

		private DocumentFrame findDocumentFor(File file) {
			// Only documents read from a FileSource whose File equals the given one match, and the
			// first such frame is returned.
			return (DocumentFrame) window.getAppSettings().getOpenDocuments().stream().filter(
					viewer -> viewer.getPdfDocument() != null && viewer.getPdfDocument().getPDFSource() instanceof FileSource
							&& ((FileSource) viewer.getPdfDocument().getPDFSource()).getFile().equals(file)).findFirst()
					.orElse(null);
		}

		private void removeOverlay() {
			currentDocument.getRootPane().getLayeredPane().remove(overlayPanel);
			// Setting overlayPanel to null is what refreshState and Stop test to know whether an
			// overlay is showing; the layered pane is repainted so the removed panel's area is
			// redrawn.
			overlayPanel = null;
			currentDocument.getScrollPane().getViewport().removeComponentListener(resizeListener);
			currentDocument.getScrollPane().getHorizontalScrollBar().removeAdjustmentListener(scrollListener);
			currentDocument.getScrollPane().getVerticalScrollBar().removeAdjustmentListener(scrollListener);
			currentDocument.getRootPane().getLayeredPane().repaint();
		}

		/**
		 * Blocks this thread until the runnable has finished on the event thread, so flags and
		 * indexes it sets are visible to the next loop test. It must never be called from the
		 * event thread. Exceptions are printed and the run ends.
		 */
		private void runOnEventThread(Runnable r) {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (InvocationTargetException | InterruptedException e1) {
				e1.printStackTrace();
				terminate();
			}
		}

		private synchronized void pauseSequence() {
			// No notify is needed: pausing only makes the worker wait when it next checks the
			// flag.
			paused = true;
			Logger.debug("stop sequence"); //$NON-NLS-1$
		}

		private synchronized void terminate() {
			terminated = true;
			Logger.debug("stop runner "); //$NON-NLS-1$
			notify();
		}

		private synchronized void resumeSequence() {
			paused = false;
			Logger.debug("resume sequence"); //$NON-NLS-1$
			notify();
		}

		/**
		 * Does the same as resumeSequence; the two differ only in the message they log.
		 */
		private synchronized void startSequence() {
			paused = false;
			Logger.debug("start sequence"); //$NON-NLS-1$
			notify();
		}
	}

}
