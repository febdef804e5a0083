/*
 * Keeps one grid row as a Vector of cells indexed by model column, with height, selection, key,
 * name and optional string attributes. The batch setters copy array entries into the cells by
 * index between beginUpdate and endUpdate, so the grid repaints the row once, at the end.
 * drawCells lays the cells out left to right in display order, joining the widths of spanned
 * columns into one rectangle per cell.
 */
package com.evlaro.treetablc;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

class Row {
	/**
	 * Cells are indexed by model column; their display order comes from columnOrder or
	 * grid.visualToCol.
	 */
	Vector cells = new Vector();
	int height = JCell.DEFHEIGHT;
	boolean selected = false;
	JGrid grid;
	String key = "";
	public String name = "";
	String title;
	boolean updating = false;
	boolean bold = false;
	Hashtable attributes;

	/**
	 * When set, this row's own model-to-display order, used instead of grid.visualToCol; header
	 * rows added through HeaderRows get an identity order.
	 */
	int[] columnOrder;

	JCell newCell() {
		JCell cell = new JCell(this);
		cells.addElement(cell);
		return cell;
	}

	public Row() {
	}

	/**
	 * Starts with no cells; cells are added later through newCell.
	 */
	public Row(JGrid grid) {
		this.grid = grid;
		cells.removeAllElements();
	}

	public Row(Component component) {
		this(component, null);
	}

	public Row(Component component, String[] asc) {
		grid = (JGrid) component;
		boolean values = (asc == null) ? false : true;
		// One cell per grid.colWidths entry. A non-null asc must have at least that many entries.
		int columnCount = ( (JGrid) component).colWidths.length;
		// Suppresses per-cell repaints; endUpdate repaints the row once.
		beginUpdate();
		for (int i = 0; i < columnCount; i++) {
			if (values)
				cells.addElement(new JCell(this, asc[i]));
			else
				cells.addElement(new JCell(this));
		}
		endUpdate();
		// grid.horAligns may be null, in which case alignment is left unchanged.
		setHorAlign(grid.horAligns);
	}

	public Row(String title, Component c, String key) {
		this(c);
		this.key = key;
		this.name = title;
	}

	/**
	 * setName
	 *
	 * @param title String
	 */
	public void setName(String title) {
		name = title;
	}

	/**
	 * setKey
	 *
	 * @param key String
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * drawCells
	 *
	 * @param gr Graphics
	 * @param c Component
	 */
	public void drawCells(Graphics gr, Component c) {
		// Column widths, indexed by model column.
		int[] co = ( (JGrid) c).colWidths;
		Rectangle clip = gr.getClipBounds();
		if (clip == null)
			return;
		int left = 0;
		Rectangle rect = null;
		for (int i = 0; i < cells.size(); ) {
			// Display order comes from columnOrder when set, otherwise from grid.visualToCol. Drawing stops
			// once the order runs out.
			if (i >= ( (columnOrder != null) ? columnOrder : grid.visualToCol).length)
				break;

			// The cell shown at display position i is the one whose model column the order names
			// there.
			JCell cell = (JCell) cells.elementAt( (columnOrder != null) ?
												 columnOrder[i] : grid.visualToCol[i]);

			int width = 0;
			int startIndex = i;
			// a cell covers as many columns as its span; the index moves past all of them
			// (a span below one covers one column, and a span stops at the last column)
			for (int j = 0; j < Math.max(cell.cellMode, 1); j++) {
				if (i >= ( (columnOrder != null) ? columnOrder : grid.visualToCol).length)
					break;
				width += co[ (columnOrder != null) ? columnOrder[startIndex + j] :
						grid.visualToCol[startIndex + j]];
				i++;
			}
			// Rectangles start at clip.x. Example: a cell spanning 3 at position 1, with widths
			// 40, 50 and 60, gets 150 pixels and the next cell starts at position 4. Each cell is
			// clipped to its own rectangle, and the clip is not restored afterwards.
			rect = new Rectangle(left + clip.x, clip.y, width, height);
			gr.setClip(rect);
			cell.draw(gr, c);
			left += width;
		}
	}

	/**
	 * setSelected
	 *
	 * @param value boolean
	 */
	public void setSelected(boolean value) {
		// Returning early when nothing changes avoids a needless repaint.
		if (selected == value)
			return;
		beginUpdate();
		selected = value;
		for (int i = 0; i < cells.size(); i++) {
			JCell cell = (JCell) cells.elementAt(i);
			cell.setSelect(value);
		}
		endUpdate();

	}

	/**
	 * getValues
	 *
	 * @return String[]
	 */
	String[] getValues() {
		// Values come back in model column order, not display order.
		String[] str = new String[cells.size()];
		for (int i = 0; i < cells.size(); i++)
			str[i] = ( (JCell) cells.elementAt(i)).getValue();
		return str;
	}

