/*
 * Keeps a group of Swing button models in one shared selected state. Each model sends its item
 * changes to this single listener, which copies the new state onto every model in the list.
 */
package com.solvalio.pdfStudio.util;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ButtonModel;

public class ButtonModelSync implements ItemListener {
	private Vector<ButtonModel> models = new Vector<ButtonModel>();
	private boolean updating = true;

	public ButtonModelSync(Vector<ButtonModel> models) {
		super();
		this.models = models;

		for (ButtonModel bm : this.models) {
			bm.addItemListener(this);
		}
	}

	public void addModel(ButtonModel bm) {
		models.add(bm);
		bm.addItemListener(this);
	}

	public void addModels(Vector<ButtonModel> m) {
		models.addAll(m);

		for (ButtonModel bm : m) {
			bm.addItemListener(this);
		}
	}

	public void itemStateChanged(ItemEvent e) {
		// The flag stops re-entry, because each setSelected call below fires another item event
		// back into this method.
		if (updating) {
			updating = false;
			for (ButtonModel bm : models) {
				bm.setSelected(e.getStateChange() == ItemEvent.SELECTED);
			}
			updating = true;
		}
	}

}
