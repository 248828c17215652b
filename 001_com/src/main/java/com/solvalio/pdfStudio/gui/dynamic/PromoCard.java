/*
 * Clickable promo card with an icon and title on the first row, a wrapped body and a link text.
 * setContent fills the labels and stores the URL. A click runs the optional click action and then
 * opens the URL in the browser, and hovering swaps the FlatLaf style class. The card is its own
 * mouse listener.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.jidesoft.swing.MultilineLabel;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.icons.SvgFileIcon;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class PromoCard extends JPanel implements MouseListener {

	private String title = "";
	private String body = "";
	private String linkText = "";
	private String linkUrl = "";
	private Runnable clickAction;
	
	private JLabel iconLabel;
	private JLabel titleLabel;
	private MultilineLabel bodyLabel;
	private JLabel linkLabel;
	
	public PromoCard() {
		// Three rows separated by 8 scaled pixels, inside 12 scaled pixels of insets.
		super(new MigLayout(
				"fill, ins " + ThemeSettings.scale(12), 
				"", 
				"[]" + ThemeSettings.scale(8) + "[]" + ThemeSettings.scale(8) + "[]"
		));
		
		layoutComponents();
	}
	
	private void layoutComponents() {
		putClientProperty("FlatLaf.styleClass", "promoBackground");
		
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		addMouseListener(this);
		
		// split 2 puts the icon and title in one cell of the first row.
		add(getIconLabel(), "split 2");
		add(getTitleLabel(), "wrap");
		// A fixed width makes the body wrap instead of widening the card.
		add(getBodyLabel(), "width " + ThemeSettings.scale(186) + "!, wrap");
		add(getLinkLabel());
	}
	
	private JLabel getIconLabel() {
		if (iconLabel == null) {
			iconLabel = new JLabel();
		}
		
		return iconLabel;
	}
	
	private JLabel getTitleLabel() {
		if (titleLabel == null) {
			titleLabel = new JLabel(title);
			titleLabel.putClientProperty("FlatLaf.styleClass", "promoTitle");
		}
		
		return titleLabel;
	}
	
	private MultilineLabel getBodyLabel() {
		if (bodyLabel == null) {
			bodyLabel = new MultilineLabel(body);
			bodyLabel.putClientProperty("FlatLaf.styleClass", "promoBody");
			// The card also listens on the body, so clicks on the body text reach the card's
			// handler.
			bodyLabel.addMouseListener(this);
		}
		
		return bodyLabel;
	}
	
	private JLabel getLinkLabel() {
		if (linkLabel == null) {
			linkLabel = new JLabel(linkText);
			linkLabel.putClientProperty("FlatLaf.styleClass", "promoLink");
		}
		
		return linkLabel;
	}
	
	public void setContent(String iconPath, String title, String body, String linkText, String url) {
		// A blank path keeps the previous icon rather than clearing it.
		if (!ColorUtil.isBlank(iconPath))
			getIconLabel().setIcon(new SvgFileIcon(iconPath, ThemeSettings.scale(16), ThemeSettings.scale(16), true));
		getTitleLabel().setText(title);
		getBodyLabel().setText(body);
		getLinkLabel().setText(linkText);
		this.linkUrl = url;
	}
	
	public void setClickAction(Runnable action) {
		this.clickAction = action;
	}
	
	public String getUrl() {
		return linkUrl;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		try {
			// With a blank URL nothing happens, not even the click action.
			if (!ColorUtil.isBlank(linkUrl)) {
				if (clickAction != null) { //should not allow listeners to crash this stream
					try {
						clickAction.run();
					} catch (Throwable ex) {
						Logger.error(ex);
					}
				}
				
				// Runs after the click action, whose errors are caught above and do not stop this
				// call. A failure here is logged by the outer catch.
				Platform.openUrl(linkUrl);
			}
		} catch (PDFException e1) {
			Logger.error(e1);
		}
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// The hover look comes from swapping the style class, and repaint applies it at once.
		putClientProperty("FlatLaf.styleClass", "promoBackgroundHovered");
		repaint();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		putClientProperty("FlatLaf.styleClass", "promoBackground");
		repaint();
	}
}
