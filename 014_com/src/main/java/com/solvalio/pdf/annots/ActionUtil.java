/*
 * Converts between PDF action dictionaries and the viewer's Action objects, and prunes GoTo
 * actions that point at a given page. createTriggerActions and addActionChain walk each trigger's
 * action and its Next entries, and createAction builds one Action per dictionary by switching on
 * the /S name. createActionDict does the reverse, writing a dictionary for an Action and its next
 * action recursively. pruneDestinations, pruneNextKey, resolveNextAction and findGotoDestination
 * call one another to cut such GoTo actions out of Next chains in place. All members are static
 * and hold no state between calls.
 */
package com.solvalio.pdf.annots;

import com.solvalio.viewer.document.PageReferences;
import com.solvalio.document.Destination;
import com.solvalio.viewer.document.PDFContext;
import com.solvalio.viewer.document.AnnotationModel;
import com.solvalio.viewer.tree.model.ModifiableTreeNode;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.actions.GoToAction;
import com.solvalio.pdf.actions.GotoPageRemoteAction;
import com.solvalio.pdf.actions.HideShowAction;
import com.solvalio.pdf.actions.JSAction;
import com.solvalio.pdf.actions.LaunchAction;
import com.solvalio.pdf.actions.NamedAction;
import com.solvalio.pdf.actions.NullAction;
import com.solvalio.pdf.actions.ResetForm;
import com.solvalio.pdf.actions.SetOCGState;
import com.solvalio.pdf.actions.SubmitFormAction;
import com.solvalio.pdf.actions.TriggerActions;
import com.solvalio.pdf.actions.URLAction;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.forms.FormField;
import com.solvalio.pdf.forms.BaseFieldAppearance;
import com.solvalio.pdf.fonts.loader.LayerResolver;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.stream.HexEncoder;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.FilteredStream;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.logging.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Collection of routines to parse/store actions and other common operations that are
 * done on actions.
 */
public class ActionUtil {
	/**
	 * Dictionary keys shared by the reading path (createAction, getFileName) and the writing path
	 * (createActionDict), so both sides agree on the entry names.
	 */
	public static final String NEW_WINDOW_KEY = "NewWindow"; //$NON-NLS-1$
	public static final String DESTINATION_KEY = "D"; //$NON-NLS-1$
	public static final String FILE_KEY = "F"; //$NON-NLS-1$
	
	/**
	 * Recursively parse the chain of actions.
	 * @param d action dictionary
	 * @param actions list of actions managed by an annotation
	 * @param pageContext context used to resolve destinations
	 * @param xrf resolver used to look up optional content layers
	 * @return true if this action chain contains a JavaScript action
	 * @throws PDFException
	 */
	public static boolean addActionChain (PdfDictionary d, Vector<? super Action> actions, PDFContext pageContext, LayerResolver xrf) throws PDFException {
		// Set when this action, or any action reached through its Next entries, is a JSAction; the
		// recursive results are OR-ed in.
		boolean bJS = false;

		// createAction also links a dictionary Next to the returned action through setNextAction,
		// while this method separately appends every Next action to the flat list.
		Action action = createAction(d, pageContext, xrf);
		
		if (action instanceof JSAction)
			bJS = true;

		actions.add(action);

		// Next may be a single action dictionary or an array of them; any other type, or a missing
		// entry, ends the chain here.
		PdfObject element = d.get("Next"); //$NON-NLS-1$
		if (element != null) {
			if (element instanceof PdfDictionary) {
				if (addActionChain((PdfDictionary) element, actions, pageContext, xrf))
					bJS = true;
			} else if (element instanceof PdfArray) {
				PdfArray subDests = (PdfArray) element;
				for (int i = 0; i < subDests.size(); i++) {
					// Each array element is cast to a dictionary, so the array must hold only
					// action dictionaries.
					if (addActionChain((PdfDictionary) subDests.get(i), actions, pageContext, xrf))
						bJS = true;
				}
			}
		}
		return bJS;
	}
	
	/**
	 * Name or string destinations are kept by name for later lookup; explicit destinations are
	 * resolved through the context into a page plus fit and zoom data. Without a context, or when
	 * resolution yields null, a NullAction is returned.
	 */
	public static Action createDestinationAction(PdfObject destObj, PDFContext pageContext) throws PDFException{
		if (pageContext != null) {
			if (destObj instanceof PdfName || destObj instanceof HexEncoder) {
				return new GoToAction (destObj.asString());
			} else {
				Destination srcDest = pageContext.resolveDestination(destObj);
				if (srcDest != null) {
					GoToAction destAction = new GoToAction(srcDest.getPage());
					setDestinationZoom(destAction, srcDest);
					return destAction;
				}
			}
		}
		return new NullAction();
	}
	
