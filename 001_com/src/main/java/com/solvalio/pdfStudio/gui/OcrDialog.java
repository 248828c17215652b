/*
 * Builds a Swing dialog that asks how to run OCR on a PDF: which pages, which recognition language
 * and which page preparation steps. The parent-only constructor lays out every section through
 * lazy getters, each of which creates its widget on the first call and returns that same widget
 * afterwards. The settings constructor then hides the mode and optimizer sections, fills the
 * widgets from the OCR and application settings, and wires Apply and Close. Apply copies the
 * widget values back into the settings object and sets the result to 0, so callers read showModal
 * or getResult, then getSelectedPages, once the dialog has closed.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.ocr.OcrSettings;
import com.solvalio.pdfStudio.optimize.OptimizeSettings;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.LabelBundle;

import net.miginfocom.swing.MigLayout;

/**
 * Built with only a parent, the dialog only builds and lays out its components. It adds no
 * listeners and fills neither combo box, so callers reach each widget through its public getter.
 * Built with the OCR settings and a document, it asks the pages and options of one OCR run.
 */
public class OcrDialog extends BaseDialog  {
	private JPanel mainPanel;
	private BannerPanel modePanel;
	private PageRangePanel pagesPanel;
	private JPanel ocrPanel;
	private JCheckBox performOcrBox;
	private JComboBox languageBox;
	private JButton downloadButton;
	private JLabel secondaryLanguageLabel;
	private JLabel statusLabel;
	private JPanel optimizePanel;
	private JCheckBox optimizeBox;
	private JComboBox<OptimizeSettings> optimizerBox;
	private JButton addButton;
	private JButton editButton;
	private JPanel optionsPanel;
	private JCheckBox deskewBox;
	private JButton applyButton;
	private JButton closeButton;
	private JCheckBox despeckleBox;
	private JCheckBox reduceNoiseBox;
	private PopupLabel despeckleHelp;
	private PopupLabel reduceNoiseHelp;
	private JSpinner levelSpinner;
	private JSpinner secondLevelSpinner;
	private JCheckBox rotatePageBox;
	private JCheckBox discardTextBox;
	/**
	 * Stays -1 unless the Apply listener sets it to 0; Close and the window's own close leave it
	 * at -1.
	 */
	private int result = -1;
	/**
	 * Set only by the settings constructor, so getSelectedPages throws a NullPointerException on a
	 * dialog built with the parent alone.
	 */
	private PageRangeEditor pageRangeEditor;
	private PdfDocumentReader document;

	public OcrDialog(Window parent) {
		super(parent);
		
		// Building the main panel here runs every section getter once, so all widgets exist before
		// any caller's getter call or listener wiring.
		setContentPane(getMainPanel());
	}

