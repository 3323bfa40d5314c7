/*
 * Declares Room queries and writes for plate captures. Finished captures (in_progress = 0) are
 * listed newest first, either as observable LiveData or as a blocking list. The in-progress
 * capture and single captures by uid can be fetched alone, or wrapped in SpotPlateCaptureWithData
 * together with their wells.
 */
package com.draleza.spottestanalyser.db.daos;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.db.models.SpotPlateCaptureWithData;

import java.util.List;

@Dao
public interface SpotPlateCaptureDAO {
    @Query("SELECT * FROM spotplatecapture where in_progress = 0 order by capture_datetime DESC")
    LiveData<List<SpotPlateCapture>> getAll();

    @Query("SELECT * FROM spotplatecapture where in_progress = 0 order by capture_datetime DESC")
    List<SpotPlateCapture> getAllSync();

    @Query("SELECT * FROM spotplatecapture WHERE uid IN (:spotplateIds)")
    List<SpotPlateCapture> loadAllByIds(long[] spotplateIds);

    @Query("SELECT * FROM spotplatecapture WHERE uid = :spotPlateId LIMIT 1")
    @Transaction
    LiveData<SpotPlateCapture> getPlateById(long spotPlateId);

    @Query("SELECT * FROM spotplatecapture WHERE uid = :spotPlateId LIMIT 1")
    @Transaction
    LiveData<SpotPlateCaptureWithData> getPlateWithDataById(long spotPlateId);

    @Query("SELECT * FROM spotplatecapture WHERE in_progress = 1 LIMIT 1")
    @Transaction
    LiveData<SpotPlateCaptureWithData> loadInProgressWithData();

    /**
     * Unlike the LiveData variants, this orders by uid descending, so if several captures are in
     * progress the most recently inserted one is returned; it returns null when there is none.
     */
    @Query("SELECT * FROM spotplatecapture WHERE in_progress = 1 ORDER BY uid DESC LIMIT 1")
    SpotPlateCapture loadInProgressSync();

    @Query("SELECT * FROM spotplatecapture WHERE in_progress = 1 LIMIT 1")
    LiveData<SpotPlateCapture> loadInProgress();

    @Insert
    long insert(SpotPlateCapture spotPlateCapture);

    @Update
    void updateSpotPlateCapture(SpotPlateCapture spotPlateCapture);

    @Insert
    void insertAll(List<SpotPlateCapture> spotPlateCaptures);

    @Delete
    void delete(SpotPlateCapture spotPlateCapture);
}
