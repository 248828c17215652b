package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.common.PageRange;
import com.solvalio.pdf.common.PageRangeFormatter;
import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdfStudio.util.StudioMessages;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.text.DefaultFormatterFactory;

/**
 * Binds a range combo and its range text field to a document, turning the chosen menu entry plus
 * the typed ranges into a set of 1-based page numbers.
 */
public class PageRangeEditor implements ActionListener {
	protected PageRangePanel controls = null;
	private IPDFDocument document;
	private PageListener listener = null;

	public static final String RANGE_COMMAND = "PageRange"; //$NON-NLS-1$
	public static final String ALL_COMMAND = "PageAll"; //$NON-NLS-1$
	public static final String LAST_COMMAND = "PageLast"; //$NON-NLS-1$
	public static final String RANGE_LABEL = "PageRange"; //$NON-NLS-1$
	public static final String ODD_COMMAND = "PageOdd"; //$NON-NLS-1$
	public static final String EVEN_COMMAND = "PageEven"; //$NON-NLS-1$
	public static final String CURRENT_COMMAND = "PageCurrent"; //$NON-NLS-1$

	public static final String ALL_TEXT = PdfMessages.bundle.getString("PageAll"); //$NON-NLS-1$
	public static final String LAST_TEXT = StudioMessages.INSTANCE.getString("PageLast"); //$NON-NLS-1$
	public static final String RANGE_SUFFIX = StudioMessages.INSTANCE.getString("SuffixPageRange"); //$NON-NLS-1$
	public static final String ODD_TEXT = PdfMessages.bundle.getString("PageOdd"); //$NON-NLS-1$
	public static final String EVEN_TEXT = PdfMessages.bundle.getString("PageEven"); //$NON-NLS-1$
	public static final String CURRENT_TEXT = PdfMessages.bundle.getString("PageCurrent"); //$NON-NLS-1$

	/**
	 * MENU_COMMANDS and MENU_TEXTS are parallel lists: the renderer shows MENU_TEXTS at the same
	 * index as each command, so both must keep the same order and length.
	 */
	public static final Vector<String> MENU_COMMANDS = new Vector<String>(Arrays.asList(new String[] {PageRangeEditor.ALL_COMMAND, PageRangeEditor.RANGE_COMMAND, PageRangeEditor.EVEN_COMMAND, PageRangeEditor.ODD_COMMAND}));
	public static final Vector<String> MENU_TEXTS = new Vector<String>(Arrays.asList(new String[] {PageRangeEditor.ALL_TEXT, PageRangeEditor.RANGE_SUFFIX, PageRangeEditor.EVEN_TEXT, PageRangeEditor.ODD_TEXT}));

	/**
	 * 1-based. It is used only when the selection is CURRENT_COMMAND, and it is not checked
	 * against the page count.
	 */
	private int currentPage = 1;

	public PageRangeEditor(PageRangePanel ctrls, IPDFDocument doc) {
		this(ctrls, doc, null);
	}

	public PageRangeEditor(PageRangePanel ctrls, IPDFDocument doc, PageListener l) {
		this(ctrls, doc, l, 1);
	}

	
	public PageRangeEditor(PageRangePanel ctrls, IPDFDocument doc, PageListener l, int currentPage) {
		controls = ctrls;
		document = doc;
		listener = l;
		this.currentPage = currentPage;
		installFormatter();
	}
	
	private void installFormatter() {
		controls.getRangeField().setFormatterFactory(new DefaultFormatterFactory(new PageRangeFormatter(document)));
	}
	
	
	/**
	 * A last of -1 gives an empty range string. Otherwise, first 2 and last 5 give "2-5".
	 */
	public void setRangeFromBounds(int first, int last, String selection) {
		String rangeStr = ""; //$NON-NLS-1$
		if (last != -1) {
			rangeStr = Integer.toString(first) + "-" + last; //$NON-NLS-1$
		}

		setRange(rangeStr, selection);
	}
	
	/**
	 * The value is set before the listeners are attached, so this initial value does not notify.
	 * Each call adds another action listener and another value listener.
	 */
	public void setRange(String range, String selection) {
		controls.getRangeField().setValue(PageRange.parse(range));
		initModel();
		controls.getRangeCombo().setActionCommand(RANGE_COMMAND);
		controls.getRangeCombo().addActionListener(this);
		controls.getRangeField().addPropertyChangeListener("value", new PropertyChangeListener() { //$NON-NLS-1$
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				notifyListener();
			}
		});
		
