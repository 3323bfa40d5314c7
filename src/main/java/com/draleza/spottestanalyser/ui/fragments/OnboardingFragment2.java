/*
 * Shows the second onboarding page by inflating its layout; no user input is handled. An
 * OB1ViewModel is fetched, but none of its values are used.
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
import com.draleza.spottestanalyser.ui.viewmodels.OB1ViewModel;

public class OnboardingFragment2 extends Fragment {

    private OB1ViewModel mViewModel;

    public static OnboardingFragment2 newInstance() {
        return new OnboardingFragment2();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.onboarding2_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, this gives a separate instance from the ones the other
        // onboarding fragments create.
        mViewModel = ViewModelProviders.of(this).get(OB1ViewModel.class);
        // TODO: Use the ViewModel
    }

}
