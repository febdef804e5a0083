package com.evlaro.dialogs;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes a message box when one of its buttons is pressed or its window is closed, and keeps the
 * button pressed (null when the window was closed).
 */
public class MessageBoxListener extends WindowAdapter implements ActionListener {
    private Dialog dialog;
    private Button result = null;

    public MessageBoxListener(Dialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        result = (Button) e.getSource();
        dialog.dispose();
    }

    public void windowClosing(WindowEvent e) {
        result = null;
        dialog.dispose();
    }

    public Button getResult() {
        return result;
    }
}
