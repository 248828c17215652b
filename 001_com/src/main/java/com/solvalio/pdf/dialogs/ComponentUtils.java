package com.solvalio.pdf.dialogs;

import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * The state the windows keep on their viewers and frames: modes, flags and the objects in use.
 * <p>
 * A value is a client property of the component, so a change fires a property change event on
 * it; a window keeps its values on its root pane. A null component reads as unset and ignores
 * writes. An unset flag reads as false, an unset object as null.
 */
public class ComponentUtils {

	private static final String THEME_PROPERTY = "solvalio.darkTheme"; //$NON-NLS-1$

	/** Values of objects that are neither components nor windows. */
	private static final Map<Object, Map<String, Object>> others = new WeakHashMap<Object, Map<String, Object>>();

	private ComponentUtils() {
	}

	private static JComponent holder(Object c) {
		if (c instanceof JComponent) {
			return (JComponent) c;
		}
		if (c instanceof RootPaneContainer) {
			return ((RootPaneContainer) c).getRootPane();
		}
		return null;
	}

	private static Object get(Object c, String key) {
		JComponent h = holder(c);
		if (h != null) {
			return h.getClientProperty(key);
		}
		synchronized (others) {
			Map<String, Object> values = c == null ? null : others.get(c);
			return values == null ? null : values.get(key);
		}
	}

	private static void put(Object c, String key, Object value) {
		JComponent h = holder(c);
		if (h != null) {
			h.putClientProperty(key, value);
		} else if (c != null) {
			synchronized (others) {
				Map<String, Object> values = others.get(c);
				if (values == null) {
					values = new HashMap<String, Object>();
					others.put(c, values);
				}
				values.put(key, value);
			}
		}
	}

	private static boolean is(Object c, String key) {
		return Boolean.TRUE.equals(get(c, key));
	}

	public static boolean isNull(Object c) {
		return c == null;
	}

	// ------------------------------------------------------------------ components and windows

	/** The component's root pane as it names it (a viewer names its own), else the one it is in. */
	public static JRootPane getRootPaneOf(Component c) {
		return c instanceof JComponent ? ((JComponent) c).getRootPane() : SwingUtilities.getRootPane(c);
	}

	/** Keeps the preferred height and sets the preferred width. */
	public static void setPreferredWidth(Component c, int width) {
		c.setPreferredSize(new Dimension(width, c.getPreferredSize().height));
	}

	/** Keeps the preferred width and sets the preferred height. */
	public static void setPreferredHeight(Component c, int height) {
		c.setPreferredSize(new Dimension(c.getPreferredSize().width, height));
	}

	public static void attach(Object c, JComponent panel) {
		put(c, "solvalio.attachedPanel", panel); //$NON-NLS-1$
	}

	public static DialogDock getDialogHelper(Object c) {
		return (DialogDock) get(c, "solvalio.dialogHelper"); //$NON-NLS-1$
	}

	public static void setPopupHandler(Object c, Object handler) {
		put(c, "solvalio.popupHandler", handler); //$NON-NLS-1$
	}

	public static ImageLoader getImageLoader(Object c) {
		return (ImageLoader) get(c, "solvalio.imageLoader"); //$NON-NLS-1$
	}

	public static Object getSoundPlayer(Object c) {
		return get(c, "solvalio.soundPlayer"); //$NON-NLS-1$
	}

	public static Object findMinimizeController(Object c) {
		return get(c, "solvalio.minimizeController"); //$NON-NLS-1$
	}

	public static void setDocumentListener(Object c, Object listener) {
		put(c, "solvalio.documentListener", listener); //$NON-NLS-1$
	}

	public static boolean isLargeIcons(Object c) {
		return is(c, "solvalio.largeIcons"); //$NON-NLS-1$
	}

	// ------------------------------------------------------------------ theme

	/** The name of the property changed when the dark theme is switched on or off. */
	public static Object getThemeProperty() {
		return THEME_PROPERTY;
	}

	public static boolean isDarkTheme(Object c) {
		return is(c, THEME_PROPERTY);
	}

	public static void setDarkTheme(Object c, boolean dark) {
		put(c, THEME_PROPERTY, Boolean.valueOf(dark));
	}

	public static Object getThemeColors(Object c) {
		return get(c, "solvalio.themeColors"); //$NON-NLS-1$
	}

