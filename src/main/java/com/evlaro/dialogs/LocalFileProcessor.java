/*
 * Lists a local folder as rows of {name, size in bytes or "-1" for a folder, last-modified time},
 * folders before files, and supplies File.separator.
 */
package com.evlaro.dialogs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LocalFileProcessor implements FileProcessor
{
    /**
     * 12-hour time with an AM/PM marker.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a");


    public String[][] getFolderContent(String path)
    {
        File f = new File(path);
        String[] files = f.list();

        // A missing or unreadable path lists as null and yields no rows.
        if (files == null)
            return new String[0][3];

        // Folders fill results from the front while files collect in files_. Since i1 + i2 equals
        // files.length, copying the files after the folders fills every row. Example: [a.txt, dir,
        // b.txt] gives [dir, a.txt, b.txt].
        String results[][] = new String[files.length][3];
        String files_[][] = new String[files.length][3];

        int i1 = 0;
        int i2 = 0;

        for (int i = 0; i < files.length; i++)
        {
            File ff = new File(f, files[i]);
            if (ff.isDirectory())
            {
                results[i1][0] = files[i];
                results[i1][1] = "-1";
                results[i1][2] = sdf.format(new Date(ff.lastModified()));
                i1++;
            }
            else
            {
                files_[i2][0] = files[i];
                files_[i2][1] = String.valueOf(ff.length());
                files_[i2][2] = sdf.format(new Date(ff.lastModified()));
                i2++;
            }
        }

        // folders first, then files
        for (int i = 0; i < i2; i++)
            results[i1++] = files_[i];

        return results;
    }


    public String separator()
    {
        return File.separator;
    }

}
