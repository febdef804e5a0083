package com.evlaro;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

/** Finds the modal dialogs that the code under test opens, and presses their buttons. */
public class Windows {
	public static Dialog waitFor(String title) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Window[] windows = Window.getWindows();
			for (int j = 0; j < windows.length; j++) {
				if (windows[j] instanceof Dialog && windows[j].isShowing()
						&& title.equals(((Dialog)windows[j]).getTitle())) {
					for (int k = 0; k < 200 && !inModalLoops(); k++) Thread.sleep(10);
					return (Dialog)windows[j];
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No dialog " + title);
	}

	// A modal dialog shows before the thread that shows it waits in its modal loop. A press in
	// between, quicker than any user, is lost and leaves that thread waiting for good.
	static boolean inModalLoops() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (int i = 1; i < stack.length; i++) {
				if (stack[i].getClassName().equals("java.awt.Dialog") && stack[i].getMethodName().equals("show")
						&& !stack[i - 1].getClassName().equals("java.awt.WaitDispatchSupport")) return false;
			}
		}
		return true;
	}

	public static void press(Container window, final String label) throws Exception {
		final Button button = find(window, label);
		if (button == null) throw new AssertionError("No button " + label);
		EventQueue.invokeAndWait(() -> button.dispatchEvent(
			new ActionEvent(button, ActionEvent.ACTION_PERFORMED, label)));
	}

	public static void close(final Window window) throws Exception {
		EventQueue.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
	}

	static Button find(Container container, String label) {
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof Button && label.equals(((Button)components[i]).getLabel())) {
				return (Button)components[i];
			}
			if (components[i] instanceof Container) {
				Button button = find((Container)components[i], label);
				if (button != null) return button;
			}
		}
		return null;
	}
}
