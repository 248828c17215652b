/*
 * Captures how a viewer is showing its document and converts that state to and from '&'-separated
 * key=value link parameters. The state is a page mode, a page layout, a go-to action holding the
 * position, and a rotation. fromDocument reads it from a live ViewerPanel. parseLinkAction builds
 * it from the value after an "/A" entry, turning page, zoom, view and comment into a GoToAction.
 * toUriParams writes it back as a parameter string. Page mode and layout are kept as names such as
 * "UseOutlines" or "TwoPageLeft", while fit types set here are integer codes 1 to 4.
 */
package com.solvalio.pdf.support;

import com.solvalio.pdf.dialogs.ColorUtil;

import com.solvalio.viewer.document.PageView;
import com.solvalio.document.Destination;
import com.solvalio.viewer.document.ViewerDocument;
import com.solvalio.viewer.ViewerPanel;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.GoToAction;
import com.solvalio.pdf.annots.ActionUtil;
import com.solvalio.pdf.annots.Annotation;
import com.solvalio.pdf.model.DocumentModel;
import com.solvalio.logging.Logger;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.StringTokenizer;
import java.util.Vector;

public class DocumentView {
	private String pageMode;
	private String pageLayout;
	private GoToAction action;
	private int rotation;

	public static final Object LOCK = new Object();
	public static final Object CLIENT_KEY = new Object();

	public String getPageMode() {
		return pageMode;
	}

	public void setPageMode(String pageMode) {
		this.pageMode = pageMode;
	}

	public String getPageLayout() {
		return pageLayout;
	}

	private void setPageLayout(String pageLayout) {
		this.pageLayout = pageLayout;
	}

	public GoToAction getAction() {
		return action;
	}

	private void setAction(GoToAction action) {
		this.action = action;
	}

	public int getRotation() {
		return rotation;
	}

	private void setRotation(int rotation) {
		this.rotation = rotation;
	}

	/**
	 * Returns null when the viewer has no document; otherwise it copies the viewer's current
	 * action, layout, side-panel state and rotation.
	 */
	public static DocumentView fromDocument(ViewerPanel viewer) {
		if (viewer.getDocument() == null) {
			return null;
		}
		DocumentView dv = new DocumentView();
		dv.setAction(viewer.getCurrentView());

		// Layout codes 1 to 5 map to fixed names; any other code, such as 0, falls back to
		// OneColumn.
		switch (viewer.getPageLayout()) {
		case 2:
			dv.setPageLayout("TwoPageLeft");
			break;
		case 4:
			dv.setPageLayout("TwoPageRight");
			break;
		case 3:
			dv.setPageLayout("TwoColumnLeft");
			break;
		case 5:
			dv.setPageLayout("TwoColumnRight");
			break;
		case 1:
			dv.setPageLayout("SinglePage");
			break;
		default:
			dv.setPageLayout("OneColumn");
			break;
		}

		if (!viewer.isSidePanelVisible()) {
			dv.setPageMode("UseNone");
		} else {
			// Attachments is checked before bookmarks, so if both panels report active the mode is
			// UseAttachments; a visible side panel with neither active counts as thumbnails.
			if (viewer.getAttachmentsPanel().isActive()) {
				dv.setPageMode("UseAttachments");
			} else if (viewer.getBookmarksPanel().isActive()) {
				dv.setPageMode("UseOutlines");
			} else {
				dv.setPageMode("UseThumbs");
			}
		}

		dv.setRotation(viewer.getRotation());

		return dv;
	}

