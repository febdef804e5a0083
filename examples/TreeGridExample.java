/*
 * Builds a window holding one eight-column JTreeGrid, sets each column's editing and sorting
 * rules, adds an input row and a right-click menu, and fills two small trees before registering
 * itself as the grid's listener. Every listener method prints its event, and menuClicked turns
 * menu labels into tree calls on the clicked row. The fields cut and opened carry state from one
 * menu click to a later one: Cut feeds Paste, and Close all feeds Reopen. The call to initialize
 * must come before the input row's combo is filled.
 */
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import com.evlaro.treetablc.JGridListener;
import com.evlaro.treetablc.JTreeGrid;

/**
 * One JTreeGrid using the library's public jobs; every JGridListener event is printed. Run it from
 * the project folder (the icons are read from examples/icons). Right click a row for the tree jobs.
 */
public class TreeGridExample implements JGridListener {
	/**
	 * Column properties below address these titles by index, from 0 for Name to 7 for Done, and
	 * each row's "$"-separated values fill them in the same order.
	 */
	final JTreeGrid g = new JTreeGrid(new String[] {"Name", "Note", "Kind", "Size", "Date", "Fixed", "Link", "Done"});
	static final String ICON = "examples/icons/node.gif";
	/**
	 * cut holds the id from the last Cut and is null until one is chosen; opened holds the comma
	 * list saved by Close all, so a Reopen before any Close all passes a single empty string.
	 */
	String cut, opened = "";
	/**
	 * Counts rows made from the menu; it is pre-incremented for ids, so the first one is n1, while
	 * the Size value uses the count from before that increment.
	 */
	int added;

	TreeGridExample() {
		// The chained assignment sets all three flags to true.
		g.is_editable = g.is_coldraggable = g.chk_enable = true;
		g.loadSortIcons("examples/icons/up.gif", "examples/icons/down.gif");
		g.loadCheckboxIcons("examples/icons/chk0.gif", "examples/icons/chk1.gif");
		// Columns 0 and 6 cannot be edited, column 2 edits through a combo, 3 and 4 sort by number
		// and by dd.MM.yyyy date, and 5 cannot be sorted; as plain text the sizes 12, 9, 100, 7
		// and 30 would sort as 100, 12, 30, 7, 9.
		g.setColumnProperties("type=NOEDIT", 0);
		g.setColumnProperties("type=COMBO,list=0", 2);
		g.setColumnProperties("sorttype=NUMERIC", 3);
		g.setColumnProperties("sorttype=DATE,inputformat={dd.MM.yyyy}", 4);
		g.setColumnProperties("sortable=NO", 5);
		g.setColumnProperties("type=NOEDIT", 6);
		// cells("input_row", 2) below addresses this row.
		g.initInputRow("<row bgcolor=\"#FFFFCC\" text=\"new:\"/>");
		// menuClicked tests these labels by prefix and suffix, so each pair such as "Paste before"
		// and "Paste after" shares one branch.
		g.initMenu(new String[] {"Add child", "Add next", "Delete", "Move up", "Move down", "Cut", "Paste before",
				"Paste after", "Check subtree", "Check children", "Ids", "Close all", "Reopen"});
		g.initialize(); // makes the editors, which setCombo fills
		g.cells("input_row", 2).setCombo("Folder$File", "dir$file");
		// A parent must be added before its children, so docs and music come first; here the row
		// reads Name docs, Note shared, Kind dir, Size 12, and so on up to the Done checkbox.
		add(null, "docs", "shared$dir$12$01.02.2024$b$site$<checkbox state=1>done");
		add("docs", "a", "first$file$9$15.01.2023$c$-$<checkbox state=0>todo");
		add("docs", "b", "no edit here$file$100$03.11.2024$a$-$<checkbox state=0>todo");
		add(null, "music", "mine$dir$7$28.02.2022$d$-$<checkbox state=1>done");
		add("music", "c", "song$file$30$10.10.2021$e$-$<checkbox state=0>todo");
		g.cells("docs", 6).setLink("http://example.com/docs");
		g.addGridListener(this);
	}

	/**
	 * The id serves three times: as the row id, as the first "$" field, and as the next argument;
	 * both icon arguments get the same file.
	 */
	void add(String parent, String id, String values) {
		if (parent == null)
			g.insertRoot(id, id + "$" + values, id, ICON, ICON);
		else
			g.insertNewChild(parent, id, id + "$" + values, id, ICON, ICON);
	}

