/*
 * Drives a find dialog over an open PDF: it searches page text and, when the options ask for it,
 * the contents of annotations and form fields, and lists each match with its page, its surrounding
 * text and an icon. The constructor wires the SearchWindow's buttons, list and keys to this
 * controller. open loads the options from ProfileSettings and shows the window; startSearch saves
 * the options back, clears the list and starts a worker thread that runs runSearch. The worker
 * walks the pages and passes each batch of matches to reportProgress, which appends it to the list
 * on the Swing thread only while that worker is still the current searchThread. Selecting an entry
 * by click, F3, Shift+F3 or the Next and Previous buttons highlights the match in the viewer, and
 * activeHighlight remembers the page to clear next time.
 */
package com.solvalio.pdf.print;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PdfImage;
import com.solvalio.pdf.TextPositionWithContext;
import com.solvalio.pdf.annotation.CalloutAnnotation;
import com.solvalio.pdf.annotation.CaretAnnotation;
import com.solvalio.pdf.annotation.CircleAnnotation;
import com.solvalio.pdf.annotation.ComboBoxWidget;
import com.solvalio.pdf.annotation.FormTextBoxAnnotation;
import com.solvalio.pdf.annotation.FreeTextAnnotation;
import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.pdf.annotation.LineAnnotation;
import com.solvalio.pdf.annotation.ListBoxAnnotation;
import com.solvalio.pdf.annotation.NoteAnnotation;
import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.pdf.annotation.PolylineAnnotation;
import com.solvalio.pdf.annotation.PushButtonAnnotation;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.annotation.SoundAnnotation;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.annotation.StampAnnotation;
import com.solvalio.pdf.annotation.TextMarkupAnnotation;
import com.solvalio.pdf.annotation.freetext.Annotation;
import com.solvalio.pdf.annotation.freetext.HighlightSquareAnnotation;
import com.solvalio.pdf.annotation.core.ListBoxWidget;
import com.solvalio.pdf.annotation.core.TextContentAnnotation;
import com.solvalio.pdf.annotation.freetext.TextFieldWidget;
import com.solvalio.pdf.annotation.core.TextReplaceAnnotation;
import com.solvalio.pdf.annotation.freetext.WidgetBase;
import com.solvalio.pdf.annotation.form.FormWidget;
import com.solvalio.pdf.document.Outline;
import com.solvalio.pdf.formdata.fields.ListBoxField;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.misc.IconLoader;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.LocalizedStrings.Strings;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.viewer.page.AnnotatedPage;
import com.solvalio.settings.ProfileSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Controller for the dialog used for searching the PDF
 */