	public static void setThemeColors(Object c, Object colors) {
		put(c, "solvalio.themeColors", colors); //$NON-NLS-1$
	}

	// ------------------------------------------------------------------ document state

	public static boolean isNewDocument(Object c) {
		return is(c, "solvalio.newDocument"); //$NON-NLS-1$
	}

	/** Whether the document is saved; null when not known. */
	public static Boolean isSaved(Object c) {
		return (Boolean) get(c, "solvalio.saved"); //$NON-NLS-1$
	}

	public static boolean isConverted(Object c) {
		return is(c, "solvalio.converted"); //$NON-NLS-1$
	}

	public static void setFormsConverted(Object c, Boolean converted) {
		put(c, "solvalio.formsConverted", converted); //$NON-NLS-1$
	}

	public static void setLocked(Object c, boolean locked) {
		put(c, "solvalio.locked", Boolean.valueOf(locked)); //$NON-NLS-1$
	}

	public static void setReadOnly(Object c, boolean readOnly) {
		put(c, "solvalio.readOnly", Boolean.valueOf(readOnly)); //$NON-NLS-1$
	}

	public static void setActive(Object c, Boolean active) {
		put(c, "solvalio.active", active); //$NON-NLS-1$
	}

	public static void setBooleanProperty(Object c, Boolean value) {
		put(c, "solvalio.booleanProperty", value); //$NON-NLS-1$
	}

	public static boolean isCloseDisabled(Object c) {
		return is(c, "solvalio.closeDisabled"); //$NON-NLS-1$
	}

	public static void setFullScreen(Object c, boolean fullScreen) {
		put(c, "solvalio.fullScreen", Boolean.valueOf(fullScreen)); //$NON-NLS-1$
	}

	public static void setPresentationState(Object c, Boolean presenting) {
		put(c, "solvalio.presentation", presenting); //$NON-NLS-1$
	}

	public static void setViewerFlag(Object c, Boolean flag) {
		put(c, "solvalio.viewerFlag", flag); //$NON-NLS-1$
	}

	// ------------------------------------------------------------------ saving and prompts

	public static boolean hasSaveAnswer(Object c) {
		return get(c, "solvalio.saveAnswer") != null; //$NON-NLS-1$
	}

	public static Boolean getSaveAnswer(Object c) {
		return (Boolean) get(c, "solvalio.saveAnswer"); //$NON-NLS-1$
	}

	public static void setSaveAnswer(Object c, Boolean answer) {
		put(c, "solvalio.saveAnswer", answer); //$NON-NLS-1$
	}

	public static DialogState getSaveAsSettings(Object c) {
		return (DialogState) get(c, "solvalio.saveAsSettings"); //$NON-NLS-1$
	}

	public static void setSaveAsSettings(Object c, DialogState settings) {
		put(c, "solvalio.saveAsSettings", settings); //$NON-NLS-1$
	}

	/**
	 * The state of the file dialog shown over the component: the save-as settings it holds, which a
	 * chooser puts on its frame while the dialog is shown.
	 */
	public static DialogState getDialogState(Object c) {
		return getSaveAsSettings(c);
	}

	public static void setActiveDialog(Object c, DialogState state) {
		setSaveAsSettings(c, state);
	}

	public static Boolean getPromptFlag(Object c) {
		return (Boolean) get(c, "solvalio.promptFlag"); //$NON-NLS-1$
	}

	public static void setPromptFlag(Object c, Boolean prompt) {
		put(c, "solvalio.promptFlag", prompt); //$NON-NLS-1$
	}

	public static boolean isPromptEnabled(Object c) {
		return is(c, "solvalio.promptEnabled"); //$NON-NLS-1$
	}

	public static void setPromptEnabled(Object c, Boolean enabled) {
		put(c, "solvalio.promptEnabled", enabled); //$NON-NLS-1$
	}

	// ------------------------------------------------------------------ errors and action sequences

	/** The error record of the running action sequence, or null when no sequence runs. */
	public static ErrorInfo getErrorInfo(Object c) {
		return (ErrorInfo) get(c, "solvalio.errorCapture"); //$NON-NLS-1$
	}

	public static void setErrorCapture(Object c, ErrorInfo capture) {
		put(c, "solvalio.errorCapture", capture); //$NON-NLS-1$
	}

