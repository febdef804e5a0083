package com.evlaro.treetablc;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class JTreeGrid extends JGrid {
	TreeRow root;

	Hashtable imageCache = new Hashtable();
	public boolean auto_bold_control = false;
	public int treelines;
	public boolean chk_enable = false;

	public JTreeGrid(String[] titles) {
		super(titles);

	}

	void updateRows(TreeRow r, boolean rootprocessed) {
		if (r == null)
			return;
		if (rootprocessed) {
			r.setExpanded(true);
		}

		Vector buf = new Vector();
		collectAll(r, buf);
		for (int i = 0; i < buf.size(); i++) {
			TreeRow node = (TreeRow) buf.elementAt(i);
			JTreeCell c = (JTreeCell) node.cells.elementAt(0);
			// Type follows whether the row has a parent and a firstChild: 0 neither, 2 parent only, 3 firstChild only, 1
			// both.
			if (node.parent == null) {
				if (node.firstChild != null) {
					node.loaded = true;
					c.setType(3);
				} else
					c.setType(0);
			} else {
				if (node.firstChild != null) {
					node.loaded = true;
					c.setType(1);
				} else
					c.setType(2);
			}

			// Rows marked by setRowHasChildren keep type 1 even without firstChild.
			if (node.marked)
				c.setType(1);
		}
		rows.removeAllElements();
		collectOpen(r, rows);
		if (auto_bold_control)
			for (int i = 0; i < rows.size(); i++)
				updateBold((TreeRow) rows.elementAt(i));
	}

	void refresh() {
		updateRows(root, false);
		rowImage = null;
		repaint();
	}

	TreeRow createChild(TreeRow parent) {
		if (parent == null)
			return createRoot();
		markAncestorsOpen(parent);
		TreeRow r = new TreeRow("", "", "", parent, 0, this, parent
				.getLevel() + 1);
		// The code passed matches the setType value updateRows gives a row with firstChild: 1 with a parent, 3
		// without.
		if (parent.parent != null)
			parent.setType(1);
		else
			parent.setType(3);
		parent.setExpanded(false);
		return r;
	}

	public void insertNewChild(String parent_id, String itemText,
			String itemId, String itemTooltip, String image, String image_close) {
		// An unknown parent_id makes findRow return null, so the new row is added at top level.
		TreeRow parent = (TreeRow) findRow(parent_id);
		TreeRow r = createChild(parent);
		r.setName(itemText);

		r.setKey(itemTooltip);
		r.setValues(splitTokens(itemId));
		r.setIcons(image, image_close);

		// rows is rebuilt because markAncestorsOpen opens rows without updating it.
		rows.removeAllElements();
		collectOpen(root, rows);
		rowImage = null;
		repaint();
	}

	public void insertNewChild(String parent_id, String itemText,
			String itemId, String itemTooltip, Image image, Image image_close) {
		TreeRow parent = (TreeRow) findRow(parent_id);
		TreeRow r = createChild(parent);
		r.setName(itemText);

		r.setKey(itemTooltip);
		r.setValues(splitTokens(itemId));
		r.setIcons(image, image_close);

		rows.removeAllElements();
		collectOpen(root, rows);
		rowImage = null;
		repaint();
	}

	public void insertNewNext(String after_id, String itemText, String itemId,
			String itemTooltip, String image, String image_close) {
		TreeRow child = (TreeRow) findRow(after_id);
		if (child == null)
			return;
		// Unknown ids and rows without parent return without inserting.
		if (child.parent == null)
			return;
		TreeRow parent = child.parent;
		// The parent is opened if needed and then closed so its shown rows leave rows as one block;
		// reopening after the new row is linked puts them back with it. The parent ends up open
		// either way.
		if (!parent.expanded)
			setExpanded(parent, true);
		setExpanded(parent, false);
		TreeRow r = new TreeRow("", itemTooltip, itemText, child, 1, this,
				child.getLevel());
		r.setValues(splitTokens(itemId));
		r.setIcons(image, image_close);
		setExpanded(parent, true);
		rowImage = null;
		repaint();
	}

	public void insertNewNext(String after_id, String itemText, String itemId,
			String itemTooltip, Image image, Image image_close) {
		TreeRow child = (TreeRow) findRow(after_id);
		if (child == null)
			return;
		if (child.parent == null)
			return;
		TreeRow parent = child.parent;
		if (!parent.expanded)
			setExpanded(parent, true);
		setExpanded(parent, false);

		TreeRow r = new TreeRow("", itemTooltip, itemText, child, 1, this,
				child.getLevel());
		r.setValues(splitTokens(itemId));
		r.setIcons(image, image_close);
		setExpanded(parent, true);
		rowImage = null;
		repaint();
	}

	TreeRow createRoot() {
		TreeRow r;
		// New top-level rows go after the last row of root's next chain; only the first call sets
		// root.
		if (root != null) {
			TreeRow p = root;
			while (p.next != null)
				p = p.next;
			r = new TreeRow("", "", "", p, 1, this, 0);
		} else {
			r = new TreeRow("", "", "", null, 1, this, 0);
			root = r;
		}
		r.setExpanded(true);
		r.setType(0);
		return r;
	}

	public void insertRoot(String itemText, String itemId, String itemTooltip,
			String image, String image_close) {
		TreeRow r = createRoot();
		r.setName(itemText);

		r.setKey(itemTooltip);
		r.setValues(splitTokens(itemId));
		r.setIcons(image, image_close);

		rows.removeAllElements();
		collectOpen(root, rows);
		rowImage = null;
		repaint();
	}

	public void insertRoot(String itemText, String itemId, String itemTooltip,
			Image image, Image image_close) {
		TreeRow r = createRoot();
		r.setName(itemText);

		r.setKey(itemTooltip);
		r.setValues(splitTokens(itemId));
		r.setIcons(image, image_close);

		rows.removeAllElements();
		collectOpen(root, rows);
		rowImage = null;
		repaint();
	}

	void removeRowInternal(Row r) {
		TreeRow rr = (TreeRow) r;
		if (rr == null)
			return;
		TreeRow parent = rr.parent;
		TreeRow prev = rr.prev;
		boolean openparent = true;

		// An open, shown parent is collapsed while the links are still intact, so removeRowsAt takes out
		// exactly the rows shown under it; it is reopened after unlinking.
		if (parent != null) {
			openparent = parent.expanded && rows.contains(parent);
			if (openparent)
				setExpanded(parent, false);
			if (parent.lastChild == rr)
				parent.lastChild = prev;
			if (parent.firstChild == rr) {
				parent.firstChild = rr.next;
				if (rr.next != null)
					rr.next.prev = prev;
			} else {
				prev.next = rr.next;
				if (rr.next != null)
					rr.next.prev = prev;
			}
			// Codes 2 and 0 match the types updateRows sets for a row without children, with and
			// without a parent.
			if (parent.firstChild == null)
				parent.setType(parent.parent != null ? 2 : 0);
		} else {

			if (rr == root) {
				root = rr.next;
				if (rr.next != null) {
					rr.next.prev = null;
					rr.next.parent = null;
				}
			} else {
				prev.next = rr.next;
				if (rr.next != null)
					rr.next.prev = prev;
			}
		}
		deselectRow(rr);
		removeSubtree(rr.firstChild);

		if (parent != null) {
			if (openparent)
				setExpanded(parent, true);
		} else {
			rows.removeAllElements();
			collectOpen(root, rows);
		}

		rowImage = null;
		repaint();
	}

	void removeSubtree(TreeRow r) {
		while (r != null) {
			deselectRow(r);
			removeSubtree(r.firstChild);
			r = r.next;
		}
	}

	// Opens the closed ancestors of r, walking upwards.
	TreeRow markAncestorsOpen(TreeRow r) {
		TreeRow x = null;
		while (r != null) {
			x = r.parent;
			if ((x != null) && (!x.expanded))
				x.setExpanded(true);
			else
				break;
			r = x;
		}
		// Stops at the first ancestor already open and returns it. Only the rows are opened, so rows is
		// not updated; callers rebuild it with collectOpen. When r has no parent, r itself is opened and
		// returned; r must not be null.
		if (x == null) {
			r.setExpanded(true);
			return r;
		}
		return x;
	}

	/**
	 * Preorder over r and its whole next chain, descending only into rows with expanded set; from root this
	 * yields what rows holds.
	 */
	void collectOpen(TreeRow r, Vector pool) {
		while (r != null) {

			pool.addElement(r);
			if (r.expanded)
				collectOpen(r.firstChild, pool);

			r = r.next;

		}
	}

	void collectAll(TreeRow r, Vector pool) {
		while (r != null) {
			pool.addElement(r);
			collectAll(r.firstChild, pool);
			r = r.next;
		}
	}

	/**
	 * Adds r itself first, then its children; recursive mode adds each child's whole subtree.
	 * Siblings of r are never included, unlike collectAll.
	 */
	void collectChildren(TreeRow r, Vector pool, boolean recursive) {
		if (r != null) {
			pool.addElement(r);
			r = r.firstChild;
		}
		while (r != null) {
			if (recursive)
				collectChildren(r, pool, recursive);
			else
				pool.addElement(r);
			r = r.next;
		}
	}

	/**
	 * Scans every row in preorder on each call; with duplicate ids the first in preorder wins.
	 */
	Row findRow(String id) {
		if ("header_row".equals(id))
			return headerRow;
		if (hasInputRow && inputRow.name.equals(id))
			return inputRow;
		Vector vv = new Vector();
		collectAll(root, vv);
		Row f = null;
		for (int i = 0; i < vv.size(); i++) {
			Row r = (Row) vv.elementAt(i);
			if (r.name.equals(id)) {
				f = (TreeRow) r;
				break;
			}
		}
		return f;
	}

	/**
	 * Every row in preorder, open or not, with delimiters only between ids; an empty tree gives
	 * "".
	 */
	public String getAllItemIds(String delimiter) {
		Vector vv = new Vector();
		String res = "";
		collectAll(root, vv);
		for (int i = 0; i < vv.size(); i++) {
			res += ((TreeRow) vv.elementAt(i)).name;
			if (i != vv.size() - 1)
				res += delimiter;
		}
		return res;
	}

	public boolean isItemExists(String itemId) {
		if (findRow(itemId) == null)
			return false;
		return true;
	}

	public void sortRowsBy(int N, boolean order) {
		sortChildren(root, N, order);
		rows.removeAllElements();
		collectOpen(root, rows);
		invalidateRowImage();
	}

	void sortChildren(TreeRow r, int N, boolean order) {
		if (r == null)
			return;

		Vector pool = new Vector();
		while (r != null) {
			// Child chains are sorted before this chain is gathered, so the whole tree gets
			// sorted, including under chains of a single row.
			sortChildren(r.firstChild, N, order);
			pool.addElement(r);
			r = r.next;
		}

		int size = pool.size();
		// The end-linking code below reads index[1] and index[size-2], so it needs at least two
		// rows.
		if (size < 2)
			return;
		int[] index = new int[size];
		for (int i = 0; i < index.length; i++)
			index[i] = i;
		if (!columns[N].numeric) {
			if (!columns[N].date) {
				String[] str = new String[size];
				for (int i = 0; i < str.length; i++)
					str[i] = ((JCell) (((Row) pool.elementAt(i)).cells)
							.elementAt(N)).getValue();
				sortIndexesByStrings(index, str, order);
			} else {
				double[] str = new double[size];
				// Dates are parsed with pattern format and, when set, locale; a value that
				// fails to parse sorts as 0.
				SimpleDateFormat format = null;
				if (columns[N].locale == null)
					format = new SimpleDateFormat(columns[N].format);
				else
					format = new SimpleDateFormat(columns[N].format, columns[N].locale);
				for (int i = 0; i < str.length; i++) {
					double d;
					try {
						d = format.parse(
								((JCell) (((Row) pool.elementAt(i)).cells)
										.elementAt(N)).getValue()).getTime();
					} catch (Exception ex) {
						d = 0;
					}
					str[i] = d;
				}
				sortIndexesByValues(index, str, order);
			}
		} else {
			double[] str = new double[size];
			if (columns[N].format != null) {
				NumberFormat nf = null;
				if (columns[N].locale == null)
					nf = new DecimalFormat(columns[N].format);
				else
					nf = new DecimalFormat(columns[N].format,
							new DecimalFormatSymbols(columns[N].locale));
				for (int i = 0; i < str.length; i++) {
					double d;
					try {
						d = nf.parse(((JCell) (((Row) pool.elementAt(i)).cells)
								.elementAt(N)).getValue()).doubleValue();
					} catch (Exception ex) {
						// Unparseable numbers also count as 0, so they sort together with real
						// zeros.
						d = 0;
					}
					str[i] = d;
				}
			} else
				for (int i = 0; i < str.length; i++) {
					double d;
					try {
						d = Double.valueOf(
								((JCell) (((Row) pool.elementAt(i)).cells)
										.elementAt(N)).getValue())
								.doubleValue();
					} catch (Exception ex) {
						d = 0;
					}

					str[i] = d;
				}

			sortIndexesByValues(index, str, order);
		}

		// Relinks the chain in sorted order; pool stays as gathered and index holds the new order.
		// With size 3 and index [2,0,1], pool[2] gets no prev and next=pool[0], pool[0] sits between,
		// pool[1] gets no next, and the parent's firstChild and lastChild become pool[2] and pool[1]. The loop covers
		// only positions 1 to size-2, so both ends are set below.
		for (int i = 1; i < size - 1; i++) {

			TreeRow node = (TreeRow) pool.elementAt(index[i]);
			node.prev = (TreeRow) pool.elementAt(index[i - 1]);
			node.next = (TreeRow) pool.elementAt(index[i + 1]);
		}
		TreeRow node = (TreeRow) pool.elementAt(index[0]);
		node.prev = null;
		node.next = (TreeRow) pool.elementAt(index[1]);
		node = (TreeRow) pool.elementAt(index[size - 1]);
		node.prev = (TreeRow) pool.elementAt(index[size - 2]);
		node.next = null;
		// All rows in pool share one parent, so the last row's parent identifies the chain's owner; a
		// top-level chain has none and replaces root instead.
		TreeRow parent = node.parent;
		if (parent != null) {
			parent.firstChild = (TreeRow) pool.elementAt(index[0]);
			parent.lastChild = (TreeRow) pool.elementAt(index[size - 1]);
		} else
			root = (TreeRow) pool.elementAt(index[0]);

	}

	void toggleSort(int N) {
		// Intentionally empty.
	}

	/**
	 * True only for strict descendants; a row is not its own descendant, and null on either side
	 * gives false.
	 */
	boolean isDescendant(TreeRow parent, TreeRow child) {
		if (parent == null || child == null)
			return false;
		while (true) {
			if (child.parent == null)
				return false;
			if (child.parent != parent)
				child = child.parent;
			else
				break;
		}
		return true;
	}

	void clearSelection(TreeRow r) {
		// findRow reaches only rows linked under root, so resetNode calls this before it
		// clears r.firstChild. r itself stays in selectedRow.
		if (isDescendant(r, (TreeRow) selectedRow))
			selectedRow = null;
		if ((multiselect) && (!selectedIds.isEmpty())) {
			Enumeration e = selectedIds.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				if (isDescendant(r, (TreeRow) findRow(key)))
					selectedIds.remove(key);
			}
		}
	}

	void resetNode(TreeRow r) {
		r.loaded = false;
		clearSelection(r);
		r.firstChild = null;
	}

	void toggleRow(TreeRow r) {
		Vector pool = new Vector();
		// The rows to show are gathered and inserted right after r's position in rows. The cursor is
		// restored in finally, and the open event fires only after insertion succeeds.
		if (!r.expanded) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try {
				collectOpen(r.firstChild, pool);
				if (!rows.contains(r)) // a row under a closed one only changes its state
					pool.removeAllElements();
				r.setExpanded(true);
				insertRows(pool, rows.indexOf(r));
			} finally {
				setCursor(Cursor.getPredefinedCursor(cursorType));
			}
			fireNodeOpened(r.name);
		} else {
			// Rows are removed while r is still open, then r is closed.
			collectOpen(r.firstChild, pool);
			if (!rows.contains(r))
				pool.removeAllElements();
			removeRowsAt(pool.size(), rows.indexOf(r));
			r.setExpanded(false);
			fireNodeClosed(r.name);
		}
		if (auto_bold_control) {
			updateBold(r);
			for (int i = 0; i < pool.size(); i++)
				updateBold((TreeRow) pool.elementAt(i));
		}

		if (is_editable)
			turnEditOff();
		repaint();
	}

	public void mousePressed(MouseEvent e) {

		// Only hits strictly inside the block of shown rows, DEFHEIGHT apart below headerHeight(), are
		// handled here.
		if ((e.getY() > headerHeight())
				&& (e.getY() < headerHeight() + JCell.DEFHEIGHT * rows.size())) {
			int col = getColumnAt(e.getX());
			if (col == 0) {
				TreeRow r = (TreeRow) rowAtY(e.getY());
				Point cellPoint = toCellPoint(e.getPoint());

				// Rows with firstChild or with marked set react to the expander; handled hits return without
				// calling super.mousePressed.
				if ((r.firstChild != null || r.marked)
						&& r.treeCell().isOpenPoint(cellPoint)) {
					toggleRow(r);
					return;
				}
				if (r.treeCell().hitCheckbox(cellPoint)) {
					r.repaintGrid();
					notifyCheckbox(r);

					return;
				}
			}
		}
		super.mousePressed(e);
	}

	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);

		if ((e.getY() > headerHeight())
				&& (e.getY() < headerHeight() + JCell.DEFHEIGHT * rows.size())) {
			TreeRow r = (TreeRow) rowAtY(e.getY());
			if ((r.firstChild != null || r.marked) && e.getClickCount() == 2) {
				toggleRow(r);
				return;
			}
		}

	}

	private void setExpanded(TreeRow r, boolean expand) {
		// Already in the requested state, so rows gets no duplicate rows and loses none.
		if (r.expanded && expand || (!r.expanded) && (!expand))
			return;

		Vector pool = new Vector();
		collectOpen(r.firstChild, pool);
		if (expand) {
			r.setExpanded(true);
			insertRows(pool, rows.indexOf(r));
		} else {
			removeRowsAt(pool.size(), rows.indexOf(r));
			r.setExpanded(false);
		}

	}

	void updateBold(TreeRow r) {
		if (r.firstChild == null)
			return;
		// Rows isRowBold already reports true for are left alone; a closed row gets applyBold() at
		// the first descendant reporting true.
		if (r.isBold())
			return;
		if (r.expanded) {
			r.applyPlain();
			return;
		}
		Vector pool = new Vector();
		collectAll(r.firstChild, pool);
		for (int i = 0; i < pool.size(); i++) {
			boolean b = ((TreeRow) pool.elementAt(i)).isBold();
			if (b) {
				r.applyBold();
				return;
			}
		}

	}

	public boolean isRowBold(String itemId) {
		TreeRow r = (TreeRow) findRow(itemId);
		boolean res = false;
		if (r != null) {
			res = r.isBold();
		}
		return res;
	}

	public void setRowIcons(String itemId, String image, String image_closed) {
		TreeRow r = (TreeRow) findRow(itemId);
		if (r == null)
			return;
		r.setIcons(image, image_closed);
		rowImage = null;
		repaint();
	}

	public void setRowIcons(String itemId, Image image, Image image_closed) {
		TreeRow r = (TreeRow) findRow(itemId);
		if (r == null)
			return;
		r.setIcons(image, image_closed);
		rowImage = null;
		repaint();
	}

	void notifyCheckbox(TreeRow r) {
		fireTreeCheckbox(r.name, ((JTreeCell) r.cells.elementAt(0)).checkState);
	}

	public boolean isChecked(String itemId) {
		TreeRow r = (TreeRow) findRow(itemId);
		if (chk_enable && r != null)
			if (r.isChecked())
				return true;
		return false;

	}

	public String getCheckedItemIds(String delimiter) {
		return collectCheckedIds(delimiter, root, true);
	}

	public String getCheckedItemIds(String delimiter, String rootID,
			boolean recursive) {
		return collectCheckedIds(delimiter, (TreeRow) findRow(rootID),
				recursive);
	}

	String collectCheckedIds(String delimiter, TreeRow parent,
			boolean recursive) {
		String res = "";
		if (!chk_enable)
			return res;
		if (parent == null)
			return res;

		Vector vv = new Vector();
		// collectChildren(root) would cover only root and its descendants, not later top-level
		// rows, so the full recursive case uses collectAll.
		if (recursive && parent == root)
			collectAll(parent, vv);
		else
			collectChildren(parent, vv, recursive);
		int count = 0;
		for (int i = 0; i < vv.size(); i++) {
			TreeRow r = (TreeRow) vv.elementAt(i);
			if (r.isChecked()) {
				res += (count++ == 0 ? "" : delimiter);
				res += r.name;
			}
		}
		return res;

	}

	public void setChecked(String itemId, boolean checked) {
		setChecked(itemId, checked, 0);

	}

	public void setChecked(String itemId, boolean checked, int mode) {
		TreeRow start = (TreeRow) findRow(itemId);
		if (!chk_enable || start == null)
			return;
		Vector pool = new Vector();
		// Mode 0 is the row alone, 1 the row and all descendants, 2 the row and its direct
		// children; any other mode checks nothing but still calls invalidateAll.
		if (mode == 0)
			pool.addElement(start);
		else if (mode == 1)
			collectChildren(start, pool, true);
		else if (mode == 2)
			collectChildren(start, pool, false);
		for (int i = 0; i < pool.size(); i++) {
			((TreeRow) pool.elementAt(i)).setChecked(checked);
		}
		invalidateAll();
	}

	public String getParentId(String itemId) {
		TreeRow r = (TreeRow) findRow(itemId);
		if (r != null)
			r = r.parent;
		if (r == null)
			return null;
		return r.name;
	}

	public String getChildId(String itemId) {
		TreeRow r = (TreeRow) findRow(itemId);
		if (r != null)
			r = r.firstChild;
		if (r == null)
			return null;
		return r.name;
	}

	public String getPrevId(String itemId) {
		TreeRow r = (TreeRow) findRow(itemId);
		if (r != null)
			r = r.prev;
		if (r == null)
			return null;
		return r.name;
	}

	public String getNextId(String itemId) {
		TreeRow r = (TreeRow) findRow(itemId);
		if (r != null)
			r = r.next;
		if (r == null)
			return null;
		return r.name;
	}

	void scrollColumns(boolean left) {
		// toggleRow flips the state, so an open selected row gets closed.
		if (selectedRow != null)
			toggleRow((TreeRow) selectedRow);
	}

	public void setHorAligns(String[] aligns) {
		horAligns = aligns;
		Vector pool = new Vector();
		collectAll(root, pool);
		for (int i = 0; i < pool.size(); i++) {
			TreeRow r = (TreeRow) pool.elementAt(i);
			r.setHorAlign(horAligns);
		}
		rowImage = null;
		repaint();
	}

	/**
	 * This class overrides getAllItemIds to cover all rows, so the JGrid version is called here.
	 */
	public String getVisibleItemIds(String delimiter) {
		return super.getAllItemIds(delimiter);
	}

	public void openItems(String[] itemIds) {
		if (itemIds == null)
			return;
		for (int i = 0; i < itemIds.length; i++) {
			TreeRow r = (TreeRow) findRow(itemIds[i]);
			if (r == null)
				continue;
			if (!r.expanded)
				toggleRow(r);
		}
	}

	public void openItem(String itemId) {
		TreeRow r = (TreeRow) findRow(itemId);
		if (r == null)
			return;
		if (!r.expanded)
			toggleRow(r);
	}

	public void closeItem(String itemId) {
		TreeRow r = (TreeRow) findRow(itemId);
		if (r == null)
			return;
		if (r.expanded)
			toggleRow(r);
	}

	public String getOpenedItems(String delimiter) {
		String s = collectOpenedIds(delimiter, root);
		// Drops the whole leading delimiter, e.g. with a delimiter one
		// character long: ",a,b" becomes "a,b".
		if (s.length() > 0)
			s = s.substring(delimiter.length());
		return s;
	}

	String collectOpenedIds(String delimiter, TreeRow r) {
		String s = "";
		while (r != null) {
			// Descends only through open rows, so an open row under a closed one is not listed.
			if (r.expanded)
				s += (delimiter + r.name + collectOpenedIds(delimiter, r.firstChild));
			r = r.next;
		}
		return s;
	}

	public int getRootItemsCount() {
		int counter = 0;
		TreeRow r = root;
		while (r != null) {
			r = r.next;
			counter++;
		}
		return counter;
	}

	int countChildren(TreeRow r) {
		int counter = 0;
		if (r == null)
			return counter;
		TreeRow c = r.firstChild;

		while (c != null) {
			c = c.next;
			counter++;
		}
		return counter;
	}

	String collectIds(TreeRow r, boolean recursive, String delimiter) {
		String s = "";
		if (r != null) {
			TreeRow c = r.firstChild;
			while (c != null) {
				s += (delimiter + c.name);
				if (recursive) {
					String b = collectIds(c, recursive, delimiter);
					if (b.length() > 0)
						s += (delimiter + b);
				}
				c = c.next;
			}
		}
		// Every entry, nested ones included, carries a leading delimiter, so one delimiter length
		// is stripped: children a and b with "," give "a,b".
		if (s.length() > 0)
			s = s.substring(delimiter.length());
		return s;
	}

	public void clear() {
		super.clear();
		root = null;
	}

	void registerIcon(String src) {
		addIcon(src, src);
	}

	public void addIcon(String src, String id) {
		// Existing ids are never replaced; a failed load caches nothing, so a later call retries.
		if (id == null || src == null || imageCache.get(id) != null)
			return;
		Image im = loadImageInternal(src);
		if (im != null)
			imageCache.put(id, im);
	}

	public void setRowHasChildren(String itemID) {
		TreeRow r = (TreeRow) findRow(itemID);
		if (r != null) {
			// Setting marked lets a row without children show the expander; the mouse handlers accept marked
			// in place of firstChild.
			r.marked = true;
			r.treeCell().setType(1);
		}
	}

	public void moveRowUp(String itemID) {
		TreeRow f = (TreeRow) findRow(itemID);
		if (f == null)
			return;

		// Swaps f with the row before it: A, B, C with C moved gives A, C, B. f becomes the chain
		// head when its new prev is null, and B becomes the parent's lastChild when it ends the chain.
		if (f.prev != null) {
			if (f.next != null)
				f.next.prev = f.prev;

			if (f.prev.prev != null)
				f.prev.prev.next = f;

			f.prev.next = f.next;
			f.next = f.prev;
			f.prev = f.prev.prev;

			f.next.prev = f;
			if (f.prev == null)
				if (f.parent != null)
					f.parent.firstChild = f;
				else
					root = f;

			if (f.next.next == null && f.parent != null)
				f.parent.lastChild = f.next;

		} else {
			return;
		}
		refresh();

	}

	public void moveRowDown(String itemID) {
		TreeRow f = (TreeRow) findRow(itemID);
		if (f == null)
			return;

		// Mirror of moveRowUp: swaps f with the row after it, updating the head and lastChild the same
		// way.
		if (f.next != null) {

			if (f.prev != null)
				f.prev.next = f.next;

			if (f.next.next != null)
				f.next.next.prev = f;

			f.next.prev = f.prev;
			f.prev = f.next;

			f.next = f.next.next;

			f.prev.next = f;
			if (f.prev.prev == null)
				if (f.parent != null)
					f.parent.firstChild = f.prev;
				else
					root = f.prev;

			if (f.next == null && f.parent != null)
				f.parent.lastChild = f;

		} else {
			return;
		}
		refresh();

	}

	public void pasteRow(String itemID, String targetID, boolean asChild) {
		TreeRow f = (TreeRow) findRow(itemID);
		TreeRow target = (TreeRow) findRow(targetID);
		if (f == null || target == null || f == target)
			return;
		// A row cannot be pasted into its own subtree; that would link it under itself.
		if (isDescendant(f, target))
			return;

		// f is the only row under its parent, so that row loses firstChild, lastChild and marked and gets the type updateRows
		// gives a row without firstChild: 0 without parent, 2 with one.
		if (f.prev == null && f.next == null && f.parent != null) {
			f.parent.marked = false;
			f.parent.firstChild = null;
			f.parent.lastChild = null;
			f.parent.treeCell().setType(
					(f.parent.parent == null ? 0
							: 2));
		} else {
			// Unlinking must finish before the relinking below, which overwrites f.prev and f.next.
			if (f.prev != null) {
				f.prev.next = f.next;
			} else if (f.parent != null) {
				f.parent.firstChild = f.next;
			} else
				root = f.next;

			if (f.next != null) {
				f.next.prev = f.prev;
			} else if (f.parent != null)
				f.parent.lastChild = f.prev;
		}

		// With asChild set, f is linked directly after target in target's own chain and takes
		// target's parent; otherwise it goes directly before target.
		if (asChild) {
			f.next = target.next;
			f.prev = target;
			f.parent = target.parent;
			if (target.next != null) {
				target.next.prev = f;
			} else if (target.parent != null)
				target.parent.lastChild = f;

			target.next = f;
		} else {
			f.prev = target.prev;
			f.next = target;
			f.parent = target.parent;
			if (target.prev != null) {
				target.prev.next = f;
			} else if (target.parent != null)
				target.parent.firstChild = f;
			else
				root = f;
			target.prev = f;
		}
		f.setLevel(target.getLevel());
		refresh();
	}

	void fireNodeOpened(String id) {
		for (int i = 0; i < listeners.size(); i++) {
			JGridListener grl = (JGridListener) listeners.elementAt(i);
			grl.nodeOpened(id);
		}
	}

	void fireNodeClosed(String id) {
		for (int i = 0; i < listeners.size(); i++) {
			JGridListener grl = (JGridListener) listeners.elementAt(i);
			grl.nodeClosed(id);
		}
	}

	void fireTreeCheckbox(String id, int state) {
		for (int i = 0; i < listeners.size(); i++) {
			JGridListener grl = (JGridListener) listeners.elementAt(i);
			grl.treeCheckbox(id, state);
		}
	}
}
