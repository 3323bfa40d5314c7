/*
 * Declares the Room database that holds the SpotPlateCapture and SpotWellData tables, registers
 * DateTypeConverter and PointTypeConverter for their columns, and exposes one DAO accessor per
 * table; SpotPlateCaptureDB_Impl supplies the schema SQL, validation and the accessor bodies.
 */
package com.draleza.spottestanalyser.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.draleza.spottestanalyser.db.daos.SpotPlateCaptureDAO;
import com.draleza.spottestanalyser.db.daos.SpotWellDataDAO;
import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.db.models.SpotWellData;
import com.draleza.spottestanalyser.db.typeconverters.DateTypeConverter;
import com.draleza.spottestanalyser.db.typeconverters.PointTypeConverter;

/**
 * Version 1 must equal the version given to the RoomOpenHelper delegate in
 * SpotPlateCaptureDB_Impl.
 */
@Database(entities = {SpotPlateCapture.class, SpotWellData.class}, version = 1)
@TypeConverters({DateTypeConverter.class, PointTypeConverter.class})
public abstract class SpotPlateCaptureDB extends RoomDatabase {
    public abstract SpotPlateCaptureDAO spotPlateCaptureDao();
    public abstract SpotWellDataDAO spotWellDataDao();
}
