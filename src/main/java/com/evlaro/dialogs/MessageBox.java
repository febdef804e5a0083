/*
 * Static helpers that show a modal, screen-centred AWT dialog with a message and a row of buttons,
 * and report which button was pressed. alert, confirm and confirmAll each build fresh buttons and
 * pass them to show, which returns listener.getResult() after the dialog closes. Callers map that
 * result by identity against their own button array. Every dialog uses the owner set through
 * setFrame.
 */
package com.evlaro.dialogs;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Toolkit;

public class MessageBox {
    // Button selected
    public static final int MB_YES = 0;
    public static final int MB_YES2ALL = 1;
    public static final int MB_NO = 2;
    public static final int MB_NO2ALL = 3;

    /**
     * Read by show each time a dialog is built, so setFrame affects only dialogs created
     * afterwards.
     */
    private static Frame frame;

    public static void setFrame(Frame frame) {
        MessageBox.frame = frame;
    }

    public static void alert(String text) {
        Button[] buttons = {
            new Button("Ok")
        };
        
        show("Warning", text, buttons);
    }

    public static boolean confirm(String text) {
        Button[] exps = {
            new Button("Yes"),
            new Button("No")
        };

        // True only when the returned button is Yes; any other result gives false.
        return exps[MB_YES] == show("Confirm", text, exps);
    }

    public static int confirmAll(String text) {
        Button[] exps = {
            new Button("Yes"),
            new Button("Yes to All"),
            new Button("No"),
            new Button("No to All")
        };

        Button b = show("Confirm", text, exps);
        
        // A result that matches none of the four buttons, null included, gives MB_NO.
        int res = MB_NO;

        if (b == exps[MB_YES]) {
            res = MB_YES;
        } else if (b == exps[MB_YES2ALL]) {
            res = MB_YES2ALL;
        } else if (b == exps[MB_NO]) {
            res = MB_NO;
        } else if (b == exps[MB_NO2ALL]) {
            res = MB_NO2ALL;
        }

        return res;
    }

    private static Button show(String title, String message, Button[] buttons) {
        Dialog dialog = new Dialog(frame, title);

        MessageBoxListener listener = new MessageBoxListener(dialog);

        dialog.setLayout(new BorderLayout());

        Mlabel label = new Mlabel(message, 1);
        label.setLeftRightMargin(20);
        label.setTopBottomMargin(10);
        dialog.add("Center", label);

        Panel buttonsPanel = new Panel();
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].addActionListener(listener);
            buttonsPanel.add(buttons[i]);
        }
        dialog.add("South", buttonsPanel);

        // Centring uses the packed size, so pack must come first: a 300x120 dialog on a 1920x1080
        // screen is placed at (810, 480).
        dialog.pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        int x = (screenSize.width - dialogSize.width) / 2;
        int y = (screenSize.height - dialogSize.height) / 2;
        dialog.setLocation(x,y);
        // Modal, so show() blocks until the dialog closes, and only then is the result read.
        dialog.setModal(true);
        dialog.setResizable(false);

        dialog.addWindowListener(listener);
         
        dialog.show();
        return listener.getResult();
    }

}
