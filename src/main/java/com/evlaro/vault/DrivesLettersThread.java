package com.evlaro.vault;

import java.io.File;
import java.util.Vector;

class DrivesLettersThread extends Thread {

    Vector letters;
    VaultApplet vault;

    public DrivesLettersThread(Vector letters, VaultApplet vault) {
        this.letters = letters;
        this.vault = vault;
    }

    public void run() {
        // The lock on letters is held for the whole A-Z scan, so other code synchronizing on it
        // waits until showWait(false) runs.
        synchronized (letters) {
            // Probe each drive root A:\ through Z:\ and collect the existing ones
            for (int i = 'A'; i <= 'Z'; i++) {
                String s = String.valueOf((char) i) + ":\\";
                File file = new File(s);
                if (file.exists()) {
                    letters.addElement(s);
                }
                // Called after every probe, even when nothing was added.
                vault.refreshLetters();
            }
            // No drive letter (not Windows): list the system's roots instead.
            File[] roots = letters.isEmpty() ? File.listRoots() : new File[0];
            for (int i = 0; i < roots.length; i++) {
                letters.addElement(roots[i].getPath());
            }
            vault.refreshLetters();
            vault.showWait(false);
        }
    }

}
