/*
 * Builds and runs the preferences window: a category list next to a card-layout pages panel, with
 * one PreferencesPanelBase per category. showWithWaitCursor covers the frame with a wait cursor
 * and calls buildDialog. buildDialog creates the dialog, fills the category list in separated
 * groups, creates every panel through overridable factory methods, loads a few panels at once and
 * defers the rest, then shows the dialog. Selecting an entry swaps the visible card and stores the
 * category through setFileOpenMode, which reloadSelection reads to reopen on the same page. Typing
 * in the find field narrows the list and highlights matching sections. OK saves every panel and
 * releases open documents when digital IDs or trusted certificates changed.
 */
package com.solvalio.pdfStudioViewer.controller;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdfStudio.gui.CommandIds;
import com.solvalio.pdfStudio.gui.CopyrightPanelBase;
import com.solvalio.pdfStudio.gui.StudioMenuBar;
import com.solvalio.pdfStudio.gui.conversion.PreferencesPanelBase;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.ui2.WrappedLabel;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings;
import com.solvalio.pdfStudioViewer.options.AccessibilityOptionsPanel;
import com.solvalio.pdfStudioViewer.options.CommentsOptionsPanel;
import com.solvalio.pdfStudioViewer.options.DigitalIdsOptionsPanel;
import com.solvalio.pdfStudioViewer.options.DisplayOptionsPanel;
import com.solvalio.pdfStudioViewer.options.EmailOptionsPanel;
import com.solvalio.pdfStudioViewer.options.FontsOptionsPanel;
import com.solvalio.pdfStudioViewer.options.GeneralOptionsPanel;
import com.solvalio.pdfStudioViewer.options.JavaScriptOptionsPanel;
import com.solvalio.pdfStudioViewer.options.MemoryOptionsPanel;
import com.solvalio.pdfStudioViewer.options.PageLayoutOptionsPanel;
import com.solvalio.pdfStudioViewer.options.PrintDefaultsOptionsPanel;
import com.solvalio.pdfStudioViewer.options.RibbonCustomizer;
import com.solvalio.pdfStudioViewer.options.SpellCheckOptionsPanel;
import com.solvalio.pdfStudioViewer.options.ToolsOptionsPanel;
import com.solvalio.pdfStudioViewer.options.TrustedCertificatesOptionsPanel;
import com.solvalio.mb.icons.BaseIcon;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Displays the Preferences dialog
 */

public class PreferencesDialog extends CopyrightPanelBase implements ActionListener, CommandIds, ListSelectionListener {
	/**
	 * OK_COMMAND and CANCEL_COMMAND are set on the two buttons in buildDialog and matched in
	 * actionPerformed. SEPARATOR_COMMAND is added to the category list as an ordinary element,
	 * which the renderer draws as a line and valueChanged skips.
	 */
	private static final String CANCEL_COMMAND = "Cancel";
	private static final String OK_COMMAND = "OK";
	private static final String SEPARATOR_COMMAND = "Separator";

	/**
	 * The dialog encapsulates the GUI and has logic for accessing the components
	 */
	protected PreferencesDialog2 dialog;

	/**
	 * The owner frame of the dialog
	 */
	protected JFrame frame;

	/**
	 * The settings to effect
	 */
	protected ViewerController controller;
	/**
	 * Taken from the controller once, in the constructor. Besides holding preferences, it stores
	 * the currently shown category through getFileOpenMode and setFileOpenMode.
	 */
	protected AppPreferences settings;
	
	/**
	 * The full, unfiltered category list. buildDialog rebuilds it on each opening.
	 * filterPreferences only reads it and builds a separate model, so clearing the find text
	 * brings every entry back.
	 */
	private DefaultListModel categoryModel = new DefaultListModel();

	/**
	 * All panels that have configurable elements
	 */
	protected LinkedHashMap<String, PreferencesPanelBase> panels;
	
	/**
	 * Create a dialog with the input frame as owner and using the input
	 * settings
	 * @param frame
	 * @param controller
	 */
	public PreferencesDialog(JFrame frame, ViewerController controller) {
		this.frame = frame;
		this.controller = controller;

		// Cached here and used for the rest of this object's life by buildDialog, valueChanged and
		// reloadSelection.
		settings = this.controller.getPreferences();
	}

