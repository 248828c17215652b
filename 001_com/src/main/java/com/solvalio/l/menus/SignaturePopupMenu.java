/*
 * Builds a popup of signature actions on top of DetailsMenu: apply, apply certifying and clear,
 * then move and delete, then the inherited details item. The items show text only, taken from the
 * Messages bundle, and each is created on first request and reused. getPopup builds the popup once
 * and gates showing it on the inherited enabled flag.
 */
package com.solvalio.l.menus;

import com.solvalio.notes.resources.Messages;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.viewer.menu.DetailsMenu;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.views.MenuPopupListener;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * Specialized PopupMenu used for Signatures.
 * 
 */
public class SignaturePopupMenu extends DetailsMenu  {
	private JMenuItem clearSignatureItem;
	private JMenuItem applyCertifyingSignatureItem;
	private JMenuItem applySignatureItem;
	private JMenuItem moveItem;
	private JMenuItem deleteItem;
	
	private JSeparator signatureSeparator;
	private JSeparator moveSeparator;

	/**
	 * The viewer is passed to DetailsMenu; this class keeps no reference of its own.
	 */
	public SignaturePopupMenu(Viewer viewer) {
		super(viewer);
	}
	
	@Override
	public JPopupMenu getPopup() {
		// Built on the first call only; the items added here are the same instances that the
		// getters return later.
		if (popup == null) {
			// Showing is suppressed entirely while enabled is false.
			popup = new JPopupMenu() {
				@Override
				public void show(Component invoker, int x, int y) {
					if (SignaturePopupMenu.this.enabled) {
						super.show(invoker, x, y);
					}
				}
			};
			// A MenuPopupListener is attached only where Platform.requiresPopupFix() calls for it.
			if (Platform.requiresPopupFix()) {

				popup.addPopupMenuListener(new MenuPopupListener());
			}
			// The order here is the on-screen order: signing actions, a separator, move/delete, a
			// separator, then the details item.
			popup.add(applySignatureItem());
			popup.add(applyCertifyingSignatureItem());
			popup.add(clearSignatureItem());
			popup.add(signatureSeparator());
			popup.add(moveItem());
			popup.add(deleteItem());
			popup.add(moveSeparator());
			// getDetailsItem is inherited from DetailsMenu and is the only entry not created in
			// this class.
			popup.add(getDetailsItem());
		}
		return popup;
	}
	
	public JMenuItem applySignatureItem() {
		if (applySignatureItem == null) {
			applySignatureItem = new JMenuItem(Messages.getString("ApplySignature"));
		}

		return applySignatureItem;
	}
	

	public JMenuItem applyCertifyingSignatureItem() {
		if (applyCertifyingSignatureItem == null) {
			applyCertifyingSignatureItem = new JMenuItem(Messages.getString("ApplyCertifyingSignature"));
		}

		return applyCertifyingSignatureItem;
	}
	
	public JMenuItem clearSignatureItem() {
		if (clearSignatureItem == null) {
			clearSignatureItem = new JMenuItem(Messages.getString("ClearSignature"));
		}

		return clearSignatureItem;
	}

	public JMenuItem moveItem() {
		if (moveItem == null) {
			moveItem = new JMenuItem(Messages.getString("Move"));
		}

		return moveItem;
	}
	
	public JSeparator signatureSeparator() {
		if (signatureSeparator == null) {
			signatureSeparator = new JPopupMenu.Separator();
		}

		return signatureSeparator;
	}
	
	public JSeparator moveSeparator() {
		if (moveSeparator == null) {
			moveSeparator = new JPopupMenu.Separator();
		}

		return moveSeparator;
	}
	
	/**
	 * Labelled with the Messages key Delete; like the other getters, it returns one cached item.
	 */
	public JMenuItem deleteItem() {
		if (deleteItem == null) {
			deleteItem = new JMenuItem(Messages.getString("Delete"));
		}

		return deleteItem;
	}
}
