/*
 * Modal AWT dialog for picking files and folders through a FileProcessor. The selected item of
 * cbxLookIn is the current path, and fillFileBox clears tgdFileBox and refills it from
 * fp.getFolderContent for that path. Navigation changes the selected path through
 * setCurrentPathFull and then refills the grid. It can come from the Up button, the Map field for
 * paths starting with two backslashes, a double-click on a folder row, or a user's pick in Look
 * in. Once the modal show returns, callers read result and getSelectedFiles. getFileList and
 * getEmptyFolders separately walk the local disk recursively.
 */
package com.evlaro.dialogs;

import com.evlaro.treetablc.JGridListener;
import com.evlaro.treetablc.JTreeGrid;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.InputStream;
import java.util.Vector;

public class FileFolderDialog extends Dialog implements ActionListener, WindowListener, ItemListener, JGridListener
{
    /**
     * Text shown in the Size column for folders; getSelectedFiles and rowDoubleClicked compare
     * against it to tell folder rows from file rows.
     */
    String FOLDER_MARK = "(Folder)";
    /**
     * Separates the three cell values in each row string passed to insertRoot.
     */
    String delim = "$";
    /**
     * Separates the row ids returned by getSelectedItemIds and the paths joined by getFileList.
     */
    String fdelim = "|";

    FileProcessor fp;

    String folderName = null;
    /**
     * True only after Ok; Cancel and the close box set it false before dispose.
     */
    public boolean result = false;

    String[] strFileBoxHeader = new String[] {"File Name", "Size", "Modified"};
    Label lblLookIn = new Label("Look in:");
    public Choice cbxLookIn = new Choice();
    Button btnUp = new Button("Up");
    TextField txtMap = new TextField();
    Button btnMap = new Button("Map");
    JTreeGrid tgdFileBox = new JTreeGrid(strFileBoxHeader);
    Label lblFileTypes = new Label("Display files of type:");
    Choice cbxFileTypes = new Choice();
    public Checkbox chkSubFolders = new Checkbox("Include subfolders when adding a folder", null, true);
    Button btnOk = new Button("Ok");
    Button btnCancel = new Button("Cancel");

    public FileFolderDialog(Frame frame, FileProcessor fp, String path, Vector files)
    {
        super(frame, "Choose file/folder");

        this.fp = fp;

        // Null layout with absolute bounds, sized for the fixed 400x330 dialog.
        setLayout(null);

        //set bounds
        lblLookIn.setBounds(8,28,50,20);
        cbxLookIn.setBounds(64,28,220,20);
        btnUp.setBounds(290,28,30,20);
        txtMap.setBounds(64,52,220,20);
        btnMap.setBounds(290,52,40,20);
        tgdFileBox.setBounds(8,76,380,180);
        lblFileTypes.setBounds(8,268,120,20);
        cbxFileTypes.setBounds(128,268,200,20);
        chkSubFolders.setBounds(8,296,250,20);
        btnOk.setBounds(338,268,50,20);
        btnCancel.setBounds(338,296,50,20);

        btnUp.addActionListener(this);
        btnMap.addActionListener(this);
        btnOk.addActionListener(this);
        btnCancel.addActionListener(this);

        cbxLookIn.addItemListener(this);

        //init file box
        tgdFileBox.addGridListener(this);

        //add components
        add(lblLookIn);
        add(cbxLookIn);
        add(btnUp);
        add(txtMap);
        add(btnMap);
        add(tgdFileBox);
        add(lblFileTypes);
        add(cbxFileTypes);
        add(chkSubFolders);
        add(btnOk);
        add(btnCancel);

        this.setSize(new Dimension(400,330));
        this.setModal(true);
        this.setResizable(false);
        addWindowListener(this);

        // Order matters: initLookIn fills the Choice, whose first added item becomes selected, and
        // initFileBox0 loads the icons before fillFileBox lists that selected path using them.
        initLookIn();
        initFileTypes();
        initFileBox0();

        fillFileBox();
    }


    public void setFDelim(String fdelim) {
        this.fdelim = fdelim;
    }


    public Vector getSelectedFiles() {
        Vector files = new Vector();
        // Appending fdelim terminates the last id too, so each id is followed by a delimiter:
        // "0|2" becomes "0|2|" and yields ids 0 and 2.
        String ids = tgdFileBox.getSelectedItemIds(fdelim)+fdelim;

        while(true) {
            int i = ids.indexOf(fdelim);
            if (i == -1)
                break;

            String id = ids.substring(0, i);
            // Skips exactly one character past the id, so a delimiter set through setFDelim must
            // be a single character for the split to stay aligned.
            ids = ids.substring(i+1);
            String file[] = new String[2];
            // Each entry is {full path, "0" for a folder or "1" for a file}; the path joins the
            // current path, which ends in a separator, with the name cell.
            file[0] = getCurrentPath() + tgdFileBox.cells(id, 0).getValue();
            file[1] = FOLDER_MARK.equals(tgdFileBox.cells(id, 1).getValue()) ? "0" : "1";
            files.addElement(file);
        }

        return files;
    }


