/*
 * Declares path lookups for subfolder names and existence, which FolderDialog passes to TreeCtrl.
 */
package com.evlaro.jfolderdialog;

public interface FileProcessor {
	String [] getSubfolders(String path);
	boolean isExists(String path);
}
