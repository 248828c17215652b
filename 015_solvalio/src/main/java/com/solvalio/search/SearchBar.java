package com.solvalio.search;

import com.solvalio.viewer.DocumentViewer;
import com.solvalio.viewer.event.ViewerListener;
import com.solvalio.viewer.page.ViewerPage;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.markup.model.TextFieldWidget;
import com.solvalio.pdf.markup.model.MarkupObject;
import com.solvalio.pdf.markup.model.LabeledWidget;
import com.solvalio.pdf.markup.model.FieldWidget;
import com.solvalio.pdf.markup.model.ChoiceFieldWidget;
import com.solvalio.pdf.markup.view.WidgetComponent;
import com.solvalio.pdf.markup.MarkupItem;
import com.solvalio.pdf.fields.model.ChoiceField;
import com.solvalio.pdf.view.PageCanvas;
import com.solvalio.pdf.text.search.SearchPatterns;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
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
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SearchBar implements ActionListener, AdjustmentListener, DocumentListener, KeyListener, ViewerListener, IDocumentListener {

	/**
	 * Name for the Esc key action
	 */
	private final String escKey = "esc";

	/**
	 * Offset from edge of viewer's viewport
	 */
	private static final int margin = 5;

	/**
	 * Increment value for forward search
	 */
	private static final int forwardStep = 1;

	/**
	 * Increment value for backwards search
	 */
	private static final int backwardStep = -1;

	/**
	 * Command name for the close button.
	 */
	private static String closeCommand = "Close"; //$NON-NLS-1$

	/**
	 * Command name for the options button.
	 */
	private static String optionsCommand = "Options"; //$NON-NLS-1$

	/**
	 * Command name for the next button.
	 */
	private static String nextCommand = "Next"; //$NON-NLS-1$

	/**
	 * Command name for the previous button.
	 */
	private static String previousCommand = "Previous"; //$NON-NLS-1$

	/**
	 * Command name for the search text field.
	 */
	private static String searchTextCommand = "searchtext"; //$NON-NLS-1$

	/**
	 * Viewer associated with this search bar
	 */
	private final DocumentViewer viewer;

	/**
	 * Panel for UI
	 */
	protected SearchPanel panel;

	/**
	 * Timer to animate the searchbar into view
	 */
	private Timer scrollTimer;

	/**
	 * Bar showing search progress
	 */
	private JProgressBar progressBar;

	/**
	 * Timer used to show the progress bar if the search takes longer than expected
	 */
	private Timer hideTimer;

	/**
	 * The starting page for the search
	 */
	private int startPage;

	/**
	 * Searching options
	 */
	private SearchOptions options = new SearchOptions();

	/**
	 * Results for each page.
	 */
	private Vector<SearchResult>[] results = null;

	/**
	 * Page index of the current result
	 */
	private int currentPage;

	/**
	 * The index of the currently showing result
	 */
	private int currentIndex;

	/**
	 * Total number of results found in all searched pages
	 */
	private int totalResults;

	/**
	 * Pages that have been searched
	 */
	private Set<Integer> searchedPages;

	/**
	 * Nodes cursor has been passed through
	 */
	private Set<String> visitedKeys;

	/**
	 * Page that is currently showing highlighted results
	 */
	private PageCanvas highlightedPage = null;

	/**
	 * Unique key for the first match encountered
	 */
	private String firstMatchKey;

	/**
	 * Thread for searching
	 */
	private SearchThread searchThread;

	/**
	 * Thread for showing next match
	 */
	private NextMatchThread jumpThread;

	/**
	 * Thread for searching in the forward direction
	 */
	private PageSearcher forwardSearcher;

	/**
	 * Thread for searching in the backward direction
	 */
	private PageSearcher backwardSearcher;

	/**
	 * Set when existing results still need to be highlighted in the viewer
	 */
	private boolean resultsPending = false;

	/**
	 * Creates a search panel for the viewer
	 * 
	 * @param viewer
	 *            viewer used for search operations
	 */
	public SearchBar(DocumentViewer viewer) {
		this.viewer = viewer;
		panel = createPanel();
		this.viewer.addViewerListener(this);

		panel.getTitleBar().getCloseButton().addActionListener(this);
		panel.getTitleBar().getCloseButton().setActionCommand(closeCommand);

		panel.getOptionsButton().addActionListener(this);
		panel.getOptionsButton().setActionCommand(optionsCommand);

		panel.getNextButton().addActionListener(this);
		panel.getNextButton().setActionCommand(nextCommand);

		panel.getPreviousButton().addActionListener(this);
		panel.getPreviousButton().setActionCommand(previousCommand);

		panel.getSearchButton().addActionListener(this);
		panel.getSearchButton().setActionCommand(searchTextCommand);		

		panel.getSearchField().getDocument().addDocumentListener(this);
		panel.getSearchField().addKeyListener(this);

		progressBar = new JProgressBar();
		progressBar.setMinimum(0);
		progressBar.setStringPainted(true);
		
		// The bar takes the search field's width at construction time; its maximum is set to the
		// page count on each search.
		Dimension pbSize = new Dimension(new Dimension(panel.getSearchField().getWidth(), 
				progressBar.getPreferredSize().height));
		
		progressBar.setSize(pbSize);
		progressBar.setPreferredSize(pbSize);
		progressBar.setMinimumSize(pbSize);
		progressBar.setMaximumSize(pbSize);		
	}

	protected SearchPanel createPanel() {
		return new SearchPanel();
	}

	/**
	 * Returns true if the search panel is currently attached to a parent
	 */
	public boolean isAttached() {
		if (panel.getParent() != null)
			return true;

		return false;
	}

	/**
	 * @param visible
	 *            true if the panel is to be visible
	 * 
	 *            shows the search panel in the top right corner of the viewer's viewport, or closes it
	 */
	public final void setSearchVisible(boolean visible) {
		if (visible) {
			viewer.getScrollPane().getHorizontalScrollBar().addAdjustmentListener(this);
			viewer.getScrollPane().getVerticalScrollBar().addAdjustmentListener(this);

			viewer.getRootPane().getLayeredPane().add(panel);

			// close clears the highlights but keeps the results; they are marked for reapplying on
			// the next navigation.
			if (results != null)
				resultsPending = true;

			// add Esc handling
			final AbstractAction escAction = new AbstractAction(escKey) {
				public void actionPerformed(ActionEvent e) {
					if (panel.isShowing()) {
						setSearchVisible(false);
					}
				}
			};
			
			viewer.getRootPane().getActionMap().put(escKey, escAction);
			final KeyStroke k = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			// WHEN_IN_FOCUSED_WINDOW makes Esc, F3 and Shift+F3 work anywhere in the window; close
			// removes these same bindings.
			viewer.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(k, escKey);

			// add F3/Shift-F3 handling
			final AbstractAction nextAction = new AbstractAction(nextCommand) {
				public void actionPerformed(ActionEvent e) {
					searchFrom(forwardStep);
				}
			};
			
			viewer.getRootPane().getActionMap().put(nextCommand, nextAction);
			final KeyStroke forward = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);
			viewer.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(forward, nextCommand);

			final AbstractAction previousAction = new AbstractAction(previousCommand) {
				public void actionPerformed(ActionEvent e) {
					searchFrom(backwardStep);
				}
			};
			
			viewer.getRootPane().getActionMap().put(previousCommand, previousAction);
			final KeyStroke back = KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.SHIFT_DOWN_MASK);
			viewer.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(back, previousCommand);

			// Saved options are loaded and mirrored into the menu items, which searchFrom reads
			// back.
			SearchOptions.load(options);

			panel.getMatchCaseItem().setSelected(options.isMatchCase());
			panel.getWholeWordItem().setSelected(options.isWholeWord());
			panel.getAnnotationsItem().setSelected(options.isSearchAnnotations());
			panel.getFieldsItem().setSelected(options.isSearchFields());
			
			panel.getSearchField().requestFocusInWindow();
			panel.getSearchField().selectAll();
			
			updateNavButtons(null);

			positionPanel();
		} else {
			close();
		}
	}

	private void applyHighlights() {
		resultsPending = false;

		if (results != null) {
			for (int i = 0; i < results.length; i++) {
				Vector pageResults = results[i];
				Vector positions = new Vector();
				for (SearchResult result : (Vector<SearchResult>) pageResults) {
					// Only text matches carry canvas highlights; slot i maps to page i + 1.
					if (result instanceof TextMatch)
						positions.add(((TextMatch) result).position);
				}

				((PageCanvas) viewer.getPageCanvas(i + 1)).setHighlights(positions);
			}
		}
	}

	private void clearHighlights() {
		resultsPending = false;

		for (int i = 1; i <= viewer.getPageCount(); i++) {
			((PageCanvas) viewer.getPageCanvas(i)).setHighlights((Vector) null);
		}
	}

	/**
	 * @return the text field where the search string is entered
	 */
	public JTextField getSearchField() {
		return panel.getSearchField();
	}

	/**
	 * Position search panel just above the top right corner of the viewer's viewport and slide it into view
	 */
	private void positionPanel() {
		Rectangle vr = viewer.getScrollPane().getViewport().getViewRect();
		// Starts fully above the visible area so the scroll timer can slide it down.
		panel.setLocation(vr.x + vr.width - panel.getWidth(), vr.y - panel.getHeight());
		getScrollTimer().restart();
	}

	/**
	 * @return the timer instance used to slide the searchbar down from the top of the viewer
	 */
	private Timer getScrollTimer() {
		// Fires every millisecond and moves the panel down 10 pixels per tick until its top
		// reaches the viewport top, then pins it there. Example: a 40-pixel panel arrives after 4
		// ticks and the timer stops on the fifth. Each tick also applies the right margin.
		if (scrollTimer == null) {
			scrollTimer = new Timer(1, null);
			scrollTimer.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					Rectangle vr = viewer.getScrollPane().getViewport().getViewRect();
					if (panel.getY() < vr.y) {
						panel.setLocation(vr.x + vr.width - panel.getWidth() - margin, Math.min(panel.getY() + 10, vr.y));
					} else {
						scrollTimer.stop();
						panel.setLocation(vr.x + vr.width - panel.getWidth() - margin, vr.y);
					}
				}
			});

			scrollTimer.setRepeats(true);
		}

		return scrollTimer;
	}

	/**
	 * @return the timer used to show the progress bar if the search takes longer than expected
	 */
	private Timer getHideTimer() {
		if (hideTimer == null) {
			// Non-repeating: fires once after the initial delay to add the progress bar, so a
			// search that ends sooner never shows it.
			hideTimer = new Timer(2000, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					panel.getStatusPanel().add(progressBar);
					panel.setSize(panel.getPreferredSize());
					panel.revalidate();
					panel.repaint();
				}
			}) {
				// override this method to force the hide to happen on the EDT
				@Override
				public void stop() {
					super.stop();

					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// stop may run when the bar was never added; nothing changes then.
							if (progressBar.getParent() != null) {
								panel.getStatusPanel().remove(progressBar);
								panel.setSize(panel.getPreferredSize());
								panel.revalidate();
								panel.repaint();
							}
						}
					});
				}
			};

			hideTimer.setRepeats(false);
		}

		return hideTimer;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {		
		// Commands are compared by reference. This works only because each button was given the
		// same static String instance in the constructor.
		if (ae.getActionCommand() == closeCommand) {
			close();
		} else if (ae.getActionCommand() == optionsCommand) {
			panel.getOptionsMenu().show(panel.getOptionsButton(), 0, panel.getOptionsButton().getHeight());
		} else if (ae.getActionCommand() == nextCommand) {
			searchFrom(forwardStep);
		} else if (ae.getActionCommand() == previousCommand) {
			searchFrom(backwardStep);
		} else if (ae.getActionCommand() == searchTextCommand) {
			// An empty field hands over to the viewer's own search panel.
			if (ColorUtil.isEmpty(panel.getSearchField().getText()))
				viewer.showSearchPanel();
			else
				viewer.searchFor(panel.getSearchField().getText());
		}
	}

	/**
	 * Close the search bar
	 */
	public void close() {
		synchronized(this) {
			if (searchThread != null && searchThread.isAlive()) {
				searchThread.cancel();
			}
		}

		panel.getOptionsMenu().setVisible(false);
		viewer.getScrollPane().getHorizontalScrollBar().removeAdjustmentListener(this);
		viewer.getScrollPane().getVerticalScrollBar().removeAdjustmentListener(this);

		viewer.getRootPane().getActionMap().remove(escKey);
		KeyStroke k = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		viewer.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(k);

		viewer.getRootPane().getActionMap().remove(nextCommand);
		KeyStroke forward = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);
		viewer.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(forward);

		viewer.getRootPane().getActionMap().remove(previousCommand);
		KeyStroke back = KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.SHIFT_DOWN_MASK);
		viewer.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(back);

		viewer.getRootPane().getLayeredPane().remove(panel);
		viewer.getRootPane().getLayeredPane().repaint();

		if (highlightedPage != null)
			highlightedPage.clearSelection();

		// Resetting visitedKeys and firstMatchKey makes the next navigation start a new lap.
		if (visitedKeys != null)
			visitedKeys.clear();

		firstMatchKey = null;

		clearHighlights();
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent ae) {
		// Keeps the panel pinned to the top right of the visible area while scrolling. During the
		// slide-in this places it at once, and the timer stops on its next tick.
		Rectangle vr = viewer.getScrollPane().getViewport().getViewRect();
		panel.setLocation(vr.x + vr.width - panel.getWidth() - margin, vr.y);
	}

	private void updateNavButtons(DocumentEvent de) {
		if (ColorUtil.isEmpty(panel.getSearchField().getText())) {
			panel.getNextButton().setEnabled(false);
			panel.getPreviousButton().setEnabled(false);
		} else {
			panel.getNextButton().setEnabled(true);
			panel.getPreviousButton().setEnabled(true);
		}
	}

	/**
	 * trigger the searching of the document, searching always starts from the current viewed page. unless the next or previous button is pressed
	 * 
	 * @param direction
	 */
	private synchronized void searchFrom(final int direction) {
		final String searchText = panel.getSearchField().getText().trim();

		// Empty text, or unchanged text and options, means navigation over the existing results
		// rather than a new search.
		if (ColorUtil.isEmpty(searchText) || !options.differsFrom(searchText, panel.getMatchCaseItem().isSelected(), panel.getWholeWordItem().isSelected(), panel.getAnnotationsItem().isSelected(),
				panel.getFieldsItem().isSelected())) {
			// if the search text is empty or not changed, then click on next or previous
			// buttons calls the seek next document match algorithm.

			// if the first search phase is still active, then no need for processing
			// stay in the same loop until the search finds a match or ends
			if (forwardSearcher != null && forwardSearcher.isAlive() || backwardSearcher != null && backwardSearcher.isAlive()) {
				// While the searchers still run, a live SearchThread will show the first match
				// itself and a live jumpThread already handles a step, so extra requests are
				// dropped.
				if (searchThread != null && searchThread.isAlive())
					return;

				// else if there is an active search thread, then return
				if (jumpThread != null && jumpThread.isAlive())
					return;

				// Shows the progress bar after 250 ms if the jump has to wait for unsearched
				// pages.
				getHideTimer().setInitialDelay(250);
				getHideTimer().restart();

				panel.getNextButton().setEnabled(false);
				panel.getPreviousButton().setEnabled(false);

				jumpThread = new NextMatchThread(direction);
				jumpThread.start();

			} else if (totalResults != 0) {
				// close cleared the highlights but kept the results; they are reapplied before
				// moving.
				if (resultsPending)
					applyHighlights();

				showMatch(direction);
			}

			return;
		}

		synchronized(this) {
			// kills the still active search threads, forward, backward and search #i
			if (searchThread != null && searchThread.isAlive()) {
				searchThread.cancel();
			}

			if (forwardSearcher != null && forwardSearcher.isAlive()) {
				forwardSearcher.cancel();
			}

			if (backwardSearcher != null && backwardSearcher.isAlive()) {
				backwardSearcher.cancel();
			}
		}

		// clean up
		forwardSearcher = null;
		// Fresh PageSearcher objects are needed because a Thread can only be started once; the
		// getters create new ones when these fields are null.
		backwardSearcher = null;

		// listen for document changes during the search
		if (viewer.getDocument() != null) {
			// Removing first keeps the listener from being registered twice across repeated
			// searches.
			viewer.getDocument().removeDocumentListener(this);
			viewer.getDocument().addDocumentListener(this);
		}

		options.setSearchText(searchText);
		options.setMatchCase(panel.getMatchCaseItem().isSelected());
		options.setWholeWord(panel.getWholeWordItem().isSelected());
		options.setSearchAnnotations(panel.getAnnotationsItem().isSelected());
		options.setSearchFields(panel.getFieldsItem().isSelected());

		SearchOptions.save(options);

		// Every slot starts null; getResults waits on a null slot until its page is stored.
		results = new Vector[viewer.getPageCount()];
		clearHighlights();

		totalResults = 0;

		// reset the searched pages and visited results
		searchedPages = new HashSet<Integer>();
		visitedKeys = new HashSet<String>();

		// Search engine starts with the currently visible page
		startPage = viewer.getCurrentPage() - 1;

		// startPage above turns the 1-based current page into the 0-based index used by results
		// and the searchers. The bar counts searched pages.
		progressBar.setMaximum(viewer.getPageCount());

		if (highlightedPage != null) {
			highlightedPage.clearSelection();
		}

		panel.getNextButton().setEnabled(false);
		panel.getPreviousButton().setEnabled(false);

		// start the search
		searchThread = new SearchThread(direction);
		searchThread.start();
	}

	/**
	 * show the found match for the given direction and page, called by single or concurrent search threads
	 * @param direction
	 */
	private void showMatch(final int direction) {
		// searchFrom disables the buttons while a search starts; a shown match enables them again.
		if (!panel.getNextButton().isEnabled() || !panel.getPreviousButton().isEnabled()) {
			panel.getNextButton().setEnabled(true);
			panel.getPreviousButton().setEnabled(true);
		}

		advanceCursor(direction);
		SearchResult result = results[currentPage].get(currentIndex);

		// Keys have the form page:index, e.g. 2:0 for the first result in results slot 2. They
		// identify results in visitedKeys and firstMatchKey.
		String key = new String(Integer.toString(currentPage) + ":" + Integer.toString(currentIndex));
		String startKey = key;

		// look for the first match to highlight
		while (!matches(result) && (visitedKeys.size() < totalResults || !ColorUtil.isEqual(firstMatchKey, key))) {
			visitedKeys.add(key);
			advanceCursor(direction);
			result = results[currentPage].get(currentIndex);
			key = new String(Integer.toString(currentPage) + ":" + Integer.toString(currentIndex));

			// wrapped around to the starting result without finding a match
			if (ColorUtil.isEqual(key, startKey)) {
				// Stepping back leaves the cursor on the last result shown, so the next request
				// resumes from there.
				advanceCursor(-direction);

				MessageDialog.showMessage(viewer, Messages.bundle.getString("FinishedSearching")); //$NON-NLS-1$
				visitedKeys.clear();
				return;
			}
		}

		// If all the positions have been visited and we're sitting on the first match then there's no more
		// next position to go to
		if (visitedKeys.size() >= totalResults && ColorUtil.isEqual(firstMatchKey, key)) {
			advanceCursor(-direction);

			MessageDialog.showMessage(viewer, Messages.bundle.getString("FinishedSearching")); //$NON-NLS-1$
			visitedKeys.clear();
			return;
		}

		// Record the position of the first match
		if (visitedKeys.size() == 0) {
			firstMatchKey = key;
		}

		visitedKeys.add(key);

		// clear the previous selection
		if (highlightedPage != null)
			highlightedPage.clearSelection();

		// now go to this match
		int pageNum = result.getPage();
		PageCanvas p = (PageCanvas) viewer.getPageCanvas(pageNum);
		p.clearSelection();

		// Object selections from an earlier match are cleared only when objects are searched.
		if (options.isSearchAnnotations() || options.isSearchFields()) {
			viewer.getSelectionHandler().clearSelection();
		}

		if (result instanceof TextMatch) {
			p.selectPosition(((TextMatch) result).position);

			// Scrolls so the center of the match is in view.
			Rectangle bounds = ((TextMatch) result).position.getViewSelectionShape().getBounds();
			viewer.scrollTo(pageNum, (int) bounds.getCenterX(), (int) bounds.getCenterY(), true);
		} else if (result instanceof PageObjectMatch) {

			// Field widgets are marked through their component; other markup is selected in the
			// viewer.
			if (((PageObjectMatch) result).target instanceof FieldWidget) {
				((WidgetComponent) ((PageObjectMatch) result).target.getComponent()).setHighlighted(true);
			} else {
				viewer.selectItem(((PageObjectMatch) result).target);
			}
		}

		viewer.getRootPane().repaint();
		highlightedPage = p;
	}

	private Pattern getPattern() {
		return SearchPatterns.compile(options.getSearchText(), options.isMatchCase(), options.isWholeWord());
	}

	/**
	 * Text matches always count. Field and annotation results are checked against their current
	 * text, so an object edited after the search is matched again. Choice options are tested one
	 * by one, and any hit counts.
	 */
	private boolean matches(SearchResult result) {
		if (result instanceof TextMatch) {
			return true;
		} else if (result.getText2() instanceof String) {
			return getPattern().matcher(result.getText2().toString()).find();
		} else if (result.getText2() instanceof Vector) {
			Vector subs = (Vector) result.getText2();

			for (int i = 0; i < subs.size(); i++) {
				String sub = (String) subs.get(i);
				if (!options.isMatchCase())
					sub = sub.toLowerCase();

				if (!ColorUtil.isEmpty(sub)) {
					if (getPattern().matcher(sub).find()) {
						return true;
					}
				}
			}

			// some subobjects but no match
			return false;
		}

		return false;
	}

	/**
	 * Moves the (currentPage, currentIndex) cursor by one result, skipping pages with no results
	 * and wrapping at both ends of the document. Example: with result counts 2, 0, 3 and cursor
	 * (0, 1) going forward, index 2 is past page 0 and page 1 is empty, so the cursor becomes (2,
	 * 0). At least one result must exist somewhere. getResults may block on pages not yet
	 * searched.
	 */
	private void advanceCursor(int direction) {
		if (direction == forwardStep) {
			currentIndex++;

			if (currentIndex >= getResults(currentPage).size()) {
				currentIndex = 0;

				do {
					currentPage++;

					if (currentPage >= viewer.getPageCount())
						currentPage = 0;

				} while (getResults(currentPage).size() < 1);
			}
		} else {
			currentIndex--;

			if (currentIndex < 0) {
				do {
					currentPage--;

					if (currentPage < 0)
						currentPage = viewer.getPageCount() - 1;

				} while (getResults(currentPage).size() < 1);

				currentIndex = getResults(currentPage).size() - 1;
			}
		}
	}

	@Override
	public void insertUpdate(DocumentEvent de) {
		updateNavButtons(de);
	}

	@Override
	public void removeUpdate(DocumentEvent de) {
		updateNavButtons(de);
	}

	@Override
	public void changedUpdate(DocumentEvent de) {
		updateNavButtons(de);
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if(e.getKeyCode() == KeyEvent.VK_ENTER) {
			// Shift+Enter searches backward, plain Enter forward.
			if ((e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) == KeyEvent.SHIFT_DOWN_MASK) {
				searchFrom(backwardStep);
			} else {
				searchFrom(forwardStep);				
			}
			
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {}

	@Override
	public void keyReleased(KeyEvent e) {}

	@Override
	public void documentOpened(DocumentViewer viewer) {
		// Clearing the field disables the navigation buttons through the document listener, and
		// results from the previous document are dropped.
		panel.getSearchField().setText(null);
		close();
		results = null;
		clearHighlights();
		options.setSearchText((String) null);
	}

	@Override
	public void viewerUpdated(DocumentViewer viewer, boolean isLiveResize) {}

	@Override
	public void pageChanged(DocumentViewer viewer) {}

	@Override
	public void zoomChanged(DocumentViewer viewer) {}

	@Override
	public void documentClosing(DocumentViewer viewer) {
		if (viewer.getDocument() != null)
			viewer.getDocument().removeDocumentListener(this);
	}

	private PageSearcher getForwardSearcher() {
		if (forwardSearcher == null) {
			forwardSearcher = new PageSearcher() {
				@Override
				void wrapIndex() {
					if (page >= viewer.getPageCount())
						page = 0;
				}

				@Override
				void stepIndex() {
					page++;
				}
			};

			forwardSearcher.setName("Forward");
		}

		return forwardSearcher;
	}

	private PageSearcher getBackwardSearcher() {
		if (backwardSearcher == null) {
			backwardSearcher = new PageSearcher() {
				@Override
				void wrapIndex() {
					if (page < 0)
						page = viewer.getPageCount() - 1;
				}

				@Override
				void stepIndex() {
					page--;
				}
			};

			backwardSearcher.setName("Backward");
		}

		return backwardSearcher;
	}

	/**
	 * get the Search Results Vector<SearchResult> for the given page
	 * @param pageIndex
	 * 		the page index of the searched page
	 * @return
	 * 		list of search results for the given page
	 */
	private synchronized Vector<SearchResult> getResults(int pageIndex) {
		// Blocks the caller until a PageSearcher has stored this page. storeResults calls notifyAll
		// after each page, and wait releases the monitor in the meantime. An interrupt is printed
		// and the wait resumes, so this only returns a non-null list.
		while (results[pageIndex] == null) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return results[pageIndex];
	}

	/**
	 * Store a list of search results for a specific page.
	 * @param pageIndex
	 * 		the corresponding page index
	 * @param positions
	 * 		the list of the text positions matching the search phrase
	 */
	private synchronized void storeResults(int pageIndex, Vector<TextPosition> positions) {
		// pages from a searcher of an earlier or cleared search are dropped
		if (results == null || (Thread.currentThread() != forwardSearcher && Thread.currentThread() != backwardSearcher)) {
			return;
		}

		Vector<SearchResult> pageResults = new Vector<SearchResult>();

		// wrap the matching text positions
		for (int j = 0; j < positions.size(); j++) {
			pageResults.add(new TextMatch(positions.get(j)));
		}

		// add matching annotations and form fields
		collectMatches(pageResults, pageIndex);

		// Orders a page's results top to bottom, then left to right, by the corner of their
		// bounds, so text and object matches interleave.
		Collections.sort(pageResults, new Comparator<SearchResult>() {
			@Override
			public int compare(SearchResult o1, SearchResult o2) {
				double x1 = o1.getBounds().getX();
				double y1 = o1.getBounds().getY();

				double x2 = o2.getBounds().getX();
				double y2 = o2.getBounds().getY();

				if (y1 < y2) {
					return -1;
				} else if (y1 > y2) {
					return 1;
				} else if (x1 < x2) {
					return -1;
				} else if (x1 > x2) {
					return 1;
				} else {
					return 0;
				}
			}
		});

		// Only text positions get canvas highlights; object matches are shown when navigated to.
		results[pageIndex] = pageResults;
		((PageCanvas) viewer.getPageCanvas(pageIndex + 1)).setHighlights(positions);
		
		// totalResults counts text and object results over all stored pages; showMatch compares it
		// with visitedKeys to detect a full lap.
		totalResults += pageResults.size(); 

		// Wakes every thread waiting in getResults.
		notifyAll();
	}

	private void collectMatches(Vector<SearchResult> pageResults, int pageIndex) {
		if (options.isSearchAnnotations() || options.isSearchFields()) {
			try {
				ViewerPage pageInfo = (ViewerPage) viewer.getDocument().getPage(pageIndex);

				Vector objects = pageInfo.getMarkupObjects();

				AffineTransform at = pageInfo.getPageTransform();
				Pattern searchPattern = getPattern();

				Vector objectResults = new Vector();

				for (int j = 0; j < objects.size(); j++) {
					MarkupObject mbObject = (MarkupObject) objects.get(j);

					if (mbObject instanceof FieldWidget && options.isSearchFields()) {
						String oText = ""; //$NON-NLS-1$
						Vector<?> lovt = null;

						// Hidden widgets and password fields are never searched, and other kinds
						// of field widget are skipped.
						if (mbObject instanceof TextFieldWidget && !mbObject.isHidden() && !((TextFieldWidget) mbObject).isPassword()) {
							oText = ((TextFieldWidget) mbObject).getField().getValue();
						} else if (mbObject instanceof ChoiceFieldWidget && !mbObject.isHidden()) {
							lovt = ((ChoiceField) ((ChoiceFieldWidget) mbObject).getField()).getOptions();
						} else if (mbObject instanceof LabeledWidget && !mbObject.isHidden()) {
							oText = ((LabeledWidget) mbObject).getLabel();
						} else {
							continue;
						}

						if (mbObject instanceof ChoiceFieldWidget && lovt != null) {
							for (int k = 0; k < lovt.size(); k++) {
								String text = ((String) lovt.get(k)).toString();
								if (!options.isMatchCase()) {
									text = text.toLowerCase();
								}

								if (!ColorUtil.isEmpty(text)) {

									if (searchPattern.matcher(text).find()) {
										// PageObjectMatch stores the 1-based page number that
										// showMatch passes to getPageCanvas.
										objectResults.add(new PageObjectMatch(mbObject, at.createTransformedShape(mbObject.getShape()).getBounds2D(), pageIndex + 1));
										// One result per choice widget, however many of its
										// options match.
										break;
									}

								}
							}
						} else {
							if (!options.isMatchCase()) {
								oText = oText.toLowerCase();
							}

							if (!ColorUtil.isEmpty(oText)) {
								if (searchPattern.matcher(oText).find()) {
									objectResults.add(new PageObjectMatch(mbObject, at.createTransformedShape(mbObject.getShape()).getBounds2D(), pageIndex + 1));
								}
							}
						}
					} else if (!(mbObject instanceof FieldWidget)) {
						// Annotations are matched by contents only when getText returns null.
						if (options.isSearchAnnotations() && hasNoText(mbObject) && !ColorUtil.isEmpty(mbObject.getContents())) {
							String oText = mbObject.getContents();

							if (!options.isMatchCase()) {
								oText = oText.toLowerCase();
							}

							if (searchPattern.matcher(oText).find()) {
								objectResults.add(new PageObjectMatch(mbObject, at.createTransformedShape(mbObject.getShape()).getBounds2D(), pageIndex + 1));
							}
						}	
					}
				}

				if (objectResults.size() > 0)
					pageResults.addAll(objectResults);

			} catch (PDFException e) {
				// On a PDFException the page keeps its text matches only.
				e.printStackTrace();
			}
		}
	}

	private boolean hasNoText(MarkupObject mbObject) {
		if (mbObject.getText() == null)
			return true;

		return false;
	}

	@Override
	public void documentChanged(com.solvalio.pdf.DocumentEvent de) {
		// Types 3 and 4 drop the results. Types 13, 1 and 18 also reopen the bar and search again:
		// reset clears the stored search text, so searchFrom sees a changed search and starts
		// over.
		if (de.getEventType() == 3 || de.getEventType() == 4) {
			reset();
		} else if (de.getEventType() == 13 || de.getEventType() == 1 || de.getEventType() == 18) {
			reset();
			setSearchVisible(true);
			searchFrom(forwardStep);
		}
	}

	private void reset() {
		close();
		results = null;
		clearHighlights();
		options.setSearchText((String) null);
	}

	/**
	 * Thread for searching all the pages in the document in both directions
	 */
	private class SearchThread extends Thread {
		/**
		 * direction to show match after search
		 */
		int direction;

		/**
		 * Set to false to cause the thread to stop before searching the next page
		 */
		private boolean running = true;

		SearchThread(int direction) {
			this.direction = direction;
		}

		/**
		 * Stops the search before the next page
		 */
		public void cancel() {
			running = false;
		}

		@Override
		public void run() {
			// The two searchers grow outward from the current page. Example: with 10 pages and
			// page 4 showing (startPage 3), forward searches 3, 4, 5 ... and backward searches 2,
			// 1, 0, 9 ... With startPage 0, the backward start of -1 is wrapped to the last page.
			getForwardSearcher().setStartPage(startPage);
			getBackwardSearcher().setStartPage(startPage - 1);

			getForwardSearcher().start();
			getBackwardSearcher().start();

			getHideTimer().restart();

			int startIndex = startPage;

			for (int i = 0; i < viewer.getPageCount(); i++) {
				if (!running) {
					getHideTimer().stop();
					return;
				}

				// Walks pages in the requested direction, waiting on each until it is searched,
				// and stops at the first page with results. At most one full lap is made.
				if (getResults(startIndex).isEmpty()) {
					// Page has not matches,try next page in the same direction
					if (direction == forwardStep)
						startIndex++;
					else
						startIndex--;

					if (startIndex < 0)
						startIndex = viewer.getPageCount() - 1;

					if (startIndex >= viewer.getPageCount())
						startIndex = 0;

					continue;
				}

				if (!running) {
					getHideTimer().stop();
					return;
				}

				getHideTimer().stop();

				currentPage = startIndex;

				// showMatch advances once before reading, so -1 lands on index 0 and size lands on
				// the last index. Example: a page with 3 results searched backward gives 3, then
				// index 2.
				if (direction == forwardStep)
					currentIndex = -1;
				else
					currentIndex = getResults(startIndex).size();

				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						showMatch(direction);
					}
				});

				break;
			}

			// Clearing the search text makes the next Enter or Next count as a changed search, so
			// it searches again instead of navigating over no results.
			if (totalResults == 0) {
				getHideTimer().stop();

				MessageDialog.showMessage(viewer, Messages.bundle.getString("FinishedSearching")); //$NON-NLS-1$
				options.setSearchText((String) null);
			}
		}
	}

	/**
	 * instance of a single search result
	 */
	private abstract class SearchResult {
		/**
		 * 
		 * @return the page number of the result
		 */
		abstract int getPage();

		/**
		 * 
		 * @return the bounds of the result, used for sorting
		 */
		abstract Rectangle2D getBounds();

		/**
		 * 
		 * @return all the text the search can search into
		 */
		abstract Object getText2();
	}

	/**
	 * Thread for searching in a single direction through the document
	 */
	private abstract class PageSearcher extends Thread {
		/**
		 * Set false to stop searching
		 */
		private boolean running = true;

		/**
		 * The next page to be searched
		 */
		int page;

		/**
		 * Wraps the page index around the ends of the document
		 */
		abstract void wrapIndex();

		/**
		 * Moves the page index one page in the search direction
		 */
		abstract void stepIndex();

		public void setStartPage(int startPage) {
			this.page = startPage;
		}

		public void cancel() {
			running = false;
		}

		@Override
		public void run() {
			// Runs until every page has been claimed by one of the two searchers or cancel is
			// called.
			do {

				boolean searched = false;

				// Both searchers share searchedPages under the SearchBar monitor. add returns
				// false when the other searcher already took this page, so each page is searched
				// once and this searcher just steps past it.
				synchronized(SearchBar.this) {
					if (running && searchedPages.size() < viewer.getPageCount()) {
						wrapIndex();
						searched = searchedPages.add(page);
					}
				}

				if (searched) {
					// Store the text position of the page
					try {
						storeResults(page, viewer.getDocument().getPage(page).findText(options.getSearchText(), options.isMatchCase(), options.isWholeWord()));
					} catch (PDFException e) {
						// An empty list is still stored so threads waiting in getResults for this
						// page are released.
						storeResults(page, new Vector<TextPosition>());
						e.printStackTrace();
					} finally {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progressBar.setValue(searchedPages.size());
							}
						});
					}
				}

				stepIndex();

			} while (running && searchedPages.size() < viewer.getPageCount());
		}
	}

	private class TextMatch extends SearchResult {
		private TextPosition position;
		private Rectangle2D bounds;

		TextMatch(TextPosition position) {
			this.position = position;
			// Bounds are taken once here and reused by the sort in storeResults.
			bounds = position.getViewSelectionShape().getBounds2D();
		}

		@Override
		int getPage() {
			return position.getPageNumber();
		}

		@Override
		Rectangle2D getBounds() {
			return bounds;
		}

		@Override
		String getText2() {
			return null;
		}
	}

	private class PageObjectMatch extends SearchResult {
		private MarkupItem target;
		private Rectangle2D bounds;
		private int pageIndex;

		PageObjectMatch(MarkupItem target, Rectangle2D bounds, int pageOffset) {
			this.target = target;
			this.bounds = bounds;
			this.pageIndex = pageOffset;
		}

		@Override
		int getPage() {
			return pageIndex;
		}

		@Override
		Rectangle2D getBounds() {
			return bounds;
		}

		@Override
		Object getText2() {
			// get all texts from any pdf object
			if (target instanceof TextFieldWidget) {
				// Text is lowercased when case is ignored, as collectMatches did when the result
				// was found.
				return options.isMatchCase() ? ((TextFieldWidget) target).getField().getValue() : ((TextFieldWidget) target).getField().getValue().toLowerCase();
			} else if (target instanceof ChoiceFieldWidget) {
				return ((ChoiceField) ((ChoiceFieldWidget) target).getField()).getOptions();
			} else if (target instanceof LabeledWidget) {
				return options.isMatchCase() ? ((LabeledWidget) target).getLabel() : ((LabeledWidget) target).getLabel().toLowerCase();
			} else {
				return options.isMatchCase() ? ((MarkupObject) target).getContents() : ((MarkupObject) target).getContents().toLowerCase();
			}
		}
	}

	private class NextMatchThread extends Thread {
		private int direction;

		/**
		 * Shows the next match once the pages it depends on have been searched
		 * 
		 * @param direction
		 *            direction of the search
		 */
		public NextMatchThread(int direction) {
			this.direction = direction;
		}

		@Override
		public void run() {
			// Stepping forward may block in getResults until the searchers reach the needed page;
			// doing it on this thread keeps the event thread free. The step is then undone so that
			// showMatch, which advances once itself, lands on the same result without waiting.
			advanceCursor(direction);

			getHideTimer().stop();
			advanceCursor(-direction);

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					showMatch(direction);
				}
			});
		}
	}
}
