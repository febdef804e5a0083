/*
 * Lets a web page collect local files and folders in a grid and upload them to a server script,
 * or, when the MODE parameter is "1", collect URLs and download them into a local folder. init
 * reads the applet parameters and builds the grid, the file-folder dialog and the buttons.
 * actionPerformed passes each button click to an optional page JavaScript function, which can veto
 * it by returning false, and then calls upload or downloadFiles. Entry points such as upload,
 * downloadFiles, setWorkingDir and mkDir first check that the page host matches the code base
 * host, then run their _int counterpart inside AccessController.doPrivileged. Transfers run on
 * downloadThread while a DownloadProgressDialog is shown from another thread, and fStopDownload
 * lets them end early.
 */
package com.evlaro.vault;

import com.evlaro.dialogs.DownloadProgressDialog;
import com.evlaro.dialogs.FileFolderDialog;
import com.evlaro.dialogs.FileProcessor;
import com.evlaro.dialogs.LocalFileProcessor;
import com.evlaro.dialogs.MessageBox;
import com.evlaro.jfolderdialog.FolderDialog;
import com.evlaro.treetablc.JTreeGrid;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.PrivilegedAction;
import java.util.Hashtable;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * Upload Applet (Vault).
 */
public class VaultApplet extends Applet implements ActionListener {
	//   Applet params
	protected static final String pURL = "URL";
	/**
	 * Names of the applet parameters that init reads with getParameter; MODE selects download mode
	 * only for the exact value "1", and DISABLEADDBUTTON disables Add whenever it is present,
	 * whatever its value.
	 */
	public static final String pWORKINGDIR = "WORKINGDIR";
	public static final String pBGCOLOR = "BGCOLOR";
	public static final String pONBUTTONCLICK = "ONBUTTONCLICK";
	public static final String pMODE = "MODE";
	public static final String pACTIONBUTTONLABEL = "ACTIONBUTTONLABEL";
	public static final String pDISABLEADDBUTTON = "DISABLEADDBUTTON";
	/**
	 * CHUNKSIZE must parse as an int or the default in chunkSize stays; UPLOADERDOC replaces
	 * uploaderDoc, which upload_int resolves against the document base.
	 */
	public static final String pCHUNKSIZE = "CHUNKSIZE";
	public static final String pUPLOADERDOC = "UPLOADERDOC";
	
	/**
	 * Fixed in init; it decides the grid columns, whether Add exists, the action button label and
	 * which list Remove updates.
	 */
	private int mode = 0; // 0-Upload, 1-Download
   	/**
   	 * Separator for every id list exchanged with the page and with the file-folder dialog;
   	 * setDelimiter changes it in both places.
   	 */
   	String delim = "|";
   	/**
   	 * Upload mode only: grid id (a local path) mapped to boolean[2] {isFolder, includeSubFolders};
   	 * upload_int skips any id that has no entry here.
   	 */
   	Hashtable fileProps = new Hashtable();
   	String uploaderDoc = "uploader.jsp";

	/**
	 * Kept without a trailing separator by setWorkingDir_int and selectFolder; in download mode it
	 * is the root every saved file must stay under.
	 */
	String workingDir = null;                   // Working dir.
	String fileName;                            // Selected file.
	String localFileName = null;						// "Save As" filename.
	/**
	 * Name of the page JavaScript function called on button clicks and on completion; null turns
	 * every callback into a no-op.
	 */
	String onButtonClick = null;
	Color bgColor; 							    // Background color.

	/**
	 * Target of the single-file sendFile overloads; falls back to the document base when URL is
	 * absent or malformed.
	 */
	URL url = null;                             // Upload to URL.

	/**
	 * Set by most helpers on failure and read by the page through getLastError; it is not cleared
	 * on success except at the start of upload_int.
	 */
	String lastError = ""; // Last error message.

	/**
	 * Name/value pairs handed to VaultURLConnection with every send; upload_int stores the
	 * empty-folder list here under X-VAULT-EMPTYFOLDERS.
	 */
	Hashtable clientData = new Hashtable(); // Client information.
	/**
	 * Maps the name a file is sent under to its local path; a second file with the same send name
	 * replaces the first.
	 */
	Hashtable fileList = new Hashtable();   // Files to send.
	String fileFieldName = "vault_file";

	/**
	 * Drive names filled by DrivesLettersThread, started in start; refreshLetters and selectFolder
	 * read it.
	 */
	Vector drivesLetters = new Vector(); // List of drive names.

	Frame frame = null;

	String response;

	VaultFileProcessor vfp = new VaultFileProcessor();

	FileDialog fileDialog = null;

	String uname;
	String upass;

	/**
	 * Rebuilt by every upload_int run, with paths made relative to each chosen folder's parent.
	 */
	String emptyFolders = "";   // List of empty directories in folders.
	// Each line ends with "\n".

	final String [] strUploadFileBoxHeader = {
		"File Name",
	};
	/**
	 * In download mode column 1 holds the save-as name, which getSaveAsItem, setSaveAsItem and
	 * downloadFile read and write.
	 */
	final String [] strDownloadFileBoxHeader = {
		"File to Download",
		"Save as"
	};
	// Main Panel.
	JTreeGrid tgdFileBox;   // FileBox Table Panel.
	/**
	 * btnUpload is the action button in both modes; init relabels it Download in mode 1 and then
	 * applies ACTIONBUTTONLABEL if given.
	 */
	Button btnAdd = new Button("Add");
	Button btnRemove = new Button("Remove");
	Button btnUpload = new Button("Upload");
	/**
	 * Placed in the centre by showWait(true) until showWait(false) swaps the grid in.
	 */
	Label lblWait = new Label("Scanning network drives. Please wait...");

	// Dialogs.
	FileProcessor fpFileProcessor;
	FileFolderDialog dlgFileFolderDialog;

	/**
	 * Loaded from the class path by initFileBox0; getImage leaves them null when a resource cannot
	 * be read.
	 */
	Image imgFolder = null;
	Image imgFile = null;

	/**
	 * Page window, looked up on the first callJS call and reused afterwards.
	 */
	JSObject jso = null;

	/**
	 * At most one reader and one writer are open at a time, because every fileOpen method calls
	 * fileClose first.
	 */
	BufferedReader fileIn = null; // Used with fileOpenRead.
	PrintWriter fileOut = null;   // Used with fileOpenWrite/fileOpenAppend.
	/**
	 * Overwrite answer for the current download batch: -1 means not asked yet, 1 overwrites all, 3
	 * skips all, 0 overwrites only this file, and any other answer skips only this file;
	 * downloadFiles_int resets it to -1.
	 */
	int confirm_all = -1;

	/**
	 * Replaced from CHUNKSIZE in init when the value parses; a bad value leaves 100.
	 */
	int chunkSize = 100;
	/** The applet has been started. */
public void start() {
   		// Get drivers names in separate thread. 
	   	(new DrivesLettersThread(drivesLetters, this)).start();
   	}
	 