	/**
	 * Asks the pages, the language and the page preparation of an OCR run on the document, and
	 * stores them in the settings when Apply is pressed; the optimizer section is left out. A modal
	 * dialog is shown at once, otherwise showModal shows it.
	 * 
	 * @param currentPage the page, from 1, that the current page choice means.
	 */
	public OcrDialog(Window parent, AppSettings options, boolean modal, final OcrSettings settings, PdfDocumentReader doc, int currentPage) {
		this(parent);
		document = doc;
		// The dialog is made modal whatever the modal argument says; that argument only decides
		// whether the dialog is shown before the constructor returns.
		setModal(true);
		setTitle(LabelBundle.lookup.getString("OCRBatch")); //$NON-NLS-1$
		// The main panel uses hidemode 3, so these hidden sections take no space and the packed
		// dialog shrinks to the visible ones.
		getModePanel().setVisible(false);
		getOptimizePanel().setVisible(false);

		// The editor takes over the pages panel's combo box and field; currentPage is the page the
		// editor's current-page choice stands for.
		pageRangeEditor = new PageRangeEditor(getPagesPanel(), doc, null, currentPage);
		// A null saved text becomes an empty field and a null saved range becomes the all-pages
		// choice, so a first run starts with every page.
		pageRangeEditor.setRange(settings.getPageRangeText() != null ? settings.getPageRangeText() : "", //$NON-NLS-1$
				settings.getPageRange() != null ? settings.getPageRange() : PageRangeEditor.ALL_COMMAND);

		getPerformOcrBox().setSelected(true);
		// The language box gets exactly one item: the saved OCR language if set, else the
		// application's default OCR language. That item is what Apply reads back.
		getLanguageBox().addItem(settings.getLanguage() != null ? settings.getLanguage() : options.getOcrLanguage());
		getDeskewBox().setSelected(settings.getOptions().isDeskew());
		getRotatePageBox().setSelected(settings.getOptions().isAutoRotate());
		getDiscardTextBox().setSelected(settings.getOptions().isDiscardInvisible());

		getApplyButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Copies each widget into the settings in place; the caller's OcrSettings object
				// is what carries the choices out of the dialog.
				settings.setLanguage((String) getLanguageBox().getSelectedItem());
				settings.setPageRange((String) getPagesPanel().getRangeCombo().getSelectedItem());
				settings.setPageRangeText(getPagesPanel().getRangeField().getText());
				settings.getOptions().setDeskew(getDeskewBox().isSelected());
				settings.getOptions().setAutoRotate(getRotatePageBox().isSelected());
				settings.getOptions().setDiscardInvisible(getDiscardTextBox().isSelected());
				// The result is set before dispose so a caller blocked in a modal setVisible sees
				// 0 as soon as that call returns.
				result = 0;
				dispose();
			}
		});
		getCloseButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Disposes without touching the settings or the result, so the result stays -1.
				dispose();
			}
		});

		// Packing first gives the dialog its final size, which setLocationRelativeTo needs to
		// center it over the parent.
		pack();
		setLocationRelativeTo(parent);
		// With modal true, setVisible blocks here until Apply or Close disposes the dialog, so the
		// constructor returns only after the user has answered.
		if (modal) {
			setVisible(true);
		}
	}

	/**
	 * Shows the dialog until it is closed.
	 * 
	 * @return 0 when Apply was pressed.
	 */
	public int showModal() {
		// Blocks until dispose, because the settings constructor made the dialog modal; the result
		// then tells Apply (0) from any other close (-1).
		setVisible(true);
		return result;
	}

	/**
	 * @return 0 when Apply was pressed, -1 when the dialog was closed otherwise.
	 */
	public int getResult() {
		return result;
	}

	/**
	 * @return the pages, from 1, to recognize.
	 */
	public Set<Integer> getSelectedPages() {
		// Turns the range choice and typed text into page numbers against the stored document.
		return pageRangeEditor.selectedPages(document);
	}

	private JPanel getMainPanel() {
		if (mainPanel == null) {
			// fill lets each section stretch with the dialog; hidemode 3 removes hidden sections
			// from the layout altogether.
			mainPanel = new JPanel(new MigLayout("fill, hidemode 3"));

			mainPanel.add(getModePanel(), "grow, wrap");
			mainPanel.add(getPagesPanel(), "grow, wrap");
			mainPanel.add(getOcrPanel(), "grow, wrap");
			mainPanel.add(getOptimizePanel(), "grow, wrap");
			mainPanel.add(getOptionsPanel(), "grow, wrap");

			// split 2 puts Apply and Close in one right-aligned cell, so the buttons sit side by
			// side under the sections.
			mainPanel.add(getApplyButton(), "split 2, align right");
			mainPanel.add(getCloseButton(), "align right");
		}

		return mainPanel;
	}

	public BannerPanel getModePanel() {
		if (modePanel == null) {
			modePanel = new BannerPanel();
		}
		return modePanel;
	}

	public PageRangePanel getPagesPanel() {
		if (pagesPanel == null) {
			pagesPanel = new PageRangePanel(Localizer.AnnotationStrings.getString("Pages"));
		}

		return pagesPanel;
	}

	private JPanel getOcrPanel() {
		if (ocrPanel == null) {
			ocrPanel = new JPanel(new MigLayout("fill, hidemode 3"));
			ocrPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("OCROptions")));

			ocrPanel.add(getPerformOcrBox(), "wrap");
			// split 3 puts the label, the language box and the download button in one cell.
			ocrPanel.add(new JLabel(Messages.getString("Language") + ":"), "split 3");
			// The trailing ! fixes the width at 200 theme-scaled pixels, so the box does not
			// resize with its content.
			ocrPanel.add(getLanguageBox(), "w " + ThemeSettings.scale(200) + "!");
			
			ocrPanel.add(getDownloadButton(), "hidemode 2, wrap");
			// The button is hidden on a restricted platform; its own hidemode 2 keeps it in the
			// cell with zero size and no gaps.
			getDownloadButton().setVisible(!Platform.isRestricted());
			
			ocrPanel.add(getSecondaryLanguageLabel(), "split");
			ocrPanel.add(getStatusLabel(), "wrap");
			ocrPanel.add(getRotatePageBox(), "wrap");
			ocrPanel.add(getDiscardTextBox());
		}
		return ocrPanel;
	}

	public JCheckBox getPerformOcrBox() {
		if (performOcrBox == null) {
			performOcrBox = new JCheckBox(LabelBundle.lookup.getString("PerformOCR"));
		}
		return performOcrBox;
	}

	public JComboBox getLanguageBox() {
		if (languageBox == null) {
			languageBox = new JComboBox();
		}

		return languageBox;
	}

	public JButton getDownloadButton() {
		if (downloadButton == null) {
			downloadButton = new JButton(LabelBundle.lookup.getString("Download"));
			downloadButton.setToolTipText(LabelBundle.lookup.getString("SelectAddlLangToDownload"));
		}

		return downloadButton;
	}

	public JLabel getStatusLabel() {
		if (statusLabel == null) {
			statusLabel = new JLabel();
		}

		return statusLabel;
	}

	public JLabel getSecondaryLanguageLabel() {
		if (secondaryLanguageLabel == null) {
			secondaryLanguageLabel = new JLabel(LabelBundle.lookup.getString("SecondaryLanguage") + ":");
		}

		return secondaryLanguageLabel;
	}

	protected JPanel getOptimizePanel() {
		if (optimizePanel == null) {
			optimizePanel = new JPanel(new MigLayout());
			optimizePanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("SelectOptimizerSettings")));

			optimizePanel.add(getOptimizeBox(), "span 3, wrap");

			// This section is hidden by the settings constructor, so its widgets are only reached
			// through their public getters.
			optimizePanel.add(getOptimizerBox(), "w 150");
			optimizePanel.add(getAddButton());
			optimizePanel.add(getEditButton());
		}

		return optimizePanel;
	}

	public JCheckBox getOptimizeBox() {
		if (optimizeBox == null) {
			optimizeBox = new JCheckBox(LabelBundle.lookup.getString("OptimizeDocument"));
		}

		return optimizeBox;
	}

	public JComboBox<OptimizeSettings> getOptimizerBox() {
		if (optimizerBox == null) {
			optimizerBox = new JComboBox<OptimizeSettings>();

		}

		return optimizerBox;
	}

	public JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton(Messages.getString("Add"));
		}

		return addButton;
	}

	public JButton getEditButton() {
		if (editButton == null) {
			editButton = new JButton(Messages.getString("Edit"));
		}

		return editButton;
	}

	private JPanel getOptionsPanel() {
		if (optionsPanel == null) {
			optionsPanel = new JPanel(new MigLayout("fill"));
			optionsPanel.setBorder(BorderFactory.createTitledBorder(Localizer.AnnotationStrings.getString("Options")));

			optionsPanel.add(getDeskewBox(), "grow, wrap");
			optionsPanel.add(getReduceNoiseBox(), "");
			optionsPanel.add(new JLabel(LabelBundle.lookup.getString("Level") + ":"));
			optionsPanel.add(getLevelSpinner());
			optionsPanel.add(getReduceNoiseHelp(), "pushx, wrap");

			optionsPanel.add(getDespeckleBox(), "");
			optionsPanel.add((new JLabel(LabelBundle.lookup.getString("Level") + ":")));
			optionsPanel.add(getSecondLevelSpinner());
			optionsPanel.add(getDespeckleHelp(), "pushx, wrap");
		}

		return optionsPanel;
	}

	public JCheckBox getDeskewBox() {
		if (deskewBox == null) {
			deskewBox = new JCheckBox(LabelBundle.lookup.getString("Deskew"));
		}

		return deskewBox;
	}

	public JCheckBox getReduceNoiseBox() {
		if (reduceNoiseBox == null) {
			reduceNoiseBox = new JCheckBox(LabelBundle.lookup.getString("ReduceNoise"));
		}

		return reduceNoiseBox;
	}

	public JCheckBox getDespeckleBox() {
		if (despeckleBox == null) {
			despeckleBox = new JCheckBox(LabelBundle.lookup.getString("Despeckle"));
		}

		return despeckleBox;
	}

	public JButton getApplyButton() {
		if (applyButton == null) {
			applyButton = new JButton(LabelBundle.lookup.getString("Apply"));
		}

		return applyButton;
	}

	public JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton(Localizer.AnnotationStrings.getString("Close"));
		}

		return closeButton;
	}

	private PopupLabel getDespeckleHelp() {
		if (despeckleHelp == null) {
			despeckleHelp = new PopupLabel(LabelBundle.lookup.getString("DespeckleHelp"));
		}

		return despeckleHelp;
	}

	private PopupLabel getReduceNoiseHelp() {
		if (reduceNoiseHelp == null) {
			reduceNoiseHelp = new PopupLabel(LabelBundle.lookup.getString("ReduceNoiseHelp"));
		}

		return reduceNoiseHelp;
	}

	public JSpinner getLevelSpinner() {
		if (levelSpinner == null) {
			// Starts at 1 and allows whole steps from 1 to 5; the despeckle spinner below uses the
			// same model.
			levelSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 5, 1));
		}

		return levelSpinner;
	}

	public JSpinner getSecondLevelSpinner() {
		if (secondLevelSpinner == null) {
			secondLevelSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 5, 1));
		}

		return secondLevelSpinner;
	}

	public JCheckBox getRotatePageBox() {
		if (rotatePageBox == null) {
			rotatePageBox = new JCheckBox(Messages.getString("RotatePage"));
		}

		return rotatePageBox;
	}

	public JCheckBox getDiscardTextBox() {
		if (discardTextBox == null) {
			discardTextBox = new JCheckBox(LabelBundle.lookup.getString("DiscardInvisibleText"));
		}

		return discardTextBox;
	}
}
