/*
 * Holds the settings of a saved profile step that cleans up a scanned PDF and runs that cleanup on
 * an open document. The settings are read from an ActionSettings in the constructor, where older
 * page-range keys are also converted, and written back by toSettings under the same keys. process
 * checks its preconditions on the calling thread and then starts a worker thread that asks for an
 * output file. The worker runs the steps in a fixed order: optimize, filter images, deskew, OCR or
 * strip invisible text. It then points the reader at the output path and reloads the frame from
 * that file on the event thread. Optimizing comes first because it writes the output file itself
 * and the reader is then reopened from that file, so every later step works on the optimized
 * document.
 */
package com.solvalio.pdfStudio.gui;

import com.jhlabs.image.DespeckleFilter;
import com.jhlabs.image.ReduceNoiseFilter;
import com.solvalio.pdfOptimizer.PDFOptimizer;
import com.solvalio.document.graphics.OcrLanguages;
import com.solvalio.document.graphics.SkewDetector;
import com.solvalio.document.OcrDocument;
import com.solvalio.document.OcrUtils;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.RegistrationResult;
import com.solvalio.logging.Logger;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.resources.Messages;
import com.solvalio.ocr.OCRException;
import com.solvalio.ocr.OCRBridge;
import com.solvalio.ocr.OcrOptions;
import com.solvalio.ocr.TessJNI;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.ResizePageOptions;
import com.solvalio.pdf.images.ImageEntry;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.FileNameUtils;
import com.solvalio.pdf.util.ImageEncoder;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.util.PathUtils;
import com.solvalio.pdf.common.PageRange;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.optimize.OptimizeSettings;
import com.solvalio.pdfStudio.optimize.OptimizerProfiles;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.settings.ActionSettings;

import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Performs a series of operations to fix a PDF created from scanned images.
 *
 */
public class FixScanOperation extends ProfileItem {

	/**
	 * Step switches, each stored under the key constant of the same name; reduceNoise and
	 * despeckle only decide whether filterImages runs and which filters it applies.
	 */
	private boolean deskew;
	private boolean reduceNoise = false;
	private boolean despeckle = false;
	private boolean ocr;
	private String ocrLang;
	private boolean optimize;
	private String optimizeProfile;

	private static final String FIX_SCAN = "FixScan"; //$NON-NLS-1$
	private static final String DESKEW = "Deskew"; //$NON-NLS-1$
	private static final String REDUCE_NOISE = "ReduceNoise"; //$NON-NLS-1$
	private static final String DESPECKLE = "Despeckle"; //$NON-NLS-1$

	private static final String OCR = "OCR"; //$NON-NLS-1$
	private static final String OCR_LANG = "OCRLang"; //$NON-NLS-1$
	private static final String OPTIMIZE = "Optimize"; //$NON-NLS-1$
	private static final String OPTIMIZE_PROFILE = "OptimizeProfile"; //$NON-NLS-1$
	private static final String CUSTOM_PAGE_RANGE = "CustomPageRange"; //$NON-NLS-1$
	private static final String PAGE_CHOICE = "PageChoice"; //$NON-NLS-1$
	private static final String REDUCE_NOISE_LEVEL = "ReduceNoiseLevel";
	private static final String DESPECKLE_LEVEL = "DespeckleLevel";

	/**
	 * One of "PageAll", "PageCurrent", "PageRange", "PageEven" or "PageOdd"; process hands it,
	 * together with the parsed customPageRange, to PageRangeEditor.pagesFor to get the set of
	 * pages to work on.
	 */
	private String pageChoice = "PageAll"; //$NON-NLS-1$
	private String customPageRange = "1-0"; //$NON-NLS-1$

	// Older page range keys, only read to convert settings without a page choice
	private static final String SUBSET = "Subset"; //$NON-NLS-1$
	
	private static final String PAGE_RANGE = "PageRange"; //$NON-NLS-1$

