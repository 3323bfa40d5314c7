/*
 * Records one picked well, by row and column, together with a selection type. SELECTION_UNSET,
 * SELECTION_POSITIVE and SELECTION_NEGATIVE are the defined values, but the constructor stores any
 * int it is given.
 */
package com.draleza.spottestanalyser.db.models;

public class SpotWellSelection {

    public static int SELECTION_UNSET = 0;
    public static int SELECTION_POSITIVE = 1;
    public static int SELECTION_NEGATIVE = -1;

    public int mRow;
    public int mCol;

    public int mSelectionType;

    public SpotWellSelection(int row, int col, int selectionType) {
        this.mRow = row;
        this.mCol = col;
        this.mSelectionType = selectionType;
    }


}
