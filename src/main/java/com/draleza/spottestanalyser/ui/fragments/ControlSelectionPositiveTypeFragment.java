/*
 * Offers four buttons, one per kind of positive reference, over a grid sized from the captured
 * plate. Each button first writes its type into the activity-wide model. It then replaces the
 * shared container with the positive confirm screen, pushing the change on the back stack so Back
 * returns here to choose again. The grid is rebuilt each time the shared model publishes a plate
 * capture.
 */
package com.draleza.spottestanalyser.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleza.spottestanalyser.R;
import com.draleza.spottestanalyser.adapters.SelectionAdapter;
import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.db.models.SpotWellResult;
import com.draleza.spottestanalyser.ui.viewmodels.ControlSelectionViewModel;

public class ControlSelectionPositiveTypeFragment extends Fragment {

    /**
     * Activity-scoped model shared with the confirm screens. It is assigned only in
     * onActivityCreated, so the button handlers depend on that having run before any click.
     */
    private ControlSelectionViewModel mSharedViewModel;
    private SelectionAdapter mAdapter;
    private RecyclerView mRecyclerView;

    public static ControlSelectionPositiveTypeFragment newInstance() {
        return new ControlSelectionPositiveTypeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.control_selection_positive_type_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mRecyclerView = view.findViewById(R.id.rv_spotguide);

        view.findViewById(R.id.btn_well).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type is stored before the transaction because the confirm screen copies it
                // from the shared model when its activity is created; reversing the order would
                // start that screen with the previous type.
                mSharedViewModel.getPositiveRefType().setValue(SpotWellResult.REF_TYPE_CONTROL_WELLS);
                // Replace removes this screen's view and the back-stack entry restores it on Back;
                // all four buttons use the same tag and back-stack name.
                getFragmentManager().beginTransaction()
                    .replace(R.id.container, ControlSelectionPositiveConfirmFragment.newInstance(), "POS_SELECT")
                    .addToBackStack("POS_SELECT").commit();
            }
        });

        view.findViewById(R.id.btn_col).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the well button, with columns as the positive type.
                mSharedViewModel.getPositiveRefType().setValue(SpotWellResult.REF_TYPE_CONTROL_COLS);
                getFragmentManager().beginTransaction()
                    .replace(R.id.container, ControlSelectionPositiveConfirmFragment.newInstance(), "POS_SELECT")
                    .addToBackStack("POS_SELECT").commit();
            }
        });

        view.findViewById(R.id.btn_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow, with rows as the positive type.
                mSharedViewModel.getPositiveRefType().setValue(SpotWellResult.REF_TYPE_CONTROL_ROWS);
                getFragmentManager().beginTransaction()
                    .replace(R.id.container, ControlSelectionPositiveConfirmFragment.newInstance(), "POS_SELECT")
                    .addToBackStack("POS_SELECT").commit();
            }
        });

        view.findViewById(R.id.btn_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow with the colour type; on the confirm screen, taps leave the stored
                // position unchanged for this type.
                mSharedViewModel.getPositiveRefType().setValue(SpotWellResult.REF_TYPE_CONTROL_COLORS);
                getFragmentManager().beginTransaction()
                    .replace(R.id.container, ControlSelectionPositiveConfirmFragment.newInstance(), "POS_SELECT")
                    .addToBackStack("POS_SELECT").commit();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSharedViewModel = ViewModelProviders.of(getActivity()).get(ControlSelectionViewModel.class);

        // Observed with the view's lifecycle, so returning from the back stack with a new view
        // delivers the current capture again.
        mSharedViewModel.getStoredSpotPlateCaptures().observe(getViewLifecycleOwner(), new Observer<SpotPlateCapture>() {
            @Override
            public void onChanged(SpotPlateCapture spotPlateCapture) {
                // Only the plate size reaches the adapter, plus one grid span per plate column. No
                // reference types, positions or click listener are set from this screen.
                mAdapter = new SelectionAdapter();
                mAdapter.setPlateRows(spotPlateCapture.rows);
                mAdapter.setPlateCols(spotPlateCapture.cols);
                ((GridLayoutManager)mRecyclerView.getLayoutManager()).setSpanCount(spotPlateCapture.cols);

                // Attaches the adapter once the list has a width, otherwise after one global
                // layout pass whose listener removes itself.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecyclerView.getWidth() > 0) {
                            mRecyclerView.setAdapter(mAdapter);
                        } else { // wait for layout
                            mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        mRecyclerView.setAdapter(mAdapter);
                                    }
                                });
                        }
                    }
                });
            }
        });
    }
}