	/**
	 * Stored values of the older PageRange key, compared only in the settings constructor.
	 */
	public static final String PAGE_RANGE_DOCUMENT = "PageRangeDocument"; //$NON-NLS-1$
	public static final String PAGE_RANGE_CURRENT = "PageRangeCurrent"; //$NON-NLS-1$
	public static final String PAGE_RANGE_CUSTOM = "PageRangeCustom"; //$NON-NLS-1$
	/**
	 * Looked up from the current locale when the class loads, so an older Subset value only
	 * matches if it was saved with the same localized text.
	 */
	public static final String allPagesInRange = Localizer.AnnotationStrings.getString("AllPagesInRange"); //$NON-NLS-1$
	public static final String pageEven = Localizer.AnnotationStrings.getString("PageEven"); //$NON-NLS-1$
	public static final String pageOdd = Localizer.AnnotationStrings.getString("PageOdd"); //$NON-NLS-1$

	/**
	 * Number of passes the filter makes in filterImages; 0 or less means no pass even when the
	 * matching switch is on.
	 */
	private int reduceNoiseLevel = 1;
	private int despeckleLevel = 1;
	private static final String ROTATE_AFTER_OCR = "RotateAfterOCR";
	private boolean rotateAfterOCR = false;
	
	private static final String DISCARD_INV_TEXT = "DiscardInvText";
	private boolean discardInvText = false;
	
	public FixScanOperation() {
	}
	
	public FixScanOperation(String title, boolean showIcons) {
		super(title, showIcons);
	}

	/**
	 * @return the name of the saved profile this operation is, as getName().
	 */
	public String getProfileName() {
		// Returns the name held by the base ProfileItem.
		return getName();
	}
	
	public FixScanOperation(ActionSettings as) {
		super(as);
		// A missing boolean key reads as false; a missing level keeps the field default of 1; the
		// last two booleans fall back to the current field values.
		setDeskew(as.getBoolean(DESKEW, "true", "false", false)); //$NON-NLS-1$ //$NON-NLS-2$
		setReduceNoise(as.getBoolean(REDUCE_NOISE, "true", "false", false)); //$NON-NLS-1$ //$NON-NLS-2$
		setOcr(as.getBoolean(OCR, "true", "false", false)); //$NON-NLS-1$ //$NON-NLS-2$
		setOcrLang(as.get(OCR_LANG));
		setOptimize(as.getBoolean(OPTIMIZE, "true", "false", false)); //$NON-NLS-1$ //$NON-NLS-2$
		setOptimizeProfile(as.get(OPTIMIZE_PROFILE));
		
		setCustomPageRange(as.get(CUSTOM_PAGE_RANGE));
		setPageChoice(as.get(PAGE_CHOICE));
		
		setDespeckle(as.getBoolean(DESPECKLE, "true", "false", false)); //$NON-NLS-1$ //$NON-NLS-2$
		
		setReduceNoiseLevel(as.getInt(REDUCE_NOISE_LEVEL, reduceNoiseLevel));
		setDespeckleLevel(as.getInt(DESPECKLE_LEVEL, despeckleLevel));
		
		setRotateAfterOCR(as.getBoolean(ROTATE_AFTER_OCR, "true", "false", rotateAfterOCR)); //$NON-NLS-1$ //$NON-NLS-2$
		setDiscardInvText(as.getBoolean(DISCARD_INV_TEXT, "true", "false", discardInvText)); //$NON-NLS-1$ //$NON-NLS-2$

		// Conversion runs only when no PageChoice was stored. For example,
		// PageRange=PageRangeCustom with the localized even-pages text as Subset gives "PageEven".
		// Any other Subset, including none, gives "PageOdd". A PageRange other than
		// PageRangeDocument, including none, gives "PageCurrent".
		if (getPageChoice() == null) {
			String pageRange = as.get(PAGE_RANGE);
			if (ColorUtil.isEqual(pageRange, PAGE_RANGE_CUSTOM)) {
				String newSubgroup = as.get(SUBSET);
				if (ColorUtil.isEqual(newSubgroup, allPagesInRange)) {
					setPageChoice("PageRange"); //$NON-NLS-1$
				} else if (ColorUtil.isEqual(newSubgroup, pageEven)) {
					setPageChoice("PageEven"); //$NON-NLS-1$
				} else {
					setPageChoice("PageOdd"); //$NON-NLS-1$
				}
			} else {
				if (ColorUtil.isEqual(pageRange, PAGE_RANGE_DOCUMENT)) {
					setPageChoice("PageAll"); //$NON-NLS-1$
				} else {
					setPageChoice("PageCurrent"); //$NON-NLS-1$
				}
			}
		}

	}