	public Boolean keyPressed(KeyEvent e) {
		System.out.println("keyPressed " + KeyEvent.getKeyText(e.getKeyCode()));
		return Boolean.TRUE;
	}

	public Boolean cellEdited(int type, String id, int col) {
		// The Note of row b may not be edited: answering false to type 0 keeps its editor closed.
		boolean veto = type == 0 && "b".equals(id) && col == 1;
		// Reads the cell's value at every stage type, so the output shows the value before and
		// after an edit.
		System.out.println("cellEdited " + type + " " + id + " " + col + " " + g.cells(id, col).getValue() + (veto ? " vetoed" : ""));
		return Boolean.valueOf(!veto);
	}

	public void rowClicked(String key, int col) { System.out.println("rowClicked " + key + " " + col); }
	public void rowDoubleClicked(String id, int col) { System.out.println("rowDoubleClicked " + id + " " + col); }
	public void rowLinkClicked(String url) { System.out.println("rowLinkClicked " + url); }
	public void rowSelected(String id, boolean multi) { System.out.println("rowSelected " + id + " " + multi); }
	public void menuInit(String id, int col) { System.out.println("menuInit " + id + " " + col); }
	public void nodeOpened(String id) { System.out.println("nodeOpened " + id); }
	public void nodeClosed(String id) { System.out.println("nodeClosed " + id); }

	public void treeCheckbox(String id, int state) {
		// The full list of checked ids is printed after each change.
		System.out.println("treeCheckbox " + id + " " + state + ", checked: " + g.getCheckedItemIds(","));
	}

	public void menuClicked(String item, String row, int col) { // the item first, then the row as menuInit had it
		System.out.println("menuClicked " + item + " " + row + " " + col);
		// Single quotes are stripped from the row string so that it can be used as the id in the
		// grid calls below.
		String id = row.replace("'", "");
		// Built before any increment, so the first added row gets Size 0 and the id n1, giving
		// "n1$added$file$0$01.01.2020$z$-$...".
		String values = "$added$file$" + added + "$01.01.2020$z$-$<checkbox state=0>todo";
		// The first else belongs to the inner if, for "Add next"; the next else belongs to the
		// outer if. "Check subtree" uses mode 1, "Check children" mode 2, and "Paste after" passes
		// true.
		if (item.startsWith("Add"))
			if (item.endsWith("child"))
				g.insertNewChild(id, "n" + ++added, "n" + added + values, "n" + added, ICON, ICON);
			else
				g.insertNewNext(id, "n" + ++added, "n" + added + values, "n" + added, ICON, ICON);
		else if (item.equals("Delete"))
			g.deleteRow(id);
		else if (item.equals("Move up"))
			g.moveRowUp(id);
		else if (item.equals("Move down"))
			g.moveRowDown(id);
		else if (item.equals("Cut"))
			cut = id;
		else if (item.startsWith("Paste"))
			g.pasteRow(cut, id, item.endsWith("after"));
		else if (item.startsWith("Check"))
			g.setChecked(id, true, item.endsWith("subtree") ? 1 : 2);
		else if (item.equals("Close all")) {
			// The open ids are saved before closing so that Reopen can restore them.
			opened = g.getOpenedItems(",");
			for (String o : opened.split(","))
				g.closeItem(o);
		} else if (item.equals("Reopen"))
			g.openItems(opened.split(","));
		// Runs after every menu item, including Cut, which changes nothing in the grid.
		System.out.println("  parent " + g.getParentId(id) + ", child " + g.getChildId(id) + ", prev " + g.getPrevId(id)
				+ ", next " + g.getNextId(id) + "; all " + g.getAllItemIds(",") + "; opened " + g.getOpenedItems(",")
				+ "; checked " + g.getCheckedItemIds(","));
	}

	public static void main(String[] args) {
		Frame f = new Frame("JTreeGrid example");
		f.add(new TreeGridExample().g);
		f.setSize(880, 300);
		f.addWindowListener(new WindowAdapter() {
			// Closing the window ends the whole VM.
			public void windowClosing(WindowEvent e) { System.exit(0); }
		});
		f.setVisible(true);
	}
}
