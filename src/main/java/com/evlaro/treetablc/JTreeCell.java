package com.evlaro.treetablc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * tree grid cell
 */
public class JTreeCell extends JCell
{

	int depth; // tree depth
	boolean opened = false; // is node opened?

	public static final int
		ROOT_ORDINAL = 3,
		ROOT_TERMINAL = 0,
		ORDINAL = 1,
		TERMINAL = 2;

	int type = TERMINAL; // tree node type: 1 - ordinary, 2 - terminal
	private boolean hasIcon = false;

	private String
		closedIconKey,
		openIconKey;
	
	protected Image
		closedIconImage,
		openIconImage;

	// tree icon width
	public static int
		iconWidth = 18,

		// default horizontal identation for 1 tree depth
		identX = 20;

	public void setType(int type)
	{ this.type = type; }

	// color of "tree lines"
	public static Color
		lineColor = Color.decode("#808080"),

		// color of "plus" sign in grid
		plusColor = Color.decode("#000000");

	/**
	 * constructor
	 * @param parent - parent node
	 * @param text - node name
	 * @param depth_ - node depth in tree
	 */
	public JTreeCell(Row parent, String text, int depth_)
	{
		super(parent, text);
		columnIndex = 0;
		depth = depth_;
	}

	// tells this is open plus sign click or node icon click
	public boolean isOpenPoint(Point pointer)
	{
		// Half-width of the hit zone around the node's center line: 5 with crosses (the box is 8
		// wide), otherwise 9. At depth 2 with crosses the center is 49, so x must lie in (44, 54).
		int collapseiconWidth_2 = row.grid.showCrosses ? 5 : iconWidth / 2;

		if(pointer.x > (iconWidth / 2 + depth * identX - collapseiconWidth_2) && pointer.x < (iconWidth / 2 + depth * identX + collapseiconWidth_2))
			return true;
		return false;
	}

	// is node checkbox clicked
	boolean hitCheckbox(Point pointer)
	{
		if(!((JTreeGrid)row.grid).chk_enable)
			return false;

		int depth_;

		if(row.grid.showCrosses)
			depth_ = depth + 1;
		else
			depth_ = depth;

		// The two iconWidth / 2 terms cancel, so the hit range is ((depth_ + 1) * identX, (depth_
		// + 1) * identX + checkboxSize), both ends exclusive. For example, depth 1 with crosses gives (60, 60
		// + checkboxSize).
		if(pointer.x > (iconWidth / 2 + depth_ * identX + identX - iconWidth / 2) && pointer.x < (iconWidth / 2 + depth_ * identX + identX - iconWidth / 2 + checkboxSize))
		{
			// mark checkbox and process related listener
			toggleChecked();
			return true;
		}
		return false;
	}

	// draws tree line (normal or drag-like)
	void drawTreeLine(Graphics g, int x1, int y1, int x2, int y2)
	{
		// treelines mode 2 - solid lines
		if(((JTreeGrid)row.grid).treelines == 2)
		{
			g.drawLine(x1, y1, x2, y2);
			return;
		}

        Color[] borderColors =
        {
	        getLineColor(),
	        currentBgColor()
        };

		Color saved_color = g.getColor();

		// draw tree lines using interleaving 2 given colors
		boolean colind = true;
		// Both loops include both endpoints and assume x1 <= x2 and y1 <= y2. Otherwise nothing is
		// drawn.
		if(x1 == x2)
		{
			for(int y = y1; y <= y2; y++)
			{
				g.setColor(colind ? borderColors[0] : borderColors[1]);
				colind = !colind;
				g.drawLine(x1, y, x2, y);
			}
		}
		else
		{
			for(int x = x1; x <= x2; x++)
			{
				g.setColor(colind ? borderColors[0] : borderColors[1]);
				colind = !colind;
				g.drawLine(x, y1, x, y2);
			}
		}
		// Restores the caller's color, because the dotted loop leaves the last alternating color
		// set.
		g.setColor(saved_color);
	}

