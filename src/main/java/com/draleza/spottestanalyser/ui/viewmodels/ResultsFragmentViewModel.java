package com.draleza.spottestanalyser.ui.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.draleza.spottestanalyser.LampReaderApp;
import com.draleza.spottestanalyser.db.SpotPlateCaptureDB;
import com.draleza.spottestanalyser.db.models.SpotPlateCaptureWithData;

/**
 * View model used in various views in the stored results panel
 */
public class ResultsFragmentViewModel extends AndroidViewModel {

    // Reference to database
    private SpotPlateCaptureDB mAppDB;

    //persisted capture selected by the user
    private LiveData<SpotPlateCaptureWithData> mSpotPlateCapture;

    //drives the state of the results graph, whether its been calculated or not
    private MutableLiveData<Boolean> mInProgress = new MutableLiveData<>(true);

    public ResultsFragmentViewModel(@NonNull Application application) {
        super(application);
        // Retrieve a reference to the database
        mAppDB = ((LampReaderApp) this.getApplication()).getAppDatabase();
    }

    /**
     * Sets the spotPlate capture we are working with based on the UID that was passed into the fragment.
     * From this, we get the live data object we the plate information
     * @param uid
     */
    public void setSpotPlateUID(long uid) {
        // Every call makes a new LiveData instance, so attach observers after this call.
        mSpotPlateCapture = mAppDB.spotPlateCaptureDao().getPlateWithDataById(uid);
    }


    /**
     * Null until setSpotPlateUID has been called.
     */
    public LiveData<SpotPlateCaptureWithData> getStoredSpotPlateCapture() {
        return mSpotPlateCapture;
    }

    /**
     * Starts as true, which means the results graph has not been worked out yet.
     */
    public MutableLiveData<Boolean> getInProgress() {
        return mInProgress;
    }


}
