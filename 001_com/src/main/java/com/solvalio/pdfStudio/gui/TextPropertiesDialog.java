/*
 * Lets the user pick a font, size and color for a FontSettings2 object in a modal, resizable
 * dialog. The constructor builds the controls and fills them from the settings through loadValues.
 * OK writes the values back through applyChanges before disposing, while Cancel disposes without
 * writing. The font is preselected through a FontPreview built on the document reader and the font
 * combo, so it is not preselected if building the preview fails.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.notes.controls.ColorPicker;
import com.solvalio.notes.fonts.DocumentFontItem;
import com.solvalio.notes.fonts.FontItem;
import com.solvalio.notes.fonts.FontPreview;
import com.solvalio.notes.fonts.StandardFontItem;
import com.solvalio.notes.fonts.SystemFontItem;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.GroupedComboBox;
import com.solvalio.pdf.ui.SizeComboBox;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class TextPropertiesDialog extends BaseDialog {
	private JPanel panel;
	private ColorPicker colorPicker;
	private JComboBox sizeCombo;
	private GroupedComboBox fontCombo;
	private FontPreview fontPreview;
	private JButton okButton;
	private JButton cancelButton;
	private FontSettings2 fontSettings;
	private PdfDocumentReader documentReader;

	public TextPropertiesDialog(Window owner, PdfDocumentReader documentReader, FontSettings2 fontSettings) {
		super(owner);
		
		this.documentReader = documentReader;
		
		// The panel is built before fontSettings is stored, which works because building it reads
		// no settings; loadValues must run after fontSettings is stored below.
		setContentPane(buildContentPanel());
		getOkButton().addActionListener(e -> {
			applyChanges();
			dispose();
		});
		getCancelButton().addActionListener(e -> dispose());
		
		this.fontSettings = fontSettings;
		
		// A PDFException is only logged; fontPreview stays null and the dialog still opens,
		// without a preselected font.
		try {
			//Sets the preview.
			fontPreview = new FontPreview(15, this.documentReader, getFontCombo());
		} catch (PDFException e) {
			Logger.log(e);
		}
		
		loadValues();
		
		String title = null;
		
		// Example: level 2 gives the title "Text Properties - Level 2"; level 0 or below gives
		// plain "Text Properties".
		if (fontSettings.getLevel() > 0) {
			title = "Text Properties - Level " + fontSettings.getLevel();
		} else {
			title = "Text Properties";
		}
		
		setTitle(title);
		setResizable(true);
		setModal(true);
		// pack runs after the content and values are set, so the size fits the filled controls;
		// the OK button is then made the default button and requests initial focus.
		pack();
		setLocationRelativeTo(getOwner());
		getRootPane().setDefaultButton(getOkButton());
		getOkButton().requestFocusInWindow();
	}
	
	public void showDialog() {
		setVisible(true);
	}
	
	public void applyChanges() {
		fontSettings.setColor(getColorPicker().getSelectedColor());
		// The font name is the selected item's toString, and the font type is chosen by its class;
		// an item of none of the three classes leaves the type as it was.
		fontSettings.setFontName(getFontCombo().getSelectedItem().toString());
		// The size item is cast to Number, so the combo's selection must be a numeric value.
		fontSettings.setSize(((Number) getSizeCombo().getSelectedItem()).intValue());
		FontItem selectedItem = (FontItem) getFontCombo().getSelectedItem();
		
		if (selectedItem instanceof StandardFontItem) {
			fontSettings.setFontType("StandardFont");
		} else if (selectedItem instanceof DocumentFontItem) {
			fontSettings.setFontType("DocumentFont");
		} else if (selectedItem instanceof SystemFontItem) {
			fontSettings.setFontType("SystemFont");
		}
	}
	
	public void loadValues() {
		getColorPicker().setSelectedColor(fontSettings.getColor());
		// The font is selected through the preview, when one was built, which drives the font combo
		// it was built with.
		if (fontPreview != null) {
			fontPreview.selectFont(fontSettings.getFontName());
		}
		getSizeCombo().setSelectedItem(fontSettings.getSize());
	}
	
	private JPanel buildContentPanel() {
		if (panel == null) {
			panel = new JPanel(new MigLayout(""));
			panel.add(new JLabel(Messages.getString("Font") + ":"), "");
			panel.add(getFontCombo(), "wrap");
			panel.add(new JLabel(AnnotationStrings.getString("Size") + ":"), "");
			panel.add(getSizeCombo(), "split 3");
			panel.add(new JLabel(AnnotationStrings.getString("Color") + ":"), "");
			panel.add(getColorPicker(), "wrap");
			
			panel.add(createButtonBar(), "span, align right");
		}
		return panel;
	}
	
	private ColorPicker getColorPicker() {
		if (colorPicker == null) {
			colorPicker = new ColorPicker(false);
		}
		return colorPicker;
	}
	
	private JComboBox getSizeCombo() {
		if (sizeCombo == null) {
			sizeCombo = new SizeComboBox("120.5");
			((JTextField) sizeCombo.getEditor().getEditorComponent()).setHorizontalAlignment(SwingConstants.RIGHT);
			// Preset sizes; the selection is cleared afterwards, so nothing shows until loadValues
			// selects the stored size.
			sizeCombo.addItem(Integer.valueOf(8));
			sizeCombo.addItem(Integer.valueOf(10));
			sizeCombo.addItem(Integer.valueOf(12));
			sizeCombo.addItem(Integer.valueOf(14));
			sizeCombo.addItem(Integer.valueOf(18));
			sizeCombo.addItem(Integer.valueOf(24));
			sizeCombo.addItem(Integer.valueOf(36));
			sizeCombo.addItem(Integer.valueOf(48));
			sizeCombo.addItem(Integer.valueOf(72));
			sizeCombo.setSelectedItem(null);
		}
		return sizeCombo;
	}
	
	private GroupedComboBox getFontCombo() {
		if (fontCombo == null) {
			fontCombo = new GroupedComboBox();
		}
		return fontCombo;
	}
	
	private ButtonBar createButtonBar() {
		ButtonBar buttons = ButtonBar.create();
		// The tags mark the buttons' OK and Cancel roles for the ButtonBar layout.
		buttons.addButton(getOkButton(), "tag ok");
		buttons.addButton(getCancelButton(), "tag cancel");
		
		return buttons;
	}
	
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(AnnotationStrings.getString("Cancel"));
		}
		return cancelButton;
	}
	
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(AnnotationStrings.getString("OK"));
		}
		return okButton;
	}
	
}
