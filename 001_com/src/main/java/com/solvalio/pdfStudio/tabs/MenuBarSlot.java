/*
 * Keeps at most one extra component in this menu bar, each time paired with a spacer filler so the
 * two are added and removed together; setComponent swaps out the previous pair, and clearComponent
 * removes it.
 */
package com.solvalio.pdfStudio.tabs;

import com.solvalio.pdfStudio.AccountSession;
import com.solvalio.pdfStudio.gui.StudioApp;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JMenuBar;

public class MenuBarSlot extends JMenuBar {

	private JComponent component;

	private static final Dimension WIDE_SPACER = new Dimension(30, 1);
	private final Box.Filler wideFiller = new Box.Filler(WIDE_SPACER, WIDE_SPACER, WIDE_SPACER);

	private static final Dimension NARROW_SPACER = new Dimension(5, 1);
	private final Box.Filler narrowFiller = new Box.Filler(NARROW_SPACER, NARROW_SPACER, NARROW_SPACER);

	private Box.Filler spacer = narrowFiller;

	/**
	 * With sameSlot, and a compact menu bar or a logged-in session, the pair goes just before the
	 * current last child with a narrow 5-pixel filler, giving component, spacer, last child;
	 * otherwise both are appended with a wide 30-pixel filler.
	 */
	public void setComponent(JComponent component, boolean sameSlot) {
		if (this.component != null) {
			remove(this.component);
			remove(spacer);
		}

		this.component = component;
		if (sameSlot && (StudioApp.isCompactMenuBar() || AccountSession.isLoggedIn())) {
			spacer = narrowFiller;
			add(component, getComponentCount() - 1);
			add(spacer, getComponentCount() - 1);
		} else {
			spacer = wideFiller;
			add(component);
			add(spacer);

		}

	}

	/**
	 * The spacer field is left set; it only matters again once a new component is placed.
	 */
	public void clearComponent() {
		if (component != null) {
			remove(component);
			remove(spacer);
			component = null;
		}
	}
}
