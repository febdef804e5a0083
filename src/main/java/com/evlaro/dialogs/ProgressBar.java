/*
 * Draws an AWT panel whose filled bar is value/range of its inner width, with an optional label
 * and/or rounded percentage centred over it. Every setter stores its field and calls repaint.
 * update sends painting straight to paint. paint double-buffers into an offscreen image and then
 * calls render to do the actual drawing. Constructors clamp range and value to zero or more; inc
 * and dec keep value within 0..range, but setValue and setRange store what they are given.
 */
package com.evlaro.dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.util.StringTokenizer;

/**
 * Progress bar component
 */
public class ProgressBar extends Panel 
{
  private long     range      = 0;
  private long     value      = 0;
  private String   label      = null;
  private Color    barColor      = null;
  private Color    barLabelColor = null;
  private boolean  percentOn  = false;
  private boolean  labelOn    = false;
  private boolean  frameOn    = false;
   /**
    * Back buffer kept between paints and recreated only when the panel outgrows it.
    */
   private Image offscreen = null;

  public void setRange(long range) { 
    this.range = range;
    repaint();
  } 

  public long getRange() { return range; } 
  public boolean isFrameOn() { return frameOn; } 

  public void setPercentValue(double percent) { 
    // The percent is clamped to 0..100, then scaled and truncated: range 200 with 37.5 gives 75,
    // and with 150 gives 200.
    value = (long)(range * (Math.min(100.0, Math.max(0.0, percent)) / 100.0)); 
    repaint();
  } 

  /**
   * Inverse of setPercentValue: value 75 of range 200 gives 37.5, which render rounds to 38 for
   * the text.
   */
  public double getPercentValue() { return (double)value / (double)range * 100.0; } 

  public void setBarLabelColor(Color c) { 
    barLabelColor = c;
    repaint();
  } 

  public Color getBarLabelColor() { return barLabelColor; } 

  /**
   * Repaint the ProgressBar immediately
   */
  public void update(Graphics g) {
    // Skipping the default clear-then-paint step is possible because paint fills the whole area
    // itself.
    paint(g);
  }

  /**
   * Takes "#rrggbb" as three hex pairs, e.g. "#FF8000" gives (255,128,0), or one of thirteen names
   * after trimming and lowercasing. A short or non-hex string, or an unknown name, prints a
   * message and returns null; so do null and empty input.
   */
  private Color createColor(String colorName)
  {
    if (colorName != null && colorName.length() != 0)
    {
      if (colorName.startsWith("#"))
      {//hex color format
        try
        {
          return new Color(
              Integer.parseInt(colorName.substring(1,3), 16), 
              Integer.parseInt(colorName.substring(3,5), 16), 
              Integer.parseInt(colorName.substring(5,7), 16));
        }
        catch(Exception e)
        {
          System.out.println("Invalid hex color: " + colorName);
          return null;
        }
      }
      else
      {
        colorName = colorName.trim().toLowerCase();
        if (colorName.equals("black")) return Color.black;
        if (colorName.equals("blue")) return Color.blue;
        if (colorName.equals("cyan")) return Color.cyan;
        if (colorName.equals("darkgray")) return Color.darkGray;
        if (colorName.equals("gray")) return Color.gray;
        if (colorName.equals("green")) return Color.green;
        if (colorName.equals("lightgray")) return Color.lightGray;
        if (colorName.equals("magenta")) return Color.magenta;
        if (colorName.equals("orange")) return Color.orange;
        if (colorName.equals("pink")) return Color.pink;
        if (colorName.equals("red")) return Color.red;
        if (colorName.equals("white")) return Color.white;
        if (colorName.equals("yellow")) return Color.yellow;

        System.out.println("Invalid color name: " + colorName);
        return null;
      }
    }

    return null;
  }

  public void setPercentOn(boolean b) { percentOn = b; repaint(); } 
  /**
   * Forwards to getPreferredSize so both answer 200x20.
   */
  public Dimension preferredSize() { return getPreferredSize(); } 

  /**
   * Parses "name,style,size": "Serif,bold,14" gives Serif bold 14, while "Serif" alone keeps
   * defType and defSize clamped to zero or more. A non-numeric size becomes 12, not defSize.
   */
  private Font createFont(String font, String defFont, int defType, int defSize)
  {
    if (font == null) return new Font(defFont, defType, defSize);
    StringTokenizer tok = new StringTokenizer(font, ",");
    String fName = defFont;
    int fSize = Math.max(0, defSize);
    int fType = defType;

    if (tok.hasMoreTokens()) fName = tok.nextToken();
    if (tok.hasMoreTokens()) fType = getFontType(tok.nextToken());
    if (tok.hasMoreTokens())
    {
      try
      {
        fSize = Integer.parseInt(tok.nextToken().trim());
      }catch(NumberFormatException e)
      {
        fSize = 12;
      }
    }

    return new Font(fName, fType, fSize);
  }

