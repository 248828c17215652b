/*
 * Lets elements expose the state records attached to them.
 */
package com.solvalio.b.f.elements;

import com.solvalio.pdf.content.operators.StateRecord;

import java.util.List;

public interface StateListHolder {
	List<StateRecord> getStates();
}
