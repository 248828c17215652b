/*
 * Supplies the options area of an SVG batch export dialog by overriding ExportDialog's
 * createOptionsPanel with a customised PageRangePanel. Its getPanel override arranges the choice
 * of one SVG per document or one per page, the page-border and image-compression boxes, the JPG
 * quality slider with help, and the range combo, field and help text that PageRangePanel provides.
 * Every control is built on first access and cached, so the public getters return the same
 * instances placed in the layout.
 */
package com.solvalio.pdfStudio.gui;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdf.ui.QualitySlider;
import com.solvalio.pdfStudio.util.LabelBundle;

public class SvgBatchPanel extends ExportDialog {
	private JPanel optionsPanel;
	private JRadioButton singleSvgRadio;
	private JRadioButton separateSvgRadio;
	private PageRangePanel svgOptionsPanel;
	private JCheckBox compressImagesBox;
	private JCheckBox pageBorderBox;
	private QualitySlider jpgQualitySlider;
	private PopupLabel jpgQualityHelp;

	public SvgBatchPanel(StudioApp app, StudioMenuBar menuBar) {
		super(app, menuBar);
	}
	
	@Override
	public String getTitleText() {
		return LabelBundle.lookup.getString("SVGBatch");
	}
	
	@Override
	protected JPanel createOptionsPanel() {
		// Cached, so repeated calls return one panel rather than building the layout again.
		if (optionsPanel == null) {
			optionsPanel = new JPanel(new MigLayout("fillx"));
			optionsPanel.add(getSvgOptionsPanel(), "wrap");
		}
		return optionsPanel;
	}

	
	public QualitySlider getJpgQualitySlider() {
		if (jpgQualitySlider == null) {
			jpgQualitySlider = new QualitySlider();
			// Starts disabled, and no code in this class enables it.
			jpgQualitySlider.setEnabled(false);
		}
		return jpgQualitySlider;
	}
	
	public JRadioButton getSingleSvgRadio() {
		if (singleSvgRadio == null) {
			singleSvgRadio = new JRadioButton(LabelBundle.lookup.getString("SingleSVGPerDocument"));
		}
		return singleSvgRadio;
	}
	
	public JRadioButton getSeparateSvgRadio() {
		if (separateSvgRadio == null) {
			separateSvgRadio = new JRadioButton("SVG: " + LabelBundle.lookup.getString("SeparateSVGPerPage"));
		}
		return separateSvgRadio;
	}
	
	public PageRangePanel getSvgOptionsPanel() {
		if (svgOptionsPanel == null) {
			svgOptionsPanel = new PageRangePanel(null) {
				@Override
				public JPanel getPanel(String title) {
					// panel is PageRangePanel's own field; building only while it is null means
					// every call returns the same layout.
					if (panel == null) {
						// Three columns with a 120-pixel gap before the third, so the check boxes
						// and quality controls sit apart from the radios.
						panel = new JPanel(new MigLayout("hidemode 3, fillx", "[][]120[]"));
						panel.add(new JLabel(LabelBundle.lookup.getString("ConvertTo") + ":"));
						panel.add(getSingleSvgRadio());
						panel.add(getPageBorderBox(), "wrap");
						panel.add(getSeparateSvgRadio(), "skip 1");
						panel.add(getCompressImagesBox(), "wrap");
						// The group makes the radios mutually exclusive; nothing is selected here,
						// so neither starts selected unless a caller picks one.
						ButtonGroup grp = new ButtonGroup();
						grp.add(getSingleSvgRadio());
						grp.add(getSeparateSvgRadio());

						panel.add(new JLabel(Localizer.AnnotationStrings.getString("Subset") + ":"));
						panel.add(getRangeCombo(), "growx");
						// "split" places the label, slider and help popup in one cell of the third
						// column, and "wrap 0" ends the row with no gap, so the pages row sits
						// right below.
						panel.add(new JLabel(Messages.getString("JPGQuality") + ':'), "gaptop rel, aligny top, split");
						panel.add(getJpgQualitySlider(), "growx");
						panel.add(getJpgQualityHelp(), "aligny top, wrap 0");

						panel.add(getPagesLabel(), "gaptop 0");
						// Range field and help text share one cell through "split".
						panel.add(getRangeField(), "gaptop 0, growx, split");
						panel.add(getHelpText(), "gaptop 0");
					}
					
					return panel;
				}
			};
		}
		return svgOptionsPanel;
	}
	
	public JCheckBox getCompressImagesBox() {
		if (compressImagesBox == null) {
			compressImagesBox = new JCheckBox(LabelBundle.lookup.getString("CompressImages"));
		}
		return compressImagesBox;
	}

	public JCheckBox getPageBorderBox() {
		if (pageBorderBox == null) {
			pageBorderBox = new JCheckBox(LabelBundle.lookup.getString("PageBorder"));
		}
		return pageBorderBox;
	}
	
	private PopupLabel getJpgQualityHelp() {
		if (jpgQualityHelp == null) {
			jpgQualityHelp = new PopupLabel(Messages.getString("JPGQualityHelp"));
		}
		return jpgQualityHelp;
	}
}
