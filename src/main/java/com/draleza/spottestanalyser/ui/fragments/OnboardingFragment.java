/*
 * Shows the first onboarding page from a static layout, with no input or state. It obtains an
 * OB1ViewModel but reads and writes nothing in it.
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

public class OnboardingFragment extends Fragment {

    private OB1ViewModel mViewModel;

    public static OnboardingFragment newInstance() {
        return new OnboardingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.onboarding1_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passing this scopes the view model to this fragment, so it is not shared with the other
        // onboarding pages.
        mViewModel = ViewModelProviders.of(this).get(OB1ViewModel.class);
        // TODO: Use the ViewModel
    }

}