	public static void markSequenceDocument(Object c, boolean sequence) {
		put(c, "solvalio.sequenceDocument", Boolean.valueOf(sequence)); //$NON-NLS-1$
	}

	public static void setSequenceRunning(Object c, boolean running) {
		put(c, "solvalio.sequenceRunning", Boolean.valueOf(running)); //$NON-NLS-1$
	}

	public static void setReplaceDocument(Object c, Boolean replace) {
		put(c, "solvalio.replaceDocument", replace); //$NON-NLS-1$
	}

	public static void setActionMode(Object c, boolean on) {
		put(c, "solvalio.actionMode", Boolean.valueOf(on)); //$NON-NLS-1$
	}

	public static void setActionRecording(Object c, boolean on) {
		put(c, "solvalio.actionRecording", Boolean.valueOf(on)); //$NON-NLS-1$
	}

	// ------------------------------------------------------------------ selection and editing

	public static boolean isObjectSelect(Object c) {
		return is(c, "solvalio.objectSelect"); //$NON-NLS-1$
	}

	public static void setObjectSelect(Object c, boolean select) {
		put(c, "solvalio.objectSelect", Boolean.valueOf(select)); //$NON-NLS-1$
	}

	public static boolean isObjectSelectLocked(Object c) {
		return is(c, "solvalio.objectSelectLocked"); //$NON-NLS-1$
	}

	public static boolean isMultiSelect(Object c) {
		return is(c, "solvalio.multiSelect"); //$NON-NLS-1$
	}

	public static boolean isEditMode(Object c) {
		return is(c, "solvalio.editMode"); //$NON-NLS-1$
	}

	public static void setEditingMode(Object c, Boolean editing) {
		put(c, "solvalio.editMode", editing); //$NON-NLS-1$
	}

	// ------------------------------------------------------------------ forms

	/** Form editing as against the preview of the filled in form. */
	public static boolean isFormEditing(Object c) {
		return is(c, "solvalio.formEditing"); //$NON-NLS-1$
	}

	public static void setFormEditing(Object c, boolean editing) {
		put(c, "solvalio.formEditing", Boolean.valueOf(editing)); //$NON-NLS-1$
	}

	public static boolean isFormEditMode(Object c) {
		return is(c, "solvalio.formEditMode"); //$NON-NLS-1$
	}

	public static void setFormEditMode(Object c, Boolean on) {
		put(c, "solvalio.formEditMode", on); //$NON-NLS-1$
		put(c, "solvalio.formEditing", on); //$NON-NLS-1$
	}

	public static boolean isFormDesignMode(Object c) {
		return is(c, "solvalio.formDesignMode"); //$NON-NLS-1$
	}

	public static void setFormDesignMode(Object c, Boolean on) {
		put(c, "solvalio.formDesignMode", on); //$NON-NLS-1$
	}

	public static boolean isFormFillMode(Object c) {
		return is(c, "solvalio.formFillMode"); //$NON-NLS-1$
	}

	public static boolean isRestrictedFieldSelection(Object c) {
		return is(c, "solvalio.restrictedFieldSelection"); //$NON-NLS-1$
	}

	public static boolean showsHiddenFields(Object c) {
		return is(c, "solvalio.showHiddenFields"); //$NON-NLS-1$
	}

	public static void setFieldOutlines(Object c, boolean shown) {
		put(c, "solvalio.fieldOutlines", Boolean.valueOf(shown)); //$NON-NLS-1$
		put(c, "solvalio.formEditing", Boolean.valueOf(shown && isFormEditMode(c))); //$NON-NLS-1$
	}

	/** Whether the tab order numbers of the fields are shown. */
	public static boolean isTabNumbersShown(Object c) {
		return is(c, "solvalio.showTabOrder"); //$NON-NLS-1$
	}

	public static void setShowTabOrder(Object c, boolean shown) {
		put(c, "solvalio.showTabOrder", Boolean.valueOf(shown)); //$NON-NLS-1$
	}

	public static boolean hasDetectedFields(Object c) {
		return is(c, "solvalio.detectedFields"); //$NON-NLS-1$
	}

	public static void setDetectedFields(Object c, Boolean detected) {
		put(c, "solvalio.detectedFields", detected); //$NON-NLS-1$
	}
}
