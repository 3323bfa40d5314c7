package com.draleza.spottestanalyser.ui.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.draleza.spottestanalyser.LampReaderApp;
import com.draleza.spottestanalyser.db.SpotPlateCaptureDB;
import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.db.models.SpotWellResult;

/**
 * Holds the positive and negative control selections for one capture, which is chosen with
 * setSpotPlateUID.
 */
public class ControlSelectionViewModel extends AndroidViewModel {

    // Reference to database
    private SpotPlateCaptureDB mAppDB;

    //used to display the capture meta-data
    private LiveData<SpotPlateCapture> mSpotPlateCapture;

    /** live Data objects used for to drive validation */
    private MutableLiveData<Integer> mPositiveRefType;
    private MutableLiveData<Integer> mNegativeRefType;

    //Data used to show the reference well info
    private MutableLiveData<Integer> mPosRow;
    private MutableLiveData<Integer> mNegRow;
    private MutableLiveData<Integer> mPosCol;
    private MutableLiveData<Integer> mNegCol;

    //colours of the reference well
    private MutableLiveData<Integer> mPosColor;
    private MutableLiveData<Integer> mNegColor;

    public ControlSelectionViewModel(@NonNull Application application) {
        super(application);

        //initialise mutable live data objects
        mPositiveRefType = new MutableLiveData<>(SpotWellResult.REF_TYPE_CONTROL_UNSET);
        mNegativeRefType = new MutableLiveData<>(SpotWellResult.REF_TYPE_CONTROL_UNSET);

        // -1 means no row or column has been picked yet for that reference well.
        mPosRow = new MutableLiveData<>(-1);
        mNegRow = new MutableLiveData<>(-1);

        mPosCol = new MutableLiveData<>(-1);
        mNegCol = new MutableLiveData<>(-1);

        // 0 is the colour value before any reference well has been sampled.
        mPosColor = new MutableLiveData<>(0);
        mNegColor = new MutableLiveData<>(0);

        // Retrieve a reference to the database
        mAppDB = ((LampReaderApp) this.getApplication()).getAppDatabase();
    }

    /**
     * Reset the spotplate capture so we can observe changes to its LIVE DB data.
     */
    public void setSpotPlateUID(long uid) {
        // Replaces the LiveData instance instead of changing its value. Observers attached to the
        // old instance get nothing from the new plate, so observe only after this call.
        mSpotPlateCapture = mAppDB.spotPlateCaptureDao().getPlateById(uid);
    }

    /**
     * @return the {@link #mSpotPlateCapture}
     */
    public LiveData<SpotPlateCapture> getStoredSpotPlateCaptures() {
        // Null until setSpotPlateUID has been called.
        return mSpotPlateCapture;
    }

    /**
     * @return the {@link #mPositiveRefType}
     */
    public MutableLiveData<Integer> getPositiveRefType() {
        return mPositiveRefType;
    }

    public MutableLiveData<Integer> getNegativeRefType() {
        return mNegativeRefType;
    }

    /**
     * @return the {@link #mPosRow}
     */
    public MutableLiveData<Integer> getPosRow() {
        return mPosRow;
    }

    /**
     * @return the {@link #mNegRow}
     */
    public MutableLiveData<Integer> getNegRow() {
        return mNegRow;
    }

    /**
     * @return the {@link #mPosCol}
     */
    public MutableLiveData<Integer> getPosCol() {
        return mPosCol;
    }

    /**
     * @return the {@link #mNegCol}
     */
    public MutableLiveData<Integer> getNegCol() {
        return mNegCol;
    }

    /**
     * @return the {@link #mPosColor}
     */
    public MutableLiveData<Integer> getPosColor() {
        return mPosColor;
    }

    /**
     * @return the {@link #mNegColor}
     */
    public MutableLiveData<Integer> getNegColor() {
        return mNegColor;
    }

}