public class TextSearchDialog implements ActionListener, ListSelectionListener, KeyListener {
	/**
	 * Window built by SearchWindow.create in the constructor; every other method reads and updates
	 * its components.
	 */
	protected SearchWindow dialog;
	private PdfViewerPanel viewer;
	/**
	 * Document being searched, set by open and changeDocument; the worker reads its page count and
	 * pages from here.
	 */
	private Outline document;
	/**
	 * Page view that last received a highlight, so the next selection, a new search or close can
	 * clear it; open and changeDocument reset it to null.
	 */
	private PageView activeHighlight;
	/**
	 * These command strings are both the buttons' action commands, matched in actionPerformed, and
	 * the keys in the search panel's action map.
	 */
	private static final String CLOSE_COMMAND = "Close"; 
	private static final String CANCEL_COMMAND = "Cancel"; 
	private static final String SEARCH_COMMAND = "Search"; 
	private static final String NEXT_COMMAND = "Next"; 
	private static final String PREVIOUS_COMMAND = "Previous"; 
	private static final String ESC_COMMAND = "Esc"; 
	/**
	 * Volatile because close and cancelSearch set it on the Swing thread while the worker's page
	 * loop reads it; startSearch resets it to false.
	 */
	private volatile boolean searchCancelled = false;
	/**
	 * Identity of the current worker; runSearch ends its page loop and reportProgress drops
	 * updates once a newer startSearch replaces this value.
	 */
	private volatile Thread searchThread;
	/**
	 * 16x16 list icons loaded once per class; iconFor picks among them for each annotation match.
	 */
	private static Image TEXT_ICON, CIRCLE_ICON, LINE_ICON, ARROW_ICON, DISTANCE_ICON, SQUARE_ICON,
			PENCIL_ICON, POLYGON_ICON, POLYLINE_ICON, CLOUD_ICON, AREA_ICON, PERIMETER_ICON, TEXTDOC_ICON,
			CALLOUT_ICON, NOTE_ICON, REDACTION_ICON, CARET_ICON, TEXT_HIGHLIGHT_ICON, TEXT_CROSS_ICON, 
			TEXT_UNDERLINE_ICON, TEXT_SQUIGGLY_ICON, TEXT_REPLACE_ICON, RUBBER_STAMP_ICON, SPEAKER_ICON, 
			TYPEWRITER_ICON, HIGHLIGHT_ICON, ANNOT_GROUP_ICON, FORM_TEXTBOX_ICON, FORM_COMBOBOX_ICON, FORM_LISTBOX_ICON, FORM_PUSHBUTTON_ICON;
	static {
		// One failure is logged and ends the block, so that icon and every icon assigned after it
		// stay null; the renderer then draws no icon or falls back to TEXT_ICON.
		try {
			TEXT_ICON = IconLoader.getIcon("text.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			CIRCLE_ICON = IconLoader.getIcon("circle.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			LINE_ICON = IconLoader.getIcon("line.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			ARROW_ICON = IconLoader.getIcon("arrow.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			DISTANCE_ICON = IconLoader.getIcon("distance.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			SQUARE_ICON = IconLoader.getIcon("square.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			PENCIL_ICON = IconLoader.getIcon("pencil.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			POLYGON_ICON = IconLoader.getIcon("polygon.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			POLYLINE_ICON = IconLoader.getIcon("polyline.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			CLOUD_ICON = IconLoader.getIcon("cloud.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			AREA_ICON = IconLoader.getIcon("area.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			PERIMETER_ICON = IconLoader.getIcon("perimeter.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			TEXTDOC_ICON = IconLoader.getIcon("textdoc.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			CALLOUT_ICON = IconLoader.getIcon("callout.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			NOTE_ICON = IconLoader.getIcon("note.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			REDACTION_ICON = IconLoader.getIcon("redaction.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			CARET_ICON = IconLoader.getIcon("caret.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			TEXT_HIGHLIGHT_ICON = IconLoader.getIcon("texthigh.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			TEXT_CROSS_ICON = IconLoader.getIcon("textcross.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			TEXT_UNDERLINE_ICON = IconLoader.getIcon("textunder.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			TEXT_SQUIGGLY_ICON = IconLoader.getIcon("textsquiggly.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			TEXT_REPLACE_ICON = IconLoader.getIcon("textreplacement.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			RUBBER_STAMP_ICON = IconLoader.getIcon("rubberstamp.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			SPEAKER_ICON = IconLoader.getIcon("speaker.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			TYPEWRITER_ICON = IconLoader.getIcon("typewriter.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			HIGHLIGHT_ICON = IconLoader.getIcon("highlight.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			ANNOT_GROUP_ICON = IconLoader.getIcon("annotgroup.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			FORM_TEXTBOX_ICON = IconLoader.getIcon("formtextbox.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			FORM_COMBOBOX_ICON = IconLoader.getIcon("formcombobox.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			FORM_LISTBOX_ICON = IconLoader.getIcon("formlistbox.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
			FORM_PUSHBUTTON_ICON = IconLoader.getIcon("formpushbutton.png", "16x16").getImage(); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Throwable t) {
			Logger.log(t);
		}
	}
	
	/**
	 * Key-bound actions, registered in the constructor under the command strings, call the same
	 * methods as the buttons.
	 */
	private AbstractAction nextAction = new AbstractAction(NEXT_COMMAND) {
		public void actionPerformed(ActionEvent e) {
			selectNext();
		}
	};
	
	private AbstractAction previousAction = new AbstractAction(PREVIOUS_COMMAND) {
		public void actionPerformed(ActionEvent e) {
			selectPrevious();
		}
	};
	
	private AbstractAction escapeAction = new AbstractAction(ESC_COMMAND) {
		public void actionPerformed(ActionEvent e) {
			close();
		}
	};

	/**
	 * The constructor.
	 * @param parent the parent window to use for the dialog
	 * @param viewer the Viewer hosting the document to search
	 */
	public TextSearchDialog(Window parent, PdfViewerPanel viewer) {
		// On a fresh instance the field is null here, so each controller makes its own window.
		if (dialog == null) {
			dialog = SearchWindow.create(parent);
		}
		if (parent != null) {
			// Offsets the dialog 40 pixels right and down from the parent's corner.
			dialog.setLocation(parent.getX() + 40, parent.getY() + 40);
		}
		
		// Builds a plain and bold pair from the list's font for the renderer: a bold font becomes
		// the bold one and a plain copy is derived; otherwise a bold copy is derived.
		Font old = dialog.getResultList().getFont();
		Font bf = old;
		if (old.isBold()) {
			old = old.deriveFont(Font.PLAIN);
		} else {
			bf = old.deriveFont(Font.BOLD);
		}
		
		dialog.getResultList().setCellRenderer(new ResultCellRenderer(old, bf));

		//  Bind F3, Shift+F3 and Escape to next, previous and close.
		InputMap inputMap = dialog.getSearchPanel().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);		
		// WHEN_IN_FOCUSED_WINDOW makes these keys work whichever component in the dialog has
		// focus, not just the search panel.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);  
		inputMap.put(keyStroke, NEXT_COMMAND);
		dialog.getSearchPanel().getActionMap().put(NEXT_COMMAND, nextAction);
		
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.SHIFT_MASK); 
		inputMap.put(keyStroke, PREVIOUS_COMMAND);
		dialog.getSearchPanel().getActionMap().put(PREVIOUS_COMMAND, previousAction);
		
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0); 
		inputMap.put(keyStroke, ESC_COMMAND);
		dialog.getSearchPanel().getActionMap().put(ESC_COMMAND, escapeAction);
		
		this.viewer = viewer;
		dialog.getCloseButton().setActionCommand(CLOSE_COMMAND);
		dialog.getCloseButton().addActionListener(this);		
		dialog.getCancelButton().setActionCommand(CANCEL_COMMAND);
		dialog.getCancelButton().addActionListener(this);
		dialog.getSearchButton().setActionCommand(SEARCH_COMMAND);
		dialog.getSearchButton().addActionListener(this);		
		// The list selection listener turns a selected entry into a highlight in the viewer; see
		// valueChanged.
		dialog.getResultList().addListSelectionListener(this);
		dialog.getNextButton().setActionCommand(NEXT_COMMAND);
		dialog.getNextButton().addActionListener(this);
		dialog.getPreviousButton().setActionCommand(PREVIOUS_COMMAND);
		dialog.getPreviousButton().addActionListener(this);
		// Typing in the search field re-enables Search and makes it the default button (keyTyped).
		dialog.getSearchField().addKeyListener(this);
		// Closing the window through its frame goes through close, so a running search is flagged
		// to stop and highlights are cleared.
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}

	/**
	 * Opens this dialog, pre-filling the search field with the current selection. 
	 * @param doc the document to search
	 */
	public void open(Outline doc) {
		//  if there is a current selection then pre-fill the search
		// field with it.  (Only the first line is pre-filled if the selection contains line breaks).
		String selection = null;
		// Only the first line of the viewer's selected text is used, cut to 64 characters; for
		// example "Invoice total\nDue date" pre-fills "Invoice total".
		PdfImage selectedSelect = viewer.getSelectedImage();
		if (selectedSelect != null) {
			String selectedLines[] = selectedSelect.getText().split("\n");  //$NON-NLS-1$
			if (selectedLines.length > 0) {
				selection = selectedLines[0];
				if (selection.length() > 64) {
					selection = selection.substring(0, 64);
				}
			}
		} 
		
		// With no document the dialog is not shown; only a message appears.
		document = doc;
		
		if (document == null) {
			MessageDialog.showMessage(dialog, Strings.bundle.getString("NoDocumentOpen")); //$NON-NLS-1$
			return;
		}
		
		activeHighlight = null;
		
		// An empty or missing selection leaves the previous search text in place.
		if (!ColorUtil.isEmpty((Object) selection)) {
			dialog.getSearchField().setText(selection);
		}
		
		// Each checkbox is restored from one ProfileSettings flag: strict for case sensitivity,
		// compact for whole word, embedded for annotations and visible for fields; startSearch
		// writes them back in the same pairing.
		ProfileSettings settings = ProfileSettings.getInstance();
		dialog.getCaseSensitiveBox().setSelected(settings.isStrict());
		dialog.getWholeWordBox().setSelected(settings.isCompact());
		dialog.getAnnotationsBox().setSelected(settings.isEmbedded());
		dialog.getFieldsBox().setSelected(settings.isVisible());
		// Selecting all lets the first keystroke replace the pre-filled text.
		dialog.getSearchField().selectAll();
		dialog.getSearchField().grabFocus();
		dialog.getRootPane().setDefaultButton(dialog.getSearchButton());
		
		// Results from an earlier search stay listed between openings, so the navigation buttons
		// are disabled only when the list is empty.
		if (dialog.getResultList().getModel().getSize() == 0) {
			dialog.getNextButton().setEnabled(false);
			dialog.getPreviousButton().setEnabled(false);
		}
		
		dialog.setVisible(true);
	}
	
	/**
	 * Appends rather than replaces, so per-page batches accumulate; the cast relies on
	 * clearResults having installed a ResultListModel.
	 */
	private void setResults(Vector results) {
		((ResultListModel)dialog.getResultList().getModel()).addResults(results);
	}
	
	public void close() {
		// Sets the flag the worker's loop checks, so a running search stops at the next page
		// boundary after the window is disposed.
		searchCancelled = true;
		
		if (activeHighlight != null) {
			activeHighlight.clearHighlight();
		}
		dialog.getResultList().clearSelection();
		dialog.dispose();
	}
	
	/**
	 * Only stops the page loop and re-enables Search; the worker still runs its final steps,
	 * reporting totals and selecting the first result.
	 */
	public void cancelSearch() {
		searchCancelled = true;
		dialog.getSearchButton().setEnabled(true);
	}

	/**
	 * Called to alert the Search dialog that the document in the viewer has changed.  This 
	 * causes the dialog to clear its list of search results from the previous document.
	 * @param doc the current document
	 */
	public void changeDocument(Outline doc) {
		clearResults();
		document = doc;
		activeHighlight = null;
	}
	
	/**
	 * Installs a new empty model instead of emptying the old one, and resets the text count label
	 * to zero.
	 */
	private void clearResults() {
		ResultListModel model = new ResultListModel();
		dialog.getResultList().setModel(model);
		dialog.getTextCountLabel().setText("0 " + Strings.bundle.getString("TextOccurrences")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Moves the selection one entry down. With no selection the index becomes 0, so the first
	 * result is chosen; on the last entry it re-highlights that entry instead; on an empty list it
	 * only makes Search the default button.
	 */
	public void selectNext() {	
		int index = dialog.getResultList().getSelectedIndex();
		index = index + 1;
		
		if (dialog.getResultList().getModel() != null &&
			dialog.getResultList().getModel().getSize() > 0 &&
			index < dialog.getResultList().getModel().getSize()) {
			// Setting null first and then the Next button leaves Next as the Enter target after
			// stepping.
			dialog.getRootPane().setDefaultButton(null); //remove the default button
			dialog.getRootPane().setDefaultButton(dialog.getNextButton()); // set it back to the next button.
			dialog.getResultList().requestFocus();
			// Changing the selection fires valueChanged, which performs the highlight and updates
			// the button states.
			dialog.getResultList().setSelectedIndex(index);
			dialog.getResultList().ensureIndexIsVisible(index);
		} else if (index - 1 >= 0) {
			// Re-select the last item in the list (nothing below it)
			Object obj = dialog.getResultList().getModel().getElementAt(index - 1);
			// Only annotation and field results are re-highlighted here; a text position on the
			// last entry is left as it is.
			if (obj instanceof SearchResult) {
				highlightMatch((SearchResult)obj);
			}
		} else {
			// There are no items to select
			dialog.getRootPane().setDefaultButton(dialog.getSearchButton());
		}
	}
	
	/**
	 * Mirrors selectNext upward. On the first entry the computed index is -1, so the branch below
	 * re-highlights entry 0; with no selection it is -2 and nothing happens.
	 */
	public void selectPrevious() {
		int index = dialog.getResultList().getSelectedIndex();
		index = index - 1;
		if (dialog.getResultList().getModel() != null && 
			dialog.getResultList().getModel().getSize() > 0 &&
			index >= 0) {
			dialog.getRootPane().setDefaultButton(null); // remove default button
			dialog.getRootPane().setDefaultButton(dialog.getPreviousButton()); // set it back to the previous button.
			dialog.getResultList().requestFocus();
			
			dialog.getResultList().setSelectedIndex(index);
			dialog.getResultList().ensureIndexIsVisible(index);
		} else if(index + 1 >= 0) {
			// Re-select the first item in the list (nothing above it)
			Object obj = dialog.getResultList().getModel().getElementAt(index + 1);
			if (obj instanceof SearchResult) {
				highlightMatch((SearchResult)obj);
			}
		}
	}
	
	/**
	 * Entry point for callers that supply the query: it fills the field and then follows the same
	 * path as the Search button.
	 */
	public void search(String search) {
		dialog.getSearchField().setText(search);
		startSearch();
	}
	
	/**
	 * Updates dialog components directly before handing the work to a new thread; document must be
	 * non-null here because its page count sizes the progress bar.
	 */
	public void startSearch() {
		clearResults();
		
		if (activeHighlight != null) {
			activeHighlight.clearHighlight();
		}

		// Clears the cancel flag left by an earlier close or cancel, then disables the buttons
		// until the worker finishes.
		searchCancelled = false;
		dialog.getSearchButton().setEnabled(false);
		dialog.getNextButton().setEnabled(false);
		dialog.getPreviousButton().setEnabled(false);
		ProfileSettings settings = ProfileSettings.getInstance();
		// The options go into ProfileSettings because runSearch and findMatch read them from
		// there, not from the checkboxes.
		settings.setStrict(dialog.getCaseSensitiveBox().isSelected());
		settings.setCompact(dialog.getWholeWordBox().isSelected());
		settings.setEmbedded(dialog.getAnnotationsBox().isSelected());
		settings.setVisible(dialog.getFieldsBox().isSelected());

		// The bar's maximum is the page count, so the value set per page in updateStatus counts
		// pages done.
		dialog.getProgressBar().setMaximum(document.getPageCount());
		dialog.getProgressLabel().setVisible(true);

		// The search runs off the event thread so the dialog stays responsive. Unexpected
		// exceptions are logged and shown, and the Search button is enabled again.
		Thread worker = new Thread() {
			// Exceptions other than PDFException escape runSearch and are reported here; the
			// dialog is updated through invokeLater because this code runs on the worker thread.
			public void run() {
				try {
					runSearch();
				} catch (Exception e) {
					if (Logger.isDebug()) {
						e.printStackTrace();
					}
					Logger.log(e);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							dialog.getSearchButton().setEnabled(true);
							dialog.getProgressLabel().setVisible(false);
							MessageDialog.showErrorWithException(viewer, dialog.getTitle(), e.getMessage(), e);
						}
					});
				}
			}
		};
		// Assigning searchThread before start makes this worker the current one; an older worker
		// sees the change, ends its loop, and its pending updates are ignored.
		searchThread = worker;
		worker.start();

	}

	/**
	 * Runs search. This must be called from a separate thread (e.g., not the swing thread)
	 * 
	 * @throws InvocationTargetException
	 * @throws InterruptedException
	 */
	private synchronized void runSearch() throws InterruptedException, InvocationTargetException {

		// runSearch is synchronized, so a new worker waits until the previous one leaves; by then
		// the old worker has seen searchThread change and stopped its loop.
		if (document != null) {
			try {
				// The query is read once and used for every page.
				final String text = dialog.getSearchField().getText();

				// Blank or whitespace-only queries show a message and return early; the runnable
				// re-enables Search itself because the return skips the final block below.
				if (ColorUtil.isEmpty((Object) text) || ColorUtil.isEmpty((Object) text.trim())) {
					SwingUtilities.invokeAndWait(new Runnable() {

						@Override
						public void run() {
							MessageDialog.showMessage(dialog, Strings.bundle.getString("EmptySearch")); //$NON-NLS-1$
							dialog.getSearchField().grabFocus();
							dialog.getSearchButton().setEnabled(true);
							dialog.getProgressLabel().setVisible(false);
						}
					});

					return;
				}

				// results collects every text match so far, so textMatches is a running total;
				// tempResults holds only the current page's annotation and field matches.
				Vector results = new Vector();
				Vector pageResults;
				int textMatches = 0;
				Vector tempResults = new Vector();
				int annotationMatches = 0;
				int fieldMatches = 0;
				ProfileSettings settings = ProfileSettings.getInstance();
				boolean foundText = false;

				// The loop ends early when the search is cancelled or a newer worker has replaced
				// this one as searchThread.
				for (int i = 0; i < document.getPageCount() && !searchCancelled && Thread.currentThread() == searchThread; i++) {
					// foundText stays true once any page reports text; after the loop it decides
					// whether the no-text handling runs.
					if (!foundText) {
						foundText = ((AnnotatedPage)document.getPage(i)).hasText();
					}

					// Page search uses the case flag (strict) and the whole-word flag (compact);
					// each page's batch is appended to the list at once through reportProgress.
					pageResults = document.getPage(i).find(text, settings.isStrict(), settings.isCompact());
					results.addAll(pageResults);
					textMatches = results.size();
					reportProgress(i + 1, pageResults, textMatches, annotationMatches, fieldMatches);

					// now search annotations and fields for string
					if (settings.isEmbedded() || settings.isVisible()) {
						tempResults = new Vector();

						Vector annotations = ((AnnotatedPage)document.getPage(i)).getAnnotations();

						for (int a = 0; a < annotations.size(); a++) {
							Annotation annotation = (Annotation) annotations.get(a);
							String annotationText = ""; //$NON-NLS-1$
							Vector listOptions = null;

							// Form widgets are searched only when the fields option is on; hidden
							// widgets, password text fields and widget types other than the three
							// below are skipped by continue.
							if ((annotation instanceof WidgetBase) && settings.isVisible()) {

								if ((annotation instanceof TextFieldWidget) && !annotation.isHidden() && !((TextFieldWidget) annotation).isPasswordField()) {
									annotationText = ((TextFieldWidget) annotation).getField().getValue();
								} else if ((annotation instanceof ListBoxWidget) && !annotation.isHidden()) {
									// The cast relies on a list box widget's field being a
									// ListBoxField.
									listOptions = ((ListBoxField) ((ListBoxWidget) annotation).getField()).getOptions();
								} else if ((annotation instanceof TextContentAnnotation) && !annotation.isHidden()) {
									annotationText = ((TextContentAnnotation) annotation).getText();
								} else {
									continue;
								}

								// A list box counts at most once: the first option containing the
								// query becomes the match and the loop stops.
								if ((annotation instanceof ListBoxWidget) && listOptions != null) {
									for (int b = 0; b < listOptions.size(); b++) {
										SearchResult match = findMatch(((String) listOptions.get(b)).toString(), text, settings, i + 1, annotation);
										if (match != null) {
											tempResults.add(match);
											fieldMatches++;
											break; // stop searching
										}
									}
								} else {
									SearchResult match = findMatch(annotationText, text, settings, i + 1, annotation);
									if (match != null) {
										tempResults.add(match);
										fieldMatches++;
									}
								}
							} else if (!(annotation instanceof WidgetBase) && settings.isEmbedded() && isRoot(annotation) && !ColorUtil.isEmpty((Object) annotation.getContents())) {
								SearchResult match = findMatch(annotation.getContents(), text, settings, i + 1, annotation);
								if (match != null) {
									tempResults.add(match);
									annotationMatches++;
								}
							}
						}

						// Second report for the same page, carrying only this page's annotation
						// and field matches with the updated counts.
						reportProgress(i + 1, tempResults, textMatches, annotationMatches, fieldMatches);
					}
				}

				// Page -1 marks the end: the status text is left empty while the final counts are
				// shown.
				reportProgress(-1, null, textMatches, annotationMatches, fieldMatches);

				// With nothing selected yet, selectNext picks the first result, which also
				// highlights it; with no results it makes Search the default button.
				SwingUtilities.invokeAndWait(new Runnable() {

					@Override
					public void run() {
						selectNext();
					}
				});

				// When no page had any text, the action stored on the viewer under TEXT_SEARCH_KEY
				// is executed if present; otherwise a message says the document has no text.
				if (!foundText) {

					SwingUtilities.invokeAndWait(new Runnable() {

						@Override
						public void run() {
							if (viewer.getClientProperty(TextSearchAction.TEXT_SEARCH_KEY) != null) {
								((TextSearchAction) viewer.getClientProperty(TextSearchAction.TEXT_SEARCH_KEY)).execute();
							} else {
								MessageDialog.showMessage(viewer, Strings.bundle.getString("DocumentHasNoText")); //$NON-NLS-1$
							}
						}
					});
				}
			} catch (PDFException e) {
				// A PDFException is shown in an error dialog, then control falls through to
				// re-enable Search below.
				SwingUtilities.invokeAndWait(new Runnable() {

					@Override
					public void run() {
						MessageDialog.showErrorWithException(viewer, dialog.getTitle(), e.getMessage(), e);
					}
				});
			}
		}

		// Runs on every path except the blank-query return, so Search becomes usable again and the
		// progress label is hidden.
		SwingUtilities.invokeAndWait(new Runnable() {

			@Override
			public void run() {
				dialog.getSearchButton().setEnabled(true);
				dialog.getProgressLabel().setVisible(false);
			}
		});
	}

	/**
	 * Returns a result for the first occurrence of needle in haystack that satisfies the options,
	 * or null. Without strict, both strings are lowercased for the comparison, but the pieces are
	 * cut from the original haystack so the list shows the original case. For example, haystack
	 * "Total Cost" and needle "cost" match at 6, giving match "Cost" and empty trailing text.
	 */
	private SearchResult findMatch(String haystack, String needle, ProfileSettings settings, int page, Annotation annotation) {

		String hay = settings.isStrict() ? haystack : haystack.toLowerCase();
		String _needle = settings.isStrict() ? needle : needle.toLowerCase();
		int startIndex = 0;

		while (startIndex != -1) {
			startIndex = hay.indexOf(_needle, startIndex);

			if (startIndex > -1) {
				// With whole word on, an occurrence inside a word is skipped by jumping past it.
				// For example, in "scatter cat" for "cat", index 1 fails because 's' is before it;
				// the search resumes at 4 and finds 8, which passes.
				if (settings.isCompact() && !isWholeWord(hay, _needle, startIndex)) {
					startIndex = settings.isCompact() ? startIndex + _needle.length() : -1;
					continue;
				}

				// create search result
				Image icon = iconFor(annotation);
				// Prefix is the first character of the localized word for page plus the 1-based
				// page, for example "(P3) " if that word starts with P; it is put in front of the
				// leading text.
				String pgInfo = "(" + Strings.bundle.getString("Page").charAt(0) + page + ") "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				String before = pgInfo + haystack.substring(0, startIndex);
				String after = haystack.substring(startIndex + needle.length(), haystack.length());
				String match = haystack.substring(startIndex, startIndex + needle.length());
				SearchResult result = new SearchResult(annotation, before, after, match, page, icon);

				return result;
			}
		}

		return null;
	}

	/**
	 * True when the annotation has no parent, so only top-level annotations are listed.
	 */
	private boolean isRoot(Annotation annotation) {
		if (annotation.getParent() == null) {
			return true;
		}

		return false;
	}

	/**
	 * Dispatches button commands, which are the same constant strings the constructor set on the
	 * buttons.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == CLOSE_COMMAND) {
			close();
		} else if (e.getActionCommand() == CANCEL_COMMAND) {
			cancelSearch();
		} else if (e.getActionCommand() == SEARCH_COMMAND) {
			startSearch();
		} else if (e.getActionCommand() == NEXT_COMMAND) {
			selectNext();
		} else if (e.getActionCommand() == PREVIOUS_COMMAND) {
			selectPrevious();
		}
	}
	
	/**
	 * Builds the status and count texts on the calling thread and applies them on the Swing
	 * thread. From the worker it waits with invokeAndWait and applies the update only if that
	 * worker is still searchThread, so a replaced search cannot add results to the new list; any
	 * exception from the wait is ignored.
	 */
	private void reportProgress(final int page, final Vector results, final int textMatches, final int annotationMatches, final int fieldMatches) {
		
		String statusText = ""; //$NON-NLS-1$
		
		// For example, page 3 of 10 gives the SearchingPage string, "3", the of string and "10";
		// page -1 leaves the status empty.
		if (page >= 1) {
			statusText = Strings.bundle.getString("SearchingPage") + " " + page + " " + Strings.bundle.getString("of") + " " + document.getPageCount();  //$NON-NLS-1$//$NON-NLS-2$
		}
		
		final String _statusText = statusText;	
		final String textOccurrencesText = textMatches + " " + Strings.bundle.getString("TextOccurrences");
		final String annotationOccurrencesText = annotationMatches + " " + Strings.bundle.getString("AnnotationOccurrences");
		final String fieldOccurrencesText = fieldMatches + " " + Strings.bundle.getString("FieldOccurrences");
		
		if (SwingUtilities.isEventDispatchThread()) {
			updateStatus(_statusText, page, textOccurrencesText, annotationOccurrencesText, fieldOccurrencesText, results);
		} else {
			final Thread worker = Thread.currentThread();
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						if (worker == searchThread) {
							updateStatus(_statusText, page, textOccurrencesText, annotationOccurrencesText, fieldOccurrencesText, results);
						}
					}
				});
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Runs on the Swing thread. Annotation and field counts show only while their checkboxes are
	 * ticked; otherwise the label holds a space and is hidden. Results are appended last, and the
	 * model ignores null batches.
	 */
	private void updateStatus(final String statusText, final int page, final String textOccurrencesText, final String annotationOccurrencesText, final String fieldOccurrencesText, final Vector results) {		
		dialog.getStatusLabel().setText(statusText);
		dialog.getProgressBar().setValue(page);
		dialog.getTextCountLabel().setText(textOccurrencesText);
		
		if (dialog.getAnnotationsBox().isSelected()) {
			dialog.getAnnotationCountLabel().setText(annotationOccurrencesText);
			dialog.getAnnotationCountLabel().setVisible(true);
		} else {
			dialog.getAnnotationCountLabel().setText(" ");
			dialog.getAnnotationCountLabel().setVisible(false);
		}
		
		if (dialog.getFieldsBox().isSelected()) {
			dialog.getFieldCountLabel().setText(fieldOccurrencesText);
			dialog.getFieldCountLabel().setVisible(true);
		} else {
			dialog.getFieldCountLabel().setText(" ");
			dialog.getFieldCountLabel().setVisible(false);
		}
		
		setResults(results);
	}
	
	/**
	 * Handles text matches: clears the previous page's highlight, highlights the match on its
	 * page, scrolls so the centre of its on-screen bounds is in view, and records the page for the
	 * next clear.
	 */
	private void highlightAnnotation(TextPositionWithContext selection) {
		if (selection != null) {
			
			if(activeHighlight != null) {
				activeHighlight.clearHighlight();
			}
			// Highlight the match on its page and scroll to it
			int pageIndex = selection.getPageNumber();
			PageView tp = (PageView) viewer.getPage(pageIndex);
			tp.clearHighlight();
			tp.highlight(selection);
			Rectangle r = selection.getViewSelectionShape().getBounds();
			viewer.scrollToPoint(pageIndex, (int)r.getCenterX(), (int)r.getCenterY(), true);
			tp.repaint();
			activeHighlight = tp;
		}
	}
	
	/**
	 * Handles annotation and field matches: clears the viewer's selection and the previous
	 * highlight, then highlights a form widget or selects any other annotation in the viewer, and
	 * records the page as activeHighlight.
	 */
	private void highlightMatch(SearchResult result) {
		if (result != null) {
			viewer.getSelectionModel().clear();

			int pageIndex = result.pageNumber;
			PageView tp = (PageView)viewer.getPage(pageIndex);

			if (activeHighlight != null) {
				activeHighlight.clearHighlight();
			}
			
			if(result.annotation instanceof WidgetBase) {
				((FormWidget) result.annotation.getWidget()).setHighlighted(true);
			} else {
				viewer.selectAnnotation(result.annotation);
			}
			
			if (activeHighlight != null && activeHighlight != tp) {
				activeHighlight.clearHighlight();
			}

			activeHighlight = tp;
		}
	}

	// Implementation of ListSelectionListener
	public void valueChanged(ListSelectionEvent e) {
		// Intermediate events while the selection is still changing are ignored; only the final
		// selection is handled.
		if (e.getValueIsAdjusting()) {
			return;
		}

		// invokeLater defers the work until the list has finished handling its own selection
		// change.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dialog.getResultList().repaint();

				Object selection = dialog.getResultList().getSelectedValue();
				if (selection != null) {
					if (selection instanceof TextPositionWithContext) {
						highlightAnnotation((TextPositionWithContext) selection);
					} else if (selection instanceof SearchResult) {
						highlightMatch((SearchResult) selection);
					}
					// Both buttons are enabled, then disabled at the ends; a list with one entry
					// ends with both disabled.
					dialog.getPreviousButton().setEnabled(true);
					dialog.getNextButton().setEnabled(true);

					if (dialog.getResultList().getSelectedIndex() == 0) {
						dialog.getPreviousButton().setEnabled(false);
					}

					if (dialog.getResultList().getSelectedIndex() == dialog.getResultList().getModel().getSize() - 1) {
						dialog.getNextButton().setEnabled(false);
					}
				}
			}
		});
	}
	
	/**
	 * One annotation or form-field hit; pageNumber is the 1-based value runSearch passes (i + 1),
	 * and contextBefore already includes the page prefix.
	 */
	private class SearchResult {
		Annotation annotation;
		String contextBefore, contextAfter, matchText;
		int pageNumber;
		Image icon;

		public SearchResult(Annotation annotation, String before, String after, String match, int pageNumber, Image icon) {
			this.annotation = annotation;
			this.contextBefore = before;
			this.contextAfter = after;
			this.matchText = match;
			this.pageNumber = pageNumber;
			this.icon = icon;
		}
	}
	
	/**
	 * One shared component paints every row: getListCellRendererComponent loads the row's text,
	 * icon and colours into fields and paint draws from them, so for each row the first must be
	 * called before the second.
	 */
	private class ResultCellRenderer extends JComponent implements ListCellRenderer {
		
		private Font plainFont;
		private Font boldFont;
		private Color background;
		private Color foreground;
		/**
		 * The preferred size is recomputed for each row; the first call replaces the initial
		 * height of 15.
		 */
		private Dimension size = new Dimension(0, 15);
		private String leadingText;
		private String matchText;
		private String trailingText;
		private Image icon;
		
		private static final int TOP_PADDING = 3;
		private static final int BOTTOM_PADDING = 3;
		private static final int LEFT_MARGIN = 2;
		
		public ResultCellRenderer(Font plain, Font bold) {
			this.plainFont = plain;
			this.boldFont = bold;
		}
		
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			
			// A value of any other type keeps the text and icon from the previous row.
			if (value instanceof TextPositionWithContext) {
				TextPositionWithContext result = (TextPositionWithContext) value;
				leadingText = result.getBeforeText();
				matchText = result.getText();
				trailingText = result.getAfterText();
				icon = TextSearchDialog.TEXT_ICON;
			} else if (value instanceof SearchResult) {
				SearchResult result = (SearchResult) value;
				matchText = result.matchText;
				leadingText = result.contextBefore;
				trailingText = result.contextAfter;
				icon = result.icon;
			}
			
			//  calculate correct highlight or not color based on selection status.
			if (isSelected) {
				this.background = list.getSelectionBackground();
				foreground = list.getSelectionForeground();
			} else {
				// A null background means paint fills nothing and the list's own background shows
				// through.
				this.background = null;
				foreground = list.getForeground();
			}
			
			FontMetrics plainFM = getFontMetrics(plainFont);
			FontMetrics boldFM = getFontMetrics(boldFont);
						
			// calculate size from font ascent, descent, and leading
			size.height = boldFM.getLeading() + boldFM.getAscent() + boldFM.getDescent() + TOP_PADDING + BOTTOM_PADDING;
			// Height is the bold font's leading, ascent and descent plus 3 and 3 padding; width
			// adds the leading and trailing text in the plain font and the match in the bold font.
			size.width = plainFM.stringWidth(leadingText) + boldFM.stringWidth(matchText) + plainFM.stringWidth(trailingText);
			
			return this;
		}
		
		public Dimension getPreferredSize() {
			return size;
		}
		
		/**
		 * Draws the leading text plain, the match bold and the trailing text plain on one
		 * baseline, each shifted right by the icon's width.
		 */
		public void paint(Graphics g) {
			if (this.background != null) {
				g.setColor(background);
				g.fillRect(0, 0, getWidth(), getHeight());
			}
			
			g.setColor(foreground);

			// Outside debug mode a missing icon falls back to the text icon; in debug mode the row
			// is drawn without one.
			if (!Logger.isDebug() && icon == null) {
				icon = TextSearchDialog.TEXT_ICON;
			}
			
			// The baseline comes from the Graphics' font before the plain font is set, plus the
			// top padding.
			int baseline = g.getFontMetrics().getAscent() + TOP_PADDING;
			int start = LEFT_MARGIN;
			
			// draw the icon and center it vertically in the cell
			int iconWidth = 0;
			if (icon != null) {
				// Centres the icon vertically; for example, a 16-pixel icon in a 22-pixel row is
				// drawn at y 3.
				int y = (int)(size.getHeight() / 2 - icon.getHeight(this) / 2);
				g.drawImage(icon, start, y, this);
				iconWidth = icon.getWidth(this);
			}
			
			// draw the leading text
			g.setFont(plainFont);
			g.drawString(leadingText, start + iconWidth, baseline);
			
			// draw the matching text
			start = start + g.getFontMetrics().stringWidth(leadingText);
			// start has been advanced by the leading text's width in the plain font, which was the
			// font on g when it was measured.
			g.setFont(boldFont);
			g.drawString(matchText, start + iconWidth, baseline);
			
			// draw the trailing text
			start = start + g.getFontMetrics().stringWidth(matchText);
			// The advance uses the match's width in the bold font, which is still set on g when it
			// is measured.
			g.setFont(plainFont);
			g.drawString(trailingText, start + iconWidth, baseline);
		}
	}
	
	/**
	 * Append-only list model; the dialog installs a new instance for each search rather than
	 * removing entries.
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
	     * Null or empty batches are ignored; otherwise one interval event covers the new rows, so
	     * 5 existing rows plus 3 new ones fire 5 to 7.
	     */
	    public void addResults(List items) {
	    	if (items != null && !items.isEmpty()) {
		    	int index = results.size();
		    	results.addAll(items);
		    	fireIntervalAdded(this, index, results.size() - 1);
	    	}
	    }
	}
	
	/**
	 * Tests run in order, so an annotation with children gets the group icon, or the replace icon
	 * for a TextReplaceAnnotation whose intent is "Replace", before any type test. Types not
	 * listed, and markup with another markup type, return null.
	 */
	private Image iconFor(Annotation annotation) {

		if (annotation.getChildren().size() > 0) {
			if (annotation instanceof TextReplaceAnnotation && ((TextReplaceAnnotation)annotation).getIntent().equals("Replace")) {
				return TEXT_REPLACE_ICON;
			}
			return ANNOT_GROUP_ICON;
		} else if(annotation instanceof CircleAnnotation) {
			return CIRCLE_ICON;
		} else if (annotation instanceof LineAnnotation) {
			if (((LineAnnotation)annotation).isArrow()) {
				return ARROW_ICON;
			} else if (((LineAnnotation)annotation).isDistance()) {
				return DISTANCE_ICON;
			} else {
				return LINE_ICON;
			}
		} else if (annotation instanceof SquareAnnotation) {
			// HighlightSquareAnnotation shows the highlight icon only when isHighlighted is true,
			// and the square icon otherwise.
			if (annotation instanceof HighlightSquareAnnotation) {
				if (((HighlightSquareAnnotation)annotation).isHighlighted()) {
					return HIGHLIGHT_ICON;
				}
				return SQUARE_ICON;
			}
			return SQUARE_ICON;
		} else if (annotation instanceof InkAnnotation) {
			return PENCIL_ICON;
		} else if (annotation instanceof PolygonAnnotation) {
			if (((PolygonAnnotation)annotation).isMeasured()) {
				return AREA_ICON;
			} else if (((PolygonAnnotation)annotation).getIntent() != null && ((PolygonAnnotation)annotation).getIntent().equals("PolygonCloud")) {
				return CLOUD_ICON;
			} else {
				return POLYGON_ICON;
			}
		} else if (annotation instanceof PolylineAnnotation) {
			if (((PolylineAnnotation)annotation).isMeasured()) {
				return PERIMETER_ICON;
			} else {
				return POLYLINE_ICON;
			}
		} else if (annotation instanceof FreeTextAnnotation) {
			// Typewriter is tested first, so a typewriter free text gets that icon even if it is a
			// callout.
			if (((FreeTextAnnotation)annotation).isTypewriter()) {
				return TYPEWRITER_ICON;
			} else if (annotation instanceof CalloutAnnotation) {
				return CALLOUT_ICON;
			} else {
				return TEXTDOC_ICON;
			}
		} else if (annotation instanceof RedactAnnotation) {
			return REDACTION_ICON;
		} else if (annotation instanceof NoteAnnotation) {
			return NOTE_ICON;
		} else if (annotation instanceof CaretAnnotation) {
			return CARET_ICON;
		} else if (annotation instanceof SoundAnnotation) {
			return SPEAKER_ICON;
		} else if (annotation instanceof StampAnnotation) {
			return RUBBER_STAMP_ICON;
		} else if (annotation instanceof TextMarkupAnnotation) {
			TextMarkupAnnotation markup = (TextMarkupAnnotation)annotation;
			if (ColorUtil.isEqual((Object) markup.getMarkupType(), (Object) "Highlight")) {
				return TEXT_HIGHLIGHT_ICON;
			} else if (ColorUtil.isEqual((Object) markup.getMarkupType(), (Object) "Underline")) {
				return TEXT_UNDERLINE_ICON;
			} else if (ColorUtil.isEqual((Object) markup.getMarkupType(), (Object) "StrikeOut")) {
				return TEXT_CROSS_ICON;
			} else if (ColorUtil.isEqual((Object) markup.getMarkupType(), (Object) "Squiggly")) {
				return TEXT_SQUIGGLY_ICON;
			}
		} else if (annotation instanceof FormTextBoxAnnotation) {	
			return FORM_TEXTBOX_ICON;
		} else if (annotation instanceof ComboBoxWidget) {	
			return FORM_COMBOBOX_ICON;
		} else if (annotation instanceof ListBoxAnnotation) {	
			return FORM_LISTBOX_ICON;
		} else if (annotation instanceof PushButtonAnnotation) {	
			return FORM_PUSHBUTTON_ICON;
		}
		return null;
	}
	
	/**
	 * Returns true if "needle" at "index" within "haystack" is a whole word, i.e. the
	 * characters directly before and after it are not word characters.
	 * @param haystack
	 * @param needle
	 * @param index
	 * @return true if the needle exists between words
	 */
	private boolean isWholeWord(String haystack, String needle, int index) {
		
		// At index 0 only the character after the match is checked; elsewhere both sides are, and
		// a match ending at the end of the string counts as bounded there. For example, "cat food"
		// for "cat" at 0 is true, while "cats" at 0 is false because 's' follows.
		if (index == 0) {
			int after = index + needle.length();
			if (after >= haystack.length()) {
				return true;
			} else if (!isWordChar(haystack.charAt(after))) {
				return true;
			}			
		} else {
			int before = index - 1;
			int after = index + needle.length();
			if (after < haystack.length()) {
				if (!isWordChar(haystack.charAt(before)) && !isWordChar(haystack.charAt(after))) {
					return true;
				}
			} else if (!isWordChar(haystack.charAt(before))) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Only ASCII letters and digits count as word characters, so underscores, punctuation and
	 * accented letters act as boundaries.
	 */
	private boolean isWordChar(char ch) {
		if ('a' <= ch && ch <= 'z')
			return true;
		if ('A' <= ch && ch <= 'Z')
			return true;
		if ('0' <= ch && ch <= '9')
			return true;
		
		return false;
	}

	/**
	 * Any keystroke in the search field re-enables Search and makes Enter start a new search.
	 */
	public void keyTyped(KeyEvent e) {
		dialog.getSearchButton().setEnabled(true);
		dialog.getRootPane().setDefaultButton(null);
		dialog.getRootPane().setDefaultButton(dialog.getSearchButton());
	}

	public void keyPressed(KeyEvent e) {
		// Do nothing
	}

	public void keyReleased(KeyEvent e) {
		// Do nothing
	}

}
