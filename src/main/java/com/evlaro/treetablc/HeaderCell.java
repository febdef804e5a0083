/*
 * Paints one column-header cell: background, text, an optional sort arrow picked by ascending, and
 * a raised or sunken 3D border. draw works in a child Graphics placed at the clip rectangle, so
 * every coordinate is relative to the cell's top-left corner. pressed shifts the text and arrow,
 * transparent skips the background fills, and getPreferredWidth adds room for the arrow when
 * sortable is set.
 */
package com.evlaro.treetablc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

class HeaderCell extends JCell {
	public boolean pressed = false;
	public boolean sortable = false;
	public boolean ascending = false;
	/**
	 * When true, draw leaves the background unfilled and drawBorder skips the sunken frame, so
	 * only text, arrow and border go over pixels already painted; HeaderRow sets it around drawing
	 * a dragged cell.
	 */
	boolean transparent = false;

	public HeaderCell(Row row, String str) {
		super(row, str);
		isNumeric = false;
		bgColor = row.grid.props.headerBgColor;
	}

	public HeaderCell(Row row) {
		super(row);
		isNumeric = false;
		bgColor = row.grid.props.headerBgColor;
	}

	public void draw(Graphics gr, Component c) {
		Rectangle clip = gr.getClipBounds();
		if (clip == null)
			return;
		int width = clip.width;
		int height = clip.height;

		if (width == 0 && height == 0)
			return;
		// Child graphics translated to the clip origin; it is disposed at the end of draw.
		Graphics gr1 = gr.create(clip.x, clip.y, width, height);
		// The rightmost pixel column is left out of the fill and the text area, so text and
		// background are skipped when the width is 1 or less.
		int w1 = width - 1;
		int shift = 8;
		Image img = null;
		if (w1 > 0) {
			int border = 0;
			if (!transparent) {
				gr1.setColor(bgColor);
				gr1.fillRect(0, 0, w1, height);
			}
			// A pressed cell passes an extra 2 pixels to drawText. Sortable cells with horAlign == 2
			// lose 10 pixels for the icon. For example, width 100, pressed and sortable gives 99 +
			// 2 - 10 = 91.
			if (pressed)
				border += 2;
			if (sortable && horAlign == 2)
				border -= shift + 2;
			drawText(gr1, w1 + border, height + border);
		}
		if (sortable) {
			img = ascending ? row.grid.props.icon_up : row.grid.props.icon_down;
			if (!transparent) {
				gr1.setColor(bgColor);
				// Clears a strip of shift + 5 = 13 pixels ending 2 pixels before the right edge,
				// so text does not show under the arrow.
				gr1.fillRect(width - (shift + 5 + 2), 0, shift + 5, height);
			}
			fontMetrics = gr1.getFontMetrics();
			int top = 0;

			// Example for case 0: height 20, font height 14, descent 3 gives (20 + 14) / 2 - 3 + 1
			// = 15 as the baseline.
			switch (verAlign) {
				case 0:
					top = ( (height + fontMetrics.getHeight()) / 2 - fontMetrics.getDescent() + 1);
					break;
				case 3:
					top += padding + fontMetrics.getAscent();
					break;
				case 4:
					top = height;
			}

			// The icon's bottom sits at the computed top. For verAlign values without a case, top
			// starts at 0.
			top = top - img.getHeight(c);

			// Unpressed, the arrow starts at width - 12; pressed, at width - 11, one pixel to the
			// right.
			if (!pressed) {
				gr1.drawImage(img, width - (shift + 4), top, c);
			}
			else {
				gr1.drawImage(img, width - (shift + 3), top, c);
			}
			int nameEnd = w1 - (shift + 4);
		}
		if (!row.grid.headerFlat)
			drawBorder(gr1, width, height);

		gr1.dispose();
	}

	/**
	 * Pressed and opaque draws a sunken frame with a black top edge and gray sides and bottom;
	 * otherwise a raised frame with white top and left, black bottom and right, and a gray inner
	 * shadow.
	 */
	public void drawBorder(Graphics gr, int width, int height) {
		if (pressed && !transparent) {
			gr.setColor(Color.black);
			gr.drawLine(0, 0, width - 1, 0);
			gr.setColor(Color.gray);
			gr.drawLine(1, 1, width - 2, 1);
			gr.drawLine(0, 0, 0, height - 1);
			gr.setColor(Color.gray);
			gr.drawLine(width - 1, 0, width - 1, height - 1);
			gr.drawLine(0, height - 1, width - 1, height - 1);
		}
		else {
			gr.setColor(Color.white);
			gr.drawLine(0, 0, width - 2, 0);
			gr.drawLine(0, 0, 0, height - 2);
			gr.setColor(Color.black);
			gr.drawLine(0, height - 1, width - 1, height - 1);
			gr.drawLine(width - 1, height - 1, width - 1, 0);
			gr.setColor(Color.gray);
			gr.drawLine(1, height - 2, width - 2, height - 2);
			gr.drawLine(width - 2, height - 2, width - 2, 1);

		}
	}

	public int getPreferredWidth() {
		// Without font metrics the width is estimated at 10 pixels per character, so "Name" gives
		// 4 * 10 + 6 = 46, or 56 when sortable. draw stores fontMetrics when the cell is sortable.
		int width = ((fontMetrics == null) ? value.length() * 10 : fontMetrics.stringWidth(value)) + 6;
		if (sortable)
			width += 10;
		return width;
	}

	boolean isSorting() {
		return false;
	}

}
