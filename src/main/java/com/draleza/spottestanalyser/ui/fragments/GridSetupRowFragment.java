/*
 * Lets the user set the well-plate row count between 1 and 24 with two buttons, and previews the
 * result on a well guide view. The count is stored in the activity-scoped GridViewModel shared
 * with the other grid setup fragments. Button taps update the LiveData, and its observer refreshes
 * the counter text and the guide's rows. onResume rebuilds the guide from all the shared grid
 * values, so changes made on other screens appear here.
 */
package com.draleza.spottestanalyser.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.draleza.spottestanalyser.R;
import com.draleza.spottestanalyser.ui.viewmodels.GridViewModel;
import com.draleza.spottestanalyser.views.SpotPlateWellGuideView;

public class GridSetupRowFragment extends Fragment  {

    private GridViewModel mViewModel;
    /**
     * Row-count LiveData taken from the shared view model in onActivityCreated. The button
     * listeners dereference it only when tapped, which is after that assignment.
     */
    private MutableLiveData<Integer> mData;
    private TextView          mCounter;
    private SpotPlateWellGuideView mGuideView;

    public static GridSetupRowFragment newInstance() {
        return new GridSetupRowFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.grid_setup_row_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mCounter = view.findViewById(R.id.tv_rows_num);
        mGuideView = view.findViewById(R.id.spotguide);

        View btn;
        btn = view.findViewById(R.id.btn_dec);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decrements only while above 1, so the smallest stored row count is 1. For
                // example, 3 becomes 2, and at 1 the toast appears instead.
                int v = mData.getValue();
                if (v > 1)
                    mData.setValue(v - 1);
                else
                    Toast.makeText(getContext(), "Value must be > 0", Toast.LENGTH_SHORT).show();
            }
        });

        btn = view.findViewById(R.id.btn_inc);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Increments only while below 24, so 24 is the largest stored value; ++v stores
                // the incremented number.
                int v = mData.getValue();
                if (v < 24)
                    mData.setValue(++v);
                else
                    Toast.makeText(getContext(), "Value must be < 24", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity scope gives the same GridViewModel as the column and spacing fragments, so
        // all of them edit one set of grid values.
        mViewModel = ViewModelProviders.of(getActivity()).get(GridViewModel.class);
        mData = mViewModel.getRowCountLiveData();
        // Bound to the view lifecycle owner, so updates stop with the view. The observer runs with
        // the current value on start and after each tap.
        mData.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                mCounter.setText(integer.toString());
                // Rows are set before reset and invalidate, so the guide redraws with the new
                // count.
                mGuideView.setRows(integer);
                mGuideView.reset();
                mGuideView.invalidate();
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Applies spacing, diameter, columns and rows together, since any of them may have been
        // changed on another setup screen. The one spacing value sets both axes.
        mGuideView.setColumnSpacing(mViewModel.getWellSpacingLiveData().getValue());
        mGuideView.setRowSpacing(mViewModel.getWellSpacingLiveData().getValue());
        mGuideView.setWellDiameter(mViewModel.getWellDiameterLiveData().getValue());
        mGuideView.setColumns(mViewModel.getColCountLiveData().getValue());
        mGuideView.setRows(mViewModel.getRowCountLiveData().getValue());
        mGuideView.reset();
        mGuideView.invalidate();

    }

}
