/*
 * Holds shared string keys for plate grid settings and the starting grid layout values.
 */
package com.draleza.spottestanalyser.utilities;

public class SpotPlateSettings {
    /**
     * The keys are public static and not final, so any code can reassign them.
     */
    public static String SPGS_ROWS = "spwg_rows";
    public static String SPGS_COLS = "spwg_cols";
    public static String SPGS_WELL_DIAMETER = "spwg_well_diameter";
    public static String SPGS_ROW_SPACING = "spwg_row_spacing";
    public static String SPGS_COL_SPACING = "spwg_col_spacing";
    public static String SPGS_SAMPLE_SIZE = "spwg_sample_size";
    public static String SPGS_TOLERANCE = "spwg_tolerance";
    public static String SPGS_BAND_PASS_FILTER = "spwg_band_pass_filter";
    public static String SPGS_REF_TYPE = "spwg_ref_type";
    public static String SPGS_POSITIVE_REF_COLOR = "spwg_pos_ref_color";
    public static String SPGS_NEGATIVE_REF_COLOR = "spwg_neg_ref_color";
    public static String SPGS_PC_REF_COL = "spwg_pc_ref_col";
    public static String SPGS_NC_REF_COL = "spwg_nc_ref_col";

    /**
     * The defaults describe a 4 by 6 grid of 24 wells. These fields are mutable and shared across
     * the process, so a change in one place is seen everywhere.
     */
    public static int mRows = 4;
    public static int mColumns = 6;
    public static int mWellDiameter = 100;
    public static int mRowSpacing = 10;
    public static int mColumnSpacing = 10;
}
