/*
 * Drives JTreeGrid as a user would, calling its mouse, key, text and item handlers directly with
 * made-up events. The listener records editing, double-click, node and checkbox events in events,
 * and each test then compares id lists and that record. grid() gives each column 100 pixels, so
 * column c spans x 100c to 100c+99, and rows are 20 pixels high below the header. For example, y
 * 30 hits the first row and y 50 the second.
 */
package com.evlaro.treetablc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The public jobs of the tree grid, driven as a user does; rows are 20 pixels under a 20-pixel header. */
public class JTreeGridJobsTest {
	/**
	 * Events are kept in the order they fire; each test starts with an empty list.
	 */
	private final List<String> events = new ArrayList<String>();

	private JTreeGrid grid(String... titles) {
		JTreeGrid g = new JTreeGrid(titles);
		// Blank 8x8 images are set as both sort icons before initialize.
		g.props.icon_up = g.props.icon_down = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		g.setSize(100 * titles.length, 200);
		g.initialize();
		g.addGridListener(new JGridListener() {
			public Boolean keyPressed(KeyEvent e) { return Boolean.TRUE; }
			public Boolean cellEdited(int type, String id, int col) {
				events.add("cellEdited " + type + " " + id + " " + col);
				// Answers false only when row locked is about to be edited (type 0), which keeps
				// its editor closed; every other event gets true.
				return Boolean.valueOf(!(type == 0 && id.equals("locked")));
			}
			public void rowClicked(String key, int col) {}
			public void rowDoubleClicked(String id, int col) { events.add("rowDoubleClicked " + id); }
			public void rowLinkClicked(String url) {}
			public void rowSelected(String id, boolean multi) {}
			public void menuClicked(String item, String id, int col) {}
			public void menuInit(String id, int col) {}
			public void nodeOpened(String id) { events.add("nodeOpened " + id); }
			public void nodeClosed(String id) { events.add("nodeClosed " + id); }
			public void treeCheckbox(String id, int state) { events.add("treeCheckbox " + id + " " + state); }
		});
		return g;
	}

	/**
	 * Same as the example's add, but with no images.
	 */
	private static void add(JTreeGrid g, String parent, String id, String values) {
		if (parent == null)
			g.insertRoot(id, id + "$" + values, id, (Image) null, null);
		else
			g.insertNewChild(parent, id, id + "$" + values, id, (Image) null, null);
	}

	/**
	 * With a2 closed, the visible rows are A at y 20, a1 at 40, a2 at 60 and B at 80, each 20
	 * pixels high.
	 */
	private static JTreeGrid tree(JTreeGrid g) { // A (a1, a2 (x)), B; A is open, a2 closed
		add(g, null, "A", "");
		add(g, "A", "a1", "");
		add(g, "A", "a2", "");
		add(g, "a2", "x", "");
		add(g, null, "B", "");
		return g;
	}

	private static void mouse(JGrid g, int id, int x, int y, int mods, int clicks) {
		MouseEvent e = new MouseEvent(g, id, 0, mods, x, y, clicks, false);
		// Each id goes to the matching handler, and any other id goes to mouseClicked.
		if (id == MouseEvent.MOUSE_PRESSED)
			g.mousePressed(e);
		else if (id == MouseEvent.MOUSE_RELEASED)
			g.mouseReleased(e);
		else if (id == MouseEvent.MOUSE_DRAGGED)
			g.mouseDragged(e);
		else
			g.mouseClicked(e);
	}

	/**
	 * A click is only a press and a release; double clicks are sent as a MOUSE_CLICKED event with
	 * a count of 2.
	 */
	private static void click(JGrid g, int x, int y) {
		mouse(g, MouseEvent.MOUSE_PRESSED, x, y, 0, 1);
		mouse(g, MouseEvent.MOUSE_RELEASED, x, y, 0, 1);
	}

