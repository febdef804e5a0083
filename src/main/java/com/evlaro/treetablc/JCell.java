/*
 * Models one grid cell as a string value with font, colours, alignment and decorations, and draws
 * it into the clip rectangle of the Graphics it gets. The value carries inline markup: "<img
 * ...=path>" loads a picture, "<checkbox ...=N>label" makes a checkbox with state N, and "~"
 * separates text lines. In combo columns (type 2) the column's list index picks a display list
 * from grid.cellData and a stored-value list from grid.extraData, so value holds what is shown and
 * mappedValue what getValue returns. Many setters call cellChanged, which asks the row to update
 * the grid.
 */
package com.evlaro.treetablc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Class representing table cell
 *
 * @private
 */
public class JCell {

  public static final int ALIGN_CENTER = 0;
  public static final int ALIGN_LEFT   = 1;
  public static final int ALIGN_RIGHT  = 2;
  public static final int ALIGN_TOP    = 3;
  public static final int ALIGN_BOTTOM = 4;

  public static final int MINWIDTH = 10;

  // defaults
  public static int DEFWIDTH = 80;
  public static int DEFHEIGHT = 20;

  public static final String LF = "~";

  protected FontMetrics fontMetrics;
  protected int padding = 3;

  // checkbox settings
  static int checkboxSize = 11;
  protected int checkState; // 0 - no checked, 1 - checked

  // -1 - check input string, 0 - not a checkbox, 1 - checkbox
  protected int checkboxMode = -1;

  // cell mode
  protected int cellMode = 1;

  private int defaultWidth  = DEFWIDTH;
  private int defaultHeight = DEFHEIGHT;

  private int cellIndex;
  protected int columnIndex;  // column index in row
  protected Row row;  // parent row reference

  protected int horAlign = ALIGN_CENTER;
  protected int verAlign = ALIGN_CENTER;

  public Color borderColor;
  public Color bgColor;
  public Color textColor;
  public Font font;

  String value;
  String originalValue;
  String mappedValue;
  String link;

  public Image bgImage;
  public Image pic;

  public boolean selected = false;
  public boolean isNumeric = false;
  public boolean is_edit = false;
  public boolean comboFilled = false;
  public boolean strikeThrough = false;
  public boolean underline = false;

  JCell(Row row) {
    this(row, "");
  }

  JCell(Row row, String value) {
    this.row = row;
    this.value = value;
    // columnIndex is the row's current cell count, or -1 without a cell list; every column lookup
    // below uses it.
    columnIndex = this.row != null && this.row.cells != null ? this.row.cells.size() : -1;
    font = this.row.grid.props.font;
    textColor = this.row.grid.props.textColor;
    bgColor = this.row.grid.props.bgColor;
    borderColor = this.row.grid.props.borderColor;
  }

  /**
   * An index past either array leaves that field unchanged. Without an extraData list, mappedValue equals
   * the displayed value.
   */
  void applyComboValue(int newIndex) {
    if (row.grid.columns[columnIndex].type == 2) { // COMBO
      // ro indexes the grid's cellData and extraData vectors; -1 means the column has no list.
      int ro = row.grid.columns[columnIndex].list;
      String[] dat = null;
      if (ro > -1) {
        if (row.grid.cellData != null) {
          dat = (String[]) row.grid.cellData.elementAt(ro);
          if (dat != null && newIndex < dat.length) {
            value = dat[newIndex];
            mappedValue = value;
          }
        }
        if (row.grid.extraData != null) {
          dat = (String[]) row.grid.extraData.elementAt(ro);
          if (dat != null && newIndex < dat.length) {
            mappedValue = dat[newIndex];
          }
        }
      }
    }
  }

  void fillCombo() {
    if (row.grid.columns[columnIndex].type == 2) { // COMBO
      // The grid's single combo box is refilled here. The first entry equal to value is selected;
      // if none matches, value is appended and selected, e.g. list A, B with value C gives A, B, C
      // with C selected.
      row.grid.comboBox.removeAll();
      boolean addValue = true;

      int addedIndex = 0;
      if (row.grid.columns[columnIndex].list > -1) {
        if (row.grid.cellData != null) {
          String[] dat = (String[]) row.grid.cellData.elementAt(row.grid.columns[columnIndex].list);
          for (int i = 0; i < dat.length; i++) {
            row.grid.comboBox.add(dat[i]);
            if (addValue && value.equals(dat[i])) {
              addValue = false;
              addedIndex = row.grid.comboBox.getItemCount() - 1;
              row.grid.comboBox.select(addedIndex);
            }
          }
        }
      }

      if (addValue) {
        row.grid.comboBox.add(value);
        addedIndex = row.grid.comboBox.getItemCount() - 1;
        row.grid.comboBox.select(addedIndex);
      }

    }
  }

