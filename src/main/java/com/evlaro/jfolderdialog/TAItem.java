/*
 * Models one node of a folder tree drawn row by row on a TreeCtrl panel, and draws that row. Nodes
 * are linked through parent, first-child, previous-sibling and next-sibling references, and vLevel
 * holds the node's row index among visible rows. Each row is 18 pixels high, and each depth level
 * is indented 16 pixels. doubleClick loads subfolders through getSubfolders the first time a node
 * is opened, then renumbers vLevel down the visible rows and asks the panel to repaint and resize.
 * selectItem opens all ancestors, renumbers, and keeps a single selection through the panel's
 * lastSelected field.
 */
package com.evlaro.jfolderdialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;

class TAItem {
	/**
	 * Row index used by getItemRect (y = 18 * vLevel). The constructor never sets it, so
	 * doubleClick and selectItem must renumber it after the set of visible rows changes.
	 */
	int vLevel;
	TAItem i_parent =  null;
	TAItem i_child = null;
	TAItem i_next = null;
	TAItem i_prev = null;
	String text, id;
	int yPos = -1;
	/**
	 * Decides whether the expander box is drawn and whether a double click may list subfolders,
	 * even while i_child is still null.
	 */
	boolean isOpenable = false;
	boolean isOpen = false;
	boolean isSelected = false;
	TreeCtrl parentPanel;
	/**
	 * paint uses im0 for a node with no parent, im1 for an open node and im2 for any other node.
	 */
	static Image im0, im1, im2;

	/**
	 * Insertion modes for the constructor. CHILD appends a last child, CHILDTOP inserts a first
	 * child, and ONELEVEL inserts a sibling right after the given node.
	 */
	public static final int 
		CHILD = 0,
		ONELEVEL = 1,
		CHILDTOP = 2;
	
