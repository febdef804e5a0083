/*
 * Exercises JTreeGrid, and in one test plain JGrid, through synthetic mouse presses and releases,
 * key presses and direct calls that insert, open, close, delete and sort rows. Each test builds a
 * fresh grid with grid(), adds children with child(), then checks row order and selection through
 * the comma-joined id strings the grid returns. Selections are compared as sets, so their order is
 * never asserted.
 */
package com.evlaro.treetablc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class JTreeGridTest {
	private static final Image NO_ICON = null;

	// Two 100-pixel columns under a 20-pixel header; row i is centred at y = 30 + 20 * i.
	private static JTreeGrid grid(String... ids) {
		JTreeGrid g = new JTreeGrid(new String[] {"Name", "Size"});
		// The sort icons and the size are set before initialize() and before any row is inserted.
		// Every test relies on this order through this helper.
		g.props.icon_up = g.props.icon_down = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		g.setSize(200, 200);
		g.initialize();
		for (String id : ids)
			g.insertRoot(id, id + "$1", id, NO_ICON, NO_ICON);
		return g;
	}

	private static void child(JTreeGrid g, String parent, String id) {
		g.insertNewChild(parent, id, id, id, NO_ICON, NO_ICON);
	}

	/**
	 * A press and a release at one point with click count 1 make one click. mods carries CTRL_MASK
	 * or SHIFT_MASK for multi-selection.
	 */
	private static void click(JGrid g, int x, int y, int mods) {
		g.mousePressed(new MouseEvent(g, MouseEvent.MOUSE_PRESSED, 0, mods, x, y, 1, false));
		g.mouseReleased(new MouseEvent(g, MouseEvent.MOUSE_RELEASED, 0, mods, x, y, 1, false));
	}

	private static void key(JGrid g, int code) {
		g.keyPressed(new KeyEvent(g, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	/**
	 * Splitting an empty string gives a set holding one empty id, not an empty set.
	 */
	private static Set<String> set(String ids) {
		return new HashSet<String>(Arrays.asList(ids.split(",")));
	}

	@Test
	public void listSelectsByClicksAndDeletedRowsAreGone() {
		JTreeGrid g = grid("a", "b", "c", "d");
		g.multiselect = true;
		// Rows sit at y = 30 + 20 * i, so y = 30 is a (i = 0), y = 70 is c (i = 2) and y = 90 is d
		// (i = 3). x = 150 falls in the second column.
		click(g, 150, 30, 0);
		click(g, 150, 70, InputEvent.CTRL_MASK);
		assertEquals(set("a,c"), set(g.getSelectedItemIds(",")));
		// The shift-click replaces the ctrl selection {a, c} with the range from c to d, so a is
		// dropped.
		click(g, 150, 90, InputEvent.SHIFT_MASK);
		assertEquals(set("c,d"), set(g.getSelectedItemIds(",")));
		// Each selected id is deleted. Afterwards no selection is left, and only a and b remain in
		// tree order.
		for (String id : g.getSelectedItemIds(",").split(","))
			g.deleteRow(id);
		assertFalse(g.isItemExists("c"));
		assertEquals("a,b", g.getAllItemIds(","));
		assertEquals("", g.getSelectedItemIds(","));
	}

	@Test
	public void headerClickSortsAndSecondClickFlips() {
		JTreeGrid g = grid("b", "c", "a");
		HeaderCell h = (HeaderCell) g.headerRow.cells.elementAt(0);
		// y = 10 lies in the 20-pixel header and x = 50 in the first column, so the click hits
		// header cell 0.
		click(g, 50, 10, 0);
		assertEquals("a,b,c", g.getAllItemIds(","));
		assertTrue(h.sortable && h.ascending);
		click(g, 50, 10, 0);
		assertEquals("c,b,a", g.getVisibleItemIds(","));
		assertFalse(h.ascending);
	}

	@Test
	public void ctrlClickOnHeaderLeavesTreeOrder() {
		JTreeGrid g = grid("b", "a");
		// With ctrl held, the header click leaves the insertion order b,a untouched.
		click(g, 50, 10, InputEvent.CTRL_MASK);
		assertEquals("b,a", g.getVisibleItemIds(","));
	}

	@Test
	public void sortRowsByFromCodeDropsRowImage() {
		JGrid plain = new JGrid(new String[] {"Name"});
		plain.addRow("x", new String[] {"2"}, "");
		plain.addRow("y", new String[] {"1"}, "");
		for (JGrid g : new JGrid[] {plain, grid("b", "a")}) {
			g.rowImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
			// Sorting from code clears rowImage for both a plain JGrid and a JTreeGrid.
			g.sortRowsBy(0, true);
			assertNull(g.rowImage);
		}
	}

	@Test
	public void arrowKeysMoveSelectionAndLeftClosesSelectedNode() {
		JTreeGrid g = grid("A", "B");
		child(g, "A", "a1");
		g.openItem("A");
		g.setSelectedRow("A", false, false);
		// VK_LEFT on the selected open node A closes it and hides a1. VK_DOWN then moves the
		// selection to B, the next visible row, not to a1.
		key(g, KeyEvent.VK_LEFT);
		assertEquals("A,B", g.getVisibleItemIds(","));
		key(g, KeyEvent.VK_DOWN);
		assertEquals("B", g.getSelectedItemIds(","));
	}

	@Test
	public void resetNodeDeselectsItsChildren() {
		JTreeGrid g = grid("A");
		child(g, "A", "a1");
		child(g, "A", "a2");
		g.openItem("A");
		g.multiselect = true;
		// With A open, y = 50 is a1 (i = 1) and y = 70 is a2 (i = 2).
		click(g, 150, 50, 0);
		click(g, 150, 70, InputEvent.CTRL_MASK);
		g.resetNode((TreeRow) g.findRow("A"));
		assertEquals("", g.getSelectedItemIds(","));
	}

	@Test
	public void deletingTopLevelRowKeepsFirstRootOpen() {
		JTreeGrid g = grid("A", "B");
		child(g, "A", "a1");
		g.openItem("A");
		// Removing root B must not close A, so a1 stays visible.
		g.deleteRow("B");
		assertEquals("A,a1", g.getVisibleItemIds(","));
	}

	@Test
	public void topLevelParentLosingLastChildDropsExpander() {
		JTreeGrid g = grid("A");
		child(g, "A", "a1");
		g.deleteRow("a1");
		// A has lost its only child, so its tree cell falls back to the terminal root type.
		assertEquals(JTreeCell.ROOT_TERMINAL, ((TreeRow) g.findRow("A")).treeCell().type);
	}

	@Test
	public void deletingUnderHiddenOpenParentKeepsVisibleRows() {
		JTreeGrid g = grid("A", "Z");
		child(g, "A", "B");
		child(g, "B", "C");
		g.openItem("B");
		// B stays open but is hidden under the closed A. Deleting C must not show B, yet B still
		// appears in getAllItemIds.
		g.closeItem("A");
		g.deleteRow("C");
		assertEquals("A,Z", g.getVisibleItemIds(","));
		assertEquals("A,B,Z", g.getAllItemIds(","));
	}

	@Test
	public void insertingUnderClosedAncestorDrawsItOpen() {
		JTreeGrid g = grid("A");
		child(g, "A", "B");
		g.openItem("A");
		// C goes under B, then D under C. B ends up both expanded and drawn opened.
		child(g, "B", "C");
		child(g, "C", "D");
		TreeRow b = (TreeRow) g.findRow("B");
		assertTrue(b.expanded && b.treeCell().opened);
	}
}