  public void setCombo(String items, String map) {
    int ro = row.grid.columns[columnIndex].list;
    row.grid.setHeaderData(JGrid.splitTokens(items), ro);
    row.grid.setExtraData(JGrid.splitTokens(map), ro);
    fillCombo();
    comboFilled = true;
  }

  void showEditor(Rectangle rc) {
    // Type 1 uses the grid's text field, type 2 its combo box, which is filled here only if
    // setCombo has not done so.
    if (row.grid.columns[columnIndex].type == 1) { // EDIT

      row.grid.editField.setText(value);
      row.grid.editField.setBounds(rc);
      row.grid.editField.setVisible(true);
      row.grid.editField.requestFocus();
      row.grid.editField.selectAll();

     } else if (row.grid.columns[columnIndex].type == 2) { // COMBO
      if (!comboFilled) {
        fillCombo();
       }
      row.grid.comboBox.setBounds(rc.x, rc.y - 1, rc.width, rc.height);
      row.grid.comboBox.setVisible(true);
      row.grid.comboBox.requestFocus();
     }
  }

  boolean loadImage() {
    if (pic != null) {
      return true;
     }

    // The path is what follows the first '='. If a quote follows, it ends at the last copy of that
    // quote; otherwise the last character, the closing '>', is dropped. E.g. <img src="a.png"> has
    // '=' at 8, giving substring 10 to 15, "a.png". A parsed tag returns true whatever the grid's
    // loader returns.
    if (value != null && value.startsWith("<img")) {
      int j = value.indexOf("=");
      if (j > 0) {
        int off1 = 1, off2 = value.length() - off1;
        if (value.charAt(j + 1) == '"' || value.charAt(j + 1) == '\'') {
          off1 = 2;
          off2 = value.lastIndexOf(value.charAt(j + 1));
         }

        pic = row.grid.loadImage(value.substring(j + off1, off2));
        return true;
       }
     }
    return false;
  }

  void drawPicture(Graphics g) {
    Rectangle rc = g.getClipBounds();
    int w = pic.getWidth(row.grid);
    int h = pic.getHeight(row.grid);
    // A width or height of -1, not yet known, puts the picture at the clip's left or top edge
    // instead of centring it.
    int x0 = w == -1 ? 0 : (rc.width - w) / 2;
    int y0 = h == -1 ? 0 : (rc.height - h) / 2;

    g.drawImage(pic, rc.x + x0, rc.y + y0, row.grid);
  }

  boolean isCheckboxCell() {
    // checkboxMode caches the result, -1 meaning parse again. Unquoted, the state is the one
    // character after '='; quoted, it runs to the last copy of the quote. E.g. "<checkbox
    // state=1>Done" has '=' at 15, state "1". An unparsable state leaves checkState as it was, but
    // the cell still counts as a checkbox.
    if (checkboxMode == 0) {
      return false;
     } else if (checkboxMode == 1) {
      return true;
     } else if (value != null && value.startsWith("<checkbox")) {
      int j = value.indexOf("=");
      if (j > 0) {
        int off1 = 1, off2 = j + 2;
        if (value.charAt(j + 1) == '"' || value.charAt(j + 1) == '\'') {
          off1 = 2;
          off2 = value.lastIndexOf(value.charAt(j + 1));
         }
        try {
          checkState = Integer.parseInt(value.substring(j + off1, off2));
         } catch (Exception e) {}
        checkboxMode = 1;
        return true;
       }
     }
    checkboxMode = 0;
    return false;
  }

