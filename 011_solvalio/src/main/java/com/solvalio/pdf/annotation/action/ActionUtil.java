/*
 * Converts between PDF action dictionaries and Action objects, in both directions. Reading
 * dispatches on the S subtype in createAction, and collectActions and parseActionsMap flatten each
 * Next chain into lists. Writing goes through createActionDict and writeDestination. The two
 * coordinate helpers, toViewTop and addTopOffset, are inverses that move a destination's top
 * between page space and view space according to the page rotation. The prune methods remove GoTo
 * actions aimed at one page from action arrays and Next chains, and splice in whatever followed
 * them. Everything is static and holds no shared state.
 */
package com.solvalio.pdf.annotation.action;

import com.solvalio.bookmarks.BookmarkNode;
import com.solvalio.document.BaseDocument;
import com.solvalio.document.Destination;
import com.solvalio.document.Destinations;
import com.solvalio.pdf.catalog.PageTree;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.action.AdditionalActions;
import com.solvalio.pdf.actions.EmptyAction;
import com.solvalio.pdf.actions.GoToAction;
import com.solvalio.pdf.actions.HideAction;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.actions.LaunchAction;
import com.solvalio.pdf.actions.NamedAction;
import com.solvalio.pdf.actions.RemoteGoToAction;
import com.solvalio.pdf.actions.ResetFormAction;
import com.solvalio.pdf.actions.SetOCGStateAction;
import com.solvalio.pdf.actions.SubmitFormAction;
import com.solvalio.pdf.actions.URIAction;
import com.solvalio.pdf.font.LayerManager;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.logging.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class ActionUtil {
	/**
	 * Dictionary keys shared by the GoToR and Launch readers and writers below.
	 */
	public static final String DEST_KEY = "D"; //$NON-NLS-1$
	public static final String FILE_KEY = "F"; //$NON-NLS-1$
	public static final String NEW_WINDOW_KEY = "NewWindow"; //$NON-NLS-1$

	/**
	 * A name or string becomes a named GoTo without any lookup. Any other object must resolve
	 * through destinations, which then supplies the page and the view settings. Null destinations
	 * or an unresolved object give an EmptyAction.
	 */
	public static Action createDestinationAction(PdfObject obj, Destinations destinations) throws PDFException {
		if (destinations != null) {
			if (obj instanceof PdfName || obj instanceof PdfString) {
				return new GoToAction(obj.asString());
			} else {
				Destination matchingDest = destinations.getDestination(obj);

				if (matchingDest != null) {
					GoToAction action = new GoToAction(matchingDest.getPage());
					applyDestinationSpec(action, matchingDest);
					return action;
				}
			}
		}

		return new EmptyAction();
	}

	/**
	 * Chooses one branch per S value; a missing S or an unknown subtype becomes an EmptyAction. A
	 * Next that is a dictionary is parsed recursively and attached with setNext; a Next that is an
	 * array is not attached here.
	 */
	private static Action createAction(PdfDictionary obj, Destinations destinations, LayerManager lookup) throws PDFException {
		Action action = null;

		PdfObject actionType = obj.get("S"); //$NON-NLS-1$

		if (actionType == null) {
			action = new EmptyAction();
		} else if (actionType.nameEquals("GoTo")) { //$NON-NLS-1$
			action = createDestinationAction(obj.get("D"), destinations); //$NON-NLS-1$
		} else if (actionType.nameEquals("GoToR")) { //$NON-NLS-1$
			PdfObject destObj = obj.get(DEST_KEY);
			if (destObj instanceof PdfArray) {
				// The remote page number is stored as a 0-based index and counted from 1 in the
				// action, e.g. [3 /Fit] becomes page 4. Only the page element of the array is
				// used.
				int pgNo = ColorUtil.toInt(((PdfArray) destObj).get(0));
				String fileName = getFileName(obj.get(FILE_KEY));
				action = new RemoteGoToAction(fileName, pgNo + 1);
				((RemoteGoToAction)action).setNewWindow(getNewWindowFlag(obj.get(NEW_WINDOW_KEY)));
			} else if (destObj instanceof PdfString || destObj instanceof PdfName) {
				// A named remote destination keeps its name, and NewWindow is not read in this
				// branch.
				action = new RemoteGoToAction(getFileName(obj.get(FILE_KEY)), destObj.asString());
			} else {
				action = new EmptyAction();
			}
		} else if (actionType.nameEquals("URI")) { //$NON-NLS-1$
			PdfObject uriObj = obj.get("URI"); //$NON-NLS-1$
			if (uriObj instanceof PdfString)
				action = new URIAction(((PdfString) uriObj).getText());
			else
				action = new URIAction(null);
		} else if (actionType.nameEquals("Launch")) { //$NON-NLS-1$
			String fileName = getFileName(obj.get(FILE_KEY));
			action = new LaunchAction(fileName);
			((LaunchAction) action).setNewWindow(getNewWindowFlag(obj.get(NEW_WINDOW_KEY)));

		} else if (actionType.nameEquals("Hide")) { //$NON-NLS-1$
			Vector<String> annotNames = new Vector<>();

			// T may be one string or an array; non-string array entries are skipped, so an array
			// of only dictionaries gives an empty name list.
			if (obj.get("T") instanceof PdfString) { //$NON-NLS-1$
				annotNames.add(((PdfString)obj.get("T")).getText()); //$NON-NLS-1$
			} else if (obj.get("T") instanceof PdfArray) { //$NON-NLS-1$
				PdfArray names = (PdfArray)obj.get("T"); //$NON-NLS-1$
				for (int i = 0; i < names.size(); i++) {
					if (names.get(i) instanceof PdfString)
						annotNames.add(((PdfString)names.get(i)).getText());
				}
			}

			// H defaults to true (hide) when it is missing or not a boolean.
			boolean hide = true;
			if (obj.get("H") != null && obj.get("H") instanceof PdfBoolean) { //$NON-NLS-1$ //$NON-NLS-2$
				hide = ((PdfBoolean)obj.get("H")).booleanValue(); //$NON-NLS-1$
			}

			action = new HideAction(annotNames, hide);
		} else if (actionType.nameEquals("ResetForm")) { //$NON-NLS-1$
			action = new ResetFormAction();
			((ResetFormAction)action).setFlags(ColorUtil.toInt(obj.get("Flags"))); //$NON-NLS-1$

			PdfObject fieldsObj = (PdfObject) obj.get("Fields"); //$NON-NLS-1$
			if (fieldsObj != null) {
				((ResetFormAction)action).setFields(toFieldNameList((PdfArray) fieldsObj));
			}
		} else if (actionType.nameEquals("SetOCGState")) { //$NON-NLS-1$
			// The State array is a sequence of a state name followed by the layers it applies to.
			// For example, [/OFF d1 d2 /ON d3] yields two operations, OFF on {d1,d2} and ON on
			// {d3}. Any name other than Toggle or OFF counts as ON.
			PdfArray stateArray = (PdfArray) obj.get("State"); //$NON-NLS-1$

			int i = 0;
			PdfName operationType;
			int opType;
			Vector<OptionalContentLayer> layers;
			Vector<SetOCGStateAction.Operation> operation = new Vector<>();

			// Each outer pass consumes at least the state name, through the i++ below, so the loop
			// always advances.
			while (i < stateArray.size()) {
				operationType = (PdfName)stateArray.get(i);

				if (operationType.nameEquals("Toggle")) { //$NON-NLS-1$
					opType = SetOCGStateAction.TOGGLE;
				} else if (operationType.nameEquals("OFF")) { //$NON-NLS-1$
					opType = SetOCGStateAction.OFF;
				} else {
					opType = SetOCGStateAction.ON;
				}

				i++;
				layers = new Vector<>();

				// layers follow the state name up to the next name
				while (i < stateArray.size()) {
					PdfObject layerRef = (PdfObject)stateArray.get(i);
					if (layerRef instanceof PdfName)
						break;
					// Entries that are neither names nor dictionaries are skipped without ending
					// the layer run.
					if (layerRef instanceof PdfDictionary) {
						OptionalContentLayer ocg = lookup.getOrReadLayer((PdfDictionary)layerRef);
						layers.add(ocg);
					}
					i++;
				}

				operation.add(new SetOCGStateAction.Operation(opType, layers));
			}

			action = new SetOCGStateAction(operation);
		} else if (actionType.nameEquals("Named")) { //$NON-NLS-1$
			PdfObject namedObj = (PdfObject) obj.get("N"); //$NON-NLS-1$
			if (namedObj instanceof PdfName)
				action = new NamedAction(((PdfName)namedObj).getName());
			else if (namedObj instanceof PdfString)
				action = new NamedAction(((PdfString) namedObj).getText());
			else
				action = new NamedAction(null);
		} else if (actionType.nameEquals("JavaScript")) { //$NON-NLS-1$
			PdfObject jsObj = (PdfObject) obj.get("JS"); //$NON-NLS-1$
			if (jsObj != null) {
				if (jsObj instanceof PdfStream)
					action = new JavaScriptAction(((PdfStream) jsObj).asString());
				else
					action = new JavaScriptAction(jsObj.asString());
			} else {
				action = new EmptyAction();
			}
		} else if (actionType.nameEquals("SubmitForm")) { //$NON-NLS-1$
			// F may be a plain URL string or a file specification dictionary. The dictionary's own
			// F entry wins, and the dictionary's string form is used when it has no F.
			PdfObject urlObj = obj.get("F"); //$NON-NLS-1$
			String urlString = ""; //$NON-NLS-1$

			if (urlObj != null) {
				urlString = urlObj.asString();
				if (urlObj instanceof PdfDictionary) {
					PdfObject actualUrlObj = ((PdfDictionary) urlObj).get("F"); //$NON-NLS-1$
					if (actualUrlObj != null) {
						urlString = actualUrlObj.asString();
					}
				}
			}

			if (!ColorUtil.isEmpty(urlString)) {
				try {
					URL url = new URL(urlString);
					action = new SubmitFormAction(url, ColorUtil.toInt(obj.get("Flags"))); //$NON-NLS-1$
				} catch (MalformedURLException e) {
					// Try again with an http:// prefix.
					try {
						URL url = new URL("http://" + urlString);  //$NON-NLS-1$
						action = new SubmitFormAction(url, ColorUtil.toInt(obj.get("Flags"))); //$NON-NLS-1$
					} catch (MalformedURLException e1) {
						// handled below as an invalid URL
					}
				}
			}

			// action is still null here only when the URL text was empty or both parses failed.
			// The action then keeps the text with the localized invalid-URL marker appended.
			if (action == null) {
				action = new SubmitFormAction(urlString + "-" + PdfMessages.bundle.getString("InvalidURL"), ColorUtil.toInt(obj.get("Flags")));  //$NON-NLS-1$//$NON-NLS-2$
			}

			// The cast to SubmitFormAction holds because both paths above create one.
			PdfObject fieldsObj = (PdfObject) obj.get("Fields"); //$NON-NLS-1$
			if (fieldsObj != null) {
				((SubmitFormAction) action).setFields(toFieldNameList((PdfArray)fieldsObj));
			}
		} else {
			if (Logger.isDebug()) {
				System.out.println("Unusupported Action in pdfViewer.annots.ActionUtil.createAction: " + actionType.asString()); //$NON-NLS-1$
			}
			action = new EmptyAction();
		}

		// createAction builds the chain recursively, so each chained action hangs off its
		// predecessor through setNext.
		PdfObject nextObj = (PdfObject) obj.get("Next"); //$NON-NLS-1$
		if (nextObj != null && nextObj instanceof PdfDictionary)
			action.setNext(createAction((PdfDictionary)nextObj, destinations, lookup));

		return action;
	}

	// 2 when the entry is missing, 0 when it is false, 1 otherwise
	private static int getNewWindowFlag(PdfObject newWindowObj) {
		if (newWindowObj == null)
			return 2;
		else if (newWindowObj instanceof PdfBoolean && !((PdfBoolean)newWindowObj).booleanValue())
			return 0;
		else
			return 1;
	}

	/**
	 * Maps the Destination type onto GoToAction fit types (1 Fit, 2 FitH, 3 FitV, 4 XYZ). Type 7
	 * copies left and top but leaves the fit type as it was. Other types change nothing. The
	 * destination's top is a y of the page, up from its bottom; the action's top is measured down
	 * from the top of the page, as addTopOffset writes it back.
	 */
	public static void applyDestinationSpec(GoToAction action, Destination dest) {
		// Types 0 to 3 map to fit types 4, 1, 2 and 3. Tops pass through toViewTop, which needs
		// the action's page set by the GoToAction constructor.
		if (dest.getType() == 0.0) {
			action.setFitType(4);
			action.setLeft(dest.getLeft());
			action.setTop(toViewTop(action, dest.getTop()));
			action.setZoom(dest.getZoom());
		} else if (dest.getType() == 1.0) {
			action.setFitType(1);
		} else if (dest.getType() == 2.0) {
			action.setFitType(2);
			action.setTop(toViewTop(action, dest.getTop()));
		} else if (dest.getType() == 3.0) {
			action.setFitType(3);
			action.setLeft(dest.getLeft());
		} else if (dest.getType() == 7.0) {
			action.setLeft(dest.getLeft());
			action.setTop(toViewTop(action, dest.getTop()));

		}
	}

	/**
	 * A file specification dictionary contributes its F string. Any other object, including null,
	 * gives a null file name.
	 */
	private static String getFileName(PdfObject fileObject) throws PDFException {
		if (fileObject instanceof PdfString)
			return ((PdfString) fileObject).getText();
		else if (fileObject instanceof PdfDictionary)
			return ((PdfString) ((PdfDictionary) fileObject).get("F")).getText(); //$NON-NLS-1$
		return null;
	}

	/**
	 * Writes Type and S, then the Next chain recursively, then the entries for the action's
	 * subtype. pages is the page tree used to turn page indexes into page references; when it is
	 * null, writeDestination writes plain numbers instead.
	 */
	public static PdfDictionary createActionDict(Action action, PdfDictionary pages) throws PDFException {
		PdfDictionary actionDict = new PdfDictionary();
		actionDict.put("Type", new PdfName("Action")); //$NON-NLS-1$ //$NON-NLS-2$
		actionDict.put("S", new PdfName(action.getSubtype())); //$NON-NLS-1$

		Action nextAction = action.getNext();
		if (nextAction != null)
			actionDict.put("Next", createActionDict(nextAction, pages));

		if (action instanceof GoToAction) {
			writeDestination((GoToAction)action, actionDict, pages);
		} else if (action instanceof RemoteGoToAction) {
			RemoteGoToAction gotoAction = (RemoteGoToAction)action;
			actionDict.put("F", new PdfString(gotoAction.getFileName())); //$NON-NLS-1$

			// A NewWindow value of 2 (entry absent on reading) writes no key, which mirrors
			// getNewWindowFlag.
			if (gotoAction.getNewWindow() == 1)
				actionDict.put("NewWindow", new PdfBoolean(true)); //$NON-NLS-1$
			else if (gotoAction.getNewWindow() == 0)
				actionDict.put("NewWindow", new PdfBoolean(false)); //$NON-NLS-1$

			if (!ColorUtil.isEmpty(gotoAction.getNamedDestination())) {
				actionDict.put("D", new PdfString(gotoAction.getNamedDestination())); //$NON-NLS-1$
			} else {
				// make destination
				PdfArray dest = new PdfArray();
				// Converts back to a 0-based index, e.g. page 4 becomes 3.
				dest.add(new PdfNumber(gotoAction.getPageNumber() - 1));

				// Remote fit types use their own numbering here. 0 writes XYZ with null left, top
				// and zoom, 2 and 3 write FitH or FitV with a 0 coordinate, and anything else
				// writes Fit.
				if (gotoAction.getFitType() == 0) {
					dest.add(new PdfName("XYZ")); //$NON-NLS-1$
					dest.add(new PdfNull());
					dest.add(new PdfNull());
					dest.add(new PdfNull());
				} else if (gotoAction.getFitType() == 2) {
					dest.add(new PdfName("FitH")); //$NON-NLS-1$
					dest.add(new PdfNumber(0));
				} else if (gotoAction.getFitType() == 3) {
					dest.add(new PdfName("FitV")); //$NON-NLS-1$
					dest.add(new PdfNumber(0));
				} else {
					dest.add(new PdfName("Fit")); //$NON-NLS-1$
				}

				actionDict.put("D", dest); //$NON-NLS-1$
			}
		} else if (action instanceof LaunchAction) {
			LaunchAction launchAction = (LaunchAction)action;
			actionDict.put("F", new PdfString(launchAction.getFileName())); //$NON-NLS-1$

			if (launchAction.getNewWindow() == 1)
				actionDict.put("NewWindow", new PdfBoolean(true)); //$NON-NLS-1$
			else if (launchAction.getNewWindow() == 0)
				actionDict.put("NewWindow", new PdfBoolean(false)); //$NON-NLS-1$
		} else if (action instanceof EmptyAction) {
			// nothing to write
		} else if (action instanceof URIAction) {
			URIAction uriAction = (URIAction) action;
			actionDict.put("URI", new PdfString(uriAction.getURI())); //$NON-NLS-1$
		} else if (action instanceof HideAction) {
			// Exactly one name is written as a single string; any other count, including zero, is
			// written as an array, matching both forms that the reader accepts.
			if (((HideAction)action).getFieldNames().size() != 1) {
				PdfArray array= new PdfArray();
				for (int i = 0; i < ((HideAction)action).getFieldNames().size(); i++)
					array.add(new PdfString(((HideAction)action).getFieldNames().get(i).toString()));
				actionDict.put("T", array); //$NON-NLS-1$
			} else {
				actionDict.put("T", new PdfString(((HideAction)action).getFieldNames().get(0).toString())); //$NON-NLS-1$
			}
			actionDict.put("H", new PdfBoolean(((HideAction)action).isHide())); //$NON-NLS-1$
		} else if (action instanceof ResetFormAction) {
			// Fields and Flags are written together and only for a non-empty field list, so with
			// no fields neither key appears.
			if ((((ResetFormAction)action).getFields() != null) && (((ResetFormAction)action).getFields().size() > 0)) {
				actionDict.put("Fields", toPdfArray(((ResetFormAction)action).getFields())); //$NON-NLS-1$
				actionDict.put("Flags", new PdfNumber(((ResetFormAction)action).getFlags())); //$NON-NLS-1$
			}
		} else if (action instanceof NamedAction) {
			actionDict.put("N", new PdfName(((NamedAction)action).getName())); //$NON-NLS-1$
		} else if (action instanceof JavaScriptAction) {
			if (((JavaScriptAction)action).getScript() != null)
				actionDict.put("JS", new PdfString(((JavaScriptAction)action).getScript())); //$NON-NLS-1$
		} else if (action instanceof SubmitFormAction) {
			// The parsed URL's text is preferred; the stored string (for example one with the
			// invalid-URL marker) is used only when there is no URL.
			actionDict.put("F", new PdfString(((SubmitFormAction)action).getURL() != null ? ((SubmitFormAction)action).getURL().toString() : ((SubmitFormAction)action).getURLString())); //$NON-NLS-1$
			actionDict.put("Flags", new PdfNumber(((SubmitFormAction)action).getFlags())); //$NON-NLS-1$
			if (((SubmitFormAction) action).getFields() != null) {
				actionDict.put("Fields", toPdfArray(((SubmitFormAction) action).getFields())); //$NON-NLS-1$
			}
		} else if (action instanceof SetOCGStateAction) {
			Vector<SetOCGStateAction.Operation> operation = ((SetOCGStateAction)action).getOperations();

			PdfArray stateArray = new PdfArray();
			for (int i=0; i < operation.size(); i++) {
				SetOCGStateAction.Operation operand = operation.get(i);

				// The reverse of the reading branch: TOGGLE and OFF map to their names, and every
				// other state is written as ON.
				int action1 = operand.getState();
				PdfName operationName;
				if (action1 == SetOCGStateAction.TOGGLE) {
					operationName = new PdfName("Toggle"); //$NON-NLS-1$
				} else if (action1 == SetOCGStateAction.OFF) {
					operationName = new PdfName("OFF"); //$NON-NLS-1$
				} else {
					operationName = new PdfName("ON"); //$NON-NLS-1$
				}

				stateArray.add(operationName);

				Vector<OptionalContentLayer> ocgs = operand.getLayers();
				for (int j=0; j < ocgs.size(); j++)
					stateArray.add(ocgs.get(j).getReference());
			}

			actionDict.put("State", stateArray); //$NON-NLS-1$
			return actionDict;
		} else {
			if (Logger.isDebug()) {
				System.out.println("ActionUtil.getActionDict Unsupported Action Type: " + action.getSubtype()); //$NON-NLS-1$
			}
		}
		return actionDict;
	}

	/**
	 * A non-empty named destination is written as a string. Otherwise an explicit array is
	 * written: the page, a fit name, then that fit's coordinates.
	 */
	private static void writeDestination(GoToAction action, PdfDictionary obj, PdfDictionary pages) throws PDFException {
		if (!ColorUtil.isEmpty(action.getNamedDestination())) {
			obj.put("D", new PdfString(action.getNamedDestination())); //$NON-NLS-1$
		} else {
			// make destination
			PdfArray dest = new PdfArray();
			// an action made from a page number alone (counting from 1) has no page
			int pageIndex = action.getPage() != null ? action.getPage().getPageIndex() : action.getPageNumber() - 1;
			// With no page tree the destination holds the bare index; otherwise it holds the page
			// object that PageTree finds at that index.
			if (pages == null)
				dest.add(new PdfNumber(pageIndex));
			else
				dest.add(PageTree.getPage(pages, pageIndex));

			// fit types: 1 Fit, 2 FitH, 3 FitV, 4 XYZ
			switch (action.getFitType()) {
				case 1:
					dest.add(new PdfName("Fit")); //$NON-NLS-1$
					break;
				case 2:
					dest.add(new PdfName("FitH")); //$NON-NLS-1$
					addTopOffset(dest, action);
					break;
				case 3:
					dest.add(new PdfName("FitV")); //$NON-NLS-1$
					addLeftCoordinate(dest, action.getLeft());
					break;
				case 4:
					dest.add(new PdfName("XYZ")); //$NON-NLS-1$
					addLeftCoordinate(dest, action.getLeft());
					addTopOffset(dest, action);
					// A zoom of 0 or below is written as null, which in an XYZ destination leaves
					// the viewer's zoom unchanged.
					if (action.getZoom() <= 0) {
						dest.add(new PdfNull());
					} else {
						dest.add(new PdfNumber(action.getZoom()));
					}
					break;
				// Any other fit type falls back to XYZ with a null zoom.
				default:
					dest.add(new PdfName("XYZ")); //$NON-NLS-1$
					addLeftCoordinate(dest, action.getLeft());
					addTopOffset(dest, action);
					dest.add(new PdfNull());
			}

			obj.put("D", dest);  //$NON-NLS-1$
		}
	}

	/**
	 * Turns the action's top, measured down from the visible page top, back into a page-space
	 * coordinate. Example with rotation 0, maxY 792 and top 100: 792 - 100 = 692. The result is
	 * truncated to an int.
	 */
	private static void addTopOffset(PdfArray dest, GoToAction action) {
		// without its page there are no bounds to measure from: null keeps the current top
		if (action.getPage() == null) {
			dest.add(new PdfNull());
			return;
		}
		int rot = action.getPage().getRotation();
		double yCoord = action.getPage().getBounds().getMaxY();

		// Negative rotations are normalized, e.g. -90 becomes 270.
		while (rot < 0)
			rot += 360;

		// The order matters: 180 is also divisible by 90, so it is tested first. A rotation that
		// is not a multiple of 90 keeps maxY.
		if (rot % 360 == 0)
			yCoord = action.getPage().getBounds().getMaxY() - action.getTop();
		else if (rot % 270 == 0)
			yCoord = action.getPage().getBounds().getMaxX() - action.getTop();
		else if (rot % 180 == 0)
			yCoord = action.getTop() + action.getPage().getBounds().getMinY();
		else if (rot % 90 == 0)
			yCoord = action.getTop() + action.getPage().getBounds().getMinX();

		dest.add(new PdfNumber((int) yCoord));
	}

	/**
	 * The inverse of addTopOffset: a destination y value turned into the action's top, measured
	 * from the top of the page as the page is shown. A negative y (unspecified) and a destination
	 * without its page stay as they are.
	 */
	private static int toViewTop(GoToAction action, int yCoord) {
		if (yCoord < 0 || action.getPage() == null)
			return yCoord;
		int rot = action.getPage().getRotation();
		while (rot < 0)
			rot += 360;
		double top = yCoord;
		if (rot % 360 == 0)
			top = action.getPage().getBounds().getMaxY() - yCoord;
		else if (rot % 270 == 0)
			top = action.getPage().getBounds().getMaxX() - yCoord;
		else if (rot % 180 == 0)
			top = yCoord - action.getPage().getBounds().getMinY();
		else if (rot % 90 == 0)
			top = yCoord - action.getPage().getBounds().getMinX();
		return (int) top;
	}

	/**
	 * A negative x means unspecified and is written as null, which keeps the viewer's current
	 * left.
	 */
	private static void addLeftCoordinate(PdfArray dest, int destX) {
		if (destX >= 0)
			dest.add(new PdfNumber(destX));
		else
			dest.add(new PdfNull());
	}

	/*
	 * Returns the destination array of a GoTo action when it points to the given page, otherwise null.
	 */
	private static PdfArray getMatchingDestination(PdfDictionary obj, PdfDictionary page) throws PDFException {
		PdfName actionType = (PdfName)(obj.get("S")); //$NON-NLS-1$
		if (actionType != null && actionType.nameEquals("GoTo")) { //$NON-NLS-1$

			PdfObject destObj = obj.get("D"); //$NON-NLS-1$
			if (destObj != null && destObj instanceof PdfArray && ((PdfArray)destObj).get(0) == page) {
				return (PdfArray) destObj;
			}
		}

		return null;
	}

	/*
	 * Prunes the Next entry of the action and returns what remains of it.
	 */
	private static PdfObject pruneNextChain(PdfDictionary obj, PdfDictionary page) throws PDFException {
		PdfObject next = (PdfObject)obj.get("Next"); //$NON-NLS-1$
		if (next instanceof PdfDictionary) {
			pruneNextEntry(obj, "Next", (PdfDictionary)next, page); //$NON-NLS-1$
			next = (PdfObject)obj.get("Next"); //$NON-NLS-1$
		} else if (next instanceof PdfArray) {
			PdfArray array = (PdfArray)next;
			pruneDestinations(array, page);
			if (array.size() == 0) {
				obj.remove("Next"); //$NON-NLS-1$
				next = null;
			}
		}
		return next;
	}

	/**
	 * Walks the array from the end, so a removal never shifts an index still to be visited. Nested
	 * arrays are pruned recursively and dropped once empty. A dictionary first has its own Next
	 * chain pruned; if it then targets page, it is replaced by its remaining Next or removed.
	 */
	public static void pruneDestinations(PdfArray array, PdfDictionary page) throws PDFException {
		for (int i = array.size(); i >= 0; i--) {
			PdfObject obj = (PdfObject) array.get(i);
			if (obj instanceof PdfArray) {
				PdfArray arrayObj = (PdfArray)obj;
				pruneDestinations(arrayObj, page);
				if (arrayObj.size() == 0)
					array.remove(i);
			} else if (obj instanceof PdfDictionary) {
				PdfDictionary dictObj = (PdfDictionary)obj;
				PdfObject nextObj = pruneNextChain(dictObj, page);
				PdfArray dest = getMatchingDestination(dictObj, page);
				if (dest != null) {

					if (nextObj != null)
						array.set(i, nextObj);
					else
						array.remove(i);
				}
			}
		}
	}

	/**
	 * Prunes depth-first. For A -> B -> C where B targets page, A's Next becomes C; if B has no
	 * remaining Next, A's Next key is removed.
	 */
	public static void pruneNextEntry(PdfDictionary obj, String nameOfNextKey, PdfDictionary nextObj, PdfDictionary page) throws PDFException {
		PdfObject next = pruneNextChain(nextObj, page);

		PdfArray dest = getMatchingDestination(nextObj, page);
		if (dest != null) {
			if (next != null)
				obj.put(nameOfNextKey, next);
			else
				obj.remove(nameOfNextKey);
		}
	}

	/**
	 * With exclude true, the fields that match no name are kept; with exclude false, only matching
	 * fields are kept. A null names array returns the input vector itself, unfiltered.
	 */
	public static Vector<FormField> filterFieldsByNames(boolean exclude, PdfArray fieldNamesArray, Vector<FormField> fields) throws PDFException {
		if (fieldNamesArray == null)
			return fields;

		Vector<FormField> filteredFields = new Vector<>();

		List<String> fieldNames = toFieldNameList(fieldNamesArray);
		for (int i = 0; i < fields.size(); i++) {
			if ((exclude && !matchesFieldName(fieldNames, fields.get(i).getFullName())) || (!exclude && matchesFieldName(fieldNames, fields.get(i).getFullName()))) {
				filteredFields.add(fields.get(i));
			}
		}
		return filteredFields;
	}

	private static boolean matchesFieldName(List<String> fieldNames, String name) {
		for (int j=0; j < fieldNames.size(); j++) {
			String fieldsName = fieldNames.get(j);
			// Matches the exact name or any descendant, e.g. "addr" matches "addr" and "addr.city"
			// but not "address".
			if (fieldsName.equals(name) || name.startsWith(fieldsName + ".")) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	/**
	 * Strings give their text, and field dictionaries give their full name; entries of any other
	 * type are skipped.
	 */
	private static List<String> toFieldNameList(PdfArray fieldArray) throws PDFException {
		List<String> fieldNames = new Vector<>();
		for (int i=0; i < fieldArray.size(); i++) {
			PdfObject fieldObj = fieldArray.get(i);
			if (fieldObj instanceof PdfString)
				fieldNames.add(((PdfString)fieldObj).getText());
			else if (fieldObj instanceof PdfDictionary)
				fieldNames.add(FormField2.getFullNameOf((PdfDictionary) fieldObj));
		}
		return fieldNames;
	}

	/**
	 * Each key maps to the flattened action list of its chain; a key whose value is null gets an
	 * empty list. If any chain holds JavaScript, the document is flagged as needing it. The
	 * modified flag is cleared after filling, so a freshly parsed map reports as unmodified.
	 */
	public static AdditionalActions parseActionsMap(PdfDictionary actionsDict, BaseDocument doc, Destinations destinations, LayerManager lookup) throws PDFException {
		if (actionsDict == null)
			return null;

		AdditionalActions actionMap = new AdditionalActions();

		for (Enumeration<?> keyenum = actionsDict.keys(); keyenum.hasMoreElements(); ) {
			String key = (String)keyenum.nextElement();
			PdfDictionary actionDict = (PdfDictionary)(actionsDict.get(key));
			Vector<Action> actions = new Vector<>();
			if (actionDict != null && collectActions(actionDict, actions, destinations, lookup))
				doc.setNeedsJavaScript(true);
			actionMap.put(key, actions);
		}

		actionMap.setModified(false);

		return actionMap;
	}


	/**
	 * Flattens the chain depth-first in pre-order: an action, then its Next entries, then each
	 * array element. Chained actions also stay linked through setNext from createAction. The
	 * return value is true if any action in the chain is JavaScript.
	 */
	public static boolean collectActions(PdfDictionary actionDict, Vector<? super Action> actions, Destinations destinations, LayerManager lookup) throws PDFException {
		boolean hasJavaScript = false;
		Action action = createAction(actionDict, destinations, lookup);
		if (action instanceof JavaScriptAction)
			hasJavaScript = true;
		actions.add(action);

		PdfObject nextObj = (PdfObject) actionDict.get("Next"); //$NON-NLS-1$
		if (nextObj != null) {
			if (nextObj instanceof PdfDictionary) {
				if (collectActions((PdfDictionary) nextObj, actions, destinations, lookup))
					hasJavaScript = true;
			} else if (nextObj instanceof PdfArray) {
				PdfArray nextArray = (PdfArray)nextObj;
				for (int i=0; i < nextArray.size(); i++) {
					// Array elements are cast to dictionaries, so each entry of a Next array must
					// be an action dictionary.
					if (collectActions((PdfDictionary)nextArray.get(i), actions, destinations, lookup))
						hasJavaScript = true;
				}
			}
		}

		return hasJavaScript;
	}

	/**
	 * A null list gives null rather than an empty array, so callers decide whether to write the
	 * key.
	 */
	public static PdfArray toPdfArray(List<String> values) throws PDFException {
		if (values == null)
			return null;

		PdfArray array = new PdfArray();
		for (int i=0; i < values.size(); i++)
			array.add(new PdfString(values.get(i)));
		return array;
	}

	/**
	 * True if the outline entry or any entry below it runs a JavaScript action. The search is
	 * depth-first and stops at the first hit.
	 */
	public static boolean hasSelectedDescendant(BookmarkNode node) {
		// A node with null actions counts as having none, and the search continues into its
		// children.
		if (node == null)
			return false;
		if (node.getActions() != null && node.getActions().stream().anyMatch(a -> a instanceof JavaScriptAction))
			return true;

		Enumeration<?> childrent = node.children();
		while (childrent.hasMoreElements()) {
			BookmarkNode child = (BookmarkNode)childrent.nextElement();
			if (hasSelectedDescendant(child))
				return true;
		}

		return false;
	}
}