	// ------------------ Caption icons -------------------
	public static final int arrImageItemRoot [] = {
    16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
    16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
    16777215, 16777215, 16777215, -526345, -526345, -526345, -526345, -526345, -526345, -526345, -526345,
    -526345, -526345, -526345, -13553359, 16777215, 16777215, 16777215, -2171170, -2171170, -2171170, -2171170,
    -2171170, -2171170, -2171170, -2171170, -2171170, -2171170, -2171170, -10263709, -13553359, -2697514,
    -3223858, -3223858, -3223858, -3223858, -3223858, -3223858, -3223858, -3223858, -3223858, -3223858,
    -3223858, -3223858, -5921371, -13553359, -13553359, -2697514, -4868683, -526345, -5921371, -526345,
    -5921371, -4868683, -4868683, -4868683, -4868683, -4868683, -13500573, -13525967, -5921371, -13553359,
    -13553359, -2697514, -4868683, -4868683, -4868683, -4868683, -4868683, -4868683, -4868683, -4868683,
    -4868683, -4868683, -4868683, -4868683, -5921371, -13553359, -13553359, -2697514, -4868683, -526345,
    -526345, -526345, -526345, -526345, -526345, -526345, -526345, -526345, -526345, -526345, -5921371,
    -13553359, -13553359, -5921371, -5921371, -5921371, -5921371, -5921371, -5921371, -5921371, -5921371,
    -5921371, -5921371, -5921371, -5921371, -5921371, -5921371, -13553359, 16777215, 16777215, -13553359,
    -13553359, -13553359, -13553359, -13553359, -13553359, -13553359, -13553359, -13553359, -13553359,
    -13553359, -13553359, -13553359, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
    16777215, 16777215, -2697514, -13553359, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
    16777215, 16777215, -2697514, -2697514, -2697514, -2697514, -2697514, -207, -12751, -25600, -2697514,
    -2697514, -2697514, -2697514, -2697514, -10263709, 16777215, 16777215, -13553359, -13553359, -13553359,
    -13553359, -13553359, -3251456, -3251456, -10276608, -13553359, -13553359, -13553359, -13553359, -13553359,
    -13553359, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
    16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
    16777215, 16777215, 16777215, 16777215, 16777215, -8092540, 16777215, 16777215, 16777215, 16777215,
    16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
    16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
    16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, -8092540, 16777215, 16777215,
    16777215, 16777215, 16777215, 16777215, 16777215, 16777215
	};
	public static final int arrImageItemOpen [] = 
	{
    16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
    16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
    16777215, -16777216, -16777216, -16777216, -16777216, 16777215, 16777215, 16777215, 16777215, 16777215,
    16777215, 16777215, 16777215, 16777215, 16777215, 16777215, -16777216, -52, -52, -52, -52, -16777216,
    16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, -16777216, -52,
    -13261, -13261, -13261, -13261, -13261, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216,
    -16777216, 16777215, 16777215, -16777216, -52, -13261, -13261, -13261, -13261, -13261, -13261, -13261,
    -13261, -13261, -13261, -13261, -13261, -16777216, 16777215, -16777216, -52, -13261, -13261, -16777216,
    -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216,
    -16777216, -16777216, -16777216, -52, -13261, -16777216, -52, -52, -52, -52, -52, -52, -52, -52, -52, -52,
    -52, -16777216, -16777216, -52, -13261, -16777216, -52, -13261, -13261, -13261, -13261, -13261, -13261,
    -13261, -13261, -13261, -13261, -16777216, -16777216, -52, -16777216, -52, -13261, -13261, -13261, -13261,
    -13261, -13261, -13261, -13261, -13261, -13261, -16777216, 16777215, -16777216, -13261, -16777216, -52,
    -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -16777216, 16777215,
    -16777216, -16777216, -52, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261,
    -16777216, 16777215, 16777215, -16777216, -16777216, -3368602, -3368602, -3368602, -3368602, -3368602,
    -3368602, -3368602, -3368602, -3368602, -3368602, -3368602, -16777216, 16777215, 16777215, 16777215,
    -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216,
    -16777216, -16777216, -16777216, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
    16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
    16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
    16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
    16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
    16777215, 16777215, 16777215, 16777215
	};
	public static final int arrImageItemClose [] = 
	{
    16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
    16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
    16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
    16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, -16777216, -16777216,
    -16777216, -16777216, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
    16777215, 16777215, 16777215, -16777216, -52, -13261, -13261, -13261, -16777216, 16777215, 16777215,
    16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, -16777216, -16777216,
    -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216,
    -16777216, -16777216, 16777215, 16777215, -16777216, -52, -52, -52, -52, -52, -52, -52, -52, -52, -52, -52,
    -52, -52, -16777216, 16777215, -16777216, -52, -13261, -13261, -13261, -13261, -13261, -13261, -13261,
    -13261, -13261, -13261, -13261, -3368602, -16777216, 16777215, -16777216, -52, -13261, -13261, -13261,
    -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -3368602, -16777216, 16777215, -16777216,
    -52, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -3368602,
    -16777216, 16777215, -16777216, -52, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261,
    -13261, -13261, -3368602, -16777216, 16777215, -16777216, -52, -13261, -13261, -13261, -13261, -13261,
    -13261, -13261, -13261, -13261, -13261, -13261, -3368602, -16777216, 16777215, -16777216, -52, -13261,
    -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -13261, -3368602, -16777216,
    16777215, -16777216, -52, -3368602, -3368602, -3368602, -3368602, -3368602, -3368602, -3368602, -3368602,
    -3368602, -3368602, -3368602, -3368602, -16777216, 16777215, 16777215, -16777216, -16777216, -16777216,
    -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216,
    -16777216, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
    16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
    16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
    16777215, 16777215, 16777215, 16777215
	};

	/**
	 * With a null i_parent the node stays unlinked and acts as a root. In ONELEVEL mode the
	 * i_parent argument is the sibling to follow, and the new node takes that sibling's parent.
	 */
	public TAItem(String text, String id, TAItem i_parent, int position, TreeCtrl parentPanel) {
		this.parentPanel = parentPanel;
		this.text = text;
		this.id = id;

		if (i_parent == null) {
			return;
		}

		if (position == CHILD) {
			if (i_parent.i_child != null) {
				TAItem item;
				// Walks to the last existing child so that children keep their insertion order.
				for (item = i_parent.i_child; item.i_next != null; item = item.i_next);
				item.i_next  = this;
				i_prev = item;
			} else {
				i_parent.i_child = this;
			}
			i_parent.isOpenable = true;
			this.i_parent = i_parent;
		}

		// Unlike CHILD, this mode does not mark the parent as openable.
		if (position == CHILDTOP ) {
			i_next = i_parent.i_child;
			i_parent.i_child = this;
			if (i_next != null) {
				i_next.i_prev = this;
			}
			this.i_parent = i_parent;
		}

		if (position == ONELEVEL) {
			if (i_parent.i_next == null) {
				i_parent.i_next = this;
				this.i_parent = i_parent.i_parent;
				i_prev = i_parent;
			} else {
				i_next = i_parent.i_next;
				i_parent.i_next  = this;
				i_prev = i_parent;
				i_next.i_prev = this;
				this.i_parent = i_parent.i_parent;
			}
		}
	}
	
