package com.draleza.spottestanalyser.db.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

@Entity
public class SpotPlateCapture {

    @PrimaryKey(autoGenerate = true)
    public long uid;

    @ColumnInfo(name = "notes")
    public String notes;

    @ColumnInfo(name = "label")
    public String label;

    @ColumnInfo(name = "barcode")
    public String barcode;

    @ColumnInfo(name = "capture_datetime")
    public Date captureDateTime;

    /**
     * The default grid is 4 rows by 6 columns, 24 wells.
     */
    @ColumnInfo(name = "rows")
    public int rows = 4;

    @ColumnInfo(name="cols")
    public int cols = 6;

    @ColumnInfo(name = "col_spacing")
    public int colSpacing = 10;

    @ColumnInfo(name = "row_spacing")
    public int rowSpacing = 10;

    @ColumnInfo(name = "well_diameter")
    public int wellDiameter = 100;

    /**
     * New captures start in progress; the DAO's list queries return only rows where this is false,
     * stored as 0.
     */
    @ColumnInfo(name = "in_progress")
    public Boolean inProgress = true;
    
    @ColumnInfo(name = "pos_ref_type")
    public int positiveRefType = -1;

    @ColumnInfo(name = "neg_ref_type")
    public int negativeRefType = -1;

    public int posRow = -1;

    public int negRow = -1;

    public int posCol = -1;

    public int negCol = -1;

    @ColumnInfo(name = "tolerance")
    public int tolerance = 15;

    public int posColor;

    public int negColor;


}
