/*
 * Inflates the well-diameter setup layout and obtains a GridViewModel, but no view model value is
 * read or written yet.
 */
package com.draleza.spottestanalyser.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.draleza.spottestanalyser.R;
import com.draleza.spottestanalyser.ui.viewmodels.GridViewModel;

public class GridSetupDiameterFragment extends Fragment {

    private GridViewModel mViewModel;

    public static GridSetupDiameterFragment newInstance() {
        return new GridSetupDiameterFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.grid_setup_diam_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passing this scopes the view model to the fragment itself, so it is a separate instance
        // from the activity-scoped one the column, row and spacing fragments share.
        mViewModel = ViewModelProviders.of(this).get(GridViewModel.class);
        // TODO: Use the ViewModel
    }

}
