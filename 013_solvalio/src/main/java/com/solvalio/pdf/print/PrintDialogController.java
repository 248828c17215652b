/*
 * Runs the modal print dialog for one or more outlines: it fills the dialog from what the selected
 * print service supports, listens to its controls, and turns the user's choices into a
 * PrintRequestAttributeSet and PrintSettings for the printer job. showDialog builds the dialog,
 * fills printers, media, sides, colour and quality, restores per-printer choices from the static
 * printerSettingsList, registers this object as listener and then blocks while the dialog is
 * visible. The shared pageSelection grouping is rebuilt by refreshPageRange from the range, subset
 * and selected tab. Preview, navigation, the page-number formatter and PrintablePages all read
 * that grouping. The preview is drawn on a worker thread through the same Pageable used for
 * printing. On Print, collectAttributes fills the attribute set, applies options to every document
 * and persistSettings records the choices per printer name.
 */
package com.solvalio.pdf.print;

import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.misc.FileDialogs;
import com.solvalio.pdf.misc.ListPageGrouping;
import com.solvalio.pdf.misc.LocalizedStrings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.PageGrouping;
import com.solvalio.pdf.misc.PageLayout;
import com.solvalio.pdf.misc.PageLayout.LayoutOption;
import com.solvalio.pdf.misc.PageRange;
import com.solvalio.pdf.misc.PageSubset;
import com.solvalio.pdf.misc.PrinterUtils;
import com.solvalio.pdf.misc.SystemInfo;
import com.solvalio.pdf.misc.UnitConverter;
import com.solvalio.pdf.misc.UnitPreferences;
import com.solvalio.pdf.document.Outline;
import com.solvalio.pdf.document.OutlineItem;
import com.solvalio.pdf.print.PrintDialog.SheetOptionsPanel;
import com.solvalio.pdf.print.PrintDialog.SidesPanel;
import com.solvalio.logging.Logger;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.CopiesSupported;
import javax.print.attribute.standard.Destination;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PrintQuality;
import javax.print.attribute.standard.RequestingUserName;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import sun.print.SunAlternateMedia;

/**
 * Each instance serves a single showing of the dialog: every listener method and helper reads the
 * dialog field that showDialog creates, so none of them work before showDialog has run.
 */
public class PrintDialogController implements ActionListener, ChangeListener, PropertyChangeListener {
	private PrintDialog dialog;
	private PrinterJob printerJob;
	private PdfViewerPanel documentView;
	private PrintRequestAttributeSet printAttributes;
	/**
	 * Never empty: the list constructor rejects an empty list and the single-document constructor
	 * wraps its argument in a one-element list.
	 */
	private List<Outline> documents;
	/**
	 * Always an element of documents; next/previous document navigation finds its position with
	 * indexOf.
	 */
	private Outline currentDocument;
	/**
	 * Bounds for the copies spinner; they start at 1 and Integer.MAX_VALUE and are narrowed by
	 * updateCopiesLimits to the first range the printer reports, keeping earlier values when a
	 * printer reports none.
	 */
	private int minCopies = 1;
	private int maxCopies = Integer.MAX_VALUE;
	/**
	 * Shared by every controller, with one entry per printer name, added lazily by
	 * currentPrinterSettings and updated by persistSettings, so choices made in one dialog become
	 * the defaults of the next.
	 */
	public static List<PrinterSettings> printerSettingsList = new Vector<PrinterSettings>();

	/**
	 * Keep record of the recently used printer so that when a PrinterDialog is
	 * created, use the same printer as default.
	 */
	private static PrintService currentService;

	/**
	 * actionPerformed compares commands with ==, so each control must be given these exact
	 * constant instances, as registerActionListeners does.
	 */
	private static final String OK_ACTION = "Ok"; //$NON-NLS-1$
	private static final String CANCEL_ACTION = "Cancel"; //$NON-NLS-1$
	private static final String PRINTER_CHANGED_ACTION = "PrinterChanged"; //$NON-NLS-1$
	private static final String NEXT_PAGE_ACTION = "NextPage"; //$NON-NLS-1$
	private static final String PREVIOUS_PAGE_ACTION = "PreviousPage"; //$NON-NLS-1$
	private static final String FIRST_PAGE_ACTION = "FirstPage"; //$NON-NLS-1$
	private static final String LAST_PAGE_ACTION = "LastPage"; //$NON-NLS-1$
	private static final String REVERSE_PAGES_ACTION = "ReversePages"; //$NON-NLS-1$
	private static final String PREVIEW_ACTION = "Preview"; //$NON-NLS-1$
	private static final String NEXT_DOC_ACTION = "NextDoc"; //$NON-NLS-1$
	private static final String PREV_DOC_ACTION = "PrevDoc"; //$NON-NLS-1$
	private static final String AUTO_ROTATE_ACTION = "AutoRotate"; //$NON-NLS-1$
	private static final String PAGE_RANGE_ACTION = "PageRange"; //$NON-NLS-1$

	/**
	 * showDialog returns result, which stays 0 when the dialog is closed without either the Print
	 * or the Cancel action.
	 */
	public static final int RESULT_OK = 1;
	public static final int RESULT_CANCEL = 2;

	private int result;

	public static final String PORTRAIT = "Portrait"; //$NON-NLS-1$
	public static final String LANDSCAPE = "Landscape"; //$NON-NLS-1$
	public static final String REVERSE_LANDSCAPE = "ReverseLandscape"; //$NON-NLS-1$
	/**
	 * Keyed by radio-button name: the radio helpers look up values.get(button.getName()), so every
	 * button in the orientation group needs a name that is a key here.
	 */
	private static final Hashtable<String, Attribute> ORIENTATIONS;
	static {
		ORIENTATIONS = new Hashtable<String, Attribute>();
		ORIENTATIONS.put(PORTRAIT, OrientationRequested.PORTRAIT);
		ORIENTATIONS.put(LANDSCAPE, OrientationRequested.LANDSCAPE);
		ORIENTATIONS.put(REVERSE_LANDSCAPE, OrientationRequested.REVERSE_LANDSCAPE);
	}

	/**
	 * Localized captions for duplex modes; populateSides shows a Sides value's toString when it
	 * has no entry in SIDES_LABELS.
	 */
	public static final String ONE_SIDED = LocalizedStrings.Strings.get("OneSided"); //$NON-NLS-1$
	public static final String TUMBLE = LocalizedStrings.Strings.get("Tumble"); //$NON-NLS-1$
	public static final String DUPLEX = LocalizedStrings.Strings.get("Duplex"); //$NON-NLS-1$
	private static final Hashtable<Sides, String> SIDES_LABELS;
	static {
		SIDES_LABELS = new Hashtable<Sides, String>();
		SIDES_LABELS.put(Sides.ONE_SIDED, ONE_SIDED);
		SIDES_LABELS.put(Sides.TUMBLE, TUMBLE);
		SIDES_LABELS.put(Sides.DUPLEX, DUPLEX);
	}

	public static final String MONOCHROME = "Monochrome"; //$NON-NLS-1$
	public static final String COLOR = "Color"; //$NON-NLS-1$
	/**
	 * Keyed by the names of the colour radio buttons, the same way ORIENTATIONS is keyed by the
	 * orientation buttons.
	 */
	private static final Hashtable<String, Attribute> CHROMATICITIES;
	static {
		CHROMATICITIES = new Hashtable<String, Attribute>();
		CHROMATICITIES.put(MONOCHROME, Chromaticity.MONOCHROME);
		CHROMATICITIES.put(COLOR, Chromaticity.COLOR);
	}

	public static final String DRAFT = "Draft"; //$NON-NLS-1$
	public static final String NORMAL = "Normal"; //$NON-NLS-1$
	public static final String HIGH = "High"; //$NON-NLS-1$
	/**
	 * Keyed by the names of the quality radio buttons; a button whose name is missing here would
	 * make the radio helpers fail on a null lookup.
	 */
	private static final Hashtable<String, Attribute> QUALITIES;
	static {
		QUALITIES = new Hashtable<String, Attribute>();
		QUALITIES.put(DRAFT, PrintQuality.DRAFT);
		QUALITIES.put(NORMAL, PrintQuality.NORMAL);
		QUALITIES.put(HIGH, PrintQuality.HIGH);
	}

