package com.evlaro.treetablc;

import java.awt.Choice;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.image.ImageObserver;
import java.net.URL;
import java.text.DateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
	 * Extends regular AWT Panel with grid functionality. This Panel can be added
	 * to applet or frame, and it will display grid with rows and columns. 
	 * With grid you can create headers, select rows, choose columns to sort by. This class is not
	 * thread-safe!
	 *
	 */
public class JGrid extends Panel implements AdjustmentListener, MouseListener, MouseMotionListener,TextListener,
								ActionListener,KeyListener, ItemListener, FocusListener
{
    static String SEPARATOR = "$";

	TextField editField; // text editor of cells
	Choice comboBox; // combobox editor of cells

   // contains data
	Vector rows = new Vector();
	// columns - info by column
	Settings[] columns;

	public boolean is_sortable = true; // true if user can sort by column
	public boolean is_editable = false; // true if user can edit data
	public boolean is_coldraggable = false; // true if user can change columns order by dragging headers
	public boolean is_colresizable = true; // true if user can change width of columns by dragging between column headers
	public boolean may_select_row = true; // true if user may select lines
	public boolean multiselect = false; // true if user may select many lines
	public boolean showCrosses = true; // true if we should draw crosses near tree nodes
	public boolean draw_grid = false;
	boolean paintEnabled = true;
	public boolean show_hrow = true; // true if we should draw header row
	boolean scrollReset = true; // true if we should reset scroll bars on next initialize()
	boolean menuEnabled = true; // true if right menu is enabled
	int layoutVersion = 1; // increased when grid layout changes
	boolean turningEditOff = false;
	public boolean justify = false; // true if we should justify all values in table
	public boolean headerFlat = false; // true if we should paint headers without 3d borders
	public boolean fillHeaderSpace = true; // fill empty header space on right by header painter
	boolean autoWidths = true; // if we should auto-adjust column widths
	// colWidths -- widths of all grid columns
	int[] colWidths;
	// colToVisual -- defines the visual location of column, return visual location for logic
	// Initially tag $1$ will be at column 1, tag $2$ will be at column 2 etc.
	// But user can change order by dragging on screen. And if order of columns changed, this array will define
	// comformity of columns order
	int[] colToVisual;
	// The same as previous for reverse operation -- return logic column for visual location
	int[] visualToCol;

	// If the widths of columns was defined in percents
	int[] percentWidths;
	// If the widths of columns was defined in pixels
	int[] fixedWidths;
	// Alignment strings : "L", "C", "R" = left, center, right
	String[] horAligns;

	int colCount; // num of columns in grid
	int cursorType; // mouse cursor type
	int rowOffset; // gives relative position on vertical scroll. Used in row/column navigation
	public int fixedCols = 0; // if some columns are fixed, they stay on place on right veiw also when we move horizontal scroll
	HeaderRow headerRow; // header info and painting
	Row selectedRow; // currently selected row
	JCell editingCell; // currently editing cell
	Hashtable selectedIds = new Hashtable(); // contains list of selected rows IDs, for multiselect draw
	Hashtable imageCache = new Hashtable(); // cache of loaded images

	PopupMenu popupMenu;
	String menuRowId; // id of row above which menu was created

	int menuColumn = -1; // column above which menu was created
	Vector cellData; // some data about cell which can be stored by grid
	Vector extraData; // some extra data which can be stored by grid
	Scrollbar vScroll = new Scrollbar(Scrollbar.VERTICAL);
	Scrollbar hScroll = new Scrollbar(Scrollbar.HORIZONTAL);

	// parameters of scrolling
	int topRow;
	/**
	 * This is zero or negative and is added to x when drawing scrolled columns.
	 */
	int hOffset; // horizontal offset
	int lastVScroll;
	int lastHScroll;
	int scrollbarSize = 15;

	int inputRowGap = 4; // gap between header row and row with input fields, if there is such a row

	public JGridProperties props = new JGridProperties();

	// ** provide buffered rendering for scrolling operations **/
	protected Image rowImage;
	private Image headerImage;
	boolean initialized = false;

	Row inputRow;
	boolean hasInputRow = false;
	String inputRowBg = "#E6E6E6";
	String inputRowText = "";
	String comboText = "";

	boolean resizingCol = false;
	boolean sortReverse = false;
	int resizeCol; // column they are trying to resize
	/**
	 * While resizing, this is the last mouse x seen.
	 */
	int dragX; // last dragged X of mouse
	int draggedCol = -1; // column we are resizing or reordering
	HeaderCell pressedHeader; // header which currently pressed by mouse
	HeaderCell sortedHeader; // last sorted header
	protected HeaderCell headerPainter;
	protected HeaderRows altLayout; // alternative layout

	// sortedCols is used in sort by 2 or more columns, it contains numbers of columns they last used in sorting. If user sort by 2
	// columns and after that sort by next column, this array has 3 items, and grid sort only by last column.
	Vector sortedCols = new Vector();
	boolean textChanging = false;

	Vector listeners = new Vector();

	/**
	 * Remove all rows and columns and reset grid state.
	 */
	public void clear()
	{
		// Editing is closed first, while the editing cell and its row still exist.
		turnEditOff();
		rows = new Vector();
		setHeader(null);
		// The painter is rebuilt after setHeader because it takes the new header row.
		headerPainter = new HeaderCell(headerRow);
		percentWidths = null;
		fixedWidths = null;
		horAligns = null;
		selectedRow = null;
		editingCell = null;
		selectedIds = new Hashtable();
		topRow = 0;
		lastVScroll = 0;
		lastHScroll = 0;
		initialized = false;
		resizingCol = false;
		sortReverse = false;
		draggedCol = -1;
		pressedHeader = null;
		sortedHeader = null;
	}

 	/**
 	 * Constructor. Create grid with headers specified in constructor.
  	 */
	public JGrid(String[] headers)
	{
		setLayout(null); // we need null, because layout sets sizes itself and override normal sizes and bounds
		add(vScroll);
		add(hScroll);
		vScroll.addAdjustmentListener(this);
		hScroll.addAdjustmentListener(this);
		hScroll.setUnitIncrement(20);
		hScroll.setBlockIncrement(60);
		vScroll.setUnitIncrement(1);
		vScroll.setBlockIncrement(5);
		setHeader(headers);
		addMouseListener(this);
		addMouseMotionListener(this); // not generating of mousemove is not big overhead
		addKeyListener(this);
		setBackground(props.bgColor);
		// Created after setHeader because it needs headerRow.
		headerPainter = new HeaderCell(headerRow);
	}

	/**
 	 * Set header by specifying columns names. Internal representation of columns and rows data is cleaned up,
 	 * so all previous columns and rows will be removed.
 	 */
	public void setHeader(String[] headers)
	{
		// An empty header becomes one blank column, so colCount is never 0 and initialize never
		// divides by zero.
		if (headers == null || headers.length == 0)
		{
			headers = new String[1];
			headers[0] = " ";
		}
		colCount = headers.length;
		initHeader();
		sortedCols.removeAllElements(); // sort keys of the old columns
		headerRow = new HeaderRow(this,headers);
		invalidateAll();
	}

	/**
 	 * Create internal arrays when header changes
 	 */
	public void initHeader()
	{
		colWidths = new int[colCount];
		colToVisual = new int[colCount];
		for (int i = 0; i < colToVisual.length; i++)
		{
			colToVisual[i] = i;
		}
		visualToCol = new int[colCount];
		for (int i = 0; i < visualToCol.length; i++)
		{
			visualToCol[i] = i;
		}
		columns = new Settings[colCount];
		for (int j = 0; j < columns.length; j++)
		{
			columns[j] = new Settings();
		}
	}

	/**
	 * Creates header row. Can be called from customized grid for creation of alternative header layout.
	 */
	HeaderRow createHeaderRow(String[] headers, String[] extra)
	{
		if (altLayout == null)
			altLayout = new HeaderRows(this);
		return altLayout.addRow(headers,extra);
	}

 	/**
 	 * Create new row, add it to grid and return it. You can fill it with data. Fast way to create rows.
 	 */
	Row newRow()
	{
		Row row = new Row(this);
		rows.addElement(row);
		return row;
	}

	void addRowInternal(Row row)
	{
		rows.addElement(row);
		rowImage = null;
		updateVScrollBar();
		repaint();
	}

 	/**
 	 * Add row to end of table.
 	 */
	public void addRow(String[] values)
	{
		Row row = new Row(this,values);
		rows.addElement(row);
		rowImage = null;
		updateVScrollBar();
		repaint();
	}

/**
 	 * Add row to end of table. New row will have ID "id" and "action" for this row.
 	 * You can set row styles later.
 	 */
	public void addRow(String id,String[] values,String action)
	{
		Row row = new Row(id,this,action);
		row.setValues(values);
		addRowInternal(row);
	}


	/**
	 * Insert row in table. Not for construction stage.
	 */
	public void insertRowAt(int index, String id, String[] values,String action)
	{
		Row row = new Row(id,this,action);
		row.setValues(values);
		rows.insertElementAt(row,index);
		rowImage = null;
		updateVScrollBar();
		repaint();
	}

	void insertRows(Vector newRows,int index)
	{
		// New rows go after the row at index, in their given order, starting at index + 1.
		index++;
		for(int k=0;k<newRows.size();k++)
		{
			TreeRow item = (TreeRow) newRows.elementAt(k);
			rows.insertElementAt(item,index+k);
		}
		rowImage = null;
		updateVScrollBar();
	}

	public void removeRowsAt(int count, int index)
	{
		for(int k=0;k<count;k++)
		{
			// Removes the count rows that follow index. The row at index stays.
			TreeRow item = (TreeRow) rows.elementAt(index+1);
			rows.removeElementAt(index+1);
		}
		rowImage = null;
		updateVScrollBar();
	}

	/**
	 * You should call this method when table was changed his size or widths of columns was changed.
	 * When you widen or heighten component containing this table (applet or frame), you can simply call this method.
	 * Otherwise, you should generate component repaint event.
	 */
	public void setBounds(int x,int y,int width,int height)
	{
		super.setBounds(x,y,width,height);
		if (initialized)
		{
			rowImage = null;
			headerImage = null;
		}
		// The next paint runs initialize again, which recomputes every column width from the
		// fixed, percent or equal rule. Widths set by dragging do not survive this.
		initialized = false;
		repaint();
	}

	/**
	 * This returns the sum of the column widths, not the panel width. The panel width comes from
	 * getSize().width throughout this class.
	 */
	public int getWidth()
	{
		int total = 0;
		for(int k=0;k<colCount;k++)
		{
			total+=colWidths[k];
		}
		return total;
	}

	/**
	 * Set row of input controls. Contains some properties for grid controls.
	 * You can use in it attributes -- bgcolor (color of input row), text (columns content). Call this
	 * method only in construction stage.
	 */
	public void initInputRow(String attrs)
	{
		hasInputRow = true;
		layoutVersion++;
		initialized = false;
		try
		{
			Hashtable attributes = parseAttributes(attrs);
			String bg = (String)attributes.get("bgcolor");
			if (bg != null)
			{
				inputRowBg = bg;
			}
			String text = (String)attributes.get("text");
			if (text == null)
				return;
			inputRowText = text;

		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}

	}

	public void initialize()
	{
		if (hasInputRow && inputRow == null)
		{
			inputRow = new Row("input_row",this,"'input_row'");
			((JCell)inputRow.cells.elementAt(0)).setValue(inputRowText);
			String[] bgs = new String[inputRow.cells.size()];
			for (int j=0;j<bgs.length;j++)
			{
				bgs[j] = inputRowBg;
			}
			inputRow.setBgColors(bgs);
		}

		Dimension size = getSize();
		if (fixedWidths != null)
		{
			for (int k=0;k<colCount;k++)
			{
				// Columns without an entry get 30 pixels.
				colWidths[k] = (k < fixedWidths.length) ? fixedWidths[k] : 30;
			}
		}
		else if (percentWidths != null)
		{
			for (int k=0;k<colCount;k++)
			{
				// The width is a percentage of the panel: 600 pixels at 25 gives 150. Columns
				// without an entry get 10 percent.
				colWidths[k] = (int) (size.width / 100. * (k < percentWidths.length ? percentWidths[k] : 10));
			}
		}
		else
		{
			// Example: 500 / 3 gives 166 for each column, leaving 2 pixels free on the right.
			// colCount is at least 1 because of setHeader.
			int each = size.width / colCount;
			for (int k=0;k<colCount;k++)
			{
				colWidths[k] = each;
			}
		}

		if (editField == null)
		{
			editField = new TextField();
			add(editField);
			editField.addTextListener(this);
			editField.addKeyListener(this);
			editField.addFocusListener(this);
			editField.setVisible(false);
		}

		if (comboBox == null)
		{
			comboBox = new Choice();
			add(comboBox);
			comboBox.addItemListener(this);
			comboBox.addKeyListener(this);
			comboBox.addFocusListener(this);
			comboBox.setVisible(false);
		}
		hScroll.setValue(0);

		lastHScroll = 0;
		hOffset = 0;

		// scrollReset false keeps the vertical position through one initialize only and is then
		// set back. The horizontal position is always reset.
		if (scrollReset)
		{
			vScroll.setValue(0);
			lastVScroll = 0;
			topRow = 0;
		}
		else scrollReset = true;
		updateVScrollBar();
		updateHScrollBar();
		initialized = true;
	}

	public void update(Graphics g)
	{
		// Calls paint directly instead of the default update, which clears the background first.
		// paint covers the area from its buffered images.
		paint(g);
	}

	void repaintHeader()
	{
		headerImage = null; // to assure that header will be painted
		repaint(0,0,getSize().width,headerHeight());
	}

	void repaintRow(Row row)
	{
		if (!paintEnabled)
			return;
		// The input row is painted inside the header image, so only the header is refreshed.
		if (hasInputRow && row == inputRow)
		{
			repaintHeader();
			return;
		}
		int r;
		Graphics g = getGraphics();
		if (g == null)
			return;
		Dimension size = getSize();
		int width = getWidth();
		int visibleRows = size.height / JCell.DEFHEIGHT + 1;
		for(r=topRow;r<rows.size() && (r-topRow) <= visibleRows;r++)
		{
			if (row != (Row)rows.elementAt(r))
				continue;
			if (rowImage != null)
			{
				// top is the row's y inside rowImage. bottom is the same row's y on the panel,
				// which is headerHeight() lower.
				int top = JCell.DEFHEIGHT * (r-topRow);
				int bottom = JCell.DEFHEIGHT * (r-topRow) + headerHeight();
				// The row is redrawn into the buffer before copying, so the next full paint shows
				// the same state.
				Graphics cg = rowImage.getGraphics();
				cg.setClip(0,top,width,JCell.DEFHEIGHT);
				((Row)rows.elementAt(r)).drawCells(cg,this);
				cg.dispose();
				g.dispose();
				g = getGraphics();

				if (fixedCols > 0 && hOffset != 0)
				{
					int split = firstColumnWidth();
					g.drawImage(rowImage,0,bottom,split,bottom+JCell.DEFHEIGHT,0,top,split ,top + JCell.DEFHEIGHT,null);
					g.drawImage(rowImage,split,bottom,split+width,bottom+JCell.DEFHEIGHT,split-hOffset,top,split+width -hOffset,top + JCell.DEFHEIGHT,null);
				}
				else
					g.drawImage(rowImage,0+hOffset,bottom,0+hOffset+width,bottom+JCell.DEFHEIGHT,0,top ,width,top + JCell.DEFHEIGHT,null);
			}
			else
			{
				g.setClip(hOffset,JCell.DEFHEIGHT * (r-topRow) + headerHeight(),width,JCell.DEFHEIGHT);
				((Row)rows.elementAt(r)).drawCells(g,this);
			}
		}
		g.dispose();
	}

 	public void paint(Graphics g)
	{
		if (!paintEnabled)
			return;
		if (!initialized)
			initialize();

		Dimension size = getSize();
		int width = getWidth();
		int bodyHeight = size.height - headerHeight();

		// The header is drawn once into headerImage and reused until it is set to null. With an
		// alternative layout, the image is at least as wide as the panel.
		if (layoutVersion != 0 && headerImage == null && width > 0)
		{
			if (altLayout != null)  // create different header
			{
				int imgWidth = size.width > width ? size.width : width;
				headerImage = createImage(imgWidth,headerHeight());
				Graphics hg = headerImage.getGraphics();
				hg.setClip(new Rectangle(0,0,imgWidth,headerHeight()));
				altLayout.draw(hg,g);
				hg.dispose();
			}
			else
			{
				headerImage = createImage(width,headerHeight());
				Graphics hg = headerImage.getGraphics();

				if (show_hrow)
				{
					hg.setClip(0,0,width,headerRow.height);
					headerRow.drawCells(hg,this);
				}
				if (hasInputRow)
				{
					hg.setClip(0,show_hrow?headerRow.height:0,width,inputRow.height);
					inputRow.drawCells(hg,this);
					hg.setClip(0,show_hrow?headerRow.height:0,width,inputRow.height + inputRowGap);
					hg.setColor(props.headerBgColor);
					// Fills the input-row gap strip, starting one pixel above the input row's
					// bottom and running inputRowGap + 1 pixels high.
					hg.fill3DRect(0,(show_hrow?headerRow.height:0)+inputRow.height -1, width, inputRowGap + 1,true);
				}
				hg.dispose();
			}
		}

		if (bodyHeight <= 0 || width <= 0)
			return;

		if (rowImage == null)
		{
			// rowImage holds only the body. Its y 0 is the top of row topRow, and it is rebuilt
			// whenever it has been set to null.
			rowImage = createImage(width,bodyHeight);
			Graphics rg = rowImage.getGraphics();

			rg.setColor(props.bgColor);
			rg.fillRect(0,0,width,bodyHeight);

			// paint only visible rows
			int r;
			// The row count comes from the full panel height, so some rows past the visible body
			// are painted as well.
			int visibleRows = size.height / JCell.DEFHEIGHT + 1;

			for(r=topRow;r<rows.size() &&  (r-topRow) <= visibleRows ;r++)
			{
				rg.setClip(0,JCell.DEFHEIGHT * (r-topRow),width,JCell.DEFHEIGHT);
				((Row)rows.elementAt(r)).drawCells(rg,this);
			}
			rg.dispose();
		}

		// Fills the header line to the right of the last column, either with the header painter or
		// with the background color.
		if (altLayout == null && show_hrow && size.width > (width + hOffset))
		{
            if (fillHeaderSpace)
            {
                Rectangle clipBounds = g.getClipBounds();
                g.setClip(width + hOffset,0,size.width - (width + hOffset), headerRow.height);
                headerPainter.draw(g,this);
                g.setClip(clipBounds);
            }
            else
            {
                g.setColor(props.bgColor);
                g.fillRect(width + hOffset,0,size.width - (width + hOffset), headerRow.height);
            }
		}

		if (size.width > (width + hOffset))
		{
			g.setColor(props.bgColor);
			g.fillRect(width + hOffset,altLayout == null?headerRow.height:headerHeight(),size.width - (width + hOffset),bodyHeight + headerHeight());
		}
		if (layoutVersion != 0 && headerImage != null)
		{
			// With fixed columns and a scrolled view, the strip left of split is drawn without
			// hOffset, so it stays in place while the rest scrolls.
			if (fixedCols > 0 && hOffset != 0)
			{
				int split = firstColumnWidth();
				g.setClip(0,0,split,headerHeight());
				g.drawImage(headerImage,0,0,this);

				g.setClip(split,0,size.width - split,headerHeight());
				g.drawImage(headerImage,0+hOffset,0,this);
			}
			else
			{
				g.setClip(0,0,size.width,headerHeight());
				g.drawImage(headerImage,0+hOffset,0,this);
			}
		}

		if (rowImage != null)
		{
			// Same split as for the header. The unshifted strip is drawn last, over the shifted
			// copy.
			if (fixedCols > 0 && hOffset != 0)
			{
				int split = firstColumnWidth();
				g.setClip(split,headerHeight(),size.width - split, size.height);
				g.drawImage(rowImage,0+hOffset,headerHeight(),this);

				g.setClip(0,headerHeight(),split, size.height);
				g.drawImage(rowImage,0,headerHeight(),this);
			}
			else
			{ g.setClip(0,headerHeight(),size.width, size.height);
				g.drawImage(rowImage,0+hOffset,headerHeight(),this);
			}
		}
	}

	int firstColumnWidth()
	{
		return colWidths[0];
	}

	public void invalidateAll()
	{
		headerImage = null;
		rowImage = null;
		repaint();
	}

	void selectRow(Row row)
	{
		setRowSelected(row,false);
	}

	void setRowSelected(Row row, boolean multi)
	{
		if (row == null) // bug in user's code
			return;
		String id = row.name;
		// The clicked row becomes the anchor for shift-arrow extension.
		rowOffset = 0;

		// A ctrl-click on the selected row in single-selection mode unselects it.
		if (row.selected && multi && !multiselect) // selected row clicked again
		{
			row.setSelected(false);
			selectedRow = null;
			return;
		}
		// An already selected row produces no event when selection is single, or on a plain click
		// while fewer than two rows are selected.
		if (row.selected && (!multiselect || !multi && selectedIds.size() < 2))
			return;

		// Listeners run before the state changes, so during the callback selectedRow is still the
		// previous row.
		fireRowSelected(id,multi);
		if (multiselect && multi)
		{
			if (selectedIds.containsKey(id))
			{
				selectedIds.remove(id);
				if (selectedRow != null && selectedRow.name.equals(id))
					selectedRow = null;
				row.setSelected(false);
				return;
			}
			else
			{
				selectedIds.put(id,"");
				selectedRow = row;
				row.setSelected(true);
				return;
			}
		}

		else if (!multiselect)
		{
			if (selectedRow != null)
				selectedRow.setSelected(false);
		}
		else // multiselect, but not multi
		{
			if (!selectedIds.isEmpty())
			{
				Enumeration keys = selectedIds.keys();
				while(keys.hasMoreElements())
				{
					Row other = findRow((String)keys.nextElement());
					if (other != null)
						other.setSelected(false);
				}
				selectedIds.clear();
			}
		}
		if (multiselect)
			selectedIds.put(id,"");
		row.setSelected(true);
		selectedRow = row;
	}

	public void setSelectedRow(String id,boolean multi,boolean show)
	{
		int rowNumber = getRowNumber(id);
		if (rowNumber == -1)
		{
			return;
		}
		setRowSelected((Row)rows.elementAt(rowNumber),multi);
		if (show)
			showSelected(rowNumber);
	}

	/**
	 * Remove selection from all rows.
	 */
	public void deselect()
	{
		if (!multiselect)
		{
			if (selectedRow != null)
				selectedRow.setSelected(false);
		}
		else
		{
			if (!selectedIds.isEmpty())
			{
				Enumeration keys = selectedIds.keys();
				while(keys.hasMoreElements())
				{
					Row other = findRow((String)keys.nextElement());
					if (other != null)
						other.setSelected(false);
				}
				selectedIds.clear();
			}
		}
		selectedRow = null;
	}

	public int[] getColWidths()
	{
		return colWidths;
	}

	public void setColWidth(int col, int width)
	{
		if (!is_colresizable || col < 0 || col >= headerRow.cells.size())
			return;
		colWidths[col] = width;
		updateHScrollBar();
		invalidateAll();
	}

	Row findRow(String id)
	{
		if ("header_row".equals(id))
			return headerRow;
		if (hasInputRow && inputRow.name.equals(id))
			return inputRow;
		for (int k=0;k<rows.size();k++)
		{
			Row row = (Row)rows.elementAt(k);
			if (row.name.equals(id))
				return row;
		}
		return null;
	}

	/**
	 * Row number by row Id. It is not recommended way to hand row.
	 */
	public int getRowNumber(String id)
	{
		for (int k=0;k<rows.size();k++)
		{
			Row row = (Row)rows.elementAt(k);
			if (row.name.equals(id))
				return k;
		}
		return -1;
	}

	int indexOfRow(Row row)
	{
		for (int k=0;k<rows.size();k++)
		{
			Row r = (Row)rows.elementAt(k);
			if (row == r)
				return k;
		}
		return -1;
	}

	public String getRowId(int index)
	{
		if (rows == null || index >= rows.size())
			return null;
		Row row = (Row) rows.elementAt(index);
		return row.name;
	}

	public void setColumnNumeric(int col, boolean isNumeric)
	{
		columns[col].numeric = isNumeric;
	}

	public void turnEditOff()
	{
		comboText = "";
		// A listener handling event 2 may call turnEditOff again, and the flag makes that nested
		// call return. comboText is cleared even then.
		if (turningEditOff)
			return;
		if (editingCell != null)
		{
			if (editingCell.isEditable())
			{
				turningEditOff = true;
				try
				{
					fireCellEdited(2,editingCell.row.name,editingCell.columnIndex);
				}
				finally
				{
					turningEditOff = false;
				}
			}
			editingCell.setEdit(false);
			editingCell = null;
			editField.setVisible(false);
			comboBox.setVisible(false);
			// Focus returns to the panel so arrow keys reach keyPressed again.
			requestFocus();
		}
	}

	/**
	 * Processes scrolling, it is called by java, you should not call it manually
	 */
	public void adjustmentValueChanged(AdjustmentEvent event)
	{
		// The edit components are children at fixed bounds and do not scroll with the content, so
		// editing is closed first.
		if (is_editable)
			turnEditOff();
		if (event.getAdjustable() == vScroll)
		{
			vScroll.setValue(event.getValue());
			// topRow moves by the same delta as the bar, so it equals the bar value as long as
			// both are reset together.
			topRow += (event.getValue() - lastVScroll);
			rowImage = null;
			repaint();
			lastVScroll = event.getValue();
			return;
		}
		else
		{
			hScroll.setValue(event.getValue());
			hOffset += (lastHScroll - event.getValue());
			// hOffset is the negated scroll value, because lastHScroll tracks the bar. Moving the
			// bar from 0 to 120 gives hOffset -120, and drawing at x + hOffset shifts content
			// left.
			repaint();
			lastHScroll = event.getValue();
		}
	}

	void updateVScrollBar()
	{
		Dimension size = getSize();
		// A panel that has not been sized yet has visible <= 0, and the bar is left untouched.
		int visible  = (size.height - headerHeight() - (hScroll.isVisible() ? scrollbarSize : 0)) / JCell.DEFHEIGHT;
		if (visible <= 0)
			return;
		if (JCell.DEFHEIGHT * (rows.size()) + headerHeight() > size.height - (hScroll.isVisible() ? scrollbarSize : 0))
		{
			// AWT limits the bar value to rows.size() - visible, so topRow cannot scroll past the
			// last full page.
			vScroll.setValues(vScroll.getValue(),visible,0,rows.size());
			vScroll.setVisible(true);
			int barHeight = size.height - headerHeight() * 0;
			int bottomGap = (hScroll.isVisible() ? scrollbarSize : 0);
			// The bar starts at y 0, so it spans the header as well, and it stops above the
			// horizontal bar when that bar is shown.
			vScroll.setBounds(size.width - scrollbarSize,headerHeight() * 0, scrollbarSize, barHeight - bottomGap);
			validate();
		}
		else
		{
			vScroll.setVisible(false);
			vScroll.setValue(0);
			lastVScroll = 0;
			topRow = 0;
			validate();
		}
	}

	void updateHScrollBar()
	{
		Dimension size = getSize();
		int width = size.width;
		if (width <= 0)
			return;
		int totalWidth = getWidth();
		if (totalWidth > width)
		{
			// The maximum includes the vertical bar's width, so the last column can scroll out
			// from under that bar.
			hScroll.setValues(hScroll.getValue(),width,0,totalWidth + (vScroll.isVisible() ? scrollbarSize : 0));
			hScroll.setVisible(true);
			hScroll.setBounds(0,size.height-scrollbarSize,size.width,scrollbarSize);
			vScroll.setSize(scrollbarSize,size.height - headerHeight() * 0 - scrollbarSize);
			validate();
		}
		else
		{
			hScroll.setVisible(false);
			hScroll.setValue(0);
			lastHScroll = 0;
			hOffset = 0;
			vScroll.setSize(scrollbarSize,size.height - headerHeight() * 0);
			validate();
		}
	}

	int getHOffset()
	{
		return hOffset;
	}

	/**
	 * Sort rows by numeric, text or date column. If reverseSort is true, sort from smaller values to bigger,
	 * otherwise from bigger to smaller.
	 */
	public void sortRowsBy(int col,boolean reverseSort)
	{
		Vector snapshot = (Vector)rows.clone();
		int size = snapshot.size(); // sort only this number of rows
		// take a snapshot of rows in thread-safe way

		if (size < 2)
			return;
		int[] order = new int[size];
		for (int k=0;k<order.length;k++)
		{	order[k] = k;
		}
		if (!columns[col].numeric) // not numeric sort
		{
			if (columns[col].date) // date sort
			{
				double[] times = new double[size];
				DateFormat format = (columns[col].locale == null) ? new java.text.SimpleDateFormat(columns[col].format) :
										new java.text.SimpleDateFormat(columns[col].format, columns[col].locale);
				for (int k=0;k<times.length;k++)
				{
					try
					{
						times[k] = format.parse(((JCell)((Row) snapshot.elementAt(k)).cells.elementAt(col)).getValue()).getTime();
					}
					catch (Exception ex)
					{
						// Any failure, including text the pattern cannot parse or a missing value,
						// gives 0, the epoch. Such rows sort together with that instant.
						times[k] = 0.0;
					}
				}
				sortIndexesByValues(order,times,reverseSort);
			}
			else // text sort
			{
				String[] texts = new String[size];
				for (int k=0;k<texts.length;k++)
					texts[k] = ((JCell)((Row) snapshot.elementAt(k)).cells.elementAt(col)).getValue();
				sortIndexesByStrings(order,texts,reverseSort);
			}
		}
		else
		{
			double[] values = new double[size];
			if (columns[col].format != null)
			{
				java.text.NumberFormat format = (columns[col].locale == null) ? new java.text.DecimalFormat(columns[col].format) :
										new java.text.DecimalFormat(columns[col].format, new java.text.DecimalFormatSymbols(columns[col].locale));
				for (int k=0;k<values.length;k++)
				{
					try
					{
						// DecimalFormat.parse reads from the start of the text and may stop before
						// its end. Text that does not start with a number gives 0.
						values[k] = format.parse(((JCell)((Row) snapshot.elementAt(k)).cells.elementAt(col)).getValue()).doubleValue();
					}
					catch (Exception ex)
					{
						values[k] = 0.0;
					}
				}
			}
			else
			{
				for (int k=0;k<values.length;k++)
				{
					try
					{
						// Without a pattern, values must be Java number literals. Text such as
						// "12,5" fails and sorts as 0.
						values[k] = Double.valueOf(((JCell)((Row) snapshot.elementAt(k)).cells.elementAt(col)).getValue()).doubleValue();
					}
					catch (Exception ex)
					{
						values[k] = 0.0;
					}
				}
			}
			sortIndexesByValues(order,values,reverseSort);
		}
		// update vector of rows
		for (int k=0;k<size;k++)
		{
			rows.setElementAt(snapshot.elementAt(order[k]),k);
		}
		Object unusedObj = null;

		for (int k=0;k<sortedCols.size();k++)
		{
			int sortedCol = ((Integer)sortedCols.elementAt(k)).intValue();
			((HeaderCell)headerRow.cells.elementAt(sortedCol)).sortable = false;
		}
		sortedCols.removeAllElements();
		// After a plain sort, col is the only sort key and only its header keeps the sorted mark.
		sortedCols.addElement(new Integer(col));
		((HeaderCell)headerRow.cells.elementAt(col)).sortable = true;
		((HeaderCell)headerRow.cells.elementAt(col)).ascending = reverseSort; // read by toggleSort
		invalidateAll();
	}

	void toggleSort(int col)
	{
		// A sort by a new column starts ascending, because reverse true means ascending. Repeating
		// it on the column that was sorted last flips the direction.
		boolean reverse = true;
		if (sortedCols.size() > 0) // some sort already was made
		{
			int lastCol = ((Integer)sortedCols.elementAt(sortedCols.size() - 1)).intValue();
			if (lastCol == col)
			{
				reverse = !((HeaderCell)headerRow.cells.elementAt(lastCol)).ascending;
			}
		}
		sortByColumn(col, reverse);
	}

	void sortByColumn(int col, boolean reverseSort)
	{	if (rows.size() < 2)
			return;
 		// rows with equal values in already sorted columns form groups, and only rows inside each group are sorted
		int lastPos = 0; // start of the current group
		for(int k=0;k<sortedCols.size();k++)
		{
			// If col is already a sort key, it and every key after it are dropped. Re-sorting by
			// col then makes it the last key again.
			if (((Integer)sortedCols.elementAt(k)).intValue() == col) // column already used in sorting -- drop it and all columns after it
			{
				for (int h=k+1;h<sortedCols.size();h++)
				{
					int int2 = ((Integer)sortedCols.elementAt(h)).intValue();
					((HeaderCell)headerRow.cells.elementAt(int2)).sortable = false;
				}
				sortedCols.setSize(k);
			}
		}
		if (sortedCols.size() == 0) // no previous sorts
		{
			sortRowsBy(col,reverseSort);
			return;
		}
		// Rows that agree in every earlier sort column form a run, and only runs of two or more
		// rows are sorted by col. This keeps the earlier order, but only if the rows are already
		// ordered by those earlier columns.
		String[] prevValues = ((Row)rows.elementAt(0)).getValues(); // values of previous row
		for (int k=1;k<rows.size();k++)
		{
			String[] curValues = ((Row)rows.elementAt(k)).getValues();
			boolean same = true;
			for (int j=0;j<sortedCols.size();j++) // check values in sorted columns
			{
				int sc = ((Integer)sortedCols.elementAt(j)).intValue(); // number of sorted column
				same = same && ((prevValues[sc] == null && curValues[sc] == null) ||
						   	(prevValues[sc] != null && prevValues[sc].equals(curValues[sc])));
				if (!same)
					break;
			}
			if (!same)
			{
				if (k-1 != lastPos) // the group has more than one row, sort it now
					sortRange(lastPos,k-1,col,reverseSort);
				lastPos = k;
			}
			prevValues = curValues;
		}
		if (rows.size()-1 != lastPos) // sort the last group
			sortRange(lastPos,rows.size()-1,col,reverseSort);
		sortedCols.addElement(new Integer(col));
		HeaderCell header = (HeaderCell)headerRow.cells.elementAt(col);
		header.sortable = true;
		header.ascending = reverseSort;
	}

	void sortRange(int fromRow, int toRow, int col, boolean reverseSort)
	{
		Vector part = new Vector();
		for (int k=fromRow;k<=toRow;k++)
			part.addElement(rows.elementAt(k));
		sortVector(part,col,reverseSort);
		// return data back to main array
		for (int k=fromRow;k<=toRow;k++)
			rows.setElementAt(part.elementAt(k - fromRow),k);
	}

	void sortVector(Vector vector, int col, boolean reverseSort)
	{
		Vector snapshot = (Vector)vector.clone();
		int size = snapshot.size(); // sort only this number of rows
		// take a snapshot of rows in thread-safe way

		if (size < 2)
			return;
		int[] order = new int[size];
		for (int k=0;k<order.length;k++)
		{	order[k] = k;
		}
		if (!columns[col].numeric) // not numeric sort
		{
			if (columns[col].date) // date sort
			{
				double[] times = new double[size];
				DateFormat format = (columns[col].locale == null) ? new java.text.SimpleDateFormat(columns[col].format) :
										new java.text.SimpleDateFormat(columns[col].format, columns[col].locale);
				for (int k=0;k<times.length;k++)
				{
					try
					{
						times[k] = format.parse(((JCell)((Row) snapshot.elementAt(k)).cells.elementAt(col)).getValue()).getTime();
					}
					catch (Exception ex)
					{
						times[k] = 0.0;
					}
				}
				sortIndexesByValues(order,times,reverseSort);
			}
			else // text sort
			{
				String[] texts = new String[size];
				for (int k=0;k<texts.length;k++)
					texts[k] = ((JCell)((Row) snapshot.elementAt(k)).cells.elementAt(col)).getValue();
				sortIndexesByStrings(order,texts,reverseSort);
			}
		}
		else
		{
			double[] values = new double[size];
			if (columns[col].format != null)
			{
				java.text.NumberFormat format = (columns[col].locale == null) ? new java.text.DecimalFormat(columns[col].format) :
										new java.text.DecimalFormat(columns[col].format, new java.text.DecimalFormatSymbols(columns[col].locale));
				for (int k=0;k<values.length;k++)
				{
					try
					{
						values[k] = format.parse(((JCell)((Row) snapshot.elementAt(k)).cells.elementAt(col)).getValue()).doubleValue();
					}
					catch (Exception ex)
					{
						values[k] = 0.0;
					}
				}
			}
			else
			{
				for (int k=0;k<values.length;k++)
				{
					try
					{
						values[k] = Double.valueOf(((JCell)((Row) snapshot.elementAt(k)).cells.elementAt(col)).getValue()).doubleValue();
					}
					catch (Exception ex)
					{
						values[k] = 0.0;
					}
				}
			}
			sortIndexesByValues(order,values,reverseSort);
		}
		// update vector of rows
		for (int k=0;k<size;k++)
		{
			vector.setElementAt(snapshot.elementAt(order[k]),k);
		}
		Object unusedObj = null;
	}

	void sortIndexesByValues(int[] order, double[] values, boolean reverseSort)
	{
		quickSortDoubles(order,reverseSort,values,0,values.length-1);
	}

	void quickSortDoubles(int[] order, boolean reverseSort, double[] values, int lo, int hi)
	{
		int i=lo, j=hi;
		double pivot;

		if (hi > lo)
		{
			pivot = values[(lo+hi)/2];
			while(i <=j )
			{
				if (reverseSort)
				{
					// reverseSort true gives ascending order and false gives descending. values is
					// permuted together with order, so afterwards order[k] is the snapshot index
					// of the k-th row. The partitioning is not stable, so rows with equal values
					// can change their relative order.
					while ((i < hi) && (values[i] < pivot))
						i++;
				}
				else
				{
					while ((i < hi) && (values[i] > pivot))
						i++;
				}
				if (reverseSort)
				{
					while ((j > lo) && (values[j] > pivot))
						j--;
				}
				else
				{
					while ((j > lo) && (values[j] < pivot))
						j--;
				}

				if (i <= j)
				{
						double tmpVal = values[i];
						values[i] = values[j];
						values[j] = tmpVal;

						int tmpIdx = order[i];
						order[i] = order[j];
						order[j] = tmpIdx;
						i++;
						j--;
				}
			}

			if (lo < j)
				quickSortDoubles(order,reverseSort,values,lo, j);
			if (i < hi)
				quickSortDoubles(order,reverseSort,values,i,hi);
		}
	}

	void sortIndexesByStrings(int[] order, String[] texts, boolean reverseSort)
	{
		quickSortStrings(order,reverseSort,texts,0,texts.length-1);
	}

	void quickSortStrings(int[] order, boolean reverseSort, String[] texts, int lo, int hi)
	{
		int i=lo, j=hi;
		String pivot;

		if (hi > lo)
		{
			pivot = texts[(lo+hi)/2];
			while(i <=j )
			{
				if (reverseSort)
				{
					// compareTo is case-sensitive and compares UTF-16 code units, so in ascending
					// order "Z" comes before "a".
					while ((i < hi) && (texts[i].compareTo(pivot) < 0))
						i++;
				}
				else
				{
					while ((i < hi) && (texts[i].compareTo(pivot) > 0))
						i++;
				}
				if (reverseSort)
				{
					while ((j > lo) && (texts[j].compareTo(pivot) > 0))
						j--;
				}
				else
				{
					while ((j > lo) && (texts[j].compareTo(pivot) < 0))
						j--;
				}

				if (i <= j)
				{
						String tmpText = texts[i];
						texts[i] = texts[j];
						texts[j] = tmpText;

						int tmpIdx = order[i];
						order[i] = order[j];
						order[j] = tmpIdx;
						i++;
						j--;
				}
			}

			if (lo < j)
				quickSortStrings(order,reverseSort,texts,lo, j);
			if (i < hi)
				quickSortStrings(order,reverseSort,texts,i,hi);
		}
	}

	// returns row, which is under y specified coordinate
	Row rowAtY(int y)
	{
		try
		{
			// A y outside the row list makes elementAt throw, which gives null.
			return (Row)rows.elementAt((y-headerHeight())/JCell.DEFHEIGHT + topRow);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public int getColumnAt(int x)
	{
		int left = 0;
		for (int k=0; k<headerRow.cells.size();k++)
		{	int col = visualToCol[k]; // we work with visual columns on screen
			int extra = (k < fixedCols) ? 0 : hOffset; // all fixed columns do not depend on horizontal scroll
			// Within 2 pixels of a border no column is returned, leaving that band to resizing.
			// The result is a logical column index.
			if (x > left + 2 + extra && x < left + colWidths[col] - 2 + extra)
				return col;
			left += colWidths[col];
		}
		return -1;
	}

	public void mousePressed(MouseEvent event)
	{
		Row row = rowAtY(event.getY());
		// column under mouse
		int columnAt = getColumnAt(event.getX());

		if (event.getY() < headerHeight())
		{
			if (hasInputRow && event.getY() > (show_hrow ? (altLayout != null ? headerHeight() : headerRow.height) : 0)) // we are on input row
			{
				if (columnAt > -1)
				{
					deselect();
					turnEditOff();
					JCell cell = (JCell) inputRow.cells.elementAt(columnAt);
					cell.comboFilled = false; // we cannot use fillCombobox, otherwise select item is selected incorrectly
					cell.fillCombo();
					Object accepted = fireCellEdited(0,cell.row.name,cell.columnIndex);

					if (!(accepted instanceof Boolean) || ((Boolean)accepted).booleanValue()) // grid listeners allow to edit, or listeners did not processed event
					{
						editingCell = cell;
						editingCell.setEdit(true);
					}
				}
				return;
			}
			dragX = event.getX();
			if (columnAt < 0) // not pressed on header
			{
				return;
			}
			else if (altLayout != null && event.getY() < headerHeight() - headerRow.height)  // pressed on second line of alt layout (it is input row usually)
			{
				return;
			}

			HeaderCell header = (HeaderCell)headerRow.cells.elementAt(columnAt);
			header.pressed = true;
			headerImage = null; // cause header to repaint
			repaint(0,0,getSize().width,headerHeight());
			pressedHeader = header;
			draggedCol = columnAt;
			if (is_coldraggable)
				headerRow.setColumn(draggedCol,event.getX()); // set pointer for dragging horizontal position
			// count real dragged column, taken into account all visuals
			dragX = 0;
			for(int k=0;k<columnAt;k++)
				dragX += colWidths[visualToCol[k]];
			return;
		}
		else if (event.getY() > headerHeight() && event.getY() < (JCell.DEFHEIGHT  * (rows.size() - topRow) + headerHeight())) // pressed on rows area
		{
			if (hasInputRow)
				turnEditOff(); // we must turn off combobox editor in input row, if they were painted
			// A right click shows the menu without changing selection or editing.
			if ((event.getModifiers() & MouseEvent.BUTTON3_MASK) != 0)
			{
				showMenu(event.getX(),event.getY());
				return;
			}

			if (event.getY() > headerHeight() && event.getY() < (JCell.DEFHEIGHT * (rows.size()) + headerHeight()))
			{
				// check if he clicked on checkbox image or on other links
				Point local = toCellPoint(event.getPoint());
				// A click inside a checkbox in an editable cell toggles it and reports event 1
				// without selecting the row.
				if (is_editable && columnAt > -1 && ((JCell)row.cells.elementAt(columnAt)).isEditable() &&
					((JCell)row.cells.elementAt(columnAt)).hitCheckbox(local))
				{
					row.repaintGrid();
					fireCellEdited(1,row.name,columnAt);
					return;
				}
			}
			// An editor opens only when an editable cell of the already selected row is clicked
			// again, so the first click only selects.
			if (is_editable && (row != selectedRow || columnAt <= -1 || (editingCell != (JCell)row.cells.elementAt(columnAt))))
			{
				turnEditOff(); // we must turn off combobox editor in input row, if they were painted
				if (is_editable && row == selectedRow && columnAt > -1 && ((JCell)row.cells.elementAt(columnAt)).isEditable() &&
					!((JCell)row.cells.elementAt(columnAt)).isCheckbox())
				{
					JCell cell = (JCell)row.cells.elementAt(columnAt);
					cell.comboFilled = false; // we cannot use fillCombobox, otherwise select item is selected incorrectly
					cell.fillCombo();
					Object accepted = fireCellEdited(0,cell.row.name,cell.columnIndex);
					if (!(accepted instanceof Boolean) || ((Boolean)accepted).booleanValue()) // grid listeners allow to edit, or listeners did not processed event
					{
						editingCell = cell;
						editingCell.setEdit(true);
					}
				}
			}

			JCell cell = (columnAt<0) ? null : (JCell)row.cells.elementAt(columnAt);
			if (cell != null && cell.link != null) // process links in cells
			{
				fireRowLinkClicked(cell.link);
			}
			if (may_select_row)
			{
				int modifiers = event.getModifiers();
				boolean multi = ((modifiers & MouseEvent.SHIFT_MASK) == MouseEvent.SHIFT_MASK);
				// Shift extends from the current selectedRow, and ctrl toggles a single row.
				if (multiselect && multi && selectedRow != null)
					extendSelection(row);
				else setRowSelected(row,(modifiers & MouseEvent.CTRL_MASK) == MouseEvent.CTRL_MASK);
			}
			notifyRowClicked(row,columnAt);
			return;
		}
		else if (is_editable) // clicked on other place than table
			turnEditOff();
	}

	void extendSelection(Row row)
	{
		// repaintRow returns early while paintEnabled is false, so the body is rebuilt once in
		// finally instead of row by row.
		paintEnabled = false;
		try
		{
			if (!selectedIds.isEmpty())
			{ // remove old selected objects
				Enumeration keys = selectedIds.keys();
				while(keys.hasMoreElements())
				{
					Row other = findRow((String)keys.nextElement());
					if (other != null && other != selectedRow)
						other.setSelected(false);
				}
				selectedIds.clear();
				selectedIds.put(selectedRow.name,"");
			}

			int first = indexOfRow(selectedRow);
			int last = indexOfRow(row);
			// Example with the anchor at index 5: clicking row 8 selects 6..8, and clicking row 2
			// selects 2..4. The anchor stays selected and remains selectedRow.
			if (first == last)
			{ } // the selected row is clicked
			else
			{
				if (last > first)
					first++;
				else
				{
					int tmp = last;
					last = first - 1;
					first = tmp;
				}

				for (int k=first;k<=last;k++)
				{
					Row r = (Row) rows.elementAt(k);
					r.setSelected(true);
					selectedIds.put(r.name,"");
				}
			}
		}
		finally
		{
			paintEnabled = true;
			rowImage = null; // everything was changed
			repaint();
		}
	}

	void sortByHeader(int col,boolean isMouseSort)
	{
		HeaderCell header = (HeaderCell)headerRow.cells.elementAt(col);
		if (sortedHeader != null)
		{
			sortedHeader.sortable = false;
			if (isMouseSort)
			{
				// Clicking the header that is already sorted flips its direction. Any other header
				// starts ascending.
				sortReverse = !sortedHeader.ascending;
			}
			sortedHeader.ascending = false;
		}
		if (sortedHeader != header)
			if (isMouseSort)
				sortReverse = true;
		sortedHeader = header;
		sortedHeader.sortable = true;
		sortedHeader.ascending = sortReverse;
		sortRowsBy(sortedHeader.columnIndex,sortedHeader.ascending);
	}

	public void mouseReleased(MouseEvent event)
	{
		if (show_hrow && pressedHeader != null)
		{
			// Sorting happens only when no header drag took place, the column is sortable, and the
			// button is released over the header that was pressed.
			if (is_sortable && !headerRow.dragging) // sort table
			{
				int columnAt = getColumnAt(event.getX());
				if (columnAt >= 0) // released outside the columns: no sort, but the header is still released below
				{
					HeaderCell header = (HeaderCell)headerRow.cells.elementAt(columnAt);
					// if no drag, and pressed and released in the same header
					if (columns[columnAt].sortable && pressedHeader == header)
					{
						if ((event.getModifiers() & MouseEvent.CTRL_MASK) == MouseEvent.CTRL_MASK)
							toggleSort(columnAt);
						else sortByHeader(columnAt,true);
					}
				}
			}
			if (is_coldraggable)
				headerRow.endDrag(event.getX()); // set final position of dragged header
			pressedHeader.pressed = false;
			headerImage = null; //repaint header
			rowImage = null; // repaint table area
			repaint();
			pressedHeader = null;
		}
	}

	/**
	 * Check if coordinates correspond to draggable border between columns and change mouse pointer
	 * if it is true.
	 */
	public void mouseMoved(MouseEvent event)
	{
		boolean runPointerChange = false;
		Cursor predefinedCursor = null;

		if (show_hrow && (altLayout == null ? event.getY() < headerRow.height :
							(event.getY() < headerHeight() && event.getY() > headerHeight() - headerRow.height)))  // we are on header row
		{
			int left = 0;
			boolean onBorder = false;
			int x = event.getX();
			if (is_colresizable) {
				for (int k=0;k<headerRow.cells.size();k++)
				{
					int col = visualToCol[k];
					left += colWidths[col];
					int extra = (k < fixedCols) ? 0 : hOffset;
					// The band is 2 pixels on either side of each column's right border, and the
					// last matching border wins.
					if (x >= left - 2 + extra && x <= left + 2 + extra)
					{
						onBorder = true;
						resizingCol = true;
						resizeCol = col;
					}
				}
			}
			predefinedCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
			runPointerChange = resizingCol = onBorder;
		}
		else
		{
			Row row = rowAtY(event.getY());

			String link = "";
			JCell cell = null;

			int x = event.getX();
			int left = 0;

			if (row != null)
			{	for (int k=0;k< headerRow.cells.size();k++)
				{
					int col = visualToCol[k];
					int extra = (k < fixedCols) ? 0 : hOffset;
					if (x > left + 2 + extra && x < left + colWidths[col] - 2 + extra)
					{
						cell = (JCell)row.cells.elementAt(col);
						break;
					}
					left += colWidths[col];
				}
			}
			if (cell != null && cell.link != null)
			{
				link = cell.link;
				runPointerChange = true;
				predefinedCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			}
		}
		if (runPointerChange)
			setCursor(predefinedCursor);
		else // set default
		{
			setCursor(Cursor.getPredefinedCursor(cursorType));
			resizingCol = false;
		}
	}

	public void mouseDragged(MouseEvent event)
	{
		if (!show_hrow)
			return;
		if (resizingCol)
		{
			Dimension size = getSize();
			int delta = dragX - event.getX();
			dragX = event.getX();
			if (dragX > size.width) // mouse was moved out of drag area to right
				delta = 0;
			// delta is measured from the last drag position, and drags past the panel's right edge
			// are ignored. Columns never shrink to 10 pixels or less.
			int newWidth = colWidths[resizeCol] - delta;
			if (newWidth <= 10)
				return;
			colWidths[resizeCol] = newWidth;
			rowImage = null;
			headerImage = null;
			updateHScrollBar();
			repaint(altLayout == null ? dragX-colWidths[resizeCol] -2 : 0,0,size.width,size.height);
		}
		else if (is_coldraggable && pressedHeader != null)
		{
			headerRow.dragging = true;
			headerRow.setDragX(event.getX());
			headerImage = null;
			repaint(0,0,getSize().width,headerHeight());
		}
	}

	public void mouseClicked(MouseEvent event)
	{
		if (event.getClickCount() == 2)
		{
			if (show_hrow && resizingCol)
			{
				// find width of maximum text and set column to it
				colWidths[resizeCol] = ((JCell)headerRow.cells.elementAt(resizeCol)).getPreferredWidth();
				for (int k=0;k<rows.size();k++)
				{
					int preferred = ((JCell)((Row)rows.elementAt(k)).cells.elementAt(resizeCol)).getPreferredWidth();
					if (preferred > colWidths[resizeCol])
						colWidths[resizeCol] = preferred;
				}
				updateHScrollBar();
				headerImage = null;
				rowImage = null;
				repaint();
			}
			else // user double clicked on any cell
			{
				if (event.getY() > headerHeight() && event.getY() < (JCell.DEFHEIGHT * (rows.size()) + headerHeight()))
				{
					Row row = rowAtY(event.getY());
					int columnAt = getColumnAt(event.getX());
					if (row != null)
					{
						fireRowDoubleClicked(row.name,columnAt);
					}
				}
			}
		}
	}

	public void mouseEntered(MouseEvent event){}

	public void mouseExited(MouseEvent event)
	{
	}

	void notifyRowClicked(Row row, int col)
	{
		if (row == null)
			return;
		fireRowClicked(row.key,col);
	}

	public boolean imageUpdate(Image img, int infoflags,int x, int y, int width, int height)
	{
		// Images arrive asynchronously, so every buffer is dropped once an image is complete.
		// Returning true keeps updates coming.
		if ((infoflags & ImageObserver.ALLBITS) != 0)
		{
			invalidateAll();
		}
		return true;
	}

	/**
	 * Calculate width of columns based on content it contains.
	 */
	public void stretchColumnWidths()
	{
		for (int k=0;k<colWidths.length;k++)
		{
			colWidths[k] = ((JCell)headerRow.cells.elementAt(k)).getPreferredWidth();
			for (int j=0;j<rows.size();j++)
			{
				int preferred = ((JCell)((Row)rows.elementAt(j)).cells.elementAt(k)).getPreferredWidth();
				if (preferred > colWidths[k])
					colWidths[k] = preferred;
			}
		}
		updateHScrollBar();
		headerImage = null;
		rowImage = null;
		repaint();
	}

	/**
	 * Return number of rows in grid.
	 */
	public int getRowsNum()
	{
		return rows.size();
	}

	/**
	 * Returns the Id of selected row, if only single select is used.
	 */
	public String getSelectedId()
 	{
 		String id = "";
 		if (selectedRow != null)
 		{	id = selectedRow.name;
 		}
 		return id;
 	}

	/**
	 * Get action associated with row.
	 */
	public String getAction(String id)
	{
		return findRow(id).getKey();
	}

	/**
	 * Associate action and row.
	 */
	void setRowAction(String id,String action)
	{
		findRow(id).setKey(action);
	}

 	public JCell cells(String id, int col)
 	{
 		return (JCell)findRow(id).cells.elementAt(col);
 	}

	public JCell cells2(int rowIndex, int col)
 	{
		if (rowIndex >= rows.size())
			return null;
 		return (JCell)((Row)rows.elementAt(rowIndex)).cells.elementAt(col);
 	}

	void deselectRow(Row row)
	{
		if (row == null)
			return;
		if (!multiselect)
		{
			row.setSelected(false);
			if (selectedRow == row)
			{
				selectedRow = null;
			}
		}
		else if (selectedIds.remove(row.name) != null)
		{	row.setSelected(false);
			if (selectedRow != null && selectedRow == row)
			{
				// Hashtable order is not specified, so selectedRow falls to an arbitrary remaining
				// selected row.
				selectedRow = selectedIds.isEmpty() ? null : findRow((String)selectedIds.keys().nextElement());
			}
		}
	}

	void removeRowInternal(Row row)
	{
		if (row == null)
			return;
		deselectRow(row);
		rows.removeElement(row);
		invalidateAll();
	}

	/**
	 * Removes row with the Id specified.
	 */
	public void deleteRow(String id)
	{
		removeRowInternal(findRow(id));
	}

	/**
	 * Removes selected row.
	 */
	public void deleteSelectedItem()
	{
		removeRowInternal(selectedRow);
	}

	public boolean isItemExists(String id)
	{
		return findRow(id) != null;
	}

	/**
	 * Returns list of Ids of all rows, separated by delimiter.
	 */
	public String getAllItemIds(String delimiter)
	{
      	String ids = "";
	     for (int k=0;k<rows.size();k++)
	     {
			if (k != 0)
				ids += delimiter;
	     	ids += ((Row)rows.elementAt(k)).name;
	     }
      	return ids;
	}

	public String getSelectedItemIds(String del)
	{
		String ids = "";
		if (!selectedIds.isEmpty())
		{
			int k=0;
			Enumeration keys = selectedIds.keys();
			while(keys.hasMoreElements())
			{
                if ((k++)!=0)
                    ids += del;
                ids += keys.nextElement();
			}
		}
		else ids = getSelectedId();
		return ids;
	}

	/** Makes row bold ***/
	public void setRowTextBold(String id)
	{
		Row row = findRow(id);
		if (row == null)
			return;
		row.setBold();
		rowImage = null; // cause it to get repaint
		repaint();
	}

	/** Makes row normal (not bold) ***/
	public void setRowTextNormal(String id)
	{
		Row row = findRow(id);
		if (row == null)
			return;
		row.setPlain();
		rowImage = null; // cause it to get repaint
		repaint();
	}

	public void setInitWidthsPerc(String[] perc)
	{
		if (perc == null || perc.length == 0)
			return;
		percentWidths = new int[perc.length];
		for (int k=0;k<perc.length;k++)
		{
			try
			{
				String token = perc[k];
				// The "%" suffix is optional: "25%" gives 25, and anything unparsable gives 10.
				int pos = token.indexOf("%");
				if (pos > -1)
					token = token.substring(0,pos);
				percentWidths[k] = Integer.parseInt(token);
			}
			catch (Exception e)
			{
				percentWidths[k] = 10;
			}
		}
	}

	public void setInitWidths(String[] widths)
	{
		if (widths == null || widths.length == 0)
			return;
		// Only the first entry decides between percent and pixel widths. Unparsable pixel widths
		// become 30.
		if (widths[0] != null && widths[0].indexOf("%") > -1)
		{
			setInitWidthsPerc(widths);
			return;
		}
		fixedWidths = new int[widths.length];
		for (int k=0;k<widths.length;k++)
		{
			try
			{
				fixedWidths[k] = Integer.parseInt(widths[k]);
			}
			catch (Exception e)
			{
				fixedWidths[k] = 30;
			}
		}
	}

	public void setHorAligns(String[] aligns)
	{
		horAligns = aligns;
		for(int k=0;k<rows.size();k++)
		{
			((Row)rows.elementAt(k)).setHorAlign(horAligns);
		}
		rowImage = null;
		repaint();
	}

	public void setHeaderAligns(String[] aligns)
	{
		if (headerRow != null)
			headerRow.setHorAlign(aligns);
	}

	public void moveRowUp(String id)
	{
		// find row number
		int k=0;
		while (k < rows.size())
		{
			if (((Row)rows.elementAt(k)).name.equals(id))
				break;
            k++;
		}
		// An id that is not found leaves k equal to rows.size(), and the first row cannot move up.
		if (k > 0 && k < rows.size())
		{
			Object prev = rows.elementAt(k-1);
			rows.setElementAt(rows.elementAt(k),k-1);
			rows.setElementAt(prev,k);
		}
		rowImage = null;
		repaint();
	}

	public void moveRowDown(String id)
	{
		int k=0;
		while (k < rows.size())
		{
			if (((Row)rows.elementAt(k)).name.equals(id))
				break;
			k++;
		}
		// An id that is not found leaves k equal to rows.size(), and the last row cannot move
		// down.
		if (k < rows.size()-1)
		{
			Object next = rows.elementAt(k+1);
			rows.setElementAt(rows.elementAt(k),k+1);
			rows.setElementAt(next,k);
		}
		rowImage = null;
		repaint();
	}

	public void textValueChanged(TextEvent event)
	{
		// editField.setText below fires another text event, and this flag ignores it.
		if (textChanging)
			return;
		textChanging = true;
		try
		{
			if (editingCell == null)
				return;
			String text = editField.getText();
			int maxLen = columns[editingCell.columnIndex].maxLen;
			// A negative limit means no limit. Over-long input is replaced by the last accepted
			// text, cut to maxLen.
			if (maxLen >= 0 && text.length() > maxLen)
			{
				String previous = editingCell.value;
				if (previous != null && previous.length() > maxLen)
					previous = previous.substring(0,maxLen);
				editField.setText(previous);
				return;
			}
			editingCell.value = text;
			fireCellEdited(1,editingCell.row.name,editingCell.columnIndex);
		}
		finally
		{
			textChanging = false;
		}
	}

	void invalidateRowImage()
	{
		rowImage = null;
		repaint();
	}

	void invalidateHeaderImage()
	{
		headerImage = null;
		repaint();
	}

	void createPopupMenu()
	{
		popupMenu = new PopupMenu();
		popupMenu.addActionListener(this);
		add(popupMenu);
	}

	public void initMenu(String[] items)
	{
		if (popupMenu == null)
			createPopupMenu();
		// Old items are always removed, so a null array leaves the menu empty.
		popupMenu.removeAll();
		if (items != null)
		{
			for (int k=0;k<items.length;k++)
				popupMenu.add(items[k]);
		}
	}

	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == popupMenu)
		{
			fireMenuClicked(event.getActionCommand(),menuRowId,menuColumn);
		}
	}

	public void showMenu(int x, int y)
	{
		if (popupMenu == null || !menuEnabled)
			return;
		Row row = rowAtY(y);
		menuColumn = getColumnAt(x);
		// The row id is wrapped in single quotes, or the id is the literal text "null" when no row
		// is under the mouse.
		menuRowId = (row == null) ? "null" : "'"+row.name+"'";
		fireMenuInit(menuRowId,menuColumn);
		popupMenu.show(this,x,y);
	}

	public void keyTyped(KeyEvent event)
	{
	}

	public void keyReleased(KeyEvent event){}

	public void keyPressed(KeyEvent event)
	{
		int keyCode = event.getKeyCode();
		Object source = event.getSource();

		// if some listener rejected this event, it is not processed further
		Object accepted = fireKeyPressed(event);
		if (accepted instanceof Boolean && !((Boolean)accepted).booleanValue())
			return;

		if ((source == editField || source == comboBox) && keyCode == KeyEvent.VK_ESCAPE)
			turnEditOff();

		if (source == editField && keyCode == KeyEvent.VK_ENTER)
		{
			if (editingCell == null)
				return;
			// Painting is off while Enter is reported and the editor closes. setPaintEnabled(true)
			// then repaints everything once.
			setPaintEnabled(false);
			fireCellEdited(21,editingCell.row.name,editingCell.columnIndex);
			turnEditOff();
			setPaintEnabled(true);
		}

		if (source == comboBox && ((keyCode >= KeyEvent.VK_0 && keyCode <= KeyEvent.VK_Z) || keyCode == KeyEvent.VK_BACK_SPACE))
		{
			if (editingCell == null)
				return;
			if (keyCode == KeyEvent.VK_BACK_SPACE && comboText.length() > 0)
				comboText = comboText.substring(0,comboText.length() - 1);
			// Key codes for 0-9 and A-Z equal their uppercase characters, so casting builds an
			// uppercase prefix that is compared with the uppercased items. If no item matches,
			// comboText is unchanged and the key has no effect. After a backspace empties the
			// prefix, the first item matches.
			String tmp = comboText;
			if (keyCode != KeyEvent.VK_BACK_SPACE)
				tmp +=(char) keyCode;
			int itemCount = comboBox.getItemCount();
			for(int k=0;k<itemCount;k++)
			{
				if (comboBox.getItem(k).toUpperCase().startsWith(tmp))
				{
					comboBox.select(k);
					comboText = tmp;
					editingCell.applyComboValue(k);
					fireCellEdited(1,editingCell.row.name,editingCell.columnIndex);
					return;
				}
			}
		}

		if (source == comboBox && (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN))
		{
			if (editingCell == null)
				return;
			int k = comboBox.getSelectedIndex() + ((keyCode == KeyEvent.VK_UP) ? (-1) : (1));
			if (k>=0 && k<comboBox.getItemCount())
			{
				comboBox.select(k);
				comboText = comboBox.getItem(k).toUpperCase();
				editingCell.applyComboValue(k);
				fireCellEdited(1,editingCell.row.name,editingCell.columnIndex);
			}
		}

		if (keyCode == KeyEvent.VK_TAB)
			moveEditCell(!event.isShiftDown());
		else if (source == comboBox)
			event.consume();

		if (source == this && editingCell == null)
		{
			int modifiers = event.getModifiers();
			// Shift extends the selection only in multiselect mode.
			boolean multi = multiselect && ((modifiers & KeyEvent.SHIFT_MASK) == KeyEvent.SHIFT_MASK);
			switch (keyCode)
			{
			case KeyEvent.VK_UP:
				navigateUp(multi);
				break;

			case KeyEvent.VK_DOWN:
				navigateDown(multi);
				break;
			case KeyEvent.VK_LEFT:
				moveLeft();
				break;

			case KeyEvent.VK_RIGHT:
				moveRight();
				break;

			case KeyEvent.VK_HOME:
				goHome();
				break;

			case KeyEvent.VK_END:
				goEnd();
				break;

			case KeyEvent.VK_PAGE_UP:
				pageUp();
				break;

			case KeyEvent.VK_PAGE_DOWN:
				pageDown();
				break;
			case KeyEvent.VK_ADD:
				scrollColumns(true);
				break;
			case KeyEvent.VK_SUBTRACT:
				scrollColumns(false);
				break;
			}
		}
	}

	void navigateUp(boolean multi)
	{
		if (selectedRow == null)
			return;
		if (multi) // extend current selection
		{
			// rowOffset is how far the moving end of a keyboard selection lies from the anchor, so
			// this index is that moving end.
			int index = rows.indexOf(selectedRow) + rowOffset;
			if (index > 0)
			{
				index--;
				rowOffset--;
				extendSelection((Row)rows.elementAt(index));
				scrollUpTo(index);
			}
		}
		else
		{	int index = rows.indexOf(selectedRow);
			if (index > 0)
			{
				index--;
				Row row = (Row)rows.elementAt(index);
				selectRow(row);
				scrollUpTo(index);
				notifyRowClicked(row,-1);
			}
		}
	}

	void navigateDown(boolean multi)
	{
		if (selectedRow == null)
			return;
		if (multi) // extend current selection
		{
			int index = rows.indexOf(selectedRow) + rowOffset;
			if (index > -1 && index < rows.size() - 1)
			{
				index++;
				rowOffset++;
				extendSelection((Row)rows.elementAt(index));
				scrollToRow(index);
			}
		}
		else
		{
			int index = rows.indexOf(selectedRow);
			if (index > -1 && index < rows.size() - 1)
			{
				index++;
				Row row = (Row)rows.elementAt(index);
				selectRow(row);
				scrollToRow(index);
				notifyRowClicked(row,-1);
			}
		}
	}

	void scrollToRow(int index)
	{
		// Example: topRow 10, visibleRowCount 15, index 27 gives offset 2. The grid scrolls two
		// rows, so row 27 becomes the last fully shown row. The synthetic event goes through
		// adjustmentValueChanged, which also closes editing.
		int offset = index - (topRow + visibleRowCount());
		if (offset > 0) // at end
			adjustmentValueChanged(new AdjustmentEvent(vScroll,1,4,vScroll.getValue()+offset));
	}

	void scrollUpTo(int index)
	{
		int offset = index - topRow;
		if (offset < 0) // at beginning
		{
			adjustmentValueChanged(new AdjustmentEvent(vScroll,1,4,vScroll.getValue()+offset));
		}
	}

	public void showSelected(int index)
	{
		int offset = index - (topRow + visibleRowCount());
		if (offset > 0) // at end
			adjustmentValueChanged(new AdjustmentEvent(vScroll,1,4,vScroll.getValue()+offset));
		else
		{
			offset = index - topRow;
			if (offset < 0) // at beginning
			{
				adjustmentValueChanged(new AdjustmentEvent(vScroll,1,4,vScroll.getValue()+offset));
			}
		}
	}

	void moveLeft()
	{
		scrollColumns(true);
	}

	void moveRight()
	{
		scrollColumns(false);
	}

	void scrollColumns(boolean left)
	{
	}

	void goHome()
	{
		if (rows.size() > 0)
		{
			int index = 0;
			Row row = (Row)rows.elementAt(index);
			selectRow(row);
			scrollUpTo(index);
			notifyRowClicked(row,-1);
		}
	}

	void goEnd()
	{
		if (rows.size() > 0)
		{
			int index = rows.size() - 1;
			Row row = (Row)rows.elementAt(index);
			selectRow(row);
			scrollToRow(index);
			notifyRowClicked(row,-1);
		}
	}

	void pageUp()
	{
		if (selectedRow == null)
			return;
		int index = rows.indexOf(selectedRow) - visibleRowCount();
		if (index < 0)
			index = 0;
		Row row = (Row)rows.elementAt(index);
		selectRow(row);
		scrollUpTo(index);
		notifyRowClicked(row,-1);
	}

	void pageDown()
	{
		if (selectedRow == null)
			return;
		int index = rows.indexOf(selectedRow);
		if (index < 0)
			index = 0;
		index = index + visibleRowCount();
		if (index >= rows.size())
			index = rows.size() - 1;
		Row row = (Row)rows.elementAt(index);
		selectRow(row);
		scrollToRow(index);
		notifyRowClicked(row,-1);
	}

	void moveEditCell(boolean next)
	{
		if (!is_editable && !hasInputRow)
			return;
		if (editingCell == null)
			return;
		int col = editingCell.columnIndex;
		Row editRow = editingCell.row;
		turnEditOff();
		// In a grid that is not editable, Tab moves only within the input row.
		if (!is_editable && !(hasInputRow && editRow == inputRow))
			return;
		do
		{	int pos = colToVisual[col] + ((next) ? 1 : -1);
			if (pos < 0 || pos >= columns.length)
				return;
			col = visualToCol[pos];
		}
		while (!((JCell)editRow.cells.elementAt(col)).isEditable() || ((JCell)editRow.cells.elementAt(col)).isCheckbox());

		scrollToCell(((JCell)editRow.cells.elementAt(col)));

		JCell cell = (JCell)editRow.cells.elementAt(col);
		cell.comboFilled = false; // we cannot use fillCombobox, otherwise select item is selected incorrectly
		cell.fillCombo();
		Object accepted = fireCellEdited(0,cell.row.name,cell.columnIndex);

		if (!(accepted instanceof Boolean) || ((Boolean)accepted).booleanValue()) // grid listeners allow to edit, or listeners did not processed event
		{
			editingCell = cell;
			editingCell.setEdit(true);
		}
	}

	void startEdit(String id,int col)
	{
		if (!is_editable)
			return;

		turnEditOff();
		JCell cell = cells(id, col);

		if (cell == null || !cell.isEditable())
			return;
		scrollToCell(cell);
		cell.comboFilled = false; // we cannot use fillCombobox, otherwise select item is selected incorrectly
		cell.fillCombo();
		Object accepted = fireCellEdited(0,cell.row.name,cell.columnIndex);
		if (!(accepted instanceof Boolean) ||  ((Boolean)accepted).booleanValue()) // grid listeners allow to edit, or listeners did not processed event
		{
			editingCell = cell;
			editingCell.setEdit(true);
		}
	}

	void scrollToCell(JCell cell)
	{
		Rectangle cellBounds = cellBounds(cell);
		Dimension size = getSize();
		// The visible width excludes the vertical bar. A cell left of the view scrolls by its x,
		// and a cell past the right edge scrolls by the overflow.
		int overflow = cellBounds.x + cellBounds.width - (size.width - ( (vScroll.isVisible()) ? scrollbarSize : 0));
		if (cellBounds.x < 0 || overflow > 0)
		{
			int value = hScroll.getValue();
			int offset = (cellBounds.x < 0) ? cellBounds.x : overflow;
			adjustmentValueChanged(new AdjustmentEvent(hScroll,1,4,value + offset));
		}
	}

	/** You can store in grid some specific data for each column. You can use it to store alignment information ***/
	void setHeaderData(Object constraints, int column)
	{
		if (cellData == null)
			cellData = new Vector();
		if (column >= cellData.size())
			cellData.setSize(column+1); // now = last index + 1
		cellData.setElementAt(constraints,column);
	}

	void setExtraData(Object data, int col)
	{
		if (extraData == null)
			extraData = new Vector();
		if (col >= extraData.size())
			extraData.setSize(col+1);
		extraData.setElementAt(data, col);
	}

	public int getColumnCount()
	{
		return columns.length;
	}

	public void setColumnProperties(String properties, int col)
	{
		if (properties == null)
			return;
		Hashtable attributes = splitKeyValues(properties);
		String type = (String)attributes.get("type");
		if (type != null)
		{
			String upper = type.toUpperCase();
			if (upper.equals("NOEDIT"))
			{
				// NOEDIT returns at once, so any other properties in the same string are ignored.
				columns[col].type = 0;
				return;
			}
			else if (upper.equals("COMBO"))
			{
				columns[col].type = 2;
			}
		}
		String list = (String)attributes.get("list");
		if (list != null)
		{
			try
			{
				columns[col].list = Integer.parseInt(list);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		String sortable = (String)attributes.get("sortable");
		if (sortable != null && sortable.toUpperCase().equals("NO"))
		{
			columns[col].sortable = false;
		}
		String sortType = (String)attributes.get("sorttype");
		if (sortType != null && sortType.toUpperCase().equals("NUMERIC"))
			columns[col].numeric = true;
        if (sortType != null && sortType.toUpperCase().equals("DATE"))
            columns[col].date = true;

        String inputFormat = (String)attributes.get("inputformat");
        if (inputFormat != null && inputFormat.length() > 3)
		{
			// The first and last characters are removed only for values longer than 3 characters,
			// so "{0.00}" becomes "0.00". A missing inputformat resets the column format to null.
			inputFormat = inputFormat.substring(1,inputFormat.length() - 1);
		}
		columns[col].format = inputFormat;

		String locale = (String)attributes.get("locale");
		if (locale != null && locale.length() == 4)
			columns[col].locale = new Locale(locale.substring(0,2),locale.substring(2));
        String maxLen = (String)attributes.get("maxlen");
		if (maxLen != null)
		{
			try
			{
				columns[col].maxLen = Integer.parseInt(maxLen);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	static Hashtable splitKeyValues(String argument)
	{
		Hashtable items = new Hashtable();
		String str = argument + ",";
		int k = str.indexOf(",");
		while (k > -1)
		{
			int braceStart = str.indexOf("{");
			int braceEnd = str.indexOf("}");
			// A comma inside braces does not split. For "inputformat={#,##0},maxlen=5", the first
			// record runs to the closing brace and gives "inputformat" mapped to "{#,##0}". Only
			// the first brace pair in the remaining text is checked. Records without "=" are
			// dropped, and keys are kept exactly as written, with no trimming and case unchanged.
			if (braceStart > -1 && braceStart < k && braceEnd > -1 && braceEnd > k)
				k = braceEnd + 1;
			String record = str.substring(0,k);
			str = str.substring(k+1);
			int n = record.indexOf("=");
			if (n != -1)
			{
				String value = record.substring(n+1);
				items.put((record.substring(0,n)),value);
			}
			k = str.indexOf(",");
		}
		return items;
	}

	static Hashtable parseAttributes(String argument)
	{
		Hashtable items = new Hashtable();
		int k = argument.indexOf(" ");
		int end = argument.lastIndexOf("/>");
		if (k < 0 || end < 0)
			return items;
		// Only the text between the first space and the last "/>" is parsed, and quoted values may
		// contain spaces. For <x text="a b" bgcolor="c"/> the result maps text to a b and bgcolor
		// to c. Input with no space or no "/>" gives an empty table.
		String str = argument.substring(k+1,end).trim() + " ";
		k = str.indexOf(" ");
		while (k > 0)
		{
			int openQuote = str.indexOf("\"");
			int closeQuote = str.indexOf("\"",openQuote+1);
			if (openQuote > -1 && openQuote < k && closeQuote > -1 && closeQuote > k)
				k = closeQuote + 1;
			String record = str.substring(0,k);
			str = (str.substring(k+1).trim()) + " ";
			int n = record.indexOf("=");
			if (n != -1)
			{
				String value = record.substring(n+1);
				int m = value.length();
				if (m > 0 && value.charAt(0)=='"')
					value = value.substring(1,m-1);
				items.put(record.substring(0,n),value);
			}
			k = str.indexOf(" ");
		}
		return items;
	}

	public void itemStateChanged(ItemEvent event)
	{
		if (event.getItemSelectable() == comboBox && event.getStateChange() == ItemEvent.SELECTED)
		{
			editingCell.applyComboValue(comboBox.getSelectedIndex());
			fireCellEdited(1,editingCell.row.name,editingCell.columnIndex);
			turnEditOff();
		}
	}

	int visibleRowCount()
	{
		int height = getSize().height - headerHeight();
		if (hScroll.isVisible())
			height -= scrollbarSize;
		// Example with 20-pixel rows and a 230-pixel body: 230 / 20 = 11, so 10 rows.
		return (height / JCell.DEFHEIGHT) - 1; // last row cannot be fully visible, so deduct 1
	}

	public void setColumnOrder(int col, int order)
	{
			// order is a drop slot between visual positions: 0 is before the first column and
			// colCount is after the last. Slots st and st+1 both leave the column in place.
			// Example with four columns, moving the column at visual 1 to slot 3: order becomes 2,
			// the columns at visual 1..2 shift left by one, and the moved column lands at 2.
			// colToVisual and visualToCol must stay inverse to each other.
			int st = colToVisual[col]; // start visual position of item to move (start)
			if (order == st || order == st + 1) // user want to leave in his column
				return;
			if (order > st)
				order--;
			int first,last,delta; // region which should be affected by moving
			if (order > st)
			{
				delta = -1;
				first = st;
				last = order;
			}
			else
			{
				delta = 1;
				first = order;
				last = st;
			}
			for (int k=0;k<colToVisual.length;k++)
			{
				if (colToVisual[k] >= first && colToVisual[k] <= last)
					colToVisual[k] += delta;
			}
			colToVisual[col] = order;

			if (order > st) // moved header right
			{
				for(int k=first;k<last;k++)
					visualToCol[k] = visualToCol[k+1];
			}
			else // move header left
			{
				for(int k=last;k>first;k--)
					visualToCol[k] = visualToCol[k-1];
			}
			visualToCol[order] = col;
			invalidateAll();
	}

	Point toCellPoint(Point point)
	{
		int left = 0;
		for (int k=0; k<visualToCol.length;k++)
		{	int col = visualToCol[k]; // we work with visual columns on screen
			int extra = (k < fixedCols) ? 0 : hOffset; // all fixed columns do not depend on horizontal scroll
			if (point.x > left + 2 + extra && point.x < left + colWidths[col] - 2 + extra)
			{	point.x -= left + extra;
				break;
			}
			left += colWidths[col];
		}
		point.y -= headerHeight();
		// y becomes the offset inside the row.
		point.y %= JCell.DEFHEIGHT;
		return point;
	}

	Rectangle cellBounds(JCell cell)
	{
    	int rowNumber = getRowNumber(cell.row.name);
    	boolean isInput = (hasInputRow && inputRow == cell.row);
    	if (rowNumber == -1 && !isInput)
    		return null;
    	int left = 0;
    	int top = JCell.DEFHEIGHT * (rowNumber - topRow) + headerHeight();
    	int cellWidth = colWidths[cell.columnIndex];
    	int cellHeight = cell.row.height;
        if (isInput)
        {
            // The input row sits directly under the header row, or at the top when the header row
            // is hidden.
            top = show_hrow ? headerRow.height : 0;
        }
    	for (int k=0; k<visualToCol.length; k++)
    	{
    		// hOffset is added once, at the first visual column that is not fixed.
    		if (k == fixedCols)
    			left += hOffset;
    		int col = visualToCol[k];
    		if (col == cell.columnIndex)
    			break;
    		left += colWidths[col];
    	}
    	return new Rectangle(left,top,cellWidth,cellHeight);
	}

    public void copyRowContent(String fromId, String toId)
    {
    	Row from = findRow(fromId);
    	Row to = findRow(toId);
    	if (from == null || to == null)
    		return;
    	to.setValues(from.getValues());
    }

    public void setHeaderCol(int col, String content)
    {
    	if (headerRow == null || col >= headerRow.cells.size())
    		return;
    	HeaderCell headerCell = (HeaderCell)headerRow.cells.elementAt(col);
    	headerCell.setValue(content);
    }

    public String getHeaderCol(int col)
    {
    	if (headerRow == null || col >= headerRow.cells.size())
    		return null;
    	HeaderCell headerCell = (HeaderCell)headerRow.cells.elementAt(col);
    	return headerCell.getValue();
    }

    int headerHeight()
    {
		int height = 0;
		if  (show_hrow)
			height += (headerRow != null ? headerRow.height : JCell.DEFHEIGHT);
		if (hasInputRow)
			height += (inputRow != null ? inputRow.height : JCell.DEFHEIGHT) + inputRowGap;
		if (altLayout != null)
			height = altLayout.getHeight();
		return height;
    }

    public Image loadImageInternal(String url)
    {
        Image image = null;
        // getImage(String) takes any string as a file name without failing, so the URL is tried
        // first; a string that is no URL (no known protocol) is then read as a file name.
        try
        {
            image = Toolkit.getDefaultToolkit().getImage(new URL(url));
        }
        catch (Exception e)
        {
                try
                {
                        image = Toolkit.getDefaultToolkit().getImage(url);
                }
                catch (Exception ex)
                {
                }
        }
        return image;
    }

    Image loadImage(String url)
    {
    	if (url == null)
    		return null;
    	// Images are cached by their url string. A failed load is not cached, so it is retried
    	// next time.
    	Image image = (Image)imageCache.get(url);
    	if (image == null)
    	{
			image = loadImageInternal(url);
			if (image != null)
				imageCache.put(url,image);
    	}
    	return image;
    }

    public void setCursor(int cur)
    {
    	cursorType = cur;
    	// The chosen cursor becomes the default that mouseMoved restores away from borders and
    	// links.
    	setCursor(Cursor.getPredefinedCursor(cursorType));
    }

    public void setPaintEnabled(boolean enable)
    {
    	paintEnabled = enable;
    	if (enable)
    		invalidateAll();
    }

    public void focusGained(FocusEvent event)
    {
    }

    public void focusLost(FocusEvent event)
    {
    }

    static String[] splitTokens(String tokens)
    {
    	if (tokens == null)
    		return null;
    	Vector list = new Vector();
      // Empty tokens are dropped, so "a$$b" gives two entries, and each entry is trimmed. A null
      // input gives null.
      StringTokenizer st = new StringTokenizer(tokens,SEPARATOR);
      while(st.hasMoreTokens())
      {
        list.addElement(st.nextToken());
      }
      String[] result = new String[list.size()];
      for (int k=0;k<list.size();k++)
      {
      	result[k] = ((String)list.elementAt(k)).trim();
      }
      return result;
    }

    public void addGridListener(JGridListener listener)
    {
    	listeners.addElement(listener);
    }

    void fireRowSelected(String id, boolean multiSelected)
    {
    	for(int k=0;k<listeners.size();k++)
    	{
    		((JGridListener)listeners.elementAt(k)).rowSelected(id,multiSelected);
    	}
    }

  // correspond to java boolean
  Object fireCellEdited(int eventType,String rowId,int column)
  {
     // Listeners are combined with a short-circuit AND, so once one returns false the listeners
     // after it are not called. Event types used in this class are 0, 1, 2 and 21. Type 0 is sent
     // before a cell enters edit mode, and a false result keeps the cell out of edit mode. Type 1
     // is sent when a value changes. Type 2 is sent from turnEditOff for editable cells. Type 21
     // is sent when Enter is pressed in the text editor.
     boolean result = true; // if no listeners, means no canceling from listener
     for(int k=0;k<listeners.size();k++)
     {
          result = result && ((JGridListener)listeners.elementAt(k)).cellEdited(eventType,rowId,column);
     }
     return new Boolean(result);
  }

    void fireRowDoubleClicked(String id, int column)
    {
    	for(int k=0;k<listeners.size();k++)
    	{
            ((JGridListener)listeners.elementAt(k)).rowDoubleClicked(id,column);
    	}
    }

    void fireRowClicked(String id, int column)
    {
    	for(int k=0;k<listeners.size();k++)
    	{
            ((JGridListener)listeners.elementAt(k)).rowClicked(id,column);
    	}
    }

    void fireMenuClicked(String item, String id, int column)
    {
    	for(int k=0;k<listeners.size();k++)
    	{
            ((JGridListener)listeners.elementAt(k)).menuClicked(item,id,column);
    	}
    }

    void fireMenuInit(String id, int column)
    {
    	for(int k=0;k<listeners.size();k++)
    	{
            ((JGridListener)listeners.elementAt(k)).menuInit(id,column);
    	}
    }

    Object fireKeyPressed(KeyEvent event)
    {
    	// Same short-circuit rule as fireCellEdited. A false result makes keyPressed return at
    	// once, so the grid's own key handling is skipped.
    	boolean result = true;
    	for(int k=0;k<listeners.size();k++)
    	{
            result = result && ((JGridListener)listeners.elementAt(k)).keyPressed(event);
    	}
    	return new Boolean(result);
    }

    void fireRowLinkClicked(String url)
    {
        for(int k=0;k<listeners.size();k++)
        {
            ((JGridListener)listeners.elementAt(k)).rowLinkClicked(url);
        }
    }

	public void loadCheckboxIcons(String gif0, String gif1)
	{
		props.icon_chk0 = loadImage(gif0 == null ? "icons/item_chk0.gif" : gif0);
		props.icon_chk1 = loadImage(gif1 == null ? "icons/item_chk1.gif" : gif1);
	}

	public void loadSortIcons(String gifUp, String gifDown)
	{
		props.icon_up = loadImage(gifUp == null ? "icons/up.gif" : gifUp);
		props.icon_down = loadImage(gifDown == null ? "icons/down.gif" : gifDown);
	}
}
