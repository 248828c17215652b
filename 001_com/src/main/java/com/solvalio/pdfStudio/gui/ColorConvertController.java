/*
 * Drives a colour-conversion dialog for an open PDF. show fills the ICC profile combo with RGB,
 * gray and CMYK groups, preselects a profile and wires the buttons, and the OK button runs
 * convertColors. That method asks for a destination file and gathers the content types, source and
 * destination colours, tolerance, pages and profile from the dialog. It then converts and saves on
 * a background thread behind a progress dialog. After a successful save the document frame points
 * at the new file, and fileName keeps that path for getFileName and getSettings.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.content.ContentType;
import com.solvalio.graphics.icc.ColorProfile;
import com.solvalio.pdf.ui.GroupedComboBox;
import com.solvalio.pdf.ui.CategoryListRenderer.CategoryEntry;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.FileNameUtils;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.common.PageRange;
import com.solvalio.pdf.util.PathUtils;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.viewer.color.ColorConvertSettings;
import com.solvalio.viewer.color.VisualColorSpace;
import com.solvalio.viewer.color.profiles.ProfileLookup;
import com.solvalio.colorconv.PageColorConverter2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.event.WindowAdapter;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.SwingUtilities;

public class ColorConvertController {
	/**
	 * Created once in the constructor and reused by every show call and by close.
	 */
	private ConvertColorsDialog dialog;
	private DocumentFrame document;
	/**
	 * Absolute path of the last chosen destination; stays null until convertColors gets a file
	 * from the save dialog.
	 */
	private String fileName;
	private PageRangeEditor pageRangeSelector;

	/**
	 * Creates a controller around the given document.
	 */
	public ColorConvertController(DocumentFrame document) {
		this.document = document;
		// The dialog is owned by the window that contains the document frame.
		dialog = ConvertColorsDialog.createFor(SwingUtilities.windowForComponent(document));
	}

	/**
	 * Shows the dialog.
	 */
	public void show(List<VisualColorSpace> visualColorSpaces, ColorConvertSettings settings) {
		setupDialog(visualColorSpaces, settings);
		dialog.pack();
		dialog.setLocationRelativeTo(document);
		dialog.setVisible(true);
	}

	/**
	 * Shows the dialog with the colour space of the output preview settings selected.
	 */
	public void show(List<VisualColorSpace> visualColorSpaces, com.solvalio.o.f.OutputPreviewSettings outputPreview) {
		ColorConvertSettings settings = new ColorConvertSettings();
		// The preview colour space is used only when ProfileLookup knows it by name; otherwise the
		// settings keep no profile name and setupDialog falls back to the default profile.
		if (outputPreview != null && ProfileLookup.find(outputPreview.getColorSpaceName()) != null) {
			settings.setProfileName(outputPreview.getColorSpaceName());
		}
		show(visualColorSpaces, settings);
	}

	private void setupDialog(List<VisualColorSpace> visualColorSpaces, ColorConvertSettings settings) {
		// A null settings object is treated like fresh defaults, so the profile selection below
		// still has a name to look up.
		if (settings == null) {
			// default settings
			settings = new ColorConvertSettings();
		}
		// Only the displayed text changes: a fixed vendor prefix is stripped from each label,
		// while the item itself stays the VisualColorSpace.
		dialog.getIccProfileList().setItemRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				String text = getText();
				if (text.startsWith("Example Vendor")) {
					setText(text.replace("Example Vendor ", ""));
				}
				return this;
			}
		});

		fillColorSpaces(visualColorSpaces);

		// ProfileLookup.find turns the stored name into the combo item; a stored name wins over
		// ColorConvertSettings.DEFAULT_PROFILE.
		if (settings.getProfileName() != null) {
			dialog.getIccProfileList().setSelectedItem(ProfileLookup.find(settings.getProfileName()));
		} else {
			dialog.getIccProfileList().setSelectedItem(ProfileLookup.find(ColorConvertSettings.DEFAULT_PROFILE));
		}
		// OK starts the conversion; Cancel only closes the dialog without touching the document.
		dialog.getOkButton().addActionListener((e) -> {
			convertColors();
		});
		dialog.getCancelButton().addActionListener((e) -> {
			dialog.dispose();
		});

		// setRange with empty text and "PageAll" starts the dialog on the whole document.
		pageRangeSelector = new PageRangeEditor(dialog.getPagesPanel(), document.getDocument());
		pageRangeSelector.setRange("", "PageAll"); //$NON-NLS-1$ //$NON-NLS-2$

	}

	/**
	 * Groups are added in the fixed order RGB, gray, CMYK; spaces of any other type returned by
	 * groupByColorSpace are not shown.
	 */
	private void fillColorSpaces(List<VisualColorSpace> visualColorSpaces) {
		GroupedComboBox combo = dialog.getIccProfileList();
		Hashtable<Integer, Vector<VisualColorSpace>> colorSpaces = groupByColorSpace(visualColorSpaces);

		Vector<VisualColorSpace> rgbVisualColorSpaces = new Vector<VisualColorSpace>();
		rgbVisualColorSpaces.addAll(colorSpaces.get(ColorSpace.TYPE_RGB));
		combo.addGroup(
				new CategoryEntry(Localizer.AnnotationStrings.getString("RGBColorSpace"), rgbVisualColorSpaces)); //$NON-NLS-1$

		Vector<VisualColorSpace> grayVisualColorSpaces = new Vector<VisualColorSpace>();
		grayVisualColorSpaces.addAll(colorSpaces.get(ColorSpace.TYPE_GRAY));
		combo.addGroup(
				new CategoryEntry(Localizer.AnnotationStrings.getString("GrayColorSpace"), grayVisualColorSpaces)); //$NON-NLS-1$

		Vector<VisualColorSpace> cmykVisualColorSpaces = new Vector<VisualColorSpace>();
		cmykVisualColorSpaces.addAll(colorSpaces.get(ColorSpace.TYPE_CMYK));
		combo.addGroup(
				new CategoryEntry(Localizer.AnnotationStrings.getString("CMYKColorSpace"), cmykVisualColorSpaces)); //$NON-NLS-1$

	}

	/**
	 * Buckets the spaces by ColorSpace.getType, e.g. two RGB and one CMYK space give a TYPE_RGB
	 * key with two entries and a TYPE_CMYK key with one, then sorts each bucket by
	 * VisualColorSpace's natural order. A type with no spaces gets no key.
	 */
	private Hashtable<Integer, Vector<VisualColorSpace>> groupByColorSpace(List<VisualColorSpace> colorSpaces) {
		Hashtable<Integer, Vector<VisualColorSpace>> colorSpacesByType = new Hashtable<Integer, Vector<VisualColorSpace>>();
		for (VisualColorSpace colorSpace : colorSpaces) {
			Integer type = colorSpace.getColorSpace().getType();
			Vector<VisualColorSpace> colorSpacesSameType;
			if (!colorSpacesByType.containsKey(type)) {
				colorSpacesSameType = new Vector<VisualColorSpace>();
				colorSpacesByType.put(type, colorSpacesSameType);
			} else {
				colorSpacesSameType = colorSpacesByType.get(type);
			}
			colorSpacesSameType.add(colorSpace);
		}

		for (Integer type : colorSpacesByType.keySet()) {
			Collections.sort(colorSpacesByType.get(type));
		}

		return colorSpacesByType;
	}

	public void addCloseListener(WindowAdapter closeListener) {
		dialog.addWindowListener(closeListener);
	}

	public void close() {
		dialog.dispose();
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Only the file name from the last conversion is carried over; every other setting keeps its
	 * default.
	 */
	public ColorConvertSettings getSettings() {
		ColorConvertSettings settings = new ColorConvertSettings();
		settings.setFileName(fileName);
		return settings;
	}

	/**
	 * Reads every dialog value on the calling thread before the worker starts, so the worker only
	 * sees final copies.
	 */
	private void convertColors() {
		PdfDocumentReader doc = document.getDocument();
		final File destFile = FileDialogUtils.chooseFile(dialog,
				PathUtils.addSuffix(doc.getDataSource().getName(), "_colorschanged"), true, //$NON-NLS-1$
						FileDialogUtils.SAVE, FileNameUtils.getPdfFilters(), FileNameUtils.getPdfFilters()[0], "pdf"); //$NON-NLS-1$
		// Cancelling the save dialog returns early, leaving the colour dialog open and fileName
		// unchanged.
		if (destFile == null) {
			return;
		}

		fileName = destFile.getAbsolutePath();
		UsageStats.convertColorsCount++;
		// Clearing all three checkboxes gives an empty set, which is passed to the converter as
		// is.
		final Set<ContentType> types = new HashSet<ContentType>();

		if (dialog.getImageCheckBox().isSelected()) {
			types.add(ContentType.Images);
		}

		if (dialog.getTextCheckBox().isSelected()) {
			types.add(ContentType.Text);
		}

		if (dialog.getVectorCheckBox().isSelected()) {
			types.add(ContentType.VectorGraphics);
		}

		final Color sourceColor = dialog.getSourceColorPicker().getColor();

		float tolerance = 0;
		// The spinner holds a percentage: 25 becomes a tolerance of 0.25; a non-numeric value
		// leaves the tolerance at 0.
		Object spinnerVal = dialog.getToleranceSpinner().getValue();

		if (spinnerVal instanceof Number) {
			tolerance = ((Number) spinnerVal).floatValue() / 100f;
		}

		Object selPages = dialog.getPagesPanel().getRangeCombo().getSelectedItem();
		String pageMode = ColorUtil.asString(selPages);

		// The page mode from the range combo and the parsed range text are resolved to a set of
		// page numbers by PageRangeEditor.pagesFor.
		final Set<Integer> pages = PageRangeEditor.pagesFor(doc, pageMode,
				PageRange.parse(dialog.getPagesPanel().getRangeField().getText()), 0);

		// A final copy is needed because the anonymous thread below can only capture effectively
		// final locals.
		final float ftol = tolerance;

		final Color destColor = dialog.getDestinationColorPicker().getColor();

		VisualColorSpace colorSpaceSettings = (VisualColorSpace) dialog.getIccProfileList().getSelectedItem();
		
		ColorSpace destColorSpace = colorSpaceSettings.getColorSpace();

		// The converter is built from an ICC profile, so only ICC-based spaces are converted; for
		// any other space the method just closes the dialog.
		if (destColorSpace instanceof ICC_ColorSpace) {

			final ICC_ColorSpace icc = (ICC_ColorSpace) destColorSpace;

			final ColorProfile profile = new ColorProfile(icc.getProfile());

			final ProgressDialog progress = ProgressDialog.create(dialog, LabelBundle.lookup.getString("ConvertColors")); //$NON-NLS-1$

			// With the cancel button hidden, the progress dialog offers no way to stop the
			// conversion.
			progress.getCancelButton().setVisible(false);
			dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			progress.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			Thread th = new Thread() {
				public void run() {

					progress.setVisible(true);
					try {

						PageColorConverter2 cvtr = new PageColorConverter2(profile, progress, types, destColor,
								sourceColor, ftol, pages);

						// convert works on the open document object, which is then written to the
						// destination file.
						cvtr.convert(doc);

						try (FileOutputStream out = new FileOutputStream(destFile)) {
							doc.save(out);
						}

						// The frame now refers to the saved copy, and clearing the modified flag
						// records that its contents match that file.
						document.setModified(false);
						document.setFilePath(destFile.getAbsolutePath());
										
					} catch (Exception ex) {
						MessageDialog.showErrorWithException(dialog, LabelBundle.lookup.getString("ConvertColors"), //$NON-NLS-1$
								ex.getMessage(), ex);
						return;
					} finally {
						// Runs on success and failure alike, so the progress dialog always goes
						// away.
						progress.dispose();
					}
				}
			};

			th.start();

		}

		// Disposal happens right after the worker starts, without waiting for it, so conversion
		// and save finish after the dialog has closed.
		dialog.dispose();
	}
}
