/*
 * Shows the third onboarding page from its layout without any interaction handling. It creates an
 * OB1ViewModel, but nothing reads or writes it.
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

public class OnboardingFragment3 extends Fragment {

    private OB1ViewModel mViewModel;

    public static OnboardingFragment3 newInstance() {
        return new OnboardingFragment3();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboarding3_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment scope means this instance is distinct from the view models of the first two
        // onboarding pages.
        mViewModel = ViewModelProviders.of(this).get(OB1ViewModel.class);
        // TODO: Use the ViewModel
    }

}
