package com.evlaro.treetablc;

import java.awt.event.KeyEvent;

/*
 * gui events interface
 */
public interface JGridListener
{
	// key pressed while entering data in cell
	public Boolean keyPressed(KeyEvent evt) ;

    // cell edited event handler
    public Boolean cellEdited(int new_size, String cellData, int cellSize);
	
	// row clicked event handler
	public void rowClicked(String map, int number);

	// row doubleClick event handler
	public void rowDoubleClicked(String map, int number);
	
	// anchor column event handler
	public void rowLinkClicked(String map);
	
	// row selected event handler
	public void rowSelected(String map, boolean isSelected);

	// context menu item selected
	public void menuClicked(String map, String menuItem, int column);

	// context menu initialization event handler for given row in given column
	public void menuInit(String map, int column);

	// tree node opened
	public void nodeOpened(String map);

	// tree node closed
	public void nodeClosed(String map);

	// tree checkbox clicked
	public void treeCheckbox(String map, int state);
}