  void draw(Graphics g, Component observer) {

    // clipping
    Rectangle rc = g.getClipBounds();
    if (rc == null) {
      return;
    }

    // current cell client size
    int cx = rc.width;
    int cy = rc.height;

    // cell elements
    fillBackground(g, cx, cy);
    // Clips of 2 pixels or less in either size get only background and grid lines.
    if (cx > 2 && cy > 2) {
      if (loadImage()) {
        drawPicture(g);
       } else if (is_edit && isEditable()) { // EDIT { show only current cell editor}
        // In edit mode the editor is laid over the cell instead of text: inset by one pixel,
        // shifted by the grid's horizontal offset and, except on the input row, moved down by the
        // header height.
        int ro = row.grid.headerHeight();
        if (row.grid.hasInputRow && row.grid.inputRow.name.equals(row.name)) {
          ro = 0;
         }
         showEditor(new Rectangle(rc.x + 1 + row.grid.getHOffset(), rc.y + 1 + ro, rc.width - 2, rc.height - 2));
       } else {
        drawText(g, cx, cy);
       }
     }
    drawGrid(g, cx, cy);
  }

  void drawText(Graphics g, int cx, int cy) {
    if (value == null || value.equals("")) {
      return;
     }

    Rectangle rc = g.getClipBounds();
    int x0 = rc.x, y0 = rc.y;

    g.setFont(font);
    g.setColor(currentTextColor());

    // calc pivot point coords, translate to align
    fontMetrics = g.getFontMetrics();
    // Appending LF lets the loop collect the last line too: "a~b" becomes "a~b~" and yields "a"
    // and "b".
    String str = value + LF;
    int oddCX = 0;

    // Checkbox markup is cut up to the first '>', and 15 pixels (checkboxSize + 4) are reserved
    // left of the text.
    if (isCheckboxCell()) {
      str = str.substring(str.indexOf(">") + 1);
      oddCX += checkboxSize + 4;
    }

    int lf;
    Vector lines = new Vector();
    while ((lf = str.indexOf(LF)) > -1) {
      lines.addElement(str.substring(0, lf));
      str = str.substring(lf + 1);
    }

    // Only single-line text is wrapped: trailing words move to the next line until the line fits
    // cx or has no space past index 0, so a word wider than cx stays alone on its line.
    if (row.grid.justify && lines.size() == 1) {
      String strLine = (String) lines.elementAt(0);
      lines.removeAllElements();
      while (strLine.length() > 0) {
        int index;
        String movedWords = "";
        while ((fontMetrics.stringWidth(strLine) > cx) && ((index = strLine.lastIndexOf(" ")) > 0)) {
          movedWords = strLine.substring(index) + movedWords;
          strLine = strLine.substring(0, index);
         }
        lines.addElement(strLine.trim());
        strLine = movedWords;
       }
      // An empty line (e.g. a checkbox without a label) stays one empty line.
      if (lines.isEmpty()) {
        lines.addElement("");
       }
     }

    // For instances of HeaderCell, the row height grows to fit wrapped lines and the grid is invalidated.
    // It never shrinks here.
    if (this instanceof HeaderCell) {
      if (row.grid.justify && lines.size() > 1) {
        cy = (fontMetrics.getHeight() - fontMetrics.getDescent() + 1) * lines.size() + padding;
        if (row.height < cy) {
          row.height = cy;
          row.grid.invalidateAll();
         }
       }
     }

    // Each line gets an equal share of cy. y0 is not reset per line, so each line's offset adds to
    // the previous one and lines stack downward.
    int lineHeight = cy / lines.size();
    for (int j = 0; j < lines.size(); j++) {
      x0 = rc.x;
      String text = (String) lines.elementAt(j);
      // horizontal align
      switch (horAlign) {
        case ALIGN_CENTER:
          x0 += (cx - fontMetrics.stringWidth(text) - oddCX) / 2;
          break;
        case ALIGN_LEFT:
          x0 += padding + (cx - rc.width);
          break;
        case ALIGN_RIGHT:
          x0 += cx - fontMetrics.stringWidth(text) - oddCX - padding;
          break;
        default:
          break;
       }
      switch (verAlign) {
        case ALIGN_CENTER:
          y0 += (lineHeight + fontMetrics.getHeight()) / 2 - fontMetrics.getDescent() + 1;
          break;
        case ALIGN_TOP:
          y0 += padding + fontMetrics.getAscent();
          break;
        case ALIGN_BOTTOM:
          y0 += lineHeight;
          break;
        default:
          break;
       }

      g.drawString(text, x0 + oddCX, y0);

      // draw hyperlink, just underline text
      if (link != null || underline) {
        g.drawLine(x0 + oddCX, y0 + 1, x0 + oddCX + fontMetrics.stringWidth(text), y0 + 1);
       }
      if (strikeThrough) {
        int strikeY = y0 - fontMetrics.getHeight() / 2 + fontMetrics.getDescent();
        g.drawLine(x0 + oddCX, strikeY, x0 + oddCX + fontMetrics.stringWidth(text), strikeY);
       }
     }

    if (isCheckboxCell()) {
      // The icon goes at the last line's x0, vertically centred in the clip; the text was drawn
      // oddCX to its right.
      g.drawImage(checkState == 0 ? row.grid.props.icon_chk0 : row.grid.props.icon_chk1, x0, rc.y + rc.height / 2 - checkboxSize / 2, row.grid);
     }

  }

