/*
 * Builds a docked toolbar of document-viewer controls and exposes each control through a public
 * getter, so other code can attach behaviour to the very instances shown. Each getter builds its
 * component on first call, sets its icon, name and tooltip from localized strings, and caches it
 * in a field. buildToolBar calls the getters in sequence, and that sequence is the left-to-right
 * layout. The RibbonsEnabled system property is read once in the constructor. That property, and
 * whether FlatLaf is active, decide how the zoom combo and the page number field align their text
 * and respond to focus and clicks.
 */
package com.solvalio.viewer.toolbar;

import com.solvalio.mb.icons.FirstLastIcon;
import com.solvalio.mb.icons.NavigationArrowIcon;
import com.solvalio.mb.icons.PrintIcon;
import com.solvalio.mb.icons.RotateIcon;
import com.solvalio.mb.icons.SearchArrowIcon;
import com.solvalio.mb.icons.SearchIcon;
import com.solvalio.mb.icons.SearchIcon2;
import com.solvalio.mb.icons.SearchIcon3;
import com.solvalio.mb.icons.SessionIcon;
import com.solvalio.mb.icons.AnnotationIcon;
import com.solvalio.mb.icons.ToolIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.mb.icons.ZoomIcon;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.ui.IconToggleButton;
import com.solvalio.pdf.ui.PageNumberTextField;
import com.solvalio.pdf.ui.VerticalSeparator;
import com.solvalio.pdf.ui.ZoomComboBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.accessibility.Accessible;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class RibbonToolBar extends JToolBar {

	/**
	 * All control fields start null and are filled lazily by their getters. buildToolBar calls
	 * every getter, so each field is non-null once the constructor returns.
	 */
	private JComboBox zoomCombo = null;
	private JButton openButton = null;
	private JButton printButton = null;
	private JButton zoomInButton = null;
	private JButton zoomOutButton = null;
	private JFormattedTextField pageNumberField = null;
	private JButton nextPageButton = null;
	private JButton previousPageButton = null;
	private JButton lastPageButton = null;
	private JButton firstPageButton = null;
	private JButton previousViewButton = null;
	private JButton nextViewButton = null;
	private JLabel totalPagesLabel = null;
	private JButton rotateCounterClockwiseButton = null;
	private JButton rotateClockwiseButton = null;
	private JButton actualSizeButton = null;
	private JButton fitToPageButton = null;
	private JButton fitToWidthButton = null;
	private JButton advancedSearchButton = null;
	private JToggleButton zoomToolButton = null;
	private JToggleButton loupeToolButton = null;
	private JToggleButton panAndZoomToolButton = null;

	/**
	 * The four separators are VerticalSeparator instances at LARGE_SIZE, returned through getters
	 * typed as JSeparator; buildToolBar alone decides where each one sits.
	 */
	private VerticalSeparator firstSeparator = null;

	private VerticalSeparator secondSeparator = null;

	private VerticalSeparator thirdSeparator = null;

	private VerticalSeparator fourthSeparator = null;

	/**
	 * Final and assigned in the constructor before buildToolBar runs, because the zoom combo's
	 * editor setup reads it during the build; read any earlier, Java would yield the default
	 * false.
	 */
	private final boolean ribbonsEnabled;
	
	/**
	 * Read from UIManager once, at construction, and never reassigned here. The renderer uses it
	 * only for selected zoom rows other than the three fit presets, and only when ribbons are off.
	 */
	private Color selectionColor = UIManager.getColor("MenuItem.selectionBackground"); // $NON-NLS-1$
	/**
	 * Shared by every instance: 5 pixels top and bottom, 20 left and 0 right, which indents the
	 * non-preset zoom rows when ribbons are off.
	 */
	private static final Border emptyBorder = BorderFactory.createEmptyBorder(5, 20, 5, 0);
	
	
	public RibbonToolBar() {
		super();
		
		// Boolean.valueOf gives true only for "true" in any letter case. An absent property
		// defaults to "true", while a value such as "yes" or "1" gives false.
		ribbonsEnabled = Boolean.valueOf(System.getProperty("RibbonsEnabled", "true")); //$NON-NLS-1$ //$NON-NLS-2$

		// By this point ribbonsEnabled is set, and so are field initializers such as
		// selectionColor, since instance initializers run right after super().
		buildToolBar();
	}
	
	private void buildToolBar() {
		// Not floatable, so the user cannot drag the toolbar out into its own window.
		setFloatable(false);
		// The default layout is replaced only when the platform offers neither a native nor a
		// look-and-feel toolbar layout; the replacement is a left-aligned FlowLayout with zero
		// gaps, so the controls pack tightly from the left.
		if (!Platform.hasNativeToolBarLayout() && !Platform.hasLookAndFeelToolBarLayout()) {
			setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		}
		// Transparent, so the container behind it shows through.
		setOpaque(false);
		setRollover(true);
		
		// Rollover is set twice, through setRollover and through this client property, which
		// toolbar UI delegates can consult.
		putClientProperty("JToolBar.isRollover", Boolean.TRUE); //$NON-NLS-1$
		
		// These add calls set the on-screen order, so moving a getter call moves its control. The
		// 2-pixel struts pad the page field and the zoom combo on both sides.
		add(getOpenButton());
		add(getPrintButton());
		add(getTotalPagesSeparator());
		add(getFirstPageButton());
		add(getPreviousPageButton());
		add(Box.createHorizontalStrut(2));
		add(getPageNumberField());
		add(Box.createHorizontalStrut(2));
		// getTotalPagesLabel copies the page field's font; the field already exists by now, and
		// the getter would create it if it did not.
		add(getTotalPagesLabel());
		add(getNextPageButton());
		add(getLastPageButton());
		add(getPreviousViewButton());
		add(getNextViewButton());
		add(getSeparatorAfterNav());
		add(getActualSizeButton());
		add(getFitToWidthButton());
		add(getFitToPageButton());
		add(getSeparatorBeforeFit());
		add(getZoomOutButton());
		add(Box.createHorizontalStrut(2));
		add(getZoomCombo());
		add(Box.createHorizontalStrut(2));
		add(getZoomInButton());
		add(getZoomToolButton());
		add(getLoupeToolButton());
		add(getPanAndZoomToolButton());
		add(getSeparatorBeforeTools());
		add(getRotateClockwiseButton());
		add(getRotateCounterClockwiseButton());
		
		
		// The search button follows the rotate pair directly, with no separator.
		add(getAdvancedSearchButton());
	}
	
	/**
	 * With FlatLaf, an anonymous ZoomComboBox subclass adds a % suffix in the editor, sizes its
	 * popup to all items and reports its preferred size outside layout; otherwise a plain
	 * ZoomComboBox is used. Name and tooltip are set in both cases.
	 */
	public JComboBox getZoomCombo() {
		if (zoomCombo == null) {
			if (Platform.isFlatLaf()) {
				// This argument differs from the other branch only by the trailing %, in step with
				// the % that this variant's editor and renderer append.
				zoomCombo = new ZoomComboBox("99999.9%") { //$NON-NLS-1$
					// True only while doLayout runs, which lets getSize tell layout-time calls
					// apart from all others.
					private boolean layingOut = false;
					/**
					 * 
					 * @see javax.swing.JComboBox#configureEditor(javax.swing.ComboBoxEditor, java.lang.Object)
					 */
					public void configureEditor(ComboBoxEditor anEditor, Object anItem) {
						// Appends % to any non-null item that lacks it before handing it to the
						// editor. For example, item 150 shows as "150%", while "150%" and null
						// pass through unchanged.
						if (anItem != null && !anItem.toString().endsWith("%")) { //$NON-NLS-1$
							anItem = anItem.toString() + "%"; //$NON-NLS-1$
						}
						anEditor.setItem(anItem);
					}
					
					public int getMaximumRowCount() {
						// Returning the item count makes the popup show every entry without a
						// scrollbar; 12 items give 12 visible rows.
						return getItemCount();
					}
	
					/**
					 * 
					 * @see javax.swing.JComboBox#doLayout()
					 */
					public void doLayout() {
						// The finally block clears the flag even if super.doLayout throws, so
						// later getSize calls do not keep returning the real size.
						try {
							layingOut = true;
							super.doLayout();
						} finally {
							layingOut = false;
						}
					}
					
					/**
					 * 
					 * @see javax.swing.JComboBox#getSize()
					 */
					public synchronized Dimension getSize() {
						// Outside layout, callers get the preferred size instead of the actual
						// bounds; inside doLayout, super.getSize supplies the real size.
						if (!layingOut) {
							Dimension dim = null;
							// ui is JComboBox's protected UI delegate. When no delegate is
							// installed, or it returns null, JComponent's own preferred size is
							// used instead.
							if (ui != null)
								dim = ui.getPreferredSize(this);
							return dim != null ? dim : super.getPreferredSize();
						} else {
							return super.getSize();
						}
					}
				};
				
				// Walks the UI delegate's accessible children to reach the editor's text field;
				// only the first JTextField found is changed.
				int numAccessibleChildren = zoomCombo.getUI().getAccessibleChildrenCount(zoomCombo);
				for (int i = 0; i < numAccessibleChildren; i++) {
					Accessible child = zoomCombo.getUI().getAccessibleChild(zoomCombo, i);
					if (child instanceof JTextField) {
						
						// The editor text is centered only in ribbon mode.
						if (ribbonsEnabled)
							((JTextField)child).setHorizontalAlignment(SwingConstants.CENTER);
						
						// Select the whole editor text when it gains focus
						((JTextField)child).addFocusListener(new FocusAdapter() {
							// The cast is guarded, so a focus event from a component that is not a
							// text field does nothing.
							public void focusGained(FocusEvent e) {
								if ( e.getComponent() instanceof JTextField ) {
									((JTextField)e.getComponent()).selectAll();
								}
							}
						});
						// Stopping at the first text field means the focus listener is added
						// exactly once.
						break;
					}
				}
				
				
			} else {
				// This combo keeps the default editor, renderer and sizing, so this class adds no
				// % suffix to it.
				zoomCombo = new ZoomComboBox("99999.9"); //$NON-NLS-1$
			}
			// Name and tooltip share the localized "ZoomTo" string; every getter below follows the
			// same pattern with its own key.
			zoomCombo.setName(Localizer.AnnotationStrings.getString("ZoomTo")); //$NON-NLS-1$
			zoomCombo.setToolTipText(Localizer.AnnotationStrings.getString("ZoomTo")); //$NON-NLS-1$
	
			if (Platform.isFlatLaf()) {
				// This renderer is installed only under FlatLaf, alongside the % editor.
				zoomCombo.setRenderer(new DefaultListCellRenderer() {
					/**
					 * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
					 */
					public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
						// Separator entries in the model render as a new JSeparator on each call
						// instead of as text.
						if ( value instanceof JSeparator ) {
							return new JSeparator();
						}
						
						// The default renderer sets this row's text, colours, border and icon, and
						// the code after it overrides those. Alignment is set again on every call
						// because one label is reused for all rows.
						Component ret = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

						if (ret instanceof JLabel) {
							((JLabel)ret).setHorizontalAlignment(JLabel.LEFT);			
							
							// The three fit presets are matched against their localized names;
							// each gets a 16-pixel, DPI-scaled icon, and its text is left
							// unchanged.
							if (ColorUtil.isEqual(value, Localizer.AnnotationStrings.getString("ActualSize"))) { //$NON-NLS-1$
								((JLabel)ret).setIcon(new ToolbarIcon(CursorIcons.scaleByDpi(16), ToolbarIcon.fitActualIcon));
							} else if (ColorUtil.isEqual(value, Localizer.AnnotationStrings.getString("FitToWidth"))) { //$NON-NLS-1$
								((JLabel)ret).setIcon(new ToolbarIcon(CursorIcons.scaleByDpi(16), ToolbarIcon.fitWidthIcon));
							} else if (ColorUtil.isEqual(value, Localizer.AnnotationStrings.getString("FitToPage"))) { //$NON-NLS-1$
								((JLabel)ret).setIcon(new ToolbarIcon(CursorIcons.scaleByDpi(16), ToolbarIcon.fitPageIcon));
							} else {
								// Any other value is centered in ribbon mode and otherwise
								// indented by emptyBorder. In both cases % is appended to the
								// default text, so the value 200 renders as "200%".
								if ( ribbonsEnabled ) {
									((JLabel)ret).setHorizontalAlignment(JLabel.CENTER);
								} else { 
									((JLabel) ret).setBorder(emptyBorder);
								
									// When the row is selected, selectionColor replaces the
									// background that the default renderer chose.
									if (isSelected) {
										((JLabel) ret).setBackground(selectionColor);
									} 
								}
								
								((JLabel)ret).setText(((JLabel)ret).getText() + "%"); //$NON-NLS-1$
							}
							
						}
						// Results that are not a JLabel pass through unchanged.
						return ret;
					}
				});
			}
		}
		return zoomCombo;
	}

	/**
	 * The first call creates and configures the button; later calls return the same instance. Like
	 * the print and advanced search buttons, it uses ToolbarButton's no-argument constructor,
	 * while the other buttons pass ToolbarButton.SIZE.
	 */
	public JButton getOpenButton() {
		if (openButton == null) {
			openButton = new ToolbarButton();
			openButton.setIcon(new ToolIcon(24));
			openButton.setName(Localizer.AnnotationStrings.getString("Open")); //$NON-NLS-1$
			openButton.setToolTipText(Localizer.AnnotationStrings.getString("Open")); //$NON-NLS-1$
		}
		return openButton;
	}

	public JButton getPrintButton() {
		if (printButton == null) {
			printButton = new ToolbarButton();
			printButton.setIcon(new PrintIcon(24));
			printButton.setName(Localizer.AnnotationStrings.getString("Print")); //$NON-NLS-1$
			printButton.setToolTipText(Localizer.AnnotationStrings.getString("Print")); //$NON-NLS-1$
		}
		return printButton;
	}
	
	/**
	 * Backed by firstSeparator, which buildToolBar places between the print and first-page
	 * buttons.
	 */
	public JSeparator getTotalPagesSeparator() {
		if (firstSeparator == null) {
			firstSeparator = new VerticalSeparator(VerticalSeparator.LARGE_SIZE);
		}
		return firstSeparator;
	}

	public JButton getZoomInButton() {
		if (zoomInButton == null) {
			zoomInButton = new ToolbarButton(ToolbarButton.SIZE);
			// The Boolean argument is the only difference from the zoom-out icon, which passes
			// FALSE.
			zoomInButton.setIcon(new ZoomIcon(24, Boolean.TRUE));
			zoomInButton.setName(Localizer.AnnotationStrings.getString("ZoomIn")); //$NON-NLS-1$
			zoomInButton.setToolTipText(Localizer.AnnotationStrings.getString("ZoomIn")); //$NON-NLS-1$
		}
		return zoomInButton;
	}

	public JButton getZoomOutButton() {
		if (zoomOutButton == null) {
			zoomOutButton = new ToolbarButton(ToolbarButton.SIZE);
			zoomOutButton.setIcon(new ZoomIcon(24, Boolean.FALSE));
			zoomOutButton.setName(Localizer.AnnotationStrings.getString("ZoomOut")); //$NON-NLS-1$
			zoomOutButton.setToolTipText(Localizer.AnnotationStrings.getString("ZoomOut")); //$NON-NLS-1$
		}
		return zoomOutButton;
	}

 	public JFormattedTextField getPageNumberField() {
		if (pageNumberField == null) {
			pageNumberField = new PageNumberTextField();
			
 			// Make a textfield size of 6 digits wide and 1 Digit high.
            pageNumberField.setText("123456"); //$NON-NLS-1$           
            // This measurement has to come before the text is cleared; measured afterwards, the
            // empty field's smaller preferred size would be locked in.
            Dimension dim = pageNumberField.getPreferredSize();       
            
            // Using one size for preferred, minimum and maximum keeps layouts from stretching or
            // squeezing the field.
            pageNumberField.setPreferredSize(dim);
            pageNumberField.setMinimumSize(dim);
            pageNumberField.setMaximumSize(dim);
            
            
			pageNumberField.setText(""); //$NON-NLS-1$
			// The measured width is also stored as an Integer client property. For example, a
			// measured 48×22 gives all three sizes 48×22 and a MinWidth of 48.
			pageNumberField.putClientProperty("MinWidth", (int)dim.getWidth()); //$NON-NLS-1$
			pageNumberField.setName(Localizer.AnnotationStrings.getString("PageNumber")); //$NON-NLS-1$
			pageNumberField.setToolTipText(Localizer.AnnotationStrings.getString("PageNumber")); //$NON-NLS-1$
			
			// Under FlatLaf the field centers its text and reselects all of it after mouse presses
			// and releases.
			if ( Platform.isFlatLaf() ) {
				pageNumberField.setHorizontalAlignment(JTextField.CENTER);
				
				// Select the whole text after a mouse press or release has been handled
				final MouseAdapter selectAllOnInvokeLater = new MouseAdapter() {
					public void	mousePressed(MouseEvent e) {
						if ( e.getComponent() instanceof JTextField ) {
							// invokeLater runs selectAll after the current event, including the
							// caret's own mouse handling, has finished. The Runnable can capture e
							// because e is effectively final.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									((JTextField)e.getComponent()).selectAll();
								}
							});
						}
					}
					
					public void	mouseReleased(MouseEvent e) {
						if ( e.getComponent() instanceof JTextField ) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									((JTextField)e.getComponent()).selectAll();
								}
							});
						}
					}
				};
				
				// Added inside the null check, so each field gets the listener only once.
				pageNumberField.addMouseListener(selectAllOnInvokeLater);
			}
		}
		
		return pageNumberField;
	}
 	
 	public JButton getNextPageButton() {
		if (nextPageButton == null) {
			nextPageButton = new ToolbarButton(ToolbarButton.SIZE);
			nextPageButton.setIcon(new NavigationArrowIcon(24, NavigationArrowIcon.NEXT));
			nextPageButton.setName(Localizer.AnnotationStrings.getString("NextPage")); //$NON-NLS-1$
			nextPageButton.setToolTipText(Localizer.AnnotationStrings.getString("NextPage")); //$NON-NLS-1$
		}
		return nextPageButton;
	}

	public JButton getPreviousPageButton() {
		if (previousPageButton == null) {
			previousPageButton = new ToolbarButton(ToolbarButton.SIZE);
			previousPageButton.setIcon(new NavigationArrowIcon(24, NavigationArrowIcon.PREVIOUS));
			previousPageButton.setName(Localizer.AnnotationStrings.getString("PreviousPage")); //$NON-NLS-1$
			previousPageButton.setToolTipText(Localizer.AnnotationStrings.getString("PreviousPage")); //$NON-NLS-1$
		}
		return previousPageButton;
	}

	public JButton getLastPageButton() {
		if (lastPageButton == null) {
			lastPageButton = new ToolbarButton(ToolbarButton.SIZE);
			lastPageButton.setIcon(new FirstLastIcon(24, FirstLastIcon.LAST));
			lastPageButton.setName(Localizer.AnnotationStrings.getString("LastPage")); //$NON-NLS-1$
			lastPageButton.setToolTipText(Localizer.AnnotationStrings.getString("LastPage")); //$NON-NLS-1$
		}
		return lastPageButton;
	}
	
	/**
	 * Backed by secondSeparator, which buildToolBar places after the next-view button and before
	 * actual size.
	 */
	public JSeparator getSeparatorAfterNav() {
		if (secondSeparator == null) {
			secondSeparator = new VerticalSeparator(VerticalSeparator.LARGE_SIZE);
		}
		return secondSeparator;
	}

	public JButton getFirstPageButton() {
		if (firstPageButton == null) {
			firstPageButton = new ToolbarButton(ToolbarButton.SIZE);
			firstPageButton.setIcon(new FirstLastIcon(24, FirstLastIcon.FIRST));
			firstPageButton.setName(Localizer.AnnotationStrings.getString("FirstPage")); //$NON-NLS-1$
			firstPageButton.setToolTipText(Localizer.AnnotationStrings.getString("FirstPage")); //$NON-NLS-1$
		}
		return firstPageButton;
	}
	
	/**
	 * Created disabled, as is the next-view button; nothing in this class enables either of them
	 * again.
	 */
	public JButton getPreviousViewButton() {
		if (previousViewButton == null) {
			previousViewButton = new ToolbarButton(ToolbarButton.SIZE);
			previousViewButton.setIcon(new SearchIcon(24));
			previousViewButton.setName(Localizer.AnnotationStrings.getString("PreviousView")); //$NON-NLS-1$
			previousViewButton.setToolTipText(Localizer.AnnotationStrings.getString("PreviousView")); //$NON-NLS-1$
			previousViewButton.setEnabled(false);
		}
		return previousViewButton;
	}
	
	public JButton getNextViewButton() {
		if (nextViewButton == null) {
			nextViewButton = new ToolbarButton(ToolbarButton.SIZE);
			nextViewButton.setIcon(new SearchArrowIcon(24));
			nextViewButton.setName(Localizer.AnnotationStrings.getString("NextView")); //$NON-NLS-1$
			nextViewButton.setToolTipText(Localizer.AnnotationStrings.getString("NextView")); //$NON-NLS-1$
			nextViewButton.setEnabled(false);
		}
		return nextViewButton;
	}

	/**
	 * Starts with empty text and is transparent; a 2-pixel left border spaces it from the page
	 * field. It borrows the field's font, creating the field if needed, so both render alike.
	 */
	public JLabel getTotalPagesLabel() {
		if (totalPagesLabel == null) {
			totalPagesLabel = new JLabel(""); //$NON-NLS-1$
			totalPagesLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));        
			totalPagesLabel.setOpaque(false);
			totalPagesLabel.setFont(getPageNumberField().getFont());
			totalPagesLabel.setName(Localizer.AnnotationStrings.getString("TotalPages")); //$NON-NLS-1$
			totalPagesLabel.setToolTipText(Localizer.AnnotationStrings.getString("TotalPages")); //$NON-NLS-1$
		}
		return totalPagesLabel;
	}

	/**
	 * Both rotate buttons share the "RotateView" tooltip but carry different names. RotateIcon's
	 * flag is true here and false for the clockwise button.
	 */
	public JButton getRotateCounterClockwiseButton() {
		if (rotateCounterClockwiseButton == null) {
			rotateCounterClockwiseButton = new ToolbarButton(ToolbarButton.SIZE);
			rotateCounterClockwiseButton.setIcon(new RotateIcon(24, true));
			rotateCounterClockwiseButton.setName(Localizer.AnnotationStrings.getString("RotateCounterClockwise")); //$NON-NLS-1$
			rotateCounterClockwiseButton.setToolTipText(Localizer.AnnotationStrings.getString("RotateView")); //$NON-NLS-1$
		}
		return rotateCounterClockwiseButton;
	}

	/**
	 * buildToolBar adds this button before the counter-clockwise one.
	 */
	public JButton getRotateClockwiseButton() {
		if (rotateClockwiseButton == null) {
			rotateClockwiseButton = new ToolbarButton(ToolbarButton.SIZE);
			rotateClockwiseButton.setIcon(new RotateIcon(24, false));
			rotateClockwiseButton.setName(Localizer.AnnotationStrings.getString("RotateClockwise")); //$NON-NLS-1$
			rotateClockwiseButton.setToolTipText(Localizer.AnnotationStrings.getString("RotateView")); //$NON-NLS-1$
		}
		return rotateClockwiseButton;
	}

	public JButton getAdvancedSearchButton() {
		if (advancedSearchButton == null) {
			advancedSearchButton = new ToolbarButton();
			advancedSearchButton.setIcon(new SessionIcon(24, SessionIcon.ADVANCED_SEARCH));
			advancedSearchButton.setName(Localizer.AnnotationStrings.getString("AdvancedSearch")); //$NON-NLS-1$
			advancedSearchButton.setToolTipText(Localizer.AnnotationStrings.getString("AdvancedSearch")); //$NON-NLS-1$
		}
		return advancedSearchButton;
	}
	
	public JButton getActualSizeButton() {
		if (actualSizeButton == null) {
			actualSizeButton = new ToolbarButton(ToolbarButton.SIZE);
			// The fit buttons use the same ToolbarIcon constants as the zoom combo's preset rows,
			// but at 24 instead of a DPI-scaled 16.
			actualSizeButton.setIcon(new ToolbarIcon(24, ToolbarIcon.fitActualIcon));
			actualSizeButton.setName(Localizer.AnnotationStrings.getString("ActualSize")); //$NON-NLS-1$
			actualSizeButton.setToolTipText(Localizer.AnnotationStrings.getString("ActualSize")); //$NON-NLS-1$
		}
		return actualSizeButton;
	}
	
	public JButton getFitToPageButton() {
		if (fitToPageButton == null) {
			fitToPageButton = new ToolbarButton(ToolbarButton.SIZE);
			fitToPageButton.setIcon(new ToolbarIcon(24, ToolbarIcon.fitPageIcon));
			fitToPageButton.setName(Localizer.AnnotationStrings.getString("FitToPage")); //$NON-NLS-1$
			fitToPageButton.setToolTipText(Localizer.AnnotationStrings.getString("FitToPage")); //$NON-NLS-1$
		}
		return fitToPageButton;
	}
	
	/**
	 * Backed by thirdSeparator, which buildToolBar places after the fit buttons and before zoom
	 * out.
	 */
	public JSeparator getSeparatorBeforeFit() {
		if (thirdSeparator == null) {
			thirdSeparator = new VerticalSeparator(VerticalSeparator.LARGE_SIZE);
		}
		return thirdSeparator;
	}

	
	public JButton getFitToWidthButton() {
		if (fitToWidthButton == null) {
			fitToWidthButton = new ToolbarButton(ToolbarButton.SIZE);
			fitToWidthButton.setIcon(new ToolbarIcon(24, ToolbarIcon.fitWidthIcon));
			fitToWidthButton.setName(Localizer.AnnotationStrings.getString("FitToWidth")); //$NON-NLS-1$
			fitToWidthButton.setToolTipText(Localizer.AnnotationStrings.getString("FitToWidth")); //$NON-NLS-1$
		}
		return fitToWidthButton;
	}

	
	/**
	 * Only this toggle passes ToolbarButton.SIZE; the loupe and pan-and-zoom toggles use the
	 * default constructor. This class puts the three toggles in no ButtonGroup, so selecting one
	 * does not clear the others.
	 */
	public JToggleButton getZoomToolButton() {
		if (zoomToolButton == null) {
			zoomToolButton = new IconToggleButton(ToolbarButton.SIZE);
			zoomToolButton.setIcon(new SearchIcon2(24));
			zoomToolButton.setName(Localizer.AnnotationStrings.getString("ZoomTool")); //$NON-NLS-1$
			zoomToolButton.setToolTipText(Localizer.AnnotationStrings.getString("ZoomTool")); //$NON-NLS-1$
		}
		return zoomToolButton;
	}
	
	public JToggleButton getLoupeToolButton() {
		if (loupeToolButton == null) {
			loupeToolButton = new IconToggleButton();
			loupeToolButton.setIcon(new SearchIcon3(24));
			loupeToolButton.setName(Localizer.AnnotationStrings.getString("LoupeTool")); //$NON-NLS-1$
			loupeToolButton.setToolTipText(Localizer.AnnotationStrings.getString("LoupeTool")); //$NON-NLS-1$
		}
		return loupeToolButton;
	}

	public JToggleButton getPanAndZoomToolButton() {
		if (panAndZoomToolButton == null) {
			panAndZoomToolButton = new IconToggleButton();
			panAndZoomToolButton.setIcon(new AnnotationIcon(24, AnnotationIcon.PAN_AND_ZOOM));
			panAndZoomToolButton.setName(Localizer.AnnotationStrings.getString("PanAndZoomTool")); //$NON-NLS-1$
			panAndZoomToolButton.setToolTipText(Localizer.AnnotationStrings.getString("PanAndZoomTool")); //$NON-NLS-1$
		}
		return panAndZoomToolButton;
	}
		
	/**
	 * Backed by fourthSeparator, which buildToolBar places after the pan-and-zoom toggle and
	 * before the rotate buttons.
	 */
	public JSeparator getSeparatorBeforeTools() {
		if (fourthSeparator == null) {
			fourthSeparator = new VerticalSeparator(VerticalSeparator.LARGE_SIZE);
		}
		return fourthSeparator;
	}
}