		// This runs after the action listener is added, so the selection fires actionPerformed,
		// which enables the field and notifies.
		controls.getRangeCombo().setSelectedItem(selection);
	}

	/**
	 * The model holds command keys rather than display text, and selections are compared against
	 * those keys.
	 */
	protected void initModel() {
		controls.getRangeCombo().setModel(new DefaultComboBoxModel<String>(MENU_COMMANDS));
		controls.getRangeCombo().setRenderer(new ListLabelRenderer(MENU_COMMANDS, MENU_TEXTS));
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand() == RANGE_COMMAND) {
			String info = controls.getRangeCombo().getSelectedItem().toString();
			// Only range, even and odd read the typed ranges, so the field is disabled for every
			// other choice.
			controls.getRangeField().setEnabled(ColorUtil.isEqual(info, RANGE_COMMAND) || ColorUtil.isEqual(info, EVEN_COMMAND) || ColorUtil.isEqual(info, ODD_COMMAND));
			controls.getRangeField().grabFocus();
			notifyListener();
		}
	}

	/**
	 * Reports the lowest selected page, since the TreeSet iterates in ascending order. An empty
	 * selection reports nothing.
	 */
	private void notifyListener() {
		if (listener != null) {
			Set<Integer> pgs = selectedPages(document);
			if (pgs.size() > 0) {
				listener.onPageChanged(pgs.iterator().next());
			}
		}
	}

	/**
	 * Takes in the range typed, so it is the one acted on: one that does not parse, or lies past
	 * the last page, gets the page range warning over parent.
	 * @return false when the range was refused
	 */
	public boolean commitRange(Component parent) {
		try {
			controls.getRangeField().commitEdit();
			return true;
		} catch (ParseException ex) {
			MessageDialog.showWarning(parent, Localizer.AnnotationStrings.getString("PrintPageRangeError")); //$NON-NLS-1$
			return false;
		}
	}

	/**
	 * @return a set of 1-based page numbers
	 */
	public Set<Integer> selectedPages(IPDFDocument doc) {
		return pagesFor(doc, controls.getRangeCombo().getSelectedItem(), (List<PageRange>) controls.getRangeField().getValue(), currentPage);
	}

	/**
	 * @param selection - the current selection from the menu
	 * @param ranges - the parsed ranges from the GUI
	 * @param currentPage - one based
	 */
	public static Set<Integer> pagesFor(IPDFDocument doc, Object selection, List<PageRange> ranges, int currentPage) {
		// A null document gives null rather than an empty set.
		if (doc == null) {
			return null;
		}

		// The TreeSet keeps pages sorted and merges pages repeated by overlapping ranges.
		Set<Integer> answer = new TreeSet<Integer>();
		if (ColorUtil.isEqual(selection, CURRENT_COMMAND)) {
			answer.add(currentPage);
		} else if (ColorUtil.isEqual(selection, LAST_COMMAND)) {
			answer.add(doc.getPageCount());
		} else if (ColorUtil.isEqual(selection, ALL_COMMAND)) {
			for (int i = 1; i <= doc.getPageCount(); i++) {
				answer.add(i);
			}
		} else {
			for (PageRange r : ranges) {
				// An end of 0 means open-ended, up to the last page. For example, a range starting
				// at 3 with end 0 in a 10-page document under Even gives 4, 6, 8, 10.
				int last = (r.getEnd() == 0 ? doc.getPageCount() : r.getEnd());
				for (int i = r.getStart(); i <= last; i++) {
					//Only apply selection if the page is going to be in the document
					if (i <= doc.getPageCount()) {
						if (ColorUtil.isEqual(selection, RANGE_COMMAND) || (ColorUtil.isEqual(selection, EVEN_COMMAND) && i % 2 == 0) || ColorUtil.isEqual(selection, ODD_COMMAND) && i % 2 == 1) {
							answer.add(i);
						}
					}
				}
			}
		}
		return answer;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * formatPageRanges()
	 *
	 * Return a String representation of the given page ranges. A list of [0, 2,
	 * 4, 5, 6] will return "1,3,5-7"
	 */
	public static String formatPageRanges(int[] pages) {
		String out = ""; //$NON-NLS-1$

		if (pages.length == 0) {
			pages = new int[1];
		}

		int start = -1;
		int last = -1;
		for (int i = 0; i < pages.length; i++) {
			int pg = pages[i] + 1; // 1-based page number

			// if we're still in a range...
			if (pg == start + 1) {
				start = pg;

				// if we are at the end of a range
				if (i == pages.length - 1) {

					// if we're at the end of the list, add the final range
					out = out + "-" + start; //$NON-NLS-1$
				}

				continue;
			}

			// if we are at the end of a range and need to add a comma...
			if (!ColorUtil.isEmpty(out)) {
				// When a run of consecutive pages closes, "-end" is added unless the run was a
				// single page. For example, [0,1,3] gives "1-2,4".
				out = out + (last == start ? "" : "-" + start) + ","; //$NON-NLS-1$ //$NON-NLS-2$
			}

			start = pg;
			last = pg;

			// if we're at the end of the list, flush out the final single page
			// if not, just append it to the string
			if (i == pages.length - 1) {
				out = out + start;
			} else {
				out = out + start;
			}
		}

		return out;
	}

	public interface PageListener {

		/**
		 * 
		 * @param pageIndex (1 based page number) 
		 */
		void onPageChanged(Integer pageIndex);

	}
}