	/**
	 * Handles the clicking of OK and Cancel
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Only these two commands act. Cancel just disposes, so nothing a panel changed is saved
		// unless OK runs applyChanges first.
		if (evt.getActionCommand() == CANCEL_COMMAND) {
			dialog.dispose();
		} else if (evt.getActionCommand() == OK_COMMAND) {
			applyChanges();
			dialog.dispose();
		}
	}

	/**
	 * Apply the user's changes to the app's settings
	 */
	protected void applyChanges() {
		try {
			// Every panel in the map saves, in the map's insertion order from createPanels.
			for (PreferencesPanelBase panel : panels.values()) {
				panel.saveChanges();
			}

			// Both panels are looked up by display name and cast. A subclass overriding
			// createPanels must keep these two keys and types. Otherwise the null or mistyped
			// result throws, and the catch below logs it.
			boolean objectChanged = ((DigitalIdsOptionsPanel) panels.get(Messages.getString("DigitalIDs"))).digitalIdsChanged();
			boolean certChanged = ((TrustedCertificatesOptionsPanel) panels.get(PropertyStrings.getString("TrustedCertificates"))).certificatesChanged();

			if (objectChanged || certChanged) {
				controller.releaseDocuments();
					
			}
		} catch (Exception e) {
			
			// The log context is the active document's source name when the dialog's parent is a
			// StudioMenuBar. It falls back to "PreferencesController" when there is no document or
			// source, and to null for any other parent.
			Container parent = dialog.getParent();
			if (parent instanceof StudioMenuBar){
				IPDFDocument pdf = ((StudioMenuBar)parent).getActiveViewer().getDocument();
				
				AppLog.logException(e, pdf != null && pdf.getPDFSource() != null ? pdf.getPDFSource().getName() :"PreferencesController");
			}else{
				AppLog.logException(e, null);
			}
			
		}
	}


	/**
	 * Reopens the dialog on the category stored by valueChanged. If none is stored, buildDialog
	 * starts on General.
	 */
	public void reloadSelection(){
		showWithWaitCursor(settings.getFileOpenMode());
	}
	
