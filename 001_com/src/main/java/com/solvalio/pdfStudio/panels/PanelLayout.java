package com.solvalio.pdfStudio.panels;

import com.solvalio.pdfStudio.model.Restriction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingConstants;

/**
 * Lays out a window's toolbar area: components added with a {@link Restriction} are toolbar
 * groups, placed in rows along the top or bottom edge or in columns along the left or right edge
 * (row 0 nearest the edge, then by place in the row, then in the order added); the component added
 * as {@link BorderLayout#CENTER} fills the rest. Groups in one row are separated by the gap. When a
 * row is too short for its groups, its collapsible {@link SectionItem}s collapse, last first.
 */
public class PanelLayout implements LayoutManager2 {

	private final Container target;
	private final int gap;
	private final Map<Component, Restriction> constraints = new LinkedHashMap<Component, Restriction>();
	private Component center;

	public PanelLayout(Container target, int gap) {
		this.target = target;
		this.gap = gap;
	}

	@Override
	public void addLayoutComponent(Component comp, Object constraint) {
		if (constraint instanceof Restriction) {
			constraints.put(comp, (Restriction) constraint);
		} else if (constraint == null || BorderLayout.CENTER.equals(constraint)) {
			center = comp;
		} else {
			throw new IllegalArgumentException("cannot add to layout: unknown constraint " + constraint); //$NON-NLS-1$
		}
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
		addLayoutComponent(comp, name);
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
		if (comp == center) {
			center = null;
		}
	}

	/** Rows of one side, nearest the edge first, each in layout order. */
	private List<List<Component>> rows(int side) {
		TreeMap<Integer, List<Component>> rows = new TreeMap<Integer, List<Component>>();
		for (Map.Entry<Component, Restriction> e : constraints.entrySet()) {
			if (e.getValue().getSide() == side && e.getKey().isVisible()) {
				rows.computeIfAbsent(e.getValue().getRow(), k -> new ArrayList<Component>()).add(e.getKey());
			}
		}
		List<List<Component>> result = new ArrayList<List<Component>>(rows.values());
		for (List<Component> row : result) {
			// a stable sort keeps the order added among equal places
			row.sort(Comparator.comparingInt(c -> constraints.get(c).getIndex()));
		}
		return result;
	}

	private static boolean horizontal(int side) {
		return side == SwingConstants.TOP || side == SwingConstants.BOTTOM;
	}

	/** Length along the row and thickness across it. */
	private Dimension rowSize(List<Component> row, boolean horizontal) {
		int length = 0;
		int thickness = 0;
		for (Component c : row) {
			Dimension d = c.getPreferredSize();
			length += (horizontal ? d.width : d.height) + (length > 0 ? gap : 0);
			thickness = Math.max(thickness, horizontal ? d.height : d.width);
		}
		return new Dimension(length, thickness);
	}

	private Dimension size(boolean preferred) {
		Dimension c = center == null || !center.isVisible() ? new Dimension()
				: preferred ? center.getPreferredSize() : center.getMinimumSize();
		int width = c.width;
		int height = c.height;
		int rowsWidth = 0;
		int rowsHeight = 0;
		for (int side : new int[] { SwingConstants.TOP, SwingConstants.BOTTOM, SwingConstants.LEFT, SwingConstants.RIGHT }) {
			boolean h = horizontal(side);
			for (List<Component> row : rows(side)) {
				Dimension r = rowSize(row, h);
				if (h) {
					height += r.height;
					rowsWidth = Math.max(rowsWidth, preferred ? r.width : 0);
				} else {
					width += r.height;
					rowsHeight = Math.max(rowsHeight, preferred ? r.width : 0);
				}
			}
		}
		Insets in = target.getInsets();
		return new Dimension(Math.max(width, rowsWidth) + in.left + in.right, Math.max(height, rowsHeight) + in.top + in.bottom);
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return size(true);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return size(false);
	}

	@Override
	public Dimension maximumLayoutSize(Container parent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int left = in.left;
		int top = in.top;
		int right = parent.getWidth() - in.right;
		int bottom = parent.getHeight() - in.bottom;

		for (int side : new int[] { SwingConstants.TOP, SwingConstants.BOTTOM, SwingConstants.LEFT, SwingConstants.RIGHT }) {
			boolean h = horizontal(side);
			for (List<Component> row : rows(side)) {
				fit(row, h ? right - left : bottom - top, h);
				int thickness = rowSize(row, h).height;
				int pos = h ? left : top;
				for (Component c : row) {
					Dimension d = c.getPreferredSize();
					switch (side) {
					case SwingConstants.TOP:
						c.setBounds(pos, top, d.width, thickness);
						break;
					case SwingConstants.BOTTOM:
						c.setBounds(pos, bottom - thickness, d.width, thickness);
						break;
					case SwingConstants.LEFT:
						c.setBounds(left, pos, thickness, d.height);
						break;
					default:
						c.setBounds(right - thickness, pos, thickness, d.height);
						break;
					}
					pos += (h ? d.width : d.height) + gap;
				}
				switch (side) {
				case SwingConstants.TOP:
					top += thickness;
					break;
				case SwingConstants.BOTTOM:
					bottom -= thickness;
					break;
				case SwingConstants.LEFT:
					left += thickness;
					break;
				default:
					right -= thickness;
					break;
				}
			}
		}
		if (center != null) {
			center.setBounds(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
		}
	}

	/**
	 * Collapses the row's collapsible sections, the last first, as far as the row needs to fit
	 * the length, and expands the others. Only sections whose state changes are touched.
	 */
	private void fit(List<Component> row, int length, boolean horizontal) {
		int total = 0;
		for (Component c : row) {
			total += (total > 0 ? gap : 0) + (c instanceof SectionItem ? ((SectionItem) c).getLength(false, horizontal)
					: horizontal ? c.getPreferredSize().width : c.getPreferredSize().height);
		}
		boolean[] collapse = new boolean[row.size()];
		for (int i = row.size() - 1; i >= 0 && total > length; i--) {
			if (row.get(i) instanceof SectionItem && ((SectionItem) row.get(i)).isCollapsible()) {
				SectionItem s = (SectionItem) row.get(i);
				total -= s.getLength(false, horizontal) - s.getLength(true, horizontal);
				collapse[i] = true;
			}
		}
		for (int i = 0; i < row.size(); i++) {
			if (row.get(i) instanceof SectionItem) {
				((SectionItem) row.get(i)).setCollapsed(collapse[i]);
			}
		}
	}

	@Override
	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	@Override
	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	@Override
	public void invalidateLayout(Container target) {
	}
}
