package com.solvalio.pdfStudio.profiles;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.gui.ProfileItem;
import com.solvalio.pdfStudio.items.HeaderFooterItem;
import com.solvalio.pdfStudio.output.ImageWatermark;
import com.solvalio.pdfStudio.output.TextWatermark;
import com.solvalio.pdfStudio.items.SplitOptionsPanel;
import com.solvalio.settings.ActionSettings;
import com.solvalio.viewer.toolbar.Viewer;

import java.util.Hashtable;

/**
 * A stored profile that changes a document when applied: a header and footer, a watermark, a
 * split, a group of other items or a command.
 */
public abstract class EditableItem extends ProfileItem {

	protected EditableItem() {
	}

	protected EditableItem(String name, boolean showOnMenu) {
		super(name, showOnMenu);
	}

	protected EditableItem(ActionSettings settings) {
		super(settings);
	}

	/**
	 * Applies the item to the document.
	 * 
	 * @param params the values the item's text may use: "Calendar", "Filename", "Filepath",
	 *            "Author", "RenameFields".
	 * @param progress may be null.
	 * @param viewer the viewer showing the document.
	 * @return a message for the user, or null.
	 */
	public abstract String apply(PdfDocumentReader reader, Hashtable<String, Object> params, ProgressDialog progress, Viewer viewer) throws Exception;

	/**
	 * The item a stored node holds, chosen by the node's name (the TAG its toSettings writes);
	 * null for a node of another kind.
	 */
	public static EditableItem fromNode(ActionSettings settings) {
		if (HeaderFooterItem.TAG.equals(settings.getName())) {
			return new HeaderFooterItem(settings);
		} else if (UnitProfile.TAG.equals(settings.getName()) || TextWatermark.TAG.equals(settings.getName())) {
			return new TextWatermark(settings);
		} else if (ImageWatermark.TAG.equals(settings.getName())) {
			return new ImageWatermark(settings);
		} else if (SplitOptionsPanel.TAG.equals(settings.getName())) {
			return new SplitOptionsPanel(settings);
		}
		return null;
	}
}
