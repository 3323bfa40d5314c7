package com.draleza.spottestanalyser.utilities;

import com.draleza.spottestanalyser.db.models.SpotWellResult;

/***********************************************************************
 * Utility class for handling Strings.
 * 
 ***********************************************************************/
public class StringUtils {
  /***********************************************************************
   * Returns a 1-character String representing the char with ASCII value
   * 65 (A) + value. Values 0->25 are supported
   * 
   * @param num
   *          representing the offset from 65
   * @return
   ***********************************************************************/
  public static String getCharForNumber(int num) {
    // Only 0 to 25 map to A–Z. Anything else gives "?", so plates with more than 26 rows show "?".
    if (num < 0 || num > 25) {
      return "?";
    } else {
      return String.valueOf((char) (num + 65));
    }
  }

  /***********************************************************************
   * Returns a string for referencing the well(s) used for controls, used for display:
   * * single well (0): a well name, e.g. A3
   * * column (1): a range of well names down the column, e.g. A3:D3
   * * row (2): a range of well names along the row, e.g. C1:C6
   * * color (3): the hex code of the reference color
   * @param refType
   ***********************************************************************/
  public static String getRefWellString(int rows, int cols, int refType, int row, int col, int rgb) {
    String refWellString = "";
    // The text is built when either row or col is non-negative. For a color reference the hex is
    // shown only under this condition.
    if (row >= 0 || col >= 0) {
      switch (refType) {
        case SpotWellResult.REF_TYPE_CONTROL_WELLS:
          // The row is turned into the letter and the column into the number, as in
          // PlateUtils.getWellName.
          refWellString = getCharForNumber(row) + (col + 1);
          break;
        case SpotWellResult.REF_TYPE_CONTROL_COLS:
          // This spans letters A through (rows-1) at a fixed number. With rows = 4 and col = 2 it
          // gives A3:D3.
          refWellString = getCharForNumber(0) + (col + 1) + ":" + getCharForNumber(rows - 1) + (col + 1);
          break;
        case SpotWellResult.REF_TYPE_CONTROL_ROWS:
          // The "+ 1" joins as a string, so with row = 2 and cols = 6 it gives C1:C6.
          refWellString = getCharForNumber(row) + 1 + ":" + getCharForNumber(row) + cols;
          break;
        case SpotWellResult.REF_TYPE_CONTROL_COLORS:
          refWellString = getHexCodeFromColor(rgb);
          break;
      }
    }

    return refWellString;
  }

  public static String getHexCodeFromColor(int rgb) {
    // The alpha byte is masked off, so 0xFF00FF00 gives "#00FF00".
    return String.format("#%06X", (0xFFFFFF & rgb));
  }

  /*****************************************************************
   * Returns the String name of the reference type, used for display
   * @param refType
   *****************************************************************/
  public static String getRefTypeString(int refType) {
    String refName = "";
    switch (refType) {
      case SpotWellResult.REF_TYPE_CONTROL_WELLS:
          refName = "Single Well";
        break;

      case SpotWellResult.REF_TYPE_CONTROL_COLS:
          refName = "Column";
        break;

      case SpotWellResult.REF_TYPE_CONTROL_ROWS:
          refName = "Row";
        break;

      case SpotWellResult.REF_TYPE_CONTROL_COLORS:
          refName = "Color";
        break;

      default:
        refName = "Unset";
        break;
    }

    return refName;
  }

  /*****************************************************************
   * Returns a String representation of the result, used for display
   * @param resultFlag
   *****************************************************************/
  public static String getResultString(int resultFlag){
    String resultString;
    switch (resultFlag) {
      // Any other result, undetermined too, shows as Neutral.
      case SpotWellResult.RESULT_NEGATIVE:
        resultString = "Negative";
        break;
      case SpotWellResult.RESULT_POSITIVE:
        resultString = "Positive";
        break;
      default:
        resultString = "Neutral";
    }

    return resultString;
  }
}
