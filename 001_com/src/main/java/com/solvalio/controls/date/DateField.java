package com.solvalio.controls.date;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * A date entered in the user's date format; the arrows step the part of the date under the caret.
 * setValue(null) leaves the shown date as it is, as a field always shows one.
 */
public class DateField extends JSpinner {

	public DateField() {
		super(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_MONTH));
		setEditor(new JSpinner.DateEditor(this, ((java.text.SimpleDateFormat) java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM)).toPattern()));
	}

	public Date getDate() {
		return (Date) getValue();
	}

	public void setDate(Date date) {
		setValue(date);
	}

	@Override
	public void setValue(Object value) {
		if (value != null) {
			super.setValue(value);
		}
	}
}