	private static void key(JGrid g, Object source, int code) {
		// The source is the grid or its edit field, whichever the grid should see the key coming
		// from.
		g.keyPressed(new KeyEvent((java.awt.Component) source, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	@Test
	public void textAndComboEditorsReportTheirEventsAndAVetoKeepsTheCellClosed() {
		JTreeGrid g = grid("Name", "Note", "Kind");
		g.is_editable = true;
		g.setColumnProperties("type=NOEDIT", 0);
		g.setColumnProperties("type=COMBO,list=0", 2);
		add(g, null, "a", "old$dir");
		add(g, null, "locked", "keep$dir");
		g.cells("a", 2).setCombo("Folder$File", "dir$file");

		// Row a is at y 30 and column Note at x 150; the first click selects the row and the
		// second edits it.
		click(g, 150, 30); // selects a
		click(g, 150, 30); // opens the text editor
		g.editField.setText("new");
		// The text change is delivered by hand, after setText.
		g.textValueChanged(new TextEvent(g.editField, TextEvent.TEXT_VALUE_CHANGED));
		key(g, g.editField, KeyEvent.VK_ENTER);
		assertEquals("new", g.cells("a", 1).getValue());
		click(g, 150, 30);
		key(g, g.editField, KeyEvent.VK_ESCAPE);
		assertNull(g.editingCell);

		// Row a is already selected, so a single click on Kind opens the combo.
		click(g, 250, 30); // opens the combo
		g.comboBox.select(1);
		// Choosing the second entry, "File", stores "file", the matching entry of setCombo's
		// second list, and closes the editor.
		g.itemStateChanged(new ItemEvent(g.comboBox, ItemEvent.ITEM_STATE_CHANGED, "File", ItemEvent.SELECTED));
		assertEquals("file", g.cells("a", 2).getValue());
		assertNull(g.editingCell);

		// Row locked is at y 50; its edit is vetoed, so no editor opens.
		click(g, 150, 50);
		click(g, 150, 50);
		assertNull(g.editingCell);
		// In order: opening, text change, Enter (21 then 2), reopening and Escape (0, 2), the
		// combo's open, select and close on column 2, and the vetoed open on locked.
		assertEquals("[cellEdited 0 a 1, cellEdited 1 a 1, cellEdited 21 a 1, cellEdited 2 a 1, cellEdited 0 a 1, "
				+ "cellEdited 2 a 1, cellEdited 0 a 2, cellEdited 1 a 2, cellEdited 2 a 2, cellEdited 0 locked 1]",
				events.toString());
	}

	@Test
	public void headerClicksSortNumbersAndDatesByValueAndSkipUnsortableColumns() {
		JTreeGrid g = grid("Name", "Size", "Date", "Fixed");
		g.setColumnProperties("sorttype=NUMERIC", 1);
		g.setColumnProperties("sorttype=DATE,inputformat={dd.MM.yyyy}", 2);
		g.setColumnProperties("sortable=NO", 3);
		add(g, null, "p", "9$01.02.2024$b");
		add(g, null, "q", "100$28.02.2022$a");
		add(g, null, "r", "12$15.01.2023$c");
		// Numeric sizes 9, 12 and 100 give p, r, q.
		click(g, 150, 10);
		assertEquals("p,r,q", g.getVisibleItemIds(","));
		// By date, 28.02.2022, 15.01.2023 and 01.02.2024 give q, r, p, where text order would give
		// p, r, q.
		click(g, 250, 10);
		assertEquals("q,r,p", g.getVisibleItemIds(","));
		// Sorting Fixed as text would give q, p, r, so the unchanged order shows that the click
		// did not sort.
		click(g, 350, 10);
		assertEquals("q,r,p", g.getVisibleItemIds(","));
	}

	@Test
	public void draggingAHeaderMovesItsColumn() throws Exception {
		JTreeGrid g = grid("A", "B", "C");
		g.is_coldraggable = true;
		add(g, null, "r", "b$c");
		// Drags column C's header from x 250 to x 20 in the header row.
		dragHeader(g, 250, 20, 10);
		// getColumnAt reports the original index, so C (2) now comes first and A (0) second.
		assertEquals(2, g.getColumnAt(50));
		assertEquals(0, g.getColumnAt(150));
	}

	// Drags the header at x, in the header row at height y, to toX, on the event thread as a user
	// does, so that the grid's own repaints cannot run between the steps.
	private static void dragHeader(JTreeGrid g, int x, int toX, int y) throws Exception {
		Frame f = new Frame();
		f.add(g);
		f.addNotify(); // paint, which places the dragged header, needs a displayable grid
		try {
			EventQueue.invokeAndWait(() -> {
				mouse(g, MouseEvent.MOUSE_PRESSED, x, y, 0, 1);
				mouse(g, MouseEvent.MOUSE_DRAGGED, toX, y, 0, 1);
				// Painted between the drag and the release; the image is as wide as the three
				// columns.
				g.paint(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
				mouse(g, MouseEvent.MOUSE_RELEASED, toX, y, 0, 1);
			});
		} finally {
			// The frame is disposed even when a step fails.
			f.dispose();
		}
	}

	@Test
	public void aHeaderUnderAnUpperHeaderRowIsDraggedPastTheLastColumn() throws Exception {
		JTreeGrid g = grid("A", "B", "C");
		g.is_coldraggable = true;
		// An upper header row with one cell over A pushes the column headers down to y 20 to 40.
		g.createHeaderRow(new String[] {"A only"}, new String[] {"1"});
		dragHeader(g, 150, 310, 30); // B, in the lower header row
		// B, original index 1, now sits in the last column.
		assertEquals(1, g.getColumnAt(250));
	}

	@Test
	public void nodesInsertOpenAndCloseByBoxDoubleClickAndKeys() {
		JTreeGrid g = tree(grid("Name"));
		g.insertNewNext("a1", "a15", "a15", "", (Image) null, null); // opens A
		assertEquals("A,a1,a15,a2,B", g.getVisibleItemIds(","));
		// x 9 at y 30 hits A's open/close box, closing A.
		click(g, 9, 30);
		assertEquals("A,B", g.getVisibleItemIds(","));
		// The double click reports rowDoubleClicked before it opens A.
		mouse(g, MouseEvent.MOUSE_CLICKED, 50, 30, 0, 2);
		assertEquals("A,a1,a15,a2,B", g.getVisibleItemIds(","));
		g.setSelectedRow("A", false, false);
		// The test expects Right to close A, which is already open.
		key(g, g, KeyEvent.VK_RIGHT);
		assertEquals("A,B", g.getVisibleItemIds(","));
		assertEquals("[nodeClosed A, rowDoubleClicked A, nodeOpened A, nodeClosed A]", events.toString());
	}

	@Test
	public void deletingAParentDeselectsItsWholeSubtree() {
		JTreeGrid g = tree(grid("Name"));
		g.multiselect = true;
		click(g, 50, 70); // a2
		// With multiselect, the Ctrl press adds a1 to the selection of a2.
		mouse(g, MouseEvent.MOUSE_PRESSED, 50, 50, InputEvent.CTRL_MASK, 1); // and a1
		g.deleteRow("A");
		assertEquals("B", g.getAllItemIds(","));
		// Removing A also removes a1, a2 and x, and none of them stays selected.
		assertEquals("", g.getSelectedItemIds(","));
	}

	@Test
	public void movedAndPastedRowsAreFoundByTheIdQueries() {
		JTreeGrid g = tree(grid("Name"));
		// a1 swaps with its sibling a2, so a2 becomes A's first child.
		g.moveRowDown("a1");
		assertEquals("a2", g.getChildId("A"));
		assertEquals("a1", g.getNextId("a2"));
		g.moveRowUp("a1");
		assertEquals("a1", g.getPrevId("a2"));
		// a2 moves with its child x, becoming a top-level row.
		g.pasteRow("a2", "A", false); // before the first top-level row
		assertNull(g.getParentId("a2"));
		assertEquals("a2", g.getPrevId("A"));
		assertEquals("a2,x,A,a1,B", g.getAllItemIds(","));
		// x moves after a1, so it becomes a child of A.
		g.pasteRow("x", "a1", true);
		assertEquals("A", g.getParentId("x"));
		assertEquals("x", g.getNextId("a1"));
		g.pasteRow("A", "x", false); // into its own subtree: refused
		// The order is the same as after the paste of x; the refused paste changed nothing.
		assertEquals("a2,A,a1,x,B", g.getAllItemIds(","));
	}

	@Test
	public void openedItemsAreListedClosedAndReopened() {
		JTreeGrid g = tree(grid("Name"));
		g.openItems(new String[] {"A", "a2"});
		String opened = g.getOpenedItems(",");
		// B has no children but is still listed with A and a2.
		assertEquals("A,a2,B", opened);
		g.closeItem("A");
		g.closeItem("a2"); // under a closed row
		assertEquals("A,B", g.getVisibleItemIds(","));
		// a2 leaves the list even though it was closed under a row that was already closed.
		assertEquals("B", g.getOpenedItems(","));
		g.openItems(opened.split(","));
		// Reopening from the saved list shows x again.
		assertEquals("A,a1,a2,x,B", g.getVisibleItemIds(","));
	}

	@Test
	public void treeCheckboxesAreSetByModeClickedAndQueried() {
		JTreeGrid g = tree(grid("Name"));
		g.chk_enable = true;
		// Mode 1 checks a2 and its subtree, x.
		g.setChecked("a2", true, 1);
		assertEquals("a2,x", g.getCheckedItemIds(","));
		g.setChecked("A", true, 2);
		g.setChecked("A", false, 0);
		// Mode 0 on A changes only A, so a1 and a2, checked by mode 2, stay checked.
		assertEquals("a1,a2,x", g.getCheckedItemIds(","));
		// With parent A and false the list holds a1 and a2, but not x under a2.
		assertEquals("a1;a2", g.getCheckedItemIds(";", "A", false));
		// y 90 is B's row and x 45 its checkbox.
		click(g, 45, 90); // B's box
		assertEquals("a1,a2,x,B", g.getCheckedItemIds(","));
		assertTrue(g.isChecked("B"));
		assertFalse(g.isChecked("A"));
		// Only the click fires treeCheckbox; the setChecked calls add no events.
		assertEquals("[treeCheckbox B 1]", events.toString());
	}
}
