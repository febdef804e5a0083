/*
 * Modal progress window for a multi-file download. A driver calls setTotalFileCount once, then
 * setFileInfo at the start of each file, and setValue and setTransferRate while that file
 * transfers; the labels, ProgressBar and title follow these calls. setFileInfo advances a shared
 * file counter and resets the bar through setRange. Each setValue call refreshes the title with
 * the rounded percentage, or shows "File not found" when the range is -1. Cancel and the close box
 * both ask the VaultApplet, when there is one, to stop the download, then dispose the dialog.
 */
package com.evlaro.dialogs;

import com.evlaro.vault.VaultApplet;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class DownloadProgressDialog extends Dialog implements ActionListener, WindowListener {
    private VaultApplet vault;

    private ProgressBar pb = new ProgressBar();
    private Label lblOneOfAll = new Label();
    private Label lblFileUrl = new Label();
    private Label lblFileDestination = new Label();
    private Label lblFileSize = new Label();
    private Label lblTransferRate = new Label();
    private Button btnStop = new Button("Cancel");

    /**
     * Together with currentFileOrder, feeds the "File x of N" label; setTotalFileCount sets this
     * and resets the order.
     */
    private int totalFileCount = 0;
    private int currentFileOrder = 0;

    public DownloadProgressDialog(VaultApplet vault) {
        super(vault == null ? null : vault.getFrame());

        this.vault = vault;

        // Null layout: every component is placed by its setBounds call below, all inside the fixed
        // 400x230 size set at the end.
        setLayout(null);

        lblOneOfAll.setBounds(8,30,300,20);
        lblFileUrl.setBounds(8,55,300,20);
        pb.setBounds(8,80,384,20);
        lblFileDestination.setBounds(8,120,300,20);
        lblFileSize.setBounds(8,145,300,20);
        lblTransferRate.setBounds(8,170,300,20);
        btnStop.setBounds(170,200,60,20);
        add(lblOneOfAll);
        add(lblFileUrl);
        add(pb);
        add(lblFileDestination);
        add(lblFileSize);
        add(lblTransferRate);
        add(btnStop);
        this.addWindowListener(this);
        btnStop.addActionListener(this);
        this.setSize(new Dimension(400,230));
        // Modal, so show() blocks its caller until Cancel or the close box disposes the dialog.
        this.setModal(true);
        this.setResizable(false);

        updateTitle();
    }

    public void setFileInfo(String fileUrl, String fileDestination, long fileSize) {
        //set order of file : x of N
        currentFileOrder++;
        // After setTotalFileCount(3), three calls read "File 1 of 3" up to "File 3 of 3"; with no
        // count set, the total shows as 0.
        lblOneOfAll.setText("File "+currentFileOrder+" of "+totalFileCount);

        //set file url
        lblFileUrl.setText(fileUrl);

        //set file destination
        if (fileDestination != null) {
            lblFileDestination.setText("Save as: "+fileDestination);
        }

        //set file size
        lblFileSize.setText("Size: "+(fileSize == -1 ? "N/A" : fileSize+" bytes"));

        //reset transfer rate
        lblTransferRate.setText("");

        setTitle(fileUrl);
        
        // A fileSize of -1 becomes the bar's range, so the title update replaces the URL title
        // with "File not found"; otherwise setRange zeroes the value and may replace it with the
        // percentage title.
        setRange(fileSize);
    }

    /**
     * Writes every label, the title and the bar exactly as given, leaving the file counter and the
     * title cache untouched.
     */
    public void setAllFields(String title, String oneOfAll, String fileUrl,
        String fileDestination, String fileSize, String transferRate, long range, long value) {

        setTitle(title);
        lblOneOfAll.setText(oneOfAll);
        lblFileUrl.setText(fileUrl);
        lblFileDestination.setText(fileDestination);
        lblFileSize.setText(fileSize);
        lblTransferRate.setText(transferRate);
        pb.setRange(range);
        pb.setValue(value);
    }

    /**
     * Moves the bar without the title refresh that setValue performs.
     */
    public void setValueDirect(long v) {
        pb.setValue(v);
    }

    private void setRange(long r) {
        pb.setRange(r);
        setValue(0);
    }

    /**
     * Used to report progress.
     * @param v long
     */
    public void setValue(long v) {
        pb.setValue(v);
        updateTitle();
    }

    public void setTotalFileCount(int totalFileCount) {
        this.totalFileCount = totalFileCount;

        // Resetting the order makes the next setFileInfo show file 1.
        this.currentFileOrder = 0;
    }
    
    /**
     * Last rate written to the label. setFileInfo clears the label but keeps this value, so a rate
     * equal to the previous one is not written again.
     */
    float prevTransferRate = 0;
    
    public void setTransferRate(float transferRate) {
    	if (prevTransferRate != transferRate) {
	        lblTransferRate.setText("Transfer Rate: "+transferRate+" KB/s");
	        prevTransferRate = transferRate;
    	}
    }

    private void stopDownload() {
        if (vault != null)
            vault.stopDownload();
    }

    /**
     * Last rounded percentage put in the title; the title is set again only when this changes.
     */
    private long prevTitle = -2;

    private void updateTitle() {
        if (pb.getRange() == -1) {
            setTitle("File not found");
        }
        else {
            // Example: 45.6 rounds to 46 and gives "46% Transferred"; later values that also round
            // to 46 leave the title alone.
            long p = Math.round(pb.getPercentValue());
            if (prevTitle != p) {
                setTitle(p + "% Transferred");
                prevTitle = p;
            }
        }
    }

    /**
     * Asks the vault to stop first, then closes; with no vault, only the dialog closes.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnStop) {
            stopDownload();
            dispose();
        }
    }

    public void windowClosing(WindowEvent e) {
        stopDownload();
        dispose();
    }

    public void windowOpened(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * Shows the dialog with no vault; show() returns once the modal dialog is closed, and then the
     * VM exits.
     */
    public static void main(String[] args) {
        new DownloadProgressDialog(null).show();
        System.exit(0);
    }
}
