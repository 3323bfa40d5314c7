/*
 * Draws a blank rows x cols plate grid on which positive and negative control wells are marked. No
 * cell state is stored: each position is turned into a row and column and classified from the
 * current reference types and the chosen rows, columns or wells, so every setter triggers a full
 * redraw. Negative marking runs after positive marking, so a cell that matches both shows as
 * negative. A cell's label and size follow the same scheme as the results grid, with the plate's
 * column count as the span.
 */
package com.draleza.spottestanalyser.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draleza.spottestanalyser.R;
import com.draleza.spottestanalyser.db.models.SpotWellResult;
import com.draleza.spottestanalyser.db.models.SpotWellSelection;
import com.draleza.spottestanalyser.utilities.StringUtils;

public class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.SelectionViewHolder> {

    private AdpaterItemClickListener mClickListener = null;
    /**
     * Both dimensions start at 0, which makes the item count 0 until both are set.
     */
    private int mPlateRows = 0;
    private int mPlateCols = 0;
    /**
     * Which of these indexes matter depends on the reference type: a single well uses row and
     * column, a control column uses only the column, a control row uses only the row.
     */
    private int mPosRow;
    private int mPosCol;
    private int mNegRow;
    private int mNegCol;
    private int mPosColor;
    private int mNegColor;
    /**
     * Both reference types start unset, which matches no case, so no well is marked until a type
     * is set.
     */
    private int mPositiveRefType = SpotWellResult.REF_TYPE_CONTROL_UNSET;
    private int mNegativeRefType = SpotWellResult.REF_TYPE_CONTROL_UNSET;

    /**
     * Leaves the grid empty until setPlateRows and setPlateCols are called.
     */
    public SelectionAdapter() {
        mPlateRows = 0;
        mPlateCols = 0;
    }

    public SelectionAdapter(int plateRows, int plateCols) {
        mPlateRows = plateRows;
        mPlateCols = plateCols;
    }

    public void setPlateRows(int plateRows) {
        mPlateRows = plateRows;
        notifyDataSetChanged();
    }

    public void setPlateCols(int plateCols) {
        mPlateCols = plateCols;
        notifyDataSetChanged();
    }

    public void setPositiveRefType(int refType) {
        mPositiveRefType = refType;
        notifyDataSetChanged();
    }

    public void setNegativeRefType(int refType) {
        mNegativeRefType = refType;
        notifyDataSetChanged();
    }

    public void setPosColor(int posColor) {
        mPosColor = posColor;
        notifyDataSetChanged();
    }

    public void setNegColor(int negColor) {
        mNegColor = negColor;
        notifyDataSetChanged();
    }

    public void setPosRow(int posRow) {
        mPosRow = posRow;
        notifyDataSetChanged();
    }

    public void setNegRow(int negRow) {
        mNegRow = negRow;
        notifyDataSetChanged();
    }

    public void setPosCol(int posCol) {
        mPosCol = posCol;
        notifyDataSetChanged();
    }

    public void setNegCol(int negCol) {
        mNegCol = negCol;
        notifyDataSetChanged();
    }

    /**
     * Needs mPlateCols above zero, because integer division by zero throws.
     */
    public SpotWellSelection getSelection(int position) {
        // Row-major order: with 4 columns, position 9 is row 2, column 1.
        int row = position / mPlateCols;
        int col = position % mPlateCols;
        int selectionType = getSelectionType(row, col);

        return new SpotWellSelection(row, col, selectionType);
    }

