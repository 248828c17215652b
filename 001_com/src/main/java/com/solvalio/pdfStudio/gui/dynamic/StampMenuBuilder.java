/*
 * Builds the popup menus of two split buttons supplied by a MenuHost. One lists rubber stamps from
 * the stamp tree and the other lists signatures from the stamps tree model, each followed by fixed
 * create and manage commands. Tree folders become nested submenus, and each stamp appearance
 * becomes a StampMenuItem with a rendered preview and the stamp stored under the "RubberStampList"
 * client property. Every item forwards its command to the viewer. Built items are kept in two
 * lists so the active stamp or signature can be marked after each rebuild.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.logging.Logger;
import com.solvalio.notes.defaults.AnnotationDefaults;
import com.solvalio.pdf.xfa.text.AppearanceStream;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.gui.ribbon.MenuBuilder;
import com.solvalio.pdfStudio.icons.SvgFileIcon;
import com.solvalio.pdfStudio.ui2.TreeItemNode;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.SignatureStamp;
import com.solvalio.pdfStudio.util.StampAppearance;
import com.solvalio.pdfStudio.util.StampEntry;
import com.solvalio.pdfStudio.util.StampFolder;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.UIManager;
import javax.swing.tree.TreeNode;

public class StampMenuBuilder {
    /**
     * Scaled once at class load; menu icons and the fallback signature icon use this size.
     */
    private static final int ICON_SIZE = ThemeSettings.scale(24);
    private static final int ICON_PADDING = ThemeSettings.scale(2);
    private DocumentTabController viewer;

    private MenuHost host;

    /**
     * Items of the current stamp popup only; buildStampMenu clears it before refilling, and
     * syncStampSelection walks it.
     */
    private ArrayList<StampMenuItem> customStampItems = new ArrayList<>();
    private ArrayList<StampMenuItem> signatureItems = new ArrayList<>();

    public StampMenuBuilder(DocumentTabController viewer, MenuHost host) {
        this.viewer = viewer;
        this.host = host;
    }

    /**
     * The stamp tree's items come first, then a separator, a Create submenu with four creation
     * commands, and the Manage and Image items; the viewer handles each command string as action
     * listener.
     */
    private JPopupMenu buildStampMenu() {
        JPopupMenu menu = new JPopupMenu();
        MenuTheme.applyMenuBackground(menu);
        // Cleared before the walk because addStampItem appends to this list; otherwise items from
        // older popups would still be marked by syncStampSelection.
        customStampItems.clear();
        addStampNodes(((TreeItemNode) viewer.getDocumentOptions().getStampTree().getRoot()).children(), menu, viewer);
        menu.addSeparator();

        JMenu createMenu = new JMenu(LabelBundle.lookup.getString("Create"));
        styleItem(createMenu);
        createMenu.setIcon(new SvgFileIcon("/images/ic-stamp_menu_create.svg", ICON_SIZE));

        JMenuItem item = new JMenuItem(LabelBundle.lookup.getString("CreateTextStamp"));
        styleItem(item);
        item.setActionCommand("CreateTextStamp");
        item.addActionListener(viewer);
        createMenu.add(item);

        item = new JMenuItem(LabelBundle.lookup.getString("CreateImageStamp"));
        styleItem(item);
        item.setActionCommand("CreateImageStamp");
        item.addActionListener(viewer);
        createMenu.add(item);

        item = new JMenuItem(LabelBundle.lookup.getString("CreatePDFStamp"));
        styleItem(item);
        item.setActionCommand("CreatePDFStamp");
        item.addActionListener(viewer);
        createMenu.add(item);

        item = new JMenuItem(LabelBundle.lookup.getString("CreateCustomStamp"));
        styleItem(item);
        item.setActionCommand("CreateCustomStamp");
        item.addActionListener(viewer);
        createMenu.add(item);

        menu.add(createMenu);

        item = new JMenuItem(LabelBundle.lookup.getString("Manage"));
        styleItem(item);
        item.setIcon(new SvgFileIcon("/images/ic-stamp_menu_manage.svg", ICON_SIZE));
        item.setActionCommand("ManageStamps");
        item.addActionListener(viewer);
        menu.add(item);

        item = new JMenuItem(Localizer.bundle.getString("Image"));
        styleItem(item);
        item.setIcon(new SvgFileIcon("/images/ic-stamp_menu_image.svg", ICON_SIZE));
        item.setActionCommand("Image");
        item.addActionListener(viewer);
        menu.add(item);
        return menu;
    }

    /**
     * Submenus get the arrow UI and plain items get the highlight UI with the "XodoMenu." key
     * prefix; both get the same scaled 8/12 margin.
     */
    private void styleItem(JMenuItem menu) {
        if (menu instanceof JMenu) {
            menu.setUI(new ArrowMenuUI());
        } else {
            menu.setUI(new HighlightMenuItemUI("XodoMenu."));
        }
        menu.setMargin(new Insets(ThemeSettings.scale(8), ThemeSettings.scale(12), ThemeSettings.scale(8), ThemeSettings.scale(12)));
    }

    /**
     * Walks the tree depth first in child order. A folder becomes a styled submenu filled
     * recursively, a stamp appearance becomes an item, and any other entry type is skipped. A node
     * that is not a TreeItemNode, or whose user object is not a StampEntry, throws
     * ClassCastException.
     */
    private void addStampNodes(Enumeration<TreeNode> children, JComponent menu, DocumentTabController viewer) {
        while (children.hasMoreElements()) {
            TreeItemNode node = (TreeItemNode) children.nextElement();
            StampEntry entry = (StampEntry) node.getUserObject();
            if (entry instanceof StampFolder) {
                JMenu submenu = new JMenu(entry.getName());
                styleItem(submenu);
                styleMenu(submenu);
                menu.add(submenu);
                addStampNodes(node.children(), submenu, viewer);
            } else if (entry instanceof StampAppearance) {
                addStampItem((StampAppearance) entry, menu, customStampItems);
            }
        }
    }

    /**
     * Tree items and their separator appear only when signature support is on; the create and
     * manage items are always added.
     */
    private JPopupMenu buildSignatureMenu() {
        JPopupMenu menu = new JPopupMenu();
        MenuTheme.applyMenuBackground(menu);
        signatureItems.clear();

        if (viewer.getSettingsStore().hasSignatureSupport()) {
            addSignatureNodes(((TreeItemNode) viewer.getDocumentOptions().getStampsTreeModelAll().getRoot()).children(), menu);
            menu.addSeparator();
        }

        JMenuItem item = new JMenuItem(LabelBundle.lookup.getString("CreateNewSignature"));
        styleItem(item);
        item.setIcon(MenuBuilder.icons.get("CreateSignatureStamp").copyWithSize(ICON_SIZE));
        item.setActionCommand("CreateSignatureStamp");
        item.addActionListener(viewer);
        menu.add(item);

        item = new JMenuItem(LabelBundle.lookup.getString("ManageSignatures"));
        styleItem(item);
        item.setIcon(MenuBuilder.icons.get("ManageSignatureStamps").copyWithSize(ICON_SIZE));
        item.setActionCommand("ManageSignatureStamps");
        item.addActionListener(viewer);
        menu.add(item);
        return menu;
    }

    private void addSignatureNodes(Enumeration<TreeNode> children, JComponent menu) {
        while (children.hasMoreElements()) {
            TreeItemNode node = (TreeItemNode) children.nextElement();
            StampEntry entry = (StampEntry) node.getUserObject();
            if (entry instanceof StampFolder) {
                JMenu submenu = new JMenu(entry.getName());
                styleItem(submenu);
                styleMenu(submenu);
                menu.add(submenu);
                addSignatureNodes(node.children(), submenu);
            } else if (entry instanceof StampAppearance) {
                addStampItem((StampAppearance) entry, menu, signatureItems);
            }
        }
    }

    /**
     * Renders a preview with the current time, the default author and a counter of 1, then adds
     * the item to both the menu and the given list. If rendering or setup throws, the error is
     * logged and only this stamp is left out, so the rest of the menu is still built.
     */
    private void addStampItem(StampAppearance stamp, JComponent menu, List<StampMenuItem> list) {
        try {
            Hashtable<String, Object> vars = new Hashtable<String, Object>();
            vars.put("Calendar", new GregorianCalendar());
            vars.put("Author", AnnotationDefaults.getAuthor());
            vars.put("$counter", 1);
            AppearanceStream apStream = stamp.render(vars, false);

            StampMenuItem item = new StampMenuItem(apStream, vars, stamp);
            styleItem(item);
            // The sync methods compare each item's stored stamp with the active one through this
            // property.
            item.putClientProperty("RubberStampList", stamp);
            item.getModel().setActionCommand("CustomStamp");
            item.addActionListener(viewer);
            item.setToolTipText(stamp.getName());

            menu.add(item);
            list.add(item);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Replaces the stamp popup on every call, then marks the viewer's active stamp among the new
     * items.
     */
    public void updateStampMenu() {
        SplitButton menuButton = host.getMenuButton();
        menuButton.setPopupMenu(buildStampMenu());
        syncStampSelection(viewer.getDocumentOptions().getActiveStamp());
    }

    /**
     * The stamp is stored on the main button for its next click, and a null stamp sets the action
     * command to an empty string. Clearing the selected path closes any menu still open after a
     * pick.
     */
    public void selectStamp(StampAppearance stamp) {
        SplitButton menuButton = host.getMenuButton();
        JButton mainButton = menuButton.getMainButton();
        mainButton.putClientProperty("RubberStampList", stamp);
        menuButton.setActionCommand(stamp == null ? "" : "CustomStamp");
        syncStampSelection(stamp);
        MenuSelectionManager.defaultManager().clearSelectedPath();
    }

    /**
     * Null returns at once and leaves earlier marks as they are; otherwise each item is selected
     * only if its stored stamp equals activeStamp, and unselected otherwise.
     */
    private void syncStampSelection(StampAppearance activeStamp) {
        if (activeStamp == null) {
            return;
        }
        for (StampMenuItem item : customStampItems) {
            boolean selected = activeStamp != null && activeStamp.equals(item.getClientProperty("RubberStampList"));
            item.getModel().setSelected(selected);
        }
    }

    /**
     * With signature support, the main button shows a preview of the active signature, or of the
     * first stamp in the tree when none is active, and a click sends CustomStamp. Without it, the
     * button shows a text label and starts signature creation instead.
     */
    public void updateSignatureButton() {
        SplitButton splitButton = host.getSignatureButton();
        splitButton.setPopupMenu(buildSignatureMenu());
        JButton button = splitButton.getMainButton();
        if (viewer.getSettingsStore().hasSignatureSupport()) {
            SignatureStamp signature = viewer.getDocumentOptions().getActiveSignature();
            StampAppearance signatureToUse = signature != null ? signature : findFirstStamp();
            button.setText(null);
            button.setIcon(createStampIcon(signatureToUse));
            button.putClientProperty("RubberStampList", signatureToUse);
            button.setActionCommand("CustomStamp");
            syncSignatureSelection(signatureToUse);
        } else {
            button.setIcon(null);
            button.setText(LabelBundle.lookup.getString("CreateNew"));
            button.putClientProperty("RubberStampList", null);
            button.setActionCommand("CreateSignatureStamp");
        }
    }

    private StampAppearance findFirstStamp() {
        return findFirstStampIn(((TreeItemNode) viewer.getDocumentOptions().getStampsTreeModelAll().getRoot()).children());
    }

    /**
     * Pre-order search: a folder is searched fully before its next sibling, a folder holding no
     * stamp is passed over, and an empty tree yields null.
     */
    private StampAppearance findFirstStampIn(Enumeration<TreeNode> children) {
        while (children.hasMoreElements()) {
            TreeItemNode node = (TreeItemNode) children.nextElement();
            StampEntry entry = (StampEntry) node.getUserObject();
            if (entry instanceof StampFolder) {
                StampAppearance stamp = findFirstStampIn(node.children());
                if (stamp != null) {
                    return stamp;
                }
            } else if (entry instanceof StampAppearance) {
                return (StampAppearance) entry;
            }
        }
        return null;
    }

    /**
     * Sized to the toolbar button less padding on each side, e.g. a 40-pixel button height with
     * ICON_PADDING of 2 gives 36. A null stamp or a preview that fails to render falls back to the
     * create-signature icon.
     */
    private Icon createStampIcon(StampAppearance stamp) {
        if (stamp != null) {
            try {
                int width = ToolbarBuilder.buttonWidth - 2 * ToolbarBuilder.buttonPadding;
                int height = ToolbarBuilder.buttonHeight - 2 * ICON_PADDING;
                return new StampIcon(stamp, width, height);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        return MenuBuilder.icons.get("CreateSignatureStamp").copyWithSize(ICON_SIZE);
    }

    private void syncSignatureSelection(StampAppearance activeSignature) {
        if (activeSignature == null) {
            return;
        }
        for (StampMenuItem item : signatureItems) {
            boolean selected = activeSignature.equals(item.getClientProperty("RubberStampList"));
            item.getModel().setSelected(selected);
        }
    }

    /**
     * After the margin is set, its left inset is reduced by the scaled width of the reserved icon
     * column plus the icon-text gap. E.g. with a minimum icon width of 16, a gap of 4 and scale 1,
     * the left inset goes from 12 to -8. Without a minimum icon size default, 16 is used.
     */
    private void styleMenu(JMenu menu) {
        menu.putClientProperty("FlatLaf.style", "verticallyAlignText: false");
        menu.putClientProperty("JComponent.minimumWidth", ThemeSettings.scale(148));
        menu.setMargin(new Insets(ThemeSettings.scale(8), ThemeSettings.scale(12), ThemeSettings.scale(8), ThemeSettings.scale(12)));

        Insets insets = menu.getMargin();
        if (insets == null) {
            return;
        }

        // Shift the text left over the reserved icon column
        Dimension minIcon = UIManager.getDimension("MenuItem.minimumIconSize");
        int iconW = minIcon != null ? minIcon.width : 16;
        int gap = menu.getIconTextGap();
        int gapPx = ThemeSettings.scale(iconW + gap);

        int newLeft = insets.left - gapPx;

        menu.setMargin(new Insets(insets.top, newLeft, insets.bottom, insets.right));
    }

    /**
     * Menu item UI that uses the arrow icon.
     */
    private class ArrowMenuUI extends FlatMenuItemUI2 {
        /**
         * The arrow icon is assigned after the parent constructor has run, so this scaled 20-pixel
         * SVG arrow is in place once construction ends.
         */
        public ArrowMenuUI() {
            super("XodoMenu.");
            arrowIcon = new SvgFileIcon("/images/ic-stamp_menu_arrow.svg", ThemeSettings.scale(20));
        }
    }

    /**
     * Renders the stamp once at construction and scales it to the given height, keeping its aspect
     * ratio; the width is capped at maxWidth. E.g. a 100x50 stamp with maxHeight 20 scales by 0.4
     * to 40x20, and with maxWidth 30 the icon reports 30 wide.
     */
    private static class StampIcon implements Icon {
        private final AppearanceStream stamp;
        private final int iconWidth;
        private final int iconHeight;

        StampIcon(StampAppearance source, int maxWidth, int maxHeight) throws Exception {
            Hashtable<String, Object> vars = new Hashtable<String, Object>();
            vars.put("Calendar", new GregorianCalendar());
            vars.put("Author", AnnotationDefaults.getAuthor());
            vars.put("$counter", 1);
            this.stamp = source.render(vars, false);

            Rectangle2D bounds = stamp.getBounds();
            double scale = maxHeight / bounds.getHeight();
            int scaledWidth = Math.max(1, (int) Math.round(bounds.getWidth() * scale));
            iconHeight = Math.max(1, maxHeight);
            iconWidth = Math.min(scaledWidth, maxWidth);

            // The appearance is resized to the scaled box at the origin, so after paintIcon
            // translates it draws at the icon's position.
            stamp.setBounds(0.0, 0.0, scaledWidth, iconHeight);
        }

        @Override
        public int getIconWidth() {
            return iconWidth;
        }

        @Override
        public int getIconHeight() {
            return iconHeight;
        }

        @Override
        public void paintIcon(Component paintComponent, Graphics g, int x, int y) {
            Graphics2D g2 = (Graphics2D) g.create();
            try {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                // The clip is set in the caller's coordinates before translating, so rendered
                // width beyond iconWidth stays hidden.
                g2.clipRect(x, y, iconWidth, iconHeight);
                g2.translate(x, y);
                stamp.paint(g2);
            } finally {
                g2.dispose();
            }
        }
    }

    /**
     * Supplies the two split buttons whose popups and main buttons this builder replaces and
     * updates.
     */
    public interface MenuHost {
        SplitButton getMenuButton();

        SplitButton getSignatureButton();
    }

}
