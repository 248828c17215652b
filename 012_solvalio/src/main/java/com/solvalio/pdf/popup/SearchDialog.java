/*
 * Runs a find dialog for a PDF viewer. The query is searched page by page on a background thread,
 * over page text and, when chosen, over annotation contents and form field values, and the hits
 * fill a result list. Text hits arrive as TextPositionWithContext objects and annotation or field
 * hits as SearchResult objects, and both share one list model and one cell renderer. startSearch
 * stamps each run with a fresh token object, so a run that is replaced or cancelled stops at its
 * next page check. Per-page text hits are cached by document source key and later pushed into the
 * viewer's page views by refreshHighlights, while selecting a list entry highlights and scrolls to
 * that single match.
 */
package com.solvalio.pdf.popup;

import com.solvalio.viewer.PdfViewer;
import com.solvalio.viewer.icons.AttachmentIcon;
import com.solvalio.viewer.icons.CaretIcon;
import com.solvalio.viewer.icons.CircleIcon;
import com.solvalio.viewer.icons.CloudIcon;
import com.solvalio.viewer.icons.FileIcon;
import com.solvalio.viewer.icons.FormFieldIcon;
import com.solvalio.viewer.icons.FreehandIcon;
import com.solvalio.viewer.icons.GenericAnnotationIcon;
import com.solvalio.viewer.icons.HighlightIcon;
import com.solvalio.viewer.icons.InkIcon;
import com.solvalio.viewer.icons.InsertIcon;
import com.solvalio.viewer.icons.LinkIcon;
import com.solvalio.viewer.icons.MarkerIcon;
import com.solvalio.viewer.icons.NoteIcon;
import com.solvalio.viewer.icons.PolygonIcon;
import com.solvalio.viewer.icons.PopupIcon;
import com.solvalio.viewer.icons.RedactionIcon;
import com.solvalio.viewer.icons.ReplaceIcon;
import com.solvalio.viewer.icons.ReplyIcon;
import com.solvalio.viewer.icons.RubberStampIcon;
import com.solvalio.viewer.icons.SignatureFieldIcon;
import com.solvalio.viewer.icons.SoundIcon;
import com.solvalio.viewer.icons.SquigglyIcon;
import com.solvalio.viewer.icons.StampIcon;
import com.solvalio.viewer.icons.StickyNoteIcon;
import com.solvalio.viewer.icons.StrikeOutIcon;
import com.solvalio.viewer.icons.TextFieldIcon;
import com.solvalio.viewer.icons.TextIcon;
import com.solvalio.viewer.icons.TypewriterIcon;
import com.solvalio.viewer.icons.UnderlineIcon;
import com.solvalio.viewer.icons.WatermarkIcon;
import com.solvalio.viewer.page.PageContent;
import com.solvalio.viewer.search.SearchOptions;
import com.solvalio.pdf.TextPositionWithContext;
import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.annotation.action.FieldComponent;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotation.model.ChoiceAnnotation;
import com.solvalio.pdf.annotations.DestinationImpl;
import com.solvalio.pdf.annotation.model.ReplaceAnnotation;
import com.solvalio.pdf.annotation.model.TextFieldRenderSettings;
import com.solvalio.pdf.annotation.model.TextFormField;
import com.solvalio.pdf.annotations.WidgetAnnotation;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.common.DpiScale;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.common.MessageDialogs;
import com.solvalio.pdf.annotation.Callout;
import com.solvalio.pdf.annotation.DestinationPlaceholder;
import com.solvalio.pdf.annotation.FreeText;
import com.solvalio.pdf.annotation.FreeTextBox;
import com.solvalio.pdf.annotation.ImageStamp;
import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.pdf.annotation.Link;
import com.solvalio.pdf.annotation.MarkerAnnotation;
import com.solvalio.pdf.annotation.Polyline;
import com.solvalio.pdf.annotation.RadioButton;
import com.solvalio.pdf.annotation.RedactionAnnotation;
import com.solvalio.pdf.annotation.ShapeAnnotation;
import com.solvalio.pdf.annotation.SignatureAnnotation;
import com.solvalio.pdf.annotation.Sound;
import com.solvalio.pdf.annotation.TextAnnotation;
import com.solvalio.pdf.annotation.TextFieldAnnotation;
import com.solvalio.pdf.annotation.WatermarkAnnotation;
import com.solvalio.pdf.annotation.Widget;
import com.solvalio.pdf.forms.fields.ChoiceField;
import com.solvalio.pdf.document.DocumentChange;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.logging.Logger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as the action, list-selection and key listener for its own widgets, so every button, the
 * result list and the search field report back to this one object.
 */
