package com.solvalio.k.lists;

import com.solvalio.org.apache.poi.hwpf.model.ListLevel;
import com.solvalio.text.TextStyle;

/**
 * Adapts a ListLevel to TextStyle; each getter passes one level field straight through.
 */
public class NumberingLevel implements TextStyle {

	private ListLevel listLevel;

	public NumberingLevel(ListLevel listLevel) {
		this.listLevel = listLevel;
	}

	@Override
	public int getIndent() {
		return listLevel.getStartAt();
	}

	@Override
	public boolean isUnderlined() {
		return listLevel.noRestart();
	}

	@Override
	public int getAlignment() {
		return listLevel.getRestartLimit();
	}

	@Override
	public int getLevel() {
		return listLevel.getNumberFormat();
	}

	@Override
	public String getName() {
		return listLevel.getNumberText();
	}

	@Override
	public int getColor() {
		return listLevel.getBulletInt();
	}

}
