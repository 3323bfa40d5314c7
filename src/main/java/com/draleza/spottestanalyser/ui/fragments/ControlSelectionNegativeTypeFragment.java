/*
 * First step of choosing the negative control. It shows a plate-shaped reference grid and four
 * buttons, one each for wells, columns, rows and colours. Each button stores its negative
 * reference type in the activity-scoped ControlSelectionViewModel, then replaces this fragment in
 * R.id.container with ControlSelectionNegativeConfirmFragment and pushes it onto the back stack so
 * Back returns here. The type is stored before the commit because the confirm screen copies it
 * when its activity is created. The grid is rebuilt from the stored plate capture whenever that
 * capture changes.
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

public class ControlSelectionNegativeTypeFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private SelectionAdapter mAdapter;
    /**
     * Assigned in onActivityCreated; the button handlers only run after a click, which comes after
     * that point, so they see it set.
     */
    private ControlSelectionViewModel mSharedViewModel;

    public static ControlSelectionNegativeTypeFragment newInstance() {
        return new ControlSelectionNegativeTypeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.control_selection_negative_type_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mRecyclerView = view.findViewById(R.id.rv_spotguide);
        // Every button follows the same steps, storing its type and then opening the confirm
        // screen under the tag "NEG_SELECT"; only the stored type differs.
        View btnWell = view.findViewById(R.id.btn_well);
        btnWell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSharedViewModel.getNegativeRefType().setValue(SpotWellResult.REF_TYPE_CONTROL_WELLS);
                // The replacement is added to the back stack, so leaving the confirm screen brings
                // this fragment back along with its view.
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, ControlSelectionNegativeConfirmFragment.newInstance(), "NEG_SELECT")
                        .addToBackStack(null)
                        .commit();
            }
        });
        View btnCol = view.findViewById(R.id.btn_col);
        btnCol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSharedViewModel.getNegativeRefType().setValue(SpotWellResult.REF_TYPE_CONTROL_COLS);
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, ControlSelectionNegativeConfirmFragment.newInstance(), "NEG_SELECT")
                        .addToBackStack(null)
                        .commit();
            }
        });
        View btnRow = view.findViewById(R.id.btn_row);
        btnRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSharedViewModel.getNegativeRefType().setValue(SpotWellResult.REF_TYPE_CONTROL_ROWS);
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, ControlSelectionNegativeConfirmFragment.newInstance(), "NEG_SELECT")
                        .addToBackStack(null)
                        .commit();
            }
        });
        View btnColor = view.findViewById(R.id.btn_color);
        btnColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A colour reference compares by colour rather than by position.
                mSharedViewModel.getNegativeRefType().setValue(SpotWellResult.REF_TYPE_CONTROL_COLORS);
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, ControlSelectionNegativeConfirmFragment.newInstance(), "NEG_SELECT")
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity scope gives the same instance the confirm fragment later reads, which is
        // how the chosen type reaches it.
        mSharedViewModel = ViewModelProviders.of(getActivity()).get(ControlSelectionViewModel.class);

        // Bound to the view lifecycle; a capture that is already stored is delivered at once, so
        // the grid builds as soon as the view exists.
        mSharedViewModel.getStoredSpotPlateCaptures().observe(getViewLifecycleOwner(), new Observer<SpotPlateCapture>() {
            @Override
            public void onChanged(@Nullable SpotPlateCapture spotPlateCapture) {
                // No click listener is attached, unlike the confirm screen, and no selections are
                // passed in, so the grid only shows the plate's layout.
                mAdapter = new SelectionAdapter();
                mAdapter.setPlateRows(spotPlateCapture.rows);
                // The span count set next equals the column count, so each grid row stands for one
                // plate row.
                mAdapter.setPlateCols(spotPlateCapture.cols);
                ((GridLayoutManager) mRecyclerView.getLayoutManager()).setSpanCount(spotPlateCapture.cols);

                // attach the adapter only once the grid has a width to lay out against
                mRecyclerView.post(new Runnable() {
                    public void run() {
                        // With a width of 0 the view has not been laid out yet, so the adapter is
                        // attached on the first global layout pass and the listener then removes
                        // itself.
                        if (mRecyclerView.getWidth() > 0) {
                            mRecyclerView.setAdapter(mAdapter);
                        } else {
                            mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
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
