package com.solvalio.mb.search;

import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.document.PdfPage;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.CloseIcon2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.StateCodes;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.forms.ChoiceField;
import com.solvalio.pdf.forms.ComboBoxField;
import com.solvalio.pdf.forms.ListBoxField;
import com.solvalio.pdf.forms.TextFieldWidget;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.text.search.PatternBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;

/**
 * UI panel for searching the document of one viewer instance. Matches are collected from the page text and,
 * when enabled, from annotations and form fields.
 *
 * <p>The visible widgets are created in {@link #createPanel()} and can be replaced by overriding that
 * method.</p>
 */
public class SearchBar implements SearchHandler {
	/**
	 * Keystroke name used to bind cancel-search behavior to escape.
	 */
	private final String escKeyName = "esc"; //$NON-NLS-1$

	/**
	 * Search direction, forward.
	 */
	private static final int FORWARD = 1;

	/**
	 * Search direction, backward.
	 */
	private static final int BACKWARD = -1;

	private static String CLOSE_COMMAND = "Close";
	private static String NEXT_COMMAND = "Next";
	private static String PREVIOUS_COMMAND = "Previous";
	private static String SEARCH_COMMAND = "searchtext";

	/**
	 * The viewer this search bar controls.
	 */
	private final Viewer document;

	/**
	 * The master panel for this widget.
	 */
	protected SearchPanel panel;

	/**
	 * A progress bar that is displayed when a search takes over 2 seconds.
	 */
	private JProgressBar progressBar;

	/**
	 * A timer used to delay displaying the progress bar until 2 seconds have passed.
	 */
	private Timer delayTimer;

	/**
	 * The page index where the search starts.
	 */
	private int lastPage;

	/**
	 * Search state.
	 */
	private SearchOptions options = new SearchOptions();

	/**
	 * A vector of search hits for each page.
	 */
	private Vector<SearchResult>[] pageResults = null;

	/**
	 * The current page where the last search hit was found.
	 */
	private int currentPage;

	/**
	 * The current index for the last hit found on {@link #currentPage}.
	 */
	private int currentIndex;

	/**
	 * The number of search hits found on all pages.
	 */
	private int resultCount;

	/**
	 * A set of indexes of pages that have been searched.
	 */
	private Set<Integer> scannedPages;

	/**
	 * A set of search results locations that have been visited.
	 */
	private Set<String> visitedPositions;

	/**
	 * The page view that holds the last highlighted hit.
	 */
	private PageView highlightedResult = null;

	/**
	 * Position of the first hit shown for the current search.
	 */
	private String lastQuery;

	/**
	 * A thread to start the search process.
	 */
	private SearchThread searchThread;

	/**
	 * A thread that steps to the next or previous hit while the page scanners are still running.
	 */
	private StepThread stepThread;

	/**
	 * A thread that scans the pages forward from the start page.
	 */
	private PageScanner forwardScanner;

	/**
	 * A thread that scans the pages backward from the page before the start page.
	 */
	private PageScanner backwardScanner;

	/**
	 * True if the page highlighting should be published again before the next step.
	 */
	private boolean needsRefresh = false;