	/**
	 * Shows the modal dialog after showing a wait cursor on the application frame
	 */
	public void showWithWaitCursor(final String category) {
		// The glass pane is shown with a wait cursor and covers the frame while the dialog is
		// built.
		frame.getRootPane().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		frame.getRootPane().getGlassPane().setVisible(true);

		// On Mac the build runs inside this call. Elsewhere it is posted to a later event-queue
		// turn, so the glass pane can repaint with the wait cursor before the build starts.
		if (Platform.isMac()) {

			buildDialog(category);

			frame.getRootPane().getGlassPane().setCursor(null);
			frame.getRootPane().getGlassPane().setVisible(false);

		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {

						buildDialog(category);
						
					} finally {
						frame.getRootPane().getGlassPane().setCursor(null);
						frame.getRootPane().getGlassPane().setVisible(false);
					}
				}
			});

		}
	}


	/**
	 * Creates a new dialog, OK and Cancel buttons are automatically handled.
	 */
	protected PreferencesDialog2 createDialog() {
		// Factory hook. Subclasses override it to supply another dialog; it is called at the start
		// of every buildDialog.
		return new PreferencesDialog2(frame);
	}

	/**
	 * Add names of the categories
	 * @param categories
	 */
	protected void addCategoryNames(Vector<String> categories) {
		// Each name here becomes a list entry that must also be a key in panels, because
		// buildDialog and valueChanged look panels up by this text. "JavaScript" is used literally
		// here and in createPanels, so the two stay equal in every locale.
		categories.add(AnnotationStrings.getString("Comments"));
		categories.add(PropertyStrings.getString("Display"));
		categories.add(PropertyStrings.getString("PrintDefaults"));
		categories.add(PropertyStrings.getString("Email"));
		categories.add(PropertyStrings.getString("Toolbars"));
		categories.add(PropertyStrings.getString("Tools"));
		categories.add("JavaScript");
		categories.add(PropertyStrings.getString("RulersGrids"));
		categories.add(AnnotationStrings.getString("Fonts"));
		categories.add(PropertyStrings.getString("Accessibility"));
		categories.add(PropertyStrings.getString("SpellCheck"));
	}


	/**
	 * Create the preference panel of each category
	 * @param panels
	 */
	protected void createPanels(LinkedHashMap<String, PreferencesPanelBase> panels) {
		// Keys are the exact texts shown in the list. createPanels runs after buildDialog has set
		// dialog, so each panel receives the new dialog. The LinkedHashMap keeps this order for
		// applyChanges and the deferred loading loop.
		panels.put(PropertyStrings.getString("Tools"), new ToolsOptionsPanel(dialog, controller));
		panels.put(AnnotationStrings.getString("General"), createGeneralPanel());
		panels.put(AnnotationStrings.getString("Comments"), new CommentsOptionsPanel(dialog, controller));
		panels.put(PropertyStrings.getString("Display"), new DisplayOptionsPanel(dialog, controller));
		panels.put(PropertyStrings.getString("TrustedCertificates"), new TrustedCertificatesOptionsPanel(dialog, controller));
		panels.put(PropertyStrings.getString("Application"), createApplicationPanel());
		panels.put(PropertyStrings.getString("PrintDefaults"), new PrintDefaultsOptionsPanel(dialog, controller));
		panels.put(PropertyStrings.getString("Email"), new EmailOptionsPanel(dialog, controller));
		panels.put(PropertyStrings.getString("Toolbars"), createToolbarsPanel());
		panels.put("JavaScript", new JavaScriptOptionsPanel(dialog, controller));
		panels.put(PropertyStrings.getString("RulersGrids"), new PageLayoutOptionsPanel(dialog, controller));
		panels.put(AnnotationStrings.getString("Fonts"), createFontsPanel());
		panels.put(PropertyStrings.getString("Accessibility"), new AccessibilityOptionsPanel(dialog, controller));
		panels.put(PropertyStrings.getString("SpellCheck"), new SpellCheckOptionsPanel(dialog, controller));
		panels.put(Messages.getString("DigitalIDs"), new DigitalIdsOptionsPanel(dialog, controller));
	}

	/**
	 * Create a panel of general user preferences
	 * @return
	 */
	protected GeneralOptionsPanel createGeneralPanel() {
		// Called from createPanels and stored under the General key, the first entry of the list.
		return new GeneralOptionsPanel(dialog, controller);
	}


	/**
	 * Create a panel of application specific configuration
	 * @return
	 */
	protected MemoryOptionsPanel createApplicationPanel() {
		// Stored under the Application key, which buildDialog lists in the last group.
		return new MemoryOptionsPanel(dialog, controller);
	}

	/**
	 * Create and return a panel of toolbar configuration
	 * @return
	 */
	protected RibbonCustomizer createToolbarsPanel() {
		// Stored under the Toolbars key named in addCategoryNames.
		return new RibbonCustomizer(dialog, controller);
	}

	/**
	 * Create the panel in which users can configure the fonts used in different
	 * in areas in the application.
	 * @return
	 */
	protected FontsOptionsPanel createFontsPanel() {
		// Stored under the Fonts key named in addCategoryNames.
		return new FontsOptionsPanel(dialog, controller);
	}

	
	
	/**
	 * Each call replaces dialog, categoryModel and panels with new instances, so nothing from an
	 * earlier opening is reused.
	 */
	private void buildDialog(String category) {
		dialog = createDialog();
		// Each listener is registered before its command is set. actionPerformed only reads the
		// command when a click arrives, so the order does not matter.
		dialog.getCancelButton().addActionListener(this);
		dialog.getCancelButton().setActionCommand(CANCEL_COMMAND);
		dialog.getOkButton().addActionListener(this);
		dialog.getOkButton().setActionCommand(OK_COMMAND);

		// Specify the categories, sort the list of categories and add General
		// at the top
		Vector<String> categories = new Vector<String>();
		addCategoryNames(categories);
		// Collections.sort uses plain String order, which is case sensitive: for example "Zoom"
		// sorts before "apple". The last group below uses a Collator instead.
		Collections.sort(categories);
		categoryModel = new DefaultListModel();
		categoryModel.addElement(AnnotationStrings.getString("General"));
		categoryModel.addElement(SEPARATOR_COMMAND);
		for (String name : categories) {
			categoryModel.addElement(name);
		}

		categoryModel.addElement(SEPARATOR_COMMAND);
		Vector<String> sorted = new Vector<String>();
		sorted.add(PropertyStrings.getString("TrustedCertificates"));
		sorted.add(Messages.getString("DigitalIDs"));
		// Timestamp Servers is listed only when the settings are professional AppSettings.
		if (settings instanceof AppSettings && ((AppSettings) settings).isProfessional())
			sorted.add(PropertyStrings.getString("TimestampServers"));
		Collections.sort(sorted);
		for (String name : sorted) {
			categoryModel.addElement(name);
		}

		categoryModel.addElement(SEPARATOR_COMMAND);
		// The TreeSet orders this group by the default locale's Collator. It also drops any entry
		// the collator considers equal to one already added.
		Collection<String> items = new TreeSet<String>(Collator.getInstance());
		items.add(PropertyStrings.getString("Application"));
		if (settings instanceof AppSettings) {
			items.add(PropertyStrings.getString("SettingsManager"));
		}
		for (String name : items) {
			categoryModel.addElement(name);
		}

		dialog.getCategoryList().setModel(categoryModel);
		// List elements equal to the separator text are drawn as a JSeparator instead of a label.
		// All other elements use the default rendering.
		dialog.getCategoryList().setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				if (value.toString().equals(SEPARATOR_COMMAND)) {
					return new JSeparator();
				}

				return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		});

		// Create all panels
		panels = new LinkedHashMap<String, PreferencesPanelBase>();
		createPanels(panels);
		// With no stored category, for example on the first opening, the dialog starts on General.
		if (category == null)
			category = AnnotationStrings.getString("General");

		// Eagerly load the tools panel
		panels.get(PropertyStrings.getString("Tools")).load();
		// Tools is always loaded at once. Conversion is also loaded at once when this object is
		// the pdfStudio.gui subclass. The deferred loop below skips both so neither is loaded
		// twice.
		if (this instanceof com.solvalio.pdfStudio.gui.PreferencesDialog) {
			// Eagerly load the conversion panel
			panels.get(PropertyStrings.getString("Conversion")).load();
		}

		// The starting category is loaded before the dialog appears, unless it was already loaded
		// above. It must be a key in panels; an unknown name makes get return null, and the load
		// call throws.
		if (!ColorUtil.isEqual(category, PropertyStrings.getString("Tools")) && !ColorUtil.isEqual(category, PropertyStrings.getString("Conversion"))) {
			// load the current category first
			panels.get(category).load();
		}

		final String finalCategory = category;

		// Load the remaining panels later on the event thread
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (String key : panels.keySet()) {
					if (ColorUtil.isEqual(key, PropertyStrings.getString("Conversion")) || ColorUtil.isEqual(key, PropertyStrings.getString("Tools")) || ColorUtil.isEqual(key, finalCategory)) {
						continue;
					}

					panels.get(key).load();
				}
				// the pages loaded now can need more room than those the dialog was packed with,
				// which put the OK and Cancel buttons outside it
				if (dialog.getContentPane() == dialog.getMainPanel()) {
					dialog.pack();
					dialog.setLocationRelativeTo(frame);
				}
			}
		});

		// The listener is added before the first selection is made. That selection therefore fires
		// valueChanged, which shows the card and calls panelShown.
		dialog.getCategoryList().addListSelectionListener(this);
		dialog.getCategoryList().setSelectedValue(category, true);

		dialog.pack();

		Dimension dSize = Toolkit.getDefaultToolkit().getScreenSize();
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(frame.getGraphicsConfiguration());
		// The usable area is the screen minus its insets. For example, a 1920x1080 screen with a
		// 40-pixel bottom inset gives a 1920x1040 area at (0, 0).
		Rectangle rect = new Rectangle(insets.left, insets.top, dSize.width - (insets.left + insets.right), dSize.height - (insets.top + insets.bottom));
		Rectangle bounds = dialog.getBounds();
		if (bounds.width > rect.width || bounds.height > rect.height) {
			// When the packed dialog is larger than the usable area, the main panel is moved into
			// a scroll pane with 10-pixel scroll steps.
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.getVerticalScrollBar().setUnitIncrement(10);
			scrollPane.getHorizontalScrollBar().setUnitIncrement(10);
			dialog.setContentPane(scrollPane);
			scrollPane.setViewportView(dialog.getMainPanel());

			// Each scroll bar that will appear takes room from the other direction, so that side
			// grows before the size is limited to the area. For example, bounds of 800x1200 in a
			// 1920x1040 area gain a vertical bar (say 15 pixels wide), giving 815 wide. The width
			// still fits, so the result is 815x1040.
			if (bounds.height > rect.height)
				bounds.width += scrollPane.getVerticalScrollBar().getPreferredSize().width + scrollPane.getInsets().left + scrollPane.getInsets().right;
			if (bounds.width > rect.width)
				bounds.height += scrollPane.getHorizontalScrollBar().getPreferredSize().height + scrollPane.getInsets().top + scrollPane.getInsets().bottom;
			dialog.setSize(Math.min(bounds.width, rect.width), Math.min(bounds.height, rect.height));
		}
		// On Mac the dialog is centred on the screen and kept above other windows. Elsewhere it is
		// centred over the frame.
		if (Platform.isMac()) {
			dialog.setLocationRelativeTo(null);
			dialog.setAlwaysOnTop(true);
		} else
			dialog.setLocationRelativeTo(frame);

		// Every insertion, removal or attribute change in the find field rebuilds the filtered
		// list.
		dialog.getFindField().getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				filterPreferences();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				filterPreferences();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				filterPreferences();
			}
		});

		dialog.getCategoryList().grabFocus();

		dialog.setVisible(true);
	}
	

	/**
	 * Builds a new list model from categoryModel on each call and never edits the stored list.
	 * Matching sections are highlighted with a coloured titled border.
	 */
	public void filterPreferences() {

		String sFilterText = dialog.getFindField().getText().toLowerCase();
		// Filter texts shorter than three characters show everything
		final boolean bFilterText = ColorUtil.isEmpty(sFilterText) || sFilterText.length() <= 2;
		DefaultListModel model = new DefaultListModel();
		for (int i = 0; i < categoryModel.size(); i++) {
			String sCategory = categoryModel.get(i).toString();
			// Separators are kept only in the unfiltered list.
			if (sCategory == SEPARATOR_COMMAND) {
				if (bFilterText) {
					model.addElement(sCategory);
				}
				continue;
			}
			// A category is added only if the pages panel holds a component with the same name. A
			// category with no such page is left out of the list even when nothing is filtered.
			for (Component comp : dialog.getPagesPanel().getComponents()) {
				if (!ColorUtil.isEqual(sCategory, comp.getName())) {
					continue;
				}

				JPanel mainPanel = (JPanel) comp;
				// A match on the category name alone is enough to keep the category in the list.
				boolean bMatch = containsAllWords(sCategory.toLowerCase(), sFilterText);
				for (Component c : mainPanel.getComponents()) {
					// Only visible sub-panels that have a border are examined. Their border is
					// cast to TitledBorder to read the section title.
					if (!(c instanceof JPanel) || !c.isVisible() || ((JPanel) c).getBorder() == null){
						continue;
					}
					
					String sLabel = ((TitledBorder) ((JPanel) c).getBorder()).getTitle();
					// When bHidePanel ends up true, the section matched the search. It then gets a
					// 1-pixel iconColor line border with a title in the same colour; otherwise the
					// section gets a plain titled border.
					boolean bHidePanel = false;
					if (!bFilterText) {

						bHidePanel |= containsAllWords(sLabel.toLowerCase(), sFilterText);
						// The optional "Keywords" client property adds search text that does not
						// appear on screen.
						bHidePanel |= containsAllWords(ColorUtil.asString(((JPanel) c).getClientProperty("Keywords")).toLowerCase(), sFilterText);
						bHidePanel |= panelMatchesKeywords((JPanel) c, sFilterText, bHidePanel);
					}

					((JPanel) c).setBorder(bHidePanel ? BorderFactory.createTitledBorder(BorderFactory.createLineBorder(BaseIcon.iconColor, 1), sLabel, TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, null, BaseIcon.iconColor) : BorderFactory.createTitledBorder(sLabel));
					bMatch |= bHidePanel;
				}

				// The category is listed if nothing is filtered, or if its name or any of its
				// sections matched.
				if (bFilterText || bMatch) {
					model.addElement(sCategory);
				}
				break;
			}
		}

		dialog.getCategoryList().setModel(model);
		// Selecting index 0 fires valueChanged, which shows that page. In the unfiltered list,
		// index 0 is General.
		dialog.getCategoryList().setSelectedIndex(0);
	}

	/**
	 * @param panel
	 * @param sFilterText
	 * @param bHidePanel
	 * @return
	 */
	private boolean panelMatchesKeywords(JPanel panel, String sFilterText, boolean bHidePanel) {
		// Walks the panel's children in order and returns true at the first matching text. Nested
		// JPanels are searched recursively. PopupLabel is tested before JLabel, so a PopupLabel is
		// matched on its popup text even if it is also a JLabel.
		for (Component p : panel.getComponents()) {
			if (bHidePanel)
				break;

			if (p instanceof PopupLabel)
				bHidePanel |= containsAllWords(ColorUtil.asString(((PopupLabel) p).getPopupText()).toLowerCase(), sFilterText);
			else if (p instanceof JLabel)
				bHidePanel |= containsAllWords(ColorUtil.asString(((JLabel) p).getText()).toLowerCase(), sFilterText);
			else if (p instanceof AbstractButton)
				bHidePanel |= containsAllWords(ColorUtil.asString(((AbstractButton) p).getText()).toLowerCase(), sFilterText);
			else if (p instanceof WrappedLabel)
				bHidePanel |= containsAllWords(ColorUtil.asString(((WrappedLabel) p).getText()).toLowerCase(), sFilterText);
			else if (p instanceof JComboBox) {
				for (int j = 0; j < ((JComboBox) p).getItemCount() && !bHidePanel; j++) {
					Object item = ((JComboBox) p).getItemAt(j);
					// A combo item is matched on the text the user sees: the label from a
					// ListLabelRenderer, a Locale's display name, or otherwise ColorUtil.asString
					// of the item.
					if (((JComboBox) p).getRenderer() instanceof ListLabelRenderer)
						item = ((ListLabelRenderer) ((JComboBox) p).getRenderer()).getLabel(item);
					else if (item instanceof Locale)
						item = ((Locale) item).getDisplayName();

					bHidePanel |= containsAllWords(ColorUtil.asString(item).toLowerCase(), sFilterText);
				}
			} else if (p instanceof JPanel) {
				bHidePanel |= panelMatchesKeywords((JPanel) p, sFilterText, bHidePanel);
			}
		}
		return bHidePanel;
	}
	/**
	 * Returns true if the supplied string contains all terms in a space delimited set of terms.  Returns false otherwise.
	 * 
	 * @param sString
	 * @param sTerms
	 * @return Returns true if the supplied string contains all terms in a space delimited set of terms.  Returns false otherwise.
	 */
	private boolean containsAllWords(String sString, String sTerms) {
		
		// Terms are split on spaces, and each one must occur somewhere in the string. For example,
		// "page layout" matches "default page layout" but not "page size". Blank terms always
		// match. filterPreferences lowercases both sides before calling.
		StringTokenizer st = new StringTokenizer(sTerms, " ");
		while (st.hasMoreTokens()) {
			String sToken = st.nextToken();
			if (!sString.contains(sToken)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Events still adjusting are ignored, as are events with no selection, such as after the
		// list model is replaced.
		if (!e.getValueIsAdjusting() && dialog.getCategoryList().getSelectedValue() != null) {
			String category = dialog.getCategoryList().getSelectedValue().toString();
			if (category.equals(SEPARATOR_COMMAND)) {
				// Skip over separators in the direction of the selection change
				int index = dialog.getCategoryList().getSelectedIndex();
				// If the separator's index is at or before both changed indexes, the selection
				// moved up, so it steps up once more; otherwise it steps down. Example with
				// General(0), separator(1), Comments(2): moving up from 2 gives first=1 and
				// last=2, so index 0 is selected. Moving down from 0 gives first=0 and last=1, so
				// index 2 is selected.
				if (index <= e.getFirstIndex() && index <= e.getLastIndex()) {
					index--;
					if (index >= 0)
						dialog.getCategoryList().setSelectedIndex(index);
				} else if (index >= e.getFirstIndex() && index >= e.getLastIndex()) {
					index++;
					if (index < dialog.getCategoryList().getModel().getSize())
						dialog.getCategoryList().setSelectedIndex(index);
				}
			} else {
				// The previously shown panel is told it is hidden before the stored category
				// changes. The stored name must be a key in panels, or get returns null and the
				// call throws.
				if (settings.getFileOpenMode() != null)
					panels.get(settings.getFileOpenMode()).panelHidden();
				CardLayout cl = ((CardLayout) dialog.getPagesPanel().getLayout());
				settings.setFileOpenMode(category);
				// CardLayout.show picks the card registered under the same name, so each page's
				// name must equal its list text.
				cl.show(dialog.getPagesPanel(), settings.getFileOpenMode());
				panels.get(category).panelShown();
			}
		}
	}




}
