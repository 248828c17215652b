package com.solvalio.pdf.misc;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.core.Annotation;
import com.solvalio.pdf.core.links.DestinationUtil;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.document.Outline;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.viewer.model.NamedDestination;
import com.solvalio.viewer.model.ViewerDocument;
import com.solvalio.viewer.model.ViewerPage;
import com.solvalio.viewer.navigation.Destination;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds a document's page mode, page layout, destination and rotation. It is filled from a live
 * viewer or from link parameters, and written back with toQueryString.
 */
public class ViewerState {
	public static final Object SETTINGS_KEY = new Object();
	public static final Object VIEW_PROPERTY_KEY = new Object();
	
	private String pageMode;
	private String pageLayout;
	private Destination destination;
	private int rotation;
	

	/**
	 * Gets the page mode.
	 */
	public String getPageMode() {
		return pageMode;
	}

	/**
	 * Set the page mode. 
	 */
	public void setPageMode(String pageMode) {
		this.pageMode = pageMode;
	}

	/**
	 * Get the page layout.
	 */
	public String getPageLayout() {
		return pageLayout;
	}

	/**
	 * Set the page layout.
	 */
	private void setPageLayout(String pageLayout) {
		this.pageLayout = pageLayout;
	}

	/**
	 * Gets the destination of the viewer panel. 
	 */
	public Destination getDestination() {
		return destination;
	}

	/**
	 * Sets the destination of the viewer panel.
	 */
	private void setDestination(Destination destination) {
		this.destination = destination;
	}

	/**
	 * Gets the rotation of the viewer panel.
	 */
	public int getRotation() {
		return rotation;
	}

	/**
	 * Sets the rotation of the viewer panel.
	 */
	private void setRotation(int rotation) {
		this.rotation = rotation;
	}
	