	/** The applet has been stopped. */
public void stop() {
		// Ends a running transfer loop before the applet stops, then closes any file left open by
		// fileOpenRead or fileOpenWrite.
		stopDownload();
		fileClose();
	}

/**
 * Order matters: mode must be known before the listeners, labels and grid columns are set, and
 * tgdFileBox must be built before initFileBox0, showWait and clearDownloadList use it.
 */
public void init() {
		
		mode = "1".equals(getParameter(pMODE)) ? 1 : 0;
		try {
			// When the parent is not a Frame the cast throws and a fresh Frame is used, so
			// MessageBox always gets an owner.
			frame = (Frame)getParent();
		}
		catch (Exception e) {
			frame = new Frame();
		}
		MessageBox.setFrame(frame);

		// Server-side script URL.
		if (getParameter(pURL) != null) {
			try {
				// A malformed URL parameter leaves url null, so the next check substitutes the
				// document base.
				url = new URL(getParameter(pURL));
			}
			catch (MalformedURLException e) {
				url = null;
			}
		}
		if (url == null) url = getDocumentBase();

		// WORKINGDIR is accepted only if it names an existing directory; otherwise
		// setAbsolutePath(".") splits the absolute current directory, e.g. /home/u/. gives
		// workingDir /home/u and fileName ".".
		setWorkingDir_int(getParameter(pWORKINGDIR));
		if (workingDir == null) setAbsolutePath(".");
		// Color.decode takes forms such as #RRGGBB, 0xRRGGBB or a decimal number.
		if (getParameter(pBGCOLOR) != null)
			bgColor = Color.decode(getParameter(pBGCOLOR));
		else
			bgColor = SystemColor.control;

		// Set Background color.
		setBackground(bgColor);

		if (getParameter(pCHUNKSIZE) != null) {
			try {
				chunkSize = Integer.parseInt(getParameter(pCHUNKSIZE));
			}
			catch (Exception e) {
			}
		}
		if (getParameter(pUPLOADERDOC) != null) {
			uploaderDoc = getParameter(pUPLOADERDOC);
		}
		
		onButtonClick = getParameter(pONBUTTONCLICK);
		
		// Add is wired only in upload mode; in download mode items come from addFileToDownloadList
		// instead.
		if (mode == 0) btnAdd.addActionListener(this);
		btnRemove.addActionListener(this);
		btnUpload.addActionListener(this);
		if (mode == 1) {
			btnUpload.setLabel("Download");
		}
		if (getParameter(pACTIONBUTTONLABEL) != null) {
			btnUpload.setLabel(getParameter(pACTIONBUTTONLABEL));
		}

		// Failures in these three constructions are swallowed and leave the field null.
		try {
			tgdFileBox = new JTreeGrid(mode == 0 ? strUploadFileBoxHeader : strDownloadFileBoxHeader);
		}
		catch (Exception e) {}

		try {
			fpFileProcessor = new LocalFileProcessor();
		}
		catch (Exception e) {}

		try {
			dlgFileFolderDialog = new FileFolderDialog(new Frame(), fpFileProcessor, null, null);
		}
		catch(Exception e) {}

		// Configures columns, icons and header colours on the grid just built.
		initFileBox0();

		// Add to applet container.
		this.setLayout(new BorderLayout());
		Panel panBtns = new Panel();
		if (mode == 0) {
			panBtns.add(btnAdd);
			if (getParameter(pDISABLEADDBUTTON) != null) 
				btnAdd.setEnabled(false);
		}
		panBtns.add(btnRemove);
		panBtns.add(btnUpload);
		this.add(panBtns, BorderLayout.SOUTH);
		this.add(new Label(""), BorderLayout.NORTH);
		this.add(new Label(""), BorderLayout.EAST);
		this.add(new Label(""), BorderLayout.WEST);
		// The grid stays hidden and the applet disabled until showWait(false) is called.
		showWait(true);

        // Application Data.
        if (workingDir == null) {
            // Reached only when both WORKINGDIR and the current-directory fallback failed.
            workingDir = "C:\\";
        }

        // Starts with an empty grid and an empty download list in either mode.
        clearDownloadList();
	}
	
	public Frame getFrame(){
		return frame;
	}

	private void initFileBox0() {
		tgdFileBox.multiselect = true;
		tgdFileBox.is_colresizable = false;
		
		if (mode == 1) {
			tgdFileBox.is_colresizable = true;
			tgdFileBox.is_editable = true;
			// Column 0 is made read-only, so in download mode only the save-as column can be
			// edited.
			tgdFileBox.setColumnProperties("type=NOEDIT",0);
		}
		tgdFileBox.props.icon_up = getImage("/icons/up.gif");
		tgdFileBox.props.icon_down = getImage("/icons/down.gif");
		imgFolder = getImage("/icons/folder.gif");
		imgFile = getImage("/icons/file.gif");
		
		int cols_count = tgdFileBox.getColumnCount();
		// getRGB returns ARGB, so for an opaque colour toHexString yields eight digits and
		// substring(2) drops the alpha pair, e.g. ffd4d0c8 becomes #d4d0c8.
		String brgcolr = "#"+Integer.toHexString(SystemColor.control.getRGB()).substring(2);
		for(int i = 0; i < cols_count; i++) {
			tgdFileBox.cells("header_row",i).setBgColor(brgcolr);
		}
	}

