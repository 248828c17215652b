/*
 * Presents one list level record through the TextStyle interface, with each getter forwarding a
 * single value from the held level, such as its start-at number from getIndent or its number text
 * from getName.
 */
package com.solvalio.k.lists;

import org.apache.poi.hwpf.model.ListLevel;
import org.apache.poi.hwpf.usermodel.HWPFProperties;
import com.solvalio.text.TextStyle;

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
		// Answered through the HWPFProperties helper rather than by the level itself.
		return HWPFProperties.noRestart(listLevel);
	}

	@Override
	public int getAlignment() {
		return HWPFProperties.getRestartLimit(listLevel);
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
		return HWPFProperties.getBulletInt(listLevel);
	}

}
