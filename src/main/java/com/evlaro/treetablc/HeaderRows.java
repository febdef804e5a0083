/*
 * Holds the stack of header rows drawn above the grid, with the grid's own headerRow kept last.
 * addRow inserts new rows just above it with an identity column order and the given spans. draw
 * paints the rows top to bottom, each over a background from headerPainter or the plain background
 * color. getRange tells a dragged column in one row which slots the spanning cell of the row above
 * allows.
 */
package com.evlaro.treetablc;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

class HeaderRows {

  protected JGrid grid;
  protected Vector rows;

  HeaderRows(JGrid grid) {
    this.grid = grid;
    rows = new Vector();
    rows.addElement(grid.headerRow);
  }

  /**
   * str gives the labels and spans the column span of each cell.
   */
  protected HeaderRow addRow(String[] str, String[] spans) {
    HeaderRow r = new HeaderRow(grid, str);
    // Each new header row starts with an identity column order, one entry per grid.columns column.
    int[] co = new int[grid.columns.length];
    for (int i = 0; i < co.length; i++)
      co[i] = i;

    r.columnOrder = co;
    r.setSpans(spans);
    try {
    // The constructor puts grid.headerRow in rows, so size() - 1 is its index and the new row goes
    // directly above it; a failed insert is printed and the row is still returned.
    rows.insertElementAt(r, rows.size() - 1);
    }
    catch (Exception e) {
     e.printStackTrace();
    }
    return r;
  }

  protected void draw(Graphics gr_1, Graphics gr_2) {
    Rectangle r_1 = gr_1.getClipBounds();
    int pos = 0;
    int pos_2 = grid.getWidth();

    Rectangle r_2 = gr_2.getClipBounds();
    for (int i = 0; i < rows.size(); i++) {
      HeaderRow row = (HeaderRow) rows.elementAt(i);
      // With fillHeaderSpace the shared header painter fills the row band; otherwise the band is
      // filled with the plain background color.
      if (grid.fillHeaderSpace) {
        gr_1.setClip(0, pos, r_1.width - grid.hOffset, row.height);
        grid.headerPainter.draw(gr_1, grid);
      }
      else {
        gr_1.setClip(0, pos, r_1.width - grid.hOffset, row.height);
        gr_1.setColor(grid.props.bgColor);
        gr_1.fillRect(0, pos, r_1.width - grid.hOffset, row.height);
      }
      // The clip is widened to the full grid width before the cells are drawn.
      gr_1.setClip(new Rectangle(0, pos, grid.getSize().width, row.height));
      row.drawCells(gr_1, grid);

      if (grid.fillHeaderSpace) {
        gr_2.setClip(pos_2 + grid.hOffset, pos,
                     grid.getSize().width - (pos_2 + grid.hOffset),
                     row.height);
        grid.headerPainter.draw(gr_2, grid);
      }
      else {
        gr_2.setColor(grid.props.bgColor);
        gr_2.fillRect(pos_2 + grid.hOffset, pos,
                      grid.getSize().width - (pos_2 + grid.hOffset),
                      row.height);
      }

      pos += row.height;
    }
    // Only gr_2's clip is restored here; gr_1 keeps the clip set for the last row's cells.
    gr_2.setClip(r_2);
  }

  protected int getHeight() {
    int i = 0, pos = 0;
    for (; i < rows.size(); i++)
      pos += ( (HeaderRow) rows.elementAt(i)).height;
    // With no rows, or rows of zero height, a default of 20 is used.
    return (pos > 0) ? pos : 20;
  }

  // columns the given row's dragged column may be moved to, limited by the spanning cell of the row above
  protected Point getRange(HeaderRow h) {
    Point p = new Point(0, grid.columns.length); // slot 0 is before the first column, length after the last
    // The row directly above h sets the limits; the topmost row gets the full range.
    int i = rows.indexOf(h) - 1;
    if (i < 0)
      return p;
    Row r = (HeaderRow) rows.elementAt(i);
    for (int j = 0; j < r.cells.size(); j++) {
      JCell cell = (JCell) r.cells.elementAt(j);
      // j is the cell's index and is used as its first column. Example: cell 1 spans 3 and
      // h.column is 2, giving the range 1 to 4.
      if (h.column >= j &&
          h.column < j + cell.cellMode) {
        p.x = j;
        p.y = j + cell.cellMode;
        break;
      }
    }
    return p;
  }

}
