/*
 * Inflates the result list layout and obtains a ResultsFragmentViewModel, but does nothing further
 * with either.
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
import com.draleza.spottestanalyser.ui.viewmodels.ResultsFragmentViewModel;

public class ResultListFragment extends Fragment {

    private ResultsFragmentViewModel mViewModel;

    public static ResultListFragment newInstance() {
        return new ResultListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.result_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment through of(this), so this is a different instance from the
        // activity-scoped one that ResultDetailFragment obtains.
        mViewModel = ViewModelProviders.of(this).get(ResultsFragmentViewModel.class);
    }

}