	// returns "tree line" color depending on whether current node is selected or not
	Color getLineColor()
	{
		if(selected)
			return Color.white;
		else
			return lineColor;
	}

	/**
	 * tree grid cell rendering
	 * @param g - graphics context
	 * @param grid - grid for which rendering occurs
	 */
	public void draw(Graphics g, Component grid)
	{
		Rectangle clip_R = g.getClipBounds();
		Hashtable imageCache = ((JTreeGrid)row.grid).imageCache;

		int
			height = clip_R.height,
			width = clip_R.width;

		// Translates the origin to the cell, so all coordinates below are cell-local. This copy is
		// disposed at the end.
		g = g.create(clip_R.x, clip_R.y, width, height);

		// fill cell background
		fillBackground(g, width, height);

		// center line X-coord, relative to clip_R
		int centerX = iconWidth / 2 + depth * identX;

		// if showCrosses in grid
		if(((JGrid)grid).showCrosses)
		{
			if(((JTreeGrid)row.grid).treelines > 0)
			{
				g.setColor(getLineColor());

				int lineX = iconWidth / 2 + depth * identX;

				// non-terminal node has a plus/minus box on the line
				boolean outsideIcon = (type != TERMINAL) && (type != ROOT_TERMINAL);

				// start the text line after the plus/minus box if there is one
				int x1 = lineX + (outsideIcon ? 4 : 0);

				// draw horizontal line to text
				int x2 = lineX + identX - 1;
				int y = height / 2;
				drawTreeLine(g, x1, y, x2, y);

				// drawing parent and sibling lines
				TreeRow node = (TreeRow)row;
				// The vertical stubs stop 4 px short of the middle so they meet the 8x8 box edges
				// instead of crossing it.
				if(node.parent != null)
				{
					// draw vertical line for this node
					drawTreeLine(g, lineX, 0, lineX, outsideIcon ? height / 2 - 4 : height / 2);

					// draw downward line if we have subnodes
					if(node.next != null)
						drawTreeLine(g, lineX, outsideIcon ? height / 2 + 4 : height / 2, lineX, height);

					// drawing sibling line if we have siblings after us on any level up
					TreeRow tmp = node.parent;

					while(tmp != null)
					{
						if(tmp.next != null)
						{
							int siblingX = iconWidth / 2 + (tmp.level) * identX;
							// height - 1 reaches the last pixel row, so lines join with the next
							// row.
							drawTreeLine(g, siblingX, 0, siblingX, height - 1);
						}
						tmp = tmp.parent;
					}
				}
			}

			// drawing plus/minus icon
			if(type != TERMINAL && type != ROOT_TERMINAL)
			{
				g.setColor(getLineColor());
				g.drawRect(centerX - 4, height/2 - 4, 8, 8);

				if(!selected)
					g.setColor(plusColor);
				g.drawLine(centerX - 2, height / 2, centerX + 2, height / 2);

				if(!opened)
					g.drawLine(centerX, height / 2 - 2, centerX, height / 2 + 2);
			}
			centerX += identX;
		}

		// drawing tree icon
		try
		{
			Image icon = null;

			if(hasIcon)
			{
				if(opened)
				{
					if(openIconKey != null)
						icon = (Image) imageCache.get(openIconKey);
					else if(openIconImage != null)
						icon = openIconImage;
				}
				else
				{
					if(closedIconKey != null)
						icon = (Image) imageCache.get(closedIconKey);
					else if(closedIconImage != null)
						icon = closedIconImage;
				}
			}
			else
			{
				if(type == ORDINAL)
				{
					if(opened)
						icon = (Image) imageCache.get("1");
					else
						icon = (Image) imageCache.get("2");
				}
				else if(type == TERMINAL)
					icon = (Image) imageCache.get("3");
				else
					icon = (Image) imageCache.get("0");
			}
            // If the lookup or cast throws, the icon is skipped and centerX keeps its pre-icon
            // value.
            if(icon != null)
            {
                g.drawImage(icon, centerX - iconWidth / 2, 2, grid);
                // The icon's left edge is at centerX - 9, and centerX then advances by 11. At
                // depth 0 without crosses, the icon is drawn at x 0 and centerX becomes 20.
                centerX += identX - iconWidth / 2;
            }
		}
		catch (Exception ee)
		{}

		// drawing checkbox
		if(((JTreeGrid)row.grid).chk_enable)
		{
			g.drawImage((checkState == 0 ? row.grid.props.icon_chk0 : row.grid.props.icon_chk1),
				centerX,
				height / 2 - checkboxSize / 2,
				grid);
			centerX += checkboxSize + 4;
		}

		// in-cell editing active?
		if(is_edit && isEditable())
		{
			int bottomGap = row.grid.headerHeight();

			// if we have no bottomGap we need to raise editor to top
			if(row.grid.hasInputRow && row.grid.inputRow.name.equals(row.name))
				bottomGap = 0;

			// The editor is placed in grid coordinates, so the clip origin removed by create is
			// added back.
			showEditor(new Rectangle(
				clip_R.x + centerX + ((JGrid) grid).getHOffset(),
				clip_R.y + 1 + bottomGap,
				width - centerX - 2,
				height - 2
			));
		}
		else
		{
			// standard drawing
			g.setColor(currentTextColor());
			g.setFont(font);

			fontMetrics = g.getFontMetrics();

			int num = 0;

			switch(verAlign)
			{
				// drawing in center
				case 0:
					// Centers the text: with height 20, font height 15 and descent 3, the baseline
					// is 17 - 3 + 1 = 15.
					num += (height + fontMetrics.getHeight()) / 2 - fontMetrics.getDescent() + 1;
					break;
					// drawing at top
				case 3:
					num += padding + fontMetrics.getAscent();
					break;
					// drawing at bottom
				case 4:
					num += height;
					break;
			}

			g.drawString(value, centerX, num);

			// underline cells with link set or underline flag
			if(link != null || underline)
				g.drawLine(centerX, num + 1, centerX + fontMetrics.stringWidth(value), num + 1);

			if(strikeThrough)
			{
				// With baseline 15, font height 15 and descent 3, the strike line is at y 11.
				int strikeY = num - fontMetrics.getHeight() / 2 + fontMetrics.getDescent();
				g.drawLine(centerX, strikeY, centerX + fontMetrics.stringWidth(value), strikeY);
			}
		}

		// drawing CELL border
		drawGrid(g, width, height);
		g.dispose();
	}

