/*
 * Lets the user pick where the positive control sits on a grid of wells, and shows that choice as
 * text. Each plate capture published by the activity-wide model rebuilds the grid from the
 * capture's size and from the stored positions and positive type, and the earlier choice is
 * replayed into the label. A tap asks the adapter which well was hit. Depending on the positive
 * type, it then stores the row, the column or both in the shared model for later screens.
 */
package com.draleza.spottestanalyser.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleza.spottestanalyser.R;
import com.draleza.spottestanalyser.adapters.AdpaterItemClickListener;
import com.draleza.spottestanalyser.adapters.SelectionAdapter;
import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.db.models.SpotWellResult;
import com.draleza.spottestanalyser.db.models.SpotWellSelection;
import com.draleza.spottestanalyser.ui.viewmodels.ControlSelectionViewModel;
import com.draleza.spottestanalyser.utilities.StringUtils;

public class ControlSelectionPositiveConfirmFragment extends Fragment implements AdpaterItemClickListener {

    /**
     * Activity-scoped model shared with the other selection screens; it holds the capture, the
     * reference types and the chosen indices, and is where this screen writes the user's choice.
     */
    private ControlSelectionViewModel mSharedViewModel;
    /**
     * Fragment-scoped instance of the same class; setSelection reads the positive type from here,
     * so it must be copied in from the shared model first.
     */
    private ControlSelectionViewModel mViewModel;
    /**
     * Recreated on every capture update and null until the first capture arrives; setSelection and
     * onItemClicked use it without a check.
     */
    private SelectionAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView selectionLabel;

    public static ControlSelectionPositiveConfirmFragment newInstance() {
        return new ControlSelectionPositiveConfirmFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.control_selection_positive_confirm_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mRecyclerView = view.findViewById(R.id.spotguide);
        selectionLabel = view.findViewById(R.id.tv_positive_selection);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSharedViewModel = ViewModelProviders.of(getActivity()).get(ControlSelectionViewModel.class);
        mViewModel = ViewModelProviders.of(this).get(ControlSelectionViewModel.class);
        mViewModel.getPositiveRefType().setValue(mSharedViewModel.getPositiveRefType().getValue());

        // Observed with the view's lifecycle, so a recreated view receives the latest capture
        // again and the grid is rebuilt.
        mSharedViewModel.getStoredSpotPlateCaptures().observe(getViewLifecycleOwner(), new Observer<SpotPlateCapture>() {
            @Override
            public void onChanged(SpotPlateCapture spotPlateCapture) {
                // A fresh adapter per capture, followed by one grid span per plate column, so a
                // 12-column capture lays out 12 wells per line, one plate row per line.
                mAdapter = new SelectionAdapter();
                mAdapter.setClickListener(ControlSelectionPositiveConfirmFragment.this);
                mAdapter.setPlateRows(spotPlateCapture.rows);
                mAdapter.setPlateCols(spotPlateCapture.cols);
                mAdapter.setPositiveRefType(mSharedViewModel.getPositiveRefType().getValue());
                // An unset type keeps any negative reference from being drawn while the positive
                // control is being confirmed.
                mAdapter.setNegativeRefType(SpotWellResult.REF_TYPE_CONTROL_UNSET);
                mAdapter.setPosRow(mSharedViewModel.getPosRow().getValue());
                mAdapter.setNegRow(mSharedViewModel.getNegRow().getValue());
                mAdapter.setPosCol(mSharedViewModel.getPosCol().getValue());
                mAdapter.setNegCol(mSharedViewModel.getNegCol().getValue());

                ((GridLayoutManager)mRecyclerView.getLayoutManager()).setSpanCount(spotPlateCapture.cols);

                // Refreshed on every capture so the type setSelection switches on matches the one
                // just given to the adapter.
                mViewModel.getPositiveRefType().setValue(mSharedViewModel.getPositiveRefType().getValue());
                mViewModel.getPosRow().setValue(mSharedViewModel.getPosRow().getValue());
                mViewModel.getPosCol().setValue(mSharedViewModel.getPosCol().getValue());

                // The stored position is replayed through setSelection so the label shows the
                // earlier choice; an unset type is passed because the third argument is not read
                // here.
                setSelection(new SpotWellSelection(mSharedViewModel.getPosRow().getValue(), mSharedViewModel.getPosCol().getValue(), SpotWellSelection.SELECTION_UNSET));

                // Runs after the current layout pass: attaches at once if the list already has a
                // width, otherwise on the next global layout, whose listener removes itself first
                // so it fires only once.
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

    @Override
    public void onItemClicked(int pos) {
        // The adapter turns the tapped list position into a row and column, which then takes the
        // same path as the replayed selection.
        setSelection(mAdapter.getSelection(pos));
    }

    /**
     * Writes the chosen row, column or both to the adapter and the shared model, depending on the
     * positive reference type, and refreshes the label. A negative row or column clears the label
     * and stores nothing. A colour reference matches no case and changes nothing.
     */
    private void setSelection(SpotWellSelection selection) {

        // Either index below zero counts as no choice: the label is blanked and neither the
        // adapter nor the shared model changes.
        if(selection.mRow < 0 || selection.mCol < 0) {
            selectionLabel.setText("");
            return;
        }

        switch (mViewModel.getPositiveRefType().getValue()) {
            case SpotWellResult.REF_TYPE_CONTROL_ROWS:
                mAdapter.setPosRow(selection.mRow);
                mSharedViewModel.getPosRow().setValue(selection.mRow);

                // A row spans every column. For example, row index 2 on a 12-column plate gives
                // that row's character, then "1:", the same character, then "12".
                selectionLabel.setText(StringUtils.getCharForNumber(selection.mRow) + "1:" + StringUtils.getCharForNumber(selection.mRow) + mSharedViewModel.getStoredSpotPlateCaptures().getValue().cols);
                break;

            case SpotWellResult.REF_TYPE_CONTROL_COLS:
                mAdapter.setPosCol(selection.mCol);
                mSharedViewModel.getPosCol().setValue(selection.mCol);

                // A column spans every row, from the character for 0 to that for rows minus one,
                // with the column shown one-based. Column index 2 on an 8-row plate gives the
                // characters for 0 and 7, each followed by "3".
                selectionLabel.setText(StringUtils.getCharForNumber(0) + (selection.mCol + 1) + ":" + StringUtils.getCharForNumber(mSharedViewModel.getStoredSpotPlateCaptures().getValue().rows - 1) + (selection.mCol + 1));
                break;

            case SpotWellResult.REF_TYPE_CONTROL_WELLS:
                mAdapter.setPosRow(selection.mRow);
                mAdapter.setPosCol(selection.mCol);
                mSharedViewModel.getPosRow().setValue(selection.mRow);
                mSharedViewModel.getPosCol().setValue(selection.mCol);

                // A single well is its row character followed by the one-based column; row index 0
                // with column index 4 ends in "5".
                selectionLabel.setText(StringUtils.getCharForNumber(selection.mRow) + (selection.mCol + 1));
                break;
        }
    }
}
