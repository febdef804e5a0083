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
					return (Dialog)windows[j];
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No dialog " + title);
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