	/**
	 * Creates a ViewerState object for the given viewer.
	 * @return the state, or null if the viewer has no document
	 */
	public static ViewerState fromDocument (PdfViewerPanel viewer) {
		if(viewer.getDocument() == null){
			return null;
		}

		//create the viewer state object.
		ViewerState state = new ViewerState();
		
		//set destination
		state.setDestination(viewer.getCurrentDestination());
		
		//set page layout
		switch(viewer.getLayoutMode()){
			// Any layout mode other than 1 to 5 falls back to "OneColumn".
			case 1:
				state.setPageLayout ("SinglePage");
				break;
			case 2:
				state.setPageLayout ("TwoPageLeft");
				break;
			case 3:
				state.setPageLayout ("TwoColumnLeft");
				break;
			case 4:
				state.setPageLayout ("TwoPageRight");
				break;
			case 5:
				state.setPageLayout ("TwoColumnRight");
				break;
			default:
				state.setPageLayout ("OneColumn");
				break;	
		}
		
		//set the viewer page mode.
		if (!viewer.isSidebarVisible()){
			state.setPageMode("UseNone");
		} else if (viewer.getAttachmentsPane().isActive()){
			state.setPageMode("UseAttachments");
		} else if (viewer.getBookmarksPane().isActive()){
			state.setPageMode("UseOutlines");
		} else {
			state.setPageMode("UseThumbs");
		}
		
		//set rotation
		state.setRotation(viewer.getRotation());
		return state;
	}

	
	/**
	 * Creates a ViewerState object for the given link action parameters.
	 * 
	 * @param viewer the viewer the link belongs to
	 * @param outline the document the link points into
	 * @param params the action parameters; the query string follows "/A"
	 * @return the state, or null if there is no query or it cannot be read
	 */
	public static ViewerState fromLinkAction (PdfViewerPanel viewer, Outline outline, String []params) {
		try {
			if (params == null) {
				return null;
			}
			
			// Cleared whenever params is non-null, even if no query is found afterwards.
			viewer.putClientProperty(VIEW_PROPERTY_KEY, null);
			
			//find the query string of the link.
			String query = null;
		
			for (int i = 0; i < params.length; i++){
				// Only the first "/A" that has a following element is used. A trailing "/A" is
				// skipped.
				if (params [i].equals("/A") && params.length > i + 1){
					query = params [i+1];
					break;
				}
			}
			
			if (ColorUtil.isEmpty((Object) query)){
				return null;
			}
			
			//create a viewer state object to store all the attributes.
			ViewerState state = new ViewerState();
		
			//Parameters: tokenize the query.
			StringTokenizer st = new StringTokenizer(query, "&");
			
			//get the page number, zoom and origin.
			String page = null;
			String zoom = null;
			String top = null;
			String left = null;
			String view = null;
			String comment = null;
			
			//loop on the query parameters and set them on the state object.
			while (st.hasMoreTokens()){
				String param = st.nextToken();
				if (ColorUtil.isEmpty((Object) param)){
					continue;
				}
				
				// Tokens with no "=" or with an empty name (idx 0) are skipped. A repeated name
				// overwrites the earlier value.
				int idx = param.indexOf("=");
				if (idx > 0){
					String paramName = param.substring(0, idx);
					String paramValue = param.substring(idx + 1);
					if ("page".equals(paramName)){
						page = paramValue.trim();
					} else if ("pagemode".equals(paramName)){
						// An unrecognised pagemode value leaves the page mode unchanged.
						if ("none".equals(paramValue)){
							state.setPageMode("UseNone");
						} else if("bookmarks".equals(paramValue)){
							state.setPageMode("UseOutlines");
						} else if("thumbs".equals(paramValue)){
							state.setPageMode("UseThumbs");
						} else if("attachments".equals(paramValue)){
							state.setPageMode("UseAttachments");
						}
					} else if ("pagelayout".equals(paramName)){
						// Stored as given, with no check against known layout names.
						state.setPageLayout (paramValue);
					} else if ("zoom".equals(paramName)){
						// "zoom=150,10,20" gives zoom "150", left "10" and top "20". Missing
						// trailing parts stay as set earlier.
						StringTokenizer parts = new StringTokenizer(paramValue, ",");
						if (parts.hasMoreTokens()){
							zoom = ColorUtil.asString((Object) parts.nextToken()).trim();
							if (parts.hasMoreTokens()){
								left = ColorUtil.asString((Object) parts.nextToken()).trim();
								if (parts.hasMoreTokens()){
									top = ColorUtil.asString((Object) parts.nextToken()).trim();
								} 
							}
						}
					} else if ("view".equals(paramName)){
						StringTokenizer parts = new StringTokenizer(paramValue, ",");
						if (parts.hasMoreTokens()){
							view = ColorUtil.asString((Object) parts.nextToken()).trim();
							if (parts.hasMoreTokens()){
								// The second value goes to left for FitH and to top for FitV. For
								// other views it is ignored.
								if ("FitH".equals(view)){
									left = ColorUtil.asString((Object) parts.nextToken()).trim();
								} else if ("FitV".equals(view)){
									top = ColorUtil.asString((Object) parts.nextToken()).trim();
								}
							}
						}
					} else if ("nameddest".equals(paramName)){  //$NON-NLS-1$
						//we have a named destination. Get the destination.
						try {
							// A PDFException drops only this named destination and parsing goes
							// on. A failed cast ends in the outer catch, which returns null.
							NamedDestination dest = ((ViewerDocument) outline).getNamedDestination(paramValue);
							if (dest != null){
								Destination destObj = new Destination(dest.getPage());	
								DestinationUtil.copyView(destObj, dest);
								state.setDestination(destObj);
							}
						} catch (PDFException e) {
						}
					} else if ("comment".equals(paramName)){  //$NON-NLS-1$
						comment = paramValue.trim();
					}else if ("rotate".equals(paramName)){
						try {
							int rotate = Integer.parseInt(paramValue.trim());
							state.setRotation(rotate);
						} catch (Throwable e) {
							Logger.log(e);
						}
					}
				}
			}
			
			//Create the destination.
			if (state.getDestination() == null && (!ColorUtil.isEmpty((Object) page) || !ColorUtil.isEmpty((Object) zoom) || !ColorUtil.isEmpty((Object) top) || !ColorUtil.isEmpty((Object) left) || !ColorUtil.isEmpty((Object) view) || !ColorUtil.isEmpty((Object) comment))){
				//get the page.
				int pageNum = 1;
				if (!ColorUtil.isEmpty((Object) page)){
					// A non-numeric page throws and ends in the outer catch, so the whole state
					// becomes null.
					pageNum = Integer.parseInt(page);
				}
				// The page is clamped to 1..page count, so "page=0" gives page 1 and "page=99" on
				// a 10-page document gives page 10.
				if (pageNum < 1){
					pageNum = 1;
				}
				
				if (pageNum > outline.getPageCount()){
					pageNum = outline.getPageCount();
				}
				//create the destination from the link action attributes.
				Destination dest1 = new Destination(outline.getPage(pageNum - 1));
				// Zoom wins over view. The percentage is divided by 100, so "150" becomes 1.5, and
				// a non-integer such as "150.5" makes the method return null.
				if (!ColorUtil.isEmpty((Object) zoom)){
					dest1.setFitMode(4);
					dest1.setZoom(Integer.parseInt(zoom)/100.0);
				} else if (!ColorUtil.isEmpty((Object) view)){
					// An unrecognised view name leaves the fit mode unset.
					if ("Fit".equals(view)){
						dest1.setFitMode(1);
					} else if ("FitH".equals(view)){
						dest1.setFitMode(2);
					} else if ("FitV".equals(view)){
						dest1.setFitMode(3);
					}
				} else {
					//use the current used fit mode.
					dest1.setFitMode(viewer.getFitMode());
				}
				
				//if there is a comment. Try to get the rectangle to focus.
				if (!ColorUtil.isEmpty((Object) comment)){
					//get the annotations of the page.
					Vector ee = dest1.getPage().getAnnotations();
					for (int i = 0; i < ee.size(); i++){
						if (ColorUtil.isEqual((Object) comment, (Object) (((Annotation)ee.get(i)).getName()))){
							Rectangle2D rect = ((Annotation)ee.get(i)).getRectangle();
							Rectangle r = ((ViewerPage)dest1.getPage()).getPageTransform().createTransformedShape(rect).getBounds();
							top = Integer.toString(r.y);
							left = Integer.toString(r.x);
							
							break;
						}
					}
					
				}
				
				if (!ColorUtil.isEmpty((Object) top)){
					dest1.setTop(Integer.parseInt(top));
				}
				if (!ColorUtil.isEmpty((Object) left)){
					dest1.setLeft(Integer.parseInt(left));
				}
				
				//set the destination to the viewerState.
				state.setDestination(dest1);
			}
			
			return state;
		}catch (Throwable t){
			
		}
		return null;
	}
	
