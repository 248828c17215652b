/*
 * Builds a CheckBoxField from form field data, using only the first check box and the first
 * enabled entry. An enabled value of off, false or 0 clears the flag, so the field reads only its
 * default value.
 */
package com.solvalio.layout3.document.elements;

import java.util.List;

import com.solvalio.k.b.paragraph.RunParser;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFFCheckBox;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFFData;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STOnOff;

public class CheckBoxStateFactory implements CheckBoxFactory {

	private CTFFData data;
	private RunParser context;

	public CheckBoxStateFactory(CTFFData data, RunParser context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public CheckBoxState create() {
		if (data != null) {
			List<CTFFCheckBox> checkBoxList = data.getCheckBoxList();
			if (checkBoxList != null && !checkBoxList.isEmpty()) {
				// The flag stays true when there is no enabled entry or the entry has no value.
				boolean enabled = true;
				List<CTOnOff> enabledList = data.getEnabledList();
				if (enabledList != null && !enabledList.isEmpty()) {
					CTOnOff isEnabled = enabledList.get(0);
					if (isEnabled != null) {
						STOnOff.Enum enabledValue = isEnabled.getVal();
						if (enabledValue != null) {
							if (enabledValue == STOnOff.OFF || enabledValue == STOnOff.FALSE || enabledValue == STOnOff.X_0) {
								enabled = false;
							}
						}
					}
				}
				return new CheckBoxField(checkBoxList.get(0), context, enabled);
			}
		}
		// With no data or no check box, the field reports unchecked and takes its width from the
		// context, or 0.
		return new CheckBoxField(null, context, false);
	}

}
