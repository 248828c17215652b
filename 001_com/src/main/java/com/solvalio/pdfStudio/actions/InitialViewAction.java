/*
 * Stores and applies a document's initial view as a sequence step: page mode, page layout,
 * magnification and the page to open on. InitialViewSettings holds these values, PageNumberDialog
 * edits them, and execute writes them into the open PdfDocumentReader. The values are written as
 * flat keys into the action's own dictionary, next to the base Type and PromptUser entries, and
 * read back with the current values as fallbacks.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.settings.ActionSettings;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.ErrorInfo;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.action.settings.PageNumberDialog;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.PageNumbers;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.viewer.toolbar.ViewerPreferences;

import java.awt.Window;

public class InitialViewAction extends Action2 {

	private static final String TITLE = LabelBundle.lookup.getString("InitialView");
	private static final BaseIcon icon = new ToolbarIcon(CursorIcons.scaleByDpi(16), ToolbarIcon.initViewIcon);
	
	/**
	 * Starts with viewer-preference defaults so toDictionary and loadFromDictionary can use it
	 * directly; showDialog replaces it on OK with what collectOptions returns.
	 */
	private InitialViewSettings settings = new InitialViewSettings();

	@Override
	public String getActionType() {
		return TYPE_INITIAL_VIEW;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	@Override
	public BaseIcon getIcon() {
		return icon;
	}
	

	@Override
	public boolean hasDialog() {
		return true;
	}

	@Override
	public int showDialog(Window parent, ActionSequence actions) {
		PageNumberDialog	dlg = new PageNumberDialog();
		// The page count argument here is -1; at run time execute passes the open document's page
		// count instead.
		int result = dlg.showDialog(parent, settings, -1);
		if (result == BaseDialog.RESULT_OK) {
			settings = dlg.collectOptions(); 
		}
		return result;
	}

	@Override
	public boolean execute(DocumentActions docActions, NotesViewer viewer) {
		InitialViewSettings settingsTemp = settings;
		// The dialog opens when prompting or when settings is null; cancelling ends the step with
		// false and leaves the stored settings as they were.
		if (isPromptUser() || settingsTemp == null) {
			PageNumberDialog	dlg = new PageNumberDialog();
			int result = dlg.showDialog(docActions.getAppSettings(), settings, viewer.getDocument().getPageCount());
			if (result != BaseDialog.RESULT_OK) {
				return false;
			}
			// Run-time choices go only into settingsTemp, so they are not saved with the sequence.
			settingsTemp = dlg.collectOptions();
		}
		
		try {
			// PageNumbers.resolvePage turns the stored page into a page of this document given its
			// page count; the result goes to setInitialView together with the magnification.
			int actualPage = PageNumbers.resolvePage(viewer.getDocument().getPageCount(), settingsTemp.getSelectedPage());
			
			((PdfDocumentReader)viewer.getDocument()).setPageMode(settingsTemp.getPageMode());
			((PdfDocumentReader)viewer.getDocument()).setPageLayout(settingsTemp.getPageLayout());
			((PdfDocumentReader)viewer.getDocument()).setInitialView(actualPage, settingsTemp.getMagnification());
			
		} catch (PDFException e) {
			// A PDFException is reported and recorded in the application's ErrorInfo when one
			// exists, and the step still returns true.
			docActions.reportError(null, e);
			ErrorInfo errorInfo = ComponentUtils.getErrorInfo(docActions.getAppSettings());
			if (errorInfo != null) {
				errorInfo.setError(e);
			}
		}
		
		return true;
	}

	@Override
	public boolean isModifying() {
		return false;
	}
	
	@Override
	public ActionSettings toDictionary() {
		ActionSettings dict = super.toDictionary();
		settings.writeTo(dict);
		return dict;
	}

	@Override
	public void loadFromDictionary(ActionSettings dict) {
		super.loadFromDictionary(dict);
		settings.readFrom(dict);
	}
	
	/**
	 * Plain holder of the four view values, starting from viewer-preference defaults and page 1.
	 */
	public static class InitialViewSettings {
		public static final String VIEW_TYPE = "InitialView";
		
		private static final String PAGE_MODE_KEY = "PageMode";
		private static final String PAGE_LAYOUT_KEY = "PageLayout";
		private static final String MAGNIFICATION_KEY = "Magnification";
		private static final String SELECTED_PAGE_KEY = "SelectedPage";
		
		private String pageMode = ViewerPreferences.getDefaultPageMode();
		private String pageLayout = ViewerPreferences.getDefaultPageLayout();
		private String magnification = ViewerPreferences.getDefaultMagnification();
		private int selectedPage = 1;

		public String getPageMode() {
			return pageMode;
		}

		public void setPageMode(String pageMode) {
			this.pageMode = pageMode;
		}

		public String getPageLayout() {
			return pageLayout;
		}

		public void setPageLayout(String pageLayout) {
			this.pageLayout = pageLayout;
		}

		public int getSelectedPage() {
			return selectedPage;
		}

		public void setSelectedPage(int selectedPage) {
			this.selectedPage = selectedPage;
		}

		public String getMagnification() {
			return magnification;
		}

		public void setMagnification(String magnification) {
			this.magnification = magnification;
		}
		
		/**
		 * Writes into the given dictionary rather than a child, so these key names must not clash
		 * with Type or PromptUser.
		 */
		public void writeTo(ActionSettings dict) {
			dict.put(PAGE_MODE_KEY, pageMode);
			dict.put(PAGE_LAYOUT_KEY, pageLayout);
			dict.put(MAGNIFICATION_KEY, magnification);
			dict.putInt(SELECTED_PAGE_KEY, selectedPage);
		}
		
		/**
		 * Each value falls back to its current one when its key is missing, so a partial
		 * dictionary keeps the remaining values.
		 */
		public void readFrom(ActionSettings dict) {
			pageMode = dict.getString(PAGE_MODE_KEY, pageMode);
			pageLayout = dict.getString(PAGE_LAYOUT_KEY, pageLayout);
			magnification = dict.getString(MAGNIFICATION_KEY, magnification);
			selectedPage = dict.getInt(SELECTED_PAGE_KEY, selectedPage);
		}
	}
}
