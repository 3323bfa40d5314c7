/*
 * Lets the user set the well-plate column count between 1 and 24 with decrement and increment
 * buttons, and previews it on a well guide view. The count lives in a view model scoped to the
 * host activity, so the value is shared with the other grid setup screens. Button taps write to
 * that LiveData, and an observer pushes each new value to the counter label and the guide.
 * onResume redraws the guide from all five shared grid values: both spacings, diameter, columns
 * and rows.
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

public class GridSetupColFragment extends Fragment  {

    private GridViewModel     mViewModel;
    private TextView          mCounter;
    private SpotPlateWellGuideView    mGuideView;
    /**
     * Column-count LiveData from the shared view model. It is assigned in onActivityCreated, which
     * runs after onViewCreated, so the click listeners only read it when a button is tapped.
     */
    private MutableLiveData<Integer> mData;

    public static GridSetupColFragment newInstance() {
        return new GridSetupColFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.grid_setup_col_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mCounter = view.findViewById(R.id.tv_cols_num);
        mGuideView = view.findViewById(R.id.spotguide);

        View btn;

        btn = view.findViewById(R.id.btn_dec);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps the count at 1 or more. From 2 a tap stores 1; at 1 the toast shows and
                // the value is left unchanged.
                int v = mData.getValue();
                if(v > 1)
                    mData.setValue(v-1);
                else
                    Toast.makeText(getContext(), "Value must be > 0", Toast.LENGTH_SHORT).show();
            }
        });

        btn = view.findViewById(R.id.btn_inc);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int v = mData.getValue();
                // The upper bound is 24. From 23 a tap stores 24; at 24 the toast shows and
                // nothing is written.
                if(v < 24)
                    mData.setValue(++v);
                else
                    Toast.makeText(getContext(), "Value must be < 24", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
         // Scoping to the activity returns the same view model instance that the row and spacing
         // fragments get. That lets a column count set here survive switching between setup
         // screens.
         mViewModel = ViewModelProviders.of(getActivity()).get(GridViewModel.class);

        mData = mViewModel.getColCountLiveData();
        // The observer is bound to the view lifecycle, so it stops when this fragment's view is
        // destroyed. It fires once with the current value and then on every button change, keeping
        // the label and guide in step.
        mData.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                mCounter.setText(integer.toString());
                // The new column count is set before reset and invalidate, so the redraw uses it.
                mGuideView.setColumns(integer);
                mGuideView.reset();
                mGuideView.invalidate();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every grid value, because other setup screens may have changed spacing, diameter
        // or rows while this one was not resumed. Spacing is a single shared value, so it is
        // applied to both columns and rows.
        mGuideView.setColumnSpacing(mViewModel.getWellSpacingLiveData().getValue());
        mGuideView.setRowSpacing(mViewModel.getWellSpacingLiveData().getValue());
        mGuideView.setWellDiameter(mViewModel.getWellDiameterLiveData().getValue());
        mGuideView.setColumns(mViewModel.getColCountLiveData().getValue());
        mGuideView.setRows(mViewModel.getRowCountLiveData().getValue());
        mGuideView.reset();
        mGuideView.invalidate();

    }
}
