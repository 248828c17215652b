/*
 * Gives a form check box's width and checked state from its XML settings. When no usable size is
 * set, the width falls back to the run parser's default size. The constructor flag decides whether
 * the explicit checked value is read ahead of the default value.
 */
package com.solvalio.layout3.document.elements;

import java.math.BigInteger;

import com.solvalio.k.b.paragraph.RunParser;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFFCheckBox;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHpsMeasure;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STOnOff;

public class CheckBoxField implements CheckBoxState {

	private CTFFCheckBox checkBox;

	private RunParser context;

	private final boolean checked;

	public CheckBoxField(CTFFCheckBox checkBox, RunParser context, boolean checked) {
		this.checkBox = checkBox;
		this.context = context;
		this.checked = checked;
	}

	@Override
	public float getWidth() {
		if (checkBox != null) {
			// Auto sizing uses the context default only when a context exists; a sizeAuto element
			// without a val counts as on.
			if (checkBox.isSetSizeAuto()) {
				STOnOff.Enum sizeAuto = checkBox.getSizeAuto().getVal();
				if ((sizeAuto == null || sizeAuto == STOnOff.ON) && context != null) {
					return context.getDefaultSize().getValue();
				}
			}
			CTHpsMeasure size = checkBox.getSize();
			if (size != null) {
				BigInteger value = size.getVal();
				// The size is in half-points and the division uses the float 2f, so a val of 25
				// gives 12.5 points.
				if (value != null) {
					// Converting half points size to points
					return value.intValue() / 2f;
				}
			}
		}
		// Reached with no check box, or with no size value; without a context either, the width is
		// 0.
		if (context != null) {
			return context.getDefaultSize().getValue();
		}
		return 0;
	}

	@Override
	public boolean isChecked() {
		if (checkBox == null) {
			return false;
		}
		CTOnOff check = null;
		// With the flag set, an explicit checked element wins and default is the fallback; without
		// it, only default is read.
		if (checked) {
			check = checkBox.getChecked();
			if (check == null) {
				check = checkBox.getDefault();
			}
		} else {
			check = checkBox.getDefault();
		}
		if (check != null) {
			STOnOff.Enum checkValue = check.getVal();
			// A missing val counts as ticked, as do on, true and 1; every other value counts as
			// unticked.
			if (checkValue == null || checkValue == STOnOff.ON || checkValue == STOnOff.TRUE || checkValue == STOnOff.X_1) {
				return true;
			}
		}
		return false;
	}

}
