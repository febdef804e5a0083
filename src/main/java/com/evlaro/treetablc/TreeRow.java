/*
 * Makes a grid row a node in a tree held as doubly linked sibling lists, with parent, first-child
 * and last-child links. The constructor replaces cell 0 with a tree cell holding the text and
 * level, then links the new row under or beside the given row. Expansion, level, icons and check
 * state are forwarded to that tree cell, and setLevel renumbers the whole subtree.
 */
package com.evlaro.treetablc;

import java.awt.Component;
import java.awt.Image;

class TreeRow extends Row {

    public static final int CHILD   = 0;
    public static final int SIBLING = 1;

    TreeRow parent;
    TreeRow firstChild;
    TreeRow lastChild;
    TreeRow next;
    TreeRow prev;
    String text;

    boolean expanded = false;
    boolean marked = false;
    boolean loaded = false;

    int level;
    int nextCell;

    public TreeRow( String text,
                    String k,
                    String n,
                    TreeRow row,
                    int type, Component c, int l1) {
        // The Component constructor creates one cell per grid column, so cell 0 exists to be
        // replaced; a grid with no columns makes setElementAt throw.
        super(c);
        level = l1;
        this.text = text;
        name = n;
        key = k;
        cells.setElementAt(new JTreeCell(this, text, level), 0);
        if (row == null) return;

        // CHILD appends this row after row's current last child.
        if (type == CHILD)
        {
            this.parent = row;
            if (row.firstChild == null) {
                row.lastChild = row.firstChild = this;
            }
            else {
                TreeRow stx = row.lastChild;
                stx.next = this;
                prev = stx;
                row.lastChild = this;
            }
        }
        if (type == SIBLING)
        {
            // When row is the last sibling, this row becomes the last one and, if there is a
            // parent, its lastChild.
            if (row.next == null)
            {
                row.next = this;
                this.parent = row.parent;
                prev = row;
                if (this.parent != null)
                {
                    this.parent.lastChild = this;
                }
            }
            else {
                // Otherwise this row goes between row and its old next sibling; lastChild stays
                // the same because row was not last.
                next = row.next;
                row.next = this;
                prev = row;
                next.prev = this;
                this.parent = row.parent;
            }
        }
    }


    /**
     * Returns the existing cells one by one instead of adding new ones; once nextCell passes the
     * last cell, elementAt throws.
     */
    JCell newCell() {
        JCell cell = (JCell) cells.elementAt(nextCell++);
        return cell;
    }

    void setExpanded(boolean value) {
        expanded = value;
        treeCell().opened = value;
    }

    int getLevel()
    {
        return level;
    }

    /**
     * Descendants get level + 1, level + 2 and so on, down the subtree.
     */
    void setLevel(int level) {

        this.level = level;
        treeCell().depth = level;
        for (TreeRow n = firstChild; n != null; n = n.next)
            n.setLevel(level + 1);

    }

    void setType(int type) {
        treeCell().setType(type);
    }

    public void setIcon(int no, String link) {
        treeCell().setIcon(no, link);
    }

    /**
     * Icon slot 0 takes bigLink and slot 1 takes smallLink.
     */
    public void setIcons(String bigLink, String smallLink) {
        treeCell().setIcon(0, bigLink);
        treeCell().setIcon(1, smallLink);
    }

    public void setIcons(Image bigLink, Image smallLink) {
        treeCell().setIcons(bigLink, smallLink);
    }

    JTreeCell treeCell() {
        return (JTreeCell) cells.elementAt(0);
    }

    boolean isChecked() {
        return treeCell().isChecked();
    }

    void setChecked(boolean value) {
        treeCell().setChecked(value);
    }

    void setIndent(int index)
    {
        ((JTreeCell) cells.elementAt(0)).setCheckState(index);
    }
}