  Color currentTextColor() {
    if (selected) {
      // Selection colour is the highlight colour XOR the cell colour. Two opaque colours cancel
      // the alpha byte, so Color.decode reads plain RGB: white FFFFFFFF with black text FF000000
      // gives 00FFFFFF, white.
      return Color.decode("#" + Integer.toHexString(row.grid.props.hlTextColor.getRGB() ^ textColor.getRGB()));
     }
    return textColor;
  }

  Color currentBgColor() {
    if (selected) {
      return Color.decode("#" + Integer.toHexString(row.grid.props.hlBgColor.getRGB() ^ bgColor.getRGB()));
     }
    return bgColor;
  }

  void fillBackground(Graphics g, int cx, int cy) {
    Rectangle rc = g.getClipBounds();
    if (selected) {
      g.setColor(currentBgColor());
      g.fillRect(rc.x, rc.y, cx, cy);
     } else {
      // Unselected cells keep a one-pixel white line along the top and left, since the cell colour
      // starts one pixel in.
      g.setColor(Color.white);
      g.fillRect(rc.x, rc.y, cx, cy);
      g.setColor(currentBgColor());
      g.fillRect(rc.x + 1, rc.y + 1, cx - 1, cy - 1);
    }
    if (bgImage != null) {
      g.drawImage(bgImage, rc.x, rc.y, row.grid);
     }
  }

  void drawGrid(Graphics g, int cx, int cy) {
    Rectangle rc = g.getClipBounds();

    // draw grid
    if (row.grid.draw_grid) {
      g.setColor(borderColor);
      g.drawLine(rc.x, rc.y + cy - 1, rc.x + cx - 1, rc.y + cy - 1);
      g.drawLine(rc.x + cx - 1, rc.y, rc.x + cx - 1, rc.y + cy - 1);
    }
  }

  // set value for current jCell object with processing * > <

  public void setValueSafe(String newValue) {
    // A lone "*" leaves the cell untouched, and a leading "**" is unescaped to one star: "**5"
    // stores "*5".
    if (newValue != null) {
      if (newValue.equals("*")) {
        return;
      } else if (newValue.length() > 1 && newValue.charAt(0) == '*' && newValue.charAt(1) == '*') {
        newValue = newValue.substring(1);
      }
    }

    // For combo columns the given string is the stored value: it becomes mappedValue and, if found
    // in extraData, value takes the display entry at the same index. E.g. extraData 1, 2 and
    // cellData One, Two: "2" shows "Two" and getValue returns "2". An unknown string is shown as
    // given.
    if (row.grid.columns[columnIndex].type == 2) { // COMBO
      mappedValue = newValue;
      int ro = row.grid.columns[columnIndex].list;
      String[] dat = null;
      if (ro > -1) {
        int nIndex = -1;
        if (row.grid.extraData != null) {
          dat = (String[]) row.grid.extraData.elementAt(ro);
          if (dat != null) {
            for (int i = 0; i < dat.length; i++) {
              if (newValue == dat[i] || (newValue != null && newValue.equals(dat[i]))) {
                nIndex = i;
                break;
               }
             }
           }
        }
        if (nIndex != -1 && row.grid.cellData != null) {
          dat = (String[]) row.grid.cellData.elementAt(ro);
          if (dat != null && nIndex < dat.length) {
            newValue = dat[nIndex];
           }
        }
      }
    }

    value = newValue;
    // Resetting checkboxMode and pic makes the new value's markup be parsed afresh.
    checkboxMode = -1;

    isCheckboxCell();

    // A new value drops the old picture; only an image value loads one again.
    pic = null;
    if (value != null && value.startsWith("<img")) {
      loadImage();
    }

  }

