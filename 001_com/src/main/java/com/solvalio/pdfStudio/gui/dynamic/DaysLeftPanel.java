/*
 * A transparent row that shows a rounded badge, holding a tinted timer icon and a text label,
 * followed by a purchase button. setDaysLeft and setUserName both write the same label, so the
 * last call decides what the badge shows. The constructor builds the button through
 * getPurchaseButton, so getPurchaseButton and getAccountButton return the instance that sits in
 * the panel.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.icons.SvgFileIcon;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class DaysLeftPanel extends JPanel {
	/** Tint applied to the timer icon. */
	private static final Color DAYS_LEFT_TINT = ThemeSettings.getColor("HomeTopBarPanel.daysLeftTint", new Color(0x02, 0x06, 0xA8)); //$NON-NLS-1$

	private JLabel daysLeftLabel;
	private JButton purchaseButton;

	public DaysLeftPanel() {
		// The column constraints "[]gap[]" put a scaled 12-pixel gap between the badge and the
		// button.
		super( new MigLayout( "ins 0, aligny center", "[]" + ThemeSettings.scale(12) + "[]" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		setOpaque( false );

		SvgFileIcon timerIcon = new SvgFileIcon("/images/ic-timer.svg", ThemeSettings.scale(24), true); //$NON-NLS-1$
		// The label starts with empty text until setDaysLeft or setUserName is called.
		daysLeftLabel = new JLabel( "", timerIcon.withTint(DAYS_LEFT_TINT), SwingConstants.LEFT ); //$NON-NLS-1$
		daysLeftLabel.setIconTextGap( ThemeSettings.scale(4) );
		daysLeftLabel.putClientProperty( "FlatLaf.styleClass", "homeViewTopBarDaysLeft" ); //$NON-NLS-1$ //$NON-NLS-2$

		JPanel badgePanel = new JPanel( new BorderLayout() );
		badgePanel.putClientProperty( "FlatLaf.styleClass", "homeViewDaysLeftBadge" ); //$NON-NLS-1$ //$NON-NLS-2$
		// Padding is 4 scaled pixels above and below and 8 at the sides.
		badgePanel.setBorder( new EmptyBorder( ThemeSettings.scale( 4 ), ThemeSettings.scale( 8 ), ThemeSettings.scale( 4 ), ThemeSettings.scale( 8 ) ) );
		badgePanel.add( daysLeftLabel );
		add( badgePanel );

		add( getPurchaseButton() );
	}

	/**
	 * Overwrites any name set earlier by setUserName.
	 */
	public void setDaysLeft(String aText) {
		daysLeftLabel.setText( aText );
	}

	/**
	 * Shows the signed-in user's name in the badge in place of the days left.
	 */
	public void setUserName(String aName) {
		daysLeftLabel.setText( aName );
	}

	/**
	 * The widget's button: the purchase button.
	 */
	public JButton getAccountButton() {
		return getPurchaseButton();
	}

	public JButton getPurchaseButton() {
		// Created lazily, once. The constructor's call creates it, so each later call returns that
		// same button.
		if( purchaseButton == null ) {
			purchaseButton = new JButton( LabelBundle.lookup.getString("PurchaseStudio") ); //$NON-NLS-1$
			purchaseButton.putClientProperty( "FlatLaf.styleClass", "homeViewPurchaseButton" ); //$NON-NLS-1$ //$NON-NLS-2$
			purchaseButton.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
		}

		return purchaseButton;
	}
}
