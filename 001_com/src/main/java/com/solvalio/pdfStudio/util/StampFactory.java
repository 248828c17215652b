package com.solvalio.pdfStudio.util;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.settings.ActionSettings;

/**
 * Builds a stamp from its saved settings node; the node's name (as toSettings writes it) picks the
 * kind. An unknown name, or a PDF stamp whose file is gone, gives null.
 */
public class StampFactory {

	public static StampAppearance fromNode(ActionSettings node) {
		if (node == null) {
			return null;
		}
		String type = node.getName();
		if (ColorUtil.equalsIgnoreCase(type, SignatureStamp.SIGNATURE_STAMP_TYPE)) {
			return new SignatureStamp(node);
		} else if (ColorUtil.equalsIgnoreCase(type, StampLabel.TYPE_NAME)) {
			return new StampLabel(node);
		} else if (ColorUtil.equalsIgnoreCase(type, ImageStamp.TYPE_NAME)) {
			return new ImageStamp(node);
		} else if (ColorUtil.equalsIgnoreCase(type, CustomStamp.STAMP_TYPE)) {
			return new CustomStamp(node);
		} else if (ColorUtil.equalsIgnoreCase(type, RubberStampAnnotation.TYPE_NAME)) {
			try {
				return new RubberStampAnnotation(node);
			} catch (Exception e) {
				Logger.log(e);
				return null;
			}
		}
		return null;
	}
}
