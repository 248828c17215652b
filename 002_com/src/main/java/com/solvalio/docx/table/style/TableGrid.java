/*
 * Reads a table's w:tblGrid into an ordered list of column widths in twips, with one GridColumn
 * for each w:gridCol.
 */
package com.solvalio.docx.table.style;

import java.util.ArrayList;
import java.util.List;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGrid;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGridCol;

import com.solvalio.layout.measure.Measure;
import com.solvalio.layout.measure.TwipsMeasure;

public class TableGrid {

    private List<GridColumn> columns = new ArrayList<GridColumn>();

    public TableGrid(CTTblGrid grid) {
        // A null grid gives an empty column list rather than an exception.
        if (grid != null) {
            for (CTTblGridCol col : grid.getGridColList()) {
                if (col.isSetW()) {
                    columns.add(new GridColumn(col.getW().intValue()));
                } else {
                    columns.add(new GridColumn(0));
                }
            }
        }
    }

    /**
     * Returns the internal list itself, so any change a caller makes alters this grid.
     */
    public List<GridColumn> getColumns() {
        return columns;
    }

    public static class GridColumn {

        private TwipsMeasure width;

        public GridColumn(int width) {
            this.width = new TwipsMeasure(width);
        }

        public Measure getWidth() {
            return width;
        }

    }

}
