/*
 * Lists the names of directories directly inside a given folder, and checks whether a path exists,
 * for a folder dialog, using java.io.File.
 */
package com.evlaro.vault;

import com.evlaro.jfolderdialog.FileProcessor;

import java.io.File;
import java.util.Vector;

class VaultFileProcessor implements FileProcessor {

    public String[] getSubfolders(String folder) {
        // The trailing separator lets child names be joined to the folder path by plain
        // concatenation below.
        if (!folder.endsWith(File.separator))
            folder += File.separator;
        File folderFile = new File(folder);
        String[] subfolders = folderFile.list();
        Vector v = new Vector();

        // list() gives null for a missing or unreadable folder, which becomes an empty array.
        if (subfolders == null)
            return new String[0];
        for (int i = 0; i < subfolders.length; i++) {
            File f = new File(folder + subfolders[i]);
            // Plain files are dropped, so only directory names are kept.
            if (f.isDirectory())
                v.addElement(subfolders[i]);
        }
        subfolders = new String[v.size()];
        for (int i = 0; i < subfolders.length; i++) {
            subfolders[i] = (String) v.elementAt(i);
        }

        return subfolders;
    }

    public boolean isExists(String folder) {
        return new File(folder).exists();
    }

}
