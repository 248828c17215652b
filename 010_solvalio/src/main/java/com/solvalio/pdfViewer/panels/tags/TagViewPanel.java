/*
 * Builds the "Tags" side panel, with a toolbar at the top and a scrollable white list area filling
 * the rest; the interface methods return that toolbar and the tags toggle button from
 * SidePanelButtons.
 */
package com.solvalio.pdfViewer.panels.tags;

import com.solvalio.pdf.layout.ListLayout;
import com.solvalio.pdf.doc.ViewerDocument;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.panels.PanelToolbar;
import com.solvalio.pdfViewer.panels.TagPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

public class TagViewPanel extends SidePanel implements TagPanel, ActionListener {

	private TagToolbar toolbar;
	private JPanel tagList;
	
	public TagViewPanel(PDFViewerBean bean, ViewerDocument document, JPanel parent) {
		super(bean, document, parent);
		
		setLayout(new BorderLayout());
		
		// A zero minimum size lets the enclosing layout shrink this panel to nothing instead of
		// holding it at its children's minimum width.
		setMinimumSize(new Dimension(0, 0));
		
		toolbar = new TagToolbar();
		toolbar = new TagToolbar();
		add(toolbar, BorderLayout.PAGE_START);
		
		JScrollPane scrollPane = new JScrollPane();
		
		tagList = new JPanel();
		ListLayout brl = new ListLayout(10, 5, 5);
		tagList.setLayout(brl);
		tagList.setBackground(Color.white);
		
		// Placing tagList as the viewport view makes a list taller than the panel scroll instead
		// of stretching the panel.
		scrollPane.setViewportView(tagList);
		
		add(scrollPane, BorderLayout.CENTER);
		
		
		
	}

	public void reset() {
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		
	}

	@Override
	protected String getTitle() {
		return "Tags";
	}

	@Override
	public PanelToolbar getToolbar() {
		// Returns the instance added at PAGE_START, so callers work on the visible toolbar.
		return toolbar;
	}

	@Override
	public JToggleButton getToggleButton() {
		return SidePanelButtons.getTagsButton();
	}
}
