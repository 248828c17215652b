package com.solvalio.bb.flow;

import com.solvalio.layout.LayoutException;
import com.solvalio.layout.core.FlowException;

public interface Resumable {
	/* @brief Informs if the object is completely laid out
	*
	* @return Flag indicating whether the object is completely laid out
	*/
	public boolean isComplete() throws LayoutException, FlowException;
	 
	/**
	 * Callers lay out a copy to try a layout without changing this object's progress.
	 */
	public Resumable copy();
}