	/**
	 * Builds one Action by switching on the /S name; a missing /S gives a NullAction.
	 */
	private static Action createAction(PdfDictionary d, PDFContext pageContext, LayerResolver xrf) throws PDFException {
		Action action = null;

		PdfObject actionType = d.get("S"); //$NON-NLS-1$

		if (actionType == null) {
			action = new NullAction();
		} else if (actionType.nameEquals("GoTo")) { //$NON-NLS-1$
			PdfObject destObj = d.get(DESTINATION_KEY);
			action = createDestinationAction(destObj, pageContext);
		} else if (actionType.nameEquals("GoToR")) { //$NON-NLS-1$

			PdfObject destObj = d.get(DESTINATION_KEY);
			if (destObj instanceof PdfArray) {
				PdfArray destArray = (PdfArray) destObj;
				// The first array element is read as a zero-based page number and stored
				// one-based, so [3 /Fit] gives page 4; createActionDict subtracts the 1 again when
				// writing.
				int destpage = ColorUtil.toInt(destArray.get(0));
				String destfile = getFileName(d.get(FILE_KEY));
				action = new GotoPageRemoteAction(destfile, destpage + 1);
				((GotoPageRemoteAction)action).setNewWindow(getNewWindowFlag(d.get(NEW_WINDOW_KEY)));
			} else if (destObj instanceof HexEncoder || destObj instanceof PdfName) {
				// A named remote destination keeps the file name and the destination string; a D
				// of any other type gives a NullAction.
				action = new GotoPageRemoteAction(getFileName(d.get(FILE_KEY)), destObj.asString());
			} else {
				action = new NullAction();
			}

		} else if (actionType.nameEquals("URI")) { //$NON-NLS-1$
			PdfObject uriObj = d.get("URI"); //$NON-NLS-1$
			if (uriObj instanceof HexEncoder) {
				// Only a HexEncoder URI is read; any other type produces a URLAction with a null
				// URL.
				action = new URLAction(((HexEncoder) uriObj).getText());
			} else {
				action = new URLAction(null);
			}
		} else if (actionType.nameEquals("Launch")) { //$NON-NLS-1$
			// getFileName returns null when F is absent or of an unexpected type.
			String fileName = getFileName(d.get(FILE_KEY));
			action = new LaunchAction(fileName);
			((LaunchAction)action).setNewWindow(getNewWindowFlag(d.get(NEW_WINDOW_KEY)));
		} else if (actionType.nameEquals("Hide")) { //$NON-NLS-1$
			Vector<String> fieldNames = new Vector<String>();
			// T holds either one field name or an array of names; array entries that are not
			// HexEncoder values are skipped.
			if (d.get("T") instanceof HexEncoder) { //$NON-NLS-1$
				fieldNames.add(((HexEncoder) d.get("T")).getText()); //$NON-NLS-1$
			} else if (d.get("T") instanceof PdfArray) { //$NON-NLS-1$
				PdfArray fields = (PdfArray) d.get("T"); //$NON-NLS-1$
				for (int i=0; i < fields.size(); i++) {
					if (fields.get(i) instanceof HexEncoder) {
						fieldNames.add(((HexEncoder) fields.get(i)).getText());
					}
				}
			}
			
			// H defaults to hiding; only a PdfBoolean H overrides it.
			boolean isHide = true;
			if (d.get("H") != null &&	d.get("H") instanceof PdfBoolean) //$NON-NLS-1$ //$NON-NLS-2$
				isHide = ((PdfBoolean) d.get("H")).booleanValue(); //$NON-NLS-1$
		
			action = new HideShowAction(fieldNames, isHide);	
		} else if (actionType.nameEquals("ResetForm")) { //$NON-NLS-1$
			action = new ResetForm();
			((ResetForm)action).setFlags(ColorUtil.toInt(d.get("Flags"))); //$NON-NLS-1$
			PdfObject fields = d.get("Fields"); //$NON-NLS-1$
			if (fields != null) {
				//we need to get the field name
				((ResetForm)action).setFields(toStringList((PdfArray)fields));
			}
		} else if (actionType.nameEquals("SetOCGState")) { //$NON-NLS-1$
			// State is a flat array of names, each followed by the layer dictionaries it applies
			// to. For example, [/OFF d1 d2 /Toggle d3] becomes two sequences: OFF with d1 and d2,
			// then Toggle with d3. The array must exist and start with a name.
			PdfArray states = (PdfArray) d.get("State"); //$NON-NLS-1$
			int pos = 0;
			
			Vector<SetOCGState.Sequence> sequenceList = new Vector<SetOCGState.Sequence> ();
			
			//Decode states array
			while (pos < states.size()) {
				int action1 = SetOCGState.OCG_ACTION_ON;
				PdfName name = (PdfName) states.get(pos++);
				// Only Toggle and OFF are matched; ON and any other name fall through to the ON
				// action.
				if (name.nameEquals("Toggle")) { //$NON-NLS-1$
					action1 = SetOCGState.OCG_ACTION_TOGGLE;
				} else if (name.nameEquals("OFF")) { //$NON-NLS-1$
					action1 = SetOCGState.OCG_ACTION_OFF;
				} else {
					action1 = SetOCGState.OCG_ACTION_ON;
				}

				Vector<Layer> ocgLayers = new Vector<Layer>();
				
				// Collects layers until the next name without consuming it, so the outer loop
				// reads that name as the next sequence's action. Entries that are neither names
				// nor dictionaries are skipped.
				while (pos < states.size()) {
					PdfObject obj = states.get(pos);
					if (obj instanceof PdfName) {
						break;
					}

					if (obj instanceof PdfDictionary) {
						ocgLayers.add(xrf.getLayer((PdfDictionary)obj));
					}
					
					pos++;
				}

				sequenceList.add(new SetOCGState.Sequence(action1, ocgLayers));
			}
			
			action = new SetOCGState(sequenceList);
		} else if (actionType.nameEquals("Named")){ //$NON-NLS-1$
			// N is accepted as a name or a HexEncoder; otherwise the NamedAction gets a null name.
			PdfObject target = d.get("N"); //$NON-NLS-1$
			if (target instanceof PdfName)
				action = new NamedAction(((PdfName) target).getName());
			else if (target instanceof HexEncoder)
				action = new NamedAction(((HexEncoder) target).getText());
			else 
				action = new NamedAction(null);	
		} else if (actionType.nameEquals("JavaScript")){ //$NON-NLS-1$
			PdfObject target = d.get("JS"); //$NON-NLS-1$
			if (target != null) {
				// A stream JS is decoded to text; any other object is taken through asString.
				if (target instanceof FilteredStream)
					action = new JSAction(((FilteredStream) target).getDecodedText());
				else				
					action = new JSAction(target.asString());
			} else {
				action = new NullAction();
			}
		} else if (actionType.nameEquals("SubmitForm")){ //$NON-NLS-1$
			// F may be a plain string or a dictionary whose own F entry holds the target; the
			// inner entry wins when present.
			PdfObject target = d.get("F"); //$NON-NLS-1$
			String formTarget = ""; //$NON-NLS-1$
			if (target != null) {
				formTarget = target.asString();
				if (target instanceof PdfDictionary) {
					PdfObject f = ((PdfDictionary)target).get("F"); //$NON-NLS-1$
					if (f != null) {
						formTarget = f.asString();
					}	
				}
			}
			
			if (!ColorUtil.isEmpty(formTarget)) {
				try {
					URL url = new URL(formTarget);
					action = new SubmitFormAction(url, ColorUtil.toInt(d.get("Flags"))); //$NON-NLS-1$
				} catch (MalformedURLException e) {
					try {
						//try interpreting the string a true HTTP URL
						URL url = new URL("http://" + formTarget); //$NON-NLS-1$
						action = new SubmitFormAction(url, ColorUtil.toInt(d.get("Flags"))); //$NON-NLS-1$
					} catch (MalformedURLException e1) {
						//intentionally empty
					}
				}
			}
			
			// action is still null here when the target is empty or both URL attempts failed. The
			// raw text is then kept with a localized InvalidURL suffix, and createActionDict
			// writes this string back when no URL is set.
			if (action == null) {
				action = new SubmitFormAction(formTarget + "-" + Localizer.bundle.getString("InvalidURL"), ColorUtil.toInt(d.get("Flags"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			
			// As with ResetForm, Fields must be an array; its entries become names through
			// toStringList.
			PdfObject fields = d.get("Fields"); //$NON-NLS-1$
			if (fields != null) {
				//we need to get the field name
				((SubmitFormAction)action).setFields(toStringList((PdfArray)fields));
			}
		} else {			
			// Unknown subtypes are reported only in debug mode and then parsed as a NullAction.
			if (Logger.isDebug()) {
				System.out.println("Unusupported Action in pdfViewer.annots.ActionUtil.createAction: " + actionType.asString());
			}

			//we don't know what this is
			action = new NullAction();
		}

		// Only a dictionary Next is linked as the next action; an array Next is left to
		// addActionChain's flat list.
		PdfObject next = d.get("Next"); //$NON-NLS-1$

		if (next != null) {
			if (next instanceof PdfDictionary) {
				action.setNextAction(createAction((PdfDictionary)next, pageContext, xrf));
			}			
		}
		
		return action;
	}

	// 2 = not specified, 0 = same window, 1 = new window
	private static int getNewWindowFlag(PdfObject wo) {
		// Any present value except an explicit PdfBoolean false counts as a new window (1); only
		// an absent entry gives 2.
		if (wo == null) {
			return 2;
		}
		return (wo instanceof PdfBoolean && !((PdfBoolean)wo).booleanValue()) ? 0 : 1;
	}

	/**
	 * Parse out to set the destination zoom parameters.
	 * @param destAction
	 * @param pDest
	 */
	public static void setDestinationZoom(GoToAction destAction, Destination pDest) {
		// Maps the resolved destination type onto a GoToAction fit type. writeGotoDestination
		// writes fit type 1 as Fit, 2 as FitH, 3 as FitV and 4 as XYZ. For type 7, only left and
		// top are copied and the fit type is left unchanged.
		if(pDest.getType() == 0.0) {
			destAction.setFitType(4);
			destAction.setLeft(pDest.getLeft());
			destAction.setTop(pDest.getTop());
			destAction.setZoom(pDest.getZoom());

		} else if (pDest.getType() == 1.0) {
			destAction.setFitType(1);
		} else if (pDest.getType() == 2.0) {
			destAction.setFitType(2);
			destAction.setTop(pDest.getTop());
		} else if (pDest.getType() == 3.0) {
			destAction.setFitType(3);
			destAction.setLeft(pDest.getLeft());
			destAction.setTop(pDest.getTop());
		} else if (pDest.getType() == 7.0) {
			destAction.setLeft(pDest.getLeft());
			destAction.setTop(pDest.getTop());
		}

	}
	
	/**
	 * F is either a direct HexEncoder or a file dictionary whose own F must be a HexEncoder;
	 * anything else gives null.
	 */
	private static String getFileName(PdfObject fileObject) throws PDFException {
		if (fileObject instanceof HexEncoder)
			return ((HexEncoder) fileObject).getText();
		else if (fileObject instanceof PdfDictionary) {
			PdfDictionary fileDict = (PdfDictionary) fileObject;
			return ((HexEncoder) fileDict.get(FILE_KEY)).getText();
		}
		return null;
	}

	/**
	 * Writes Type, the subtype under S, and the next action serialized recursively, then adds the
	 * entries for the concrete action class. doc is only used to turn page indexes into page
	 * references.
	 */
	public static PdfDictionary createActionDict(Action action, PdfDictionary doc) throws PDFException {
		PdfDictionary anDict;
		
		anDict = new PdfDictionary();
		anDict.put("Type", new PdfName("Action")); //$NON-NLS-1$ //$NON-NLS-2$
		anDict.put("S", new PdfName(action.getSubtype())); //$NON-NLS-1$
		Action nextAction = action.getNext();
		
		if (nextAction != null) {
			anDict.put("Next", createActionDict(nextAction, doc)); //$NON-NLS-1$
		}
		
		if (action instanceof GoToAction) {
			writeGotoDestination ((GoToAction) action, anDict, doc);
		} else if (action instanceof GotoPageRemoteAction) {
			GotoPageRemoteAction remoteAction = (GotoPageRemoteAction) action;
			anDict.put(FILE_KEY, new HexEncoder(remoteAction.getFileName()));
	
			// The new-window code 2 (not specified) writes no NewWindow entry, mirroring
			// getNewWindowFlag on read.
			if (remoteAction.getNewWindow() == 1) {
				anDict.put(NEW_WINDOW_KEY, new PdfBoolean(true));
			} else if (remoteAction.getNewWindow() == 0) {
				anDict.put(NEW_WINDOW_KEY, new PdfBoolean(false));
			}
			
			// A named destination takes precedence; otherwise an explicit array is built whose
			// page is one less than the stored one-based number.
			if (!ColorUtil.isEmpty(remoteAction.getDestinationName())) {
				anDict.put(DESTINATION_KEY, new HexEncoder(remoteAction.getDestinationName()));
			} else {
				PdfArray darr = new PdfArray();
				darr.add(new PdfNumber(remoteAction.getPageNumber() - 1));
	
				// Zoom mode 0 writes XYZ with three nulls, and modes 2 and 3 write FitH and FitV
				// with 0; every other mode writes Fit.
				if (remoteAction.getZoomMode() == 0) {
					darr.add(new PdfName("XYZ")); //$NON-NLS-1$
					darr.add(new PdfNull());
					darr.add(new PdfNull());
					darr.add(new PdfNull());
				} else if (remoteAction.getZoomMode() == 2) {
					darr.add(new PdfName("FitH")); //$NON-NLS-1$
					darr.add(new PdfNumber(0));
				} else if (remoteAction.getZoomMode() == 3) {
					darr.add(new PdfName("FitV")); //$NON-NLS-1$
					darr.add(new PdfNumber(0));
				} else {
					darr.add(new PdfName("Fit")); //$NON-NLS-1$
				}
				
				anDict.put(DESTINATION_KEY, darr);
			}
		} else if (action instanceof LaunchAction) {
			LaunchAction laAction = (LaunchAction) action;
			anDict.put(FILE_KEY, new HexEncoder(laAction.getFileName()));
			
			if (laAction.getNewWindow() == 1) {
				anDict.put(NEW_WINDOW_KEY, new PdfBoolean(true));
			} else if (laAction.getNewWindow() == 0) {
				anDict.put(NEW_WINDOW_KEY, new PdfBoolean(false));
			}
		} else if (action instanceof NullAction) {
			// nothing to write for a null action
		} else if (action instanceof URLAction) {
			URLAction uAction = (URLAction) action;
			anDict.put("URI", new HexEncoder(uAction.getURL())); //$NON-NLS-1$
		} else if (action instanceof HideShowAction) {
			// Exactly one name is written as a single string; zero names or several names are
			// written as an array, and an empty list gives an empty array.
			if (((HideShowAction)action).getFieldNames().size() != 1) {
				PdfArray fieldArray = new PdfArray();
				for (int i=0; i < ((HideShowAction) action).getFieldNames().size(); i++) {
					fieldArray.add(new HexEncoder(((HideShowAction) action).getFieldNames().get(i).toString()));
				}
				anDict.put("T", fieldArray); //$NON-NLS-1$
			} else {
				anDict.put("T", new HexEncoder(((HideShowAction) action).getFieldNames().get(0).toString())); //$NON-NLS-1$
			}
			
			anDict.put("H", new PdfBoolean(((HideShowAction)action).isHide())); //$NON-NLS-1$
		} else if (action instanceof ResetForm) {
			// Fields and Flags are written only for a non-empty field list, so flags set without
			// fields are not stored.
			if (((ResetForm)action).getFields() != null && ((ResetForm)action).getFields().size() > 0) {
				anDict.put("Fields", toPdfArray(((ResetForm)action).getFields())); //$NON-NLS-1$
				anDict.put("Flags", new PdfNumber(((ResetForm)action).getFlags())); //$NON-NLS-1$
			}
		} else if (action instanceof NamedAction) {
				anDict.put("N", new PdfName (((NamedAction)action).getActionName())); //$NON-NLS-1$
		} else if (action instanceof JSAction) {
			if (((JSAction)action).getJavascript() != null) {
				// The script is written as a HexEncoder string, not as a stream, even if it was
				// read from a stream.
				anDict.put("JS", new HexEncoder(((JSAction)action).getJavascript())); //$NON-NLS-1$
			}
		} else if (action instanceof SubmitFormAction) {
			// The parsed URL is written when one is set; otherwise the stored text is used, such
			// as the InvalidURL string from parsing.
			anDict.put("F", new HexEncoder((((SubmitFormAction)action).getSubmitURL() != null)? ((SubmitFormAction)action).getSubmitURL().toString(): ((SubmitFormAction)action).getSubmitURLString())); //$NON-NLS-1$
			anDict.put("Flags", new PdfNumber(((SubmitFormAction)action).getFlags())); //$NON-NLS-1$
			if (((SubmitFormAction)action).getFields() != null) 
				anDict.put("Fields" , toPdfArray(((SubmitFormAction)action).getFields())); //$NON-NLS-1$
		} else if (action instanceof SetOCGState) {
			// Rebuilds the State array in the shape createAction reads: each action name followed
			// by its layer dictionaries.
			Vector<SetOCGState.Sequence> aSequenceList = ((SetOCGState) action).getSequenceList();
			PdfArray stateArray = new PdfArray();
			
			for (int i = 0; i < aSequenceList.size(); i++) {
				SetOCGState.Sequence sequence = aSequenceList.get(i);
				
				int action1 = sequence.getOCGAction();
				PdfName actionName;
				
				if (action1 == SetOCGState.OCG_ACTION_TOGGLE)
					actionName = new PdfName("Toggle");//$NON-NLS-1$
				else if (action1 == SetOCGState.OCG_ACTION_OFF)
					actionName = new PdfName("OFF");//$NON-NLS-1$
				else 
					actionName = new PdfName("ON");//$NON-NLS-1$
				
				stateArray.add(actionName);
				Vector<Layer> ocgLayers = sequence.getLayerList();
				
				for (int j = 0; j < ocgLayers.size(); j++) {
					stateArray.add(ocgLayers.get(j).getDictionary());
				}
			}
			
			anDict.put("State", stateArray); //$NON-NLS-1$
		} else {
			// An unknown subclass still gets Type, S and any Next entry, but no subtype-specific
			// data.
			if (Logger.isDebug()) {
				System.out.println("ActionUtil.getActionDict Unsupported Action Type: " + action.getSubtype());
			}
		}

		return anDict;
	}
	
	
	/**
	 * A non-empty named destination is written as a string. Otherwise an explicit array is built,
	 * starting with a page number when doc is null or a page reference looked up in doc when it is
	 * not.
	 */
	private static void writeGotoDestination (GoToAction action, PdfDictionary anDict, PdfDictionary doc) throws PDFException {
		if (!ColorUtil.isEmpty(action.getNamedDestination())) {
			anDict.put(DESTINATION_KEY, new HexEncoder(action.getNamedDestination()));
		} else {
			PdfArray darr = new PdfArray();
			if (doc == null) {
				darr.add(new PdfNumber(action.getPage().getPageIndex()));
			} else {
				darr.add(PageReferences.getPageReference(doc, action.getPage().getPageIndex()));
			}
			
			// For example, fit type 4 with left 72, top 100 and zoom 1.5 on an unrotated page
			// whose bounds reach y 792 gives [page /XYZ 72 692 1.5]. A zoom of zero or less is
			// written as null, and the default case always writes a null zoom.
			switch (action.getFitType()) {
			case 1:
				darr.add(new PdfName("Fit")); //$NON-NLS-1$
				break;
			case 2:
				darr.add(new PdfName("FitH")); //$NON-NLS-1$
				addPageYCoordinate(darr, action);
				break;
			case 3:
				darr.add(new PdfName("FitV")); //$NON-NLS-1$
				addIntOrNull(darr, action.getLeft());
		
				break;
			case 4: {
				darr.add(new PdfName("XYZ")); //$NON-NLS-1$
				addIntOrNull(darr, action.getLeft());
				addPageYCoordinate(darr, action);
				if (action.getZoom() <= 0.0) {
					darr.add(new PdfNull());
				} else {
					darr.add(new PdfNumber(action.getZoom()));
				}
				break;
			}
			default:
				darr.add(new PdfName("XYZ")); //$NON-NLS-1$
				addIntOrNull(darr, action.getLeft());
				addPageYCoordinate(darr, action);
				darr.add(new PdfNull());
				break;
			}
	
			anDict.put(DESTINATION_KEY, darr);
		}
	}
	
	// converts the action's y position into page space, taking the page rotation into account
	private static void addPageYCoordinate(PdfArray darr, GoToAction action) {
		// The stored top is measured from the upper edge of the page bounds, so for rotation 0,
		// top 100 and maxY 792 the written y is 692. Rotations not matching any branch keep maxY,
		// and the result is truncated to an int.
		int rotate = action.getPage().getRotation();
		double y = action.getPage().getBounds().getMaxY();
	
		// Negative rotations are raised in steps of 360, so -90 becomes 270 before the modulo
		// tests.
		for (; rotate < 0; rotate += 360);
		
		if (rotate % 360 == 0) {
			y = action.getPage().getBounds().getMaxY() - action.getTop();
		} else if ((rotate % 270) == 0) {
			y = action.getPage().getBounds().getMaxX() - action.getTop();
		} else if ((rotate % 180) == 0) {
			y = action.getTop() + action.getPage().getBounds().getMinY();
		} else if ((rotate % 90) == 0) {
			y = action.getTop() + action.getPage().getBounds().getMinX();
		}
	
		darr.add(new PdfNumber((int) y));
	}
	
	private static void addIntOrNull(PdfArray destArray, int val) {
		// Negative values mean unspecified and are written as null; zero is written as 0.
		if (val >= 0) {
			destArray.add(new PdfNumber(val));
		} else {
			destArray.add(new PdfNull());
		}
	}

	/**
	 * Returns the D array only when the action is a GoTo whose destination array has sourceData,
	 * compared by object identity, as its first element; otherwise it returns null. S must be a
	 * name if present.
	 */
	private static PdfArray findGotoDestination(PdfDictionary action, PdfDictionary sourceData) throws PDFException {
		PdfArray returnDestArray = null;
		PdfName actionType = (PdfName) action.get("S"); //$NON-NLS-1$
		if (actionType != null && actionType.nameEquals("GoTo")) { //$NON-NLS-1$
			PdfObject destObj = action.get(DESTINATION_KEY);
			//if destObj is an array and the first element of the array is the page,
			//return that array
			if (destObj != null && destObj instanceof PdfArray) {
				PdfArray destArray = (PdfArray) destObj;
				PdfObject p = destArray.get(0);
				if (p == sourceData) {
					returnDestArray = destArray;
				}
			} 
		}
		
		return returnDestArray;
	}
	
	/**
	 * Parses the action's next array or dictionary and removes dead destinations
	 * and returns the resolved action starting at action dictionary.
	 * @param action dictionary whose next entry will be parsed into the resolved next action
	 * @param sourceData the page dictionary whose destinations we are parsing
	 * @return PdfObject representing either a dictionary or array containing next action to be used
	 * @throws PDFException 
	 */
	private static PdfObject resolveNextAction (PdfDictionary action, PdfDictionary sourceData) throws PDFException {
		//let's get the next array
		PdfObject next = action.get("Next"); //$NON-NLS-1$
		// pruneNextKey may replace Next with the successor of a pruned GoTo or remove it, so the
		// key is read again to return what is now stored.
		if (next instanceof PdfDictionary) {
			PdfDictionary nextDict = (PdfDictionary) next;
			pruneNextKey(action, "Next", nextDict, sourceData); //$NON-NLS-1$
			return action.get("Next"); //$NON-NLS-1$
		} else if (next instanceof PdfArray) {
			PdfArray nextArray = (PdfArray) next;
			pruneDestinations (nextArray, sourceData);
			
			// An array emptied by pruning is removed from the action entirely, and null is
			// returned.
			if (nextArray.size() == 0) {
				action.remove("Next"); //$NON-NLS-1$
				return null;
			}
		}
		
		return next;
	}
	
	/**
	 * Parses the actions of the passed in array and removes
	 * the dead destinations
	 * @param arr array of actions to parse
	 * @param sourceData dictionary containing the context being used
	 * @throws PDFException
	 */
	public static void pruneDestinations(PdfArray arr, PdfDictionary sourceData) throws PDFException {
		// let's iterate the array backwards so that it's easier to delete items
		// from the array
		for (int i = arr.size(); i >= 0; i--) {
			PdfObject element = arr.get(i);
			// Nested arrays are pruned recursively and dropped once empty.
			if (element instanceof PdfArray) {
				// recursively prune the nested array
				PdfArray subArr = (PdfArray) element;
				pruneDestinations(subArr, sourceData);
				if(subArr.size()== 0){
					arr.remove(i);
				}
			} else if (element instanceof PdfDictionary) {
				PdfDictionary dict = (PdfDictionary) element;
				// The action's own Next chain is pruned first, so any successor substituted below
				// is already clean.
				PdfObject nextObj = resolveNextAction(dict, sourceData);
				PdfArray dArr = findGotoDestination(dict, sourceData);
				// A GoTo to the source page is spliced out of the array: its slot takes the pruned
				// Next (dictionary or array), or is removed when there is none.
				if (dArr != null) {
					if (nextObj != null)
						arr.set(i, nextObj);
					else
						arr.remove(i);
				} 
			}
		} // end for
	}
	
	
	/**
	 * Applies the same splice to a single dictionary stored under key in parentDict. For example,
	 * if parent.Next is A, a GoTo to sourceData with Next B, then parent.Next becomes B. If A has
	 * no Next, the key is removed.
	 */
	public static void pruneNextKey (PdfDictionary parentDict, String key, PdfDictionary valueDict, PdfDictionary sourceData) throws PDFException {
		PdfObject nextObj = resolveNextAction(valueDict, sourceData);
		PdfArray dArr = findGotoDestination(valueDict, sourceData);
		if (dArr != null) {
			if (nextObj != null)
				parentDict.put(key, nextObj);
			else
				parentDict.remove(key);
		}
	}
	

	
	/**
	 * Filter a set of fields by their adherence to array of field links
	 * @param bInclude If true, method returns those fields that have a link in the array of field links.  If false, method returns those
	 * field that do NOT have a link in the array of field links.
	 * @param fieldLinks Array of strings containing links to fields (can be part or all of a field name).  
	 * @param fields Vector of fields to filter.
	 * @return The filtered Vector of fields.
	 * @throws PDFException 
	 */
	public static Vector<FormField> filterByAnnotationLinks(boolean bInclude, PdfArray fieldLinks, Vector<FormField> fields) throws PDFException {
		// With no links, the input vector itself is returned rather than a filtered one.
		if (fieldLinks == null) return fields;
		
		Vector<FormField> returnVector = new Vector<FormField>();

		List<String> annLinkArray = toStringList(fieldLinks);
		
		for (int i = 0; i < fields.size(); i++) {

			// bInclude keeps the fields that match a link; otherwise only the fields matching no
			// link are kept.
			if (bInclude && matchesPrefix(annLinkArray, fields.get(i).getFullName())) {
				returnVector.add(fields.get(i));
			} else if (!bInclude && !matchesPrefix(annLinkArray, fields.get(i).getFullName())) {
				returnVector.add(fields.get(i));
			}
		}
		
		return returnVector;
	}
	
	private static boolean matchesPrefix(List<String> prefixList, String fieldName) {
		for (int i = 0; i < prefixList.size(); i++) {
			String prefix = prefixList.get(i);
			// A link matches the whole name or a dotted parent of it: "addr" matches "addr" and
			// "addr.city" but not "address".
			if (prefix.equals(fieldName) || fieldName.startsWith(prefix + ".")) { //$NON-NLS-1$
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * HexEncoder entries give their text and field dictionaries give their full name; other entry
	 * types are skipped, so the list can be shorter than the array.
	 */
	private static List<String> toStringList (PdfArray aArray) throws PDFException {
    	List<String> sArray = new Vector<String>();
    	
    	for (int i = 0; i < aArray.size(); i++) {
    		PdfObject obj = aArray.get(i);
			
			if (obj instanceof HexEncoder) {
				sArray.add(((HexEncoder)obj).getText());
			} else if (obj instanceof PdfDictionary) {
				PdfDictionary field = (PdfDictionary) obj;
				sArray.add(BaseFieldAppearance.getFullName(field));
			}
    	}
		return sArray;
    }
	
	/**
	 * Maps each trigger key of ad to its parsed action list; a null ad gives null. Keys must be
	 * strings and values dictionaries, and a null value still stores an empty list. The
	 * annotation's JavaScript flag is only ever set, never cleared.
	 */
	public static TriggerActions createTriggerActions (PdfDictionary ad, AnnotationModel annotation, PDFContext pageContext, LayerResolver xrf) throws PDFException {

		if (ad != null) {
			TriggerActions ta = new TriggerActions();
			for (java.util.Enumeration<?> enumera = ad.keys(); enumera.hasMoreElements();) {
				String aName = (String) enumera.nextElement();

				PdfDictionary dict = (PdfDictionary) ad.get(aName);

				Vector<Action> actions = new Vector<Action>();

				if (dict != null && addActionChain(dict, actions, pageContext, xrf))
					annotation.setHasJavaScript(true);	// flag if the action contains a javascript action

				ta.put(aName, actions);
			}
			// Cleared after all puts, so a freshly parsed set starts out unmodified.
			ta.setModified(false);
			return ta;
		}

		return null;
	}
	
	/**
	 * Null gives null; each string becomes a HexEncoder entry in order.
	 */
	public static PdfArray toPdfArray(List<String> aFields) throws PDFException {
		if (aFields == null)
			return null;
		
		PdfArray fArray = new PdfArray();
		
		for (int i = 0; i < aFields.size(); i++) {
			fArray.add(new HexEncoder(aFields.get(i)));
		}
		
		return fArray;
	}
	
	/**
	 * A depth-first search that returns true at the first modified node, checking the node itself
	 * before its children; null gives false.
	 */
	public static boolean hasModifiedNode (ModifiableTreeNode node) {
		if (node == null) {
			return false;
		}
		
		if (node.isModified()) {
			return true;
		}
		
		Enumeration chEnum = node.children();
		while (chEnum.hasMoreElements()) {
			if (hasModifiedNode((ModifiableTreeNode) chEnum.nextElement())) {
				return true;
			}
		}
		
		return false;
	}
}
