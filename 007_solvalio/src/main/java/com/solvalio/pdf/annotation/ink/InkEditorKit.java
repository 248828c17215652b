/*
 * Editor kit whose createView makes an InkView for each element it receives.
 */
package com.solvalio.pdf.annotation.ink;

import javax.swing.text.Element;
import javax.swing.text.View;

public class InkEditorKit extends BaseEditorKit {

	@Override
	View createView(Element elem) {
        return new InkView(elem);
	}
}
