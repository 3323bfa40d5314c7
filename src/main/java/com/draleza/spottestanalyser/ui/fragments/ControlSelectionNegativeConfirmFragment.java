/*
 * Lets the user pick the negative control on a grid shaped like the plate. The negative reference
 * type and the plate capture come from the activity-scoped ControlSelectionViewModel that the type
 * screen wrote to before opening this fragment. Each time the capture is delivered, a
 * SelectionAdapter is rebuilt with the current positive and negative picks. Each tap writes the
 * chosen row, column or both back to the shared model and updates a text label. A second,
 * fragment-scoped instance of the same view model keeps the local copy of the negative type that
 * setSelection switches on.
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

public class ControlSelectionNegativeConfirmFragment extends Fragment implements AdpaterItemClickListener {

    /**
     * Fragment-scoped copy; setSelection switches on its negative type, which is filled from the
     * shared model.
     */
    private ControlSelectionViewModel mViewModel;

    /**
     * Activity-scoped instance shared with ControlSelectionNegativeTypeFragment, so picks made
     * here stay visible after this fragment is popped.
     */
    private ControlSelectionViewModel mSharedViewModel;

    private RecyclerView mRecyclerView;

    private TextView selectionLabel;

    /**
     * Replaced each time the stored capture changes; the tap handlers use whichever adapter was
     * built last.
     */
    private SelectionAdapter mAdapter;

    public static ControlSelectionNegativeConfirmFragment newInstance() {
        return new ControlSelectionNegativeConfirmFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.control_selection_negative_confirm_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The views are looked up here because onActivityCreated runs after onViewCreated, and its
        // observer needs them.
        mRecyclerView = view.findViewById(R.id.spotguide);
        selectionLabel = view.findViewById(R.id.tv_negative_selection);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoping to the activity returns the instance the type screen used, which carries the
        // negative type it stored.
        mSharedViewModel = ViewModelProviders.of(getActivity()).get(ControlSelectionViewModel.class);
        mViewModel = ViewModelProviders.of(this).get(ControlSelectionViewModel.class);

        // Copied once before observing so the local type already holds a value when the first
        // capture arrives.
        mViewModel.getNegativeRefType().setValue(mSharedViewModel.getNegativeRefType().getValue());
        // Bound to the view lifecycle so the observer goes away with the view; LiveData delivers a
        // value that is already set right away, so the grid builds at once.
        mSharedViewModel.getStoredSpotPlateCaptures().observe(getViewLifecycleOwner(), new Observer<SpotPlateCapture>() {
            @Override
            public void onChanged(@Nullable SpotPlateCapture spotPlateCapture) {
                mAdapter = new SelectionAdapter();
                mAdapter.setClickListener(ControlSelectionNegativeConfirmFragment.this);
                mAdapter.setPlateRows(spotPlateCapture.rows);
                mAdapter.setPlateCols(spotPlateCapture.cols);
                // No positive reference type is set, so only the negative selection is
                // edited here.
                mAdapter.setPositiveRefType(SpotWellResult.REF_TYPE_CONTROL_UNSET);
                mAdapter.setNegativeRefType(mSharedViewModel.getNegativeRefType().getValue());
                // Both the positive and the negative positions are passed in so the grid can show
                // the picks that already exist.
                mAdapter.setPosRow(mSharedViewModel.getPosRow().getValue());
                mAdapter.setNegRow(mSharedViewModel.getNegRow().getValue());
                mAdapter.setPosCol(mSharedViewModel.getPosCol().getValue());
                mAdapter.setNegCol(mSharedViewModel.getNegCol().getValue());

                ((GridLayoutManager) mRecyclerView.getLayoutManager()).setSpanCount(spotPlateCapture.cols);

                // The local copy is refreshed on every capture change so it follows the shared
                // model.
                mViewModel.getNegativeRefType().setValue(mSharedViewModel.getNegativeRefType().getValue());
                mViewModel.getNegRow().setValue(mSharedViewModel.getNegRow().getValue());
                mViewModel.getNegCol().setValue(mSharedViewModel.getNegCol().getValue());

                // attach the adapter only once the grid has a width to lay out against
                mRecyclerView.post(new Runnable() {
                    public void run() {
                        // Before the first layout the width is 0, so attaching waits for a global
                        // layout pass; that listener removes itself so the adapter is set only
                        // once.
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

                // Redisplays the stored negative selection; an unset selection type is passed as a
                // placeholder.
                setSelection(new SpotWellSelection(mSharedViewModel.getNegRow().getValue(), mSharedViewModel.getNegCol().getValue(), SpotWellSelection.SELECTION_UNSET));
            }
        });
    }


    @Override
    public void onItemClicked(int position) {
        // The adapter turns the grid position into a row and column.
        SpotWellSelection item = mAdapter.getSelection(position);
        setSelection(item);
    }

    private void setSelection(SpotWellSelection item) {
        // A negative row or column counts as no selection: the label is cleared and the shared
        // model is left alone, for example when the stored position is -1.
        if (item.mRow < 0 || item.mCol < 0) {
            selectionLabel.setText("");
        } else {
            // The switch unboxes the stored type, so a type is needed before any selection is
            // handled.
            switch (mViewModel.getNegativeRefType().getValue()) {
                case SpotWellResult.REF_TYPE_CONTROL_WELLS:
                    mAdapter.setNegRow(item.mRow);
                    mAdapter.setNegCol(item.mCol);
                    mSharedViewModel.getNegRow().setValue(item.mRow);
                    mSharedViewModel.getNegCol().setValue(item.mCol);
                    // Well mode stores both coordinates; for example, row 0, column 4 gives "A5".
                    selectionLabel.setText(StringUtils.getCharForNumber(item.mRow) + (item.mCol + 1));
                    break;
                case SpotWellResult.REF_TYPE_CONTROL_ROWS:
                    mAdapter.setNegRow(item.mRow);
                    mSharedViewModel.getNegRow().setValue(item.mRow);
                    // Row mode stores only the row, and the label spans the first column to the
                    // last; for example, row 2 on a 12-column plate gives "C1:C12".
                    selectionLabel.setText(StringUtils.getCharForNumber(item.mRow) + "1:" + StringUtils.getCharForNumber(item.mRow) + mSharedViewModel.getStoredSpotPlateCaptures().getValue().cols);
                    break;
                case SpotWellResult.REF_TYPE_CONTROL_COLS:
                    mAdapter.setNegCol(item.mCol);
                    mSharedViewModel.getNegCol().setValue(item.mCol);
                    // Column mode stores only the column, and the label spans row A to the last
                    // row; for example, column 3 on an 8-row plate gives "A4:H4".
                    selectionLabel.setText(StringUtils.getCharForNumber(0) + (item.mCol + 1) + ":" + StringUtils.getCharForNumber(mSharedViewModel.getStoredSpotPlateCaptures().getValue().rows - 1) + (item.mCol + 1));
                    break;
                // A colour reference has no grid selection and leaves everything unchanged.
                default:
                    break;
            }
        }
    }
}
