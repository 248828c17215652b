/*
 * Callback that receives an enabled or disabled state through setEnabled.
 */
package com.solvalio.pdf.xref;

public interface FlagListener {
	public void setEnabled(boolean enabled);
}
