/*
 * Shows a list of well results as plate-shaped grid cells in a RecyclerView. Each cell is tinted
 * first from its measured result, then overridden by its control well type, and finally by too few
 * sampled pixels. Only cells in the first column and first row get labels. The column span serves
 * only to size cells so that every grid row fits the parent's height. updateResult swaps the list
 * and the span together and rebinds every cell.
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
import com.draleza.spottestanalyser.db.models.SpotWellData;
import com.draleza.spottestanalyser.db.models.SpotWellResult;
import com.draleza.spottestanalyser.utilities.StringUtils;

import java.util.List;

public class ResultsGridAdapter extends RecyclerView.Adapter<ResultsGridAdapter.ResultViewHolder> {

    private List<SpotWellResult> mDataset;
    private AdpaterItemClickListener mClickListener = null;
    /**
     * Items per grid row; used only for cell sizing, so it must be set to the plate's column count
     * before views are created.
     */
    private int mColSpan = 0;

    public static class ResultViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout indicator;
        public LinearLayout ctrlIndicator;
        public TextView indicatorLabel;
        public TextView ctrlLabel;
        public ResultViewHolder(View v) {
            super(v);
            indicator = v.findViewById(R.id.indicatorCircle);
            indicatorLabel = v.findViewById(R.id.indicatorLabel);
            ctrlIndicator = v.findViewById(R.id.ctrlCircle);
            ctrlLabel = v.findViewById(R.id.ctrlLabel);
        }
    }

    public ResultsGridAdapter(List<SpotWellResult> myDataset, int colSpan) {
        mDataset = myDataset;
        mColSpan = colSpan;
    }

    public SpotWellResult getResult(int position) {
        return mDataset.get(position);
    }

    public void updateResult(List<SpotWellResult> data, int colSpan) {
        mDataset = data;
        mColSpan = colSpan;
        notifyDataSetChanged();
    }

    public void setClickListener(AdpaterItemClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ConstraintLayout indv = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.results_grid_item, parent, false);
        int parentHeight = parent.getHeight();

        // Rounds up so a partly filled last row still counts: 10 results over 4 columns give 3
        // rows.
        int row = (int) Math.ceil((float) getItemCount() / mColSpan);

        // The parent reports height 0 before its first layout, so no cap is applied to cells
        // created then.
        if (parentHeight > 0) {
            // Capping width by the same height share keeps cells square: 12 results over 4 columns
            // in a 600 px parent give 3 rows and a 200 x 200 cap.
            indv.setMaxHeight(parentHeight / row);
            indv.setMaxWidth(parentHeight / row);
        }

        ResultViewHolder vh = new ResultViewHolder(indv);
        return vh;
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        final SpotWellResult spotResult = mDataset.get(position);
        holder.indicator.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The position is the one captured at bind time; data changes go through
                // notifyDataSetChanged, which rebinds every cell.
                if (mClickListener != null) mClickListener.onItemClicked(position);
            }
        });

        int ctrlIndicator = View.VISIBLE;

        String indicatorTxt = "";
        // The first column gets the row's letter from getCharForNumber and the first row gets the
        // 1-based column number; the top-left cell gets both, letter first.
        if (spotResult.sample.column == 0) {
            indicatorTxt += StringUtils.getCharForNumber(spotResult.sample.row);
        }

        if (spotResult.sample.row == 0) {
            indicatorTxt += (spotResult.sample.column + 1);
        }

        String ctrlTxt = "";

        // Tint order matters: the result colour is applied first so that the control and
        // pixel-count checks below can overwrite it.
        if (spotResult.getResult() == SpotWellResult.RESULT_POSITIVE) {
            holder.indicator.getBackground().setTint(ContextCompat.getColor(holder.indicator.getContext(), R.color.colorPositive));
        } else if (spotResult.getResult() == SpotWellResult.RESULT_NEGATIVE) {
            holder.indicator.getBackground().setTint(ContextCompat.getColor(holder.indicator.getContext(), R.color.colorNegative));
        } else {
            holder.indicator.getBackground().setTint(ContextCompat.getColor(holder.indicator.getContext(), R.color.colorNeutral));
        }

        // Control wells show their fixed control colour whatever was measured, and the small
        // marker shows "-" or "+".
        if (spotResult.sample.wellType == SpotWellData.WELL_TYPE_NEGATIVE_CONTROL) {
            holder.indicator.getBackground().setTint(ContextCompat.getColor(holder.indicator.getContext(), R.color.colorNegative));
            holder.ctrlIndicator.getBackground().setTint(ContextCompat.getColor(holder.indicator.getContext(), R.color.colorNegative));
            ctrlTxt = "-";
        } else if (spotResult.sample.wellType == SpotWellData.WELL_TYPE_POSITIVE_CONTROL) {
            holder.indicator.getBackground().setTint(ContextCompat.getColor(holder.indicator.getContext(), R.color.colorPositive));
            holder.ctrlIndicator.getBackground().setTint(ContextCompat.getColor(holder.indicator.getContext(), R.color.colorPositive));
            ctrlTxt = "+";
        } else {
            // ctrlTxt stays empty, so a recycled holder also loses any control sign from its
            // previous binding.
            ctrlIndicator = View.GONE;
        }

        // Fewer than 16 sampled pixels overrides every earlier tint, control colours included.
        if (spotResult.sample.getPixelSampleSize() < 16) {
            holder.indicator.getBackground().setTint(ContextCompat.getColor(holder.indicator.getContext(), R.color.colorNoPixels));
        }


        holder.ctrlIndicator.setVisibility(ctrlIndicator);

        holder.ctrlLabel.setText(ctrlTxt);
        holder.indicatorLabel.setText(indicatorTxt);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