	/**
	 * Creates a query string of the viewer state object.
	 * 
	 * @return String containing the document viewer state parameters.
	 */
	public String toQueryString(){
		// Needs a non-null destination. The result starts with "&", e.g.
		// "&page=3&pagemode=bookmarks&pagelayout=OneColumn&view=Fit&rotate=0".
		StringBuffer command = new StringBuffer();
		
		//page
		command.append("&page="); //$NON-NLS-1$
		
		// Page index is 0-based, while the query page is 1-based.
		command.append(getDestination().getPage().getPageIndex() + 1);
		
		//pagemode
		command.append("&pagemode="); //$NON-NLS-1$
		// A null or unknown page mode is written as "thumbs".
		if (ColorUtil.isEqual(getPageMode(), "UseNone")){ //$NON-NLS-1$
			command.append("none"); //$NON-NLS-1$
		} else if (ColorUtil.isEqual(getPageMode(), "UseOutlines")){ //$NON-NLS-1$
			command.append("bookmarks"); //$NON-NLS-1$
		} else if (ColorUtil.isEqual(getPageMode(), "UseAttachments")){ //$NON-NLS-1$
			command.append("attachments"); //$NON-NLS-1$
		} else {
			command.append("thumbs"); //$NON-NLS-1$
		}
		//pagelayout
		command.append("&pagelayout="); //$NON-NLS-1$
		command.append(getPageLayout());
		
		//view or zoom
		switch (getDestination().getFitMode()){
		case 1:
			command.append("&view=Fit"); //$NON-NLS-1$
			break;
		case 2:
			command.append("&view=FitH,"); //$NON-NLS-1$
			command.append(Integer.toString(getDestination().getLeft()));
			break;
		case 3:
			command.append("&view=FitV,"); //$NON-NLS-1$
			command.append(Integer.toString(getDestination().getTop()));
			break;
		case 4:
			command.append("&zoom="); //$NON-NLS-1$
			// The cast truncates, so a zoom of 1.255 is written as 125.
			command.append(Integer.toString((int) (getDestination().getZoom() * 100)) + ","); //$NON-NLS-1$
			command.append(Integer.toString(getDestination().getLeft()) + ","); //$NON-NLS-1$
			command.append(Integer.toString(getDestination().getTop()));
			break;
		default:
			break;
		}
		
		//rotate
		command.append("&rotate=" + Integer.toString(getRotation())); //$NON-NLS-1$
		return command.toString();
	}
}
