/*
 * Lists saved plate captures as cards showing label, grid size, capture time and the stored plate
 * image, which Fresco loads. The adapter holds the caller's list object and removes from it in
 * removeData, so that list and the rows shown stay in step. Click and long-click callbacks report
 * the holder's current adapter position, which the caller turns back into a capture with
 * getResult.
 */
package com.draleza.spottestanalyser.adapters;

import android.net.Uri;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.draleza.spottestanalyser.R;
import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.utilities.PlateUtils;

import java.util.List;

public class SpotPlateCaptureAdapter extends RecyclerView.Adapter<SpotPlateCaptureAdapter.SpotPlateCaptureViewHolder> {

    private List<SpotPlateCapture> mDataset;
    private AdpaterItemClickListener mClickListener = null;
    private AdpaterItemLongClickListener mLongClickListener = null;

    public static class SpotPlateCaptureViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout indicator;
        public TextView resultLabel;
        public TextView dateTimeLabel;
        public TextView gridLabel;
        public SimpleDraweeView plateImageView;
        public SpotPlateCaptureViewHolder(View v) {
            super(v);

            indicator = v.findViewById(R.id.storedResultCard);
            resultLabel =  v.findViewById(R.id.resultLabel);
            dateTimeLabel =  v.findViewById(R.id.resultDateTimeLabel);
            gridLabel = v.findViewById(R.id.resultGridLabel);
            plateImageView = v.findViewById(R.id.plateImage);
        }
    }

    public SpotPlateCaptureAdapter(List<SpotPlateCapture> myDataset) {
        mDataset = myDataset;
    }

    public SpotPlateCapture getResult(int position) {
        return mDataset.get(position);
    }

    /**
     * Removes one item from the held list and animates only that row; later rows shift up by one
     * position, and an unmodifiable list would throw here.
     */
    public void removeData(int position) {
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Replaces the list reference outright and rebinds everything, dropping any row animation.
     */
    public void updateResult(List<SpotPlateCapture> data) {
        mDataset = data;
        notifyDataSetChanged();
    }

    public void setClickListener(AdpaterItemClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void setLongClickListener(AdpaterItemLongClickListener clickListener) {
        mLongClickListener = clickListener;
    }

    @Override
    public SpotPlateCaptureAdapter.SpotPlateCaptureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView indv = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stored_results_list_item, parent, false);

        SpotPlateCaptureViewHolder vh = new SpotPlateCaptureViewHolder(indv);
        return vh;
    }

    @Override
    public void onBindViewHolder(SpotPlateCaptureViewHolder holder, int position) {
        final SpotPlateCapture spotResult = mDataset.get(position);
        holder.indicator.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The row's position now, not at bind time, as rows above may have been removed;
                // a row on its way out has none.
                if (mClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) mClickListener.onItemClicked(holder.getAdapterPosition());
            }
        });

        // Returns true only when a listener handled the press, which consumes the event; otherwise
        // it passes on.
        holder.indicator.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mLongClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mLongClickListener.onItemLongClicked(holder.getAdapterPosition());
                    return true;
                }
                return false;
            }
        });

        holder.resultLabel.setText(spotResult.label);

        // Shown as rows then columns, e.g. "3 x 4".
        String gridLabel = spotResult.rows + " x " + spotResult.cols;
        holder.gridLabel.setText(gridLabel);
        // HH gives a 24-hour clock, and the bullet separates the time from the date.
        CharSequence dateTimeLabel = DateFormat.format("HH:mm:ss \u2022 yyyy/MM/dd", spotResult.captureDateTime);
        holder.dateTimeLabel.setText(dateTimeLabel.toString());
        // The image path comes from PlateUtils for this capture; Uri.fromFile gives a file URI
        // that the Fresco view loads.
        Uri imageUri = Uri.fromFile(PlateUtils.getImageFileName(holder.plateImageView.getContext(), spotResult));
        holder.plateImageView.setImageURI(imageUri);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