    /**
     * Offers four fixed Windows drive letters; if at least one of them exists, all four stay,
     * including missing ones.
     */
    public void initLookIn()
    {
        cbxLookIn.add("C:\\");
        cbxLookIn.add("D:\\");
        cbxLookIn.add("E:\\");
        cbxLookIn.add("F:\\");
        // None of these drives exists (not Windows): offer the system's roots instead.
        for (int i = 0; i < cbxLookIn.getItemCount(); i++) {
            if (new File(cbxLookIn.getItem(i)).exists())
                return;
        }
        // No listed drive exists, so the list is rebuilt from File.listRoots(), for example "/" on
        // Unix.
        cbxLookIn.removeAll();
        File[] roots = File.listRoots();
        for (int i = 0; i < roots.length; i++) {
            cbxLookIn.add(roots[i].getPath());
        }
    }


    public void initFileTypes()
    {
        cbxFileTypes.add("All Files (*.*)");
    }


    Image imgFolder = null;
    Image imgFile = null;


    public void initFileBox0()
    {
        // Multiselect lets getSelectedItemIds return several ids at once.
        tgdFileBox.multiselect = true;

        tgdFileBox.props.icon_up = getImage("/icons/up.gif");
        tgdFileBox.props.icon_down = getImage("/icons/down.gif");

        imgFolder = getImage("/icons/folder.gif");
        imgFile = getImage("/icons/file.gif");

        initFileBox();
    }


    /**
     * Returns the full paths of the files in folder, joined by fdelim, plus those in nested
     * folders when subfolders is true; a non-directory or empty folder gives "". Example: /a
     * holding x.txt and sub/y.txt gives "/a/x.txt|/a/sub/y.txt", in the order File.list returns
     * the entries.
     */
    public String getFileList(String folder, boolean subfolders)
    {
         String list = "";
        File f = new File(folder);

        if (f.isDirectory())
        {
            String files[] = f.list();
            // An unreadable folder lists as null: it adds no entries.
            if (files == null)
                files = new String[0];
            for (int i = 0; i < files.length; i++)
            {
                String fileName = folder+fp.separator()+files[i];
                if (new File(fileName).isFile())
                    list += fdelim+fileName;

                else
                    if (subfolders) {
                        String lst = getFileList(fileName, subfolders);
                        // Empty nested results are skipped so that no doubled delimiter appears.
                        if (lst.length() > 0)
                            list += fdelim+lst;
                    }
            }
        }

        // Every entry was added with a leading delimiter; only the first one is stripped.
        if (list.startsWith(fdelim))
            list = list.substring(fdelim.length());

        return list;
    }


    /**
     * Collects the path of every subdirectory of folder, empty or not, joined by delim, and
     * recurses into each entry when subfolders is true; files recurse too but return "" because
     * they are not directories. Example: /a holding b/c with delim "$" gives "/a/b$/a/b/c".
     */
    public String getEmptyFolders(String folder, boolean subfolders, String delim)
    {
        String list = "";
        File f = new File(folder);

        if (f.isDirectory())
        {
            String files[] = f.list();
            // An unreadable folder lists as null: it adds no entries.
            if (files == null)
                files = new String[0];
            for (int i = 0; i < files.length; i++)
            {
                String fileName = folder+fp.separator()+files[i];
                if (new File(fileName).isDirectory()) {
                    list += delim+fileName;
                }
                if (subfolders) {
                    String lst = getEmptyFolders(fileName, subfolders, delim);
                    if (lst.length() > 0) {
                        list += delim+lst;
                    }
                }
            }
        }

        if (list.startsWith(delim)) {
            list = list.substring(delim.length());
        }

        return list;
    }



