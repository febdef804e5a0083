/*
 * Checks FileFolderDialog's listings on fresh temporary folders. getFileList joins file paths with
 * "|", and getEmptyFolders joins folder paths with the given separator; each is tested with and
 * without recursion. Also checks that goUp climbs one folder at a time and that unreadable folders
 * are skipped. Expected paths are built with "/".
 */
package com.evlaro.dialogs;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Test;

public class FileFolderDialogTest {
	@Test
	public void walksFoldersAndGoesUp() throws Exception {
		File root = Files.createTempDirectory("walk").toFile();
		// Builds a.txt, sub/b.txt and sub/deep/c.txt, plus the folder empty, which has nothing in
		// it.
		new File(root, "sub/deep").mkdirs();
		new File(root, "empty").mkdirs();
		new File(root, "a.txt").createNewFile();
		new File(root, "sub/b.txt").createNewFile();
		new File(root, "sub/deep/c.txt").createNewFile();
		String r = root.getPath();
		FileFolderDialog dialog = new FileFolderDialog(new Frame(), new LocalFileProcessor(), null, null);
		// No C:\ .. F:\ here: the dialog opens on the system's first root.
		assertEquals(File.listRoots()[0].getPath(), dialog.getCurrentPath());

		// Without recursion only the top-level file is listed.
		assertEquals(r + "/a.txt", dialog.getFileList(r, false));
		assertEquals(sorted(r + "/a.txt|" + r + "/sub/b.txt|" + r + "/sub/deep/c.txt"), sorted(dialog.getFileList(r, true)));
		// The result holds every folder directly under r, sub included even though it has content;
		// recursion adds sub/deep.
		assertEquals(sorted(r + "/empty\n" + r + "/sub"), sorted(dialog.getEmptyFolders(r, false, "\n")));
		assertEquals(sorted(r + "/empty\n" + r + "/sub\n" + r + "/sub/deep"), sorted(dialog.getEmptyFolders(r, true, "\n")));
		// Starting from a file instead of a folder gives an empty string.
		assertEquals("", dialog.getFileList(r + "/a.txt", true));

		// The path keeps its trailing slash, and goUp returns parent paths with one too.
		dialog.setCurrentPathFull(r + "/sub/deep/");
		dialog.goUp();
		assertEquals(r + "/sub/", dialog.getCurrentPath());
		dialog.goUp();
		assertEquals(r + "/", dialog.getCurrentPath());
	}

	@Test
	public void skipsUnreadableFolders() throws Exception {
		File root = Files.createTempDirectory("locked").toFile();
		File locked = new File(root, "locked");
		new File(locked, "sub").mkdirs();
		new File(root, "a.txt").createNewFile();
		locked.setReadable(false);
		// As root an unreadable folder still lists: there is nothing to show.
		Assume.assumeTrue(locked.list() == null);
		String r = root.getPath();
		FileFolderDialog dialog = new FileFolderDialog(new Frame(), new LocalFileProcessor(), null, null);
		try {
			assertEquals(r + "/a.txt", dialog.getFileList(r, true));
			// The locked folder itself is still reported, but its sub folder is not.
			assertEquals(r + "/locked", dialog.getEmptyFolders(r, true, "\n"));
		}
		finally {
			// Readability is restored even on failure, so the temporary folder can be removed.
			locked.setReadable(true);
		}
	}

	/**
	 * Splits on "|" or newline, sorts the items and joins them with commas, so both list formats
	 * compare without depending on order.
	 */
	static String sorted(String list) {
		String[] items = list.split("[|\n]");
		java.util.Arrays.sort(items);
		return String.join(",", items);
	}
}