	@Override
	public ActionSettings toSettings() {
		ActionSettings as = new ActionSettings("FixScan"); //$NON-NLS-1$
		
		// The base class writes its own fields first; the step's keys are added after them.
		saveTo(as);
		
		as.put(DESKEW, isDeskew());
		as.put(REDUCE_NOISE, isReduceNoise());
		as.put(OCR, isOcr());
		as.put(OCR_LANG, getOcrLang());
		as.put(OPTIMIZE, isOptimize());
		as.put(OPTIMIZE_PROFILE, getOptimizeProfile());
		
		as.put(PAGE_CHOICE, getPageChoice());
		as.put(CUSTOM_PAGE_RANGE,  getCustomPageRange());
		as.put(DESPECKLE, isDespeckle());
		
		as.putInt(REDUCE_NOISE_LEVEL, reduceNoiseLevel);
		as.putInt(DESPECKLE_LEVEL, despeckleLevel);
		as.put(ROTATE_AFTER_OCR, isRotateAfterOCR());
		as.put(DISCARD_INV_TEXT, isDiscardInvText());

		return as;
	}

	public void setCustomPageRange(String pageRange) {
		this.customPageRange = pageRange;
	}
	
	public String getCustomPageRange() {
		return customPageRange;
	}

	public void setPageChoice(String pageChoice) {
		this.pageChoice = pageChoice;
	}

	public String getPageChoice() {
		return this.pageChoice;
	}
	

	public boolean isDeskew() {
		return deskew;
	}

	public void setDeskew(boolean deskew) {
		this.deskew = deskew;
	}

	public boolean isReduceNoise() {
		return reduceNoise;
	}

	public void setReduceNoise(boolean reduceNoise) {
		this.reduceNoise = reduceNoise;
	}

	public boolean isDespeckle() {
		return despeckle;
	}

	public void setDespeckle(boolean despeckle) {
		this.despeckle = despeckle;
	}

	public boolean isOcr() {
		return ocr;
	}

	public void setOcr(boolean ocr) {
		this.ocr = ocr;
	}

	public boolean isOptimize() {
		return optimize;
	}

	public void setOptimize(boolean optimize) {
		this.optimize = optimize;
	}

	public void setOcrLang(String ocrLang) {
		this.ocrLang = ocrLang;
	}

	public String getOcrLang() {
		return ocrLang;
	}

	public String getOptimizeProfile() {
		return optimizeProfile;
	}

	public void setOptimizeProfile(String optimizeProfile) {
		this.optimizeProfile = optimizeProfile;
	}

