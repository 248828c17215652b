package com.solvalio.pdfViewer.p;

import com.solvalio.pdf.b.qb;
import com.solvalio.pdf.b.z;
import com.solvalio.pdfViewer.g.b.fb;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class b extends JPanel {
	private fb l = null;
	private JTextField g = null;
	private JButton k = null;
	private JButton d = null;
	private JButton m = null;
	private JPopupMenu f = null;
	private JCheckBoxMenuItem e = null;
	private JCheckBoxMenuItem h = null;
	private JCheckBoxMenuItem b = null;
	private JCheckBoxMenuItem i = null;
	private JMenuItem c = null;
	private JPanel j = null;

	public b() {
		super();

		c();
	}

	private void c() {
		setLayout(new BorderLayout());
		// 0 px on top and 2 px on the left, right and bottom, so the panel has no top edge.
		setBorder(BorderFactory.createMatteBorder(0, 2, 2, 2, new Color(77, 130, 184)));

		add(e(), BorderLayout.NORTH);
		add(k(), BorderLayout.SOUTH);

		// This must follow the add calls so the preferred size includes the toolbar and the lower
		// panel.
		Dimension preferredSize = getPreferredSize();
		setSize(preferredSize.width, preferredSize.height);
	}

	/**
	 * Each getter builds its widget on first call and returns that same instance afterwards.
	 */
	public fb e() {
		if (l == null) {
			l = new fb();

			// The add order sets the left-to-right order: a 5 px gap, the text field, the options
			// button, previous, next, then l.c().
			l.e().add(Box.createRigidArea(new Dimension(5, 0)));
			l.e().add(b());
			l.e().add(j());
			l.e().add(l());
			l.e().add(g());
			l.e().add(l.c());

			l.setBorder(BorderFactory.createEmptyBorder());
		}
		return l;
	}

	public JTextField b() {
		if (g == null) {
			g = new JTextField();
			// Size, minimum, maximum and preferred all hold the same 150 px width, so no layout
			// can stretch or shrink the field. The height stays the field's own preferred height.
			g.setSize(new Dimension(150, g.getPreferredSize().height));
			g.setMinimumSize(new Dimension(150, g.getPreferredSize().height));
			g.setMaximumSize(new Dimension(150, g.getPreferredSize().height));
			g.setPreferredSize(new Dimension(150, g.getPreferredSize().height));
			g.validate();
		}
		return g;
	}

	public JButton g() {
		if (k == null) {
			k = new com.solvalio.pdf.j.d(fb.c);
			k.setIcon(qb.b("next.png", "24x24"));
			k.setToolTipText(z.b.b("NextOccurence"));
		}
		return k;
	}

	public JButton l() {
		if (d == null) {
			d = new com.solvalio.pdf.j.d(fb.c);
			d.setIcon(qb.b("previous.png", "24x24"));
			d.setToolTipText(z.b.b("PreviousOccurence"));
		}
		return d;
	}

	public JButton j() {
		if (m == null) {
			m = new com.solvalio.pdf.j.d(fb.d);
			m.setToolTipText(z.b.b("Options"));
			m.setIcon(qb.b("down.png", null));
			validate();
		}
		return m;
	}

	public JPopupMenu m() {
		if (f == null) {
			f = new JPopupMenu();

			// Advanced search sits above a separator, followed by the four search option check
			// boxes.
			f.add(h());
			f.addSeparator();

			f.add(i());
			f.add(f());
			f.add(n());
			f.add(d());
		}
		return f;
	}

	public JCheckBoxMenuItem i() {
		if (e == null) {
			e = new JCheckBoxMenuItem(z.b.b("CaseSensitive"));
		}
		return e;
	}

	public JCheckBoxMenuItem f() {
		if (h == null) {
			h = new JCheckBoxMenuItem(z.b.b("WholeWordsOnly"));
		}
		return h;
	}

	public JCheckBoxMenuItem n() {
		if (b == null) {
			b = new JCheckBoxMenuItem(z.b.b("IncludeComments"));
		}
		return b;
	}

	public JCheckBoxMenuItem d() {
		if (i == null) {
			i = new JCheckBoxMenuItem(z.b.b("SearchFormFields"));
		}
		return i;
	}

	public JMenuItem h() {
		if (c == null) {
			c = new JMenuItem(z.b.b("AdvancedSearch"));
		}
		return c;
	}

	public JPanel k() {
		if (j == null) {
			// It starts empty and has zero gaps, so anything added sits flush below the toolbar.
			j = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		}

		return j;
	}
}