	/**
	 * Display labels for paper sizes; populateMedia uses them both as combo text and as the sort
	 * key, and media without an entry fall back to toString.
	 */
	private static final Hashtable<MediaSizeName, String> MEDIA_LABELS;
	static {
		MEDIA_LABELS = new Hashtable<MediaSizeName, String>();
		MEDIA_LABELS.put(MediaSizeName.ISO_A0, "A0 (841 x 1189mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_A1, "A1 (594 x 841mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_A2, "A2 (420 x 594mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_A3, "A3 (297 x 420mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_A4, "A4 (210 x 297mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_A5, "A5 (148 x 210mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_A6, "A6 (105 x 148mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_A7, "A7 (74 x 105mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_A8, "A8 (52 x 74mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_A9, "A9 (37 x 52mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_A10, "A10 (26 x 37mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_B0, "B0 (1000 x 1414mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_B1, "B1 (707 x 1000mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_B2, "B2 (500 x 707mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_B3, "B3 (353 x 500mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_B4, "B4 (250 x 353mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_B5, "B5 (176 x 250mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_B6, "B6 (125 x 176mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_B7, "B7 (88 x 125mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_B8, "B8 (62 x 88mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_B9, "B9 (44 x 62mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_B10, "B10 (31 x 44mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.JIS_B0, "Japanese B0 (1030 x 1456mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.JIS_B1, "Japanese B1 (728 x 1030mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.JIS_B2, "Japanese B2 (515 x 728mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.JIS_B3, "Japanese B3 (364 x 515mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.JIS_B4, "Japanese B4 (257 x 364mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.JIS_B5, "Japanese B5 (182 x 257mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.JIS_B6, "Japanese B6 (128 x 182mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.JIS_B7, "Japanese B7 (91 x 128mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.JIS_B8, "Japanese B8 (64 x 91mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.JIS_B9, "Japanese B9 (45 x 64mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.JIS_B10, "Japanese B10 (32 x 45mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_C0, "C0 (917 x 1297mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_C1, "C1 (648 x 917mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_C2, "C2 (458 x 648mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_C3, "C3 (324 x 458mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_C4, "C4 (229 x 324mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_C5, "C5 (162 x 229mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_C6, "C6 (114 x 162mm)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.NA_LETTER, "Letter (8.5 x 11in)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.NA_LEGAL, "Legal (8.5 x 14in)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.EXECUTIVE, "Executive (7.25 x 10.5in)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.LEDGER, "Ledger (17 x 11in)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.TABLOID, "Tabloid (11 x 17in)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.INVOICE, "Invoice"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.FOLIO, "Folio (8.5 x 13in)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.QUARTO, "Quarto (9 x 11in)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.JAPANESE_POSTCARD, "Japanese Postcard"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.JAPANESE_DOUBLE_POSTCARD, "Japanese Double Postcard"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.A, "A (8.5 x 11in)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.B, "B (11 x 17in)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.C, "C (17 x 22in)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.D, "D (22 x 34in)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.E, "E (34 x 44in)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ISO_DESIGNATED_LONG, "ISO Designated Long"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.ITALY_ENVELOPE, "Italy Envelope"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.MONARCH_ENVELOPE, "Monarch Envelope"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.PERSONAL_ENVELOPE, "Personal Envelope"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.NA_NUMBER_9_ENVELOPE, "Envelope #9 (3.87 x 8.87in)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.NA_NUMBER_10_ENVELOPE, "Envelope #10 (4.12 x 9.5in)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.NA_NUMBER_11_ENVELOPE, "Envelope #11 (4.5 x 10.38in)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.NA_NUMBER_12_ENVELOPE, "Envelope #12 (4.75 x 11in)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.NA_NUMBER_14_ENVELOPE, "Envelope #14 (5 x 11.5in)"); //$NON-NLS-1$
		MEDIA_LABELS.put(MediaSizeName.NA_6X9_ENVELOPE, "6 x 9 (6 x 9in)");
		MEDIA_LABELS.put(MediaSizeName.NA_7X9_ENVELOPE, "7 x 9 (7 x 9in)");
		MEDIA_LABELS.put(MediaSizeName.NA_9X11_ENVELOPE, "9 x 11 (9 x 11in)");
		MEDIA_LABELS.put(MediaSizeName.NA_9X12_ENVELOPE, "9 x 12 (9 x 12in)");
		MEDIA_LABELS.put(MediaSizeName.NA_10X13_ENVELOPE, "10 x 13 (10 x 13in)");
		MEDIA_LABELS.put(MediaSizeName.NA_10X14_ENVELOPE, "10 x 14 (10 x 14in)");
		MEDIA_LABELS.put(MediaSizeName.NA_10X15_ENVELOPE, "10 x 15 (10 x 15in)");
		MEDIA_LABELS.put(MediaSizeName.NA_5X7, "5 x 7 (5 x 7in)");
		MEDIA_LABELS.put(MediaSizeName.NA_8X10, "8 x 10 (8 x 10in)");
	}

	/**
	 * Index of the sheet (group) in pageSelection that the preview shows; -1 until the first
	 * render, and renderPreview ignores -1.
	 */
	private int currentPage = -1;
	/**
	 * Built by refreshPageRange; one group is one printed sheet holding one or more document
	 * pages.
	 */
	private PageGrouping pageSelection;

	/**
	 * Length in pixels of the longer side of the preview thumbnail.
	 */
	private static final int THUMB_SIZE = 320;
	private static final int THUMB_MAX = 320;
	/**
	 * At most one decimal place, so a width of 8.27 is shown as 8.3 and 8.0 as 8.
	 */
	private static final DecimalFormat SIZE_FORMAT = new DecimalFormat("#.#"); //$NON-NLS-1$
	/**
	 * The latest preview worker; a new render interrupts it so its image is not posted.
	 */
	private Thread renderThread = null;
	
	/**
	 * The subset combo items are compared by identity with these constants in selectedPageNumbers,
	 * so the combo must hold these same String instances.
	 */
	public static final String ALL_PAGES_IN_RANGE = LocalizedStrings.Strings.get("AllPagesInRange"); //$NON-NLS-1$
	public static final String PAGE_EVEN = LocalizedStrings.Strings.get("PageEven"); //$NON-NLS-1$
	public static final String PAGE_ODD = LocalizedStrings.Strings.get("PageOdd"); //$NON-NLS-1$
	
	/**
	 * Print-type choices, compared by identity in readOptions and selected by identity in
	 * restoreSettings.
	 */
	public static final String DOCUMENT_AND_COMMENTS = LocalizedStrings.Strings.get("DocumentAndComments"); //$NON-NLS-1$
	public static final String DOCUMENT_ONLY = LocalizedStrings.Strings.get("DocumentOnly"); //$NON-NLS-1$
	public static final String FORM_FIELDS_ONLY = LocalizedStrings.Strings.get("FormFieldsOnly"); //$NON-NLS-1$
	
	/**
	 * May be null; restoreSettings then starts from built-in defaults, and on Print a non-null
	 * instance is overwritten with the dialog's choices.
	 */
	private PrintSettings printOptions;

	/**
	 * Takes a batch of documents, starting on the first one; an empty list is rejected with a
	 * RuntimeException.
	 */
	public PrintDialogController(PdfViewerPanel documentView, PrinterJob printerJob,
			PrintRequestAttributeSet printAttributes, List<Outline> documents, PrintSettings printOptions) {
		this.documentView = documentView;
		this.printerJob = printerJob;
		this.printAttributes = printAttributes;
		if (documents.size() == 0) {
			throw new RuntimeException("Zero documents"); //$NON-NLS-1$
		}
		this.documents = documents;
		currentDocument = documents.get(0);
		this.printOptions = printOptions;
	}
	
	/**
	 * Single-document form; the document is wrapped in a one-element list so the rest of the class
	 * can always use the documents list.
	 */
	public PrintDialogController (PdfViewerPanel documentView, PrinterJob printerJob,
			PrintRequestAttributeSet printAttributes, Outline document, PrintSettings printOptions) {
		this.documentView = documentView;
		this.printerJob = printerJob;
		this.printAttributes = printAttributes;
		List<Outline> list = new Vector<Outline>();
		list.add(document);
		this.documents = list;
		currentDocument = document;
		this.printOptions = printOptions;
	}

	/**
	 * Builds and fills the dialog, shows it modally and returns RESULT_OK, RESULT_CANCEL or 0 once
	 * it is disposed. Listeners are registered only after the controls are filled, so the
	 * programmatic selections made while filling do not reach actionPerformed; the first preview
	 * comes from refreshPageRange at the end.
	 */
	public int showDialog() throws PrinterException {
		
		// Only services that accept a service-formatted Pageable are offered, because printing
		// goes through the Pageable from createPageable.
		PrintService[] printServices = PrintServiceLookup
				.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PAGEABLE, null);
		
		if (printServices.length == 0) {
			throw new PrinterException(LocalizedStrings.Strings.get("NoPrintServiceFound")); //$NON-NLS-1$
		}
		
		// The dialog is parented to whatever window holds the viewer, a Frame or a Dialog, and is
		// created without owner otherwise.
		Window owner = SwingUtilities.windowForComponent(documentView);
		if (owner instanceof Frame) {
			dialog = new PrintDialog((Frame) owner);
		} else if (owner instanceof Dialog) {
			dialog = new PrintDialog((Dialog) owner);
		} else {
			dialog = new PrintDialog();
		}

		// Formatters go in before resetPageRange stores a list of ranges in the range field,
		// because the range formatter is what turns that list into text.
		dialog.getPageNumberField().setFormatterFactory(new DefaultFormatterFactory(new PageNumberFormatter()));
		dialog.getPageRangeField().setFormatterFactory(new DefaultFormatterFactory(new PageRangeFormatter()));
		populatePrinters();
		
		// Tab enablement is set from the radio state before refreshPageRange reads the selected
		// tab.
		updatePageRangeEnablement();

		resetPageRange();
		// Checkbox and print-type choices are restored before any preview, since readOptions reads
		// them for each render.
		restoreSettings();
		applyDefaultOrientation();
		// Copy limits are read from the selected printer before validateCopies clamps the spinner
		// to them.
		updateCopiesLimits();
		validateCopies();
		populateSides();
		populateChromaticity();
		populateQuality();
		populateMedia();
		updateDestinationOption();
		registerActionListeners();
		// Builds pageSelection and renders the first preview; a ParseException for an empty
		// selection is ignored here so the dialog still opens.
		try {
			refreshPageRange();
		} catch (ParseException e) {
		}
		PrinterUtils.setDefaults((PrintService) dialog.getPrinterCombo().getSelectedItem());
		applyMultiDocumentState(documents.size() > 1);
		dialog.getRootPane().setDefaultButton(dialog.getPrintButton());
		dialog.setTitle(LocalizedStrings.Strings.get("Print")); //$NON-NLS-1$
		dialog.setLocationRelativeTo(documentView);
		// Modal, so setVisible below blocks until actionPerformed disposes the dialog and result
		// has been set.
		dialog.setModal(true);
		dialog.setResizable(false);
		dialog.setVisible(true);

		return result;
	}

	/**
	 * Options that only make sense for one document (print to file, current view, current page,
	 * page ranges, odd/even subsets) are disabled when printing several documents; with one
	 * document the navigation panel is hidden instead.
	 */
	private void applyMultiDocumentState(boolean isMultiDocument) {
		dialog.getPrintToFileBox().setEnabled(!isMultiDocument);
		dialog.getCurrentViewButton().setEnabled(isSingleViewVisible() && !isMultiDocument);
		dialog.getPageCurrentButton().setEnabled(!isMultiDocument);
		dialog.getPagesButton().setEnabled(!isMultiDocument);
		dialog.getSubsetCombo().setEnabled(!isMultiDocument);

		if (isMultiDocument) {
			// The dialog is packed before updateFileLabel so the navigation label has a real width
			// to fit the text into.
			dialog.pack();
			updateFileLabel();
		} else {
			dialog.buildNavPanel().setVisible(false);
			dialog.pack();
		}
	}

	/**
	 * Builds a label such as "File 2 of 3: name" from the current document's position and file
	 * name, and shortens it with fitLabelText when it is wider than the label component.
	 */
	private void updateFileLabel() {
		String label = LocalizedStrings.Strings.get("File") + " " + (documents.indexOf(currentDocument) + 1) + " "
				+ LocalizedStrings.Strings.get("of") + " " + documents.size() + ": "
				+ currentDocument.getDocument().getFileName();
		int maxWidth = dialog.getNavPageLabel().getWidth();
		FontMetrics fontMetrics = dialog.getNavPageLabel().getFontMetrics(dialog.getNavPageLabel().getFont());
		Graphics graphics = dialog.getNavPageLabel().getGraphics();
		Rectangle2D bounds = fontMetrics.getStringBounds(label, graphics);
		if (bounds.getWidth() > maxWidth) {
			label = fitLabelText(fontMetrics, graphics, maxWidth, label);
		}
		
		dialog.getNavPageLabel().setText(label);
	}

	/**
	 * Grows the text one character at a time in front of a trailing "..." and returns the longest
	 * version that still fits. For "report.pdf" where only four characters fit, the result is
	 * "repo..."; if not even one character fits, only "..." is returned.
	 */
	private String fitLabelText(FontMetrics fontMetrics, Graphics graphics, int maxWidth, String label) {
		StringBuffer buffer = new StringBuffer("..."); //$NON-NLS-1$
		String lastFitting = buffer.toString();
		for (int i = 0; i < label.length(); ++i) {
			// Inserting at position i keeps the ellipsis at the end while the prefix grows.
			buffer.insert(i, label.charAt(i));
			Rectangle2D bounds = fontMetrics.getStringBounds(buffer.toString(), graphics);
			if (bounds.getWidth() > maxWidth) {
				return lastFitting; 
			} else {
				lastFitting = buffer.toString();
			}
		}
		
		return lastFitting;
	}

	/**
	 * Wires every control to this controller. PREVIEW_ACTION controls change only how a sheet
	 * looks and re-render the current sheet; PAGE_RANGE_ACTION controls change which pages or how
	 * many per sheet and rebuild the grouping; spinners and the tab pane go to stateChanged and
	 * the two formatted fields to propertyChange.
	 */
	private void registerActionListeners() {
		dialog.getCancelButton().setActionCommand(CANCEL_ACTION);
		dialog.getCancelButton().addActionListener(this);
		dialog.getPrintButton().setActionCommand(OK_ACTION);
		dialog.getPrintButton().addActionListener(this);
		dialog.getAllPagesButton().setActionCommand(PAGE_RANGE_ACTION);
		dialog.getAllPagesButton().addActionListener(this);
		dialog.getPageCurrentButton().setActionCommand(PAGE_RANGE_ACTION);
		dialog.getPageCurrentButton().addActionListener(this);
		dialog.getPagesButton().setActionCommand(PAGE_RANGE_ACTION);
		dialog.getPagesButton().addActionListener(this);
		dialog.getCurrentViewButton().setActionCommand(PAGE_RANGE_ACTION);
		dialog.getCurrentViewButton().addActionListener(this);
		dialog.getPrinterCombo().setActionCommand(PRINTER_CHANGED_ACTION);
		dialog.getPrinterCombo().addActionListener(this);
		dialog.getFirstPageButton().setActionCommand(FIRST_PAGE_ACTION);
		dialog.getFirstPageButton().addActionListener(this);
		dialog.getLastPageButton().setActionCommand(LAST_PAGE_ACTION);
		dialog.getLastPageButton().addActionListener(this);
		dialog.getNextPageButton().setActionCommand(NEXT_PAGE_ACTION);
		dialog.getNextPageButton().addActionListener(this);
		dialog.getPreviousPageButton().setActionCommand(PREVIOUS_PAGE_ACTION);
		dialog.getPreviousPageButton().addActionListener(this);
		dialog.getReversePagesBox().setActionCommand(REVERSE_PAGES_ACTION);
		dialog.getReversePagesBox().addActionListener(this);
		dialog.getPaperSizeCombo().setActionCommand(PREVIEW_ACTION);
		dialog.getPaperSizeCombo().addActionListener(this);
		dialog.getCenterInPageBox().setActionCommand(PREVIEW_ACTION);
		dialog.getCenterInPageBox().addActionListener(this);
		dialog.getExpandMarginsBox().setActionCommand(PREVIEW_ACTION);
		dialog.getExpandMarginsBox().addActionListener(this);
		dialog.getShrinkBox().setActionCommand(PREVIEW_ACTION);
		dialog.getShrinkBox().addActionListener(this);
		dialog.getPrintTypeCombo().setActionCommand(PREVIEW_ACTION);
		dialog.getPrintTypeCombo().addActionListener(this);

		dialog.getPortraitButton().setActionCommand(PREVIEW_ACTION);
		dialog.getPortraitButton().addActionListener(this);
		dialog.getLandscapeButton().setActionCommand(PREVIEW_ACTION);
		dialog.getLandscapeButton().addActionListener(this);
		dialog.getReverseLandscapeButton().setActionCommand(PREVIEW_ACTION);
		dialog.getReverseLandscapeButton().addActionListener(this);

		dialog.getColorButton().setActionCommand(PREVIEW_ACTION);
		dialog.getColorButton().addActionListener(this);
		dialog.getMonochromeButton().setActionCommand(PREVIEW_ACTION);
		dialog.getMonochromeButton().addActionListener(this);
		dialog.getSubsetCombo().setActionCommand(PAGE_RANGE_ACTION);
		dialog.getSubsetCombo().addActionListener(this);
		dialog.getNavNextButton().setActionCommand(NEXT_DOC_ACTION);
		dialog.getNavNextButton().addActionListener(this);
		dialog.getNavPrevButton().setActionCommand(PREV_DOC_ACTION);
		dialog.getNavPrevButton().addActionListener(this);
		dialog.getAutoRotateBox().setActionCommand(AUTO_ROTATE_ACTION);
		dialog.getAutoRotateBox().addActionListener(this);

		dialog.getPagesPerSheetCombo().setActionCommand(PAGE_RANGE_ACTION);
		dialog.getPagesPerSheetCombo().addActionListener(this);
		dialog.getPageOrderCombo().setActionCommand(PREVIEW_ACTION);
		dialog.getPageOrderCombo().addActionListener(this);
		dialog.getSubsetSelector().setActionCommand(PAGE_RANGE_ACTION);
		dialog.getSubsetSelector().addActionListener(this);
		dialog.getBindingCombo().setActionCommand(PAGE_RANGE_ACTION);
		dialog.getBindingCombo().addActionListener(this);

		// Tab panels carry their own controls, so each panel is checked for the sides combo and
		// the sheet options it may hold.
		for (int i = 0; i < dialog.getTabbedPane().getComponentCount(); i++) {
			Component panel = dialog.getTabbedPane().getComponentAt(i);

			if (panel instanceof SidesPanel) {
				((SidesPanel) panel).getSidesCombo().setActionCommand(PREVIEW_ACTION);
				((SidesPanel) panel).getSidesCombo().addActionListener(this);
			}

			if (panel instanceof SheetOptionsPanel) {
				((SheetOptionsPanel) panel).getAutoRotateSheetBox().setActionCommand(PREVIEW_ACTION);
				((SheetOptionsPanel) panel).getAutoRotateSheetBox().addActionListener(this);
				((SheetOptionsPanel) panel).getPrintBorderBox().setActionCommand(PREVIEW_ACTION);
				((SheetOptionsPanel) panel).getPrintBorderBox().addActionListener(this);
				((SheetOptionsPanel) panel).getMarginsSpinner().addChangeListener(this);
			}

		}

		// The copies spinner and the tab pane report through stateChanged rather than
		// actionPerformed.
		dialog.getCopiesSpinner().addChangeListener(this);
		dialog.getTabbedPane().addChangeListener(this);

		// The "value" property changes only when a formatted field commits a parsed value, not on
		// each keystroke.
		dialog.getPageNumberField().addPropertyChangeListener("value", this);//$NON-NLS-1$
		dialog.getPageRangeField().addPropertyChangeListener("value", this);//$NON-NLS-1$
	}

	/**
	 * Renders sheet pageNumber of the current grouping into an off-screen image on a worker thread
	 * and posts a scaled thumbnail, paper size and page labels to the event thread.
	 */
	private void renderPreview(int pageNumber) {
		if (pageNumber == -1) {
			return;
		}
		
		// The old worker checks its interrupt flag only before posting, so a superseded render may
		// still finish drawing but will not replace the newer preview.
		if (renderThread != null && renderThread.isAlive()) {
			renderThread.interrupt();
		}
		
		// Updated at once, so navigation in actionPerformed works from the requested sheet even
		// before its image arrives.
		currentPage = pageNumber;
		// Options, pageable, format and the colour choice are all captured here on the event
		// thread, so the worker reads no Swing components.
		final PrintSettings options = new PrintSettings();
		readOptions(options, pageSelection);
		final Outline doc = currentDocument;
		final Pageable pageable = createPageable(doc);
		final PageFormat format = pageable.getPageFormat(pageNumber);
		final boolean monochrome = dialog.getMonochromeButton().isSelected();
		
		renderThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// One pixel per PageFormat unit (1/72 inch), so a US Letter portrait sheet
					// gives a 612 x 792 image, painted white before drawing.
					BufferedImage image = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_ARGB);
					Graphics2D graphics = image.createGraphics();
					graphics.setColor(Color.white);
					graphics.fill(new Rectangle2D.Double(0, 0, image.getWidth(), image.getHeight()));
					// Locking the document keeps applying options and printing one atomic step, so
					// two preview workers for the same document cannot mix their options.
					synchronized (doc) {
						doc.applyPrintOptions(options);
						pageable.getPrintable(pageNumber).print(graphics, format, pageNumber);
					}
					graphics.dispose();
					
					// Colour conversion to the gray colour space is done in place on the rendered
					// image.
					if (monochrome) {
						ColorConvertOp grayOp = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
						grayOp.filter(image, image);
					}
					
					final Image scaled;
					// The longer side is scaled to THUMB_SIZE and -1 keeps the aspect ratio; a 792
					// x 612 landscape sheet becomes 320 x 247.
					if (image.getWidth() > image.getHeight()) {
						scaled = image.getScaledInstance(THUMB_SIZE, -1, Image.SCALE_SMOOTH);
					} else {
						scaled = image.getScaledInstance(-1, THUMB_SIZE, Image.SCALE_SMOOTH);
					}
					
					// Thread.interrupted also clears the flag; it is true when a newer
					// renderPreview has interrupted this worker.
					if (!Thread.interrupted()) {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								dialog.getPreviewLabel().setIcon(new ImageIcon(scaled));
								dialog.getPreviewLabel().setVisible(true);
								// The paper label shows the sheet size, while updatePageLabel
								// shows the size of the document page on it.
								double paperWidth = toDisplayUnits(format.getWidth());
								double paperHeight = toDisplayUnits(format.getHeight());
								dialog.getPaperLabel().setText(SIZE_FORMAT.format(paperWidth) + " x " //$NON-NLS-1$
										+ SIZE_FORMAT.format(paperHeight) + " " + displayUnitLabel()); //$NON-NLS-1$
								updatePageLabel();
							}
						});
					}
				} catch (PrinterException ex) {
					// A failed render is logged and the previous preview stays on screen.
					Logger.logError(ex);
				}
			}
		});
		
		renderThread.start();
	}

	/**
	 * Converts a length in PageFormat units to the viewer's preferred unit by dividing by
	 * UnitConverter's scale, using "Inches" when no preference is set.
	 */
	private double toDisplayUnits(double dimension) {
		String unit = UnitPreferences.getUnits(documentView);
		if (unit == null) {
			unit = "Inches"; //$NON-NLS-1$
		}
		double scale = UnitConverter.getUnitScale(unit);
		return dimension / scale;
	}
	
	/**
	 * Uses the same "Inches" fallback as toDisplayUnits so the label matches the numbers it
	 * follows.
	 */
	private String displayUnitLabel() {
		String unit = UnitPreferences.getUnits(documentView);
		if (unit == null) {
			unit = "Inches"; //$NON-NLS-1$
		}
		
		return UnitConverter.getUnitLabel(unit);
	}

	/**
	 * Copies the dialog's choices into printOptions. With more than one page per sheet the four
	 * fit and rotate options are forced off; with single-page groups or a null grouping, as on
	 * Print, they follow the checkboxes.
	 */
	private void readOptions(PrintSettings printOptions, PageGrouping printPages) {
		if (printPages != null && printPages.getGroupSize() > 1) {
			printOptions.m_AutoRotate = false;
			printOptions.m_ShrinkToMargins = false;
			printOptions.m_ExpandToMargins = false;
			printOptions.m_CenterInPage = false;
		} else {
			printOptions.m_AutoRotate = dialog.getAutoRotateBox().isSelected();
			printOptions.m_ShrinkToMargins = dialog.getShrinkBox().isSelected();
			printOptions.m_ExpandToMargins = dialog.getExpandMarginsBox().isSelected();
			printOptions.m_CenterInPage = dialog.getCenterInPageBox().isSelected();
		}

		Object option = dialog.getPrintTypeCombo().getSelectedItem();
		// Identity comparison against the constants; an unrecognised item falls through to
		// document with comments.
		if (option == FORM_FIELDS_ONLY) {
			printOptions.setFormFieldsOnly(true);
		} else if (option == DOCUMENT_ONLY) {
			printOptions.setFormFieldsOnly(false);
			printOptions.setPrintAnnotations(false);
		} else {
			printOptions.setFormFieldsOnly(false);
			printOptions.setPrintAnnotations(true);
		}
		
		// Current-view printing passes the visible part of the viewer's current page, with the
		// 1-based viewer page turned into a 0-based index.
		if (dialog.getCurrentViewButton().isSelected() && (printPages == null || printPages.getGroupSize() == 1)) {
			printOptions.setPrintedArea(documentView.getCurrentPage() - 1, getPrintedArea());
		}
	}

	/**
	 * Shows "(n of m)" for the current sheet, 1-based, and the size of the first real document
	 * page on that sheet, or nothing when the sheet holds only empty slots.
	 */
	private void updatePageLabel() {
		String label = "(" + (currentPage + 1) + " " + LocalizedStrings.Strings.get("of") + " "  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
				+ pageSelection.getGroupCount() + ")"; //$NON-NLS-1$
		dialog.getPageCountLabel().setText(label);
		int physicalPage = toPhysicalPage(currentPage);
		if (physicalPage > 0) {
			OutlineItem item = currentDocument.getOutlineItem(physicalPage - 1);
			double width = toDisplayUnits(item.getWidth());
			double height = toDisplayUnits(item.getHeight());
			dialog.getDocumentLabel().setText(SIZE_FORMAT.format(width) + " x " //$NON-NLS-1$
					+ SIZE_FORMAT.format(height) + " " + displayUnitLabel()); //$NON-NLS-1$
		} else {
			dialog.getDocumentLabel().setText(null);
		}
	}

	/**
	 * Returns the first 1-based page number in a group, skipping -1 slots used for blank
	 * positions; a group of [-1, 7, 8] gives 7 and an all-blank group gives -1.
	 */
	private int toPhysicalPage(int virtualPage) {
		int[] pages = pageSelection.getGroupPages(virtualPage);
		for (int i = 0; i < pages.length; ++i) {
			if (pages[i] != -1) {
				return pages[i];
			}
		}
		return -1;
	}

	/**
	 * Rebuilds pageSelection from the selected pages and tab, then resets navigation and the
	 * preview to the first sheet. Throws ParseException when the selection yields no pages; if no
	 * known tab is selected the previous grouping is kept.
	 */
	private void refreshPageRange() throws ParseException {
		List<Integer> pages = selectedPageNumbers(currentDocument);
		if (pages.size() == 0) {
			throw new ParseException(LocalizedStrings.Strings.get("PrintPageRangeError"), 0);
		}
		if (dialog.getTabbedPane().getSelectedComponent() == dialog.getSimplexPanel()) {
			// Single-page tab: one page per sheet; the multiple tab uses the pages-per-sheet combo
			// and the booklet tab a PageSubset with subset mode and binding.
			pageSelection = new ListPageGrouping(pages, 1);
		} else if (dialog.getTabbedPane().getSelectedComponent() == dialog.getMultiplePanel()) {
			pageSelection = new ListPageGrouping(pages, (Integer) dialog.getPagesPerSheetCombo().getSelectedItem());
		} else if (dialog.getTabbedPane().getSelectedComponent() == dialog.getBookletPanel()) {
			pageSelection = new PageSubset(pages, dialog.getSubsetSelector().getSubsetMode());
			((PageSubset) pageSelection).setOption((PageSubset.PageSubsetOption) dialog.getBindingCombo()
					.getSelectedItem());
		}

		pageSelection.setReversed(dialog.getReversePagesBox().isSelected());
		// Setting the field may trigger a render through propertyChange; the explicit
		// renderPreview(0) still redraws for the new grouping when the field already held 0 and
		// fires no change.
		dialog.getPageNumberField().setValue(new Integer(0));
		renderPreview(0);
		updatePageLabel();
		// Reversing is only offered when more than one page is selected.
		dialog.getReversePagesBox().setEnabled(pageSelection.getPageCount() > 1);
	}

	/**
	 * Returns the 1-based page numbers to print. All-pages and page-range modes expand each range
	 * and filter by the subset combo: a 3-7 range gives 4 and 6 for even, 3, 5 and 7 for odd. Any
	 * other mode gives just the viewer's current page; overlapping ranges such as 1-3,2-4 list
	 * pages 2 and 3 twice.
	 */
	private List<Integer> selectedPageNumbers(Outline doc) {
		List<PageRange> ranges;
		// The range field's list is used only in page-range mode and once it holds a value;
		// otherwise one range covers the whole document.
		if (dialog.getPagesButton().isSelected() && dialog.getPageRangeField().getValue() != null) {
			ranges = (List<PageRange>) dialog.getPageRangeField().getValue();
		} else {
			ranges = new Vector<PageRange>();
			ranges.add(new PageRange(1, doc.getPageCount()));
		}

		List<Integer> pages = new Vector<Integer>();

		if (dialog.getAllPagesButton().isSelected() || dialog.getPagesButton().isSelected()) {
			for (int i = 0; i < ranges.size(); i++) {
				PageRange range = ranges.get(i);
				int start = range.getStart();
				int end = range.getEnd();
				Object pageOption = dialog.getSubsetCombo().getSelectedItem();
				if (pageOption == PAGE_EVEN) {
					for (int j = start; j <= end; j++) {
						if (j % 2 == 0) {
							pages.add(new Integer(j));
						}
					}
				} else if (pageOption == PAGE_ODD) {
					for (int j = start; j <= end; j++) {
						if (j % 2 != 0) {
							pages.add(new Integer(j));
						}
					}
				} else {
					for (int j = start; j <= end; j++) {
						pages.add(new Integer(j));
					}
				}
			}
		} else {
			int current = documentView.getCurrentPage();
			pages.add(new Integer(current));
		}

		return pages;
	}

	/**
	 * Builds the sheet format from the chosen paper and orientation; when no orientation radio is
	 * both enabled and selected and the booklet tab is shown, landscape is used.
	 */
	private PageFormat buildPageFormat() {
		PrintRequestAttributeSet set = new HashPrintRequestAttributeSet();
		Attribute paper = (Attribute) dialog.getPaperSizeCombo().getSelectedItem();
		if (paper != null)
			set.add(paper);

		Attribute orientation = getSelectedAttribute(dialog.getOrientationGroup(), ORIENTATIONS);
		if (orientation != null) {
			set.add(orientation);
		} else if (dialog.getTabbedPane().getSelectedComponent() == dialog.getBookletPanel()) {
			set.add(OrientationRequested.LANDSCAPE);
		}

		return PrinterUtils.createPageFormat(set, printerJob);
	}

	/**
	 * Puts the fit checkboxes and print type into the state held by printOptions, or by a default
	 * PrintSettings when none was given; form-fields-only takes precedence over the annotations
	 * flag.
	 */
	private void restoreSettings() {
		PrintSettings options = (printOptions != null) ? printOptions : new PrintSettings(true, true, false, false);
		dialog.getAutoRotateBox().setSelected(options.m_AutoRotate);
		dialog.getCenterInPageBox().setSelected(options.m_CenterInPage);
		dialog.getExpandMarginsBox().setSelected(options.m_ExpandToMargins);
		dialog.getShrinkBox().setSelected(options.m_ShrinkToMargins);

		if (options.isFormFieldsOnly()) {
			dialog.getPrintTypeCombo().setSelectedItem(FORM_FIELDS_ONLY);
		} else if (options.isPrintAnnotations()) {
			dialog.getPrintTypeCombo().setSelectedItem(DOCUMENT_AND_COMMENTS);
		} else {
			dialog.getPrintTypeCombo().setSelectedItem(DOCUMENT_ONLY);
		}
	}

	/**
	 * Fills the printer combo with the services sorted by name under the default locale's
	 * collation and selects the printer used last in this process, or else the system default; the
	 * job's service is set to match.
	 */
	private void populatePrinters() throws PrinterException {

		PrintService[] printServices = PrintServiceLookup
				.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PAGEABLE, null);
		Arrays.sort(printServices, new Comparator<PrintService>() {
			@Override
			public int compare(PrintService service1, PrintService service2) {
				return Collator.getInstance().compare(service1.getName(), service2.getName());
			}
		});
		Vector<String> names = new Vector<String>(printServices.length);
		for (int i = 0; i < printServices.length; i++) {
			names.add(printServices[i].getName());
		}
		// DefaultComboBoxModel selects the first service when built from an array, which stays
		// selected when no default can be found.
		DefaultComboBoxModel model = new DefaultComboBoxModel(printServices);
		PrinterRenderer renderer = new PrinterRenderer(Arrays.asList(printServices), names);
		dialog.getPrinterCombo().setModel(model);
		dialog.getPrinterCombo().setRenderer(renderer);

		PrintService defaultService = getCurrentService();
		if (defaultService == null) {
			defaultService = PrintServiceLookup.lookupDefaultPrintService();
		}
		if (defaultService != null) {
			dialog.getPrinterCombo().setSelectedItem(defaultService);
			printerJob.setPrintService(defaultService);
		}

	}

	/**
	 * Writes the dialog's choices into printAttributes; each add replaces any earlier value of the
	 * same category. Then applies the current options to every document and hands the set to
	 * PrinterUtils.applyAttributes for the service.
	 */
	private void collectAttributes() throws PrinterException {
		PrintService service = (PrintService) dialog.getPrinterCombo().getSelectedItem();
		printerJob.setPrintService(service);

		int copies = ((Integer) dialog.getCopiesSpinner().getValue()).intValue();
		printAttributes.add(new Copies(copies));
		// Collation is only sent while its checkbox is enabled, that is with more than one copy
		// and a printer that supports collation.
		if (dialog.getCollateBox().isEnabled()) {
			SheetCollate sheetCollate = getSheetCollate();
			if (sheetCollate != null) {
				printAttributes.add(sheetCollate);
			}
		}

		String jobName = currentDocument.getDocument().getFileName();
		if (!ColorUtil.isEmpty(jobName)) {
			printAttributes.add(new JobName(jobName, null));
		}

		String requestingUser = SystemInfo.getUserName();
		if (!ColorUtil.isEmpty(requestingUser)) {
			printAttributes.add(new RequestingUserName(requestingUser, null));
		}

		// Null when the orientation radios are disabled, as with auto-rotate on, so no orientation
		// is requested then.
		Attribute orientation = getSelectedAttribute(dialog.getOrientationGroup(), ORIENTATIONS);
		if (orientation != null) {
			printAttributes.add(orientation);
		}

		Component pagesPanel = dialog.getTabbedPane().getSelectedComponent();
		if (pagesPanel instanceof SidesPanel) {
			Object sides;
			// The booklet tab derives duplex mode from the subset selector and the orientation;
			// other tabs use their sides combo, whose fallback String item is skipped by the
			// instanceof check.
			if (pagesPanel == dialog.getBookletPanel()) {
				sides = dialog.getSubsetSelector().sidesFor((OrientationRequested) orientation);
			} else {
				sides = ((SidesPanel) pagesPanel).getSidesCombo().getSelectedItem();
			}
			if (sides instanceof Sides) {
				printAttributes.add((Sides) sides);
			}
		}

		Attribute chromaticity = getSelectedAttribute(dialog.getColorGroup(), CHROMATICITIES);
		if (chromaticity != null) {
			printAttributes.add(chromaticity);
		}

		Attribute quality = getSelectedAttribute(dialog.getQualityGroup(), QUALITIES);
		if (quality != null) {
			printAttributes.add(quality);
		}

		Attribute paperSize = (Attribute) dialog.getPaperSizeCombo().getSelectedItem();
		if (paperSize != null) {
			printAttributes.add(paperSize);
		}

		Attribute paperTray = (Attribute) dialog.getPaperTrayCombo().getSelectedItem();
		// A tray other than the default entry is sent as alternate media rather than replacing the
		// paper size in the Media category.
		if (paperTray != null && !paperTray.equals(DefaultOption.DEFAULT)) {
			printAttributes.add(new SunAlternateMedia((Media) paperTray));
		}

		// Every document, not only the shown one, receives options computed with the current
		// grouping.
		for (int i = 0; i < documents.size(); i++) {
			PrintSettings options = new PrintSettings();
			readOptions(options, pageSelection);
			documents.get(i).applyPrintOptions(options);
		}
		
		PrinterUtils.applyAttributes(service, printAttributes);
	}

	/**
	 * Dispatches by action command. Print validates and collects everything, disposes the dialog
	 * and optionally asks for an output file; the other commands drive printer changes,
	 * navigation, document switching and preview refresh.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getActionCommand() == OK_ACTION) {
			try {
				if (dialog.getPagesButton().isSelected()) {
					// commitEdit parses the typed range and throws ParseException on bad input,
					// which is caught below with an error and the dialog kept open.
					dialog.getPageRangeField().commitEdit();
					refreshPageRange();
				}
				collectAttributes();
				result = RESULT_OK;
				dialog.dispose();
				if (dialog.getPrintToFileBox().isEnabled() && dialog.getPrintToFileBox().isSelected()) {
					File dest = FileDialogs.showSaveDialog(documentView, "out", true, //$NON-NLS-1$
							FileDialogs.SAVE, new String[] {"prn"}, //$NON-NLS-1$
							"prn"); //$NON-NLS-1$
					// Declining the file chooser turns the result into RESULT_CANCEL and skips
					// saving the settings.
					if (dest == null) {
						result = RESULT_CANCEL;
						return;
					} else {
						printAttributes.add(new Destination(dest.toURI()));
					}
				}
				if (printOptions != null) {
					// A null grouping makes readOptions take the checkbox values unchanged for the
					// caller's options.
					readOptions(printOptions, null);
				}
				persistSettings();
			} catch (ParseException ex) {
				MessageDialog.showErrorWithStack(dialog, LocalizedStrings.Strings.get("PrintPageRangeError"), ex);//$NON-NLS-1$
				dialog.getPageRangeField().requestFocusInWindow();
			} catch (Throwable ex) {
				MessageDialog.showErrorWithException(documentView, dialog.getTitle(), ex.getMessage(), ex);
				Logger.logError(ex);
			}
		} else if (event.getActionCommand() == CANCEL_ACTION) {
			result = RESULT_CANCEL;
			dialog.dispose();
		} else if (event.getActionCommand() == PRINTER_CHANGED_ACTION) {
			try {
				// Every capability-driven control is refilled for the new service; copy limits are
				// read before validateCopies clamps to them.
				printerJob.setPrintService((PrintService) dialog.getPrinterCombo().getSelectedItem());
			} catch (PrinterException e) {
				Logger.logError(e);
			}
			updateDestinationOption();
			updateCopiesLimits();
			validateCopies();
			getSheetCollate();
			populateMedia();
			applyDefaultOrientation();
			populateChromaticity();
			populateSides();
			populateQuality();
			PrinterUtils.setDefaults((PrintService) dialog.getPrinterCombo().getSelectedItem());
		} else if (event.getActionCommand() == PREVIOUS_PAGE_ACTION) {
			// Navigation only sets the page-number field; propertyChange then renders that sheet.
			int page = currentPage - 1;
			if (page >= 0) {
				dialog.getPageNumberField().setValue(new Integer(page));
			}
		} else if (event.getActionCommand() == NEXT_PAGE_ACTION) {
			int page = currentPage + 1;
			// Sheet indexes run from 0 to getGroupCount() - 1.
			if (page < pageSelection.getGroupCount()) {
				dialog.getPageNumberField().setValue(new Integer(page));
			}
		} else if (event.getActionCommand() == FIRST_PAGE_ACTION) {
			dialog.getPageNumberField().setValue(new Integer(0));
		} else if (event.getActionCommand() == LAST_PAGE_ACTION) {
			dialog.getPageNumberField().setValue(new Integer(pageSelection.getGroupCount() - 1));
		} else if (event.getActionCommand() == REVERSE_PAGES_ACTION) {
			// Reversing restarts the preview at the first sheet of the new order.
			pageSelection.setReversed(dialog.getReversePagesBox().isSelected());
			dialog.getPageNumberField().setValue(new Integer(0));
			renderPreview(0);
		} else if (event.getActionCommand() == PREVIEW_ACTION) {
			renderPreview(currentPage);
		} else if (event.getActionCommand() == NEXT_DOC_ACTION) {
			// Moving past either end of the document list does nothing; otherwise the pages are
			// rebuilt for the newly shown document.
			int index = documents.indexOf(currentDocument) + 1;
			if (index < documents.size()) {
				currentDocument = documents.get(index);
				try {
					refreshPageRange();
				} catch (ParseException ex) {
				}
				updateFileLabel();
			}
		} else if (event.getActionCommand() == PREV_DOC_ACTION) {
			int index = documents.indexOf(currentDocument) - 1;
			if (index >= 0) {
				currentDocument = documents.get(index);
				try {
					refreshPageRange();
				} catch (ParseException ex) {
				}
				updateFileLabel();
			}
			
		} else if (event.getActionCommand() == AUTO_ROTATE_ACTION) {
			// Auto-rotate decides whether orientation radios are usable, so they are refreshed
			// before redrawing.
			populateOrientations();
			renderPreview(currentPage);
		} else if (event.getActionCommand() == PAGE_RANGE_ACTION) {
			try {
				// Enablement is updated first because it can switch to the single-page tab, which
				// refreshPageRange then reads.
				updatePageRangeEnablement();
				refreshPageRange();
			} catch (ParseException ex) {
				Logger.logError(ex);
			}
		}
	}

	/**
	 * Returns null when the printer reports no supported SheetCollate values; otherwise collated
	 * or uncollated by the checkbox.
	 */
	private SheetCollate getSheetCollate() {
		PrintService service = (PrintService) dialog.getPrinterCombo().getSelectedItem();
		Object collate = service.getSupportedAttributeValues(SheetCollate.class, null, null);
		if (collate != null) {
			return (dialog.getCollateBox().isSelected() ? SheetCollate.COLLATED : SheetCollate.UNCOLLATED);
		} else {
			return null;
		}
	}
	
	/**
	 * The range field starts as one range covering the whole current document, for 10 pages the
	 * single range 1-10.
	 */
	private void resetPageRange() {
		List<PageRange> list = new Vector<PageRange>();
		list.add(new PageRange(1, currentDocument.getPageCount()));
		dialog.getPageRangeField().setValue(list);
	}

	private void updatePageRangeEnablement() {
		dialog.getPageRangeField().setEnabled(dialog.getPagesButton().isSelected());
		// Odd/even subsets apply only to the all-pages and range modes and only with a single
		// document.
		boolean rangeSelected = (dialog.getPagesButton().isSelected() || dialog.getAllPagesButton().isSelected()) && documents.size() == 1;
		dialog.getSubsetCombo().setEnabled(rangeSelected);
		// the multiple pages per sheet and booklet tabs are disabled when
		// printing the current view or the current page
		boolean normalMode = !(dialog.getCurrentViewButton().isSelected() || dialog.getPageCurrentButton().isSelected());
		dialog.getTabbedPane().setEnabledAt(1, normalMode);
		dialog.getTabbedPane().setEnabledAt(2, normalMode);
		if (!normalMode) {
			dialog.getTabbedPane().setSelectedComponent(dialog.getSimplexPanel());
		}
	}

	/**
	 * Copies changes re-clamp the spinner, tab changes rebuild the grouping, and changes of the
	 * visible sheet panel's margins spinner redraw the preview.
	 */
	@Override
	public void stateChanged(ChangeEvent event) {
		if (event.getSource() == dialog.getCopiesSpinner()) {
			validateCopies();
		} else if (event.getSource() == dialog.getTabbedPane()) {
			try {
				refreshPageRange();
			} catch (ParseException ex) {
				Logger.logError(ex);
			}
		} else if (dialog.getTabbedPane().getSelectedComponent() instanceof SheetOptionsPanel
				&& ((SheetOptionsPanel) dialog.getTabbedPane().getSelectedComponent()).getMarginsSpinner() == event
						.getSource()) {
			renderPreview(currentPage);
		}
	}

	/**
	 * Only the first range of the printer's CopiesSupported is used: a reported 1-999 gives
	 * minCopies 1 and maxCopies 999.
	 */
	private void updateCopiesLimits() {
		PrintService service = (PrintService) dialog.getPrinterCombo().getSelectedItem();
		Object support = service.getSupportedAttributeValues(Copies.class, null, null);
		if (support != null) {
			int ranges[][] = ((CopiesSupported) support).getMembers();
			minCopies = ranges[0][0];
			maxCopies = ranges[0][1];
		}
	}

	/**
	 * Clamps the copies spinner into range, so 0 becomes 1, and enables collation only for more
	 * than one copy on a printer that supports it.
	 */
	private void validateCopies() {
		int value = clampSpinner(dialog.getCopiesSpinner(), ((Integer) dialog.getCopiesSpinner().getValue()).intValue(),
				minCopies, maxCopies);
		dialog.getCollateBox().setEnabled(value > 1 && getSheetCollate() != null);
	}

	/**
	 * Setting the spinner fires stateChanged again, which finds the value now in range, so the
	 * clamp does not repeat.
	 */
	private int clampSpinner(JSpinner spinner, int current, int min, int max) {
		if (current < min) {
			spinner.setValue(new Integer(min));
			current = min;
		} else if (current > max) {
			spinner.setValue(new Integer(max));
			current = max;
		}
		return current;
	}

	/**
	 * With auto-rotate on, or a printer reporting no orientations, every orientation radio is
	 * disabled.
	 */
	private void populateOrientations() {
		PrintService service = (PrintService) dialog.getPrinterCombo().getSelectedItem();
		Object support = service.getSupportedAttributeValues(OrientationRequested.class, null, null);
		if (support != null && !dialog.getAutoRotateBox().isSelected()) {
			setRadioEnablement(dialog.getOrientationGroup(), (OrientationRequested[]) support, ORIENTATIONS);
		} else {
			setRadioEnablement(dialog.getOrientationGroup(), new OrientationRequested[0], ORIENTATIONS);
		}
	}

	/**
	 * Selects the remembered orientation when the printer supports it, else the printer's default;
	 * selectRadioButton skips disabled buttons, so nothing changes while auto-rotate is on.
	 */
	private void applyDefaultOrientation() {
		populateOrientations();
		Object defaultValue = findSupportedValue(OrientationRequested.class, currentPrinterSettings().getOrientation());
		if (defaultValue instanceof OrientationRequested) {
			selectRadioButton(dialog.getOrientationGroup(), (OrientationRequested) defaultValue, ORIENTATIONS);
		}
	}

	/**
	 * Selects each enabled button whose mapped attribute equals value; a disabled match stays
	 * unselected.
	 */
	private void selectRadioButton(ButtonGroup group, Attribute value, Hashtable<String, Attribute> values) {
		Enumeration<AbstractButton> e = group.getElements();
		while (e.hasMoreElements()) {
			JRadioButton button = (JRadioButton) e.nextElement();
			if (values.get(button.getName()).equals(value) && button.isEnabled()) {
				button.setSelected(true);
			}
		}
	}

	/**
	 * When the printer reports a Sides array, each sides combo gets those values with localized
	 * labels and the subset selector the same choices. Otherwise each combo holds a single
	 * disabled one-sided text entry. The remembered or default mode is selected afterwards.
	 */
	private void populateSides() {
		PrintService service = (PrintService) dialog.getPrinterCombo().getSelectedItem();
		Object support = service.getSupportedAttributeValues(Sides.class, null, null);
		if (support instanceof Sides[]) {
			Sides[] values = (Sides[]) support;
			for (int i = 0; i < dialog.getTabbedPane().getComponentCount(); ++i) {
				if (dialog.getTabbedPane().getComponentAt(i) instanceof SidesPanel) {
					JComboBox combo = ((SidesPanel) dialog.getTabbedPane().getComponentAt(i)).getSidesCombo();
					combo.setModel(new DefaultComboBoxModel(values));
					List labels = new Vector(values.length);
					for (int j = 0; j < values.length; j++) {
						String label = SIDES_LABELS.get(values[j]);
						labels.add(!ColorUtil.isEmpty(label) ? label : values[j].toString());
					}
					PrinterRenderer renderer = new PrinterRenderer(Arrays.asList(values), labels);
					combo.setRenderer(renderer);
					combo.setEnabled(true);
				}
			}
			dialog.getSubsetSelector().setSidesChoices(values);
		} else {
			for (int i = 0; i < dialog.getTabbedPane().getComponentCount(); ++i) {
				if (dialog.getTabbedPane().getComponentAt(i) instanceof SidesPanel) {
					JComboBox combo = ((SidesPanel) dialog.getTabbedPane().getComponentAt(i)).getSidesCombo();
					combo.setModel(new DefaultComboBoxModel());
					combo.addItem(LocalizedStrings.Strings.get("OneSided")); //$NON-NLS-1$
					combo.setEnabled(false);
				}
			}
			dialog.getSubsetSelector().setSidesChoices(new Sides[0]);
		}
		Object defaultValue = findSupportedValue(Sides.class, currentPrinterSettings().getSides());
		if (defaultValue instanceof Sides) {
			for (int i = 0; i < dialog.getTabbedPane().getComponentCount(); ++i) {
				if (dialog.getTabbedPane().getComponentAt(i) instanceof SidesPanel) {
					((SidesPanel) dialog.getTabbedPane().getComponentAt(i)).getSidesCombo().setSelectedItem(
							defaultValue);
				}
			}
		}
	}

	/**
	 * Enables the colour radios the printer supports and clicks its default; doClick fires the
	 * action listeners, so after registration this also redraws the preview. The remembered colour
	 * then takes precedence when supported.
	 */
	private void populateChromaticity() {
		PrintService service = (PrintService) dialog.getPrinterCombo().getSelectedItem();
		Object support = service.getSupportedAttributeValues(Chromaticity.class, null, null);
		if (support != null) {
			setRadioEnablement(dialog.getColorGroup(), (Chromaticity[]) support, CHROMATICITIES);
			JRadioButton defaultButton = findRadioButton(dialog.getColorGroup(), CHROMATICITIES, service
					.getDefaultAttributeValue(Chromaticity.class));
			if (defaultButton != null && !defaultButton.isSelected()) {
				defaultButton.doClick();
			}
		} else {
			setRadioEnablement(dialog.getColorGroup(), new Chromaticity[0], CHROMATICITIES);
		}
		Object defaultSetting = findSupportedValue(Chromaticity.class, currentPrinterSettings().getColor());
		if (defaultSetting instanceof Chromaticity) {
			selectRadioButton(dialog.getColorGroup(), (Chromaticity) defaultSetting, CHROMATICITIES);
		}
	}

	/**
	 * Enables the supported quality radios, then selects the remembered quality or the printer's
	 * default.
	 */
	private void populateQuality() {
		PrintService service = (PrintService) dialog.getPrinterCombo().getSelectedItem();
		Object support = service.getSupportedAttributeValues(PrintQuality.class, null, null);
		if (support != null) {
			setRadioEnablement(dialog.getQualityGroup(), (PrintQuality[]) support, QUALITIES);
		} else {
			setRadioEnablement(dialog.getQualityGroup(), new PrintQuality[0], QUALITIES);
		}
		Object defaultSetting = findSupportedValue(PrintQuality.class, currentPrinterSettings().getQuality());
		if (defaultSetting instanceof PrintQuality) {
			selectRadioButton(dialog.getQualityGroup(), (PrintQuality) defaultSetting, QUALITIES);
		}
	}

	/**
	 * Enables each radio exactly when its mapped value is in values. A selected radio whose value
	 * is gone is replaced by clicking the button for values[0]: with only MONOCHROME supported and
	 * Color selected, Monochrome is clicked and Color disabled. An empty array disables every
	 * radio and leaves the selection as is.
	 */
	private void setRadioEnablement(ButtonGroup group, Object[] values, Hashtable<String, Attribute> valueMap) {
		Enumeration<AbstractButton> radios = group.getElements();
		while (radios.hasMoreElements()) {
			JRadioButton radio = (JRadioButton) radios.nextElement();
			Object radioValue = valueMap.get(radio.getName());
			boolean found = false;
			for (int i = 0; i < values.length; i++) {
				if (radioValue.equals(values[i])) {
					found = true;
					break;
				}
			}

			if (!found && radio.isSelected() && values.length > 0) {
				JRadioButton newSelection = findRadioButton(group, valueMap, values[0]);
				if (newSelection != null) {
					newSelection.doClick();
				}
			}
			if (found != radio.isEnabled()) {
				radio.setEnabled(found);
			}
		}
	}

	/**
	 * Returns the mapped attribute of the selected radio, or null when it is disabled or none is
	 * selected.
	 */
	private Attribute getSelectedAttribute(ButtonGroup group, Hashtable<String, Attribute> values) {
		Enumeration<AbstractButton> radios = group.getElements();
		while (radios.hasMoreElements()) {
			JRadioButton radio = (JRadioButton) radios.nextElement();
			if (radio.isSelected() && radio.isEnabled()) {
				return values.get(radio.getName());
			}
		}
		return null;
	}

	/**
	 * Returns the first button whose mapped value equals target, or null when none does, including
	 * for a null target.
	 */
	private JRadioButton findRadioButton(ButtonGroup group, Hashtable<String, Attribute> values, Object target) {
		Enumeration<AbstractButton> radios = group.getElements();
		while (radios.hasMoreElements()) {
			JRadioButton radio = (JRadioButton) radios.nextElement();
			if (values.get(radio.getName()).equals(target)) {
				return radio;
			}
		}
		return null;
	}

	/**
	 * Splits the printer's media into paper sizes and trays, sorted by display label under the
	 * locale's collation; media whose names contain "custom" and kinds that are neither are
	 * dropped. The tray list always starts with the default entry. If no media are reported, both
	 * combos keep their old models and are disabled.
	 */
	private void populateMedia() {
		PrintService service = (PrintService) dialog.getPrinterCombo().getSelectedItem();
		Object supported = service.getSupportedAttributeValues(Media.class, null, null);
		Vector<MediaSizeName> sizeValues = new Vector<MediaSizeName>();
		Vector<String> sizeLabels = new Vector<String>();
		Vector<Attribute> trayValues = new Vector<Attribute>();
		Vector<String> trayLabels = new Vector<String>();

		if (supported != null) {
			Media[] list = (Media[]) supported;
			// The comparator returns 0 for equal labels, so two media with the same label keep
			// only the first one added.
			Set<Media> sortedMedia = new TreeSet<Media>(new Comparator<Media>() {
				@Override
				public int compare(Media media1, Media media2) {
					String label1 = MEDIA_LABELS.get(media1);
					if (label1 == null) {
						label1 = media1.toString();
					}
					String label2 = MEDIA_LABELS.get(media2);
					if (label2 == null) {
						label2 = media2.toString();
					}
					return Collator.getInstance().compare(label1, label2);
				}
			});
			for (int i = 0; i < list.length; i++) {
				if (list[i] != null) {
					sortedMedia.add(list[i]);
				}
			}
			trayValues.add(DefaultOption.DEFAULT);
			trayLabels.add(DefaultOption.DEFAULT.toString());
			for (Iterator<Media> it = sortedMedia.iterator(); it.hasNext();) {
				Media media = it.next();
				if (media.toString() != null && media.toString().matches("(?i).*custom.*")) {
					// skip over custom media
					continue;
				}
				if (media instanceof MediaTray) {
					trayValues.add((MediaTray) media);
					String label = ColorUtil.toLabel(media.toString());
					// The tray label gets an upper-case first letter; an empty label is left as it
					// is.
					if (label.length() > 0) {
						label = label.substring(0, 1).toUpperCase() + label.substring(1);
					}
					trayLabels.add(label);
				} else if (media instanceof MediaSizeName) {
					sizeValues.add((MediaSizeName) media);
					String label = MEDIA_LABELS.get(media);
					if (label == null) {
						label = media.toString();
					}
					sizeLabels.add(label);
				}
			}
			dialog.getPaperSizeCombo().setModel(new DefaultComboBoxModel(sizeValues));
			dialog.getPaperSizeCombo().setRenderer(new PrinterRenderer(sizeValues, sizeLabels));
			dialog.getPaperTrayCombo().setModel(new DefaultComboBoxModel(trayValues));
			dialog.getPaperTrayCombo().setRenderer(new PrinterRenderer(trayValues, trayLabels));
			// The remembered paper size is selected when supported, else the printer's default if
			// that is a size; the tray falls back to the default entry.
			Object defaultSize = findSupportedValue(Media.class, currentPrinterSettings().getMedia());
			if (defaultSize instanceof MediaSizeName) {
				dialog.getPaperSizeCombo().setSelectedItem(defaultSize);
			}
			Object defaultTray = findSupportedValue(Media.class, currentPrinterSettings().getTray());
			if (defaultTray instanceof MediaTray) {
				dialog.getPaperTrayCombo().setSelectedItem(defaultTray);
			} else {
				dialog.getPaperTrayCombo().setSelectedItem(DefaultOption.DEFAULT);
			}
		}

		dialog.getPaperSizeCombo().setEnabled(sizeValues.size() > 0);
		dialog.getPaperTrayCombo().setEnabled(trayValues.size() > 0);
	}

	/**
	 * Maps the viewer's visible rectangle of its current page through the page transform, shifts
	 * it by the outline item's origin and clips it to the item's bounds, giving the part of the
	 * page shown on screen.
	 */
	private Rectangle2D getPrintedArea() {
		int page = documentView.getCurrentPage();
		PageView pageView = (PageView) documentView.getPage(page);
		Rectangle visibleArea = pageView.getVisibleRect();
		Rectangle2D printedArea = pageView.getPageTransform().createTransformedShape(visibleArea).getBounds2D();
		OutlineItem item = currentDocument.getOutlineItem(page - 1);
		Rectangle2D itemRect = new Rectangle2D.Double(item.getX(), item.getY(), item.getWidth(), item.getHeight());
		printedArea.setFrame(itemRect.getX() + printedArea.getX(), itemRect.getY() + printedArea.getY(),
				printedArea.getWidth(), printedArea.getHeight());

		Rectangle2D.intersect(printedArea, itemRect, printedArea);

		return printedArea;
	}

	/**
	 * True when the viewer is in layout mode 1, or when exactly one visible content component
	 * intersects the viewport; a second one intersecting returns false at once.
	 */
	private boolean isSingleViewVisible() {
		if (documentView.getLayoutMode() == 1) {
			return true;
		}
		Rectangle viewport = documentView.getScrollPane().getViewport().getViewRect();
		int count = 0;
		for (int i = 0; i < documentView.getRootPane().getContentPane().getComponentCount(); ++i) {
			Component page = documentView.getRootPane().getContentPane().getComponent(i);
			if (page.isVisible()) {
				if (viewport.intersects(page.getBounds())) {
					++count;
				}
				if (count > 1) {
					return false;
				}
			}
		}
		if (count == 1) {
			return true;
		}
		return false;
	}

	/**
	 * The page-number field holds a sheet index, as converted by PageNumberFormatter. A -1 or the
	 * current sheet resets the field to currentPage instead of rendering; a committed range list
	 * rebuilds the grouping and an empty result is ignored.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getSource() == dialog.getPageNumberField() && event.getNewValue() != null) {
			int value = ((Number) event.getNewValue()).intValue();
			if (value != -1 && value != currentPage) {
				renderPreview(value);
			} else {
				dialog.getPageNumberField().setValue(new Integer(currentPage));
			}
		} else if (event.getSource() == dialog.getPageRangeField()) {
			try {
				refreshPageRange();
			} catch (ParseException ex) {
			}
		}
	}

	/**
	 * Records the chosen printer for the next dialog and stores the sent attributes as strings in
	 * that printer's settings; findSupportedValue later matches them back by toString.
	 */
	private void persistSettings() {
		setCurrentService((PrintService) dialog.getPrinterCombo().getSelectedItem());
		PrinterSettings settings = currentPrinterSettings();
		if (settings != null) {
			Attribute media = printAttributes.get(Media.class);
			if (media != null) {
				settings.setMedia(media.toString());
			}
			SunAlternateMedia alternateMedia = (SunAlternateMedia) printAttributes.get(SunAlternateMedia.class);
			if (alternateMedia != null && alternateMedia.getMedia() instanceof MediaTray) {
				settings.setTray(alternateMedia.getMedia().toString());
			} else {
				// Without an alternate-media tray, only the default tray entry is recorded; other
				// combo values leave the stored tray unchanged.
				Attribute defaultValue = (Attribute) dialog.getPaperTrayCombo().getSelectedItem();
				if (defaultValue != null && defaultValue.equals(DefaultOption.DEFAULT)) {
					settings.setTray(defaultValue.toString());
				}
			}
			settings.setPrintToFile(printAttributes.get(Destination.class) != null);
			Attribute orientation = printAttributes.get(OrientationRequested.class);
			if (orientation != null) {
				settings.setOrientation(orientation.toString());
			}
			Attribute sides = printAttributes.get(Sides.class);
			if (sides != null) {
				settings.setSides(sides.toString());
			}
			Attribute color = printAttributes.get(Chromaticity.class);
			if (color != null) {
				settings.setColor(color.toString());
			}
			Attribute quality = printAttributes.get(PrintQuality.class);
			if (quality != null) {
				settings.setQuality(quality.toString());
			}
		}
	}

	/**
	 * Restricted systems hide print-to-file. Elsewhere it is enabled only for a single document on
	 * a printer listing the Destination category, and its check state is restored even while
	 * disabled, since the Print action checks isEnabled.
	 */
	private void updateDestinationOption() {
		if (SystemInfo.isRestricted()) {
			dialog.getPrintToFileBox().setVisible(false);
			return;
		}

		PrintService service = (PrintService) dialog.getPrinterCombo().getSelectedItem();
		boolean supportsDest = Arrays.asList(service.getSupportedAttributeCategories()).contains(Destination.class)
				&& documents.size() == 1;
		dialog.getPrintToFileBox().setEnabled(supportsDest);
		dialog.getPrintToFileBox().setSelected(currentPrinterSettings().isPrintToFile());
	}

	/**
	 * Builds the printing and preview Pageable: the sheet format, a layout for the group size with
	 * page order, auto-rotate and margin from a sheet-options panel, a booklet flag, and border
	 * drawing for sheet panels.
	 */
	public Pageable createPageable(Outline doc) {
		PageFormat pageFormat = buildPageFormat();
		PageLayout layout = new PageLayout(pageFormat, pageSelection.getGroupSize());
		layout.setLayoutOption((LayoutOption) dialog.getPageOrderCombo().getSelectedItem());
		Component pagesPanel = dialog.getTabbedPane().getSelectedComponent();
		if (pagesPanel instanceof SheetOptionsPanel) {
			layout.setAutoRotate(((SheetOptionsPanel) pagesPanel).getAutoRotateSheetBox().isSelected());
			layout.setMargin(((Number) ((SheetOptionsPanel) pagesPanel).getMarginsSpinner().getValue()).intValue());
		}
		layout.setBooklet(pagesPanel == dialog.getBookletPanel());

		PrintablePages pageable = new PrintablePages(doc, pageFormat, pageSelection, layout);
		if (pagesPanel instanceof SheetOptionsPanel) {
			pageable.setDrawBorders(((SheetOptionsPanel) pagesPanel).getPrintBorderBox().isSelected());
		}

		return pageable;
	}

	/**
	 * Pageable and Printable over one grouping: every sheet uses the same format and this object
	 * is its own Printable for every index.
	 */
	private static class PrintablePages implements Pageable, Printable {

		private Outline document;
		private PageFormat pageFormat;
		private PageGrouping pageSelection;
		private final PageLayout layout;
		private boolean drawBorders = false;

		private PrintablePages(Outline document, PageFormat pageFormat, PageGrouping pageSelection, PageLayout layout) {
			this.document = document;
			this.pageFormat = pageFormat;
			this.pageSelection = pageSelection;
			this.layout = layout;
		}

		@Override
		public PageFormat getPageFormat(int index) {
			return pageFormat;
		}

		@Override
		public int getNumberOfPages() {
			return pageSelection.getGroupCount();
		}

		@Override
		public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
			return this;
		}

		@Override
		public int print(Graphics graphics, PageFormat pageFormat, int index) throws PrinterException {
			// NO_SUCH_PAGE past the last sheet tells the printing system the job is over.
			if (index >= pageSelection.getGroupCount()) {
				return Printable.NO_SUCH_PAGE;
			}

			// With several pages per sheet, each non-blank slot is drawn into its own Graphics
			// copy moved by layout.getTransform for the slot index and clipped to the page box, so
			// a page cannot draw over its neighbours.
			if (pageSelection.getGroupSize() > 1) {
				int[] pages = pageSelection.getGroupPages(index);
				for (int i = 0; i < pages.length; ++i) {
					if (pages[i] != -1) {
						OutlineItem item = document.getOutlineItem(pages[i] - 1);
						Rectangle2D.Double box = new Rectangle2D.Double(0, 0, ColorUtil.getItemWidth(item),
								ColorUtil.getItemHeight(item));
						Graphics2D temp = (Graphics2D) graphics.create();
						AffineTransform transform = layout.getTransform(i, box);
						temp.transform(transform);
						temp.clip(box);
						document.print(temp, pageFormat, pages[i] - 1);
						temp.dispose();

						// Borders use a separate unclipped copy with the same transform, so the
						// outline stays visible around the clip edge.
						if (drawBorders) {
							Graphics2D borders = (Graphics2D) graphics.create();
							borders.transform(transform);
							borders.setStroke(new BasicStroke(1f));
							borders.setColor(Color.black);
							borders.draw(box);
							borders.dispose();
						}
					}
				}
				return Printable.PAGE_EXISTS;
			} else {
				// A single-page group prints its page number, turned into the 0-based index the
				// document expects.
				document.print(graphics, pageFormat, pageSelection.getGroupPages(index)[0] - 1);
				return Printable.PAGE_EXISTS;
			}
		}

		public void setDrawBorders(boolean drawBorders) {
			this.drawBorders = drawBorders;
		}
	}

	/**
	 * Keeps a sheet index as the field value but shows the first real page number on that sheet;
	 * typed page numbers are turned back into a sheet index by the grouping's getGroupOfPage.
	 */
	private class PageNumberFormatter extends NumberFormatter {

		@Override
		public String valueToString(Object groupIndex) throws ParseException {
			if (groupIndex == null) {
				return ""; //$NON-NLS-1$
			}
			int value = ((Number) groupIndex).intValue();
			int physical = toPhysicalPage(value);
			// Sheets holding only blank slots show empty text.
			if (physical > 0) {
				return super.valueToString(new Integer(physical));
			} else {
				return ""; //$NON-NLS-1$
			}
		}

		@Override
		public Object stringToValue(String text) throws ParseException {
			Number value = (Number) super.stringToValue(text);
			int virtual = pageSelection.getGroupOfPage(value.intValue());
			return new Integer(virtual);
		}
	}

	/**
	 * Edits a list of PageRange values as comma-separated text, joining each range's toString.
	 */
	private class PageRangeFormatter extends JFormattedTextField.AbstractFormatter {

		@Override
		public String valueToString(Object value) throws ParseException {
			if (value == null) {
				return ""; //$NON-NLS-1$
			}
			List<PageRange> list = (List<PageRange>) value;
			StringBuffer buffer = new StringBuffer();

			for (int i = 0; i < list.size(); ++i) {
				buffer.append(list.get(i));
				if (i + 1 < list.size()) {
					buffer.append(",");//$NON-NLS-1$
				}
			}

			return buffer.toString();
		}

		/**
		 * Rejects text with no ranges, a range starting before page 1 or ending past the current
		 * document's page count, such as one ending at 12 in a 10-page document; number errors
		 * become ParseException.
		 */
		@Override
		public Object stringToValue(String text) throws ParseException {
			try {
				Vector<PageRange> list = PageRange.parse(text);
				if (list.size() == 0) {
					throw new ParseException("0 page ranges", 0);//$NON-NLS-1$
				}
				
				for (int i = 0; i < list.size(); ++i) {
					PageRange range = list.get(i);
					if (range.getStart() < 1 || range.getEnd() > currentDocument.getPageCount()) {
						throw new ParseException("Page range out of bounds: " + range, 0); //$NON-NLS-1$
					}
				}
				return list;
			} catch (NumberFormatException ex) {
				throw new ParseException(ex.getMessage(), 0);
			}
		}
	}

	/**
	 * Finds the settings stored for the selected printer's name, creating and appending an entry
	 * when none exists, so the result is never null.
	 */
	private PrinterSettings currentPrinterSettings() {
		PrintService printer = (PrintService) dialog.getPrinterCombo().getSelectedItem();
		PrinterSettings settings = null;
		for (int i = 0; i < printerSettingsList.size(); i++) {
			PrinterSettings oldSettings = printerSettingsList.get(i);
			if (ColorUtil.isEqual(printer.getName(), oldSettings.getPrinterName())) {
				settings = oldSettings;
				break;
			}
		}

		if (settings == null) {
			settings = new PrinterSettings(printer);
			printerSettingsList.add(settings);
		}

		return settings;
	}

	private static void setCurrentService(PrintService currentService) {
		PrintDialogController.currentService = currentService;
	}

	private static PrintService getCurrentService() {
		return currentService;
	}

	/**
	 * Returns the supported value whose toString equals defaultValue, checking each element of an
	 * array result or a single non-array value; otherwise the printer's default for the category,
	 * which may be null.
	 */
	private Object findSupportedValue(Class<? extends Attribute> category, String defaultValue) {
		PrintService printer = (PrintService) dialog.getPrinterCombo().getSelectedItem();
		Object supported = printer.getSupportedAttributeValues(category, null, null);
		if (supported instanceof Object[]) {
			Object[] list = (Object[]) supported;
			for (int i = 0; i < list.length; i++) {
				if (list[i] != null && defaultValue != null && defaultValue.equals(list[i].toString())) {
					return list[i];
				}
			}
		} else if (supported != null && defaultValue != null
				&& defaultValue.equals(supported.toString())) {
			return supported;
		}
		return printer.getDefaultAttributeValue(category);
	}

}
