package com.draleza.spottestanalyser.db.models;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

//class to get Capture and children of instance stored in db, in single retrieval operation
public class SpotPlateCaptureWithData {
    @Embedded
    public SpotPlateCapture spotPlateCapture;

    /**
     * Fills the list with every SpotWellData whose spotPlateCaptureId equals this capture's uid.
     */
    @Relation(parentColumn = "uid", entityColumn = "spotPlateCaptureId")
    public List<SpotWellData> spotWellDatas;
}