  // set value for current jCell object
  public void setValue(String newValue) {
    setValueSafe(newValue);
    cellChanged();
  }

  // get value for current jCell object
  public String getValue() {

    if (row.grid.columns[columnIndex].type == 2) { // COMBO
      if (mappedValue != null) {
        return mappedValue;
       } else {
        return value;
       }
     } else {
      return value;
     }

  }

  public void setLink(String link) {
    // The string "-" clears the link.
    if (link != null && link.equals("-")) {
      link = null;
     }
    this.link = link;
  }

  public String getLink() {
    return link;
  }

  public void setTextBold() {
    // Each style setter replaces the whole style, so bold then italic leaves only italic.
    font = new Font(font.getName(), Font.BOLD, font.getSize());
  }

  public boolean isTextBold() {
    return font.isBold();
  }

  public void setTextItalic() {
    font = new Font(font.getName(), Font.ITALIC, font.getSize());
  }

  public boolean isTextItalic() {
    return font.isItalic();
  }

  public void setTextNormal() {
    font = new Font(font.getName(), Font.PLAIN, font.getSize());
  }

  public void setTextPlain() {
    setTextNormal();
  }

  public boolean isTextPlain() {
    return font.isPlain();
  }

  public void setFont(String fnt) {
    font = Font.decode(fnt);
    cellChanged();
  }

  public String getFont() {
    // Gives name-style-size as Font.decode reads it, e.g. "Dialog-bolditalic-12", or "Dialog-12"
    // when plain.
    return font.getName() + (font.isPlain() ? "" : ("-" + (font.isBold() ? "bold" : "") + (font.isItalic() ? "italic" : ""))) + "-" + font.getSize();
  }

  public void setBgColor(String value) {
    bgColor = Color.decode(value);
    cellChanged();
  }

  public String getBgColor() {
    // Dropping two hex digits removes the alpha byte of an 8-digit ARGB value: opaque red FFFF0000
    // gives "#ff0000".
    return "#" + Integer.toHexString(bgColor.getRGB()).substring(2);
  }

  public void setTextColor(String value) {
    textColor = Color.decode(value);
    cellChanged();
  }

  public String getTextColor() {
    return "#" + Integer.toHexString(textColor.getRGB()).substring(2);
  }

  public void setSelect(boolean select) {
    selected = select;
  }

  public int getPreferredWidth() {
    // Before the first drawText there are no metrics, so width is estimated at 10 pixels per
    // character, plus 4, plus 15 for a checkbox: "abc" gives 34.
    if (pic != null) { // pictures cells, set width of image
      return pic.getWidth(row.grid);
     }

    String str = value;
    int oddCX = 4;
    if (isCheckboxCell()) {
      str = str.substring(str.indexOf(">") + 1);
      oddCX += checkboxSize + 4;
     }

    if (fontMetrics != null) {
      return fontMetrics.stringWidth(str) + oddCX;
     } else {
      return str.length() * 10 + oddCX;
     }
  }

  // align horizontal
  public void setHorAlign(String align) {
    if (align == null || align.length() == 0) {
      return;
     }

    // Only the first letter counts, in any case; an unknown letter changes nothing and notifies no
    // one.
    char i = align.toLowerCase().charAt(0);
    if (i == 'r') {
      horAlign = ALIGN_RIGHT;
     } else if (i == 'l') {
      horAlign = ALIGN_LEFT;
     } else if (i == 'c') {
      horAlign = ALIGN_CENTER;
     } else {
      return;
     }
    cellChanged();
  }

  public String getHorAlign() {
    if (horAlign == ALIGN_RIGHT) {
      return "r";
     } else if (horAlign == ALIGN_LEFT) {
      return "l";
     } else if (horAlign == ALIGN_CENTER) {
      return "c";
     } else {
      return "";
     }
  }