	/**
	 * Builds the row rectangle from the node's indent and vLevel. The width is the text width plus
	 * 34 pixels for the expander and icon. For example, 50-pixel text in row 3 at depth 1 gives
	 * Rectangle(18, 54, 84, 18).
	 */
	public Rectangle getItemRect() {
		Graphics g = parentPanel.getGraphics();
		FontMetrics fm = g.getFontMetrics();
		g.dispose();
		int h = getVLevel();
		int x = getXPos();
		int w = fm.stringWidth(text)+16+4+5; // icon
		w += 9;
		return new Rectangle(x, 18*h, w, 18);
	}
	
	int getVLevel() {
		return vLevel;
	}
	
	/**
	 * Root rows start at x = 2, and each level adds 16, so a child sits at 18 and a grandchild at
	 * 34.
	 */
	int getXPos() {
		if (i_parent == null) {
			return 2;
		} else {
			return i_parent.getXPos() + 9 + 4 + 3;
		}
	}
	
	/**
	 * Repaint this item, its first child and the following siblings
	 */
	void repaintWithChildren() {
		
		if (!isVisible()) return;

		Rectangle r = getItemRect();
		// Repaints the whole strip from the left edge, so the connector lines to the left of the
		// item are refreshed as well.
		parentPanel.repaint(0, r.y, r.x+r.width,r.height);
		
		// With no children shown the method returns below, so the following siblings are repainted here.
		if ((i_child == null || !i_child.isVisible()) && i_next != null) {
			i_next.repaintWithChildren();
		}
		if (i_child == null) return;
		TAItem item = i_child;
		
		if (!item.isVisible()) return;
		
		// A visible child recurses into its own siblings and descendants, and this node's next
		// sibling is handled after it.
		item.repaintWithChildren();
		
		if (i_next != null) {
			i_next.repaintWithChildren();
		}		
	}

	
	/**
	 * A node is hidden as soon as any ancestor is either closed or not openable. The node's own
	 * open state does not matter.
	 */
	boolean isVisible() {
	
		if (i_parent == null) return true;
		
		TAItem item = i_parent;
		
		while (item != null) {
			if (!item.isOpenable || !item.isOpen) {
				return false;
			}
			item = item.i_parent;
		}
		
		return true;
	}
	
	public void paint(Graphics g){
		
		int x, y;
		Rectangle r = getItemRect();
		
		TAItem upperItem = null;
		// draw vertical line
		if(i_prev != null){
			upperItem = i_prev;
		} else if(i_parent != null){
			upperItem = i_parent;
		}

		// Leaf rows attach the vertical line at the row middle (+9), and expandable rows at the
		// top of the box (+4).
		int startY = 0;

		if(i_child == null && !isOpenable){
			startY = r.y + 9;
		} else {
			startY = r.y + 4;
		}

		int endY = 0;

		if(upperItem != null){
			Rectangle pr = upperItem.getItemRect();
			// A first child connects up to the bottom of its parent's row. A later sibling
			// connects to the middle of the sibling's row, or to the bottom of its 8-pixel box
			// (+13).
			if(i_prev == null){
				endY = pr.y + 18 - 1;
			} else {
				if(upperItem.i_child == null && !upperItem.isOpenable){
					endY = pr.y + 9;
				} else {
					endY =  pr.y + 4 + 9;
				}
			}
			// draw it
			drawLine(g, r.x+4, startY, r.x+4, endY);
		}

		// skip items outside the visible area
		Rectangle  prect =  parentPanel.getBounds();
		// Negating the panel's y offset places the test rectangle over the part of the panel that
		// lies at the container's origin.
		prect.y = -prect.y;
		if(!prect.intersects(getItemRect())){
			return;
		}

		x = r.x;
		y = r.y + 9 - 1;

		if(i_child == null && !isOpenable){
			drawLine(g, r.x+4, r.y + 9, r.x + 9 + 4, r.y + 9);
		} else {
			// draw expand
			g.setColor(new Color(132, 130, 132));
			// This is the 8x8 expander box. A horizontal bar is drawn at its middle, and a
			// vertical bar is added when the node is closed, giving a plus sign.
			g.drawRect(x, r.y + 4, 8, 8);

			g.setColor(Color.black);
			g.drawLine(x + 4 - 2, y, x + 4 + 2, y);
			if(!isOpen){
				g.drawLine(x + 4, y - 2, x + 4, y + 2);
			}

			int j = x + 9;
			int i = r.y + 9;
			drawLine (g, j, i, j + 2, i);
		}

		x += 13;
		// draw icon
		Image im;
		if (i_parent == null) {
			im = im0;
		} else if (isOpen) {
			im = im1;
		} else {
			im = im2;
		}
		g.drawImage(im, x, r.y + 1, 16, 16, null);
		x += 16+2;

		FontMetrics fm = g.getFontMetrics();

		if (isSelected) {
			g.setColor(new Color(10, 36, 106));
			g.fillRoundRect(x, r.y + 1, fm.stringWidth(text)+1, 16, 3, 3);
			g.setColor(Color.white);
		} else {
			g.setColor(Color.black);
		}
		// Places the baseline a quarter of the font height below the row middle, so the text sits
		// roughly centred in the 18-pixel row.
		g.drawString(text, x, r.y + 9 + fm.getHeight()/4);
		if (isSelected) {
			g.setColor(Color.black);
			g.drawRoundRect(x, r.y + 1, fm.stringWidth(text)+1, 16, 3, 3);
		}
	}

	
	/**
	 * Moves forward in pre-order over visible rows. The order is the first child if open, then the
	 * next sibling, then the next sibling of the nearest ancestor that has one. It returns null
	 * past the last row.
	 */
	public TAItem nextVisible() {
		if(i_child!=null && isOpen) { 
			return(i_child); 
		}
		if(i_next!=null) { 
			return(i_next);
		}

		TAItem temp = i_parent;

		if(temp == null) {
			return(null);
		}

		while(temp != null) {
			if(temp.i_next!=null) {
				return(temp.i_next);
			}
			else {
				temp = temp.i_parent;
			}
		}
		return(null);
	}

