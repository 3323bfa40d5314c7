package com.draleza.spottestanalyser.ui.viewmodels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Observable data object that enables controls elsewhere in the Activity to signal changes to the
 * grid
 */
public class GridViewModel extends ViewModel {

    //default values for grid properties
    private MutableLiveData<Integer> mRowCountLiveData = new MutableLiveData<>(8);
    /**
     * Columns default to 12 and rows to 8, the same defaults that CaptureViewModel uses.
     */
    private MutableLiveData<Integer> mColCountLiveData = new MutableLiveData<>(12);

    /**
     * Well diameter and spacing are plain ints; the units depend on how observers draw the grid.
     */
    private MutableLiveData<Integer> mWellDiamLiveData = new MutableLiveData<>(100);
    private MutableLiveData<Integer> mWellSpacingLiveData = new MutableLiveData<>(5);


    /**
     * @return the {@link #mRowCountLiveData}
     */
    public MutableLiveData<Integer> getRowCountLiveData() {
        return mRowCountLiveData;
    }

    /**
     * @return the {@link #mColCountLiveData}
     */
    public MutableLiveData<Integer> getColCountLiveData() {
        return mColCountLiveData;
    }

    /**
     * @return the {@link #mWellDiamLiveData}
     */
    public MutableLiveData<Integer> getWellDiameterLiveData() {
        return mWellDiamLiveData;
    }

    /**
     * @return the {@link #mWellSpacingLiveData}
     */
    public MutableLiveData<Integer> getWellSpacingLiveData() {
        return mWellSpacingLiveData;
    }
}