  public void setVerAlign(String align) {

    if (align == null || align.length() == 0) {
      return;
     }

    char i = align.toLowerCase().charAt(0);
    if (i == 't') {
      verAlign = ALIGN_TOP;
     } else if (i == 'b') {
      verAlign = ALIGN_BOTTOM;
     } else if (i == 'c') {
      verAlign = ALIGN_CENTER;
     } else {
      return;
     }
    cellChanged();
  }

  public String getVerAlign() {
    if (verAlign == ALIGN_TOP) {
      return "t";
     } else if (verAlign == ALIGN_BOTTOM) {
      return "b";
     } else if (verAlign == ALIGN_CENTER) {
      return "c";
     } else {
      return "";
     }
  }

  public boolean isNumeric() {
    return isNumeric;
  }

  public boolean isOpenPoint(int x, int y) {
    return false;
  }

  boolean hitCheckbox(Point pt) {
    if (!isCheckboxCell()) {
      return false;
     }

    // calc pivot point coords, translate to align
    String str = value;
    int x = 0, oddCX = 0;

    // The box's left edge comes from the column width, without the clip offset. E.g. width 100,
    // label 40 pixels, centred: x = (100 - 40 - 15) / 2 = 22, so hits lie strictly between 22 and
    // 33. A negative x falls back to padding.
    int cx = row.grid.colWidths[columnIndex];

    if (isCheckboxCell()) {
      str = str.substring(str.indexOf(">") + 1);
      oddCX += checkboxSize + 4;
     }

    switch (horAlign) {
      case ALIGN_CENTER:
        x += (cx - fontMetrics.stringWidth(str) - oddCX) / 2;
        if (x < 0) {
          x = padding;
         }
        break;
      case ALIGN_LEFT:
        x += x + padding;
        break;
      case ALIGN_RIGHT:
        x += x + cx - fontMetrics.stringWidth(str) - oddCX;
        if (x < 0) {
          x = padding;
         }
        break;
      default:
        break;
     }

    // A hit flips the state and returns true, without notifying the grid.
    if (pt.x > x && pt.x < x + checkboxSize) {
      toggleChecked();
      return true;
     }

    return false;
  }

  public void cellChanged() {
    if (row != null) {
      row.updateGrid();
     }
  }

  public boolean isEditable() {
    // Column type 0 is read-only; any other type is editable.
    return row.grid.columns[columnIndex].type == 0 ? false : true;
  }

  // sets edit mode for this cell
  public void setEdit(boolean edit) {
    is_edit = edit;
    // Entering and leaving edit mode both snapshot value as originalValue, which wasChanged
    // compares against.
    originalValue = value;
    // update cell value
    cellChanged();
  }

  public boolean wasChanged() {
    if (value == null) {
      return originalValue == null ? false : true;
     } else if (originalValue != null && originalValue.equals(value)) {
      return false;
     } else {
      return true;
     }
  }

  void toggleChecked() {
    // Flips 0 and 1; only checkboxes parsed from markup get the state written back into value,
    // keeping the label after the first '>'. Unlike setCheckState, no cellChanged follows.
    checkState = 1 - checkState;
    if (checkboxMode == 1) {
      value = "<checkbox state=" + checkState + ">" + value.substring(value.indexOf(">") + 1);
     }
  }

  void setCheckState(int newState) {
    // Any state other than 0 or 1 is ignored, without notifying the grid.
    if (newState == 0 || newState == 1) {
      checkState = newState;
      if (checkboxMode == 1) {
        value = "<checkbox state=" + checkState + ">" + value.substring(value.indexOf(">") + 1);
       }
      cellChanged();
     }
  }

  int getCheckState() {
    return checkState;
  };

  public void setChecked(boolean checked) {
    setCheckState(checked ? 1 : 0);
  }

  public void setChecked(int checked) {
    setCheckState(checked);
  }

  public boolean isChecked() {
    return getCheckState() == 0 ? false : true;
  }

  public boolean isCheckbox() {
    return isCheckboxCell();
  }

  public void setStrikeThrough(boolean st) {
    strikeThrough = st;
    cellChanged();
  }

  public boolean isStrikeThrough() {
    return strikeThrough;
  }

  public void setUnderline(boolean ul) {
    underline = ul;
    cellChanged();
  }

  public boolean isUnderline() {
    return underline;
  }

  public void removeDecorations() {
    strikeThrough = false;
    underline = false;
    setTextNormal();
    cellChanged();
  }

}