	/**
	 * setValues
	 *
	 * @param str String[]
	 */
	public void setValues(String[] str) {
		// A shorter array leaves the remaining cells unchanged; extra entries are ignored. The
		// color, font and style setters below follow the same rule.
		beginUpdate();
		for (int i = 0; i < cells.size(); i++) {
			if (i >= str.length)
				break;
			JCell cell = (JCell) cells.elementAt(i);
			cell.setValue(str[i]);
		}
		endUpdate();
	}

	public void setLinks(String[] str) {
		beginUpdate();
		for (int i = 0; i < cells.size(); i++) {
			if (i >= str.length)
				break;

			JCell cell = (JCell) cells.elementAt(i);
			cell.setLink(str[i]);
		}
		endUpdate();
	}

	public void setBgColors(String[] str) {
		beginUpdate();
		for (int i = 0; i < cells.size(); i++) {
			if (i >= str.length)
				break;
			// A failing entry is ignored and the remaining cells are still set.
			try {
				JCell cell = (JCell) cells.elementAt(i);
				cell.setBgColor(str[i]);
			}
			catch (Exception e) {}

		}

		endUpdate();
	}

	public void setTextColors(String[] str) {
		beginUpdate();
		for (int i = 0; i < cells.size(); i++) {
			if (i >= str.length)
				break;
			try {
				JCell cell = (JCell) cells.elementAt(i);
				cell.setTextColor(str[i]);
			}
			catch (Exception e) {}

		}

		endUpdate();
	}

	public void setFonts(String[] str) {
		beginUpdate();
		for (int i = 0; i < cells.size(); i++) {
			if (i >= str.length)
				break;
			try {
				JCell cell = (JCell) cells.elementAt(i);
				cell.setFont(str[i]);
			}
			catch (Exception e) {}

		}

		endUpdate();
	}

	public void setUnderlines(String[] str) {
		beginUpdate();
		for (int i = 0; i < cells.size(); i++) {
			if (i >= str.length)
				break;
			try {
				JCell cell = (JCell) cells.elementAt(i);
				// Only the string "1" turns underlining on; anything else, null included, turns it
				// off.
				cell.underline = ("1").equals(str[i]);
			}
			catch (Exception e) {}

		}

		endUpdate();
	}

	public void setStrikeThroughs(String[] str) {
		beginUpdate();
		for (int i = 0; i < cells.size(); i++) {
			if (i >= str.length)
				break;
			try {
				JCell cell = (JCell) cells.elementAt(i);
				cell.strikeThrough = ("1").equals(str[i]);
			}
			catch (Exception e) {}

		}

		endUpdate();
	}

	public void setHorAlign(String[] str) {
		if (str == null)
			return;
		beginUpdate();
		// Stops at the shorter of the array and the cell list.
		for (int i = 0; (i < str.length) && (i < cells.size()); i++)
			((JCell) cells.elementAt(i)).setHorAlign(str[i]);
		endUpdate();

	}

	/**
	 * getKey
	 *
	 * @return String
	 */
	public String getKey() {
		return key;
	}

	public void applyBold() {
		beginUpdate();
		for (int i = 0; i < cells.size(); i++)
			( (JCell) cells.elementAt(i)).setTextBold();
		endUpdate();

	}


	/**
	 * The bold flag records the row state, while applyBold only restyles the existing cells.
	 */
	public void setBold() {
		bold = true;
		applyBold();
	}


	public void applyPlain() {
		beginUpdate();
		for (int i = 0; i < cells.size(); i++)
			( (JCell) cells.elementAt(i)).setTextNormal();
		endUpdate();
	}


	public void setPlain() {
		bold = false;
		applyPlain();
	}

	public boolean isBold() {
		return bold;
	}

	public boolean canMove(int k, int l) {
		return false;
	}

	/**
	 * Invalidates the grid's cached row image, a wider refresh than updateGrid's repaint of this
	 * single row.
	 */
	void repaintGrid() {
		if (grid != null)
			grid.invalidateRowImage();
	}

	/**
	 * Skipped while a batch update is running; HeaderRow overrides this to repaint the header.
	 */
	void updateGrid() {
		if (!updating && grid != null)
			grid.repaintRow(this);
	}

	/**
	 * The flag is not a counter: the first endUpdate clears it and repaints, even inside an outer
	 * batch.
	 */
	private void beginUpdate() {
		updating = true;
	}

	private void endUpdate() {
		updating = false;
		updateGrid();
	}

	/**
	 * A null value removes the attribute; the table is created on the first put.
	 */
	void setAttribute(String name, String value) {
		if (value == null) {
			if (attributes != null)
				attributes.remove(name);
			return;
		}
		if (attributes == null)
			attributes = new Hashtable();
		attributes.put(name, value);
	}



	/**
	 * Each entry is parsed into the matching cell's span; entries past the last cell are ignored,
	 * and an unparsable entry is printed and leaves that cell's span unchanged. No repaint is
	 * requested.
	 */
	void setSpans(String[] spans) {
		for (int i = 0; i < spans.length; i++)
			if (i < cells.size()) {
				try {
					( (JCell) cells.elementAt(i)).cellMode = Integer.parseInt(spans[i]);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

	}
}
