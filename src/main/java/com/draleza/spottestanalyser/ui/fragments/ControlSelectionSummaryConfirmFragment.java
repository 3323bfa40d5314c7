/*
 * Shows both chosen controls together: a grid built from the positive and negative references in
 * the activity-wide model, plus one text label for each. Each published plate capture builds a new
 * adapter from the plate size, both reference types and all four stored indices. Each label comes
 * from StringUtils.getRefWellString, given the plate size and that control's type, row, column and
 * colour. Nothing on this screen writes back to the shared model. The two private formatters
 * repeat the confirm screen's row, column and well formats, reading the types from the shared
 * model.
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
import com.draleza.spottestanalyser.adapters.SelectionAdapter;
import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.db.models.SpotWellResult;
import com.draleza.spottestanalyser.db.models.SpotWellSelection;
import com.draleza.spottestanalyser.ui.viewmodels.ControlSelectionViewModel;
import com.draleza.spottestanalyser.utilities.StringUtils;

public class ControlSelectionSummaryConfirmFragment extends Fragment {

    /**
     * Activity-scoped model carrying the capture, both reference types, the positions and the
     * colours filled in by the earlier selection screens.
     */
    private ControlSelectionViewModel mSharedViewModel;
    /**
     * Fragment-scoped model that receives only a copy of the positive type.
     */
    private ControlSelectionViewModel mViewModel;
    private SelectionAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView selectionLabelPos;
    private TextView selectionLabelNeg;

    public static ControlSelectionSummaryConfirmFragment newInstance() {
        return new ControlSelectionSummaryConfirmFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.control_selection_summary_confirm_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mRecyclerView = view.findViewById(R.id.spotguide);
        selectionLabelPos = view.findViewById(R.id.tv_positive_selection);
        selectionLabelNeg = view.findViewById(R.id.tv_negative_selection);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSharedViewModel = ViewModelProviders.of(getActivity()).get(ControlSelectionViewModel.class);
        mViewModel = ViewModelProviders.of(this).get(ControlSelectionViewModel.class);
        mViewModel.getPositiveRefType().setValue(mSharedViewModel.getPositiveRefType().getValue());

        // Observed with the view's lifecycle; each new capture rebuilds the adapter and both
        // labels from the current shared values.
        mSharedViewModel.getStoredSpotPlateCaptures().observe(getViewLifecycleOwner(), new Observer<SpotPlateCapture>() {
            @Override
            public void onChanged(SpotPlateCapture spotPlateCapture) {
                // One grid span per plate column, so a 12-column capture shows 12 wells per line,
                // one plate row per line.
                mAdapter = new SelectionAdapter();
                mAdapter.setPlateRows(spotPlateCapture.rows);
                mAdapter.setPlateCols(spotPlateCapture.cols);
                ((GridLayoutManager)mRecyclerView.getLayoutManager()).setSpanCount(spotPlateCapture.cols);

                mAdapter.setPositiveRefType(mSharedViewModel.getPositiveRefType().getValue());
                // Unlike the positive confirm screen, the stored negative type is passed through,
                // so the adapter receives both references.
                mAdapter.setNegativeRefType(mSharedViewModel.getNegativeRefType().getValue());
                mAdapter.setPosRow(mSharedViewModel.getPosRow().getValue());
                mAdapter.setNegRow(mSharedViewModel.getNegRow().getValue());
                mAdapter.setPosCol(mSharedViewModel.getPosCol().getValue());
                mAdapter.setNegCol(mSharedViewModel.getNegCol().getValue());

                // Row, column and colour are all passed; which of them ends up in the text is left
                // to getRefWellString and the given type. The negative label below is built the
                // same way from the negative values.
                selectionLabelPos.setText(StringUtils.getRefWellString(spotPlateCapture.rows, spotPlateCapture.cols, mSharedViewModel.getPositiveRefType().getValue(), mSharedViewModel.getPosRow().getValue(), mSharedViewModel.getPosCol().getValue(), mSharedViewModel.getPosColor().getValue()));
                selectionLabelNeg.setText(StringUtils.getRefWellString(spotPlateCapture.rows, spotPlateCapture.cols, mSharedViewModel.getNegativeRefType().getValue(), mSharedViewModel.getNegRow().getValue(), mSharedViewModel.getNegCol().getValue(), mSharedViewModel.getNegColor().getValue()));

                // Attaches the adapter at once if the list has a width, otherwise after one global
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

    /**
     * Formats a positive selection like the confirm screen does, reading the type from the shared
     * model. A negative row or column clears the label, and a colour reference leaves the text
     * unchanged.
     */
    private void setSelectionPos(SpotWellSelection selection) {

        if(selection.mRow < 0 || selection.mCol < 0) {
            selectionLabelPos.setText("");
            return;
        }

        switch (mSharedViewModel.getPositiveRefType().getValue()) {
            case SpotWellResult.REF_TYPE_CONTROL_ROWS:
                selectionLabelPos.setText(StringUtils.getCharForNumber(selection.mRow) + "1:" + StringUtils.getCharForNumber(selection.mRow) + mSharedViewModel.getStoredSpotPlateCaptures().getValue().cols);
                break;

            case SpotWellResult.REF_TYPE_CONTROL_COLS:
                // Rows minus one turns the row count into the last row index, so an 8-row plate
                // ends the range at the character for 7.
                selectionLabelPos.setText(StringUtils.getCharForNumber(0) + (selection.mCol + 1) + ":" + StringUtils.getCharForNumber(mSharedViewModel.getStoredSpotPlateCaptures().getValue().rows - 1) + (selection.mCol + 1));
                break;

            case SpotWellResult.REF_TYPE_CONTROL_WELLS:
                selectionLabelPos.setText(StringUtils.getCharForNumber(selection.mRow) + (selection.mCol + 1));
                break;
        }
    }

    /**
     * Negative counterpart of setSelectionPos: the same blank-on-negative rule and the same three
     * formats. It switches on the negative type and writes the negative label instead; a colour
     * type leaves the text as it was.
     */
    private void setSelectionNeg(SpotWellSelection selection) {

        if(selection.mRow < 0 || selection.mCol < 0) {
            selectionLabelNeg.setText("");
            return;
        }

        switch (mSharedViewModel.getNegativeRefType().getValue()) {
            case SpotWellResult.REF_TYPE_CONTROL_ROWS:
                // A row reference spans columns 1 to the plate's column count; row index 3 on a
                // 12-column plate ends with "12".
                selectionLabelNeg.setText(StringUtils.getCharForNumber(selection.mRow) + "1:" + StringUtils.getCharForNumber(selection.mRow) + mSharedViewModel.getStoredSpotPlateCaptures().getValue().cols);
                break;

            case SpotWellResult.REF_TYPE_CONTROL_COLS:
                // The column number appears one-based at both ends of the range, so column index 0
                // shows as "1".
                selectionLabelNeg.setText(StringUtils.getCharForNumber(0) + (selection.mCol + 1) + ":" + StringUtils.getCharForNumber(mSharedViewModel.getStoredSpotPlateCaptures().getValue().rows - 1) + (selection.mCol + 1));
                break;

            case SpotWellResult.REF_TYPE_CONTROL_WELLS:
                // A single well is its row character followed by the one-based column number.
                selectionLabelNeg.setText(StringUtils.getCharForNumber(selection.mRow) + (selection.mCol + 1));
                break;
        }
    }
}
