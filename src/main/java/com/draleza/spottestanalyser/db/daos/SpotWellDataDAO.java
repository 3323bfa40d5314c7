/*
 * Declares the operations on stored well rows: fetching all wells of one capture by its uid,
 * inserting a batch, and deleting one well; SpotWellDataDAO_Impl implements them.
 */
package com.draleza.spottestanalyser.db.daos;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.draleza.spottestanalyser.db.models.SpotWellData;

import java.util.List;

@Dao
public interface SpotWellDataDAO {
    @Query("SELECT * FROM spotwelldata WHERE spotPlateCaptureId = :spotplateId")
    List<SpotWellData> getBySpotPlateId(int spotplateId);

    @Insert
    void insertAll(List<SpotWellData> spotWellData);

    @Delete
    void delete(SpotWellData spotWellData);
}
