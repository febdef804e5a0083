package com.evlaro.treetablc;

import java.util.Locale;

/**
 * Fields are set directly. list, maxLen and level start at -1, and type starts at TYPE_1.
 */
class Settings    {

  public static final int TYPE_0  = 0;
  public static final int TYPE_1  = 1;
  public static final int TYPE_2  = 2;
  public static final int TYPE_3  = 3;


  int type = TYPE_1;
  int list = -1;
  int maxLen = -1;
  int level = -1;
  boolean sortable = true;
  boolean numeric = false;
  boolean date = false;
  String format;
  Locale locale;

  public Settings() {
    
  }

}
