package com.draleza.spottestanalyser.ui.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.draleza.spottestanalyser.LampReaderApp;
import com.draleza.spottestanalyser.db.SpotPlateCaptureDB;
import com.draleza.spottestanalyser.db.models.SpotPlateCapture;

/**
 * ViewModel that survives teh life of the activity and is re-used by the various fragments used
 * in this panel for managing the analysis session
 */
public class CaptureViewModel extends AndroidViewModel {

    /**
     * Comes from the DAO's in-progress query, so observers see the stored capture that is still in
     * progress.
     */
    private LiveData<SpotPlateCapture> mSpotPlateCapture;

    private SpotPlateCaptureDB mAppDB;

    /**
     * Observable that defines if the torch is enabled
     */
    private MutableLiveData<Boolean> mTorchEnabledLD;

    /**
     * Observable that defines if the torch has been toggled
     */
    private MutableLiveData<Boolean> mTorchOnLD;

    private MutableLiveData<Integer> mRowCountLiveData;
    private MutableLiveData<Integer> mColCountLiveData;

    private MutableLiveData<Integer> mWellDiamLiveData;
    private MutableLiveData<Integer> mWellSpacingLiveData;

    //drives the state of whether an analysis session is in process
    private MutableLiveData<Boolean> mInProgress;

    public CaptureViewModel(@NonNull Application application) {
        super(application);
        // The torch starts disabled and off.
        mTorchEnabledLD = new MutableLiveData<>(false);
        mTorchOnLD = new MutableLiveData<>(false);
        // These defaults match GridViewModel: an 8 by 12 grid with well diameter 100 and spacing
        // 5.
        mRowCountLiveData = new MutableLiveData<>(8);
        mColCountLiveData = new MutableLiveData<>(12);
        mWellDiamLiveData = new MutableLiveData<>(100);
        mWellSpacingLiveData = new MutableLiveData<>(5);

        // A session counts as in progress from the moment the view model is created.
        mInProgress = new MutableLiveData<>(true);

        // Retrieve a reference to the database
        mAppDB = ((LampReaderApp) this.getApplication()).getAppDatabase();

        //retrieve any in progress captures
        mSpotPlateCapture = mAppDB.spotPlateCaptureDao().loadInProgress();
    }

    public LiveData<SpotPlateCapture> getStoredSpotPlateCapture() {
        return mSpotPlateCapture;
    }

    public MutableLiveData<Boolean> getInProgress() {
        return mInProgress;
    }
}