	/**
	 * Reads a class path resource fully and builds an image from its bytes; a missing resource or
	 * any read error prints the trace and returns null.
	 */
	private Image getImage(String source) {
		Image img = null;
		try {
			InputStream is = null;
			Toolkit kit = getToolkit();
			is = getClass().getResourceAsStream(source);
			byte buf[] = is.readAllBytes();
			is.close();
			img = kit.createImage(buf);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return img;
	}

	void refreshLetters() {
		try	{
			// The path is captured before the combo box is cleared and refilled, so the check
			// below can tell whether the selection moved.
			String shown = dlgFileFolderDialog.getCurrentPath();
			dlgFileFolderDialog.cbxLookIn.removeAll();
			for (int i = 0; i < drivesLetters.size(); i++) {
				dlgFileFolderDialog.cbxLookIn.add((String)drivesLetters.elementAt(i));
			}
			// The box is refilled only when the entry now selected differs from the one listed.
			if (!java.util.Objects.equals(shown, dlgFileFolderDialog.getCurrentPath())) dlgFileFolderDialog.fillFileBox();
		}
		catch(Exception e) {}
	}

	/**
	 * Swaps the centre component between the wait label and the grid and enables or disables the
	 * whole applet to match.
	 */
	void showWait(boolean value) {
		if (value) {
			this.add(lblWait, BorderLayout.CENTER);
			this.remove(tgdFileBox);
			this.setEnabled(false);
			this.doLayout();
		}
		else {
			this.add(tgdFileBox, BorderLayout.CENTER);
			this.remove(lblWait);
			this.setEnabled(true);
			this.doLayout();
		}
	}

	public String getDelimiter() {
		return delim;
   	}

	public void setDelimiter(String fdelim) {
		delim = fdelim;
		// Keeps the dialog's separator equal to delim, since upload_int splits the dialog's file
		// lists with delim.
		dlgFileFolderDialog.setFDelim(fdelim);
   	}

	public String getResponse() {
		return response;
	}

	/**
	 * Returns the values of last error.
	 *
	 * @return the results of the last operation.
	 */
	public String getLastError() {
		return lastError;
	}

	/** Listen to the events from controls */
	public void actionPerformed(ActionEvent event) 
	{
		// show() returns once the dialog is closed; result is true only when the user confirmed a
		// selection.
		if (event.getSource() == btnAdd) { //btnAdd - Add
			dlgFileFolderDialog.show();
			if (dlgFileFolderDialog.result) { // Bring up a File Browse Dialog.
				Vector vSelectedFiles = dlgFileFolderDialog.getSelectedFiles();
				boolean includeSubFolders = dlgFileFolderDialog.chkSubFolders.getState();
				
				if (onButtonClick != null) {
					String filesAndFolder = "";
					String saveAsAndFolder = "";
					// Builds two delim-joined strings from row[0] and row[1] of each selection;
					// row[1] is "0" for a folder, so the second string carries those per-item
					// flags.
					for (int b = 0; b < vSelectedFiles.size(); b++) {
						String row[] = (String [])vSelectedFiles.elementAt(b);
						filesAndFolder += b == 0 ? "" : delim;
						filesAndFolder += row[0];
						saveAsAndFolder += b == 0 ? "" : delim;
						saveAsAndFolder += row[1];
					}
					Object onButtonClickResult = 
						callJS(onButtonClick, 
						new Object[] {"Add", filesAndFolder, saveAsAndFolder});
					// Only a Boolean false vetoes; a null result (no function, or a failed call)
					// or any other value lets the action go on.
					if (
						onButtonClickResult instanceof Boolean) 
					{
						boolean allowed = ((Boolean)onButtonClickResult).booleanValue();
						if (!allowed) return;
					}
				}

				
				for (int b = 0; b < vSelectedFiles.size(); b++) {
					// Show files in FileBox.
					String row[] = (String [])vSelectedFiles.elementAt(b);
					String id = row[0];
					// Ids already in the grid are skipped, so a repeated selection keeps its first
					// folder and subfolder flags.
					if (!tgdFileBox.isItemExists(id)) {
						boolean isFolder = "0".equals(row[1]);
						Image icon = isFolder ? imgFolder : imgFile;
						tgdFileBox.insertRoot(id, row[0], id, icon, icon);
						boolean flags[] = new boolean[]{isFolder, includeSubFolders};
						fileProps.put(row[0], flags);
					}
				}
			}
		}
		else if (event.getSource() == btnRemove) { //btnRemove - Remove
			// Selected row ids joined by delim; an empty selection does nothing and calls no
			// JavaScript.
			String ids = tgdFileBox.getSelectedItemIds(delim);
			if ("".equals(ids)) return;
			if (onButtonClick != null) {
				Object onButtonClickResult = 
					callJS(onButtonClick, 
					new Object[] {"Remove", ids});
				if (
					onButtonClickResult instanceof Boolean) 
				{
					boolean allowed = ((Boolean)onButtonClickResult).booleanValue();
					if (!allowed) return;
				}
			}
			// A trailing delim lets the loop take the last id too, e.g. a|b becomes a|b|, yielding
			// a then b and leaving an empty remainder that ends the loop.
			ids += delim;
			int idx = 0;
			while ((idx = ids.indexOf(delim)) != -1) {
				String id = ids.substring(0, idx);
				ids = ids.substring(idx+delim.length());
				tgdFileBox.deleteRow(id);
				// Each mode keeps the row id in a different store, so only that store is updated.
				if (mode == 0) {
					fileProps.remove(id);
				}
				else if (mode == 1) {
					downloadFileList.removeElement(id);
				}
			}
		}
		else if (event.getSource() == btnUpload) { // btnUpload - Upload / Download
			// The page receives every row id, not only the selected ones, together with the action
			// name.
			if (onButtonClick != null) {
				String ids = getAllItems();
				Object onButtonClickResult = 
					callJS(onButtonClick, 
					new Object[] {
						mode == 0 ? "Upload" : "Download", ids}
					);
				if (
					onButtonClickResult instanceof Boolean) 
				{
					boolean allowed = ((Boolean)onButtonClickResult).booleanValue();
					if (!allowed) return;
				}
			}
			if (mode == 0) {
				upload();
			}
			else if (mode == 1) {
				downloadFiles(true);
			}
		}
	}

	// The privileged methods serve only a page from the host that the applet came from.
	boolean isCallerAllowed() {
		// Only host names are compared, ignoring case; on a mismatch lastError names the document
		// base and the caller's privileged action is skipped.
		if (getDocumentBase().getHost().equalsIgnoreCase(getCodeBase().getHost())) return true;
		lastError = "Not allowed from " + getDocumentBase();
		return false;
	}

	/**
	 * Returns null when the host check fails; otherwise the dialog's delim-joined list of files
	 * under rootFolder, subfolders included.
	 */
	public String getFolderStructure(final String rootFolder) {
		if (!isCallerAllowed()) return null;
		return (String)AccessController.doPrivileged( 
			new PrivilegedAction() { 
				public Object run() {
					return getFolderStructure_int(rootFolder);
				}
			});
	}

	String getFolderStructure_int(String rootFolder) {
		return dlgFileFolderDialog.getFileList(rootFolder, true);
	}

	public void addToSelection(final String absolutePath) {
		if (!isCallerAllowed()) return;
		AccessController.doPrivileged( 
			new PrivilegedAction() { 
				public Object run() {
					addToSelection_int(absolutePath);
					return null;
				}
			});
	}

	/**
	 * A path that does not exist is ignored; a new item is added with includeSubFolders false, and
	 * an id already in the grid keeps its flags.
	 */
	void addToSelection_int(String absolutePath) {
		File file = new File(absolutePath);
		if (!file.exists()) return;

		String id = absolutePath;
		if (!tgdFileBox.isItemExists(id)) {
			Image icon = file.isDirectory() ? imgFolder : imgFile;
			tgdFileBox.insertRoot(id, id, id, icon, icon);
			fileProps.put(id, new boolean[]{file.isDirectory(), false});
		}
	}

	/**
	 * Unknown ids are ignored; otherwise the row and its entry in the mode's own store are
	 * dropped.
	 */
	public void removeFromSelection(String id) {
		if (tgdFileBox.isItemExists(id)) {
			tgdFileBox.deleteRow(id);
			if (mode == 0) {
				fileProps.remove(id);
			}
			else if (mode == 1) {
				downloadFileList.removeElement(id);
			}
		}
	}

	public String getSelectedItems() {
		return tgdFileBox.getSelectedItemIds(delim);
	}

	public String getAllItems() {
		return tgdFileBox.getAllItemIds(delim);
	}

	/**
	 * Joins column 1 of every row with delim, skipping blank ids; e.g. ids u1|u2 with save-as s1
	 * and s2 build |s1|s2, and the leading delim is cut to give s1|s2.
	 */
	public String getSaveAsItems() {
		String retval = "";
		String ids = tgdFileBox.getAllItemIds(delim) + delim;
		int idx = 0;
		while ((idx = ids.indexOf(delim)) > -1) {
			String id = ids.substring(0, idx);
			ids = ids.substring(idx+delim.length());
					
			if (id.trim().length() == 0) continue;

			retval += delim + tgdFileBox.cells(id, 1).getValue();
		}
		if (retval.length() > 0) retval = retval.substring(delim.length());
		return retval;
	}

	/**
	 * Returns null when the cell lookup throws, for example for an id not in the grid.
	 */
	public String getSaveAsItem(String id) {
		try {
			return tgdFileBox.cells(id, 1).getValue();
		}
		catch (Exception e) {
		}
		return null;
	}

	public void setSaveAsItem(String id, String value) {
		try {
			tgdFileBox.cells(id, 1).setValue(value);
		}
		catch (Exception e) {
		}
	}

	public void setUploaderDoc(String uploaderDoc) {
		this.uploaderDoc = uploaderDoc;
	}

	public void upload() {
		if (!isCallerAllowed()) return;
		AccessController.doPrivileged( 
			new PrivilegedAction() { 
				public Object run() {
					upload_int();
					return null;
				}
			});
	}

	/**
	 * Rebuilds fileList and emptyFolders from the grid, then sends everything on downloadThread
	 * while the progress dialog is shown; the wait cursor lasts only while the thread is set up.
	 */
	void upload_int() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// Both collections are rebuilt from scratch, so each upload sends exactly what the
			// grid holds now.
			clearFileList();
			emptyFolders = "";
			String ids = tgdFileBox.getAllItemIds(delim) + delim;
			int idx = 0;
			while ((idx = ids.indexOf(delim)) != -1) {
				String id = ids.substring(0, idx);
				ids = ids.substring(idx+delim.length());

				boolean flags[] = (boolean[])fileProps.get(id);
				if (flags == null) continue; // The empty id after the last delimiter, or none listed.

				boolean isFolder = flags[0];
				boolean includeSubFolders = flags[1];
				// A single file is sent under its full local path as its send name.
				if (!isFolder) {
					// Send a file.
					addFileToList(id, id);
				}
				else {
					// Send a folder.
					// Get a list of files by folder.
					String fileList = dlgFileFolderDialog.getFileList(id, includeSubFolders);
					// Files keep the folder's own name and the separator before it, e.g. for id
					// C:\data\photos lastIndex is 7 and C:\data\photos\a.jpg is sent as
					// \photos\a.jpg.
					int lastIndex = id.lastIndexOf(File.separator);
					if (fileList.length() > 0) {
						String file = "";
						String files = fileList + delim;
						int idx2 = 0;
						while ((idx2 = files.indexOf(delim)) != -1) {
							file = files.substring(0, idx2);
							files = files.substring(idx2 + delim.length());
							addFileToList(file, file.substring(lastIndex));
						}
					}
					// Empty folders are cut at the same index and collected one per line for the
					// server.
					String folders[] = dlgFileFolderDialog.getEmptyFolders(id, includeSubFolders, "\n").split("\n");
					for (int f = 0; f < folders.length; f++) {
						if (folders[f].length() > 0) emptyFolders += folders[f].substring(lastIndex) + "\n";
					}
				}
			}
			setClientData("X-VAULT-EMPTYFOLDERS", emptyFolders);
	
			lastError = "";
			// The dialog is created once, centred on the screen, and reused by later uploads and
			// downloads.
			if (dpd == null) {
				dpd = new DownloadProgressDialog(this);
				Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
				Dimension dialogSize = dpd.getSize();
				dpd.setLocation((size.width - dialogSize.width) / 2, (size.height - dialogSize.height) / 2);
			}
			(new Thread(new Runnable() {
					public void run() {dpd.show();}
				})).start();
			try {
				// uploaderDoc is resolved against the document base; the url field plays no part
				// in this path.
				final String strUrl = new URL(getDocumentBase(), uploaderDoc).toString();
				fStopDownload = false;
				// The page always gets Upload Complete; when sendFiles fails, getResponse returns
				// the empty string it set at its start.
				downloadThread = new Thread(new Runnable() {
					public void run() {
						dpd.setTotalFileCount(fileList.size());
						sendFiles(strUrl);
						dpd.dispose();
						callJS(onButtonClick,
							new Object[] {
								"Upload Complete", getResponse()}
							);
					}
				});
				downloadThread.start();
			}
			catch (Exception e) {
				// Only building the URL or starting the thread can fail here.
				lastError = e.getMessage();
				while (!dpd.isShowing()) Thread.yield(); // Its own thread shows the dialog.
				dpd.dispose();
			}
		}
		finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Calls a page function with the given arguments; returns null when functionName is null or
	 * the call throws, and looks the window up only once.
	 */
	Object callJS(String functionName, Object args[]) {
		try {
			if (functionName != null) {
				if (jso == null) {
					jso = JSObject.getWindow(this);
				}
				return jso.call(functionName, args);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return (String)null;
	}

	// Set Basic authorization info.
	protected void setBasicAuthorization(String uname, String upass) {
		// Only stored here; nothing in this class reads these fields.
		this.uname = uname;
		this.upass = upass;
	}

	// Set client data value.
	public void setClientData(String name, String value) {
		// A later call with the same name replaces the earlier value.
		clientData.put(name, value);
	}

	// Get client data value.
	public String getClientData(String name) {
		return (String)clientData.get(name);
	}

	// Clear client data.
	public void clearClientData() {
		clientData.clear();
	}

	/**
	 * Set working directory.
	 *
	 * @param dir new working directory absolute path
	 * @return true if successful, false otherwise
	 */
	public boolean setWorkingDir(final String dir) {
		// Returns false both when the host check fails and when the path is not an existing
		// directory.
		if (!isCallerAllowed()) return false;
		return ((Boolean)AccessController.doPrivileged( 
			new PrivilegedAction() { 
				public Object run() {
					return new Boolean(setWorkingDir_int(dir));
				}
			})).booleanValue();
	}

	/**
	 * On success the absolute path loses any trailing separator and fileName is cleared, e.g. C:\
	 * becomes C:; a failure leaves workingDir unchanged and sets lastError.
	 */
	boolean setWorkingDir_int(final String dir) {
		if (dir == null || dir.equals("")) {
			// Empty name.
			lastError = "File does not exist";
			return false;
		}
		// Check if specified working dir. exists
		File file = new File(dir);
		if (file.exists() && file.isDirectory()) {
			workingDir = file.getAbsolutePath();
			if (workingDir.endsWith(File.separator))
				workingDir = workingDir.substring(0, workingDir.length()-1);
			fileName = null;
			return true;
		}
		else {
			if (!file.exists())
				lastError = "File does not exist";
			else
				lastError = "File is not a directory";
		}
		return false;
	}

	/**
	 * Get actual applet working directory
	 *
	 * @return full absolute path
	 */
	public String getWorkingDir() {
		return workingDir;
	}

	// Select file by filename.
	// (Set filename in the working dir.)
	protected boolean setFileName(String name) {
		// name is relative to workingDir; a directory part moves workingDir down, e.g. workingDir
		// C:\data with name sub\a.txt gives workingDir C:\data\sub and fileName a.txt. A missing
		// file returns false without setting lastError.
		if (name == null || name.equals("")) {
			// Empty name.
			lastError = "Filename is empty";
			return false;
		}
		// Check if specified file exists in workingDir
		File file = new File(new File(workingDir), name);
		if (file.exists() && file.isFile()) {
			int idx = name.lastIndexOf(File.separator);
			if (idx != -1) {
				workingDir += File.separator + name.substring(0, idx);
				fileName = name.substring(idx+1);
			}
			else
				fileName = name;
			return true;
		}
		return false;
	}

   	protected void setLocalFileName(String name) {
   		localFileName = name;
   	}

	protected String getFileName() {
		return fileName;
	}

	// Show a dialog to open a file with the browser. (AWT.FileDialog)
	// Return selected file or null if cancelled.
	// If dialog is cancelled, the working directory and file name remain
	// unchanged.
	// Otherwise, changes working directory and file name to the selected.
	protected String selectFile() {
		// Centres assuming a 430 by 265 dialog; a cancelled dialog, or a path setAbsolutePath
		// rejects, returns null and leaves workingDir and fileName alone.
		FileDialog fileDlg = new FileDialog(frame);

			// Show the dialog in the center of the screen.
		Dimension scrDim = Toolkit.getDefaultToolkit().getScreenSize();
		fileDlg.setLocation((scrDim.width - 430) / 2 ,(scrDim.height - 265) / 2);
			fileDlg.show();

			String selectedItem = null;
			if (fileDlg.getFile() == null) {
				selectedItem = null;
			} else if (setAbsolutePath(fileDlg.getDirectory()+fileDlg.getFile())){
				selectedItem = fileDlg.getDirectory()+fileDlg.getFile();
			} else {
				selectedItem = null;
			}
			fileDlg.dispose();

		return selectedItem;
	}
	
	protected String selectFolder() {
		FolderDialog chooser = null;

			// The dialog is built while holding the lock of drivesLetters.
			synchronized (drivesLetters) {
				// List of folders
				chooser = new FolderDialog(frame, workingDir, vfp, drivesLetters);
			}

		// Show the dialog in the center of the screen.
		Dimension scrDim = Toolkit.getDefaultToolkit().getScreenSize();
		chooser.setLocation((scrDim.width - 300) / 2 ,(scrDim.height - 400) / 2);
		chooser.show();
		// A null folder name means the chooser was cancelled; workingDir then keeps its old value.
		if (chooser.getFolderName() == null) return null;
		this.workingDir = chooser.getFolderName();
		if (workingDir.endsWith(File.separator)) workingDir = workingDir.substring(0, workingDir.length()-1);
		fileName = null;
		return this.workingDir;
	}

	// Clear the list of files to send.
	protected void clearFileList() {
		fileList.clear();
	}

	// Add file to list for sending by server-side script.
	protected boolean addFileToList(String name, String asName) {
		// Only existing regular files are queued; directories and missing paths return false.
		if (name == null || name.equals("")) {
			// Empty name.
			lastError = "Filename is empty";
			return false;
		}
		// Check if specified file exists
		File file = new File(name);
		if (file.exists() && file.isFile()) {
			fileList.put(asName, name);
			return true;
		}
		// Appends both checks to the message, e.g. a directory gives File does not existtruefalse.
		lastError = "File does not exist" + file.exists() + file.isFile();
		return false;
	}

	/**
	 * Closes any open reader or writer first; a missing or unreadable file sets lastError, while a
	 * failure to open an existing one returns false without it.
	 */
	protected boolean fileOpenRead(String fileName) {
		fileClose();
		// Check if specified file exists
		File file = new File(fileName);
		if (file.exists() && file.isFile() && file.canRead()) {
			try {
				fileIn = new BufferedReader(new FileReader(file));
				return true;
			}
			catch (Exception e) {
			}
			return false;
		}
		lastError = "File does not exist";
		return false;
	}

	protected String fileReadLine() {
		String line = null;
		if (fileIn != null) {
			try {
				line = fileIn.readLine();
			}
			catch (Exception e) {
				return null;
			}
		}

		return line;
	}

	/**
	 * Only an existing writable file is opened, and its content is truncated; fileOpenAppend keeps
	 * the content and writes after it.
	 */
	protected boolean fileOpenWrite(String fileName) {
		fileClose();
		// Check if specified file exists
		File file = new File(fileName);
		if (file.exists() && file.isFile() && file.canWrite()) {
			try {
				fileOut = new PrintWriter(new BufferedWriter(new FileWriter(file)));
				return true;
			}
			catch (Exception e) {
			}
			return false;
		}
		lastError = "File does not exist";
		return false;
	}

	protected boolean fileOpenAppend(String fileName) {
		fileClose();
		// Check if specified file exists
		File file = new File(fileName);
		if (file.exists() && file.isFile() && file.canWrite()) {
			try {
				fileOut = new PrintWriter(new BufferedWriter(new FileWriter(fileName, true)));
				return true;
			}
			catch (Exception e) {
			}
			return false;
		}
		lastError = "File does not exist";
		return false;
	}

	protected void fileWriteLine(String line) {
		if (fileOut != null) {
			fileOut.println(line);
		}
	}

	/**
	 * Each stream is nulled after closing, so a second call does nothing; close errors are only
	 * printed.
	 */
	protected void fileClose() {
		try {
			if (fileIn != null) {
				fileIn.close();
				fileIn = null;
			}
			if (fileOut != null) {
				fileOut.close();
				fileOut = null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates an empty file when none exists or the path is not a regular file; an existing
	 * regular file is left untouched and still returns true.
	 */
	protected boolean fileCreate(String name) {
		File file = new File(name);
		if (!file.exists() || !file.isFile()) {
			try {
				FileOutputStream fe;
				fe = new FileOutputStream(name);
				fe.flush();
				fe.close();
			}
			catch (Exception e) {
				lastError = "Cannot create file, please check the filename:"+name;
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the size of the file in bytes.
	 *
	 * @return the size of the file in bytes or -1, if the file is not found.
	 */
	protected long getFileSize(String fileName) {
		// -1 also covers an existing file that cannot be read.
		File file = new File(fileName);
		if (file.exists() && file.isFile() && file.canRead()) {
			return file.length();
		}
		lastError = "File does not exist";
		return -1;
	}

	/**
	 * Returns a checksum of the given <code>fileName</code> file.
	 * This method counts a checksum with MD5 algoritm.
	 *
	 * @return the checksum as an upper-case hex string, or null on error.
	 */
	protected String getFileChecksum(String fileName)
	{
		// Reading through the DigestInputStream feeds every byte to MD5; the loop just drains the
		// stream until read returns -1.
		File file = new File(fileName);
		if (file.exists() && file.isFile() && file.canRead()) {
			MessageDigest digest;
			try {
				byte[] buf = new byte[1024];
				DigestInputStream dis = new DigestInputStream(
					new BufferedInputStream(new FileInputStream(file), 32 * 1024),
					MessageDigest.getInstance("MD5"));
				while (dis.read(buf, 0, 1024) > 0) {};
				digest = dis.getMessageDigest();
				byte[] checkSumBytes = digest.digest();
				dis.close();
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < checkSumBytes.length; i++) {
					// Each byte becomes two upper-case hex digits from its high and low four bits,
					// e.g. 0x3A gives 3 and A, so the 16-byte MD5 yields 32 characters.
					byte ml = (byte)((checkSumBytes[i] & 0xf0) >> 4);
					byte lw = (byte)(checkSumBytes[i] & 0xf);
					if (ml < 10) {
						buffer.append((char)('0' + ml));
					}
					else {
						buffer.append((char)('A' + (ml - 10)));
					}
					if (lw < 10) {
						buffer.append((char)('0' + lw));
					}
					else {
						buffer.append((char)('A' + (lw - 10)));
					}
				}
				return buffer.toString();
			}
			catch (Exception e) {
				lastError = e.getMessage();
				return null;
			}
		}
		lastError = "File does not exist";
		return null;
	}


	// Get current absolute path, including fileName
	protected String getAbsolutePath() {
		String path = workingDir;
		if( fileName != null)
			path += File.separator + fileName;
		return path;
	}

	// Set working directory and file name from the specified absolute path.
	protected boolean setAbsolutePath(String path) {
		// Splits the absolute path at its last separator into workingDir and fileName, e.g.
		// C:\data\a.txt gives C:\data and a.txt; a path that does not exist changes nothing.
		if (path == null || path.equals("")) {
			lastError = "File does not exist";
			return false;
		}
		File file = new File(path);
		if (file.exists()) {
			String filePath = file.getAbsolutePath();
			int idx = filePath.lastIndexOf(File.separator);
			if (idx != -1) {
				workingDir = filePath.substring(0,idx);
				fileName = filePath.substring(idx+1);
			}
			else {
				workingDir = filePath;
				fileName = null;
			}
			return true;
		}
		lastError = "File does not exist";
		return false;
	}

	/**
	 * deletes the file from the file system.
	 * or folder deletes only if it is empty
	 *
	 * @return <code>true</code> if the named file has been successfully deleted;
	 * <code>false</code> otherwise
	 */
	protected boolean deleteFile() {
		return deleteFile(getAbsolutePath());
	}

	/**
	 * File.delete removes a directory only when it is empty.
	 */
	protected boolean deleteFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			lastError = "File " + path + " does not exist";
			return false;
		}
		return file.delete();
	}

	// Set upload URL
	protected boolean setURL(String url) {
		try {
			this.url = new URL(url);
			return true;
		}
		catch (MalformedURLException e) {
			lastError = e.getMessage();
			return false;
		}
	}

	// Get upload URL
	protected String getURL() {
		return url.toString();
	}

	// Get operating system name.
	protected String getOS() {
		return System.getProperty("os.name");
	}

	/**
	 * Runs the host check and a privileged mkdirs; mkdirs creates missing parents and returns
	 * false when the directory already exists.
	 */
	public boolean mkDir(final String dir) {
			if (!isCallerAllowed()) return false;
			return ((Boolean)AccessController.doPrivileged(
					new PrivilegedAction() {
						public Object run() {
							return new Boolean(createNewFolder(dir));
						}
					})).booleanValue();
	}
	
	public static boolean createNewFolder(String path) {
		return new File(path).mkdirs();
	}
	
	/**
	 * URL strings in insertion order, mirroring the download-mode grid rows.
	 */
	protected Vector downloadFileList = new Vector();
	protected DownloadProgressDialog dpd = null;
	/**
	 * volatile because the worker thread reads it while stopDownload sets it from another thread.
	 */
	protected volatile boolean fStopDownload = false;
	protected int downloadedFilesCount = 0;
	protected URL downloadBaseURL = null;
	/**
	 * Text report built up line by line by downloadFile and finished by the worker in
	 * downloadFiles_int.
	 */
	protected String downloadReport;
	// Specifies a base URL. Files relative to this URL are downloaded keeping folder structure
	public void setDownloadBaseURL(String spec) {
		// A spec that does not parse leaves downloadBaseURL null, and buildRelativeDirs then adds
		// no folders.
		downloadBaseURL = makeURL(spec);
	}

	// Makes an URL from string. The URL is encoded.
	protected URL makeURL(String spec) {
		URL url = null;
		try {
			url = new URL(spec);
			String file = url.getPath();
			file = encodeFileName(file) + (url.getQuery() == null ? "" : ("?" + url.getQuery())) + (url.getRef() == null ? "" : ("#" + url.getRef()));
			url = new URL(url, file);
		}
		catch (MalformedURLException e) {
			lastError = e.getMessage();
		}
		return url;
	}

	// Build relative directories from the base download URL directories.
	// Returns directories or empty string if none.
	protected String buildRelativeDirs(URL url) {
		if (downloadBaseURL == null) return "";
		String p1 = downloadBaseURL.getFile();
		String p2 = url.getPath();
		if (!p2.startsWith(p1)) return "";
		p2 = p2.substring(p1.length());
		int lastSlash = p2.lastIndexOf("/");
		if (lastSlash == -1) lastSlash = p2.lastIndexOf("\\");
		if (lastSlash == -1) return "";
		p2 = p2.substring(0, lastSlash+1);
		p2 = p2.replace('\\', File.separatorChar);
		p2 = p2.replace('/', File.separatorChar);
		p2 = decodeFileName(p2);
		return p2;
	}

	public void addFileToDownloadList(String fileUrl, String saveAs)
	{
		String elementId = fileUrl;
		if (!tgdFileBox.isItemExists(elementId))
		{
			Image icon = imgFile;
			String fileName = fileUrl;
			try
			{
				int lastIndex = fileName.lastIndexOf("\\");
				if (lastIndex != -1)
				{
					fileName = fileName.substring(lastIndex + 1);
				}
				lastIndex = fileName.lastIndexOf("/");
				if (lastIndex != -1)
				{
					fileName = fileName.substring(lastIndex + 1);
				}
			}
			catch (Exception e)
			{
			}

			if (saveAs == null)
			{
				saveAs = fileName;
			}


			tgdFileBox.insertRoot(elementId, 
				// Row value: <fileName>$<saveAs>
				new StringBuffer().append(fileName).append("$").append(saveAs).toString(),
				elementId,
				icon, icon);
			downloadFileList.addElement(fileUrl);
		}
	}

	/**
	 * Save-as names are used in step with non-blank URLs, e.g. u1;u2;u3 with a;b gives a, b and
	 * then the own file name for u3; blank URL entries use up no save-as name.
	 */
	public void addFilesToDownloadList(String fileUrlList, String saveAs, String separator) {
		if (fileUrlList == null) {
			System.out.println("Error in addFilesToDownloadList: fileUrlList is null.");
			return;
		}
		if (separator == null) {
			System.out.println("Error in addFilesToDownloadList: separator is null.");
			return;
		}
		String fileUrls = fileUrlList + separator;
		int idx = 0;
		while ((idx = fileUrls.indexOf(separator)) > -1) {
			String fileUrl = fileUrls.substring(0, idx);
			if (fileUrl.trim().length() != 0) {
				String saveAsFile = null;
				if (saveAs != null) {
					int saveAsIdx = saveAs.indexOf(separator);
					if (saveAsIdx == -1) {
						saveAsFile = saveAs;
						saveAs = null;
					}
					else {
						saveAsFile = saveAs.substring(0, saveAsIdx);
						saveAs = saveAs.substring(saveAsIdx+separator.length());
					}
				}
				try {
					addFileToDownloadList(fileUrl, saveAsFile);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			fileUrls = fileUrls.substring(idx+separator.length());
		}
	}

        public void clearDownloadList() {
		downloadFileList.removeAllElements();
		// Deleting row 0 until none remain avoids walking the row indexes while they shift.
		while (tgdFileBox.getRowsNum()>0) {
			tgdFileBox.deleteRow(tgdFileBox.getRowId(0));
		}
        }

	public void downloadFiles(final boolean fFolderDlg) {
		if (!isCallerAllowed()) return;
		AccessController.doPrivileged(
			new PrivilegedAction() {
				public Object run() {
					downloadFiles_int(fFolderDlg);
					return null;
				}
			});
	}

	//downloadFiles_int: Download files in separate thread
	private void downloadFiles_int(final boolean fFolderDlg) {
		downloadReport = "";

		confirm_all = -1;
		
		if (downloadFileList.size() == 0) {
			if (fFolderDlg) MessageBox.alert("File Not Found. Download Failed.");
			return;
		}
		
		//confirm downloading
		if (fFolderDlg) {
			if (selectFolder() == null) return;
			
			Object onButtonClickResult = 
				callJS(onButtonClick,	new Object[] {"Download OK"});
			if (onButtonClickResult instanceof Boolean) {
				boolean allowed = ((Boolean)onButtonClickResult).booleanValue();
				if (!allowed) return;
			}
		}
		if (dpd == null) {
			dpd = new DownloadProgressDialog(this);
			Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension dialogSize = dpd.getSize();
			dpd.setLocation((size.width - dialogSize.width) / 2, (size.height - dialogSize.height) / 2);
		}
		(new Thread(new Runnable() {
				public void run() {dpd.show();}
			})).start();

		fStopDownload = false;
		// Works through the list in order, checking the stop flag before each file; each failure
		// is alerted, then the total is alerted, added to the report and sent to the page.
		downloadThread = new Thread(new Runnable() {
			public void run() {
				downloadedFilesCount = 0;
				int count=downloadFileList.size();
				dpd.setTotalFileCount(count);
				for (int i = 0; i < count && !fStopDownload; i++) {
					String url = (String)downloadFileList.elementAt(i);
					if (!downloadFile(url)) {
						MessageBox.alert("Error: " + getLastError());
					}
				}
				MessageBox.alert(downloadedFilesCount + " of " + count + " files successfully downloaded.");
				StringBuffer sb = new StringBuffer(downloadReport);
				sb.append(downloadedFilesCount);
				sb.append(" of ");
				sb.append(count);
				sb.append(" files successfully downloaded.");
				downloadReport = sb.toString();
				dpd.dispose();

				callJS(onButtonClick,
					new Object[] {"Download Complete", getDownloadReport()}
					);
			}
		});
		downloadThread.start();
	}

	public String getDownloadReport() {
		return downloadReport;
	}

	/**
	 * Replaces every occurrence, resuming after the inserted text so a replacement containing m is
	 * not rescanned, e.g. a+b+c with + to %20 gives a%20b%20c.
	 */
	private String replace(String s, String m, String x) {
		int idx = s.indexOf(m);
		while (idx != -1) {
			s = s.substring(0, idx) + x + s.substring(idx+m.length());
			idx = s.indexOf(m, idx+x.length());
		}
		return s;
	}

	/**
	 * URLEncoder turns / into %2F and spaces into +, which are put back as / and %20; a % that was
	 * already in the name arrives as %25 and is restored, so a%20b stays a%20b.
	 */
	private String encodeFileName(String fileName) {
		return replace(
			replace(
			URLEncoder.encode(fileName, StandardCharsets.UTF_8),
			"%2F", "/"),
			"+", "%20").replaceAll("%25([0-9A-Fa-f]{2})", "%$1"); // Escapes already in the name are kept.
	}

	/**
	 * Each %XY becomes one character of that byte value, and a pair that is not hex becomes a
	 * space, e.g. a%C3%A9 gives two Latin-1 characters that the final conversion reads as UTF-8 é.
	 */
	private String decodeFileName(String fileName) {
		int idx = fileName.indexOf("%");
		while (idx > -1) {
			String sHex = fileName.substring(idx+1, idx+3);
			byte sCode = 32;
			try {
				sCode = (byte)Integer.parseInt(sHex, 16);
			}
			catch (Exception e) {
			}
			fileName = fileName.substring(0, idx) + (char)(sCode & 0xff) + fileName.substring(idx+3);
			idx = fileName.indexOf("%", idx+1);
		}
		// The escaped bytes are UTF-8, as encodeFileName writes them.
		return new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	/**
	 * Sets the flag only once a worker thread has been created; the transfer loops check it
	 * between reads and between files.
	 */
	public void stopDownload() {
		if (downloadThread != null) fStopDownload = true;
	}

	/**
	 * The last worker started, by either upload_int or downloadFiles_int.
	 */
	protected Thread downloadThread = null;
	/**
	 * Saves one URL under workingDir, asking before overwriting, and appends URL, File, Size and
	 * Status lines to downloadReport; returns false only when an IOException ends it.
	 */
	protected boolean downloadFile(String sURL) {
		URL url = makeURL(sURL);
		if (url == null) return false;
		
		try {
			String path = localFileName;
			// An empty save-as cell falls back to the last segment of the URL, cut after the last
			// backslash and then the last slash.
			String saveAsFileName = tgdFileBox.cells(sURL, 1).getValue();
			if (saveAsFileName == null || saveAsFileName.trim().equals("")) {
				saveAsFileName = sURL;
				int lastIndex = saveAsFileName.lastIndexOf("\\");
				if (lastIndex != -1) {
					saveAsFileName = saveAsFileName.substring(lastIndex+1);
				}
				lastIndex = saveAsFileName.lastIndexOf("/");
				if (lastIndex != -1) {
					saveAsFileName = saveAsFileName.substring(lastIndex+1);
				}
			}
			saveAsFileName = buildRelativeDirs(url) + saveAsFileName;
			path = workingDir + File.separator + saveAsFileName;
			// A save-as name such as ..\x.txt resolves outside workingDir and is rejected with an
			// IOException, recorded as an error status.
			if (!isInsideWorkingDir(new File(path))) {
				throw new IOException("Invalid file name: " + path);
			}
			URLConnection con = url.openConnection();
			con.setUseCaches(false);
			con.connect();
			

			// -1 when the server gives no length; it is also forced to -1 when the stream cannot
			// be opened.
			int fileLen = con.getContentLength();
			InputStream is = null;
			try {
				// If the stream cannot be opened, the file is treated as missing.
				is = con.getInputStream();
			}
			catch(IOException ie) {
				fileLen=-1;
			}
			boolean writeFile = false;

			dpd.setFileInfo(sURL, path, fileLen);
			
			StringBuffer sb = new StringBuffer();
			sb.append(downloadReport);sb.append("URL: ");sb.append(sURL);sb.append("\n");
			sb.append("File: ");sb.append(path);sb.append("\n");
			sb.append("Size: ");sb.append(fileLen==-1 ? "N/A" : "" + fileLen + " bytes");sb.append("\n");
			downloadReport = sb.toString();
		
			// Stays Cancelled when the user declines an overwrite or the transfer ends short.
			String statusInfo = "Cancelled";
			File file = new File(path);
			if (is == null) {
				statusInfo = "Missing";
			}
			else {
				writeFile = true;
				if (file.exists()) {
					if (confirm_all == 1) {
						writeFile = true;
					}
					else if (confirm_all == 3) {
						writeFile = false;
					}
					else {
						confirm_all = MessageBox.confirmAll(path + "\nalready exists. Do you want to overwrite it?");
						writeFile = (confirm_all == 0 || confirm_all == 1);
					}
				}
			}
			
			if (writeFile) {
				String strDir = file.getParent();
				// Goes through the host check and privileged mkdirs again, so missing folders from
				// the relative path are created first.
				if (strDir != null) mkDir(strDir);

				BufferedOutputStream fos = null;
				try {
					fos = new BufferedOutputStream(new FileOutputStream(file));
				}
				catch (IOException e) {
					is.close();
					throw new IOException("Invalid file name: " + path);
				}
				BufferedInputStream bis = new BufferedInputStream(is, 512);

				long t1 = System.currentTimeMillis();
				int bytes = 0;
				byte buf[] = new byte[512];
				// loop till download is not completed
				try {
					// The stop flag is checked before each 512-byte read, so a stop takes effect
					// within one block.
					while (!fStopDownload) {
						int count = bis.read(buf, 0, 512);
						if (count == -1) break;
						fos.write(buf, 0, count);
						bytes += count;
						dpd.setValue(bytes);
						long t2 = System.currentTimeMillis();
						if (t2-t1>0) {
							double diff = (t2-t1)/1000.0;
							// Rate in KB per second, e.g. 1048576 bytes after 2000 ms gives 1024 /
							// 2 = 512.
							float d = Math.round(bytes/1024.0/diff);
							dpd.setTransferRate(d);
						}
					}
				}
				finally {
					bis.close();
					fos.close();
				}

				dpd.setTitle("Download complete");
				// With a known length the byte count must match exactly; with an unknown length
				// only a stop counts as failure, e.g. 512 of 1000 bytes deletes the partial file.
				writeFile = fileLen < 0 ? !fStopDownload : (fileLen == bytes);
				if (!writeFile) {
					file.delete();
				}
			}
			else if (is != null) {
				// The opened stream is closed even though nothing is written.
				is.close();
			}
			if (writeFile) {
				statusInfo = "Downloaded";
				downloadedFilesCount++;
			}
			sb = new StringBuffer(downloadReport);
			sb.append("Status: ");sb.append(statusInfo);sb.append("\n");sb.append("\n");
			downloadReport = sb.toString();
		}
		catch (IOException e) {
			lastError = e.getMessage();
			StringBuffer sb = new StringBuffer();
			sb.append(downloadReport);
			sb.append("Status: Error, ");
			sb.append(lastError);
			sb.append("\n");sb.append("\n");
			downloadReport = sb.toString();
			return false;
		}
	
		return true;
	}

	/**
	 * The base gets a trailing separator so a sibling such as C:\data2 does not match base
	 * C:\data.
	 */
	private boolean isInsideWorkingDir(File file) throws IOException {
		String base = new File(workingDir).getCanonicalPath();
		if (!base.endsWith(File.separator)) base += File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Sends workingDir plus fileName to the stored url.
	 */
	protected boolean sendFile() {
		return sendFile(workingDir+File.separator+fileName, url);
	}

	// Send the specified file to the upload URL.
	protected boolean sendFile(String fileName) {
		if (fileName == null || fileName.equals("")) {
			lastError = "File name isn't specified";
			return false;
		}
		return sendFile(fileName, url);
	}

	// Send file to specified URL (whithout to store URL).
	protected boolean sendFile(String fileName, String url) {
		if (fileName == null || fileName.equals("")) {
			lastError = "File name isn't specified";
			return false;
		}
		if (url == null || url.equals("")) {
			lastError = "URL isn't specified";
			return false;
		}
		try {
			return sendFile(fileName, new URL(url));
		}
		catch (MalformedURLException e) {
			lastError = e.getMessage();
			return false;
		}
	}

	// Set up connection to the specified URL, upload the file and
	// store the server response.
	boolean sendFile(String fileName, URL url) {
		// Connects, sends one file under fileFieldName with clientData and stores the server
		// reply; any IOException returns false with lastError set.
		try {
			VaultURLConnection con = new VaultURLConnection(url,this);
			con.connect();
			response = con.sendFile(fileName,fileFieldName,clientData);
		}
		catch (IOException e) {
			lastError = e.getMessage();
			return false;
		}
		return true;
	}
	
	/**
	 * Clears response first, then hands all of fileList and clientData to VaultURLConnection in
	 * one call; a failure leaves response empty.
	 */
	protected boolean sendFiles(String sURL) {
		response = "";
		
		URL url = null;
		try {
			url = new URL(sURL);
		}
		catch (MalformedURLException e) {
			lastError = e.getMessage();
			return false;
		}

		VaultURLConnection con = null;
		try {
			con = new VaultURLConnection(url, this);
			response = con.sendFilesInChunks(fileList, clientData);
		}
		catch (IOException e) {
			lastError = e.getMessage();
			return false;
		}
		return true;
	}

	void setFileFieldName(String name) {
		fileFieldName = name;
	}

	String getFileFieldName() {
		return fileFieldName;
	}

	// Read and return text content of file.
	protected String readText(String path) {
		String text = "";
		try {
			BufferedReader br = new BufferedReader(new FileReader(path));
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				text += line+"\n";
			}
			br.close();
		}
		catch (IOException e) {
			lastError = e.getMessage();
			return null;
		}
		return text;
	}

	// Write text to file.
	protected boolean writeText(String path, String content) {
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(path));
			pw.print(content);
			pw.close();
		}
		catch (IOException e) {
			lastError = e.getMessage();
			return false;
		}
		return true;
	}

	//save binary resource in the file
	protected boolean saveBinaryResource(InputStream binInputStr, String path) {
		try {
			byte[] buf = new byte[256];

			OutputStream outStr = new FileOutputStream(path);
			int len = binInputStr.read(buf);
			while (len != -1)
			{
				outStr.write(buf, 0, len);
				len = binInputStr.read(buf);
			}
			binInputStr.close();
			outStr.close();
		}
		catch (IOException e) {
			lastError = e.getMessage();
			return false;
		}
		return true;
	}  
}