    /**
     * Reads the whole resource. On any exception, including a missing
     * resource, it prints the trace and returns null.
     */
    public Image getImage(String path) {
        Image i = null;
        try {
            Toolkit k = getToolkit();
            InputStream is = getClass().getResourceAsStream(path);
            byte[] b = is.readAllBytes();
            is.close();
            i = k.createImage(b);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * clearFileBox calls this after each clear, so the header, alignments and column widths are in
     * place before rows are inserted; the widths add up to 360 of the grid's 380 pixels.
     */
    public void initFileBox()
    {
        tgdFileBox.setHeader(strFileBoxHeader);

        //set alignment
        tgdFileBox.setHorAligns(new String[] {"l", "r", "c"});
        tgdFileBox.setInitWidths(new String[] {"160", "80", "120"});
    }


    /**
     * Opens a child folder: the selected path, which ends in a separator, plus the name and a new
     * separator.
     */
    public void setCurrentPath(String folder)
    {
        String s = cbxLookIn.getSelectedItem();
        setCurrentPathFull(s+folder+fp.separator());
    }


    /**
     * Paths longer than three characters are longer than a drive root. Example: with "C:\"
     * selected, "C:\Windows\" is appended; from there, "C:\Windows\System32\" replaces it at the
     * same index, so the list holds the roots plus one navigated path.
     */
    public void setCurrentPathFull(String s)
    {
        if (s.length() > 3)
        {
            int i;
            if (cbxLookIn.getSelectedItem().length() > 3) {
                i = cbxLookIn.getSelectedIndex();
                cbxLookIn.remove(i);
                cbxLookIn.insert(s, i);
            } else {
                cbxLookIn.add(s);
            }
        }
        // A select made in code raises no item event, so each caller runs fillFileBox itself.
        cbxLookIn.select(s);
    }


    public String getCurrentPath()
    {
        return cbxLookIn.getSelectedItem();
    }


    /**
     * Moves to the parent by cutting after the separator that precedes the trailing one:
     * "C:\Windows\System32\" becomes "C:\Windows\". A root such as "C:\" has no earlier separator,
     * so nothing changes.
     */
    public void goUp()
    {
        String s = cbxLookIn.getSelectedItem();
        int l = s.length();
        int p = s.lastIndexOf(fp.separator(), l-2);
        // For a path starting with two backslashes, the share is the top level. In "\\srv\share\",
        // the separator after srv is followed only by the trailing one, so p becomes -1 and the
        // path stays; deeper paths fall back to the last separator before the trailing one.
        if (s.startsWith("\\\\")) {
            p = s.indexOf(fp.separator(), 2);
            if (p > -1) {
                int r = s.indexOf(fp.separator(), p+1);
                if (r == l-1) {
                    p = -1;
                } else {
                    p = s.lastIndexOf(fp.separator(), l-2);
                }
            }
        }

        if (p > -1) {
            setCurrentPathFull(s.substring(0, p+1));
            fillFileBox();
        }
    }


    public void clearFileBox()
    {
        tgdFileBox.clear();

        initFileBox();
    }


    /**
     * Each row id is the row's index in the listing; a size of "-1" shows FOLDER_MARK and the
     * folder icon, and any other value shows the size and the file icon.
     */
    public void fillFileBox()
    {
        clearFileBox();

        String[][] files = fp.getFolderContent(getCurrentPath());
        for (int i = 0; i < files.length; i++) {
            String id = String.valueOf(i);
            String row = files[i][0]+delim+(files[i][1] == "-1" ? FOLDER_MARK: files[i][1])+delim+files[i][2];
            Image img = files[i][1] == "-1" ? imgFolder : imgFile;
            tgdFileBox.insertRoot(id, row, id, img, img);
        }
    }


    /**
     * Only text starting with two backslashes is used. It gets a trailing backslash so it matches
     * the other paths: "\\srv\share" becomes "\\srv\share\". Any other text is ignored.
     */
    public void doMap() {
        String path = txtMap.getText();

        if ((path != null) && (path.length() > 0)) {
            if (path.startsWith("\\\\")) {
                if (!path.endsWith("\\")) {
                    path += "\\";
                }

                setCurrentPathFull(path);
                fillFileBox();
            }
        }
    }


    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == btnOk)
        {
            // result is set before dispose so the caller finds it once the modal show returns.
            result = true;
            dispose();
        }

        if (event.getSource() == btnCancel)
        {
            result = false;
            dispose();
        }

        if (event.getSource() == btnUp)
            goUp();

        if (event.getSource() == btnMap) {
            doMap();
        }
    }


    /**
     * Only user choices in Look in arrive here, since a select made in code raises no event.
     */
    public void itemStateChanged(ItemEvent ie)
    {
        if ((ie.getSource() == cbxLookIn) && (ie.getStateChange() == ItemEvent.SELECTED)) {
            fillFileBox();
        }
    }


    public String getFolderName()
    {
        return folderName;
    }


    public void windowClosing(WindowEvent e)
    {
        result = false;
        dispose();
    }

    public void windowOpened(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}


    public Boolean keyPressed(KeyEvent kevent){return new Boolean(true);}
    public Boolean cellEdited(int cmd, String value, int id){return new Boolean(true);}
    public void rowClicked(String rowid, int button) {}

    /**
     * Only folder rows navigate; double-clicking a file does nothing.
     */
    public void rowDoubleClicked(String rowid, int button) {
        String fileName = tgdFileBox.cells(rowid, 0).getValue();
        if (FOLDER_MARK.equals(tgdFileBox.cells(rowid, 1).getValue())) {
            setCurrentPath(fileName);
            fillFileBox();
        }
    }

    public void rowLinkClicked(String rowid) {}
    public void rowSelected(String rowid, boolean selected) {}
    public void menuClicked(String menuid, String rowid, int button) {}
    public void menuInit(String rowid, int button) {}
    public void nodeOpened(String rowid) {}
    public void nodeClosed(String rowid) {}
    public void treeCheckbox(String rowid, int status) {}


    /**
     * Browses the local disk; show() blocks until the dialog closes, and then the VM exits.
     */
    public static void main(String str[])
    {
        LocalFileProcessor fp = new LocalFileProcessor();
        new FileFolderDialog(new Frame(), fp, null, null).show();
        System.exit(0);
    }

}
