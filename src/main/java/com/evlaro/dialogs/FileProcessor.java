/*
 * Source of folder listings and the path separator for FileFolderDialog.
 */
package com.evlaro.dialogs;

public interface FileProcessor
{
    String[][] getFolderContent(String path);

    String separator();
}