	/**
	 * Mouse handler for widget highlighting and button clicks.
	 */
	private MouseAdapter mouseHandler = new MouseAdapter() {
		@Override
		public void mouseEntered(MouseEvent e) {
			onMouseEntered(e);
		}

		@Override
		public void mouseExited(MouseEvent e) {
			onMouseExited(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			onMouseReleased(e);
		}
	};

	/**
	 * Action for resetting the state when the escape key is pressed.
	 */
	private AbstractAction escapeAction = new AbstractAction(escKeyName) {
		@Override
		public void actionPerformed(ActionEvent e) {
			reset();
		}
	};

	/**
	 * Create a search bar for the specified viewer.
	 *
	 * @param viewer
	 *            the viewer that performs searches and shows results
	 */
	public SearchBar(Viewer viewer) {
		super();
		document = viewer;

		panel = createPanel();

		ComponentUtils.attach(document, panel);

		document.addViewerListener(this);

		// listen for mouse activity
		panel.getOptionsButton().addMouseListener(mouseHandler);
		panel.getCloseButton().addMouseListener(mouseHandler);
		panel.getNextButton().addMouseListener(mouseHandler);
		panel.getPreviousButton().addMouseListener(mouseHandler);

		// listen for keyboard events
		panel.getSearchButton().addActionListener(this);
		panel.getSearchButton().setActionCommand(SEARCH_COMMAND);
		panel.getSearchField().getDocument().addDocumentListener(this);
		panel.getSearchField().addKeyListener(this);
		// Advanced Search shows the search pane of the side panel
		panel.getAdvancedItem().addActionListener(e -> {
			document.getSidePanel().setPanelVisible(true);
			document.getSidePanel().selectPane("Search"); //$NON-NLS-1$
		});

		// create the progress bar
		progressBar = new JProgressBar();
		progressBar.setMinimum(0);
		progressBar.setStringPainted(true);
		Dimension size = new Dimension(new Dimension(panel.getSearchField().getWidth(), progressBar.getPreferredSize().height));
		progressBar.setSize(size);
		progressBar.setPreferredSize(size);
		progressBar.setMinimumSize(size);
		progressBar.setMaximumSize(size);
	}

	/**
	 * Creates the panel used to display search controls.
	 *
	 * @return the panel used to display search controls.
	 */
	protected SearchPanel createPanel() {
		return new SearchPanel();
	}

	/**
	 * Highlights the close button on mouse over.
	 *
	 * @param e
	 *            the MouseEvent
	 */
	protected void onMouseEntered(MouseEvent e) {
		if (e.getSource() == panel.getCloseButton())
			panel.getCloseButton().setIcon(new CloseIcon2(CursorIcons.scaleByDpi(16), BaseIcon.iconColor));
	}

	/**
	 * Reverts the close button to its original color after the mouse is moved off the button.
	 *
	 * @param e
	 *            the MouseEvent
	 */
	protected void onMouseExited(MouseEvent e) {
		if (e.getSource() == panel.getCloseButton())
			panel.getCloseButton().setIcon(new CloseIcon2(CursorIcons.scaleByDpi(16), Color.GRAY));
	}

	/**
	 * Runs the appropriate response to a button press.
	 *
	 * @param e
	 *            the MouseEvent for this button press
	 */
	protected void onMouseReleased(MouseEvent e) {
		if (e.getSource() == panel.getCloseButton()) {
			// Clearing the field afterwards fires document events that disable the arrows through
			// updateNavButtons.
			reset();
			panel.getSearchField().setText(""); // $NON-NLS-1$
		} else if (e.getSource() == panel.getNextButton()) {
			findNext(FORWARD);
		} else if (e.getSource() == panel.getPreviousButton()) {
			findNext(BACKWARD);
		} else if (e.getSource() == panel.getOptionsButton()) {
			panel.getOptionsMenu().show(panel.getOptionsButton(), 0, panel.getOptionsButton().getHeight());
		}
	}

	private javax.swing.AbstractButton saveAllButton;

	/**
	 * The button that saves every open document; it sends SaveAll to the viewer.
	 */
	public javax.swing.AbstractButton getSaveAllButton() {
		if (saveAllButton == null) {
			saveAllButton = new javax.swing.JButton(com.solvalio.pdfStudio.util.LabelBundle.lookup.getString("SaveAll")); //$NON-NLS-1$
			saveAllButton.setActionCommand("SaveAll"); //$NON-NLS-1$
			saveAllButton.addActionListener(document);
		}
		return saveAllButton;
	}

	/**
	 * Prepares the viewer for a new search. The default behavior focuses the search field so users can type immediately after the toolbar is shown.
	 */
	@Override
	final public void open() {
		// close() clears page highlighting, so results kept from an earlier search must be
		// published again before the next step.
		if (pageResults != null) {
			needsRefresh = true;
		}
		installKeyBindings();
		// The panel hangs from the top right corner of the viewer (its top edge is open) on the
		// window's layered pane; it is placed there on the first open.
		javax.swing.JRootPane root = SwingUtilities.getRootPane(document);
		if (root != null) {
			if (panel.getParent() != root.getLayeredPane()) {
				root.getLayeredPane().add(panel, javax.swing.JLayeredPane.PALETTE_LAYER);
				// it goes with the viewer when another tab's viewer is shown
				document.addHierarchyListener(e -> {
					if (!document.isShowing()) {
						panel.setVisible(false);
					}
				});
			}
			Dimension size = panel.getPreferredSize();
			java.awt.Point corner = SwingUtilities.convertPoint(document, document.getWidth() - size.width, 0, root.getLayeredPane());
			panel.setBounds(corner.x, corner.y, size.width, size.height);
			panel.setVisible(true);
			panel.validate();
		}
		panel.getSearchField().requestFocusInWindow();
		panel.getSearchField().selectAll();
		updateNavButtons(null);
	}

	/**
	 * Add a keyboard handler to allow the user to get the next or previous search result using special keystrokes. The default bindings are F3 and
	 * Shift+F3, and the Escape key resets the search. If the bindings are not installed, the saved search options are loaded into the panel instead.
	 */
	@Override
	public void installKeyBindings() {
		Window w = SwingUtilities.windowForComponent(document);

		if (w instanceof JFrame) {
			JFrame jf = (JFrame) w;

			// Bindings are installed only while results exist, and only once. The escape action
			// already being in the map means they are in place. Otherwise, including when results
			// exist and bindings are already there, the saved options are copied into the
			// checkboxes.
			if (pageResults != null && jf.getRootPane().getActionMap().get(escKeyName) != escapeAction) {
				jf.getRootPane().getActionMap().put(escKeyName, escapeAction);
				KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
				// WHEN_IN_FOCUSED_WINDOW on the root pane makes Escape, F3 and Shift+F3 work from
				// any component in the frame. Windows that are not a JFrame get no bindings.
				jf.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKey, escKeyName);

				AbstractAction action = new AbstractAction(NEXT_COMMAND) {
					@Override
					public void actionPerformed(ActionEvent e) {
						findNext(FORWARD);
					}
				};

				jf.getRootPane().getActionMap().put(NEXT_COMMAND, action);
				KeyStroke f3Key = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);
				jf.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(f3Key, NEXT_COMMAND);

				action = new AbstractAction(PREVIOUS_COMMAND) {
					@Override
					public void actionPerformed(ActionEvent e) {
						findNext(BACKWARD);
					}
				};

				jf.getRootPane().getActionMap().put(PREVIOUS_COMMAND, action);
				KeyStroke f4Key = KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.SHIFT_DOWN_MASK);
				jf.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(f4Key, PREVIOUS_COMMAND);

				needsRefresh = true;
			} else {
				SearchOptions.load(options);
				panel.getMatchCaseBox().setSelected(options.isMatchCase());
				panel.getWholeWordBox().setSelected(options.isWholeWordsOnly());
				panel.getAnnotationsBox().setSelected(options.isSearchAnnotations());
				panel.getFieldsBox().setSelected(options.isSearchFields());
			}
		}
	}

	/**
	 * Publish search hits to the Viewer.
	 */
	private void publishResults() {
		// declare that results are up to date
		needsRefresh = false;

		if (pageResults != null) {
			// update selection for each page
			for (int i = 0; i < pageResults.length; i++) {
				Vector<SearchResult> vResults = pageResults[i];
				Vector<TextPosition> vTextPositions = new Vector<TextPosition>();

				// add each hit to the list
				for (SearchResult result : vResults) {
					if (result instanceof TextResult)
						vTextPositions.add(((TextResult) result).textPosition);
				}

				// store selection for the page
				PageView vps = (PageView) document.getPageView(i + 1);
				vps.setSearchHits(vTextPositions);
			}
		}
	}

	/**
	 * Clear all text search highlighting.
	 */
	private void clearPageResults() {
		// declare that results are cleared
		needsRefresh = false;

		for (int i = 1; i <= document.getPageCount(); i++) {
			((PageView) document.getPageView(i)).setSearchHits(null);
		}
	}

	/**
	 * Get the search text field. You can add a document listener to this field if you need to track changes to the search text. You can also use this
	 * method to view or set changes to the search text field.
	 *
	 * @return the search text field
	 */
	@Override
	public JTextField getSearchField() {
		return panel.getSearchField();
	}

	/**
	 * Return the delay timer. When it fires, the progress bar is shown; stopping it hides the progress bar again.
	 *
	 * @return the delay timer; this timer is initially stopped
	 */
	private Timer getDelayTimer() {
		if (delayTimer == null) {
			// Fires once, 2000 ms after a restart, unless a different initial delay has been set.
			// It adds the progress bar only if the search has not stopped the timer by then.
			delayTimer = new Timer(2000, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					panel.getProgressPanel().add(progressBar);
					panel.setSize(panel.getPreferredSize());
					panel.revalidate();
					panel.repaint();
				}
			}) {
				@Override
				public void stop() {
					// stop() is called from worker threads, so removing the progress bar is moved
					// to the event thread. The parent check makes a stop before the bar was shown
					// harmless.
					super.stop();
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// hide the progress bar if its shown
							if (progressBar.getParent() != null) {
								panel.getProgressPanel().remove(progressBar);
								panel.setSize(panel.getPreferredSize());
								panel.revalidate();
								panel.repaint();
							}
						}
					});
				}
			};

			delayTimer.setRepeats(false);
		}

		return delayTimer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == CLOSE_COMMAND) {
			close();
		} else if (e.getActionCommand() == NEXT_COMMAND) {
			findNext(FORWARD);
		} else if (e.getActionCommand() == PREVIOUS_COMMAND) {
			findNext(BACKWARD);
		} else if (e.getActionCommand() == SEARCH_COMMAND) {
			StateCodes.STATE_E++;
			// With text, the viewer starts the search. Otherwise it only opens the search.
			if (!ColorUtil.isEmpty(panel.getSearchField().getText()))
				document.getSearchPane().search(panel.getSearchField().getText());
			else
				document.openSearch();
		}
	}

	/**
	 * Closes the panel and clears the search highlighting.
	 */
	@Override
	public void close() {
		// disable the navigation arrows now that the panel is closed
		panel.getNextButton().setEnabled(false);
		panel.getPreviousButton().setEnabled(false);

		// Only the start thread is cancelled here. Page scanners keep running until all pages are
		// claimed or a new search cancels them.
		synchronized (this) {
			// cancel the start thread
			if (searchThread != null && searchThread.isAlive()) {
				searchThread.cancel();
			}
		}

		// hide the options menu
		panel.getOptionsMenu().setVisible(false);
		panel.setVisible(false);

		// remove the keyboard action handler for searching
		Window w = SwingUtilities.windowForComponent(document);
		if (w instanceof JFrame) {
			JFrame jf = (JFrame) w;

			// remove the escape action from the root pane
			jf.getRootPane().getActionMap().remove(escKeyName);
			KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			jf.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(escapeKey);

			// remove the next action from the root pane
			jf.getRootPane().getActionMap().remove(NEXT_COMMAND);
			KeyStroke f3Key = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);
			jf.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(f3Key);

			// remove the previous action from the root pane
			jf.getRootPane().getActionMap().remove(PREVIOUS_COMMAND);
			KeyStroke f4Key = KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.SHIFT_DOWN_MASK);
			jf.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(f4Key);
		}

		// deselect the last highlighted page now that the panel is closed
		if (highlightedResult != null) {
			highlightedResult.clearSelection();
		}

		// reset the set of visited positions
		if (visitedPositions != null)
			visitedPositions.clear();

		// reset the first position
		lastQuery = null;

		clearPageResults();
	}

	/**
	 * Enables or disables the navigation arrows based on the query string.
	 *
	 * @param doc
	 *            the DocumentEvent for this update
	 */
	private void updateNavButtons(DocumentEvent doc) {
		if (panel.getSearchField().getText() == null) {
			return;
		}

		if (ColorUtil.isEmpty(panel.getSearchField().getText())) {
			panel.getNextButton().setEnabled(false);
			panel.getPreviousButton().setEnabled(false);
		} else {
			panel.getNextButton().setEnabled(true);
			panel.getPreviousButton().setEnabled(true);
		}
	}

	/**
	 * Move the current search cursor in the specified direction to the next search result. If the query or options changed, a new search will start.
	 * If a search is in progress, the step waits for the page scanners.
	 *
	 * @param nDir
	 *            1 for forward, -1 for backward
	 */
	synchronized
	private void findNext(int nDir) {
		// make sure the query is not empty and has changed since the last search
		String strText = panel.getSearchField().getText().trim();

		// Same query and options as the stored ones: step through the existing results instead of
		// starting over.
		if (ColorUtil.isEmpty(strText) || !options.isDifferent(strText, panel.getMatchCaseBox().isSelected(), panel.getWholeWordBox().isSelected(), panel.getAnnotationsBox().isSelected(), panel.getFieldsBox().isSelected())) {
			// While scanners are still running, the step may have to wait for pages, so it runs on
			// a StepThread. Only one such step is allowed at a time.
			if ((forwardScanner != null && forwardScanner.isAlive()) || (backwardScanner != null && backwardScanner.isAlive())) {
				// don't do anything until the current search is finished
				if (searchThread != null && searchThread.isAlive())
					return;

				// don't do anything if another thread is waiting to step
				if (stepThread != null && stepThread.isAlive())
					return;

				// start the delay timer
				getDelayTimer().setInitialDelay(250);
				// This initial delay also applies to later restarts of the same timer, including
				// the one in SearchThread.
				getDelayTimer().restart();

				// disable the navigation arrows while we wait for the page state to update
				panel.getNextButton().setEnabled(false);
				panel.getPreviousButton().setEnabled(false);

				// start the step thread
				stepThread = new StepThread(nDir);
				stepThread.start();

			} else if (resultCount != 0) {
				// needsRefresh is set by open() and installKeyBindings(), after close() has
				// cleared the page highlighting.
				if (needsRefresh) {
					// make sure highlighting is up to date for the current page
					publishResults();
				}

				showCurrentMatch(nDir);
			}
		} else {
			// A new search. All running threads are told to stop first. Scanners stop only after
			// finishing their current page.
			synchronized (this) {
				// cancel the last search if it was in progress
				if (searchThread != null && searchThread.isAlive()) {
					searchThread.cancel();
				}

				// cancel the previous scans if they were in progress
				if (forwardScanner != null && forwardScanner.isAlive()) {
					forwardScanner.cancel();
				}

				if (backwardScanner != null && backwardScanner.isAlive()) {
					backwardScanner.cancel();
				}
			}

			// discard the previous scanning threads
			forwardScanner = null;
			// Dropping the references makes getForwardScanner and getBackwardScanner create fresh
			// threads, because a Thread cannot be started twice.
			backwardScanner = null;

			// listen for changes to the document structure
			if (document.getDocument() != null) {
				// Removing before adding keeps this listener registered only once across repeated
				// searches.
				document.getDocument().removeDocumentListener(this);
				document.getDocument().addDocumentListener(this);
			}

			// store settings with the search options instance
			options.setSearchText(strText);
			options.setMatchCase(panel.getMatchCaseBox().isSelected());
			options.setWholeWordsOnly(panel.getWholeWordBox().isSelected());
			options.setSearchAnnotations(panel.getAnnotationsBox().isSelected());
			options.setSearchFields(panel.getFieldsBox().isSelected());

			// save the search settings
			SearchOptions.save(options);

			// Every entry starts null, so getPageResults blocks on each page until a scanner
			// stores it.
			pageResults = new Vector[document.getPageCount()];

			// clear current page hit info
			clearPageResults();

			resultCount = 0;

			scannedPages = new HashSet<Integer>();
			visitedPositions = new HashSet<String>();

			// set the max value of the progress bar
			lastPage = document.getCurrentPageNumber() - 1;
			// The progress value is the number of scanned pages, so the maximum is the page count.
			progressBar.setMaximum(document.getPageCount());

			// deselect the last highlighted page
			if (highlightedResult != null) {
				highlightedResult.clearSelection();
			}

			// disable the navigation arrows while we wait for the page state to update
			panel.getNextButton().setEnabled(false);
			panel.getPreviousButton().setEnabled(false);

			// update the key bindings and the state of the search menu
			installKeyBindings();

			// start the thread to search
			StateCodes.STATE_S++;
			// Runs off the event thread because it waits on scanned pages.
			searchThread = new SearchThread(nDir);
			searchThread.start();
		}
	}

	/**
	 * Advances the search cursor until the next match is found and makes sure the match is visible in the viewer.
	 */
	private void showCurrentMatch(int nDir) {
		// The arrows were disabled while waiting for results, so they are turned back on once a
		// hit is about to be shown.
		if (!panel.getNextButton().isEnabled() || !panel.getPreviousButton().isEnabled()) {
			panel.getNextButton().setEnabled(true);
			panel.getPreviousButton().setEnabled(true);
		}

		// go to the next position to initialize the search
		advanceCursor(nDir);
		// currentPage and currentIndex must already point into pageResults. They are set by
		// SearchThread before this runs, or left by the previous step.
		SearchResult result = pageResults[currentPage].get(currentIndex);

		// position string setup for loop handling
		String strPosition = new String(Integer.toString(currentPage) + ":" + Integer.toString(currentIndex));
		// Positions are "page:index" strings, e.g. "2:0" for the first hit on the third page.
		// Results that matches() rejects are skipped. Coming back to strFirstPosition means every
		// hit was tried without a match.
		String strFirstPosition = strPosition;

		// make sure the position is valid and hasn't been visited
		// if not, continue to search
		while (!matches(result) && (visitedPositions.size() < resultCount || !ColorUtil.isEqual(lastQuery, strPosition))) {
			// mark the position visited and advance the position
			visitedPositions.add(strPosition);
			advanceCursor(nDir);

			result = pageResults[currentPage].get(currentIndex);
			strPosition = new String(Integer.toString(currentPage) + ":" + Integer.toString(currentIndex));

			if (ColorUtil.isEqual(strPosition, strFirstPosition)) {
				// every position was visited without a match; step back and stop searching
				advanceCursor(-nDir);
				MessageDialog.showMessage(document, Localizer.AnnotationStrings.getString("FinishedSearching"));
				visitedPositions.clear();
				return;
			}
		}

		// all hits were visited and the cursor is back at the first position: step back and report the end of the search
		if (visitedPositions.size() >= resultCount && ColorUtil.isEqual(lastQuery, strPosition)) {
			// lastQuery holds the first position shown for this query. Example: with 3 hits, after
			// all three are shown visitedPositions has size 3. The next step lands on lastQuery,
			// so the cursor steps back and the end of the search is reported instead of repeating.
			advanceCursor(-nDir);
			MessageDialog.showMessage(document, Localizer.AnnotationStrings.getString("FinishedSearching"));
			visitedPositions.clear();
			return;
		}

		// store info from first search
		if (visitedPositions.size() == 0)
			lastQuery = strPosition;

		// mark the position visited
		visitedPositions.add(strPosition);

		// deselect the last highlighted page
		if (highlightedResult != null) {
			highlightedResult.clearSelection();
		}

		int pageNumber = result.getPageNumber();
		PageView vps = (PageView) document.getPageView(pageNumber);

		vps.clearSelection();

		if (options.isSearchAnnotations() || options.isSearchFields())
			document.getAnnotationHandler().clear();

		if (result instanceof TextResult) {
			vps.selectText(((TextResult) result).textPosition);

			// scroll to the center of this text position
			Rectangle bounds = ((TextResult) result).textPosition.getViewSelectionShape().getBounds();
			// Scrolls to the hit's centre using its view selection bounds; pageNumber is 1-based.
			document.scrollToPosition(pageNumber, (int) bounds.getCenterX(), (int) bounds.getCenterY(), true);
		} else if (result instanceof AnnotationResult) {
			// Annotation and widget hits are shown by highlighting the annotation's rectangle on
			// its page.
			vps.setHighlight(vps.getPageTransform().createTransformedShape(((AnnotationResult) result).annotation.getBounds()));
		}

		document.getRootPane().repaint();

		// store the current selection information
		highlightedResult = vps;
	}

	/**
	 * Build a pattern that can be used to match within text found.
	 *
	 * @return the pattern to use for matching
	 */
	private Pattern buildPattern() {
		return PatternBuilder.build(options.getSearchText(), options.isMatchCase(), options.isWholeWordsOnly());
	}

	/**
	 * Check if an end result matches the search options.
	 *
	 * @param result
	 *            the search result to check
	 * @return true if the result matches the search options; false otherwise
	 */
	private boolean matches(SearchResult result) {
		// Text hits were matched when the page was scanned. Annotation hits are matched again
		// against the current options when they are stepped to.
		if (result instanceof TextResult) {
			// page content always passes
			return true;
		} else if (result.getText() instanceof String) {
			// check a string match within an annotation
			return buildPattern().matcher(result.getText().toString()).find();
		} else if (result.getText() instanceof Vector<?>) {
			// check a string match for each item in a list field
			Vector<?> blob = (Vector<?>) result.getText();

			for (int i = 0; i < blob.size(); i++) {
				String item = (String) blob.get(i);

				if (!options.isMatchCase()) {
					item = item.toLowerCase();
				}

				if (!ColorUtil.isEmpty(item) && buildPattern().matcher(item).find()) {
					return true;
				}
			}

			return false;
		} else {
			return false;
		}
	}

	/**
	 * Advance the cursor one hit in the direction specified, skipping pages without hits.
	 *
	 * @param nDir
	 *            1 to advance forward, any other value to advance backward
	 */
	private void advanceCursor(int nDir) {
		if (nDir == FORWARD) {
			currentIndex++;

			if (currentIndex >= getPageResults(currentPage).size()) {
				currentIndex = 0;

				// Skips pages with no hits. The do-while stops only on a non-empty page, so it
				// needs at least one page with hits, and getPageResults may block until each page
				// it passes has been scanned. Example: forward from the last hit of the last page
				// wraps to page 0, index 0.
				do {
					currentPage++;
					if (currentPage >= document.getPageCount())
						currentPage = 0;
				} while (getPageResults(currentPage).size() < 1);
			}
		} else {
			currentIndex--;

			if (currentIndex < 0) {
				do {
					currentPage--;
					if (currentPage < 0)
						currentPage = document.getPageCount() - 1;
				} while (getPageResults(currentPage).size() < 1);

				// Entering a page backward lands on its last hit.
				currentIndex = getPageResults(currentPage).size() - 1;
			}
		}
	}

	@Override
	public void insertUpdate(DocumentEvent doc) {
		updateNavButtons(doc);
	}

	@Override
	public void removeUpdate(DocumentEvent doc) {
		updateNavButtons(doc);
	}

	@Override
	public void changedUpdate(DocumentEvent doc) {
		updateNavButtons(doc);
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			// Shift+Enter steps backward, plain Enter forward.
			if ((e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) == KeyEvent.SHIFT_DOWN_MASK) {
				findNext(BACKWARD);
			} else {
				findNext(FORWARD);
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void documentOpened(Viewer document) {
		// A new document invalidates every stored page result and key binding state.
		panel.getSearchField().setText(null);
		close();

		pageResults = null;
		clearPageResults();
		options.setSearchText(null);
	}

	@Override
	public void documentModified(Viewer document, boolean modified) {
	}

	@Override
	public void documentSaved(Viewer document) {
	}

	@Override
	public void documentPrinted(Viewer document) {
	}

	@Override
	public void documentClosing(Viewer document) {
		if (document.getDocument() != null)
			document.getDocument().removeDocumentListener(this);
	}

	/**
	 * Returns the scanner thread that advances the current position forward.
	 *
	 * @return the scanner thread that advances the current position forward
	 */
	private PageScanner getForwardScanner() {
		if (forwardScanner == null) {
			forwardScanner = new PageScanner() {
				@Override
				void wrapIndex() {
					if (page >= document.getPageCount())
						page = 0;
				}

				@Override
				void step() {
					page++;
				}
			};

			forwardScanner.setName("Forward");
		}

		return forwardScanner;
	}

	/**
	 * Returns the scanner thread that advances the current position backward.
	 *
	 * @return the scanner thread that advances the current position backward
	 */
	private PageScanner getBackwardScanner() {
		if (backwardScanner == null) {
			backwardScanner = new PageScanner() {
				@Override
				void wrapIndex() {
					if (page < 0)
						page = document.getPageCount() - 1;
				}

				@Override
				void step() {
					page--;
				}
			};

			backwardScanner.setName("Backward");
		}

		return backwardScanner;
	}

	/**
	 * Get the search results for the page specified. If the page has not yet been scanned, the thread will wait for the hits to be collected. This method
	 * is synchronized to avoid threading issues with the wait calls inside.
	 *
	 * @param nPage
	 *            the page to get search results from
	 *
	 * @return a vector of search hits for the page specified
	 */
	synchronized
	private Vector<SearchResult> getPageResults(int nPage) {
		// wait until the search results for the page are ready
		while (pageResults[nPage] == null) {
			try {
				// Loop instead of waiting once: notifyAll() is sent after every stored page, so
				// waking up does not mean this page is ready. Each scanner stores a non-null
				// Vector for every page it claims, even on failure, so the loop ends once that
				// page has been scanned.
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return pageResults[nPage];
	}

	/**
	 * Update the text search results for the specified page. This method is synchronized to avoid threading issues with the notifyAll call inside.
	 *
	 * @param page
	 *            the page to set search results for
	 * @param vResults
	 *            the search results to associate with the page specified
	 */
	synchronized
	private void storePageResults(int page, Vector<TextPosition> vResults) {
		// pages from a scanner of an earlier or cleared search are dropped
		if (pageResults == null || (Thread.currentThread() != forwardScanner && Thread.currentThread() != backwardScanner)) {
			return;
		}

		// store the results as search result instances
		Vector<SearchResult> results = new Vector<SearchResult>();
		// Runs on a scanner thread while holding the bar's lock. The array entry is filled before
		// notifyAll(), so a thread woken in getPageResults finds it non-null. resultCount grows by
		// text hits plus annotation hits, but only the text positions are passed to the page view
		// for highlighting.
		for (int i = 0; i < vResults.size(); i++) {
			results.add(new TextResult(vResults.get(i)));
		}

		// search annotations
		collectAnnotationMatches(results, page);

		// sort the results top to bottom
		Collections.sort(results, new Comparator<SearchResult>() {
			// Orders hits top to bottom, then left to right. For example, (x=50, y=100) comes
			// before (x=200, y=100), which comes before (x=10, y=300). Equal positions return 0,
			// and Collections.sort is stable, so a text hit added first stays ahead of an
			// annotation hit at the same spot.
			@Override
			public int compare(SearchResult o1, SearchResult o2) {
				double x1 = o1.getBounds().getX();
				double y1 = o1.getBounds().getY();
				double x2 = o2.getBounds().getX();
				double y2 = o2.getBounds().getY();

				if (y1 < y2)
					return -1;
				else if (y1 > y2)
					return 1;
				else {
					if (x1 < x2)
						return -1;
					else if (x1 > x2)
						return 1;
					else
						return 0;
				}
			}
		});

		// store the hits for the current page
		pageResults[page] = results;

		// Highlight this page
		((PageView) document.getPageView(page + 1)).setSearchHits(vResults);

		// update the hit count
		resultCount += results.size();

		// wake up every waiting thread
		notifyAll();
	}

	/**
	 * Collect search results from annotations.
	 *
	 * @param results
	 *            the list of results to add matches to
	 * @param pageIndex
	 *            the page index of the page to search
	 */
	private void collectAnnotationMatches(Vector<SearchResult> results, int pageIndex) {
		// Widgets are checked only when searching fields, and other annotations only when
		// searching annotations and they have no parent. Bounds are mapped through the page
		// transform so they sort alongside text hits.
		if (options.isSearchAnnotations() || options.isSearchFields()) {
			try {
				PdfPage page = (PdfPage) document.getDocument().getIPage(pageIndex);

				Vector<?> annotations = page.getAnnotations();
				AffineTransform pageTransform = page.getTextTransform();

				// build a regex pattern for string matching
				Pattern p = buildPattern();

				Vector<SearchResult> annotationResults = new Vector<SearchResult>();

				// find annotations with matching content
				for (int j = 0; j < annotations.size(); j++) {
					Annotation annotation = (Annotation) annotations.get(j);

					if (annotation instanceof WidgetAnnotation && options.isSearchFields()) {
						Object field = ((WidgetAnnotation) annotation).getField();
						// search annotation and widget fields
						String strText = ""; // $NON-NLS-1$
						Vector<?> vBlob = null;

						// Hidden widgets and password fields are never searched.
						if (field instanceof TextFieldWidget && !annotation.isHidden() && !((TextFieldWidget) field).isPassword())
							strText = ((TextFieldWidget) field).getValue();
						else if (field instanceof ListBoxField && !annotation.isHidden())
							vBlob = ((ChoiceField) field).getSelectedValues();
						else if (field instanceof ComboBoxField && !annotation.isHidden()) {
							strText = ((ComboBoxField) field).getSelectedValue();
						} else {
							// skip other widgets
							continue;
						}

						// search the values of a list field
						if (field instanceof ListBoxField && vBlob != null) {
							for (int i = 0; i < vBlob.size(); i++) {
								String item = ((String) vBlob.get(i)).toString();

								if (!options.isMatchCase() && !ColorUtil.isEmpty(item)) {
									item = item.toLowerCase();
								}

								if (!ColorUtil.isEmpty(item) && p.matcher(item).find()) {
									annotationResults.add(new AnnotationResult(annotation, pageTransform.createTransformedShape(annotation.getBounds()).getBounds2D(),
											pageIndex + 1));
									// A list field adds one result even when several of its
									// selections match.
									break;
								}
							}
						} else {
							if (!options.isMatchCase() && !ColorUtil.isEmpty(strText)) {
								strText = strText.toLowerCase();
							}

							if (!ColorUtil.isEmpty(strText) && p.matcher(strText).find()) {
								annotationResults.add(new AnnotationResult(annotation, pageTransform.createTransformedShape(annotation.getBounds()).getBounds2D(),
										pageIndex + 1));
							}
						}
					} else if (!(annotation instanceof WidgetAnnotation) && options.isSearchAnnotations()) {
						if (isStandalone(annotation)) {
							if (!ColorUtil.isEmpty(annotation.getContents())) {
								// search annotation contents for the query
								String strText = annotation.getContents();

								if (!options.isMatchCase())
									strText = strText.toLowerCase();

								if (p.matcher(strText).find()) {
									annotationResults.add(new AnnotationResult(annotation, pageTransform.createTransformedShape(annotation.getBounds()).getBounds2D(), pageIndex + 1));
								}
							}
						}
					}
				}

				// add matching annotations to the results
				if (annotationResults.size() > 0) {
					results.addAll(annotationResults);
				}
			} catch (PDFException e) {
				// On a PDFException no annotation hits are added for this page. Text hits already
				// in results are kept.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Check if an annotation is standalone.
	 *
	 * @param annotation
	 *            the annotation to check
	 * @return true if the annotation is standalone; false otherwise
	 */
	private boolean isStandalone(Annotation annotation) {
		// An annotation with a parent is not searched on its own.
		if (annotation.getParent() == null) {
			// return true if the annotation doesn't have a parent
			return true;
		}

		return false;
	}

	@Override
	public void documentChanged(com.solvalio.pdf.DocumentEvent e) {
		// The first group of event types only clears the search. The second group also runs a new
		// search forward with the text and options still in the panel.
		if (e.getEventType() == 3 || e.getEventType() == 4) {
			// these events only clear the search state
			reset();
		} else if (e.getEventType() == 13 || e.getEventType() == 1 || e.getEventType() == 18) {
			// reset the search state, make sure the last selection is deselected, and start a new search
			reset();
			open();
			findNext(FORWARD);
		}
	}

	/**
	 * Cancels any active search thread and clears the search results.
	 */
	private void reset() {
		// close() does not clear pageResults or the stored text. This goes further, so the next
		// findNext starts from nothing.
		close();
		pageResults = null;
		clearPageResults();
		options.setSearchText(null);
	}

	/**
	 * Thread that searches pages one after another in one direction until all pages have been searched.
	 */
	abstract private class PageScanner extends Thread {
		/**
		 * Set to false to stop the entire search.
		 */
		private boolean running = true;

		/**
		 * The page to search.
		 */
		int page;

		/**
		 * Wrap the search page index around if it goes out of bounds.
		 */
		abstract void wrapIndex();

		/**
		 * Advance the page index by one step.
		 */
		abstract void step();

		/**
		 * Set the current page.
		 *
		 * @param page
		 *            the current page
		 */
		public void setPage(int page) {
			this.page = page;
		}

		/**
		 * Call this method to stop the thread. The thread will still run until the current page has been completed.
		 */
		public void cancel() {
			// Checked only after each page, so the current page is still finished and stored.
			running = false;
		}

		@Override
		public void run() {
			do {
				// synchronized to prevent two threads from searching the same page
				boolean wasUnscanned = false;
				// Claiming a page under the bar's lock keeps the forward and backward scanners
				// from searching the same page. scannedPages.add returns false when the other
				// scanner got there first. wrapIndex runs before the claim, so the claimed index
				// is always in 0..pageCount-1.
				synchronized (SearchBar.this) {
					if (running && scannedPages.size() < document.getPageCount()) {
						wrapIndex();
						wasUnscanned = scannedPages.add(page);
					}
				}

				// search the page if another thread wasn't already doing so
				if (wasUnscanned) {
					// On a PDFException an empty Vector is still stored, so threads waiting on
					// this page in getPageResults are woken and the page counts as having no hits.
					try {
						// get all the matches on the page
						storePageResults(page, document.getDocument().getIPage(page).findText(options.getSearchText(), options.isMatchCase(), options.isWholeWordsOnly()));
					} catch (PDFException e) {
						// treat a search exception as if no hits were found
						storePageResults(page, new Vector<TextPosition>());
						e.printStackTrace();
					} finally {
						// update the progress bar on the event thread
						SwingUtilities.invokeLater(new Runnable() {
							// Swing components are touched only on the event thread. This reads
							// scannedPages.size() when the runnable runs, which may be later than
							// this page.
							@Override
							public void run() {
								// update the progress bar
								progressBar.setValue(scannedPages.size());
							}
						});
					}
				}

				// advance the page index
				step();
			} while (running && scannedPages.size() < document.getPageCount());
		}
	}

	/**
	 * Thread that waits for the pages needed by the next step and then shows the next result.
	 */
	private class StepThread extends Thread {
		private int nDir;

		public StepThread(int nDir) {
			this.nDir = nDir;
		}

		/**
		 * The first advanceCursor runs off the event thread so that blocking in getPageResults on
		 * unscanned pages does not freeze the UI. The reverse step puts the cursor back, and
		 * showCurrentMatch then repeats the step on the event thread with those pages already
		 * stored.
		 */
		@Override
		public void run() {
			// do a dummy step, waiting for the results of the pages involved
			advanceCursor(nDir);
			getDelayTimer().stop();

			// advance the cursor in the direction we came from
			advanceCursor(-nDir);

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					showCurrentMatch(nDir);
				}
			});
		}
	}

	/**
	 * Thread for starting the page scanner threads. It walks through the pages until one with results is found or all pages were checked.
	 */
	private class SearchThread extends Thread {
		/** Direction for this search */
		int nDir;

		/** Set to false to stop the thread */
		private boolean running = true;

		/**
		 * Make a search thread.
		 *
		 * @param nDir
		 *            the direction to search in
		 */
		SearchThread(int nDir) {
			this.nDir = nDir;
		}

		/**
		 * Cancel the search for this thread.
		 */
		public void cancel() {
			running = false;
		}

		@Override
		public void run() {
			// set the scanner threads in motion
			getForwardScanner().setPage(lastPage);
			// Worked example: with 5 pages and page 3 showing, lastPage is 2. The forward scanner
			// visits 2, 3, 4, 0, ... and the backward one visits 1, 0, 4, .... Both stop once
			// scannedPages holds all 5 indexes. With lastPage 0 the backward start of -1 wraps to
			// the last page.
			getBackwardScanner().setPage(lastPage - 1);
			getForwardScanner().start();
			getBackwardScanner().start();

			// restart the delay timer for this search process
			getDelayTimer().restart();

			int nPageStep = lastPage;

			// At most one pass over the page count. Each getPageResults call blocks until the
			// scanners have stored that page, so this thread, not the event thread, does the
			// waiting.
			for (int i = 0; i < document.getPageCount(); i++) {
				// bail if search canceled
				if (!running) {
					getDelayTimer().stop();
					return;
				}

				// advance in the specified direction until a page with results is found
				if (getPageResults(nPageStep).isEmpty()) {
					if (nDir == FORWARD) {
						nPageStep++;
					} else {
						nPageStep--;
					}

					if (nPageStep < 0)
						nPageStep = document.getPageCount() - 1;

					if (nPageStep >= document.getPageCount())
						nPageStep = 0;
				} else {
					// check to see if search has been canceled while waiting for the page results
					if (!running) {
						getDelayTimer().stop();
						return;
					}

					// hide the progress bar if its shown
					getDelayTimer().stop();

					// set the search cursor
					currentPage = nPageStep;
					// The first step in showCurrentMatch calls advanceCursor before reading.
					// Forward starts at -1 so it lands on index 0. Backward starts at size so it
					// lands on the last hit, e.g. size 4 gives index 3.
					if (nDir == FORWARD)
						currentIndex = -1;
					else
						currentIndex = getPageResults(nPageStep).size();

					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							showCurrentMatch(nDir);
						}
					});

					break;
				}
			}

			// Read after the loop, while scanners may still be adding to it. A search whose only
			// hits are on pages not yet reached still counts as zero here.
			if (resultCount == 0) {
				// hide the progress bar if its shown
				getDelayTimer().stop();

				// inform users if no matches were found
				MessageDialog.showMessage(document, Localizer.AnnotationStrings.getString("FinishedSearching"));
				options.setSearchText(null);
			}
		}
	}

	/**
	 * Implements a search result for a {@code TextPosition}.
	 */
	private class TextResult extends SearchResult {
		private TextPosition textPosition;
		private Rectangle2D bounds;

		/**
		 * Create a new text based result.
		 *
		 * @param textPosition
		 *            the text position of the found text
		 */
		TextResult(TextPosition textPosition) {
			this.textPosition = textPosition;
			bounds = textPosition.getViewSelectionShape().getBounds2D();
		}

		@Override
		int getPageNumber() {
			return textPosition.getPageNumber();
		}

		@Override
		Rectangle2D getBounds() {
			return bounds;
		}

		@Override
		String getText() {
			// text hits have no annotation text
			return null;
		}
	}

	/**
	 * Implements a search result for an annotation.
	 */
	private class AnnotationResult extends SearchResult {
		private Annotation annotation;
		private Rectangle2D bounds;
		private int pageNumber;

		/**
		 * Creates a search result using the text of an annotation.
		 *
		 * @param annotation
		 *            the annotation whose text matches the search
		 * @param bounds
		 *            the bounds of the annotation on the page
		 * @param pageNumber
		 *            the 1-based page containing the annotation
		 */
		AnnotationResult(Annotation annotation, Rectangle2D bounds, int pageNumber) {
			this.annotation = annotation;
			this.bounds = bounds;
			this.pageNumber = pageNumber;
		}

		@Override
		int getPageNumber() {
			return pageNumber;
		}

		@Override
		Rectangle2D getBounds() {
			return bounds;
		}

		@Override
		Object getText() {
			// Returns a Vector of selections for list fields and a String otherwise, lowercased
			// unless match case is on. matches() picks its check from that type.
			Object field = annotation instanceof WidgetAnnotation ? ((WidgetAnnotation) annotation).getField() : null;
			if (field instanceof TextFieldWidget) {
				return (options.isMatchCase() ? ((TextFieldWidget) field).getValue() : ((TextFieldWidget) field).getValue().toLowerCase());
			} else if (field instanceof ListBoxField) {
				return ((ChoiceField) field).getSelectedValues();
			} else if (field instanceof ComboBoxField) {
				return (options.isMatchCase() ? ((ComboBoxField) field).getSelectedValue() : ((ComboBoxField) field).getSelectedValue().toLowerCase());
			}

			return (options.isMatchCase() ? annotation.getContents() : annotation.getContents().toLowerCase());
		}
	}

	/**
	 * Represents a single search hit that can be highlighted in the viewer.
	 */
	private abstract class SearchResult {
		/**
		 * Get the 1-based page number containing this result.
		 *
		 * @return the 1-based page number containing this result
		 */
		abstract int getPageNumber();

		/**
		 * Get the bounds of this result in view coordinates.
		 *
		 * @return the bounds of this result in view coordinates
		 */
		abstract Rectangle2D getBounds();

		/**
		 * Get text result text, if defined.
		 *
		 * @return the text result text or null if not defined
		 */
		abstract Object getText();
	}
}
