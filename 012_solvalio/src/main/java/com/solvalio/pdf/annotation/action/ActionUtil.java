/*
 * Converts PDF action dictionaries into Action objects and back, and removes GoTo actions that
 * point at a given dictionary from Next chains. When reading, collectActions and createActionMap
 * call createAction for each dictionary, which picks a concrete Action from the S subtype and
 * links the Next chain onto it. When writing, createActionDictionary does the reverse, and
 * writeDestination and addTopCoordinate turn a GoTo's page, fit type and rotation-adjusted top
 * into a D array. The recursive readers and the pruners share identity-based path sets that hold
 * only the dictionaries on the current recursion path, so a cyclic Next chain ends instead of
 * recursing forever.
 */
package com.solvalio.pdf.annotation.action;

import com.solvalio.document.Destination;
import com.solvalio.pdf.document.NamedDestinations;
import com.solvalio.pdf.document.AcroFormHost;
import com.solvalio.pdf.document.PageWalker;
import com.solvalio.engine.gui.tree.FlagTreeNode;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.content.layers.LayerResolver;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.actions.RemoteGoToAction;
import com.solvalio.pdf.actions.NamedAction;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.actions.EmptyAction;
import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.actions.GoToAction;
import com.solvalio.pdf.actions.ActionMap;
import com.solvalio.pdf.actions.LaunchAction;
import com.solvalio.pdf.actions.SetOCGStateAction;
import com.solvalio.pdf.actions.HideAction;
import com.solvalio.pdf.actions.URIAction;
import com.solvalio.pdf.actions.SubmitFormAction;
import com.solvalio.pdf.actions.ResetFormAction;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.logging.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class ActionUtil {
	/**
	 * Entry keys written for GoToR and Launch dictionaries; they match the keys that createAction
	 * reads.
	 */
	public static final String FILE_KEY = "F"; //$NON-NLS-1$
	public static final String DEST_KEY = "D"; //$NON-NLS-1$
	public static final String NEW_WINDOW_KEY = "NewWindow"; //$NON-NLS-1$

	/**
	 * Starts each top-level call with an empty path set, so separate calls never see each other's
	 * visited dictionaries.
	 */
	public static boolean collectActions(PdfDictionary dict, Vector<? super Action> actions, NamedDestinations namedDestinations, LayerResolver structElemHost)
			throws PDFException {
		return collectActions(dict, actions, namedDestinations, structElemHost, newPathSet());
	}

	/**
	 * Membership is by reference (==), not equals, so two distinct PDF objects with equal content
	 * are tracked separately.
	 */
	private static Set<Object> newPathSet() {
		return Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
	}

	private static boolean collectActions(PdfDictionary dict, Vector<? super Action> actions, NamedDestinations namedDestinations, LayerResolver structElemHost,
			Set<Object> path) throws PDFException {
		// If dict is already on the current path, the Next chain loops back to it; returning false
		// here adds no action and reports no JavaScript for the repeated part.
		if (!path.add(dict)) {
			return false;
		}

		boolean actionFound = false;

		// createAction also follows a dictionary Next and links it through setNextAction, so each
		// element carries its own chain while this method also appends every chained action as a
		// separate entry, in depth-first order.
		Action action = createAction(dict, namedDestinations, structElemHost);

		if (action instanceof JavaScriptAction) {
			actionFound = true;
		}

		actions.add(action);

		// Next may be a single action dictionary or an array of them; any other type is ignored,
		// and array elements are cast to PdfDictionary.
		PdfObject nextacts = dict.get("Next"); //$NON-NLS-1$
		if (nextacts != null) {
			if (nextacts instanceof PdfDictionary) {
				if (collectActions((PdfDictionary) nextacts, actions, namedDestinations, structElemHost, path)) {
					actionFound = true;
				}
			} else if (nextacts instanceof PdfArray) {
				PdfArray na = (PdfArray) nextacts;
				for (int i = 0; i < na.size(); i++) {
					if (collectActions((PdfDictionary) na.get(i), actions, namedDestinations, structElemHost, path)) {
						actionFound = true;
					}
				}
			}
		}

		// Removing dict after its subtree means the set holds only the current path, so a
		// dictionary reached twice through different branches is collected each time; for example
		// a Next array [B, B] adds B twice.
		path.remove(dict);
		return actionFound;
	}

	/**
	 * A name or string is kept as a named GoTo. Any other value is resolved through
	 * namedDestinations into an explicit page destination. A null namedDestinations, or a value
	 * that does not resolve, gives an EmptyAction.
	 */
	public static Action createDestinationAction(PdfObject doOb, NamedDestinations namedDestinations) throws PDFException {
		if (namedDestinations != null) {
			if (doOb instanceof PdfName || doOb instanceof PdfString) {
				return new GoToAction(doOb.getStringValue());
			} else {
				Destination dest = namedDestinations.toDestination(doOb);
				if (dest != null) {
					GoToAction action = new GoToAction(dest.getPage());
					// Copies the fit type and the coordinates that applyDestination maps from the
					// destination type.
					applyDestination(action, dest);
					return action;
				}
			}
		}

		return new EmptyAction();

	}

	private static Action createAction(PdfDictionary dict, NamedDestinations namedDestinations, LayerResolver structElemHost) throws PDFException {
		return createAction(dict, namedDestinations, structElemHost, newPathSet());
	}

	private static Action createAction(PdfDictionary dict, NamedDestinations namedDestinations, LayerResolver structElemHost, Set<Object> path)
			throws PDFException {
		path.add(dict);
		Action action = null;

		// Get Action
		PdfObject obact = dict.get("S"); //$NON-NLS-1$
		// A missing S still yields an action, and its Next is still followed below.
		if (obact == null) {
			action = new EmptyAction();
		} else if (obact.nameEquals("GoTo")) { //$NON-NLS-1$

			PdfObject doOb = dict.get("D"); //$NON-NLS-1$

			action = createDestinationAction(doOb, namedDestinations);

		} else if (obact.nameEquals("GoToR")) { //$NON-NLS-1$
			PdfObject doOb = dict.get("D"); //$NON-NLS-1$

			// Array form: the first element is a zero-based page index, stored plus one, so index
			// 0 becomes page 1; createActionDictionary subtracts one again when writing.
			if (doOb instanceof PdfArray) {
				PdfArray doArray = (PdfArray) doOb;
				int pageNumber = ColorUtil.toInt(doArray.get(0));
				String fileName = getFileName(dict.get("F")); //$NON-NLS-1$

				action = new RemoteGoToAction(fileName, pageNumber + 1);
				((RemoteGoToAction) action).setNewWindow(getBooleanOrTrue(dict.get("NewWindow")));

			} else if (doOb instanceof PdfString || doOb instanceof PdfName) {
				String destName = doOb.getStringValue();
				String fileName = getFileName(dict.get("F")); //$NON-NLS-1$

				action = new RemoteGoToAction(fileName, destName);
			} else {
				action = new EmptyAction();
			}

		} else if (obact.nameEquals("URI")) { //$NON-NLS-1$

			PdfObject uri = dict.get("URI"); //$NON-NLS-1$
			// A URI that is not a string still gives a URIAction, with a null URI.
			if (uri instanceof PdfString) {
				action = new URIAction(((PdfString) uri).getText());
			} else {
				action = new URIAction(null);
			}

		} else if (obact.nameEquals("Launch")) { //$NON-NLS-1$
			// F may be a plain string or a dictionary whose own F holds the name; any other value
			// gives a null file name.
			String fileName = getFileName(dict.getResolved("F")); //$NON-NLS-1$
			action = new LaunchAction(fileName);
			((LaunchAction) action).setNewWindow(getBooleanOrTrue(dict.get("NewWindow")));

		} else if (obact.nameEquals("Hide")) { //$NON-NLS-1$
			Vector<String> fieldList = new Vector<String>();
			// T is either one field name or an array of names. Non-string array entries are
			// skipped, and any other T leaves the list empty.
			if (dict.getResolved("T") instanceof PdfString) { //$NON-NLS-1$
				fieldList.add(((PdfString) dict.getResolved("T")).getText()); //$NON-NLS-1$
			} else if (dict.getResolved("T") instanceof PdfArray) { //$NON-NLS-1$
				PdfArray arr = (PdfArray) dict.getResolved("T"); //$NON-NLS-1$
				for (int i = 0; i < arr.size(); i++) {
					if (arr.get(i) instanceof PdfString) {
						fieldList.add(((PdfString) arr.get(i)).getText());
					}
				}
			}

			// H defaults to true (hide) unless a boolean says otherwise.
			boolean hideAction = true;

			if (dict.getResolved("H") != null && dict.getResolved("H") instanceof PdfBoolean) { //$NON-NLS-1$ //$NON-NLS-2$
				hideAction = ((PdfBoolean) dict.getResolved("H")).booleanValue(); //$NON-NLS-1$
			}

			action = new HideAction(fieldList, hideAction);

		} else if (obact.nameEquals("ResetForm")) { //$NON-NLS-1$

			action = new ResetFormAction();

			((ResetFormAction) action).setFlags(ColorUtil.toInt(dict.getResolved("Flags"))); //$NON-NLS-1$

			// Fields is cast to an array, whose entries may be name strings or field dictionaries;
			// getNameList turns both into full field names.
			PdfObject obfromFields = dict.getResolved("Fields"); //$NON-NLS-1$

			if (obfromFields != null) {
					((ResetFormAction) action).setFieldNames(getNameList((PdfArray) obfromFields));
			}
		} else if (obact.nameEquals("SetOCGState")) { //$NON-NLS-1$

			// State is a flat sequence of a state name followed by the layer dictionaries it
			// applies to. For example [/OFF d1 d2 /ON d3] gives two entries: OFF with {d1, d2} and
			// ON with {d3}.
			PdfArray doArray = (PdfArray) dict.getResolved("State"); //$NON-NLS-1$

			int ipos = 0;
			PdfName state;
			Vector<SetOCGStateAction.StateEntry> stateVec = new Vector<SetOCGStateAction.StateEntry>();
			while (ipos < doArray.size()) {
				state = (PdfName) doArray.get(ipos);
				int itype = 0;

				if (state.nameEquals("Toggle")) { //$NON-NLS-1$

					itype = SetOCGStateAction.TOGGLE;

				} else if (state.nameEquals("OFF")) { //$NON-NLS-1$

					itype = SetOCGStateAction.OFF;
				} else {
					// Any name other than Toggle or OFF, including ON, is treated as ON.
					itype = SetOCGStateAction.ON;
				}

				// Steps past the state name so the inner loop starts at the first layer of this
				// group.
				ipos++;

				Vector<OptionalContentLayer> vec = new Vector<OptionalContentLayer>();

				// Stops at the next name, which begins the next group; elements that are neither a
				// name nor a dictionary are skipped.
				while (ipos < doArray.size()) {
					PdfObject ob = doArray.get(ipos);
					if (ob instanceof PdfName) {
						break;
					} else if (ob instanceof PdfDictionary) {
						// Each layer dictionary is mapped to its layer object through
						// structElemHost.
						vec.add(structElemHost.getLayer((PdfDictionary) ob));
					}
					ipos++;
				}

				stateVec.add(new SetOCGStateAction.StateEntry(itype, vec));
			}

			action = new SetOCGStateAction(stateVec);

		} else if (obact.nameEquals("Named")) { //$NON-NLS-1$

			// N may be a name or a string; any other value gives a NamedAction with a null name.
			PdfObject arg = dict.getResolved("N"); //$NON-NLS-1$

			if (arg instanceof PdfName) {
				action = new NamedAction(((PdfName) arg).getName());
			} else if (arg instanceof PdfString) {
				action = new NamedAction(((PdfString) arg).getText());
			} else {
				action = new NamedAction(null);
			}

		} else if (obact.nameEquals("JavaScript")) { //$NON-NLS-1$

			// A stream JS gives its decoded content text, any other value its string value, and a
			// missing JS gives an EmptyAction.
			PdfObject js = dict.getResolved("JS"); //$NON-NLS-1$
			if (js != null) {
				if (js instanceof PdfStream) {
					action = new JavaScriptAction(((PdfStream) js).getContentText());
				} else {
					action = new JavaScriptAction(js.getStringValue());
				}
			} else {
				action = new EmptyAction();
			}
		} else if (obact.nameEquals("SubmitForm")) { //$NON-NLS-1$

			// F may be a string or a file-specification dictionary, whose inner F, when present,
			// replaces the outer string value.
			PdfObject obF = dict.getResolved("F"); //$NON-NLS-1$

			String fStr = ""; //$NON-NLS-1$
			URL fUrl = null;

			if (obF != null) {
				fStr = obF.getStringValue();

				if (obF instanceof PdfDictionary) {
					PdfObject f2 = ((PdfDictionary) obF).getResolved("F"); //$NON-NLS-1$
					if (f2 != null) {
						fStr = f2.getStringValue();
					}
				}
			}

			if (!ColorUtil.isEmpty((Object) fStr)) {
				try {
					fUrl = new URL(fStr);
					action = new SubmitFormAction(fUrl, ColorUtil.toInt(dict.getResolved("Flags"))); //$NON-NLS-1$
				} catch (MalformedURLException mue) {
					try {
						fUrl = new URL("http://" + fStr); //$NON-NLS-1$
						action = new SubmitFormAction(fUrl, ColorUtil.toInt(dict.getResolved("Flags"))); //$NON-NLS-1$
					} catch (MalformedURLException mue2) {
					}
				}
			}

			// action is still null when F was empty or both parses failed. The raw text is then
			// kept with a localized InvalidURL suffix, and createActionDictionary writes that
			// string back because getURL is null.
			if (action == null) {
				action = new SubmitFormAction(fStr + "-" + Localizer.bundle.getString("InvalidURL"), ColorUtil.toInt(dict.getResolved("Flags"))); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
			}

			PdfObject obFields = dict.getResolved("Fields"); //$NON-NLS-1$

			if (obFields != null) {
					((SubmitFormAction) action).setFieldNames(getNameList((PdfArray) obFields));
			}
		} else {
			// Unknown subtypes are printed only in debug mode and then become an EmptyAction,
			// which keeps the Next handling below.
			if (Logger.isDebug()) {
				System.out.println("Unusupported Action in pdfViewer.annots.ActionUtil.createAction: " + obact.getStringValue()); //$NON-NLS-1$
			}
			action = new EmptyAction();
		}

		// Look for the Next object
		PdfObject nextOb = dict.getResolved("Next"); //$NON-NLS-1$
		if (nextOb != null && nextOb instanceof PdfDictionary && !path.contains(nextOb)) {
			action.setNextAction(createAction((PdfDictionary) nextOb, namedDestinations, structElemHost, path));
		}

		path.remove(dict);
		return action;
	}

	/**
	 * Returns the boolean's value, and true for a missing or non-boolean entry.
	 */
	private static boolean getBooleanOrTrue(PdfObject ob) {
		if (ob instanceof PdfBoolean) {
			return ((PdfBoolean) ob).booleanValue();
		} else {
			return true;
		}
	}

	/**
	 * Maps the destination type to the fit type used by writeDestination: 0 to 4 (XYZ, with left,
	 * top and zoom), 1 to 1 (Fit), 2 to 2 (FitH, with top) and 3 to 3 (FitV, with left and top).
	 * Type 7 copies only left and top and leaves the fit type unchanged. Other types change nothing.
	 */
	public static void applyDestination(GoToAction action, Destination dest) {
		if (dest.getType() == 0.0) {
			action.setFitType(4);
			action.setLeft(dest.getLeft());
			action.setTop(dest.getTop());
			action.setZoom(dest.getZoom());
		} else if (dest.getType() == 1.0) {
			action.setFitType(1);
		} else if (dest.getType() == 2.0) {
			action.setFitType(2);
			action.setTop(dest.getTop());
		} else if (dest.getType() == 3.0) {
			action.setFitType(3);
			action.setLeft(dest.getLeft());
			action.setTop(dest.getTop());
		} else if (dest.getType() == 7.0) {
			action.setLeft(dest.getLeft());
			action.setTop(dest.getTop());
		}

	}

	/**
	 * Returns a string entry directly. For a dictionary it casts the dictionary's F entry to a
	 * string. Any other value, including null, gives null.
	 */
	private static String getFileName(PdfObject ob) throws PDFException {
		if (ob instanceof PdfString) {
			return ((PdfString) ob).getText();
		} else if (ob instanceof PdfDictionary) {
			return ((PdfString) ((PdfDictionary) ob).get("F")).getText(); //$NON-NLS-1$
		}

		return null;
	}

	/**
	 * Builds a new action dictionary, writing Next first by recursion along getNext until it is
	 * null. doc is passed on so GoTo pages can be written as page references instead of indices.
	 */
	public static PdfDictionary createActionDictionary(Action actionBase, PdfDictionary doc) throws PDFException {
		PdfDictionary dict = new PdfDictionary();

		dict.put("Type", new PdfName("Action")); //$NON-NLS-1$ //$NON-NLS-2$
		dict.put("S", new PdfName(actionBase.getSubtype())); //$NON-NLS-1$

		Action next = actionBase.getNext();
		if (next != null) {
			dict.put("Next", createActionDictionary(next, doc)); //$NON-NLS-1$
		}

		if (actionBase instanceof GoToAction) {
			writeDestination((GoToAction) actionBase, dict, doc);
		} else if (actionBase instanceof RemoteGoToAction) {
			RemoteGoToAction gotor = (RemoteGoToAction) actionBase;
			dict.put(FILE_KEY, new PdfString(gotor.getFileName()));
			dict.put(NEW_WINDOW_KEY, new PdfBoolean(gotor.isNewWindow()));

			// A non-empty destination name takes precedence over the page number.
			if (!ColorUtil.isEmpty((Object) gotor.getDestinationName())) {
				dict.put(DEST_KEY, new PdfString(gotor.getDestinationName()));
			} else {
				// The stored page number is one-based and the written one zero-based, so page 1 is
				// written as 0. Here fit type 0 means XYZ with three nulls, unlike GoToAction,
				// where XYZ is 4.
				PdfArray dest = new PdfArray();
				dest.add(new PdfInteger(gotor.getPageNumber() - 1));
				if (gotor.getFitType() == 0) {
					dest.add(new PdfName("XYZ")); //$NON-NLS-1$
					dest.add(new PdfNull());
					dest.add(new PdfNull());
					dest.add(new PdfNull());
				} else if (gotor.getFitType() == 2) { // FitH
					dest.add(new PdfName("FitH")); //$NON-NLS-1$
					dest.add(new PdfInteger(0));
				} else if (gotor.getFitType() == 3) { // FitV
					dest.add(new PdfName("FitV")); //$NON-NLS-1$
					dest.add(new PdfInteger(0));
				} else { // Unsupported destination type.
					dest.add(new PdfName("Fit")); //$NON-NLS-1$

				}
				dict.put(DEST_KEY, dest);
			}
		} else if (actionBase instanceof LaunchAction) {
			LaunchAction launch = (LaunchAction) actionBase;
			dict.put(FILE_KEY, new PdfString(launch.getFileName()));
			dict.put(NEW_WINDOW_KEY, new PdfBoolean(launch.isNewWindow()));
		} else if (actionBase instanceof EmptyAction) {
			// Do nothing
		} else if (actionBase instanceof URIAction) {
			URIAction uri = (URIAction) actionBase;
			dict.put("URI", new PdfString(uri.getURI())); //$NON-NLS-1$
		} else if (actionBase instanceof HideAction) {
			// Exactly one name is written as a single string. Any other count, including zero, is
			// written as an array.
			if (((HideAction) actionBase).getFieldNames().size() != 1) {
				PdfArray fields = new PdfArray();
				for (int i = 0; i < ((HideAction) actionBase).getFieldNames().size(); i++) {
					fields.add(new PdfString(((String) ((HideAction) actionBase).getFieldNames().get(i)).toString()));
				}
				dict.put("T", fields); //$NON-NLS-1$
			} else {
				dict.put("T", new PdfString(((String) ((HideAction) actionBase).getFieldNames().get(0)).toString())); //$NON-NLS-1$
			}
			dict.put("H", new PdfBoolean(((HideAction) actionBase).isHide())); //$NON-NLS-1$
		} else if (actionBase instanceof ResetFormAction) {
			// Fields and Flags are written only when the field list is non-empty; otherwise the
			// dictionary holds only Type, S and any Next.
			if (((ResetFormAction) actionBase).getFieldNames() != null && ((ResetFormAction) actionBase).getFieldNames().size() > 0) {
				dict.put("Fields", createStringArray(((ResetFormAction) actionBase).getFieldNames())); //$NON-NLS-1$
				dict.put("Flags", new PdfInteger(((ResetFormAction) actionBase).getFlags())); //$NON-NLS-1$
			}
		} else if (actionBase instanceof NamedAction) {
			dict.put("N", new PdfName(((NamedAction) actionBase).getName())); //$NON-NLS-1$
		} else if (actionBase instanceof JavaScriptAction) {
			// The script is written as a string, and a null script leaves JS out.
			if (((JavaScriptAction) actionBase).getScript() != null) {
				dict.put("JS", new PdfString(((JavaScriptAction) actionBase).getScript())); //$NON-NLS-1$
			}
		} else if (actionBase instanceof SubmitFormAction) {

			// Writes the parsed URL when there is one, and otherwise the stored text, which may
			// carry the InvalidURL suffix added on reading.
			dict.put("F", new PdfString(((SubmitFormAction) actionBase).getURL() != null ? ((SubmitFormAction) actionBase).getURL().toString() //$NON-NLS-1$
					: ((SubmitFormAction) actionBase).getURLString()));
			dict.put("Flags", new PdfInteger(((SubmitFormAction) actionBase).getFlags())); //$NON-NLS-1$

			if (((SubmitFormAction) actionBase).getFieldNames() != null) {
				dict.put("Fields", createStringArray(((SubmitFormAction) actionBase).getFieldNames())); //$NON-NLS-1$
			}
		} else if (actionBase instanceof SetOCGStateAction) {
			// Inverse of the State parsing: each entry writes its state name followed by the
			// references of its layers.
			Vector<SetOCGStateAction.StateEntry> stateArray = ((SetOCGStateAction) actionBase).getStateEntries();

			PdfArray state = new PdfArray();

			for (int i = 0; i < stateArray.size(); i++) {
				SetOCGStateAction.StateEntry selstate = (SetOCGStateAction.StateEntry) stateArray.get(i);

				int type = selstate.getState();

				PdfName stateName;

				if (type == SetOCGStateAction.TOGGLE) {
					stateName = new PdfName("Toggle"); //$NON-NLS-1$
				} else if (type == SetOCGStateAction.OFF) {
					stateName = new PdfName("OFF"); //$NON-NLS-1$

				} else {
					stateName = new PdfName("ON"); //$NON-NLS-1$
				}
				state.add(stateName);

				Vector<OptionalContentLayer> optionvec = selstate.getLayers();
				for (int j = 0; j < optionvec.size(); j++) {
					OptionalContentLayer plop = (OptionalContentLayer) optionvec.get(j);
					PdfObject plopOb = plop.getReference();
					state.add(plopOb);
				}
			}
			dict.put("State", state); //$NON-NLS-1$
		} else {
			if (Logger.isDebug()) {
				System.out.println("ActionUtil.getActionDict Unsupported Action Type: " + actionBase.getSubtype()); //$NON-NLS-1$
			}
		}

		return dict;
	}

	/**
	 * Writes a named destination as a string. Otherwise it writes an array [page, fit name,
	 * parameters], where the page is the page index when doc is null and the page reference looked
	 * up through PageWalker otherwise.
	 */
	private static void writeDestination(GoToAction gotoaction, PdfDictionary dict, PdfDictionary doc) throws PDFException {
		if (!ColorUtil.isEmpty((Object) gotoaction.getNamedDestination())) {
			dict.put("D", new PdfString(gotoaction.getNamedDestination())); //$NON-NLS-1$
		} else {
			PdfArray dest = new PdfArray();

			if (doc == null) {
				dest.add(new PdfInteger(gotoaction.getPage().getPageIndex()));
			} else {
				dest.add(PageWalker.getPageReference(doc, gotoaction.getPage().getPageIndex()));
			}

			// Fit types as set by applyDestination: 1 Fit, 2 FitH with top, 3 FitV with left, 4
			// XYZ with left, top and zoom. Any other value is written as XYZ with a null zoom.
			switch (gotoaction.getFitType()) {
			case 1:
				dest.add(new PdfName("Fit")); //$NON-NLS-1$
				break;
			case 2:
				dest.add(new PdfName("FitH")); //$NON-NLS-1$
				addTopCoordinate(dest, gotoaction);
				break;
			case 3:
				dest.add(new PdfName("FitV")); //$NON-NLS-1$
				// A negative left is written as null, which leaves that coordinate unspecified.
				addIntOrNull(dest, gotoaction.getLeft());
				break;
			case 4:
				dest.add(new PdfName("XYZ")); //$NON-NLS-1$
				addIntOrNull(dest, gotoaction.getLeft());
				addTopCoordinate(dest, gotoaction);

				// Here, it has to be checked if the zoom is really a zoom or
				// null.
				// If Zoom <= 0, we want to write it as null, and if it is > 0,
				// then we want to use it as a normal zoom
				if (gotoaction.getZoom() <= 0) {
					dest.add(new PdfNull());
				} else {
					dest.add(new PdfNumber(gotoaction.getZoom()));
				}

				break;
			default:
				// Don't support; write as XYZ
				dest.add(new PdfName("XYZ")); //$NON-NLS-1$
				addIntOrNull(dest, gotoaction.getLeft());
				addTopCoordinate(dest, gotoaction);
				dest.add(new PdfNull());
				break;
			}

			dict.put("D", dest); //$NON-NLS-1$
		}
	}

	/**
	 * Converts the action's top into page space using the page bounds and rotation, then truncates
	 * it to an int. For example, with rotation 0, maxY 792 and top 100 it writes 692; with
	 * rotation 180, minY 0 and top 100 it writes 100.
	 */
	private static void addTopCoordinate(PdfArray arr, GoToAction gotoaction) {
		int rot = gotoaction.getPage().getRotation();
		double top = gotoaction.getPage().getBounds().getMaxY();
		int rotptop = 0;
		
		// Negative rotations are normalized, so -90 becomes 270.
		while (rot < 0) {
			rot += 360;
		}
		
		// 270 and 180 are tested before 90 because both are multiples of 90; in the other order
		// they would take the rotation-90 branch. A rotation that is not a multiple of 90 leaves
		// top at maxY.
		if (rot % 360 == 0) {
			rotptop = 1;
		} else if (rot % 270 == 0) {
			rotptop = 2;
		} else if (rot % 180 == 0) {
			rotptop = 3;
		} else if (rot % 90 == 0) {
			rotptop = 4;
		}

		switch (rotptop) {
		case 1:
			top = gotoaction.getPage().getBounds().getMaxY() - gotoaction.getTop();
			break;
		case 2:
			top = gotoaction.getPage().getBounds().getMaxX() - gotoaction.getTop();
			break;
		case 3:
			top = gotoaction.getTop() + gotoaction.getPage().getBounds().getMinY();
			break;
		case 4:
			top = gotoaction.getTop() + gotoaction.getPage().getBounds().getMinX();
			break;
		}

		arr.add(new PdfInteger((int) top));
	}

	/**
	 * A negative value stands for an unspecified coordinate and is written as PdfNull.
	 */
	private static void addIntOrNull(PdfArray arr, int val) {
		if (val >= 0) {
			arr.add(new PdfInteger(val));
		} else {
			arr.add(new PdfNull());
		}
	}

	/**
	 * Returns the D array only for a GoTo whose destination array's first element is structTree
	 * itself, compared by reference; every other dictionary gives null.
	 */
	private static PdfArray getGoToDestination(PdfDictionary dict, PdfDictionary structTree) throws PDFException {
		PdfName pn = (PdfName) dict.get("S"); //$NON-NLS-1$

		if (pn != null && pn.nameEquals("GoTo")) { //$NON-NLS-1$
			PdfObject doOb = dict.getResolved("D"); //$NON-NLS-1$
			if (doOb != null && doOb instanceof PdfArray) {
				PdfObject structOb = ((PdfArray) doOb).get(0);
				if (structOb == structTree) {
					return (PdfArray) doOb;
				}
			}
		}

		return null;
	}

	private static PdfObject pruneNextAction(PdfDictionary structElem, PdfDictionary structTree) throws PDFException {
		return pruneNextAction(structElem, structTree, newPathSet());
	}

	/**
	 * Next is read before the path check, so on a revisit the current Next is returned unchanged
	 * and recursion stops.
	 */
	private static PdfObject pruneNextAction(PdfDictionary structElem, PdfDictionary structTree, Set<Object> path) throws PDFException {
		PdfObject nextOb = structElem.get("Next"); //$NON-NLS-1$
		if (!path.add(structElem)) {
			return nextOb;
		}
		// finally keeps the path holding only the current chain, even when pruning throws.
		try {
			return pruneNextObject(structElem, nextOb, structTree, path);
		} finally {
			path.remove(structElem);
		}
	}

	/**
	 * For a dictionary Next, updatePrunedNext may replace or remove structElem's Next, so the
	 * entry is read again to return its current value; an array Next is pruned in place.
	 */
	private static PdfObject pruneNextObject(PdfDictionary structElem, PdfObject nextOb, PdfDictionary structTree, Set<Object> path) throws PDFException {
		if (nextOb instanceof PdfDictionary) {
			updatePrunedNext(structElem, "Next", (PdfDictionary) nextOb, structTree, path); //$NON-NLS-1$
			return structElem.get("Next"); //$NON-NLS-1$
		} else if (nextOb instanceof PdfArray) {
			PdfArray na = (PdfArray) nextOb;
			pruneDestinations(na, structTree, path);

			// an emptied Next array is removed
			if (na.size() == 0) {
				structElem.remove("Next"); //$NON-NLS-1$
				nextOb = null;
			}
		}

		return nextOb;
	}

	/**
	 * Removes, in place and through nested arrays, every GoTo in arr that targets structTree. Each
	 * one is replaced by its already-pruned Next, or dropped when nothing remains, and nested
	 * arrays left empty are dropped.
	 */
	public static void pruneDestinations(PdfArray arr, PdfDictionary structTree) throws PDFException {
		pruneDestinations(arr, structTree, newPathSet());
	}

	private static void pruneDestinations(PdfArray arr, PdfDictionary structTree, Set<Object> path) throws PDFException {
		if (!path.add(arr)) {
			return;
		}
		// replace GoTo actions that target structTree by their remaining Next actions
		for (int i = arr.size(); i >= 0; i--) {
			PdfObject arrayOb = arr.get(i);
			if (arrayOb instanceof PdfArray) {
				PdfArray subArr = ((PdfArray) arrayOb);
				pruneDestinations(subArr, structTree, path);
				if (subArr.size() == 0) {
					arr.remove(i);
				}
			} else if (arrayOb instanceof PdfDictionary) {
				PdfDictionary structObjDict = (PdfDictionary) arrayOb;

				// The Next chain is pruned first, so a replacement put in at i already has its own
				// matching GoTo actions removed.
				PdfObject pruned = pruneNextAction(structObjDict, structTree, path);

				PdfArray doa = getGoToDestination(structObjDict, structTree);
				if (doa != null) {
					if (pruned != null) {
						arr.set(i, pruned);
					} else {
						arr.remove(i);
					}
				}
			}
		}
		path.remove(arr);
	}

	/**
	 * If child is a GoTo targeting structTree, the parent's nextName entry is replaced by child's
	 * pruned Next, or removed when none remains. Otherwise child stays in place, but its own Next
	 * chain is still pruned.
	 */
	public static void updatePrunedNext(PdfDictionary parent, String nextName, PdfDictionary child, PdfDictionary structTree)
			throws PDFException {
		updatePrunedNext(parent, nextName, child, structTree, newPathSet());
	}

	private static void updatePrunedNext(PdfDictionary parent, String nextName, PdfDictionary child, PdfDictionary structTree, Set<Object> path)
			throws PDFException {
		PdfObject nxt = pruneNextAction(child, structTree, path);

		PdfArray doa = getGoToDestination(child, structTree);
		if (doa != null) {
			if (nxt != null) {
				parent.put(nextName, nxt);
			} else {
				parent.remove(nextName);
			}
		}
	}

	/**
	 * When exclude is true it keeps the fields not named, and when false only the named ones. A
	 * null nameArray returns allFields itself. Names ["addr"] match "addr" and "addr.city" but not
	 * "address".
	 */
	public static Vector<FormField> filterFieldsByNames(boolean exclude, PdfArray nameArray, Vector<FormField> allFields) throws PDFException {
		if (nameArray == null) {
			return allFields;
		}

		Vector<FormField> filteredList = new Vector<FormField>();
		List<String> names = getNameList(nameArray);

		for (int i = 0; i < allFields.size(); i++) {
			if (exclude && !isFieldInList(names, allFields.get(i).getFullName())) {
				filteredList.add(allFields.get(i));
			} else if (!exclude && isFieldInList(names, allFields.get(i).getFullName())) {
				filteredList.add(allFields.get(i));
			}
		}

		return filteredList;
	}

	/**
	 * A name matches the field itself or any descendant, whose full name continues after a dot.
	 */
	private static boolean isFieldInList(List<String> names, String fieldName) {
		for (int i = 0; i < names.size(); i++) {
			String name = names.get(i);
			if (name.equals(fieldName) || fieldName.startsWith(name + ".")) { //$NON-NLS-1$
				return true;
			}
		}

		return false;
	}

	/**
	 * String entries are used as they are, field dictionaries give their full name through
	 * FormField2, and other entries are skipped.
	 */
	private static List<String> getNameList(PdfArray nameArray) throws PDFException {
		List<String> names = new Vector<String>();
		for (int i = 0; i < nameArray.size(); i++) {
			PdfObject name = nameArray.get(i);
			if (name instanceof PdfString) {
				names.add(((PdfString) name).getText());
			} else if (name instanceof PdfDictionary) {
				names.add(FormField2.getFullNameOf((PdfDictionary)name));
			}
		}
		return names;
	}

	/**
	 * Maps each key of the actions dictionary to its flattened action vector. A key whose value is
	 * null gets an empty vector. Any JavaScript found sets the form's JavaScript flag, and the map
	 * is marked unmodified once filled, so a freshly read map starts unchanged.
	 */
	public static ActionMap createActionMap(PdfDictionary actions, AcroFormHost acroForm, NamedDestinations namedDests, LayerResolver structElemHost) throws PDFException {
		if (actions != null) {
			ActionMap actionMap = new ActionMap();
			for (Enumeration<String> actionNames = actions.keys(); actionNames.hasMoreElements();) {
				String actionName = actionNames.nextElement();
				PdfDictionary accessDict = (PdfDictionary) actions.getResolved(actionName);

				Vector<Action> actionVector = new Vector<Action>();

				if (accessDict != null && collectActions(accessDict, actionVector, namedDests, structElemHost)) {
					acroForm.setContainsJavaScript(true);
				}

				actionMap.put(actionName, actionVector);
			}
			actionMap.setModified(false);
			return actionMap;
		}

		return null;
	}

	/**
	 * Returns null for a null list; otherwise it keeps the list order, one string per entry.
	 */
	public static PdfArray createStringArray(List<String> stringList) throws PDFException {
		if (stringList == null) {
			return null;
		}

		PdfArray strArr = new PdfArray();
		for (int i = 0; i < stringList.size(); i++) {
			strArr.add(new PdfString(stringList.get(i)));
		}

		return strArr;
	}

	/**
	 * Searches depth-first and stops at the first node found flagged, whether the node itself or a
	 * descendant.
	 */
	public static boolean hasFlaggedNode(FlagTreeNode node) {
		if (node == null) {
			return false;
		}

		if (node.isFlagged()) {
			return true;
		}

		for (Enumeration<?> children = node.children(); children.hasMoreElements();) {
			if (hasFlaggedNode((FlagTreeNode) children.nextElement())) {
				return true;
			}
		}

		return false;
	}
}