  public void setFrameOn(boolean b) { 
    frameOn = b;
    repaint();
  } 

  /**
   * Stops at range and repaints only when the value changes; returns the resulting value.
   */
  public long inc() { 
    if (value < range)
    {
      value++;
      repaint();
    }

    return value;
  } 

  public void setValue(long value) { 
    this.value = value;
    repaint();
  } 

  public long getValue() { return value; } 

  /**
   * Stops at zero, mirroring inc.
   */
  public long dec() {
    if (value > 0)
    {
     value--; 
      repaint();
    }

    return value;
  } 

  public ProgressBar() 
  {
    this(100);
  }

  public ProgressBar(long range) 
  {
    this(Math.max(0, range), 0);
  }

  /**
   * Bar, label colour, frame and percent text get defaults here; the label stays off until
   * setLabelOn.
   */
  public ProgressBar(long range, long value) {
    this.range = Math.max(0, range);
    this.value = Math.max(0, value);
    barColor = Color.blue.darker();
    barLabelColor = Color.white;
    frameOn = true;
    percentOn = true;
    setFont(new Font("Dialog", Font.PLAIN, 12));
    setBackground(Color.lightGray);
  }

   public void paint(Graphics g) {
    Dimension size = size();

    // A smaller panel reuses the larger image. createImage returns null while the panel is not
    // displayable, so the next lines fall back to the caller's Graphics.
    if (offscreen == null || offscreen.getWidth(this) < size.width ||
        offscreen.getHeight(this) < size.height) {
      offscreen = createImage(size.width, size.height);
    }

    Graphics clean = g;
    g = (offscreen == null ? g : offscreen.getGraphics());
    if (g == null) { // error obtaining graphics - draw directly
      g = clean;
    }

    g.setColor(getBackground());
    g.fillRect(0,0,size.width,size.height);

    render(g);

    // Only the buffer's Graphics is disposed; the caller's g stays with the caller.
    if (g != clean) {
      clean.drawImage(offscreen, 0, 0, this);
      g.dispose();
    }
  }

  /**
   * Unknown style words fall back to plain; both word orders give bold italic.
   */
  private int getFontType(String type)
  {
    type = type.toLowerCase().trim();
    if (type.equals("bold")) return Font.BOLD;
    if (type.equals("italic")) return Font.ITALIC;
    if (type.equals("bolditalic") || type.equals("italicbold")) return Font.ITALIC | Font.BOLD;
    return Font.PLAIN;
  }

  public void render(Graphics g)
  {
    Dimension size = size();

    g.setFont(getFont());
    FontMetrics fm = g.getFontMetrics();

    g.setColor(getBackground());
    g.fillRect(0,0,size.width - 1,size.height - 1);

    if (frameOn) g.draw3DRect(0,0,size.width - 1,size.height - 1, false);

    // Inner width excludes a two-pixel border on each side: width 200, value 30 and range 100 give
    // 0.3 × 196 = 58.8, truncated to 58.
    int barW = (int)(((double)value / (double)range) * (double)(size.width - 4));
    g.setColor(barColor != null ? barColor : Color.blue.darker());
    g.fillRect(2, 2, barW, size.height - 4);

    String sval = null;

    if (labelOn && percentOn) sval = label + " " + (Math.round(getPercentValue())) + "%";
    else if (labelOn) sval = label;
    else if (percentOn) sval = Math.round(getPercentValue()) + "%";

    if (sval != null)
    {
      int stringWidth = fm.stringWidth(sval);
      // Centres the text horizontally; the baseline sits half a line height below the middle.
      int x = size.width / 2 - stringWidth / 2, y = size.height / 2 + fm.getHeight() / 2 - 1;

      g.setColor(getForeground());
      g.drawString(sval, x, y);

      // The text is drawn first in the foreground colour, then again clipped to the filled part
      // (barW plus the left border) in the label colour. Text over the bar therefore stays
      // readable.
      g.setColor(barLabelColor != null ? barLabelColor : Color.white);
      g.clipRect(0,0, barW + 2, size.height);
      g.drawString(sval, x, y);
    }
  }

  public void setLabelOn(boolean b) { 
    labelOn = b;
    repaint();
  } 

  public boolean isPercentOn() { return percentOn; } 
  public boolean isLabelOn() { return labelOn; } 

  /**
   * Fixed size, independent of font or range.
   */
  public Dimension getPreferredSize() {
   return new Dimension(200,20); 
  }

  public void setLabel(String label) { 
    this.label = label;
    repaint();
  } 

  public String getLabel() { return label; } 

  public void setBarColor(Color c) { 
   barColor = c;
    repaint();
  } 

  public Color getBarColor() { return barColor; } 
}