public class SearchDialog implements ActionListener, ListSelectionListener,
		KeyListener {

	/**
	 * Host window of the dialog, built in the constructor through the overridable createDialog
	 * hook.
	 */
	protected SearchHost dialog;
	/**
	 * Widget bundle taken from the host; every button, box, label and the result list are reached
	 * through it.
	 */
	private SearchUi searchUi;

	/**
	 * Pages searched by the current run; null when no document is open, in which case searchPages
	 * returns false at once.
	 */
	protected DocumentChange pages;
	protected PdfViewer viewer;
	/**
	 * Page view that holds the single match shown as current, so that clearCurrentHighlight knows
	 * which page to clear.
	 */
	private PageHighlight currentHighlight;

	/**
	 * Number of annotation-content hits in the current run; reset by resetCounters and shown as
	 * the annotation count.
	 */
	int annotationCount;
	/**
	 * Number of form-field hits in the current run, despite the name; showProgress shows it with
	 * the field-occurrence label.
	 */
	int textCount;
	/**
	 * Running collection of all text hits of the current run; its size is the text occurrence
	 * count reported after each page.
	 */
	Vector<TextPositionWithContext> results;

	/**
	 * The command strings serve both as button action commands and, for Next, Previous and Esc, as
	 * action-map keys for the F3, Shift+F3 and Escape bindings.
	 */
	private static final String CLOSE_COMMAND = "Close";
	private static final String CANCEL_COMMAND = "Cancel";
	private static final String SEARCH_COMMAND = "Search";
	private static final String NEXT_COMMAND = "Next";
	private static final String PREVIOUS_COMMAND = "Previous";
	private static final String ESCAPE_COMMAND = "Esc";

	/**
	 * Result-list icons, one per annotation kind chosen by iconFor, all sized from 16 pixels
	 * through the DPI scaling; textIcon also marks plain text hits and is the fallback when no
	 * icon is found.
	 */
	public static Icon textIcon = new TextIcon(CursorIcons.scaleByDpi(16));
	private static Icon formFieldIcon = new FormFieldIcon(CursorIcons.scaleByDpi(16));
	private static Icon genericAnnotationIcon = new GenericAnnotationIcon(CursorIcons.scaleByDpi(16));
	private static Icon attachmentIcon = new AttachmentIcon(CursorIcons.scaleByDpi(16));
	private static Icon soundIcon = new SoundIcon(CursorIcons.scaleByDpi(16));
	private static Icon noteIcon = new NoteIcon(CursorIcons.scaleByDpi(16));
	private static Icon linkIcon = new LinkIcon(CursorIcons.scaleByDpi(16));
	private static Icon polygonIcon = new PolygonIcon(CursorIcons.scaleByDpi(16));
	private static Icon freehandIcon = new FreehandIcon(CursorIcons.scaleByDpi(16));
	private static Icon cloudIcon = new CloudIcon(CursorIcons.scaleByDpi(16));
	private static Icon circleIcon = new CircleIcon(CursorIcons.scaleByDpi(16));
	private static Icon inkIcon = new InkIcon(CursorIcons.scaleByDpi(16));
	private static Icon insertIcon = new InsertIcon(CursorIcons.scaleByDpi(16));
	private static Icon caretIcon = new CaretIcon(CursorIcons.scaleByDpi(16));
	private static Icon stickyNoteIcon = new StickyNoteIcon(CursorIcons.scaleByDpi(16));
	private static Icon fileIcon = new FileIcon(CursorIcons.scaleByDpi(16));
	private static Icon markerIcon = new MarkerIcon(CursorIcons.scaleByDpi(16));
	private static Icon highlightIcon = new HighlightIcon(CursorIcons.scaleByDpi(16));
	private static Icon strikeOutIcon = new StrikeOutIcon(CursorIcons.scaleByDpi(16));
	private static Icon underlineIcon = new UnderlineIcon(CursorIcons.scaleByDpi(16));
	private static Icon squigglyIcon = new SquigglyIcon(CursorIcons.scaleByDpi(16));
	private static Icon replaceIcon = new ReplaceIcon(CursorIcons.scaleByDpi(16));
	private static Icon popupIcon = new PopupIcon(CursorIcons.scaleByDpi(16));
	private static Icon rubberStampIcon = new RubberStampIcon(CursorIcons.scaleByDpi(16));
	private static Icon typewriterIcon = new TypewriterIcon(CursorIcons.scaleByDpi(16));
	private static Icon stampIcon = new StampIcon(CursorIcons.scaleByDpi(16));
	private static Icon replyIcon = new ReplyIcon(CursorIcons.scaleByDpi(16));
	private static Icon watermarkIcon = new WatermarkIcon(CursorIcons.scaleByDpi(16));
	private static Icon redactionIcon = new RedactionIcon(CursorIcons.scaleByDpi(16));
	private static Icon textFieldIcon = new TextFieldIcon(CursorIcons.scaleByDpi(16));
	private static Icon signatureFieldIcon = new SignatureFieldIcon(CursorIcons.scaleByDpi(16));

	/**
	 * One annotation or form-field hit as shown in the list: the match split into text before,
	 * matched text and text after, plus the page and icon used to draw it and the annotation
	 * selected when the entry is picked.
	 */
	public class SearchResult {
		Annotation annotation;
		public String matchText;
		public String beforeText;
		public String afterText;
		int pageNumber;
		public Icon icon;

		public SearchResult(Annotation annotation, String beforeText, String afterText, String matchText, int pageNumber,
				Icon icon) {
			this.annotation = annotation;
			this.beforeText = beforeText;
			this.afterText = afterText;
			this.matchText = matchText;
			this.pageNumber = pageNumber;
			this.icon = icon;
		}
	}

	/**
	 * Set to stop a search that is in progress.
	 */
	protected boolean cancelled = false;

	/**
	 * Identity of the newest search: startSearch stores a fresh object here, and search threads
	 * compare their own copy against it to notice that a newer run has replaced them. Volatile so
	 * the search thread sees a replacement made on the event thread.
	 */
	private volatile Object searchToken = null;

	/**
	 * Viewer and document source whose page views currently carry the cached highlights; both
	 * return to null when those highlights are cleared.
	 */
	private PdfViewer highlightViewer = null;
	private DocumentSource activeSource = null;
	/**
	 * Token of the search whose highlights were last applied; currentToken is renewed after each
	 * finished run, and a mismatch makes refreshHighlights apply the new hits again.
	 */
	protected Object lastToken = null;
	protected Object currentToken = null;
	/**
	 * Text hits keyed first by document source key and then by 1-based page number, filled by
	 * searchPages and read by refreshHighlights.
	 */
	protected final Hashtable<String, Hashtable<Integer, Vector<TextPositionWithContext>>>
			cache = new Hashtable<String, Hashtable<Integer, Vector<TextPositionWithContext>>>();

	/**
	 * Search settings read from the check boxes on each search and persisted through
	 * SearchOptions.save, then loaded back when the dialog is opened.
	 */
	protected SearchOptions options = new SearchOptions();

	/**
	 * Builds the dialog, wires the keyboard shortcuts and listeners, and offsets the window 40
	 * pixels right and down from the parent. The action fields used below are instance
	 * initializers, so they are already set when the constructor body runs.
	 */
	public SearchDialog(Window parent, PdfViewer viewer) {
		if (dialog == null)
			dialog = createDialog(parent);

		searchUi = dialog.getSearchUi();
		if (parent != null)
			dialog.getWindow().setLocation(parent.getX() + 40, parent.getY() + 40);

		// setup rendreing of the word in the occurrence list
		Font font = searchUi.getResultList().getFont();
		Font font1 = font;
		if (font.isBold())
			font = font.deriveFont(Font.PLAIN);
		else
			font1 = font.deriveFont(Font.BOLD);

		searchUi.getResultList().setCellRenderer(new ResultCellRenderer(font, font1));

		// Bindings are registered for the whole focused window, so F3, Shift+F3 and Escape work
		// whatever widget inside the dialog has focus.
		InputMap inputMap = searchUi.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), NEXT_COMMAND);
		searchUi.getActionMap().put(NEXT_COMMAND, nextAction);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.SHIFT_MASK), PREVIOUS_COMMAND);
		searchUi.getActionMap().put(PREVIOUS_COMMAND, previousAction);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ESCAPE_COMMAND);
		searchUi.getActionMap().put(ESCAPE_COMMAND, escapeAction);

		this.viewer = viewer;

		searchUi.getCloseButton().setActionCommand(CLOSE_COMMAND);
		// Add this object as an action listener to be notified when the button
		// is pressed.
		searchUi.getCloseButton().addActionListener(this);

		searchUi.getCancelButton().setActionCommand(CANCEL_COMMAND);
		// Add this object as an action listener to be notified when the button
		// is pressed.
		searchUi.getCancelButton().addActionListener(this);

		searchUi.getSearchButton().setActionCommand(SEARCH_COMMAND);
		searchUi.getSearchButton().addActionListener(this);

		// Add this as a value changed listener for search result selections
		searchUi.getResultList().addListSelectionListener(this);

		searchUi.getNextButton().setActionCommand(NEXT_COMMAND);
		searchUi.getNextButton().addActionListener(this);

		searchUi.getPreviousButton().setActionCommand(PREVIOUS_COMMAND);
		searchUi.getPreviousButton().addActionListener(this);

		searchUi.getSearchField().addKeyListener(this);

		// Select all the entry when the text field gains focus so that the user
		// can quckly change the search text
		searchUi.getSearchField().addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				searchUi.getSearchField().selectAll();
			}
		});

		// Closing the window from its title bar takes the same path as the Close button, so a
		// running search is cancelled and highlights are removed.
		dialog.getWindow().addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}

		});
	}

	/**
	 * Hook that builds the host window; the default asks SearchHostFactory for one.
	 */
	protected SearchHost createDialog(Window parent) {
		return SearchHostFactory.create(parent);
	}

	/**
	 * Shows the dialog for a viewer, seeding the search field from the current text selection and
	 * the check boxes from the saved options. The selection is read from the stored viewer, while
	 * the pages searched come from the argument.
	 */
	public void openSearch(PdfViewer viewer) {
		// Preset word to search for from any selected text on the page.
		String initialSearch = null;
		TextSelection sel = null;
		if (this.viewer != null) {
			sel = this.viewer.getTextSelection();
			if (!DpiScale.isEnabled())
				refreshHighlights(viewer);
		}

		// Only the first line of a selection is used and it is cut to 64 characters, so selecting
		// "Total due\nNext line" seeds the field with "Total due".
		if (sel != null) {
			String selectedText[] = sel.getText().split("\n");
			if (selectedText.length > 0) {
				initialSearch = selectedText[0];
				if (initialSearch.length() > 64)
					initialSearch = initialSearch.substring(0, 64);
			} else
				initialSearch = null;
		}

		pages = viewer != null ? viewer.getPages() : null;

		// With no document, opening stops unless showNoDocumentError returns true.
		if (pages == null && !showNoDocumentError())
			return;

		currentHighlight = null;

		if (!ColorUtil.isEmpty((Object) initialSearch))
			searchUi.getSearchField().setText(initialSearch);

		SearchOptions.load(options);

		searchUi.getMatchCaseBox().setSelected(options.isMatchCase());
		searchUi.getWholeWordBox().setSelected(options.isMatchWholeWord());
		searchUi.getAnnotationsBox().setSelected(options.isSearchAnnotations());
		searchUi.getFieldsBox().setSelected(options.isSearchFields());

		searchUi.getSearchField().selectAll();
		searchUi.getSearchField().grabFocus();

		dialog.getDialogRootPane().setDefaultButton(searchUi.getSearchButton());

		// Navigation stays disabled until a result list has entries; valueChanged turns it on once
		// one is selected.
		if (searchUi.getResultList().getModel().getSize() == 0) {
			searchUi.getNextButton().setEnabled(false);
			searchUi.getPreviousButton().setEnabled(false);
		}

		dialog.getWindow().setVisible(true);

		// Focus is requested once more after the window is shown, since the earlier grabFocus ran
		// before the window was visible.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				searchUi.getSearchField().requestFocusInWindow();
			}

		});
	}

	/**
	 * Reports that no document is open and returns false, which makes openSearch stop; an override
	 * returning true lets the dialog open without pages.
	 */
	protected boolean showNoDocumentError() {
		MessageDialogs.showMessage(dialog.getWindow(), Localizer.bundle.getString("NoDocumentOpen"));
		return false;
	}

	/**
	 * Appends hits to the list model; the list holds a mix of TextPositionWithContext and
	 * SearchResult entries.
	 */
	protected void setResults(Vector<?> results) {
		((ResultListModel) searchUi.getResultList().getModel()).addResults(results);
	}

	/**
	 * Append-only list model: entries are only added, and a fresh model replaces it when results
	 * are cleared.
	 */
	private static class ResultListModel extends AbstractListModel {
		private List results = new ArrayList();

		public int getSize() {
			return results.size();
		}

		public Object getElementAt(int index) {
			return results.get(index);
		}

		/**
		 * Null or empty batches are ignored, which lets the final progress call pass null.
		 * Otherwise one interval event covers the whole batch: with 3 entries present and 2 added,
		 * it reports indexes 3 to 4.
		 */
		public void addResults(List newResults) {
			if (newResults != null && !newResults.isEmpty()) {
				int oldSize = results.size();
				results.addAll(newResults);

				fireIntervalAdded(this, oldSize, results.size() - 1);
			}
		}

	}

	/**
	 * Sets the cancel flag so a running search stops at its next page, removes the current and all
	 * cached highlights, and disposes the window.
	 */
	public void close() {
		cancelled = true;

		// Clear the current match highlight
		clearCurrentHighlight();

		// Clear any pre-existing match highlights
		clearAllHighlights();
		searchUi.getResultList().clearSelection();

		dialog.getWindow().dispose();
	}

	/**
	 * Only raises the cancel flag and re-enables Search; the search thread still runs its closing
	 * steps, such as hiding progress, after its page loop ends.
	 */
	public void stopSearch() {
		cancelled = true;

		searchUi.getSearchButton().setEnabled(true);

	}

	/**
	 * Switching documents drops the old results, counters and cache, so hits from one document are
	 * never shown against another.
	 */
	public void setPages(DocumentChange pages) {
		clearResults();
		this.pages = pages;
		currentHighlight = null;
	}

	/**
	 * A new model is set rather than emptied, which clears the list selection and the old entries
	 * in one step.
	 */
	protected void clearResults() {
		// reset results model
		searchUi.getResultList().setModel(new ResultListModel());

		resetCounters();

		searchUi.getTextCountLabel().setText("0 " + Localizer.bundle.getString("TextOccurrences")); //$NON-NLS-1$ //$NON-NLS-2$

		cache.clear();
	}

	/**
	 * Zeroes both hit counters and starts a new text-hit collection; searchPages adds to it page
	 * by page.
	 */
	public void resetCounters() {
		annotationCount = 0;
		textCount = 0;
		results = new Vector<TextPositionWithContext>();		
	}

	/**
	 * Moves the list selection one entry forward; the selection change then fires valueChanged,
	 * which does the highlighting. With 5 entries and none selected the index is -1, so entry 0 is
	 * selected.
	 */
	public void selectNext() {

		int currentIndex = searchUi.getResultList().getSelectedIndex();
		int nextIndex = currentIndex + 1;
		if (searchUi.getResultList().getModel() != null && searchUi.getResultList().getModel().getSize() > 0
				&& currentIndex + 1 < searchUi.getResultList().getModel().getSize()) {

			// Making Next the default button lets Enter keep stepping forward through the hits.
			dialog.getDialogRootPane().setDefaultButton(null);
			dialog.getDialogRootPane().setDefaultButton(searchUi.getNextButton());
			searchUi.getResultList().requestFocus();
			searchUi.getResultList().setSelectedIndex(nextIndex);
			searchUi.getResultList().ensureIndexIsVisible(nextIndex);
		} else if (currentIndex >= 0) {
			Object value = searchUi.getResultList().getModel().getElementAt(currentIndex);
			if (value instanceof SearchResult) {
				highlightMatch((SearchResult) value, viewer);
			}
		} else
			dialog.getDialogRootPane().setDefaultButton(searchUi.getSearchButton());
	}

	/**
	 * Mirror of selectNext one entry backward; from entry 0, or with no selection, the selection
	 * does not move.
	 */
	public void selectPrevious() {
		int currentIndex = searchUi.getResultList().getSelectedIndex();
		int previousIndex = currentIndex - 1;
		if (searchUi.getResultList().getModel() != null && searchUi.getResultList().getModel().getSize() > 0
				&& currentIndex - 1 >= 0) {
			dialog.getDialogRootPane().setDefaultButton(null);
			dialog.getDialogRootPane().setDefaultButton(searchUi.getPreviousButton());
			searchUi.getResultList().requestFocus();
			searchUi.getResultList().setSelectedIndex(previousIndex);
			searchUi.getResultList().ensureIndexIsVisible(previousIndex);
		} else if (currentIndex >= 0) {
			Object value = searchUi.getResultList().getModel().getElementAt(currentIndex);
			if (value instanceof SearchResult) {
				highlightMatch((SearchResult) value, viewer);
			}
		}
	}

	/**
	 * Fills in the search field and runs a search at once, as if the user had typed the text and
	 * pressed Search.
	 */
	public void searchFor(String searchFor) {
		searchUi.getSearchField().setText(searchFor);
		startSearch();
	}

	/**
	 * Initiate a search upon the user hitting the search button
	 */
	public void startSearch() {
		// The token is taken before anything else so that any older thread still in its loop sees
		// the change and stops.
		final Object token = new Object();
		searchToken = token;

		// reset results model
		clearResults();

		// Clear the current match highlight
		clearCurrentHighlight();

		cancelled = false;

		searchUi.getSearchButton().setEnabled(false);
		searchUi.getNextButton().setEnabled(false);
		searchUi.getPreviousButton().setEnabled(false);

		// serach options
		options.setMatchCase(searchUi.getMatchCaseBox().isSelected());
		options.setMatchWholeWord(searchUi.getWholeWordBox().isSelected());
		options.setSearchAnnotations(searchUi.getAnnotationsBox().isSelected());
		options.setSearchFields(searchUi.getFieldsBox().isSelected());
		
		
		options.setPatternSearch(searchUi.getPatternSearchBox().isSelected());
		
		// Persist our search options between search dialog openings
		SearchOptions.save(options);

		setProgressVisible(true);

		// Search in a separate thread. This will allow us to cancel the search
		// while it's in progress.
		new Thread() {
			@Override
			public void run() {
				try {
					// Locking the dialog makes runs follow one another; a thread that gets the
					// lock after a newer search has started finds a different token and does
					// nothing.
					synchronized (SearchDialog.this) {
						if (token == searchToken)
							runSearch();
					}
				} catch (Exception ex) {		
					// Failures in the search thread are printed only in debug mode.
					if (Logger.isDebug())
						ex.printStackTrace();
				}
			}
		}.start();
	}

	protected void setProgressVisible(boolean visible) {
		searchUi.getProgressPanel().setVisible(visible);
	}

	/**
	 * Scans all pages, then, if this run is still the newest, restores the Search button and hides
	 * progress before asking the event thread to reapply the cached highlights.
	 */
	protected synchronized void runSearch() throws InterruptedException, InvocationTargetException {
		// The cache is cleared again here because a later run reaches this point only after the
		// earlier run has released the lock and filled the cache.
		cache.clear();

		Object token = searchToken;
		searchPages(true, pages, true);

		// A newer search now owns the buttons and progress panel, so this run leaves them alone.
		if (token != searchToken)
			return;
		finishSearch();

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// A fresh token differs from lastToken, which makes refreshHighlights apply this
				// run's hits even when viewer and document are unchanged.
				currentToken = new Object();
				refreshHighlights(getDocument());
			}

		});
	}

	/**
	 * Waits until the button and progress panel are updated, so the highlight refresh queued
	 * afterwards runs after them.
	 */
	protected void finishSearch() throws InvocationTargetException, InterruptedException {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				searchUi.getSearchButton().setEnabled(true);
				setProgressVisible(false);
			}

		});
	}

	/**
	 * Perform a search on the given set of pages, and add the results to the
	 * result list.
	 * 
	 * @param showNoTextDialog
	 *            Whether to report a document that has no text
	 * @param pages
	 *            The list of pages to be searched
	 * @param select1stHighlight
	 *            Whether to select the first result when the search is done
	 * @return returns true if a result was found in the text
	 * @throws InterruptedException
	 * @throws InvocationTargetException
	 */
	protected boolean searchPages(boolean showNoTextDialog, DocumentChange pages, boolean select1stHighlight)
			throws InvocationTargetException, InterruptedException {

		// Flags whether any text, annotation or field hit was found.
		boolean bResult = false;

		if (pages == null)
			return false;

		// The bar counts pages, so its value after page j is j + 1.
		searchUi.getProgressBar().setMaximum(pages.getNumPages());

		try {
			Object token = searchToken;
			String pattern = getSearchText();

			// An empty query shows a message and stops here, before any page is read.
			if (!isSearchValid(pattern))
				return bResult;

			Vector pageResults = new Vector();
			int totalResults = 0;
			Vector<SearchResult> annotMatches = new Vector<SearchResult>();

			// Becomes true once any page reports text; later pages are not asked again, and a
			// false value at the end triggers the no-text message.
			boolean bText = false;
			Hashtable<Integer, Vector<TextPositionWithContext>> docCache = new Hashtable<Integer, Vector<TextPositionWithContext>>();

			// Each pass checks both the cancel flag and the token, so Cancel, Close or a newer
			// search stop the scan at a page boundary.
			for (int j = 0; j < pages.getNumPages() && !cancelled && token == searchToken; j++) {
				if (!bText)
					bText = ((PageContent) pages.getPage(j)).hasText();

				// Pattern search replaces the plain search and does not receive the match-case and
				// whole-word settings.
				if (options.isPatternSearch()) {
					pageResults = pages.getPage(j).searchPattern(pattern);
				} else {
					pageResults = pages.getPage(j).search(pattern, options.isMatchCase(),
							options.isMatchWholeWord());
				}
				// A search started while this page was being scanned makes this run stop without
				// touching the results.
				if (token != searchToken)
					return bResult;
				if (pageResults.size() > 0)
					bResult = true;

				// add the page results to the overall results
				results.addAll(pageResults);
				totalResults = results.size();

				
				// The cache and the progress calls use 1-based page numbers, while getPage takes
				// the 0-based loop index.
				docCache.put(j + 1, pageResults);
				// Passing the page's hits as matches appends them to the result list right away,
				// so results appear while later pages are still being scanned.
				updateProgress(j + 1, pageResults, totalResults, annotationCount, textCount);

				// search the annotations for the text
				if (options.isSearchAnnotations() || options.isSearchFields()) {
					annotMatches = new Vector<SearchResult>();

					Vector annots = ((PageContent) pages.getPage(j)).getAnnotations();
					for (int k = 0; k < annots.size(); k++) {
						Annotation annot = (Annotation) annots.get(k);

						// Widget annotations count as fields and are searched only when fields are
						// enabled; other annotations only when annotations are enabled and they
						// have no target.
						if (annot instanceof WidgetAnnotation && options.isSearchFields()) {
							String fieldText = ""; //$NON-NLS-1$
							Vector<String> choicesText = null;
							// Visible text fields that are not password fields give their value,
							// visible choice fields give their choice list, and visible text form
							// fields give their value; any other widget is skipped.
							if (annot instanceof TextFieldRenderSettings
									&& !annot.isHidden()
									&& !((TextFieldRenderSettings) annot).isPassword())
								fieldText = ((TextFieldRenderSettings) annot)
										.getFieldValue().getText();
							else if (annot instanceof ChoiceAnnotation
									&& !annot.isHidden())
								choicesText = ((ChoiceField) ((ChoiceAnnotation) annot)
										.getField()).getChoices();
							else if (annot instanceof TextFormField
									&& !annot.isHidden())
								fieldText = ((TextFormField) annot).getValue();
							else
								continue;
							
							// A choice field yields at most one hit, for the first choice that
							// matches, and is then left so it is not searched again as plain field
							// text.
							if(annot instanceof ChoiceAnnotation && choicesText != null) {
								for (int i = 0; i < choicesText.size(); i++){
									//ChoiceAnnotation field contains multiple choices, we want to find if any of them have a match
									SearchResult result = findMatch(choicesText.get(i).toString(), pattern, options, j + 1, annot);
									if (result != null) {
										annotMatches.add(result);
										bResult = true;
										textCount++;
										break;
									}
								}	
								continue;
							}
							
							SearchResult result = findMatch(fieldText, pattern, options, j + 1, annot);
							if (result != null) {
								annotMatches.add(result);
								bResult = true;
								textCount++;
							}
						} else if (!(annot instanceof WidgetAnnotation) && options.isSearchAnnotations() && hasNoTarget(annot)) {
							String annotText = annot.getContents();

							if (!ColorUtil.isEmpty((Object) annotText)) {
								SearchResult result = findMatch(annotText, pattern, options, j + 1, annot);
								if (result != null) {
									annotMatches.add(result);
									bResult = true;
									annotationCount++;
								}
							}
						}
					}

					// A second progress call per page appends this page's annotation and field
					// hits after its text hits.
					updateProgress(j + 1, annotMatches, totalResults, annotationCount, textCount);
				}
			}

			// The hits are stored even for a cancelled scan, covering the pages that were reached.
			cache.put(pages.getSource().getKey(), docCache);

			// Page -1 leaves a blank status line, sets the bar to -1 and, with null matches, adds
			// nothing to the list.
			updateProgress(-1, null, totalResults, annotationCount, textCount);

			if (select1stHighlight)

			{
				// Selecting the first entry on the event thread makes the viewer show the first
				// hit as soon as the scan ends.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						selectNext();
					}
				});
			}

			if (!bText && showNoTextDialog)
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						// A HighlightHandler placed on the viewer as a client property takes over
						// the no-text message; otherwise a plain message is shown.
						if (viewer.getClientProperty(HighlightHandler.HANDLER_KEY) != null)
							((HighlightHandler) viewer.getClientProperty(HighlightHandler.HANDLER_KEY)).showNoTextMessage();
						else
							MessageDialogs.showMessage(viewer, Localizer.bundle.getString("DocumentHasNoText")); //$NON-NLS-1$
					}

				});
		} catch (final Throwable e) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					MessageDialogs.showError(viewer, dialog.getErrorTitle(), e.getMessage(), e);
				}

			});
		}

		return bResult;
	}

	/**
	 * Apply the cached highlights to the pages of the given viewer.
	 */
	protected final void refreshHighlights(PdfViewer viewer) {
		DocumentSource src = viewer != null && viewer.getPages() != null ? viewer.getPages().getSource() : null;

		if (highlightViewer != viewer || !sameSource(src, activeSource) || (currentToken != null && currentToken != lastToken)) {

			// Old highlights are removed first so that pages without hits in the new set do not
			// keep stale ones.
			clearAllHighlights();

			highlightViewer = viewer;
			activeSource = src;
			lastToken = currentToken;

			if (activeSource != null) {
				Hashtable<Integer, Vector<TextPositionWithContext>> table = cache.get(activeSource.getKey());
				if (table != null) {
					Vector<TextPositionWithContext> v;
					for (Integer page : table.keySet()) {
						v = table.get(page);
						// Page numbers in the cache are 1-based and are passed straight to
						// getPageView.
						PageHighlight hl = (PageHighlight) highlightViewer.getPageView(page);
						hl.setMatches(v);
					}
				}
			}
		}
	}

	/**
	 * Two missing sources count as the same and one missing source as different; otherwise
	 * DocumentSource.isSame decides.
	 */
	private boolean sameSource(DocumentSource s1, DocumentSource s2) {
		if (s1 == null && s2 == null)
			return true;
		if (s1 != null && s2 != null)
			return s1.isSame(s2);
		return false;
	}

	/**
	 * Clear all highlights.
	 */
	private void clearAllHighlights() {
		if (highlightViewer != null) {
			for (int i = 1; i <= highlightViewer.getPageCount(); ++i) {
				PageHighlight ph = (PageHighlight) highlightViewer.getPageView(i);
				ph.setMatches((Vector) null);
			}

			highlightViewer = null;
			activeSource = null;
		}
	}

	/**
	 * Read from the search field when a scan starts; the scan thread works with this one value for
	 * all pages.
	 */
	protected String getSearchText() {
		return searchUi.getSearchField().getText();
	}

	/**
	 * Called from the search thread; when the query is empty or only whitespace it shows a message
	 * and restores the field focus, the Search button and the progress panel on the event thread,
	 * then returns false.
	 */
	protected boolean isSearchValid(final String pattern) throws InvocationTargetException, InterruptedException {
		if (ColorUtil.isEmpty((Object) pattern) || ColorUtil.isEmpty((Object) pattern.trim())) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					MessageDialogs.showMessage(dialog.getWindow(), Localizer.bundle.getString("EmptySearch")); //$NON-NLS-1$
					searchUi.getSearchField().grabFocus();
					searchUi.getSearchButton().setEnabled(true);
					setProgressVisible(false);
				}

			});

			return false;
		}

		return true;
	}

	/**
	 * Find the first match of the given pattern within the text.
	 * 
	 * @param text
	 * @param pattern
	 * @param options
	 * @param pageNumber
	 *            Used to generate the messages "(p<pagenumber>) text matched
	 *            <matched text> more text"
	 * @param annotation
	 * @return the search result, or null if none found
	 */
	private SearchResult findMatch(String text, String pattern, SearchOptions options, int pageNumber,
			Annotation annotation) {
		if (text == null)
			return null;

		// Without match-case both sides are lowercased, so the search ignores case while the
		// pieces shown are cut from the original text.
		String source = options.isMatchCase() ? text : text.toLowerCase();
		String searchTerm = options.isMatchCase() ? pattern : pattern.toLowerCase();

		int index = 0;

		while (index != -1) {
			index = source.indexOf(searchTerm, index);

			if (index > -1) {
				// A hit that fails the whole-word test moves the search past that hit. For
				// "overdue due" and "due" the hit at 4 follows 'r' and is rejected, the search
				// restarts at 7, and the hit at 8 is accepted.
				if (options.isMatchWholeWord() && !isWholeWord(source, searchTerm, index))
					index = options.isMatchWholeWord() ? index + searchTerm.length() : -1;
				else {
					Icon icon = iconFor(annotation);
					// The label is the first letter of the localized page word plus the page
					// number in parentheses, placed before the text that precedes the match.
					String pageLabel = new StringBuilder("(") //$NON-NLS-1$
							.append(Localizer.bundle.getString("Page").charAt(0)).append(pageNumber).append(") ").toString(); //$NON-NLS-1$ //$NON-NLS-2$

					String preText = new StringBuilder(pageLabel).append(text.substring(0, index)).toString();

					// For "Total due now" with pattern "due", index 6 gives before-text "Total ",
					// match "due" and after-text " now".
					String postText = text.substring(index + pattern.length(), text.length());
					String matchText = text.substring(index, index + pattern.length());

					return new SearchResult(annotation, preText, postText, matchText, pageNumber, icon);
				}
			}
		}

		return null;
	}

	/**
	 * True when the annotation has no target; annotations with a target are left out of annotation
	 * searches.
	 */
	private boolean hasNoTarget(Annotation annot) {
		if (annot.getTarget() == null)
			return true;
		
		return false;
	}

	/**
	 * Dispatches on the command strings set on the buttons in the constructor.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getActionCommand() == CLOSE_COMMAND)
			close();
		else if (event.getActionCommand() == CANCEL_COMMAND)
			stopSearch();
		else if (event.getActionCommand() == SEARCH_COMMAND)
			startSearch();
		else if (event.getActionCommand() == NEXT_COMMAND)
			selectNext();
		else if (event.getActionCommand() == PREVIOUS_COMMAND)
			selectPrevious();
	}

	/*
	 * Reports the search progress, switching to the event thread when called
	 * from the search thread.
	 */
	private void updateProgress(int curPage, Vector matches, int numPageResults, int numAnnotationResults,
			int numTextResults) {

		String msg = " "; //$NON-NLS-1$
		if (curPage >= 1 && pages != null)
			msg = new StringBuilder(String.valueOf(Localizer.bundle.getString("SearchingPage"))).append(" ").append(curPage).append(" ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.append(Localizer.bundle.getString("of")).append(" ").append(pages.getNumPages()).toString(); //$NON-NLS-1$ //$NON-NLS-2$

		final String statusText = msg;

		if (SwingUtilities.isEventDispatchThread()) {
			showProgress(statusText, curPage, numPageResults, numAnnotationResults, numTextResults, matches);
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						showProgress(statusText, curPage, numPageResults, numAnnotationResults, numTextResults, matches);
					}

				});
			} catch (Exception e) {
				// Ignore errors.
			}
		}
	}

	/**
	 * Refreshes the status line, progress bar and three counters, then appends matches to the
	 * list. The annotation and field counters are shown only while their check boxes are ticked,
	 * read from the boxes at the time of the call.
	 */
	protected void showProgress(final String statusText, int curPage, int numPageResults, int numAnnotationResults,
			int numTextResults, Vector matches) {
		String pageResultsTxt = numPageResults + " " + Localizer.bundle.getString("TextOccurrences"); //$NON-NLS-1$ //$NON-NLS-2$
		String annotationResultsTxt = numAnnotationResults + " " + Localizer.bundle.getString("AnnotationOccurrences"); //$NON-NLS-1$ //$NON-NLS-2$
		String fieldsResultsTxt = numTextResults + " " + Localizer.bundle.getString("FieldOccurrences"); //$NON-NLS-1$ //$NON-NLS-2$

		searchUi.getStatusLabel().setText(statusText);
		searchUi.getProgressBar().setValue(curPage);

		searchUi.getTextCountLabel().setText(pageResultsTxt);

		if (searchUi.getAnnotationsBox().isSelected()) {
			searchUi.getAnnotationCountLabel().setText(annotationResultsTxt);
			searchUi.getAnnotationCountLabel().setVisible(true);
		} else {
			searchUi.getAnnotationCountLabel().setText(" "); //$NON-NLS-1$
			searchUi.getAnnotationCountLabel().setVisible(false);
		}

		if (searchUi.getFieldsBox().isSelected()) {
			searchUi.getFieldCountLabel().setText(fieldsResultsTxt);
			searchUi.getFieldCountLabel().setVisible(true);
		} else {
			searchUi.getFieldCountLabel().setText(" "); //$NON-NLS-1$
			searchUi.getFieldCountLabel().setVisible(false);
		}

		setResults(matches);

	}

	/**
	 * Highlight a text search result
	 * 
	 * @param tpwc
	 */
	protected void highlightText(TextPositionWithContext tpwc, PdfViewer viewer) {
		if (tpwc != null) {
			// Clear any previous highlights

			clearCurrentHighlight();

			// Get the page number from the search match
			int pageNumber = tpwc.getPageNumber();

			// highlight
			PageHighlight highlight = (PageHighlight) viewer.getPageView(pageNumber);
			highlight.clearCurrentMatch();
			highlight.setCurrentMatch(tpwc);

			Rectangle bounds = tpwc.getViewSelectionShape().getBounds();

			// jump to page
			viewer.scrollToPosition(pageNumber, (int) bounds.getCenterX(), (int) bounds.getCenterY(), true);

			highlight.repaint();

			currentHighlight = highlight;
		}
	}

	/**
	 * Shows an annotation or field hit by clearing the text selection and either selecting the
	 * annotation in the viewer or, for a widget with a component, marking that field selected. The
	 * page view of the hit becomes currentHighlight.
	 */
	public void highlightMatch(SearchResult selectedResult, PdfViewer viewer) {
		if (selectedResult != null) {

			viewer.getSelectionHandler().clearSelection();
			PageHighlight highlight = (PageHighlight) viewer.getPageView(selectedResult.pageNumber);

			clearCurrentHighlight();

			if (!(selectedResult.annotation instanceof WidgetAnnotation)) {
				viewer.selectAnnotation(selectedResult.annotation);
			} else if (selectedResult.annotation.getComponent() != null) {
				((FieldComponent) selectedResult.annotation.getComponent()).setFieldSelected(true);
			}

			if (currentHighlight != null && currentHighlight != highlight)
				currentHighlight.clearCurrentMatch();

			currentHighlight = highlight;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event
	 * .ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting())
			return;

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				searchUi.getResultList().repaint();

				Object selectedResult = searchUi.getResultList().getSelectedValue();
				if (selectedResult != null) {
					if (selectedResult instanceof TextPositionWithContext) {
						highlightText((TextPositionWithContext) selectedResult, viewer);
					} else if (selectedResult instanceof SearchResult) {
						highlightMatch((SearchResult) selectedResult, viewer);
					}
					// Both navigation buttons are enabled and then one is turned off at each end:
					// with 4 entries, index 0 disables Previous and index 3 disables Next.
					searchUi.getPreviousButton().setEnabled(true);
					searchUi.getNextButton().setEnabled(true);

					if (searchUi.getResultList().getSelectedIndex() == 0)
						searchUi.getPreviousButton().setEnabled(false);

					if (searchUi.getResultList().getSelectedIndex() == searchUi.getResultList().getModel().getSize() - 1)
						searchUi.getNextButton().setEnabled(false);

				} else {
					clearCurrentHighlight();
				}
			}

		});
	}

	/**
	 * Clears only the single current match; the cached page highlights stay in place.
	 */
	protected void clearCurrentHighlight() {
		if (currentHighlight != null)
			currentHighlight.clearCurrentMatch();
	}

	/**
	 * One component reused for every row: each call to getListCellRendererComponent stores the
	 * row's texts, icon, colours and size in fields, and paint draws from those fields. The prefix
	 * and suffix use the regular font and the match the bold one.
	 */
	private class ResultCellRenderer extends JComponent implements ListCellRenderer {
		private Font regularFont;
		private Font matchFont;
		private Color selectionBackground;
		private Color foreground;
		/**
		 * Reused size object; its height and width are rewritten for each row.
		 */
		private Dimension cellSize = new Dimension(0, 15);
		private String prefixText;
		private String matchedText;
		private String suffixText;
		private Icon icon;

		private static final int VERTICAL_GAP = 3;
		private static final int BASELINE_GAP = 3;
		private static final int ICON_MARGIN = 2;

		public ResultCellRenderer(Font regularFont, Font matchFont) {
			this.regularFont = regularFont;
			this.matchFont = matchFont;
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {

			// split the result into the text before, the match and the text after
			if (value instanceof TextPositionWithContext) {
				TextPositionWithContext tpwc = (TextPositionWithContext) value;

				prefixText = new StringBuilder("(").append(Localizer.bundle.getString("Page").charAt(0)) //$NON-NLS-1$ //$NON-NLS-2$
						.append(tpwc.getPageNumber()).append(") ").append(tpwc.getBeforeText()).toString(); //$NON-NLS-1$
				matchedText = tpwc.getText();
				suffixText = tpwc.getAfterText();

				icon = textIcon;

			} else if (value instanceof SearchResult) {
				SearchResult sr = (SearchResult) value;
				matchedText = sr.matchText;
				prefixText = sr.beforeText;
				suffixText = sr.afterText;
				icon = sr.icon;

			}

			// Outside debug mode, fall back to the text icon
			if (!Logger.isDebug() && icon == null)
				icon = textIcon;

			if (isSelected) {
				selectionBackground = list.getSelectionBackground();
				foreground = list.getSelectionForeground();
			} else {
				selectionBackground = null;
				foreground = list.getForeground();
			}

			FontMetrics regularFontMetrics = getFontMetrics(regularFont);
			FontMetrics matchFontMetrics = getFontMetrics(matchFont);

			// Height is one line of the match font plus 6 pixels of gap; for example leading 0,
			// ascent 12 and descent 4 give 22.
			cellSize.height = matchFontMetrics.getLeading() + matchFontMetrics.getAscent() + matchFontMetrics.getDescent()
					+ VERTICAL_GAP + BASELINE_GAP;

			// Width is the icon margin and icon width plus the three text widths in their respective fonts.
			cellSize.width = ICON_MARGIN + (icon != null ? icon.getIconWidth() : 0)
					+ regularFontMetrics.stringWidth(prefixText) + matchFontMetrics.stringWidth(matchedText)
					+ regularFontMetrics.stringWidth(suffixText);

			return this;
		}

		public Dimension getPreferredSize() {
			return cellSize;
		}

		/**
		 * Fills the background only for selected rows, then draws the icon and the three text
		 * pieces left to right, each piece starting where the previous one ends.
		 */
		public void paint(Graphics g) {
			if (selectionBackground != null) {
				g.setColor(selectionBackground);
				g.fillRect(0, 0, getWidth(), getHeight());
			}

			g.setColor(foreground);

			// The baseline comes from the font set on the Graphics when painting starts, 3 pixels
			// below its ascent.
			int y = g.getFontMetrics().getAscent() + BASELINE_GAP;

			int iconX = ICON_MARGIN;
			if (icon != null) {
				// The icon is centered vertically: a 22-pixel row and a 16-pixel icon give a top
				// of 3.
				int iconY = (int) (cellSize.getHeight() / 2.0 - icon.getIconHeight() / 2);
				icon.paintIcon(this, g, iconX, iconY);
			}

			g.setFont(regularFont);
			int preX = iconX + (icon != null ? icon.getIconWidth() : 0);
			g.drawString(prefixText, preX, y);
			int matchedX = preX + g.getFontMetrics().stringWidth(prefixText);

			g.setFont(matchFont);
			g.drawString(matchedText, matchedX, y);
			int postX = matchedX + g.getFontMetrics().stringWidth(matchedText);

			g.setFont(regularFont);
			g.drawString(suffixText, postX, y);
		}
	}

	/**
	 * Chooses the list icon for an annotation hit by checking kinds in a fixed order, with the
	 * first match winning. Annotations with replies are checked before any kind test.
	 */
	private Icon iconFor(Annotation annot) {
		if (annot.getReplies().size() > 0) {
			// Among annotations with replies, only a ReplaceAnnotation whose reply type is
			// "Replace" gets the replace icon; all others get the reply icon.
			if ((annot instanceof ReplaceAnnotation) && ((ReplaceAnnotation) annot).getReplyType().equals("Replace")) //$NON-NLS-1$
				return replaceIcon;
			else
				return replyIcon;
		}

		if (annot instanceof Widget)
			return formFieldIcon;
		if (annot instanceof ShapeAnnotation) {
			if (((ShapeAnnotation) annot).isAttachment())
				return attachmentIcon;
			else if (((ShapeAnnotation) annot).isSound())
				return soundIcon;
			else
				return genericAnnotationIcon;
		}
		if (annot instanceof DestinationPlaceholder) {
			if (!(annot instanceof DestinationImpl))
				return noteIcon;
			else if (((DestinationImpl) annot).isStamp())
				return stampIcon;
			else
				return noteIcon;

		}

		if (annot instanceof Polyline)
			return linkIcon;

		if (annot instanceof FreeTextBox) {
			if (((FreeTextBox) annot).isCircle())
				return circleIcon;
			else if (((FreeTextBox) annot).getIntent() != null && ((FreeTextBox) annot).getIntent().equals("PolygonCloud")) //$NON-NLS-1$
				return cloudIcon;
			else
				return polygonIcon;
		}

		if (annot instanceof Callout) {
			if (((Callout) annot).isInk())
				return inkIcon;
			else
				return freehandIcon;
		}

		if (annot instanceof TextAnnotation) {
			if (((TextAnnotation) annot).isTypewriter())
				return typewriterIcon;
			else if (annot instanceof Link)
				return caretIcon;
			else
				return insertIcon;
		}

		if (annot instanceof FreeText)
			return fileIcon;

		if (annot instanceof RadioButton)
			return stickyNoteIcon;

		if (annot instanceof MarkerAnnotation)
			return markerIcon;

		if (annot instanceof Sound)
			return rubberStampIcon;

		if (annot instanceof ImageStamp)
			return popupIcon;

		// An ink annotation with a subtype other than the four listed gets no icon, because the
		// checks below are reached only by other kinds.
		if (annot instanceof InkAnnotation) {
			InkAnnotation inkAnnot = (InkAnnotation) annot;
			if (ColorUtil.isEqual((Object) inkAnnot.getSubtype(), (Object) "Highlight")) //$NON-NLS-1$
				return highlightIcon;
			else if (ColorUtil.isEqual((Object) inkAnnot.getSubtype(), (Object) "Underline")) //$NON-NLS-1$
				return underlineIcon;
			else if (ColorUtil.isEqual((Object) inkAnnot.getSubtype(), (Object) "StrikeOut")) //$NON-NLS-1$
				return strikeOutIcon;
			else if (ColorUtil.isEqual((Object) inkAnnot.getSubtype(), (Object) "Squiggly")) //$NON-NLS-1$
				return squigglyIcon;
		} else {

			if (annot instanceof WatermarkAnnotation)
				return watermarkIcon;
			if (annot instanceof RedactionAnnotation)
				return redactionIcon;

			if (annot instanceof TextFieldAnnotation)
				return textFieldIcon;

			if (annot instanceof SignatureAnnotation)
				return signatureFieldIcon;
		}

		// A null icon is drawn as the text icon outside debug mode.
		return null;
	}

	/**
	 * True when the hit at index has no ASCII letter or digit directly before or after it, where
	 * the text edges count as boundaries. For a hit at 0 only the following character is checked.
	 */
	protected boolean isWholeWord(String text, String search, int index) {
		if (index == 0) {
			int end = index + search.length();

			if (end >= text.length())
				return true;
			else if (!isAlphanumeric(text.charAt(end)))
				return true;

		} else {
			int start = index - 1;
			int end = index + search.length();

			if (end < text.length()) {
				if (isAlphanumeric(text.charAt(start)) || isAlphanumeric(text.charAt(end)))
					return false;

			} else if (isAlphanumeric(text.charAt(start)))
				return false;

			return true;
		}

		return false;
	}

	/**
	 * Only ASCII letters and digits count, so accented letters, underscores and punctuation all
	 * act as word boundaries.
	 */
	private boolean isAlphanumeric(char c) {
		if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')))
			return true;

		if ((c >= '0') && (c <= '9'))
			return true;

		return false;
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Typing in the search field means the query changed, so Search is enabled again and made the
	 * default button, letting Enter start a new search instead of stepping through the old
	 * results.
	 */
	public void keyTyped(KeyEvent e) {
		searchUi.getSearchButton().setEnabled(true);
		dialog.getDialogRootPane().setDefaultButton(null);
		dialog.getDialogRootPane().setDefaultButton(searchUi.getSearchButton());
	}

	/**
	 * Bound to F3 in the constructor; steps forward like the Next button.
	 */
	private AbstractAction nextAction = new AbstractAction(NEXT_COMMAND) {
		@Override
		public void actionPerformed(ActionEvent e) {
			selectNext();
		}
	};

	/**
	 * Bound to Shift+F3; steps backward like the Previous button.
	 */
	private AbstractAction previousAction = new AbstractAction(PREVIOUS_COMMAND) {
		@Override
		public void actionPerformed(ActionEvent e) {
			selectPrevious();
		}
	};

	/**
	 * Bound to Escape; closes the dialog like the Close button.
	 */
	private AbstractAction escapeAction = new AbstractAction(ESCAPE_COMMAND) {
		@Override
		public void actionPerformed(ActionEvent e) {
			close();
		}
	};

	/**
	 * Viewer that highlights, selection and messages go to; runSearch refreshes the highlights of
	 * this viewer when a scan ends.
	 */
	public PdfViewer getDocument() {
		return viewer;
	}

	/**
	 * Only swaps the viewer reference; the cached hits are reapplied when refreshHighlights next
	 * sees a different viewer.
	 */
	public void setDocument(PdfViewer newViewer) {
		viewer = newViewer;
	}

}
