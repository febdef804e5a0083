package com.evlaro.jfolderdialog;

import com.evlaro.dialogs.MessageBox;
import com.evlaro.vault.VaultApplet;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Vector;

/**
 * Modal dialog that lets the user choose a folder from a tree, with an option
 * to create a new folder under the selected one.
 */
public class FolderDialog
        extends Dialog
        implements ActionListener, WindowListener {

  /**
   * Stays null until OK is pressed, and is reset to null on Cancel or when the window is closed.
   */
  private String folderName = null;
  private TreeCtrl treeCtrl;
  private Button btOk, btCancel, btNew;
  private Frame frame;      // Parent frame
  private ScrollPane sp;


  /**
   * Create Folder Dialog
   *
   * @param fr Parent frame
   * @param fs object which can get structure of file system
   */
  public FolderDialog(Frame fr, FileProcessor fs, Vector data) {
    this(fr, null, fs, data);
  }

  /**
   * Creates Folder Dialog with initial folder specified.
   *
   * @param fr Parent frame
   * @param fn folder to select
   * @param fs object which can get structure of file system
   */

  public FolderDialog(Frame fr, String fn, FileProcessor fs, Vector data) {
    super(fr, "Choose folder");
    frame = fr;
    setLayout(new BorderLayout());
    Panel pnl = new Panel();

    sp = new ScrollPane();
    treeCtrl = new TreeCtrl(sp, fn, fs, data);
    sp.add(treeCtrl);

    btOk = new Button("Ok");
    btOk.addActionListener(this);
    btCancel = new Button("Cancel");
    btCancel.addActionListener(this);
    btNew = new Button("New");
    btNew.addActionListener(this);

    pnl.add(btOk);
    pnl.add(btCancel);
    pnl.add(btNew);

    add(new Label(""), BorderLayout.EAST);
    add(new Label(""), BorderLayout.WEST);
    add(new Label(""), BorderLayout.NORTH);
    add(sp, BorderLayout.CENTER);
    add(pnl, BorderLayout.SOUTH);

    setSize(new Dimension(300, 400));
    // Modal, so a caller's show() returns only after the dialog is disposed, and getFolderName()
    // is read after that.
    setModal(true);
    addWindowListener(this);

  }


  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == btOk) {
      folderName = treeCtrl.getFolderName();
      dispose();
    } else if (evt.getSource() == btCancel) {
      folderName = null;
      dispose();
    } else if (evt.getSource() == btNew) {
      showNewFolderDialog();
    }
  }

  /**
   * After appearing of the dialog you can use this method to get the name of folder
   * selected. When "Cancel" is used return value is null.
   *
   * @return Name of the folder selected
   */
  public String getFolderName() {
    return folderName;
  }

  /**
   * Creates the named folder under the selected one and adds it to the tree.
   */

  private boolean createNewFolder(String s) {

    // A selected node that can open but is closed and has no child items is opened before the
    // folder is created, so the new item goes under an opened parent.
    if (treeCtrl.lastSelected.isOpenable == true &&
        treeCtrl.lastSelected.isOpen == false &&
        treeCtrl.lastSelected.i_child == null) {
      treeCtrl.lastSelected.doubleClick();
    }

    // A false return leaves the tree unchanged, and the name dialog then stays open.
    boolean ret = VaultApplet.createNewFolder(
        treeCtrl.getFolderName() + File.separator + s);
    if (ret) {

      TAItem it = new TAItem(s,
          s + File.separator,
          treeCtrl.lastSelected,
          0,
          treeCtrl);

      it.selectItem(true);
      treeCtrl.repaint();
      sp.doLayout();
    }
    return ret;
  }

  private void showNewFolderDialog() {

    // Check if parent folder is not selected
    if (treeCtrl.getFolderName() == null) {
      MessageBox.alert("Please select parent folder first.");
      return;
    }

    final Dialog dialog = new Dialog(frame, "New Folder");

    dialog.setSize(new Dimension(400, 110));
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = dialog.getSize();
    // Centres the dialog on the screen, e.g. on a 1024x768 screen the corner is at (312, 329).
    dialog.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    // Null layout so the setBounds positions below are used as given.
    dialog.setLayout(null);

    Label l = new Label("Name:");
    l.setBounds(10, 65, 40, 20);
    dialog.add(l);

    final TextField tfName = new TextField("New Folder");
    tfName.setBounds(63, 65, 233, 20);
    dialog.add(tfName);

    final Button btnOk = new Button("OK");
    btnOk.setBounds(314, 35, 70, 20);
    dialog.add(btnOk);

    final Button btnCancel = new Button("Cancel");
    btnCancel.setBounds(314, 65, 70, 20);
    dialog.add(btnCancel);

    dialog.setModal(true);
    dialog.setResizable(false);
    dialog.addWindowListener(this);

    ActionListener actionListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == btnOk) {

          // Only an empty name is rejected here; any other name is left for createNewFolder to
          // accept or refuse.
          if ("".equals(tfName.getText())) {
            MessageBox.alert("Please enter a valid folder name.");
            return;
          }
          if (!createNewFolder(tfName.getText())) {
            MessageBox.alert("Folder already exists or invalid folder name!");
          } else
            dialog.dispose();
        } else if (evt.getSource() == btnCancel) {
          dialog.dispose();
        }
      }
    };
    btnOk.addActionListener(actionListener);
    btnCancel.addActionListener(actionListener);

    // Blocks until the name dialog is disposed, since it is modal.
    dialog.show();

  }

  // Implementation of WindowListener interface

  public void windowOpened(WindowEvent evt) {
  }

  public void windowClosing(WindowEvent evt) {
    // This listener also serves the New Folder dialog; only closing this dialog clears the choice,
    // but either window is disposed.
    if (this == evt.getWindow()) {
      folderName = null;
    }
    evt.getWindow().dispose();
  }

  public void windowClosed(WindowEvent evt) {
  }

  public void windowIconified(WindowEvent evt) {
  }

  public void windowDeiconified(WindowEvent evt) {
  }

  public void windowActivated(WindowEvent evt) {
  }

  public void windowDeactivated(WindowEvent evt) {
  }

}
