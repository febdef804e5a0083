/*
 * A header row that can also show a column being dragged. setColumn records the dragged column and
 * where inside it the pointer grabbed, and setDragX updates the pointer position. While dragging
 * is true, drawCells paints the normal row, then a marker at the slot under the pointer and a
 * transparent copy of the dragged cell that follows the pointer. endDrag hands the slot found by
 * the last paint (newPos) to grid.setColumnOrder.
 */
package com.evlaro.treetablc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

class HeaderRow extends Row {
	
	/**
	 * drawCells draws the marker and the dragged cell only while this is true; endDrag clears it.
	 */
	boolean dragging = false;
	int offset;
	int column;
	int dragX;
	int newPos;
	
	public HeaderRow(Component c, int count) {
		grid = (JGrid) c;
		for (int i = 0; i < count; i++)
			cells.addElement(new HeaderCell(this));
	}
	
	public HeaderRow(Component c, String[] str){
		grid = (JGrid) c;
		for (int i = 0; i < str.length; i++)
			cells.addElement(new HeaderCell(this, str[i]));
	}
	
	public HeaderRow(JGrid grid) {
		super(grid);
	}
	
	public JCell newCell() {
		HeaderCell cell = new HeaderCell(this);
		cells.addElement(cell);
		return cell;
		
	}
	
	Color getHeaderColor()
	{
		return grid.props.headerBgColor;
	}
	
	/**
	 * offset becomes dx minus the widths of all columns shown before this one, which is the
	 * pointer's distance from the column's left edge. Example: visual position 2, earlier widths
	 * 50 and 80, dx 150 gives offset 20.
	 */
	void setColumn(int column, int dx)
	{
		this.column = column;
		newPos = grid.colToVisual[this.column];
		offset = dx;
		for (int i = 0; i < grid.colToVisual[this.column]; i++)
			offset -= grid.colWidths[grid.visualToCol[i]];
	}
	
	void endDrag(int dx)
	{
		dragging = false;
		grid.setColumnOrder(column, newPos);
	}
	
	void setDragX(int dx)
	{
		this.dragX = dx;
	}
	
	public void drawCells(Graphics gr, Component c) {
		
		Rectangle clip = gr.getClipBounds();
		
		super.drawCells(gr, c);
		
		if ( dragging ){
			
			int left = 0;
			
			// grid.colWidths.length stands for the position past the last column, used when the drag is
			// beyond all columns.
			int targetColumn = grid.colWidths.length;
			int width = 0;
			int x = 0;
			
			int fin = grid.colWidths.length;
			
			// The pointer position is turned into row coordinates by removing the horizontal
			// scroll offset.
			int drag_x = dragX - grid.hOffset;
			
			// find the column under the drag position
			for (int i = 0; i < fin; i++) {
				
				int columnno = grid.visualToCol[i];
				
				// Stops at the first column whose right edge passes the pointer; x is then that
				// column's left edge.
				if (left + grid.colWidths[columnno] > drag_x) {
					targetColumn = i;
					break;
				}
				
				width = grid.colWidths[columnno];
				x += width;
				left += width;
			}
			
			Color markerColor = Color.blue;
			
			// Another header row can limit the allowed slots; a clamped slot is drawn red.
			if (grid.altLayout != null) {
				
				Point p = grid.altLayout.getRange(this);
				if (targetColumn < p.x) {
					targetColumn = p.x;
					markerColor = Color.red;
				}
				else if (targetColumn > p.y) {
					targetColumn = p.y;
					markerColor = Color.red;
				}
			}
			
			// Stored so endDrag moves the column to the slot shown by the most recent paint.
			newPos = targetColumn;
			
			// Keeps the 3-pixel marker, drawn from x - 2, at least partly inside the row at the
			// left edge.
			if ( x == 0 )
				x = 2;
			
			if ( targetColumn == grid.colWidths.length )
				x -= 1;
			
			gr.setClip(x - 2, clip.y, 3, height);
			gr.setColor(markerColor);
			gr.fillRect(x - 2,
						clip.y,
						3,
						height);
			
			// Placing the copy at dragX - offset keeps the grab point under the pointer.
			gr.setClip(clip.x + dragX - offset, clip.y, grid.colWidths[column], height);
						
			HeaderCell cell = (HeaderCell) cells.elementAt(column);
			cell.transparent = true;
			cell.draw(gr, c);
			cell.transparent = false;
		}
	}
	
	/**
	 * Header rows notify the grid through repaintHeader instead of repaintRow.
	 */
	void updateGrid() {
		if (!updating && grid != null)
			grid.repaintHeader();

	}
	
}
