/*
 * Draws text of several lines on a Canvas. The constructor splits the text at each "\n".
 * getPreferredSize takes the widest line plus both side margins, and the line count times the font
 * height plus both top and bottom margins. paint draws each line at its baseline, moving down one
 * font height per line.
 */
package com.evlaro.dialogs;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;

/**
 * A label for a message of several lines ("\n" between them), each line drawn with the alignment
 * given (Label.LEFT, Label.CENTER or Label.RIGHT) inside the margins.
 */
public class Mlabel extends Canvas {
    private String[] lines;
    private int alignment;
    private int leftRightMargin = 0;
    private int topBottomMargin = 0;

    public Mlabel(String text, int alignment) {
        // The limit -1 keeps trailing empty strings, so "a\n" counts as two lines and takes two
        // line heights.
        lines = text.split("\n", -1);
        this.alignment = alignment;
    }

    public void setLeftRightMargin(int margin) {
        leftRightMargin = margin;
    }

    public void setTopBottomMargin(int margin) {
        topBottomMargin = margin;
    }

    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        int width = 0;
        for (int i = 0; i < lines.length; i++) {
            width = Math.max(width, fm.stringWidth(lines[i]));
        }
        return new Dimension(width + 2 * leftRightMargin, lines.length * fm.getHeight() + 2 * topBottomMargin);
    }

    public void paint(Graphics g) {
        FontMetrics fm = g.getFontMetrics();
        int width = getSize().width;
        // The first baseline sits one ascent below the top margin.
        int y = topBottomMargin + fm.getAscent();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int x = leftRightMargin;
            if (alignment == Label.CENTER) {
                // Centered lines ignore the side margins and use the whole width.
                x = (width - fm.stringWidth(line)) / 2;
            }
            else if (alignment == Label.RIGHT) {
                // Right-aligned lines end one margin before the right edge.
                x = width - leftRightMargin - fm.stringWidth(line);
            }
            g.drawString(line, x, y);
            y += fm.getHeight();
        }
    }
}
