/*
 * Edits a header and footer profile item in a dialog: loadValues copies the item into the form's
 * text fields, margin spinners and auto-shrink check, and saveValues copies them back. Edits in
 * those fields reach the inherited listener methods, and refreshPreview redraws the header and
 * footer images through setPreviewImages and renderPage. When auto-shrink is on, renderPage
 * shrinks the page image with the item's transform and draws it onto a white canvas of the same
 * size. focusGained records in activeTextArea which text area last had focus.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.profiles.DocumentOutput;
import com.solvalio.pdfStudio.profiles.EditableItem;
import com.solvalio.pdfStudio.items.HeaderFooterItem;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTextArea;

public class HeaderFooterEditor extends ItemEditorDialog implements FocusListener {
	/**
	 * The action command set on the auto-shrink check; actionPerformed matches it so that toggling
	 * the check only redraws the preview.
	 */
	private static String autoShrinkCommand = "AutoShrink";
	
	public HeaderFooterEditor (StudioMenuBar menuBar, StudioApp studioApp, PdfDocumentReader doc, Object fontData, Vector<ProfileItem> items, Dialog parent) {
		super(menuBar, studioApp, doc, fontData, items, parent);
	}
	
	@Override
	protected void attachListeners () {
		super.attachListeners();
		
		getForm().getNameField().addFocusListener(this);		
		getForm().getHeaderLeftField().addFocusListener(this);
		getForm().getHeaderCenterField().addFocusListener (this);
		getForm().getHeaderRightField().addFocusListener(this);
		getForm().getFooterLeftField().addFocusListener(this);
		getForm().getFooterRightField().addFocusListener(this);
		
		// Passing this as key and change listener relies on the parent class implementing those
		// listener interfaces.
		getForm().getNameField().addKeyListener(this);
		getForm().getHeaderLeftField().addKeyListener(this);
		getForm().getHeaderCenterField().addKeyListener(this);
		getForm().getHeaderRightField().addKeyListener(this);
		getForm().getFooterLeftField().addKeyListener(this);
		getForm().getFooterRightField().addKeyListener(this);
		
		getForm().getBottomSpinner().addChangeListener (this);
		getForm().getTopSpinner().addChangeListener (this);
		getForm().getLeftSpinner().addChangeListener (this);
		getForm().getRightSpinner().addChangeListener (this);
		
		// Before any field gains focus, the header left field counts as the active one.
		activeTextArea = getForm().getHeaderLeftField();

		getForm().getAutoShrinkCheck().setActionCommand(autoShrinkCommand);
		getForm().getAutoShrinkCheck().addActionListener(this);
	}
	
	@Override
	public void focusGained(FocusEvent evt) {
		// Only text areas become active; a focus event from any other kind of component leaves the
		// previous one in place.
		if (evt.getSource() instanceof JTextArea) {
			activeTextArea = (JTextArea) evt.getSource();
		}
	}

	@Override
	public void focusLost(FocusEvent evt) {
	}

	@Override
	public void saveValues(Object obj) {
		// A null item skips the copy, but afterSave still runs.
		HeaderFooterItem headerFooterItem = (HeaderFooterItem) obj;

		if (headerFooterItem != null) {
			// The spinner models must hold Double values, or these casts throw ClassCastException.
			headerFooterItem.setTop((Double) getForm().getTopSpinner().getModel().getValue());
			headerFooterItem.setBottom((Double) getForm().getBottomSpinner().getModel().getValue());
			headerFooterItem.setLeft((Double) getForm().getLeftSpinner().getModel().getValue());
			headerFooterItem.setRight((Double) getForm().getRightSpinner().getModel().getValue());
			headerFooterItem.setName(getForm().getNameField().getText());
			headerFooterItem.setHeaderLeft(getForm().getHeaderLeftField().getText());
			headerFooterItem.setHeaderCenter(getForm().getHeaderCenterField().getText());
			headerFooterItem.setHeaderRight(getForm().getHeaderRightField().getText());
			headerFooterItem.setFooterLeft(getForm().getFooterLeftField().getText());
			headerFooterItem.setFooterRight(getForm().getFooterRightField().getText());
			headerFooterItem.setAutoShrink(getForm().getAutoShrinkCheck().isSelected());
			super.saveValues(headerFooterItem);
		}
		afterSave();
	}

	@Override
	public void loadValues (Object obj) {
		// ready stays false while the fields are filled. It is set true only after controls are
		// updated, just before previews render.
		ready = false;
		// Unlike saveValues, this needs a non-null item.
		HeaderFooterItem headerFooterItem = (HeaderFooterItem) obj;
		getForm().getNameField().setText(headerFooterItem.getName());
		// Moving the caret to 0 shows the start of text that is wider than the field, rather than
		// its end.
		getForm().getNameField().setCaretPosition(0);
		
		getForm().getHeaderLeftField().setText(headerFooterItem.getHeaderLeft());
		getForm().getHeaderLeftField().setCaretPosition(0);
		
		getForm().getHeaderCenterField().setText(headerFooterItem.getHeaderCenter());
		getForm().getHeaderCenterField().setCaretPosition(0);
		
		getForm().getHeaderRightField().setText(headerFooterItem.getHeaderRight());
		getForm().getHeaderRightField().setCaretPosition(0);
		
		getForm().getFooterLeftField().setText(headerFooterItem.getFooterLeft());
		getForm().getFooterLeftField().setCaretPosition(0);
		
		getForm().getFooterRightField().setText(headerFooterItem.getFooterRight());
		getForm().getFooterRightField().setCaretPosition(0);
		
		getForm().getTopSpinner().getModel().setValue(headerFooterItem.getTop());
		getForm().getBottomSpinner().getModel().setValue(headerFooterItem.getBottom());
		getForm().getLeftSpinner().getModel().setValue (headerFooterItem.getLeft());
		getForm().getRightSpinner().getModel().setValue (headerFooterItem.getRight());
		getForm().getAutoShrinkCheck().setSelected(headerFooterItem.isAutoShrink());
		
		// Inherited fields are loaded before updateControls, and both run before ready turns true.
		super.loadItemFields(headerFooterItem);
		updateControls(headerFooterItem);
		
		ready =  true;
		refreshPreview();
	}

	@Override
	public ProfileItem createItem(String newName, boolean isBurnable) {
		// New items take their initial values from the app's default settings.
		return new HeaderFooterItem(newName, isBurnable, app.settings().getDefaults());
	}

	@Override
	protected void updateTitle(boolean creating) {
		if (creating) {
			getForm().setTitle(LabelBundle.PropertyStrings.getString("CreateHeader"));
		} else {
			getForm().setTitle(LabelBundle.PropertyStrings.getString("EditHeader"));
		}
	}

    @Override
    public HeaderFooterPanel getForm() {
        return (HeaderFooterPanel) form;
    }

	@Override
	protected PageToolDialog createEditorContent(Dialog dia) {
		// Falls back to parentDialog when no dialog is given.
		return HeaderFooterPanel.create(dia != null ? dia : parentDialog);
	}

	@Override
	protected void onReset() {
	}

	@Override
	protected void setPreviewImages(DocumentOutput documentOutput, BufferedImage pageImage, Hashtable<String, Object> pageInfo) throws PDFException {
		
		// With no output, both previews are cleared.
		if (documentOutput == null) {
			getForm().getHeaderPreviewLabel().setIcon(null);
			getForm().getFooterPreviewLabel().setIcon (null);
		} else {
			// render returns a table whose header and footer keys hold the two images.
			Hashtable<String, Object> images = (Hashtable<String, Object>) ((HeaderFooterItem) documentOutput).render (pageImage, pageInfo);
			// A platform scale of 1 keeps images at full size and any other scale is halved, so
			// scale 2 draws at 1x and scale 3 at 1.5x; for example, a 400 by 60 header at scale 3
			// shows as 600 by 90.
			double scaleFactor = Platform.getScaleFactor() == 1 ? 1 : Platform.getScaleFactor() / 2;
			
			Image headerImage = (Image) images.get("header"); //$NON-NLS-1$
			getForm().getHeaderPreviewLabel().setIcon(new ImageIcon(headerImage.getScaledInstance((int) (scaleFactor * headerImage.getWidth(null)), 
					(int) (scaleFactor * headerImage.getHeight(null)), Image.SCALE_SMOOTH)));
	
			Image footerImage = (Image) images.get("footer"); //$NON-NLS-1$
			getForm().getFooterPreviewLabel().setIcon(new ImageIcon(footerImage.getScaledInstance((int) (scaleFactor * footerImage.getWidth(null)), 
					(int) (scaleFactor * footerImage.getHeight(null)), Image.SCALE_SMOOTH)));
		}
	}

    @Override
    protected BufferedImage renderPage(int previewPage, EditableItem item) {
		// The image is changed only when the item's auto-shrink flag is set; otherwise the
		// parent's rendering is returned as is.
		BufferedImage img = super.renderPage(previewPage, item);
		
		if (((HeaderFooterItem) item).isAutoShrink()) {
			// previewPage counts from 1, while getPage counts from 0.
			OcrDocument page = document.getPage(previewPage - 1);
			
	        double source_width = page.getCropWidth();
	        double source_height = page.getCropHeight();

	        // Rotated pages swap their display width and height
	        if (page.getRotation() % 180 != 0) {
	            source_width = page.getCropHeight();
	            source_height = page.getCropWidth();
	        }

			AffineTransform transform = ((HeaderFooterItem) item).getTransform(page, source_width, source_height);
			
			AffineTransformOp op = new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR);
	        // With a null destination, filter creates a new image to hold the transformed result.
	        BufferedImage bc = op.filter(img, null);
	        
	        // The result is drawn at the origin onto a white canvas the size of the original, so
	        // areas the shrunken page no longer covers show white and anything past the edges is
	        // clipped.
	        img = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
	        Graphics2D g2 = (Graphics2D) img.getGraphics();
	        g2.setColor(Color.white);
	        g2.fillRect(0, 0, img.getWidth(), img.getHeight());
	        g2.drawImage(bc, 0, 0, null);
	        g2.dispose();
		}
		
		return img;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == autoShrinkCommand) {
			refreshPreview();
		} else {
			super.actionPerformed(e);
		}
	}
}
