/*
 * Tests MessageBox's modal alert, confirm and confirmAll. Each box is opened on a separate thread,
 * found by its title through Windows, and answered by pressing a button or closing the window. The
 * test then checks the value the call returned. It also checks that Mlabel sizes itself for
 * several lines.
 */
package com.evlaro.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlaro.Windows;

import java.awt.Dialog;
import java.awt.Font;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class MessageBoxTest {
	// Opens the box on another thread, then presses the button (or closes the window for null).
	static Object answer(String title, Callable call, String button) throws Exception {
		// A FutureTask brings the call's result or exception back to the test thread through get.
		FutureTask task = new FutureTask(call);
		// A modal box blocks the thread that shows it until it closes, so it cannot run on the
		// test thread.
		new Thread(task).start();
		Dialog dialog = Windows.waitFor(title);
		if (button == null) Windows.close(dialog); else Windows.press(dialog, button);
		// A five-second limit turns a box that never returns into a failure.
		Object result = task.get(5, TimeUnit.SECONDS);
		assertFalse(dialog.isShowing());
		return result;
	}

	@Test
	public void alertReturnsAfterOkOrClosing() throws Exception {
		answer("Warning", () -> { MessageBox.alert("Saved"); return null; }, "Ok");
		answer("Warning", () -> { MessageBox.alert("Saved"); return null; }, null);
	}

	@Test
	public void confirmIsTrueOnlyForYes() throws Exception {
		Callable call = () -> MessageBox.confirm("Delete?");
		assertEquals(true, answer("Confirm", call, "Yes"));
		assertEquals(false, answer("Confirm", call, "No"));
		// Closing the window counts as No.
		assertEquals(false, answer("Confirm", call, null));
	}

	@Test
	public void confirmAllAnswersTheButtonPressed() throws Exception {
		Callable call = () -> MessageBox.confirmAll("/tmp/a.txt\nalready exists. Do you want to overwrite it?");
		assertEquals(MessageBox.MB_YES, answer("Confirm", call, "Yes"));
		assertEquals(MessageBox.MB_YES2ALL, answer("Confirm", call, "Yes to All"));
		assertEquals(MessageBox.MB_NO, answer("Confirm", call, "No"));
		assertEquals(MessageBox.MB_NO2ALL, answer("Confirm", call, "No to All"));
		// Closing the window gives MB_NO, as the No button does.
		assertEquals(MessageBox.MB_NO, answer("Confirm", call, null));
	}

	@Test
	public void messageLinesAllFit() throws Exception {
		// Alignment 1 is Label.CENTER.
		Mlabel one = new Mlabel("already exists. Do you want to overwrite it?", 1);
		Mlabel two = new Mlabel("/tmp/a.txt\nalready exists. Do you want to overwrite it?", 1);
		one.setFont(new Font("Dialog", Font.PLAIN, 12));
		two.setFont(one.getFont());
		// The path line is narrower than the second line, so the width is the same; the extra line
		// only adds height.
		assertEquals(one.getPreferredSize().width, two.getPreferredSize().width);
		assertTrue(two.getPreferredSize().height > one.getPreferredSize().height);
	}
}
