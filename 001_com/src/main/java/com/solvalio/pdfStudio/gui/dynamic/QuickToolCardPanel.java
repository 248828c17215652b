/*
 * Lays out quick tool cards in a two-column grid and keeps them in maps by id. A card added as
 * toggleable is wrapped in a LoadingOverlayPanel, which starts in the loading state. That wrapper
 * is what goes into the grid, and it is also stored by id.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.pdf.ui.ThemeSettings;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class QuickToolCardPanel extends JPanel {
	/**
	 * Reusing an id replaces the map entry, but the earlier card stays in the panel.
	 */
	private final Map<String, QuickToolCard> cards = new HashMap<String, QuickToolCard>();
	/**
	 * Only holds ids added as toggleable; getToggle returns null for any other id.
	 */
	private final Map<String, LoadingOverlayPanel> toggles = new HashMap<String, LoadingOverlayPanel>();

	public QuickToolCardPanel() {
		int gap = ThemeSettings.scale(8);
		// The shared size group "col" gives both columns equal width. The three growing rows split
		// the height when there are six cards.
		setLayout(new MigLayout("ins 0, fill, gap " + gap + ", wrap 2", "[sg col, grow][sg col, grow]", "[grow][grow][grow]"));
		setOpaque(false);
	}

	public QuickToolCard addCard(String id, String iconRes, String title, String description) {
		return addConfigurableCard(id, iconRes, title, description, false);
	}

	public QuickToolCard addConfigurableCard(String id, String iconRes, String title, String description, boolean toggleable) {
		QuickToolCard card = new QuickToolCard(iconRes, title, description);
		cards.put(id, card);

		if (toggleable) {
			LoadingOverlayPanel toggle = new LoadingOverlayPanel(card);
			// Starts in the loading state until a caller changes it through getToggle.
			toggle.setLoading(true);
			toggles.put(id, toggle);
			add(toggle, "grow");
		} else {
			add(card, "grow");
		}
		// Always returns the inner card, even when a wrapper was added, so callers configure the
		// card itself.
		return card;
	}

	public QuickToolCard getCard(String id) {
		return cards.get(id);
	}

	public LoadingOverlayPanel getToggle(String id) {
		return toggles.get(id);
	}
}
