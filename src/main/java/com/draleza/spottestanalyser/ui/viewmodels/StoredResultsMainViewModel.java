package com.draleza.spottestanalyser.ui.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.draleza.spottestanalyser.LampReaderApp;
import com.draleza.spottestanalyser.db.SpotPlateCaptureDB;
import com.draleza.spottestanalyser.db.daos.SpotPlateCaptureDAO;
import com.draleza.spottestanalyser.db.models.SpotPlateCapture;

import java.util.List;

/**
 * ViewModel used in the main stored results screen
 */
public class StoredResultsMainViewModel extends AndroidViewModel {

    // Reference to database
    private SpotPlateCaptureDB mAppDB;

    // lowest level dao used to perform simple insert/deletes
    private SpotPlateCaptureDAO mCaptureDAO;

    /**
     * Collection of stored spot plate captures
     */
    private LiveData<List<SpotPlateCapture>> mStoredSpotPlateCaptures;


    public StoredResultsMainViewModel(@NonNull Application application) {
        super(application);

        // Retrieve a reference to the database
        mAppDB = ((LampReaderApp) this.getApplication()).getAppDatabase();

        // set up the live data object for the caapture selection LV
        mStoredSpotPlateCaptures = mAppDB.spotPlateCaptureDao().getAll();

    }

    /**
     * @return {@link #mStoredSpotPlateCaptures}
     */
    public LiveData<List<SpotPlateCapture>> getStoredSpotPlateCaptures() {
        return mStoredSpotPlateCaptures;
    }

}
