/*
 * Hosts the capture screen: inflates capture_main_fragment and, once the activity exists, gets a
 * CaptureViewModel tied to this fragment.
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
import com.draleza.spottestanalyser.ui.viewmodels.CaptureViewModel;

public class CaptureFragment extends Fragment {

    private CaptureViewModel mViewModel;

    public static CaptureFragment newInstance() {
        return new CaptureFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.capture_main_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passing this fragment scopes the model to it, so the same instance survives
        // configuration changes but is not shared with other fragments.
        mViewModel = ViewModelProviders.of(this).get(CaptureViewModel.class);
    }
}
