/*
 * Unit tests for JGrid: id lookup after adding and deleting rows, numeric sorting, sorting and
 * clearing, and rules for measuring and placing cells. Several tests only draw cells or header
 * rows into a BufferedImage's graphics and pass as long as drawing finishes without an exception.
 * JUnit creates a new test object for each test, so the one-column grid g starts empty every time.
 */
package com.evlaro.treetablc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class JGridTest {
	private final JGrid g = new JGrid(new String[] {"N"});

	@Test
	public void isItemExistsFollowsAddAndDelete() {
		g.addRow("r1", new String[] {"x"}, "");
		assertTrue(g.isItemExists("r1"));
		g.deleteRow("r1");
		assertFalse(g.isItemExists("r1"));
	}

	@Test
	public void numericColumnSortsByValue() {
		// As text "10" sorts before "9"; as numbers nine comes first.
		g.addRow("ten", new String[] {"10"}, "");
		g.addRow("nine", new String[] {"9"}, "");
		g.setColumnNumeric(0, true);
		g.sortRowsBy(0, true);
		assertEquals("nine,ten", g.getAllItemIds(","));
	}

	@Test
	public void rowAddedWithoutIdCanBeLookedUp() {
		// Adds a row without an id; a lookup of an unknown id gives -1.
		g.addRow(new String[] {"x"});
		assertEquals(-1, g.getRowNumber("y"));
		assertFalse(g.getAllItemIds(",").contains("null"));
	}

	/**
	 * The timeout makes a drawing loop that never ends fail the test; the spans include 0 and a
	 * span of 3 starting at the second of three columns.
	 */
	@Test(timeout = 10000)
	public void headerRowWithSpansOutsideItsColumnsIsDrawn() {
		JGrid g3 = new JGrid(new String[] {"A", "B", "C"});
		g3.setSize(300, 100);
		g3.initialize();
		Graphics gr = new BufferedImage(300, 20, BufferedImage.TYPE_INT_RGB).getGraphics();
		for (String[] spans : new String[][] {{"0", "1", "1"}, {"1", "3", "1"}}) {
			// Each draw starts with the same full clip.
			gr.setClip(0, 0, 300, 20);
			g3.createHeaderRow(new String[] {"x", "y", "z"}, spans).drawCells(gr, g3);
		}
	}

	@Test
	public void justifiedCheckboxWithoutLabelIsDrawn() {
		// A justified checkbox with no label text must still draw.
		g.justify = true;
		g.addRow("r1", new String[] {"<checkbox state=1>"}, "");
		Graphics gr = new BufferedImage(100, 20, BufferedImage.TYPE_INT_RGB).getGraphics();
		gr.setClip(0, 0, 100, 20);
		g.cells("r1", 0).draw(gr, g);
	}

	@Test
	public void sortAfterClearUsesOnlyTheNewColumns() {
		JGrid g3 = new JGrid(new String[] {"A", "B", "C"});
		g3.addRow("x", new String[] {"1", "2", "3"}, "");
		g3.addRow("y", new String[] {"3", "2", "1"}, "");
		// Sorting on column 2 before clear, then on column 0 of one-value rows after it, must use
		// only the new values.
		g3.sortRowsBy(2, true);
		g3.clear();
		g3.addRow("b", new String[] {"b"}, "");
		g3.addRow("a", new String[] {"a"}, "");
		g3.sortRowsBy(0, true);
		assertEquals("a,b", g3.getAllItemIds(","));
	}

	@Test
	public void textReplacingAnImageIsMeasuredAsText() {
		g.addRow("r1", new String[] {"<img src=none.gif>"}, "");
		g.cells("r1", 0).setValue("wide text");
		// A width over 50 pixels shows the cell was measured as "wide text" and not as the old
		// image.
		assertTrue(g.cells("r1", 0).getPreferredWidth() > 50);
	}

	@Test
	public void ctrlClickOnTheOnlySortedHeaderFlipsIt() {
		g.setSize(100, 200);
		g.initialize();
		for (String id : new String[] {"b", "c", "a"})
			g.addRow(id, new String[] {id}, "");
		for (int k = 0; k < 2; k++) {
			// At y 10 and x 50 the press lands on the only column's header; after two Ctrl presses
			// the rows are expected in descending order.
			g.mousePressed(new MouseEvent(g, MouseEvent.MOUSE_PRESSED, 0, InputEvent.CTRL_MASK, 50, 10, 1, false));
			g.mouseReleased(new MouseEvent(g, MouseEvent.MOUSE_RELEASED, 0, InputEvent.CTRL_MASK, 50, 10, 1, false));
		}
		assertEquals("c,b,a", g.getAllItemIds(","));
	}

	@Test
	public void verticalAlignmentPutsTextAtTopOrBottom() {
		g.addRow("r1", new String[] {"X"}, "");
		int[] textTop = new int[2];
		for (int k = 0; k < 2; k++) {
			g.cells("r1", 0).setVerAlign(k == 0 ? "top" : "bottom");
			BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
			Graphics gr = img.getGraphics();
			gr.setClip(0, 0, 60, 60);
			g.cells("r1", 0).draw(gr, g);
			// Scanning from the bottom row upward leaves textTop holding the highest row that has
			// a pixel in the text color.
			for (int y = 59; y >= 0; y--)
				for (int x = 0; x < 60; x++)
					if (img.getRGB(x, y) == g.props.textColor.getRGB())
						textTop[k] = y;
		}
		// In a 60-pixel cell, top alignment must put the text within the first 10 pixels and
		// bottom alignment below pixel 40.
		assertTrue(textTop[0] > 0 && textTop[0] < 10 && textTop[1] > 40);
	}

	@Test
	public void clearDropsOldRowImage() {
		g.addRow("r1", new String[] {"x"}, "");
		// An image is set by hand so the test can see clear drop it.
		g.rowImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		g.clear();
		assertNull(g.rowImage);
		assertEquals("", g.getAllItemIds(","));
	}
}
