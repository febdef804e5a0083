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
	internal_1 root;

	Hashtable imageCache = new Hashtable();
	public boolean auto_bold_control = false;
	public int treelines;
	public boolean chk_enable = false;

	public JTreeGrid(String[] titles) {
		super(titles);

	}

	void updateRows(internal_1 r, boolean rootprocessed) {
		if (r == null)
			return;
		if (rootprocessed) {
			r.if__4(true);
		}

		Vector buf = new Vector();
		collectAll(r, buf);
		for (int i = 0; i < buf.size(); i++) {
			internal_1 bi = (internal_1) buf.elementAt(i);
			JTreeCell c = (JTreeCell) bi.new_.elementAt(0);
			// Type follows whether the row has a d and an e: 0 neither, 2 d only, 3 e only, 1
			// both.
			if (bi.d == null) {
				if (bi.e != null) {
					bi.o = true;
					c.setType(3);
				} else
					c.setType(0);
			} else {
				if (bi.e != null) {
					bi.o = true;
					c.setType(1);
				} else
					c.setType(2);
			}

			// Rows marked by setRowHasChildren keep type 1 even without e.
			if (bi.c)
				c.setType(1);
		}
		A.removeAllElements();
		collectOpen(r, A);
		if (auto_bold_control)
			for (int i = 0; i < A.size(); i++)
				updateBold((internal_1) A.elementAt(i));
	}

	void refresh() {
		updateRows(root, false);
		u = null;
		repaint();
	}

	internal_1 createChild(internal_1 parent) {
		if (parent == null)
			return createRoot();
		markAncestorsOpen(parent);
		internal_1 r = new internal_1("", "", "", parent, 0, this, parent
				.void_() + 1);
		// The code passed matches the setType value updateRows gives a row with e: 1 with a d, 3
		// without.
		if (parent.d != null)
			parent.do__3(1);
		else
			parent.do__3(3);
		parent.if__4(false);
		return r;
	}

	public void insertNewChild(String parent_id, String itemText,
			String itemId, String itemTooltip, String image, String image_close) {
		// An unknown parent_id makes findRow return null, so the new row is added at top level.
		internal_1 parent = (internal_1) findRow(parent_id);
		internal_1 r = createChild(parent);
		r.if_(itemText);

		r.a(itemTooltip);
		r.for_(new__3(itemId));
		r.if__5(image, image_close);

		// A is rebuilt because markAncestorsOpen changes f without updating it.
		A.removeAllElements();
		collectOpen(root, A);
		u = null;
		repaint();
	}

	public void insertNewChild(String parent_id, String itemText,
			String itemId, String itemTooltip, Image image, Image image_close) {
		internal_1 parent = (internal_1) findRow(parent_id);
		internal_1 r = createChild(parent);
		r.if_(itemText);

		r.a(itemTooltip);
		r.for_(new__3(itemId));
		r.a(image, image_close);

		A.removeAllElements();
		collectOpen(root, A);
		u = null;
		repaint();
	}

	public void insertNewNext(String after_id, String itemText, String itemId,
			String itemTooltip, String image, String image_close) {
		internal_1 child = (internal_1) findRow(after_id);
		if (child == null)
			return;
		// Unknown ids and rows without d return without inserting.
		if (child.d == null)
			return;
		internal_1 parent = child.d;
		// The parent is opened if needed and then closed so its shown rows leave A as one block;
		// reopening after the new row is linked puts them back with it. The parent ends up open
		// either way.
		if (!parent.f)
			setExpanded(parent, true);
		setExpanded(parent, false);
		internal_1 r = new internal_1("", itemTooltip, itemText, child, 1, this,
				child.void_());
		r.for_(new__3(itemId));
		r.if__5(image, image_close);
		setExpanded(parent, true);
		u = null;
		repaint();
	}

	public void insertNewNext(String after_id, String itemText, String itemId,
			String itemTooltip, Image image, Image image_close) {
		internal_1 child = (internal_1) findRow(after_id);
		if (child == null)
			return;
		if (child.d == null)
			return;
		internal_1 parent = child.d;
		if (!parent.f)
			setExpanded(parent, true);
		setExpanded(parent, false);

		internal_1 r = new internal_1("", itemTooltip, itemText, child, 1, this,
				child.void_());
		r.for_(new__3(itemId));
		r.a(image, image_close);
		setExpanded(parent, true);
		u = null;
		repaint();
	}

	internal_1 createRoot() {
		internal_1 r;
		// New top-level rows go after the last row of root's j chain; only the first call sets
		// root.
		if (root != null) {
			internal_1 p = root;
			while (p.j != null)
				p = p.j;
			r = new internal_1("", "", "", p, 1, this, 0);
		} else {
			r = new internal_1("", "", "", null, 1, this, 0);
			root = r;
		}
		r.if__4(true);
		r.do__3(0);
		return r;
	}

	public void insertRoot(String itemText, String itemId, String itemTooltip,
			String image, String image_close) {
		internal_1 r = createRoot();
		r.if_(itemText);

		r.a(itemTooltip);
		r.for_(new__3(itemId));
		r.if__5(image, image_close);

		A.removeAllElements();
		collectOpen(root, A);
		u = null;
		repaint();
	}

	public void insertRoot(String itemText, String itemId, String itemTooltip,
			Image image, Image image_close) {
		internal_1 r = createRoot();
		r.if_(itemText);

		r.a(itemTooltip);
		r.for_(new__3(itemId));
		r.a(image, image_close);

		A.removeAllElements();
		collectOpen(root, A);
		u = null;
		repaint();
	}

	void removeRow(b r) {
		internal_1 rr = (internal_1) r;
		if (rr == null)
			return;
		internal_1 parent = rr.d;
		internal_1 prev = rr.n;
		boolean openparent = true;

		// An open parent is collapsed while the links are still intact, so removeRowsAt takes out
		// exactly the rows shown under it; it is reopened after unlinking.
		if (parent != null) {
			openparent = parent.f;
			if (openparent)
				setExpanded(parent, false);
			if (parent.h == rr)
				parent.h = prev;
			if (parent.e == rr) {
				parent.e = rr.j;
				if (rr.j != null)
					rr.j.n = prev;
			} else {
				prev.j = rr.j;
				if (rr.j != null)
					rr.j.n = prev;
			}
			// Code 2 matches the type updateRows sets for a row with d and no e.
			if (parent.e == null)
				if (parent.d != null)
					parent.do__3(2);
		} else {

			setExpanded(root, false);
			if (rr == root) {
				root = rr.j;
				if (rr.j != null) {
					rr.j.n = null;
					rr.j.d = null;
				}
			} else {
				prev.j = rr.j;
				if (rr.j != null)
					rr.j.n = prev;
			}
		}
		a((b) rr);
		removeSubtree(rr.e);
		rr = null;

		if (parent != null) {
			if (openparent)
				setExpanded(parent, true);
		} else {
			A.removeAllElements();
			collectOpen(root, A);
		}

		u = null;
		repaint();
	}

	void removeSubtree(internal_1 r) {
		a((b) r);
		while (r != null) {
			removeSubtree(r.e);
			r = r.j;
		}
		r = null;

	}

	// Opens the closed ancestors of r, walking upwards.
	internal_1 markAncestorsOpen(internal_1 r) {
		internal_1 x = null;
		while (r != null) {
			x = r.d;
			if ((x != null) && (!x.f))
				x.f = true;
			else
				break;
			r = x;
		}
		// Stops at the first ancestor already open and returns it. f is set directly, so A is not
		// updated; callers rebuild it with collectOpen. When r has no d, r itself is opened and
		// returned; r must not be null.
		if (x == null) {
			r.f = true;
			return r;
		}
		return x;
	}

	/**
	 * Preorder over r and its whole j chain, descending only into rows with f set; from root this
	 * yields what A holds.
	 */
	void collectOpen(internal_1 r, Vector pool) {
		while (r != null) {

			pool.addElement(r);
			if (r.f)
				collectOpen(r.e, pool);

			r = r.j;

		}
	}

	void collectAll(internal_1 r, Vector pool) {
		while (r != null) {
			pool.addElement(r);
			collectAll(r.e, pool);
			r = r.j;
		}
	}

	/**
	 * Adds r itself first, then its children; recursive mode adds each child's whole subtree.
	 * Siblings of r are never included, unlike collectAll.
	 */
	void collectChildren(internal_1 r, Vector pool, boolean recursive) {
		if (r != null) {
			pool.addElement(r);
			r = r.e;
		}
		while (r != null) {
			if (recursive)
				collectChildren(r, pool, recursive);
			else
				pool.addElement(r);
			r = r.j;
		}
	}

	/**
	 * Scans every row in preorder on each call; with duplicate ids the first in preorder wins.
	 */
	b findRow(String id) {
		if ("header_row".equals(id))
			return case_;
		if (G && B.else_.equals(id))
			return B;
		Vector vv = new Vector();
		collectAll(root, vv);
		b f = null;
		for (int i = 0; i < vv.size(); i++) {
			b r = (b) vv.elementAt(i);
			if (r.else_.equals(id)) {
				f = (internal_1) r;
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
			res += ((internal_1) vv.elementAt(i)).else_;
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
		A.removeAllElements();
		collectOpen(root, A);
		repaint();
	}

	void sortChildren(internal_1 r, int N, boolean order) {
		if (r == null)
			return;

		Vector pool = new Vector();
		while (r != null) {
			// Child chains are sorted before this chain is gathered, so the whole tree gets
			// sorted, including under chains of a single row.
			sortChildren(r.e, N, order);
			pool.addElement(r);
			r = r.j;
		}

		int size = pool.size();
		// The end-linking code below reads index[1] and index[size-2], so it needs at least two
		// rows.
		if (size < 2)
			return;
		int[] index = new int[size];
		for (int i = 0; i < index.length; i++)
			index[i] = i;
		if (!b[N].a) {
			if (!b[N].else_) {
				String[] str = new String[size];
				for (int i = 0; i < str.length; i++)
					str[i] = ((JCell) (((b) pool.elementAt(i)).new_)
							.elementAt(N)).getValue();
				a(index, str, order);
			} else {
				double[] str = new double[size];
				// Dates are parsed with pattern do_ and, when set, locale char_; a value that
				// fails to parse sorts as 0.
				SimpleDateFormat format = null;
				if (b[N].char_ == null)
					format = new SimpleDateFormat(b[N].do_);
				else
					format = new SimpleDateFormat(b[N].do_, b[N].char_);
				for (int i = 0; i < str.length; i++) {
					double d;
					try {
						d = format.parse(
								((JCell) (((b) pool.elementAt(i)).new_)
										.elementAt(N)).getValue()).getTime();
					} catch (Exception ex) {
						d = 0;
					}
					str[i] = d;
				}
				a(index, str, order);
			}
		} else {
			double[] str = new double[size];
			if (b[N].do_ != null) {
				NumberFormat nf = null;
				if (b[N].char_ == null)
					nf = new DecimalFormat(b[N].do_);
				else
					nf = new DecimalFormat(b[N].do_,
							new DecimalFormatSymbols(b[N].char_));
				for (int i = 0; i < str.length; i++) {
					double d;
					try {
						d = nf.parse(((JCell) (((b) pool.elementAt(i)).new_)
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
								((JCell) (((b) pool.elementAt(i)).new_)
										.elementAt(N)).getValue())
								.doubleValue();
					} catch (Exception ex) {
						d = 0;
					}

					str[i] = d;
				}

			a(index, str, order);
		}

		// Relinks the chain in sorted order; pool stays as gathered and index holds the new order.
		// With size 3 and index [2,0,1], pool[2] gets no n and j=pool[0], pool[0] sits between,
		// pool[1] gets no j, and the parent's e and h become pool[2] and pool[1]. The loop covers
		// only positions 1 to size-2, so both ends are set below.
		for (int i = 1; i < size - 1; i++) {

			internal_1 rr = (internal_1) pool.elementAt(index[i]);
			rr.n = (internal_1) pool.elementAt(index[i - 1]);
			rr.j = (internal_1) pool.elementAt(index[i + 1]);
		}
		internal_1 rr;
		rr = (internal_1) pool.elementAt(index[0]);
		rr.n = null;
		rr.j = (internal_1) pool.elementAt(index[1]);
		rr = (internal_1) pool.elementAt(index[size - 1]);
		rr.n = (internal_1) pool.elementAt(index[size - 2]);
		rr.j = null;
		// All rows in pool share one d, so the last row's d identifies the chain's owner; a
		// top-level chain has none and replaces root instead.
		internal_1 parent = rr.d;
		if (parent != null) {
			parent.e = (internal_1) pool.elementAt(index[0]);
			parent.h = (internal_1) pool.elementAt(index[size - 1]);
		} else
			root = (internal_1) pool.elementAt(index[0]);

	}

	void ignoreColumn(int N) {
		// Intentionally empty.
	}

	/**
	 * True only for strict descendants; a row is not its own descendant, and null on either side
	 * gives false.
	 */
	boolean isDescendant(internal_1 parent, internal_1 child) {
		if (parent == null || child == null)
			return false;
		while (true) {
			if (child.d == null)
				return false;
			if (child.d != parent)
				child = child.d;
			else
				break;
		}
		return true;
	}

	void clearSelection(internal_1 r) {
		// isDescendant climbs d links from the candidate, so this still works after resetNode
		// clears r.e. r itself stays in null_.
		if (isDescendant(r, (internal_1) null_))
			null_ = null;
		if ((multiselect) && (!P.isEmpty())) {
			Enumeration e = P.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				if (isDescendant(r, (internal_1) findRow(key)))
					P.remove(key);
			}
		}
	}

	void resetNode(internal_1 r) {
		r.o = false;
		r.e = null;
		clearSelection(r);
	}

	void toggleRow(internal_1 r) {
		Vector pool = new Vector();
		// The rows to show are gathered and inserted right after r's position in A. The cursor is
		// restored in finally, and the open event fires only after insertion succeeds.
		if (!r.f) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try {
				collectOpen(r.e, pool);
				r.if__4(true);
				a(pool, A.indexOf(r));
			} finally {
				setCursor(Cursor.getPredefinedCursor(D));
			}
			fireNodeOpened(r.else_);
		} else {
			// Rows are removed while r is still open, then r is closed.
			collectOpen(r.e, pool);
			removeRowsAt(pool.size(), A.indexOf(r));
			r.if__4(false);
			fireNodeClosed(r.else_);
		}
		if (auto_bold_control) {
			updateBold(r);
			for (int i = 0; i < pool.size(); i++)
				updateBold((internal_1) pool.elementAt(i));
		}

		if (is_editable)
			turnEditOff();
		repaint();
	}

	public void mousePressed(MouseEvent e) {

		// Only hits strictly inside the block of shown rows, DEFHEIGHT apart below try__2(), are
		// handled here.
		if ((e.getY() > try__2())
				&& (e.getY() < try__2() + JCell.DEFHEIGHT * A.size())) {
			int col = getColumnAt(e.getX());
			if (col == 0) {
				internal_1 r = (internal_1) do__2(e.getY());
				Point ptt = a(e.getPoint());

				// Rows with e or with c set react to the expander; handled hits return without
				// calling super.mousePressed.
				if ((r.e != null || r.c)
						&& ((JTreeCell) r.b()).isOpenPoint(ptt)) {
					toggleRow(r);
					return;
				}
				if (((JTreeCell) r.b()).a(ptt)) {
					r.byte__2();
					notifyCheckbox(r);

					return;
				}
			}
		}
		super.mousePressed(e);
	}

	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);

		if ((e.getY() > try__2())
				&& (e.getY() < try__2() + JCell.DEFHEIGHT * A.size())) {
			internal_1 r = (internal_1) do__2(e.getY());
			if ((r.e != null || r.c) && e.getClickCount() == 2) {
				toggleRow(r);
				return;
			}
		}

	}

	private void setExpanded(internal_1 r, boolean expand) {
		// Already in the requested state, so A gets no duplicate rows and loses none.
		if (r.f && expand || (!r.f) && (!expand))
			return;

		Vector pool = new Vector();
		collectOpen(r.e, pool);
		if (expand) {
			r.if__4(true);
			a(pool, A.indexOf(r));
		} else {
			removeRowsAt(pool.size(), A.indexOf(r));
			r.if__4(false);
		}

	}

	void updateBold(internal_1 r) {
		if (r.e == null)
			return;
		// Rows isRowBold already reports true for are left alone; a closed row gets case__2() at
		// the first descendant reporting true.
		if (r.else_())
			return;
		if (r.f) {
			r.try__2();
			return;
		}
		Vector pool = new Vector();
		collectAll(r.e, pool);
		for (int i = 0; i < pool.size(); i++) {
			boolean b = ((internal_1) pool.elementAt(i)).else_();
			if (b) {
				r.case__2();
				return;
			}
		}

	}

	public boolean isRowBold(String itemId) {
		internal_1 r = (internal_1) findRow(itemId);
		boolean res = false;
		if (r != null) {
			res = r.else_();
		}
		return res;
	}

	public void setRowIcons(String itemId, String image, String image_closed) {
		internal_1 r = (internal_1) findRow(itemId);
		if (r == null)
			return;
		r.if__5(image, image_closed);
		u = null;
		repaint();
	}

	public void setRowIcons(String itemId, Image image, Image image_closed) {
		internal_1 r = (internal_1) findRow(itemId);
		if (r == null)
			return;
		r.a(image, image_closed);
		u = null;
		repaint();
	}

	void notifyCheckbox(internal_1 r) {
		fireTreeCheckbox(r.else_, ((JTreeCell) r.new_.elementAt(0)).case_);
	}

	public boolean isChecked(String itemId) {
		internal_1 r = (internal_1) findRow(itemId);
		if (chk_enable && r != null)
			if (r.null_())
				return true;
		return false;

	}

	public String getCheckedItemIds(String delimiter) {
		return collectCheckedIds(delimiter, root, true);
	}

	public String getCheckedItemIds(String delimiter, String rootID,
			boolean recursive) {
		return collectCheckedIds(delimiter, (internal_1) findRow(rootID),
				recursive);
	}

	String collectCheckedIds(String delimiter, internal_1 parent,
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
			internal_1 r = (internal_1) vv.elementAt(i);
			if (r.null_()) {
				res += (count++ == 0 ? "" : delimiter);
				res += r.else_;
			}
		}
		return res;

	}

	public void setChecked(String itemId, boolean checked) {
		setChecked(itemId, checked, 0);

	}

	public void setChecked(String itemId, boolean checked, int mode) {
		internal_1 start = (internal_1) findRow(itemId);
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
			((internal_1) pool.elementAt(i)).do__4(checked);
		}
		invalidateAll();
	}

	public String getParentId(String itemId) {
		internal_1 r = (internal_1) findRow(itemId);
		if (r != null)
			r = r.d;
		if (r == null)
			return null;
		return r.else_;
	}

	public String getChildId(String itemId) {
		internal_1 r = (internal_1) findRow(itemId);
		if (r != null)
			r = r.e;
		if (r == null)
			return null;
		return r.else_;
	}

	public String getPrevId(String itemId) {
		internal_1 r = (internal_1) findRow(itemId);
		if (r != null)
			r = r.n;
		if (r == null)
			return null;
		return r.else_;
	}

	public String getNextId(String itemId) {
		internal_1 r = (internal_1) findRow(itemId);
		if (r != null)
			r = r.j;
		if (r == null)
			return null;
		return r.else_;
	}

	void reopenSelected(boolean from_javascript) {
		// toggleRow flips the state, so an open selected row gets closed.
		if (null_ != null)
			toggleRow((internal_1) null_);
	}

	public void setHorAligns(String[] aligns) {
		s = aligns;
		Vector pool = new Vector();
		collectAll(root, pool);
		for (int i = 0; i < pool.size(); i++) {
			internal_1 r = (internal_1) pool.elementAt(i);
			r.case_(s);
		}
		u = null;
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
			internal_1 r = (internal_1) findRow(itemIds[i]);
			if (r == null)
				continue;
			if (!r.f)
				toggleRow(r);
		}
	}

	public void openItem(String itemId) {
		internal_1 r = (internal_1) findRow(itemId);
		if (r == null)
			return;
		if (!r.f)
			toggleRow(r);
	}

	public void closeItem(String itemId) {
		internal_1 r = (internal_1) findRow(itemId);
		if (r == null)
			return;
		if (r.f)
			toggleRow(r);
	}

	public String getOpenedItems(String delimiter) {
		String s = collectOpenedIds(delimiter, root);
		// Drops exactly one leading character, which is the whole delimiter only when it is one
		// character long: ",a,b" becomes "a,b".
		if (s.length() > 0)
			s = s.substring(1);
		return s;
	}

	String collectOpenedIds(String delimiter, internal_1 r) {
		String s = "";
		while (r != null) {
			// Descends only through open rows, so an open row under a closed one is not listed.
			if (r.f)
				s += (delimiter + r.else_ + collectOpenedIds(delimiter, r.e));
			r = r.j;
		}
		return s;
	}

	public int getRootItemsCount() {
		int counter = 0;
		internal_1 r = root;
		while (r != null) {
			r = r.j;
			counter++;
		}
		return counter;
	}

	int countChildren(internal_1 r) {
		int counter = 0;
		if (r == null)
			return counter;
		internal_1 c = r.e;

		while (c != null) {
			c = c.j;
			counter++;
		}
		return counter;
	}

	String collectIds(internal_1 r, boolean recursive, String delimiter) {
		String s = "";
		if (r != null) {
			internal_1 c = r.e;
			while (c != null) {
				s += (delimiter + c.else_);
				if (recursive) {
					String b = collectIds(c, recursive, delimiter);
					if (b.length() > 0)
						s += (delimiter + b);
				}
				c = c.j;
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
		internal_1 r = (internal_1) findRow(itemID);
		if (r != null) {
			// Setting c lets a row without children show the expander; the mouse handlers accept c
			// in place of e.
			r.c = true;
			r.b().setType(1);
		}
	}

	public void moveRowUp(String itemID) {
		internal_1 f = (internal_1) findRow(itemID);
		if (f == null)
			return;

		// Swaps f with the row before it: A, B, C with C moved gives A, C, B. f becomes the chain
		// head when its new n is null, and B becomes the parent's h when it ends the chain.
		if (f.n != null) {
			if (f.j != null)
				f.j.n = f.n;

			if (f.n.n != null)
				f.n.n.j = f;

			f.n.j = f.j;
			f.j = f.n;
			f.n = f.n.n;

			f.j.n = f;
			if (f.n == null)
				if (f.d != null)
					f.d.e = f;
				else
					root = f;

			if (f.j.j == null && f.d != null)
				f.d.h = f.j;

		} else {
			return;
		}
		refresh();

	}

	public void moveRowDown(String itemID) {
		internal_1 f = (internal_1) findRow(itemID);
		if (f == null)
			return;

		// Mirror of moveRowUp: swaps f with the row after it, updating the head and h the same
		// way.
		if (f.j != null) {

			if (f.n != null)
				f.n.j = f.j;

			if (f.j.j != null)
				f.j.j.n = f;

			f.j.n = f.n;
			f.n = f.j;

			f.j = f.j.j;

			f.n.j = f;
			if (f.n.n == null)
				if (f.d != null)
					f.d.e = f.n;
				else
					root = f.n;

			if (f.j == null && f.d != null)
				f.d.h = f;

		} else {
			return;
		}
		refresh();

	}

	public void pasteRow(String itemID, String targetID, boolean asChild) {
		internal_1 f = (internal_1) findRow(itemID);
		internal_1 target = (internal_1) findRow(targetID);
		if (f == null || target == null || f == target)
			return;

		// f is the only row under its d, so that row loses e, h and c and gets the type updateRows
		// gives a row without e: 0 without d, 2 with one.
		if (f.n == null && f.j == null && f.d != null) {
			f.d.c = false;
			f.d.e = null;
			f.d.h = null;
			f.d.b().setType(
					(f.d.d == null ? 0
							: 2));
		} else {
			// Unlinking must finish before the relinking below, which overwrites f.n and f.j.
			if (f.n != null) {
				f.n.j = f.j;
			} else if (f.d != null) {
				f.d.e = f.j;
			} else
				root = f.j;

			if (f.j != null) {
				f.j.n = f.n;
			} else if (f.d != null)
				f.d.h = f.n;
		}

		// With asChild set, f is linked directly after target in target's own chain and takes
		// target's d; otherwise it goes directly before target.
		if (asChild) {
			f.j = target.j;
			f.n = target;
			f.d = target.d;
			if (target.j != null) {
				target.j.n = f;
			} else if (target.d != null)
				target.d.h = f;

			target.j = f;
		} else {
			f.n = target.n;
			f.j = target;
			f.d = target.d;
			if (target.n != null) {
				target.n.j = f;
			} else if (target.d != null)
				target.d.e = f;
			target.n = f;
		}
		f.int__2(target.void_());
		refresh();
	}

	void fireNodeOpened(String id) {
		for (int i = 0; i < r.size(); i++) {
			JGridListener grl = (JGridListener) r.elementAt(i);
			grl.nodeOpened(id);
		}
	}

	void fireNodeClosed(String id) {
		for (int i = 0; i < r.size(); i++) {
			JGridListener grl = (JGridListener) r.elementAt(i);
			grl.nodeClosed(id);
		}
	}

	void fireTreeCheckbox(String id, int state) {
		for (int i = 0; i < r.size(); i++) {
			JGridListener grl = (JGridListener) r.elementAt(i);
			grl.treeCheckbox(id, state);
		}
	}
}
