/*
 * Writes Android debug and error log lines only when the static level is above each threshold;
 * with the defaults (6 against 4 and 1), both are written.
 */
package com.quabetia.gboxtools.base;

import android.util.Log;

public class AppLog {

 public static int level = 6;
 public static int errorLevel = 1;
 public static int debugLevel = 4;

 public static void debug(String lable, String item) {
  if (level > debugLevel) {
   Log.d(lable, item);
  }
 }

 public static void error(String lable, String item) {
  if (level > errorLevel) {
   Log.e(lable, item);
  }
 }
}
