/*
 * Builds the Swing form of an image options dialog on top of ImageDialogBase, laid out with
 * MigLayout. The form covers image source, size, transparency, compression and quality, plus an
 * option to turn white areas transparent and a preview area. Each control is created lazily by its
 * getter and cached in a field, so the layout code and outside callers get the same instance. The
 * class attaches no listeners of its own: callers use the public getters to read values and wire
 * behaviour. Both constructors install the content panel right after the base constructor runs.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.HintTextField;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdf.ui.QualitySlider;
import com.solvalio.pdfStudio.util.LabelBundle;

import net.miginfocom.swing.MigLayout;

public class ImageOptionsDialog extends ImageDialogBase {

	private JPanel panel;
	private HintTextField fileField;
	private JButton browseButton;

	private JCheckBox convertWhiteCheckBox;
	private JLabel toleranceLabel;
	private JSpinner toleranceSpinner;
	private PopupLabel helpLabel;
	private JScrollPane previewScroll;
	private JLabel previewLabel;
	private JSpinner scaleSpinner;
	private JSpinner transparencySpinner;
	private JLabel scaleSpacer;

	private JComboBox compressionCombo;
	private JLabel qualityLabel;
	private QualitySlider qualitySlider;
	
	public ImageOptionsDialog(JFrame parent) {
		super(parent);

		setContentPane(buildContentPanel());
	}

	public ImageOptionsDialog(Dialog parent) {
		super(parent);

		setContentPane(buildContentPanel());
	}

	/**
	 * Picks the constructor that matches the owner's type. Any other window, including null
	 * (instanceof is false for null), yields a dialog with no frame owner.
	 */
	public static ImageOptionsDialog forWindow(Window parent) {
		if (parent instanceof JFrame) {
			return new ImageOptionsDialog((JFrame) parent);
		} else if (parent instanceof Dialog) {
			return new ImageOptionsDialog((Dialog) parent);
		} else {
			return new ImageOptionsDialog((JFrame) null);
		}
	}

	/**
	 * Builds the layout only on the first call and returns the cached panel after that. The column
	 * constraints make each row two right-aligned label and field pairs with 10-pixel gaps. With
	 * hidemode 3, hidden components take no space in the layout.
	 */
	private JPanel buildContentPanel() {
		if (panel == null) {
			panel = new JPanel(new MigLayout("fill, hidemode 3", "[right]10[][right]10[]")); //$NON-NLS-1$ //$NON-NLS-2$

			panel.add(new JLabel(LabelBundle.PropertyStrings.getString("Category")+":")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Size group 1 holds the category combo and the name field, so they get the same
			// width.
			panel.add(getCategoryCombo(), "split 2, sg 1"); //$NON-NLS-1$
			panel.add(getCategoryButton(), "wrap"); //$NON-NLS-1$

			panel.add(new JLabel(Localizer.AnnotationStrings.getString("Name")+":"), null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			panel.add(getNameField(), "split 2, sg 1"); //$NON-NLS-1$
			panel.add(getNameButton(), "wrap"); //$NON-NLS-1$

			panel.add(new JLabel(Localizer.AnnotationStrings.getString("File")+":"), null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			panel.add(getFileField(), "split2, growx"); //$NON-NLS-1$
			panel.add(getBrowseButton(), "wrap"); //$NON-NLS-1$

			panel.add(new JLabel(Localizer.AnnotationStrings.getString("Scale")+":")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// split 3 keeps the spinner, the percent sign and the spacer in one cell.
			panel.add(getScaleSpinner(), "split 3"); //$NON-NLS-1$
			panel.add(new JLabel("%"), "gapright 10"); //$NON-NLS-1$ //$NON-NLS-2$
			// The empty spacer label grows to take up the rest of the scale row.
			panel.add(getScaleSpacer(), "growx, wrap"); //$NON-NLS-1$

			panel.add(new JLabel(Messages.getString("Transparency") + ":")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			panel.add(getTransparencySpinner(), "split 2"); ////$NON-NLS-1$
			panel.add(new JLabel("%"), "wrap"); //$NON-NLS-1$ //$NON-NLS-2$

			// The option label and field come from the base class and fill one ordinary label and
			// field row.
			panel.add(getOptionLabel());
			panel.add(getOptionField(), "wrap"); //$NON-NLS-1$

			panel.add(new JLabel(Messages.getString("Compression") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			panel.add(getCompressionCombo(), "wrap"); //$NON-NLS-1$
			
			panel.add(getQualityLabel());
			panel.add(getQualitySlider(), "wrap 15"); //$NON-NLS-1$

			// skip leaves the label column empty, so the check box lines up under the fields.
			// split with no count keeps the tolerance label, spinner, percent sign and help label
			// in the same cell until the wrap.
			panel.add(getConvertWhiteCheckBox(), "skip, split"); //$NON-NLS-1$
			panel.add(getToleranceLabel(), "gap 20"); //$NON-NLS-1$
			panel.add(getToleranceSpinner());
			panel.add(new JLabel("%")); //$NON-NLS-1$
			panel.add(getHelpLabel(), "wrap"); //$NON-NLS-1$

			panel.add(new JLabel(LabelBundle.PropertyStrings.getString("ImagePreview")+":"), "wrap");			 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// The minimum size scales with Platform.getScaleFactor(). With a factor of 1.5 the
			// minimum is 562 by 180 pixels, because the int cast truncates 562.5.
			panel.add(getPreviewScroll(), "wmin " + (int) (375.0 * Platform.getScaleFactor()) + ", " + "hmin " + (int) (120.0 * Platform.getScaleFactor()) + ", span, grow, wrap"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			
			panel.add(getButtonPanel(), "span, growx"); //$NON-NLS-1$
		}
		return panel;
	}

	/**
	 * Only the button is made here; whoever uses the dialog must attach the browse action.
	 */
	public JButton getBrowseButton() {
		if (browseButton == null) {
			browseButton = new JButton("..."); //$NON-NLS-1$
		}

		return browseButton;
	}

	private JScrollPane getPreviewScroll() {
		if (previewScroll == null) {
			previewScroll = new JScrollPane();
			previewScroll.setViewportView(getPreviewLabel());
		}
		
		return previewScroll;
	}

	public JLabel getPreviewLabel() {
		if (previewLabel == null) {
			previewLabel = new JLabel();
			
			// The preferred size is scaled like the scroll pane's minimum but stays smaller than
			// it (350 by 100 against 375 by 120 before scaling). With a factor of 2 it becomes 700
			// by 200.
			previewLabel.setPreferredSize(new Dimension((int) (350 * Platform.getScaleFactor()), (int) (100 * Platform.getScaleFactor())));

			// A JLabel is transparent by default, so it must be made opaque for the white
			// background to be painted.
			previewLabel.setOpaque(true);
			previewLabel.setBackground(Color.white);
			previewLabel.setHorizontalAlignment(SwingConstants.CENTER);
			previewLabel.setVerticalAlignment(SwingConstants.CENTER);
		}

		return previewLabel;
	}

	public HintTextField getFileField() {
		if (fileField == null) {
			fileField = new HintTextField();
		}

		return fileField;
	}

	public JSpinner getScaleSpinner() {
		if (scaleSpinner == null) {
			// Integer percent model that starts at 100, allows 1 to 999 and moves by 1. The
			// spinner refuses typed values outside that range.
			scaleSpinner = new JSpinner(new SpinnerNumberModel(100, 1, 999, 1));
		}

		return scaleSpinner;
	}

	public JSpinner getTransparencySpinner() {
		if (transparencySpinner == null) {
			// Percent model from 0 to 100 that starts at 0 and moves in steps of 5.
			transparencySpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 5));
		}
		
		return transparencySpinner;
	}

	public JLabel getScaleSpacer() {
		if (scaleSpacer == null) {
			scaleSpacer = new JLabel();
		}
		
		return scaleSpacer;
	}

	public JComboBox getCompressionCombo() {
		if (compressionCombo == null) {
			// The combo is created empty, so the caller must supply the compression choices.
			compressionCombo = new JComboBox();
		}
		
		return compressionCombo;
	}

	public JLabel getQualityLabel() {
		if (qualityLabel == null) {
			qualityLabel = new JLabel(Messages.getString("JPGQuality") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return qualityLabel;
	}
	
	public QualitySlider getQualitySlider() {
		if (qualitySlider == null) {
			qualitySlider = new QualitySlider();
		}

		return qualitySlider;
	}

	public JCheckBox getConvertWhiteCheckBox() {
		if (convertWhiteCheckBox == null) {
			convertWhiteCheckBox = new JCheckBox(LabelBundle.PropertyStrings.getString("ConvertWhiteTransparent")); //$NON-NLS-1$
		}

		return convertWhiteCheckBox;
	}

	public JLabel getToleranceLabel() {
		if (toleranceLabel == null) {
			toleranceLabel = new JLabel(LabelBundle.PropertyStrings.getString("Tolerance")+":"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		return toleranceLabel;
	}

	public JSpinner getToleranceSpinner() {
		if (toleranceSpinner == null) {
			// Tolerance is a percent from 0 to 100 that starts at 50 and moves in steps of 10.
			toleranceSpinner = new JSpinner(new SpinnerNumberModel(50, 0, 100, 10));
		}

		return toleranceSpinner;
	}

	public PopupLabel getHelpLabel() {
		if (helpLabel == null) {
			helpLabel = new PopupLabel(LabelBundle.PropertyStrings.getString("ConvertWhiteTransparentHelp")); //$NON-NLS-1$
		}

		return helpLabel;
	}
}