    public int getSelectionType(int row, int col) {

        // Stays unset when neither reference type matches this cell, including while a type is
        // still unset and falls to default.
        int selectionType = SpotWellSelection.SELECTION_UNSET;

        // Example: positive type COLS with mPosCol 0 marks every cell in column 0 as positive,
        // whatever its row.
        switch (mPositiveRefType) {
            case SpotWellResult.REF_TYPE_CONTROL_WELLS:
                if (row == mPosRow && col == mPosCol) {
                    selectionType = SpotWellSelection.SELECTION_POSITIVE;
                }
                break;
            case SpotWellResult.REF_TYPE_CONTROL_COLS:
                if (col == mPosCol) {
                    selectionType = SpotWellSelection.SELECTION_POSITIVE;
                }
                break;
            case SpotWellResult.REF_TYPE_CONTROL_ROWS:
                if (row == mPosRow) {
                    selectionType = SpotWellSelection.SELECTION_POSITIVE;
                }
                break;
            default:
                break;
        }

        // Evaluated second so a negative match replaces a positive one: positive column 0 with
        // negative row 0 makes cell (0, 0) negative.
        switch (mNegativeRefType) {
            case SpotWellResult.REF_TYPE_CONTROL_WELLS:
                if (row == mNegRow && col == mNegCol) {
                    selectionType = SpotWellSelection.SELECTION_NEGATIVE;
                }
                break;
            case SpotWellResult.REF_TYPE_CONTROL_COLS:
                if (col == mNegCol) {
                    selectionType = SpotWellSelection.SELECTION_NEGATIVE;
                }
                break;
            case SpotWellResult.REF_TYPE_CONTROL_ROWS:
                if (row == mNegRow) {
                    selectionType = SpotWellSelection.SELECTION_NEGATIVE;
                }
                break;
            default:
                break;
        }

        return selectionType;
    }

    public static class SelectionViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout indicator;
        public TextView indicatorLabel;
        public TextView description;

        public SelectionViewHolder(View v) {
            super(v);
            indicator = v.findViewById(R.id.indicatorCircle);
            indicatorLabel = v.findViewById(R.id.indicatorLabel);
        }
    }

    public void setClickListener(AdpaterItemClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public SelectionAdapter.SelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ConstraintLayout indv = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.selection_grid_item, parent, false);
        int parentHeight = parent.getHeight();

        // Because the item count is rows times columns, this equals mPlateRows: 3 x 4 gives 12 / 4
        // = 3 rows, and each cell is capped at a third of the parent's height.
        int row = (int) Math.ceil((float) getItemCount() / mPlateCols);

        if (parentHeight > 0) {
            indv.setMaxHeight(parentHeight / row);
            indv.setMaxWidth(parentHeight / row);
        }

        SelectionViewHolder vh = new SelectionViewHolder(indv);
        return vh;
    }

    @Override
    public void onBindViewHolder(SelectionViewHolder holder, int position) {
        // The classification is recomputed on every bind, so it always reflects the latest setter
        // values.
        final SpotWellSelection spotSelection = getSelection(position);

        holder.indicator.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mClickListener != null) mClickListener.onItemClicked(position);
            }
        });

        String indicatorTxt = "";
        if (spotSelection.mCol == 0) {
            indicatorTxt += StringUtils.getCharForNumber(spotSelection.mRow);
        }

        if (spotSelection.mRow == 0) {
            indicatorTxt += (spotSelection.mCol + 1);
        }

        holder.indicatorLabel.setText(indicatorTxt);

        // Neutral unless the cell matched a control; the label's text takes the same colour as the
        // circle.
        int drawableCol = ContextCompat.getColor(holder.indicator.getContext(), R.color.colorNeutral);

        if (spotSelection.mSelectionType == SpotWellSelection.SELECTION_POSITIVE) {
            drawableCol = ContextCompat.getColor(holder.indicator.getContext(), R.color.colorPositive);
        }

        if (spotSelection.mSelectionType == SpotWellSelection.SELECTION_NEGATIVE) {
            drawableCol = ContextCompat.getColor(holder.indicator.getContext(), R.color.colorNegative);
        }

        holder.indicator.getBackground().setTint(drawableCol);
        holder.indicatorLabel.setTextColor(drawableCol);
    }

    @Override
    public int getItemCount() {
        // Zero while either dimension is unset, so RecyclerView creates no cells and never reaches
        // the division in getSelection.
        return mPlateRows * mPlateCols;
    }
}
