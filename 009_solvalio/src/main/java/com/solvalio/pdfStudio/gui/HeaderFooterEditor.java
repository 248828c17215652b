/*
 * Dialog controller for creating and editing a header/footer setting. It copies six text areas,
 * four margin spinners and an auto-shrink check box to and from a HeaderFooterEntry, and shows
 * header and footer previews. The base dialog drives it through overridden hooks:
 * addInputListeners wires the controls, and readFromEntry loads an entry with updates switched
 * off, then previews once. writeToEntry stores the controls back, and renderPage and
 * updatePreviewIcons produce the preview images. Focus events record which text area was last
 * focused in activeTextArea.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PageInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.model.HeaderFooterEntry;
import com.solvalio.pdfStudio.model.PageEntry;
import com.solvalio.pdfStudio.model.PreviewSource;
import com.solvalio.pdfStudio.util.Messages;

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
import javax.swing.SwingUtilities;

public class HeaderFooterEditor extends HeaderFooterBaseDialog implements FocusListener {
	/**
	 * Action command set on the auto-shrink check box so actionPerformed can tell its events from
	 * the others handled by the base dialog.
	 */
	private static String autoShrinkCommand = "AutoShrink"; //$NON-NLS-1$

	public HeaderFooterEditor (ConversionActionHandler mia, Object ho, Vector<SettingsEntry> visiblePages, Dialog parent) {
		super(mia, ho, visiblePages, parent);
	}

	@Override
	protected void addInputListeners() {
		super.addInputListeners();
		// Each text area reports focus here so focusGained can track it; key events from the areas
		// also go to this object.
		getForm().getHeaderLeftArea().addFocusListener(this);
		getForm().getHeaderCenterArea().addFocusListener(this);
		getForm().getHeaderRightArea().addFocusListener(this);
		getForm().getFooterLeftArea().addFocusListener(this);
		getForm().getFooterCenterArea().addFocusListener(this);
		getForm().getFooterRightArea().addFocusListener(this);
		getForm().getHeaderLeftArea().addKeyListener(this);
		getForm().getHeaderCenterArea().addKeyListener(this);
		getForm().getHeaderRightArea().addKeyListener(this);
		getForm().getFooterLeftArea().addKeyListener(this);
		getForm().getFooterCenterArea().addKeyListener(this);
		getForm().getFooterRightArea().addKeyListener(this);
		getForm().getFontSizeSpinner().getTextField().addFocusListener(this);
		// Margin spinner changes reach this object as change events.
		getForm().getBottomMarginSpinner().addChangeListener(this);
		getForm().getTopMarginSpinner().addChangeListener(this);
		getForm().getLeftMarginSpinner().addChangeListener(this);
		getForm().getRightMarginSpinner().addChangeListener(this);
		// Header centre is the target until another text area gains focus.
		activeTextArea = getForm().getHeaderCenterArea();
		getForm().getAutoShrinkCheckBox().setActionCommand(autoShrinkCommand);
		getForm().getAutoShrinkCheckBox().addActionListener(this);
	}

	@Override
	public void focusGained (FocusEvent e) {
		// Text-area focus updates activeTextArea. Focus on the font size spinner's field selects
		// all its text, deferred with invokeLater so the selection is applied after the focus
		// event is handled.
		if (e.getSource() instanceof JTextArea)
			activeTextArea = (JTextArea) e.getSource();
		else if (e.getSource().equals(getForm().getFontSizeSpinner().getTextField())) {
			// select entire text
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					getForm().getFontSizeSpinner().getTextField().selectAll();
				}
			});
		}
	}

	@Override
	public void focusLost (FocusEvent e) {}

	@Override
	public void writeToEntry (Object e) {
		// A null entry skips the copy, but refreshEntries still runs.
		HeaderFooterEntry h = (HeaderFooterEntry) e;

		if (h != null) {
			// The casts expect the spinner models to hold Double values, which readFromEntry
			// stores.
			h.setTopMargin((Double) getForm().getTopMarginSpinner().getModel().getValue());
			h.setBottomMargin((Double) getForm().getBottomMarginSpinner().getModel().getValue());
			h.setLeftMargin((Double) getForm().getLeftMarginSpinner().getModel().getValue());
			h.setRightMargin((Double) getForm().getRightMarginSpinner().getModel().getValue());

			h.setHeaderLeft(getForm().getHeaderLeftArea().getText());
			h.setHeaderCenter(getForm().getHeaderCenterArea().getText());
			h.setHeaderRight(getForm().getHeaderRightArea().getText());
			h.setFooterLeft(getForm().getFooterLeftArea().getText());
			h.setFooterCenter(getForm().getFooterCenterArea().getText());
			h.setFooterRight(getForm().getFooterRightArea().getText());
			h.setAutoShrink(getForm().getAutoShrinkCheckBox().isSelected());

			// Base settings are written after this class's own fields.
			super.writeToEntry(h);
		}
		refreshEntries();
	}

	@Override
	public void readFromEntry(Object ho) {
		// updatesEnabled stays false while the controls are filled and is turned back on just
		// before the single updatePreview call at the end.
		updatesEnabled = false;
		HeaderFooterEntry e = (HeaderFooterEntry) ho;

		getForm().getHeaderLeftArea().setText(e.getHeaderLeft());
		// The caret is moved to 0 so each area shows the start of its text.
		getForm().getHeaderLeftArea().setCaretPosition(0);
		getForm().getHeaderCenterArea().setText(e.getHeaderCenter());
		getForm().getHeaderCenterArea().setCaretPosition(0);
		getForm().getHeaderRightArea().setText(e.getHeaderRight());
		getForm().getHeaderRightArea().setCaretPosition(0);
		getForm().getFooterLeftArea().setText(e.getFooterLeft());
		getForm().getFooterLeftArea().setCaretPosition(0);
		getForm().getFooterCenterArea().setText(e.getFooterCenter());
		getForm().getFooterCenterArea().setCaretPosition(0);
		getForm().getFooterRightArea().setText(e.getFooterRight());
		getForm().getFooterRightArea().setCaretPosition(0);
		// Boxed as Double to match the casts in writeToEntry.
		getForm().getTopMarginSpinner().getModel().setValue(new Double(e.getTopMargin()));
		getForm().getBottomMarginSpinner().getModel().setValue(new Double(e.getBottomMargin()));
		getForm().getLeftMarginSpinner().getModel().setValue(new Double(e.getLeftMargin()));
		getForm().getRightMarginSpinner().getModel().setValue(new Double(e.getRightMargin()));

		getForm().getAutoShrinkCheckBox().setSelected(e.isAutoShrink());
		super.readBaseSettings(e);
		selectEntry(e);
		updatesEnabled = true;
		updatePreview();
	}

	@Override
	public SettingsEntry createEntry(String name, boolean enabled) {
		// New entries take the application's default units.
		return new HeaderFooterEntry(name, enabled, appContext.getAppSettings().getDefaultUnits());
	}

	@Override
	protected void updateTitle(boolean newHf) {
		if (newHf)
			getForm().setTitle(Messages.MessageLookup.get("CreateHeader")); //$NON-NLS-1$
		else
			getForm().setTitle(Messages.MessageLookup.get("EditHeader")); //$NON-NLS-1$
	}

	@Override
	public HeaderFooterForm getForm() {
		return (HeaderFooterForm) formDialog;
	}

	@Override
	protected FormDialog createDialog(Dialog parent) {
		// Falls back to the application frame as owner when no parent dialog is given.
		return HeaderFooterForm.createForm(parent != null ? parent : appContext.getFrame());
	}

	@Override
	protected void initControls() {}

	@Override
	protected void updatePreviewIcons(PreviewSource Cd, BufferedImage pi, Hashtable<String, Object> cache) throws PDFException {
		// A null source clears both preview icons.
		if (Cd == null) {
			getForm().getHeaderPreview().setIcon(null);
			getForm().getFooterPreview().setIcon(null);
		} else {
			Hashtable<String, Image> images = (Hashtable<String, Image>) Cd.renderPreview(pi, cache);
			
			// determine the preview scaling factor
			double scaleFactor = (Platform.getScaleFactor(null) == 1.0) ? 1.0 : (Platform.getScaleFactor(null)/2.0);

			
			// The rendered map must hold "header" and "footer" images. Each is scaled by
			// scaleFactor, which is 1.0 at a platform factor of 1.0 and half the platform factor
			// otherwise, so a factor of 3.0 turns a 400x60 header into 600x90.
			Image mTop = images.get("header"); //$NON-NLS-1$
			getForm().getHeaderPreview().setIcon(new ImageIcon(mTop.getScaledInstance((int)(scaleFactor * mTop.getWidth(null)), (int)(scaleFactor * mTop.getHeight(null)), Image.SCALE_SMOOTH)));

			Image mBottom = images.get("footer"); //$NON-NLS-1$
			getForm().getFooterPreview().setIcon(new ImageIcon(mBottom.getScaledInstance((int)(scaleFactor * mBottom.getWidth(null)), (int)(scaleFactor * mBottom.getHeight(null)), Image.SCALE_SMOOTH)));
		}
	}
	
	@Override
	protected BufferedImage renderPage(int pageIdx, PageEntry oe) {
		BufferedImage bim = super.renderPage(pageIdx, oe);

		// With auto shrink on, the base page image is redrawn through the entry's shrink
		// transform.
		if (((HeaderFooterEntry)oe).isAutoShrink()) {
			// pageIdx is one-based here, since page info is looked up at pageIdx - 1.
			PageInfo info = document.getPageInfo(pageIdx - 1);
			double bw = info.getDisplayWidth();
			double bh = info.getDisplayHeight();

			// Rotations of 90 or 270 swap width and height: a 612x792 page rotated 90 gives bw 792
			// and bh 612.
			if (info.getPageRotation() % 180 != 0) {
				bw = info.getDisplayHeight();
				bh = info.getDisplayWidth();
			}

			// apply the auto-shrink transform to the page image
			AffineTransform pre = ((HeaderFooterEntry)oe).getShrinkTransform(info, bw, bh);
			AffineTransformOp op = new AffineTransformOp(pre, AffineTransformOp.TYPE_BILINEAR);

			// Filtering into a null destination makes the op create a new image for the
			// transformed result.
			BufferedImage iop = op.filter(bim, null);

			// re-draw on a blank background and return
			bim = new BufferedImage(bim.getWidth(), bim.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = (Graphics2D) bim.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, bim.getWidth(), bim.getHeight());
			g.drawImage(iop, 0, 0, null);
			g.dispose();
		}

		return bim;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Auto-shrink toggles only refresh the preview; every other action goes to the base
		// handler.
		if (ae.getActionCommand() == autoShrinkCommand)
			updatePreview();
		else
			super.actionPerformed(ae);
	}
}