	/**
	 * counts preferred this grids cell width
	 * @return counted preferred grids cell width
	 */
	public int getPreferredWidth()
	{
		// Until draw sets fontMetrics, text width is estimated at 10 px per character. With text 50 wide
		// at depth 1 with crosses and no checkbox, the result is 50 + 9 + 40 + 20 - 9 = 110.
		return
			(fontMetrics == null
				? value.length() * 10
				: fontMetrics.stringWidth(value)) +
					iconWidth / 2 +
					(row.grid.showCrosses ? depth + 1 : depth) * identX + identX - iconWidth / 2 
					+ (((JTreeGrid)row.grid).chk_enable ? checkboxSize + 4 : 0);
	}

	/**
	 * set node icon
	 * @param type - 0 sets the icon for both closed and open node, anything else for open node only
	 * @param icon_key - icon name
	 */
	public void setIcon(int type, String icon_key)
	{
		((JTreeGrid)row.grid).registerIcon(icon_key);
		// The parameter type shadows the node type field, which this method leaves unchanged.
		if(type == 0)
		{
			this.closedIconKey = icon_key;
			this.openIconKey = icon_key;
		}
		else
			openIconKey = icon_key;
		hasIcon = true;
	}
	
	/**
	 * set node icons
	 * @param closedIcon - icon for closed node
	 * @param openIcon - icon for open node
	 */
	public void setIcons(Image closedIcon, Image openIcon)
	{
		// Icon keys set by setIcon take precedence over these images in draw, and this method does
		// not clear them.
		this.closedIconImage = closedIcon;
		this.openIconImage = openIcon;
		hasIcon = true;
	}
}