	public TAItem prevVisible() {
		if (i_prev != null ) {
			// A closed or childless previous sibling is itself the row just above this one.
			if (!(i_prev.isOpen) || (i_prev.i_child == null)) {
				return (i_prev);
			}
			// Otherwise it steps forward from the sibling's first child until the following row is
			// this node, which yields the sibling's last visible descendant.
			for(TAItem item=i_prev.i_child; true; item=item.nextVisible()) {
				TAItem next = item.nextVisible();
				if(next == this) {
					return(item);
				}
			}
		} else {
			if(i_parent != null) {
				return(i_parent); 
			}
			else { 
				return(null); 
			}
		}
	}

	/**
	 * Counts the visible rows from i_cur onward and finds the widest one. Each row needs indent +
	 * text + 24 pixels, plus 12 pixels if it has children. Three rows give a height of 54.
	 */
	public static Dimension getCurSize(Component c, TAItem i_cur) {
		int maxWidth = 0;
		int countLines = 0;
		TAItem item = i_cur;
		Graphics g = c.getGraphics();
		while (item != null) {
			FontMetrics fm = g.getFontMetrics();
			int w = item.getXPos() + fm.stringWidth(item.text) + 16 + 8;
			if (item.i_child != null) {
				w += 12;
			}
			if (w > maxWidth) maxWidth = w;
			countLines ++;
			item = item.nextVisible();
		}
		g.dispose();
		return new Dimension(maxWidth, countLines*18);
	}

	/**
	 * Concatenates ids from the root down. Child ids end with File.separator, so with "/" as the
	 * separator a root id "r" and nodes "a/" and "b/" give "ra/b/".
	 */
	String getPath() {
	    String path = id;
		for(TAItem e = i_parent; e != null; e = e.i_parent) {
			path = e.id + path;
		}
		return path;
	}

	/**
	 * Returns true only when getSubfolders reports at least one entry for the given path.
	 */
	boolean isOpenableItem(String id) {
		String[] cont = parentPanel.fp.getSubfolders(id);
		if (cont.length == 0) {
			return false;
		}
		return true;
	}

	
	public void doubleClick() {
		// load children on first open, otherwise toggle
		if (i_child == null) { // no child
			if(!isOpenable) { // no child at all
				return;
			}

			parentPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));

			String cur = getPath();
			String[] cont = parentPanel.fp.getSubfolders(cur);
			for (int i=0; i<cont.length; i++) {
				// Each child's id gets a trailing separator, so getPath on a descendant forms a
				// proper nested path.
				TAItem item = new TAItem(cont[i], cont[i]+File.separator, this, CHILD, parentPanel);
				// Each new child's subfolders are listed once, so the expander box appears only on
				// children that have subfolders.
				item.isOpenable = isOpenableItem(cur + cont[i]);
			}

			parentPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			isOpen = true;

		} else {
			isOpen = !isOpen;
		}
		
		if(!isOpen){
			// Closing drops the whole child list, so the next open lists the subfolders again from
			// getSubfolders.
			i_child = null;
			// Closing makes this node the selection, since a selected descendant may no longer be
			// shown.
			selectItem(true);
		}
		
		// now vertical levels are in illegal state, solve this
		TAItem item = this; int level = vLevel;
		// Renumbers rows from this node downward in visible order. For example, opening a node in
		// row 4 that has 2 children puts the children in rows 5 and 6 and moves the next sibling
		// to row 7.
		while (item != null) {
			item.vLevel = level;
			item = item.nextVisible();
			level++;
		}

		// now repaint
		Dimension size = parentPanel.getSize();
		Rectangle r = getItemRect();

		if(isOpen){
			size = parentPanel.getSize();
		}
		// Repaints everything from this row to the bottom, because every row below may have
		// shifted.
		parentPanel.repaint(0, r.y, size.width, size.height - r.y);
		
		parentPanel.sizeUpdate();
	}
	
	public void click(MouseEvent mE) {
		doClick(mE.isControlDown());
	}
	public void doClick(boolean b) {
		selectItem(true);
		repaint();
	}
	/**
	 * Every ancestor is marked open, without loading children, so that this node becomes visible.
	 * Rows are then renumbered from the topmost ancestor, and for a root node no renumbering
	 * happens.
	 */
	public void selectItem(boolean mode) {

		TAItem parent = i_parent, top=null;
		while (parent != null) {
			top = parent;
			parent.isOpen = true;
			parent = parent.i_parent;
		}

		// now vertical levels are in illegal state, solve this
		if (top != null) {
			TAItem item = top; int level = top.vLevel;
			while (item != null) {
				item.vLevel = level;
				item = item.nextVisible();
				level++;
			}
		}
		
		// Only one node stays selected. The previous selection is cleared and its row repainted
		// before this node takes over.
		if (parentPanel.lastSelected != null) {
			if (parentPanel.lastSelected != this) {
				parentPanel.lastSelected.isSelected = false;
				parentPanel.lastSelected.repaint();
			}
		}
		parentPanel.lastSelected = this;
		isSelected = true;
	}

	protected void repaint() {
		Rectangle r = getItemRect();
		parentPanel.repaint(r.x, r.y, r.width, r.height);
	}

	public String getText() {
		return text;
	}

	/**
	 * When the node is visible, the whole panel is repainted, because the width of the row can
	 * change with the new text.
	 */
	public void setText(String str) {
		text = str;
		if (isVisible()) {
			parentPanel.repaint();
		}
	}

	public String getID() {
		return id;
	}

	public TAItem getParent() {
		return i_parent;
	}

	public TAItem getNext() {
		return i_next;
	}

	public TAItem getChild() {
		return i_child;
	}
	
	/**
	 * Draws a dotted horizontal or vertical line by alternating two grays on single pixels.
	 * Endpoints are swapped so that the loops always run upward. When x1 differs from x2, the line
	 * is horizontal and y2 is ignored.
	 */
	void drawLine (Graphics g, int x1, int y1, int x2, int y2) {
		Color oldColor = g.getColor();
		int i;

		if (x1 == x2) {
			if (y1 > y2) {
				i = y1; y1=y2; y2=i;
			}

			g.setColor (new Color(132, 130, 132));
			for (i=y1; i<=y2; i+=2) {
				g.drawLine (x1, i, x1, i);
			}

			g.setColor (Color.gray);
			for (i=y1+1; i<=y2; i+=2) {
				g.drawLine (x1, i, x1, i);
			}
		} else {
			if (x1 > x2) {
				i = x1; x1=x2; x2=i;
			}
			g.setColor (new Color(132, 130, 132));
			for (i=x1; i<=x2; i+=2) {
				g.drawLine (i, y1, i, y1);
			}

			g.setColor (Color.gray);
			for (i=x1+1; i<=x2; i+=2) {
				g.drawLine (i, y1, i, y1);
			}
		}

		// Restores the caller's color so that painting the rest of the row is unaffected.
		g.setColor (oldColor);
	}
}
