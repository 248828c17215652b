/*
 * Shows a modal dialog that is filled from the application settings in its constructor and opened
 * at most once, by the first call to getSettings or getScanner. OK runs accept, which builds a
 * ScanOptions from the controls, keeps it with the chosen scanner in the fields those getters
 * return, writes part of the choices back to the settings and closes the dialog; Cancel clears
 * both fields and closes. Because the dialog is modal, setVisible blocks until a button disposes
 * it, so the getters return only after the user has answered.
 */
package com.solvalio.pdfStudio.scan;

import com.solvalio.document.graphics.OcrLanguage;
import com.solvalio.document.graphics.OcrLanguages;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.gui.StudioMenuBar;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.LabelBundle;

import eu.gnome.morena.Device;
import eu.gnome.morena.Scanner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * Asks, before a scan, which scanner to use and the scan options: where the pages go, their size,
 * how their images are stored, whether they are made grey, whether more pages follow, and for
 * several documents how many pages each gets and where they are written. The choices are kept in
 * the settings for the next scan.
 */
public class ScanSetupDialog extends BaseDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * The entries are both the visible text and the values copied into ScanOptions and the
	 * settings, so renaming one changes what is stored and which stored values still match.
	 */
	private static final String[] DESTINATIONS = { "End of document", "Current Page", "Beginning of document", "New Document", "Interleave", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"Reverse Interleave", "Multiple Documents" }; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String[] PAGE_SIZES = { "Size to Image", "Same As Document" }; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String[] COMPRESSIONS = { "JPEG", "FLATE", "JBIG2 (B/W)" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final String[] CONTINUE_MODES = { "None", "AskUser", "AutomaticallyAfter" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private final StudioApp host;
	private final StudioMenuBar owner;
	private final JComboBox<Object> scannerCombo;
	private final JComboBox<String> destinationCombo = new JComboBox<String>(DESTINATIONS);
	private final JComboBox<String> pageSizeCombo = new JComboBox<String>(PAGE_SIZES);
	private final JComboBox<String> compressionCombo = new JComboBox<String>(COMPRESSIONS);
	private final JSpinner qualitySpinner = new JSpinner(new SpinnerNumberModel(80, 5, 100, 5));
	private final JCheckBox grayscaleBox = new JCheckBox(LabelBundle.lookup.getString("GrayColorSpace")); //$NON-NLS-1$
	private final JComboBox<String> continueCombo = new JComboBox<String>(CONTINUE_MODES);
	private final JSpinner splitSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
	private final JTextField outputField = new JTextField(20);
	private final JCheckBox ocrBox = new JCheckBox("OCR"); //$NON-NLS-1$
	private final JComboBox<Object> ocrLanguageCombo = new JComboBox<Object>();

	/**
	 * Set when the dialog is first shown, so a second getter call returns the stored answer
	 * without showing it again.
	 */
	private boolean shown;
	/**
	 * Null until OK is accepted, and set back to null by Cancel.
	 */
	private ScanOptions settings;
	private Scanner scanner;

	public ScanSetupDialog(StudioMenuBar owner, StudioApp host, List<Device> devices) {
		super(owner);
		this.owner = owner;
		this.host = host;
		setModal(true);
		setTitle(LabelBundle.lookup.getString("Scan")); //$NON-NLS-1$

		scannerCombo = new JComboBox<Object>(new Vector<Object>(devices));
		AppSettings prefs = host.settings();
		for (Device device : devices) {
			// The loop does not stop at a match, so if several devices match the stored name the
			// last one stays selected; with none, the combo keeps its first device.
			if (ColorUtil.isEqual(device.toString(), prefs.getScannerName())) {
				scannerCombo.setSelectedItem(device);
			}
		}
		// A non-editable combo ignores an item it does not hold, so a stored value that matches no
		// entry leaves the first entry selected.
		destinationCombo.setSelectedItem(prefs.getScanLocation());
		pageSizeCombo.setSelectedItem(prefs.getScanPageSize());
		compressionCombo.setSelectedItem(prefs.getScanCompression());
		// Clamped into the spinner's 5 to 100 range: a stored 0 becomes 5 and 120 becomes 100.
		qualitySpinner.setValue(Integer.valueOf(Math.max(5, Math.min(100, prefs.getScanQuality()))));
		// An empty or unset output folder falls back to the user's home folder; either way Scan is
		// appended, so the field holds a file path such as home/Scan rather than a folder.
		outputField.setText(new File(ColorUtil.isEmpty(prefs.getScanOutputFolder()) ? System.getProperty("user.home") : prefs.getScanOutputFolder(), //$NON-NLS-1$
				"Scan").getAbsolutePath()); //$NON-NLS-1$
		OcrLanguages.fillInstalled(ocrLanguageCombo);
		ocrLanguageCombo.setSelectedItem(new OcrLanguage(prefs.getOcrLanguage(), prefs.getOcrLanguage()));
		// OCR starts checked only when enabled in the settings and at least one installed language
		// was listed.
		ocrBox.setSelected(prefs.isOcrEnabled() && ocrLanguageCombo.getItemCount() > 0);

		setContentPane(createContentPane(prefs.isAdvancedScanEnabled()));
		pack();
		setLocationRelativeTo(owner);
	}

	private JPanel createContentPane(boolean advanced) {
		JPanel panel = new JPanel(new MigLayout("ins 10, hidemode 3", "[right][grow]")); //$NON-NLS-1$ //$NON-NLS-2$
		panel.add(new JLabel(LabelBundle.lookup.getString("Scan") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		panel.add(scannerCombo, "growx, wrap"); //$NON-NLS-1$
		panel.add(new JLabel(LabelBundle.lookup.getString("Location") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		panel.add(destinationCombo, "wrap"); //$NON-NLS-1$
		panel.add(new JLabel(LabelBundle.lookup.getString("PageSize") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		panel.add(pageSizeCombo, "wrap"); //$NON-NLS-1$
		panel.add(new JLabel(LabelBundle.lookup.getString("Compression") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		panel.add(compressionCombo, "split 3"); //$NON-NLS-1$
		panel.add(new JLabel(LabelBundle.lookup.getString("Quality") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		panel.add(qualitySpinner, "wrap"); //$NON-NLS-1$
		panel.add(grayscaleBox, "skip 1, wrap"); //$NON-NLS-1$
		panel.add(new JLabel(LabelBundle.lookup.getString("ScanAnotherPage") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		panel.add(continueCombo, "wrap"); //$NON-NLS-1$
		panel.add(new JLabel(LabelBundle.lookup.getString("PagesPerPDF") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		panel.add(splitSpinner, "wrap"); //$NON-NLS-1$
		panel.add(new JLabel(LabelBundle.lookup.getString("SaveFilesTo") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		panel.add(outputField, "growx, wrap"); //$NON-NLS-1$
		// Without the advanced option the OCR controls are left out of the layout, but accept
		// still reads them, so the OCR choice from the settings carries into the options.
		if (advanced) {
			panel.add(ocrBox, "skip 1, split 2"); //$NON-NLS-1$
			panel.add(ocrLanguageCombo, "wrap"); //$NON-NLS-1$
		}

		JButton okButton = new JButton(Localizer.bundle.getString("OK")); //$NON-NLS-1$
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accept();
			}
		});
		JButton cancelButton = new JButton(Localizer.bundle.getString("Cancel")); //$NON-NLS-1$
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clearing both fields makes the getters report the cancel as null.
				settings = null;
				scanner = null;
				dispose();
			}
		});
		ButtonBar buttonBar = ButtonBar.create();
		buttonBar.addButton(okButton, "tag ok"); //$NON-NLS-1$
		buttonBar.addButton(cancelButton, "tag cancel"); //$NON-NLS-1$
		panel.add(buttonBar, "span, growx"); //$NON-NLS-1$
		getRootPane().setDefaultButton(okButton);
		return panel;
	}

	/**
	 * Sets the path the files of a multiple-documents scan are named after.
	 */
	public void setOutputPath(String path) {
		outputField.setText(path);
	}

	private void accept() {
		Object selected = scannerCombo.getSelectedItem();
		// With no scanner selected, for example when no devices were found, OK returns without
		// closing, so the dialog stays open.
		if (!(selected instanceof Scanner)) {
			return;
		}
		scanner = (Scanner) selected;

		ScanOptions options = new ScanOptions();
		options.destination = (String) destinationCombo.getSelectedItem();
		options.location = options.destination;
		// Zero when no document is open or the open view holds no document.
		options.pageTotal = owner.getActiveDocument() != null && owner.getActiveDocument().getDocument() != null
				? owner.getActiveDocument().getDocument().getPageCount() : 0;
		options.pageSize = (String) pageSizeCombo.getSelectedItem();
		options.compression = (String) compressionCombo.getSelectedItem();
		// The percent becomes a fraction: 80 gives 0.8f; the settings keep the percent, below.
		options.quality = ((Number) qualitySpinner.getValue()).intValue() / 100f;
		options.grayscale = grayscaleBox.isSelected();
		options.continueMode = (String) continueCombo.getSelectedItem();
		options.splitCount = ((Number) splitSpinner.getValue()).intValue();
		options.outputBase = outputField.getText();
		// OCR is on only when checked and a language is selected; the language code is set only
		// for an OcrLanguage item, otherwise it keeps its ScanOptions default.
		options.ocrEnabled = ocrBox.isSelected() && ocrLanguageCombo.getSelectedItem() != null;
		if (ocrLanguageCombo.getSelectedItem() instanceof OcrLanguage) {
			options.ocrLanguage = ((OcrLanguage) ocrLanguageCombo.getSelectedItem()).getCode();
		}
		settings = options;

		AppSettings prefs = host.settings();
		// Only the scanner, location, page size, compression, quality and OCR flag are written
		// back; gray, continue mode, pages per PDF and output path are not.
		prefs.setDefaultScanSource(scanner.toString());
		prefs.setScanLocation(options.destination);
		prefs.setScanPageSize(options.pageSize);
		prefs.setScanCompression(options.compression);
		prefs.setScanQuality(((Number) qualitySpinner.getValue()).intValue());
		prefs.setOcrEnabled(options.ocrEnabled);
		dispose();
	}

	private void showOnce() {
		// setVisible blocks until accept or Cancel disposes the modal dialog, so the fields are
		// settled when showOnce returns.
		if (!shown) {
			shown = true;
			setVisible(true);
		}
	}

	/**
	 * @return the options chosen, or null when the dialog was cancelled; the dialog is shown
	 *         first when it has not been.
	 */
	public ScanOptions getSettings() {
		showOnce();
		return settings;
	}

	/**
	 * @return the scanner chosen, or null when the dialog was cancelled.
	 */
	public Scanner getScanner() {
		showOnce();
		return scanner;
	}
}