	/**
	 * Any Throwable during parsing, such as a NumberFormatException from page=abc, makes the whole
	 * method return null rather than a partial view.
	 */
	public static DocumentView parseLinkAction(ViewerPanel viewer, DocumentModel doc, String params[]) {
		try {
			if (params == null) {
				return null;
			}
			// The viewer's CLIENT_KEY property is cleared before any early return below, so it is
			// reset even when no view results.
			viewer.putClientProperty(CLIENT_KEY, null);
	
			// Extract the value of the /A param
			String actionParams = null;
			for (int i=0; i<params.length; i++) {
				// Only the first "/A" that has a following element counts; an "/A" at the very end
				// of the array is ignored.
				if (params[i].equals("/A") && params.length > i + 1) {
					actionParams = params[i+1];
					break;
				}
			}
	
			if (ColorUtil.isEmpty(actionParams)) {
				return null;
			}
	
			DocumentView dv = new DocumentView();
			StringTokenizer tokenizer = new StringTokenizer(actionParams, "&");
			
			// Store position params for later use.
			String page = null;
			String zoom = null;
			String x = null;
			String y = null;
			String view = null;
			String searchText = null;
	
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				if (ColorUtil.isEmpty(token)) {
					continue;
				}
				
				int eq = token.indexOf("=");
				// Tokens without '=' or with an empty key (eq == 0, as in "=5") are skipped.
				if (eq <= 0) {
					continue;
				}
				String param = token.substring(0, eq);
				String value = token.substring(eq + 1);
	
				if ("page".equals(param)) {
					page = value.trim();
				} else if ("pagemode".equals(param)) {
					// pagemode
					if ("none".equals(value)) {
						// Unrecognised pagemode values leave the mode as it was, which is null
						// unless an earlier token set it.
						dv.setPageMode("UseNone");
					} else if ("bookmarks".equals(value)) {
						dv.setPageMode("UseOutlines");
					} else if ("thumbs".equals(value)) {
						dv.setPageMode("UseThumbs");
					} else if("attachments".equals(value)) {
						dv.setPageMode("UseAttachments");
					}
				} else if ("pagelayout".equals(param)) {
					dv.setPageLayout(value);
				} else if ("zoom".equals(param)) {
					// zoom takes up to three comma-separated numbers, stored as zoom, then y, then
					// x; zoom=150,200,50 gives zoom 150, y 200, x 50.
					StringTokenizer numTokens = new StringTokenizer(value, ",");
					if (numTokens.hasMoreTokens()) {
						zoom = ColorUtil.asString(numTokens.nextToken()).trim();
						if (numTokens.hasMoreTokens()) {
							y = ColorUtil.asString(numTokens.nextToken()).trim();
							if (numTokens.hasMoreTokens()) {
								x = ColorUtil.asString(numTokens.nextToken()).trim();
							}
						}
					}
				} else if ("view".equals(param)) {
					StringTokenizer numTokens = new StringTokenizer(value, ",");
					if (numTokens.hasMoreTokens()) {
						view = ColorUtil.asString(numTokens.nextToken()).trim();
						if (numTokens.hasMoreTokens()) {
							// Only FitH and FitV keep a second number, as y and x respectively;
							// view=FitH,300 sets y to 300.
							if ("FitH".equals(view)) {
								y = ColorUtil.asString(numTokens.nextToken()).trim();
							} else if ("FitV".equals(view)) {
								x = ColorUtil.asString(numTokens.nextToken()).trim();
							}
						}
					}
				} else if ("nameddest".equals(param)) {
					try {
						// A resolved named destination becomes the action, and because the
						// position block below runs only while the action is null, it then
						// overrides page, zoom, view and comment.
						Destination dest = ((ViewerDocument) doc).getNamedDestination(value);
						if (dest != null) {
							GoToAction action = new GoToAction(dest.getPage());
							ActionUtil.setDestinationZoom(action, dest);
							dv.setAction(action);
						}
					} catch (PDFException e) {
						// Do nothing
					}
				} else if ("comment".equals(param)) {
					searchText = value.trim();
				} else if ("rotate".equals(param)) {
					try {
						// A bad rotate value is logged and ignored, so rotation stays 0 and the
						// parse continues.
						dv.setRotation(Integer.parseInt(value.trim()));
					} catch (Throwable t) {
						Logger.error(t);						
					}
				}
			}
	
			if (dv.getAction() == null && (!ColorUtil.isEmpty(page) ||
					!ColorUtil.isEmpty(zoom) || !ColorUtil.isEmpty(x) || !ColorUtil.isEmpty(y) ||
					!ColorUtil.isEmpty(view) || !ColorUtil.isEmpty(searchText))) {
				// We have some parameters to use the page or search text for the position
				int pg = 1;
				if (!ColorUtil.isEmpty(page)) {
					pg = Integer.parseInt(page);
				}
				// The page number is 1-based and clamped: page=0 gives 1, and page=99 in a 10-page
				// document gives 10.
				if (pg < 1) {
					pg = 1;
				}
				if (pg > doc.getPageCount()) {
					pg = doc.getPageCount();
				}
				GoToAction action = new GoToAction(doc.getPage(pg - 1));
				if (!ColorUtil.isEmpty(zoom))
				{
					// A zoom percentage takes priority over view and is stored as a factor: zoom
					// 150 gives fit type 4 with zoom 1.5.
					action.setFitType(4);
					action.setZoom(Integer.parseInt(zoom) / 100.0);
				}
				else if (!ColorUtil.isEmpty(view))
				{
					// A view name other than Fit, FitH or FitV sets no fit type here.
					if ("Fit".equals(view)) {
						action.setFitType(1);
					} else if ("FitH".equals(view)) {
						action.setFitType(2);
					} else if ("FitV".equals(view)) {
						action.setFitType(3);
					}
				}
				else
				{
					// With neither zoom nor view, the viewer's current zoom mode supplies the fit
					// type.
					action.setFitType(viewer.getZoomMode());
				}
				if (!ColorUtil.isEmpty(searchText))
				{
					// See if the comment text matches an annotation on the page
					Vector<Annotation> annots = action.getPage().getAnnotations();
					for (int ii = 0; ii < annots.size(); ii++) {
						if (ColorUtil.isEqual(searchText, annots.get(ii).getName())) {
							Rectangle2D r = annots.get(ii).getRectangle();
							// The first annotation whose name equals the comment text supplies the
							// position; its rectangle is mapped through the page view's transform,
							// and the top-left corner of the bounds replaces any x and y parsed
							// earlier.
							Rectangle screenRect = ((PageView) action.getPage()).getTransform().createTransformedShape(r)
									.getBounds();
							x = Integer.toString(screenRect.x);
							y = Integer.toString(screenRect.y);
							break;
						}
					}
				}
				if (!ColorUtil.isEmpty(x)) {
					action.setLeft(Integer.parseInt(x));
				}
				if (!ColorUtil.isEmpty(y)) {
					action.setTop(Integer.parseInt(y));
				}
				dv.setAction(action);
			}
	
			return dv;
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Expects an action to be set. The page is written 1-based, any page mode other than UseNone,
	 * UseOutlines or UseAttachments is written as thumbs, and the layout string is appended
	 * unchanged.
	 */
	public String toUriParams() {
		StringBuffer sb = new StringBuffer();
		sb.append("&page=");
		sb.append(getAction().getPage().getPageIndex() + 1);

		sb.append("&pagemode=");
		if (ColorUtil.isEqual(getPageMode(), "UseNone")) {
			sb.append("none");
		} else if (ColorUtil.isEqual(getPageMode(), "UseOutlines")) {
			sb.append("bookmarks");
		} else if (ColorUtil.isEqual(getPageMode(), "UseAttachments")) {
			sb.append("attachments");
		} else {
			sb.append("thumbs");
		}
		
		sb.append("&pagelayout=");
		sb.append(getPageLayout());

		// Only fit types 1, 2 and 4 add a position parameter. Zoom is truncated to a whole
		// percentage, so 1.257 gives 125, and is followed by top then left, the order
		// parseLinkAction reads back as y then x.
		switch (getAction().getFitType()) {
		case 1:
			sb.append("&view=Fit");
			break;
		case 2:
			sb.append("&view=FitH,");
			sb.append(Integer.toString(getAction().getTop()));
			break;
		case 4:
			sb.append("&zoom=");
			sb.append(Integer.toString((int) (getAction().getZoom() * 100.0)) + ",");
			sb.append(Integer.toString(getAction().getTop()) + ",");
			sb.append(Integer.toString(getAction().getLeft()));
			break;
		default:
			break;
		}
		sb.append("&rotate=" + Integer.toString(getRotation()));

		return sb.toString();
	}
}
