/*
 * Shows a folder tree on an AWT panel inside a scroll pane, with one top-level item per drive
 * entry and opened subfolder items along the start folder's path. The tree is built on the first
 * paint: init creates the drive items, makeChain descends to the start folder and selects it, and
 * the visible items are then numbered. Painting and mouse hit tests both walk the items from root
 * through nextVisible, and getFolderName returns the selected item's path or null.
 */
package com.evlaro.jfolderdialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.MemoryImageSource;
import java.io.File;
import java.util.Vector;

public class TreeCtrl extends Panel implements MouseListener {

  String startFromFolder;
  FileProcessor fp;
  Vector drivesLetters;
  ScrollPane parentPanel;
  TAItem lastSelected = null;

  public TreeCtrl(ScrollPane sp, String startFromFolder, FileProcessor fp, Vector drivesLetters) {
    parentPanel = sp;
    this.startFromFolder = startFromFolder;
    this.fp = fp;
    this.drivesLetters = drivesLetters;
    addMouseListener(this);
    // The three 16x16 icons go into static TAItem fields, so they are shared by every TreeCtrl.
    TAItem.im0 = createImage(new MemoryImageSource(16, 16, TAItem.arrImageItemRoot, 0, 16));
    TAItem.im1 = createImage(new MemoryImageSource(16, 16, TAItem.arrImageItemOpen, 0, 16));
    TAItem.im2 = createImage(new MemoryImageSource(16, 16, TAItem.arrImageItemClose, 0, 16));

    setBackground(Color.white);
  }

  boolean isFirst = true;

  void makeChain(TAItem parent, String todo) {
    if (todo == null || todo.equals("") || todo.equals(".")) {
    } else {
      parent.isOpen = true;
      String currPath = parent.getPath();
      String[] subfolders = fp.getSubfolders(currPath);
      for (int i = 0; i < subfolders.length; i++) {
        TAItem ta = new TAItem(subfolders[i], subfolders[i] + File.separator, parent, 0, this);
        ta.isOpenable = ta.isOpenableItem(currPath + subfolders[i]);
        if (todo.equals(subfolders[i]) ||
            todo.startsWith(subfolders[i] + File.separator)) {
          if (!todo.equals(subfolders[i])) {
            makeChain(ta, todo.substring((subfolders[i] + File.separator).length()));
           } else {
            makeChain(ta, null);
          }
        }
      }
      return;
    }
    parent.isSelected = true;
    lastSelected = parent;
  }

  TAItem root;
  long lastClickTime = 0;

  private void init() {
    TAItem ta = null;
    for (int i = 0; i < drivesLetters.size(); i++) {
      String rootPath = (String) drivesLetters.elementAt(i);
      ta = new TAItem(rootPath, rootPath, ta, 1, this);
      ta.isOpenable = ta.isOpenableItem(rootPath);
      // Only a drive whose path prefixes startFromFolder is expanded; makeChain gets the
      // remainder, or null when the start folder is the drive itself.
      if (startFromFolder != null && startFromFolder.startsWith(rootPath)) {
        if (!startFromFolder.equals(rootPath)) {
          makeChain(ta, startFromFolder.substring(rootPath.length()));
         } else {
          makeChain(ta, null);
        }
      }
      // make a root
      if (root == null) {
        root = ta;
      }
    }
    // Items are numbered 0, 1, 2... in nextVisible order once all of them exist.
    ta = root;
    int vLevel = 0;
    while (ta != null) {
      ta.vLevel = vLevel;
      ta = ta.nextVisible();
      vLevel++;
    }
    sizeUpdate();
  }

  public Dimension getPreferredSize() {
    return TAItem.getCurSize(this, root);
  }

  public void paint(Graphics g) {
    // init runs once, on the first paint, so the tree stays empty until then.
    if (isFirst) {
      isFirst = false;
      init();
    }
    Rectangle rc = getBounds();
    g.setClip(-rc.x, -rc.y, rc.width, rc.height);
    TAItem item = root;
    while (item != null){
      item.paint(g);
      item = item.nextVisible();
    }
  };

  public void mousePressed(MouseEvent e) {
    TAItem item = null;

    // True when os.name starts with "Windows"; then only presses with button 1 are handled,
    // otherwise any button is.
    boolean isUnixOS = System.getProperty("os.name").startsWith("Windows");

    item = root;
    while (item != null){
      Rectangle rect = item.getItemRect();
      if (rect.contains(e.getX(), e.getY())) {
        break;
      }
      item = item.nextVisible();
    }
    if (item == null) {
      return;
    }
    // A press less than 9 pixels right of the item's x position counts as a hit on its symbol.
    boolean onSimbol = item.getXPos() + 9 > e.getX();
    if (!isUnixOS || (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
      long t = System.currentTimeMillis();
      // A press on the symbol, or within 300 ms of the last handled press, is a double click:
      // presses at 1000 ms and 1200 ms give a click, then a doubleClick.
      if (!onSimbol && t - lastClickTime >= 300) {
        item.click(e);
      }
      else {
        item.doubleClick();
     }
      lastClickTime = t;
    }
  }

  public void mouseClicked(MouseEvent e) {};
  public void mouseReleased(MouseEvent e) {};
  public void mouseEntered(MouseEvent e) {};
  public void mouseExited(MouseEvent e) {};

  public void sizeUpdate() {
    parentPanel.doLayout();
  }

  String getFolderName() {
      if (lastSelected == null) {
        return null;
      } else {
        return lastSelected.getPath();
      }
  }

}