	public void process(final PdfDocumentReader pdfreader, final StudioMenuBar owner) throws PDFException, OCRException, IOException, NumberFormatException {

		// Pages are resolved once, before the worker starts, using the frame's current page; the
		// numbers are 1-based, as the later page - 1 lookups show.
		final Set<Integer> pages = PageRangeEditor.pagesFor(pdfreader, getPageChoice(), PageRange.parse(getCustomPageRange()), owner.getFrame().getCurrentPage());
		
		if (pages.size() == 0) {
			return;
		}

		// Stops the whole operation, not just OCR, when OCR is on but no language is installed.
		if (isOcr() && OcrLanguages.getInstalled().size() == 0) {
			MessageDialog.showWarning(owner.getFrame(), LabelBundle.lookup
					.getString("DownloadOCRLanguages")); //$NON-NLS-1$

			return;
		}

		// Blocks optimizing only when both the frame's session document and the reader report
		// unsaved changes, because the optimizer reads from the reader's data source.
		if (isOptimize() && ((DocumentFrame) owner.getFrame())
				.getSession().getCurrent().isModified()
				&& pdfreader.isModified()) {
			MessageDialog.showWarning(owner.getFrame(), LabelBundle.lookup
					.getString("SaveBeforeOptimizing")); //$NON-NLS-1$
			return;
		}

		// Created hidden here and shown from the worker thread.
		final ProgressDialog dialog = ProgressDialog.create(owner, LabelBundle.lookup.getString("FixScan"));
		dialog.getWindow().setVisible(false);
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				// Receives the skipped-page text from performOcr; it starts empty so the finally
				// block always has a value to test.
				String o = "";
				try {
					dialog.setVisible(true);
					
					PdfDocumentReader reader = pdfreader;
					// A null result means the file chooser was cancelled; the early return still
					// passes through finally, which disposes the dialog.
					final File output = FileDialogUtils.chooseFile(owner, PathUtils.addSuffix(reader.getDataSource().getName(), "_fix_scan"), true, FileDialogUtils.DEFAULT_FILTER, FileNameUtils.getPdfFilters(), FileNameUtils.getPdfFilters()[0], "pdf"); //$NON-NLS-1$
					if (output == null) {
						return;
					}

					UsageStats.fixScanCount++;

					// the optimizer writes the output file itself; any later step must save it again
					boolean rewrite = true;
					if (isOptimize()) {

						applyOptimizeProfile(reader, owner, dialog, output);
						rewrite = false;

						// The old data source is released before a new reader is opened on the
						// output path, so the old reader must not be used after this point.
						if (reader.getDataSource().getData() != null) {
							reader.getDataSource().getData().release();
						}
						
						reader = new PdfDocumentReader(output.getAbsolutePath(), null);
					}

					/*
					 * For any of these that act on images, we pull out the images,
					 * apply the transforms, and replace them in the document.
					 */
					if (needsImageFilter()) {
						filterImages(reader, pages, dialog);
						rewrite = true;
					}

					if (isDeskew()) {
						autoDeskew(reader, owner, pages, dialog);
						rewrite = true;
					}

					// OCR also needs a language; the installed-language check above does not cover
					// a null ocrLang.
					if (isOcr() && getOcrLang() != null) {
						o = performOcr(reader, owner, pages, dialog);
						rewrite = true;
					}
					
					// performOcr carries the discard flag in its OcrOptions, so this loop runs
					// only when OCR is off. It covers every page of the document, not just the
					// selected set.
					if (!isOcr() && isDiscardInvText()) {					
						for (int i = 0; i < reader.getPageCount(); i++) {
							OcrUtils.removeInvisibleText(reader.getPage(i));
							
						}
						
					}
					
					// rewrite is false only when the optimizer ran and no later step changed the
					// reader.
					if (rewrite) {
						reader.setPath(output.getAbsolutePath());
					}

					// Waits for the modified flag to clear on the event thread before the reload
					// is queued.
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							owner.getFrame().setModified(false);
						}
					});

					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							try {
								// Reload failures are logged and shown under the Optimize title,
								// whichever steps ran.
								owner.getFrame().reloadDocument(
										output.getAbsolutePath());
							} catch (Throwable t) {
								Logger.log(t);
								MessageDialog
										.showErrorWithException(
												owner,
												Localizer.AnnotationStrings.getString("Optimize"), t.getMessage(), t);
							}
						}
					});

				} catch (Throwable t) {
					Logger.log(t);
					MessageDialog.showErrorMessage(owner, t.getMessage());
				} finally {
					// Copied into a final local so the event-thread task can read it; the dialog
					// is disposed on every path, and the skipped-page message is shown only when
					// it is not blank.
					final String pageNotProcessedMessage = o;
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							dialog.dispose();
							if (!ColorUtil.isBlank(pageNotProcessedMessage))
								MessageDialog
										.showMessageWithDetails(
												owner,
												"Some pages not processed due to invisible text",
												pageNotProcessedMessage);
						}
					});
				}
			}
		};

		// process returns at once; exceptions thrown in the worker are shown in a dialog and never
		// reach the caller.
		Thread t = new Thread(r);
		t.start();
	}

	private void applyOptimizeProfile(final PdfDocumentReader reader, StudioMenuBar owner, final ProgressDialog dialog, File output) throws PDFException, IOException {

		// When no settings come back for the profile name, nothing is optimized and no file is
		// written.
		OptimizeSettings settings = OptimizerProfiles.getProfile(getOptimizeProfile());
		if (settings != null) {
			
			PDFOptimizer m = new PDFOptimizer(reader.getDataSource(), null);
			dialog.setTask(Localizer.AnnotationStrings.getString("Optimize")); //$NON-NLS-1$
			
			m.addPropertyChangeListener(new PropertyChangeListener() {
				int steps = 0;

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// The progress percent counts the steps reported so far (about 20 with every
					// option on), and the event's text is shown as the status.
					dialog.setProgress(Math.min(99, steps++ * 5), evt.getNewValue().toString());		
				}
			});
			
			m.optimize(settings.getOptions(), output.getAbsolutePath());

		}

	}

	/**
	 * Pages past the document's end are skipped without advancing index, so the shown count can
	 * stop short of the set size. An error on one page is shown and the loop goes on to the next
	 * page.
	 */
	private void autoDeskew(PdfDocumentReader reader, final StudioMenuBar owner, Set<Integer> pages, final ProgressDialog dialog)
			throws PDFException {
		int index = 0;
		dialog.setTask(LabelBundle.lookup.getString("AutoDeskew")); //$NON-NLS-1$

		for (Integer ipage : pages) {
			int page = ipage.intValue();
			if (page > reader.getPageCount())
				continue;
			OcrDocument doc = reader.getPage(page - 1);
			
			// Progress is taken before index is incremented, so with 4 pages it shows 0, 25, 50
			// and 75.
			dialog.setProgress((int) (((float) index / (float) pages.size()) * 100.0F));
			index++;
				
			dialog.setStatus(Localizer.AnnotationStrings.getString("Page") + " " + (index) + " " + Localizer.AnnotationStrings.getString("of") + " " + pages.size()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			try {
				// Renders the page at 300 dpi for detection; the detected angle is negated so the
				// rotation undoes the skew, and an angle of exactly 0 leaves the page untouched.
				BufferedImage image = OcrUtils.render(doc, 300);

				double angle = SkewDetector.detectSkew(image);
				angle = -angle;
				if (angle != 0.0) {
					ResizePageOptions resizePageOptions = new ResizePageOptions();
					resizePageOptions.setRotation(angle);
					
					doc.resizePage(resizePageOptions);
				}

			} catch (Throwable ex) {
				MessageDialog.showErrorMessage(owner, ex.getMessage());
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads the OCR library only if it is not already loaded and reuses one TessJNI for all pages.
	 * The loop ends early once the dialog stops running, and the iterator is advanced once per
	 * index so the two stay in step. It returns one line for each page skipped because of
	 * invisible text, or an empty string.
	 */
	private String performOcr(PdfDocumentReader reader, final StudioMenuBar owner, Set<Integer> pages, final ProgressDialog dialog)
			throws OCRException, IOException, PDFException {
		
		if (!OCRBridge.isLoaded()) {
			OCRBridge.initialize(null, OCRBridge.getDefaultPath());
		}

		dialog.setTask("OCR - " + getOcrLang());

		TessJNI jni = new TessJNI();
		
		dialog.setProgress(0, Messages.bundle.getString("StartingOCR")); //$NON-NLS-1$
		
		String pageNotProcessedMessage = "";

		Iterator<Integer> it = pages.iterator();
		for (int index = 0; index < pages.size() && dialog.isRunning(); index++) {

			int page = ((Integer) it.next()).intValue();
				
			// Progress is taken after counting the current page, so with 4 pages it shows 25, 50,
			// 75 and 100.
			dialog.setProgress((index + 1) * 100 / pages.size(), Localizer.AnnotationStrings.getString("Page") + " " + page 
					+ "  ("  + (index + 1) + " " + Localizer.AnnotationStrings.getString("of") + " " + pages.size() +")"); //$NON-NLS-1$ //$NON-NLS-2$
			
			OcrDocument doc = reader.getPage(page - 1);
			
			OcrOptions ocrOpts = new OcrOptions();
			ocrOpts.setDiscardInvText(isDiscardInvText());
			
			// A page is skipped, not failed, when the options disallow invisible text and the page
			// has some.
			if (!ocrOpts.allowsInvisibleText() && doc.hasInvisibleText()) {
				pageNotProcessedMessage += "Page " + page +" contains invisible text... not processed\n";
				continue;
			}
			
			// Recognition runs at 300 dpi; rotateAfterOCR is passed on so applyOcr can rotate the
			// page.
			OcrUtils.applyOcr(doc, jni.performOCR(getOcrLang(), doc, 300, ocrOpts), false, rotateAfterOCR);

		}

		System.out.println(pageNotProcessedMessage);
		
		return pageNotProcessedMessage;
	}

	/**
	 * True when at least one image filter is on, which is the only case where filterImages runs.
	 */
	private boolean needsImageFilter() {
		if (isReduceNoise() || isDespeckle()) {
			return true;
		}

		return false;
	}

	private void filterImages(PdfDocumentReader reader, Set<Integer> pages, final ProgressDialog dialog) throws PDFException,
			IOException {

		dialog.setTask(LabelBundle.lookup.getString("FilterImages")); //$NON-NLS-1$
		
		// Keyed by 0-based page index; when a page has several image entries, only the last one
		// listed is kept.
		Map<Integer, ImageEntry> imageMap = new HashMap<Integer, ImageEntry>();
		
		for (ImageEntry ie : reader.getImages().getAll()) {
			imageMap.put(ie.getPageIndex(), ie);
		}
		
		int index = 0;
		for (Integer ipage : pages) {
			int page = ipage.intValue();
			if (page > reader.getPageCount())
				continue;
			
			int pageIndex = page - 1;
			dialog.setProgress((int) (((float) index / (float) pages.size()) * 100.0F));
			index++;
				
			dialog.setStatus(Localizer.AnnotationStrings.getString("Page") + " " + (index) + " " + Localizer.AnnotationStrings.getString("of") + " " + pages.size()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
			// Pages with no image entry are left as they are.
			ImageEntry ie = imageMap.get(pageIndex);
			if (ie == null) {
				continue; //Not an image
			}
			
			BufferedImage img = ie.getImage();

			if (isReduceNoise()) {
				ReduceNoiseFilter noiseFilter = new ReduceNoiseFilter();
				// Each pass takes the previous pass's output, so a level of 3 filters the image
				// three times.
				for (int i = 0; i < getReduceNoiseLevel(); i++) {
					img = noiseFilter.filter(img, null);
				}
			}

			if (isDespeckle()) {
				DespeckleFilter despeckleFilter = new DespeckleFilter();
				for (int i = 0; i < getDespeckleLevel(); i++) {
					img = despeckleFilter.filter(img, null);
				}
			}


			OcrDocument orig = reader.getPage(pageIndex);

			ImageEncoder encoder = new ImageEncoder(img, (int) ie.getWidth(),
					(int) ie.getHeight(), 4, 0.8f);

			
			//create the new page in the same document and replace the original with it

			OcrDocument newPage = RegistrationResult
					.newPage(reader,
							encoder.getWidthInches() * 72.0,
							encoder.getHeightInches() * 72.0);
			OcrUtils.insertImage(newPage, encoder);
			// The new page copies the old page's rotation, because it replaces the old page rather
			// than editing it.
			newPage.setRotation(orig.getRotation());

			// Removing and then inserting at the same index keeps every other page in its place.
			reader.removePage(pageIndex);

			reader.insertPage(newPage, pageIndex);
			
		}
	}

	public int getReduceNoiseLevel() {
		return reduceNoiseLevel;
	}

	public void setReduceNoiseLevel(int noiseLevel) {
		this.reduceNoiseLevel = noiseLevel;
	}
	
	public int getDespeckleLevel() {
		return despeckleLevel;
	}

	public void setDespeckleLevel(int despeckleLevel) {
		this.despeckleLevel = despeckleLevel;
	}

	public void setRotateAfterOCR(boolean rotateAfterOCR) {
		this.rotateAfterOCR = rotateAfterOCR;
	}

	public boolean isRotateAfterOCR() {
		return rotateAfterOCR;
	}

	public boolean isDiscardInvText() {
		return discardInvText;
	}

	public void setDiscardInvText(boolean discardInvText) {
		this.discardInvText = discardInvText;
	}

	
}
