/*
 * Drives VaultApplet end to end against a local HTTP server. Before each test, UploadServer is
 * loaded by reflection and started on a free port, with fresh temporary folders for the files it
 * serves, the uploads it receives and the user's local files. applet() hosts the applet in an
 * unshown Frame, with a stub whose parameters come from name/value pairs and whose code base
 * follows the codeBase field. Upload and download tests wait on downloadThread. Download tests
 * answer the applet's modal windows from the test thread through the Windows helpers. Other tests
 * cover local-file refusal for a foreign code base, the folder chooser and the page script's veto
 * on Remove.
 */
package com.evlaro.vault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlaro.Windows;
import com.sun.net.httpserver.HttpServer;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class VaultAppletTest {
	/**
	 * www is served by GET, uploads receives POSTed files, and local stands in for the user's
	 * disk.
	 */
	File www, uploads, local;
	HttpServer server;
	String base;
	URL codeBase; // Where the applet came from: the page's host unless a test sets it.

	@Before
	public void startServer() throws Exception {
		www = Files.createTempDirectory("www").toFile();
		uploads = Files.createTempDirectory("uploads").toFile();
		local = Files.createTempDirectory("local").toFile();
		// The server stand-in (stubs/server) lies in the default package.
		server = (HttpServer)Class.forName("UploadServer").getMethod("start", int.class, File.class, File.class)
			.invoke(null, 0, www, uploads);
		// Port 0 lets the server take a free port, which is read back here to build base.
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	// The applet as its host starts it: in the page's window, with the page's parameters.
	VaultApplet applet(String... params) {
		final Map<String, String> map = new HashMap<>();
		// params alternate name and value. An odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		for (int i = 0; i < params.length; i += 2) map.put(params[i], params[i + 1]);
		VaultApplet applet = new VaultApplet();
		new Frame().add(applet);
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { try { return new URL(base + "page.html"); } catch (Exception e) { throw new RuntimeException(e); } }
			// When codeBase is left null, the code base equals the document base, so the applet's
			// origin is 127.0.0.1.
			public URL getCodeBase() { return codeBase != null ? codeBase : getDocumentBase(); }
			public String getParameter(String name) { return map.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) {}
		});
		applet.init();
		return applet;
	}

	static File write(File file, byte[] content) throws Exception {
		// mkdirs lets callers name nested paths such as one/x.txt. The file is returned so its
		// path can be passed on.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}

	@Test
	public void uploadSendsFilesInChunksAndEveryFoldersFolders() throws Exception {
		byte[] big = new byte[2500];
		// The fixed seed 1 makes the 2500 bytes the same on every run.
		new Random(1).nextBytes(big);
		write(new File(local, "big.bin"), big);
		write(new File(local, "empty.txt"), new byte[0]);
		write(new File(local, "one/x.txt"), "x".getBytes());
		new File(local, "one/inner").mkdirs();
		new File(local, "two/inner2").mkdirs();
		VaultApplet applet = applet("CHUNKSIZE", "1");
		applet.addToSelection(local + "/big.bin");
		applet.addToSelection(local + "/empty.txt");
		applet.addToSelection(local + "/one");
		applet.addToSelection(local + "/two");

		// The test waits on downloadThread for up to 10 seconds before checking the results.
		applet.upload();
		applet.downloadThread.join(10000);

		assertEquals("", applet.getLastError());
		// A listed file is sent as its whole path, a folder's files relative to the folder's parent.
		assertArrayEquals(big, Files.readAllBytes(new File(uploads, local + "/big.bin").toPath()));
		assertTrue(new File(uploads, local + "/empty.txt").isFile());
		assertEquals("x", new String(Files.readAllBytes(new File(uploads, "one/x.txt").toPath())));
		assertTrue(new File(uploads, "one/inner").isDirectory());
		assertTrue(new File(uploads, "two/inner2").isDirectory());
		// Only the empty folders are listed, one per line, each as /name relative to the selected
		// folder's parent. one/inner qualifies even though one also holds x.txt.
		assertEquals("/one/inner\n/two/inner2\n", applet.getClientData("X-VAULT-EMPTYFOLDERS"));
		// Stored 452 bytes at offset 2048 means chunks of 1024 bytes under CHUNKSIZE 1: 2500 = 2 *
		// 1024 + 452.
		assertTrue(applet.getResponse(), applet.getResponse().contains("Stored 452 bytes at 2048 of " + local + "/big.bin"));
	}

	@Test
	public void refusedUploadIsTheLastError() throws Exception {
		// UPLOADERDOC names a script the server does not have, so the POST is answered with 404,
		// and that becomes the last error.
		VaultApplet applet = applet("UPLOADERDOC", "missing.jsp");
		applet.addToSelection(write(new File(local, "a.txt"), "a".getBytes()).getPath());
		applet.upload();
		applet.downloadThread.join(10000);
		assertTrue(applet.getLastError(), applet.getLastError().contains("404"));
	}

	@Test
	public void pageFromAnotherHostMayNotUseLocalFiles() throws Exception {
		codeBase = new URL("http://vault.example/applet/");
		VaultApplet applet = applet();
		applet.addToSelection(write(new File(local, "a.txt"), "a".getBytes()).getPath());
		assertEquals("", applet.getAllItems());
		assertNull(applet.getFolderStructure(local.getPath()));
		assertFalse(applet.mkDir(local + "/made"));
		assertFalse(new File(local, "made").exists());
	}

	@Test
	public void sendFileUploadsOneFile() throws Exception {
		File file = write(new File(local, "single.txt"), "single".getBytes());
		VaultApplet applet = applet();
		// The file is checked right after the call, so sendFile returns only once the upload has
		// finished. A 404 from the server makes it return false.
		assertTrue(applet.sendFile(file.getPath(), base + "uploader.jsp"));
		assertEquals("single", new String(Files.readAllBytes(new File(uploads, "single.txt").toPath())));
		assertFalse(applet.sendFile(file.getPath(), base + "nothing.jsp"));
	}

	// Downloads the list into local without the folder dialog, answering each question asked
	// (the overwrite question, then the closing message) with the next button.
	String download(VaultApplet applet, String... buttons) throws Exception {
		applet.downloadFiles(false);
		for (int i = 0; i < buttons.length; i++) {
			// Ok answers the Warning that closes a download, and any other label answers the
			// Confirm overwrite question.
			Windows.press(Windows.waitFor(buttons[i].equals("Ok") ? "Warning" : "Confirm"), buttons[i]);
		}
		applet.downloadThread.join(10000);
		// This fails if join timed out with the thread still running.
		assertFalse(applet.downloadThread.isAlive());
		return applet.getDownloadReport();
	}

	String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(local, name).toPath()));
	}

	@Test
	public void downloadSavesUnderTheSaveAsNames() throws Exception {
		write(new File(www, "a.txt"), "a".getBytes());
		write(new File(www, "docs/b.txt"), "b".getBytes());
		VaultApplet applet = applet("MODE", "1", "WORKINGDIR", local.getPath());
		applet.setDownloadBaseURL(base);
		// Four URLs are paired with four save-as names. The missing gone.txt has an empty name,
		// which setSaveAsItem fills in. The last name points outside local, and its URL ends in an
		// empty query.
		applet.addFilesToDownloadList(base + "a.txt|" + base + "gone.txt|" + base + "docs/b.txt|" + base + "a.txt?",
			"first.txt||b.txt|../out.txt", "|");
		applet.setSaveAsItem(base + "gone.txt", "kept.txt");

		String report = download(applet, "Ok", "Ok");

		assertEquals("first.txt|kept.txt|b.txt|../out.txt", applet.getSaveAsItems());
		assertEquals("a", read("first.txt"));
		// The save-as name b.txt keeps the URL's docs/ folder below the download base URL, so it
		// lands in local/docs.
		assertEquals("b", read("docs/b.txt"));
		assertFalse(new File(local, "kept.txt").exists());
		assertFalse(new File(local.getParentFile(), "out.txt").exists());
		assertTrue(report, report.contains("File: " + local + "/kept.txt\nSize: N/A\nStatus: Missing"));
		assertTrue(report, report.contains("Status: Error, Invalid file name: " + local + "/../out.txt"));
		assertTrue(report, report.endsWith("2 of 4 files successfully downloaded."));
	}

	@Test
	public void downloadKeepsTheQueryAndTheEscapesOfTheUrl() throws Exception {
		write(new File(www, "with space.txt"), "s".getBytes());
		VaultApplet applet = applet("MODE", "1", "WORKINGDIR", local.getPath());
		// The server decodes %20 in the path to find "with space.txt", and ?v=1 rides along
		// untouched. The save-as name decides the local file.
		applet.addFileToDownloadList(base + "with%20space.txt?v=1", "space.txt");
		String report = download(applet, "Ok");
		assertTrue(report, report.endsWith("1 of 1 files successfully downloaded."));
		assertEquals("s", read("space.txt"));
	}

	@Test
	public void overwriteAnswersAreHonoured() throws Exception {
		String list = "";
		for (int i = 1; i <= 4; i++) {
			write(new File(www, i + ".txt"), "new".getBytes());
			write(new File(local, i + ".txt"), "old".getBytes());
			list += base + i + ".txt|";
		}
		VaultApplet applet = applet("MODE", "1", "WORKINGDIR", local.getPath());
		applet.addFilesToDownloadList(list, null, "|");

		// For files 1 to 4 in turn: No keeps 1 old, Yes replaces 2, and Yes to All replaces 3 and
		// 4 without asking again. Ok then closes the download.
		download(applet, "No", "Yes", "Yes to All", "Ok");
		assertEquals("old,new,new,new", read("1.txt") + "," + read("2.txt") + "," + read("3.txt") + "," + read("4.txt"));

		for (int i = 1; i <= 4; i++) write(new File(local, i + ".txt"), "old".getBytes());
		// On the second run, Yes replaces 1 and No to All keeps 2 to 4 without further questions.
		download(applet, "Yes", "No to All", "Ok");
		assertEquals("new,old,old,old", read("1.txt") + "," + read("2.txt") + "," + read("3.txt") + "," + read("4.txt"));
	}

	// Presses a button whose action opens a modal window, from a thread of its own that waits for it.
	static void pressLater(final Container window, final String label) {
		// Exceptions in the pressing thread are swallowed, so a failed press shows up only through
		// later assertions or timeouts.
		new Thread(() -> { try { Windows.press(window, label); } catch (Exception e) {} }).start();
	}

	// Types a name into the open New Folder dialog and presses its OK.
	static Dialog newFolder(String name) throws Exception {
		Dialog dialog = Windows.waitFor("New Folder");
		Component[] components = dialog.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof TextField) ((TextField)components[i]).setText(name);
		}
		// OK is pressed from another thread because its action may open a modal Warning.
		pressLater(dialog, "OK");
		return dialog;
	}

	@Test
	public void folderChooserCreatesAndGivesTheChosenFolder() throws Exception {
		new File(local, "old").mkdirs();
		VaultApplet applet = applet("MODE", "1", "WORKINGDIR", local.getPath());
		// The host starts the applet, which lists the roots; it is enabled again when they are in.
		applet.start();
		// This polls up to 100 * 50 ms = 5 s for the applet to be enabled again.
		for (int i = 0; i < 100 && !applet.isEnabled(); i++) Thread.sleep(50);
		// selectFolder blocks while the modal chooser is open, so it runs as a FutureTask on its
		// own thread. Cancel makes it return null.
		FutureTask<String> task = new FutureTask<>(applet::selectFolder);
		new Thread(task).start();
		Windows.press(Windows.waitFor("Choose folder"), "Cancel");
		assertNull(task.get(5, TimeUnit.SECONDS));

		task = new FutureTask<>(applet::selectFolder);
		new Thread(task).start();
		Dialog chooser = Windows.waitFor("Choose folder");
		// The tree is built on its first paint, as a user sees it before pressing New.
		Component tree = ((ScrollPane)chooser.getComponent(3)).getComponent(0);
		for (int i = 0; i < 100 && tree.getPreferredSize().height == 0; i++) Thread.sleep(50);
		pressLater(chooser, "New");
		// An empty name and an existing name each raise a Warning and create nothing, so local
		// still holds only old.
		newFolder("");
		Windows.press(Windows.waitFor("Warning"), "Ok");
		newFolder("old");
		Windows.press(Windows.waitFor("Warning"), "Ok");
		assertArrayEquals(new String[] {"old"}, local.list());
		// The new folder goes under the start folder, which the chooser opened selected.
		Dialog dialog = newFolder("made");
		// The test waits for the New Folder dialog to close before checking that the folder
		// exists.
		for (int i = 0; i < 100 && dialog.isShowing(); i++) Thread.sleep(50);
		assertTrue(new File(local, "made").isDirectory());
		Windows.press(chooser, "Ok");
		assertEquals(new File(local, "made").getPath(), task.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void pageAnswerFalseKeepsRemoveFromRemoving() throws Exception {
		// A one-element array lets the anonymous JSObject return an answer the test changes later.
		final Object[] answer = {Boolean.FALSE};
		VaultApplet applet = applet("ONBUTTONCLICK", "onButtonClick");
		// jso is replaced directly, so call returns answer[0] whatever function name the applet
		// uses.
		applet.jso = new netscape.javascript.JSObject() {
			public Object call(String name, Object... args) { return answer[0]; }
			public Object eval(String s) { return null; }
			public Object getMember(String name) { return null; }
			public void setMember(String name, Object value) {}
			public void removeMember(String name) {}
			public Object getSlot(int index) { return null; }
			public void setSlot(int index, Object value) {}
		};
		String a = write(new File(local, "a.txt"), "a".getBytes()).getPath();
		String b = write(new File(local, "b.txt"), "b".getBytes()).getPath();
		applet.addToSelection(a);
		applet.addToSelection(b);
		applet.tgdFileBox.setSelectedRow(a, false, false);
		java.awt.event.ActionEvent remove = new java.awt.event.ActionEvent(applet.btnRemove, 0, "Remove");

		// With FALSE from the page, Remove leaves both items in place. With null, it removes the
		// selected a.
		applet.actionPerformed(remove);
		assertEquals(a + "|" + b, applet.getAllItems());

		answer[0] = null;
		applet.actionPerformed(remove);
		assertEquals(b, applet.getAllItems());
	}
}
