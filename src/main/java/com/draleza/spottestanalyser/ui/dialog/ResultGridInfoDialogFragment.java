package com.draleza.spottestanalyser.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.draleza.spottestanalyser.R;

/**
 * Legend for the results grid: the result colours and the +/- marks of control wells, as
 * ResultsGridAdapter draws them.
 */
public class ResultGridInfoDialogFragment extends DialogFragment {

    static public ResultGridInfoDialogFragment newInstance() {
        return new ResultGridInfoDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getDialog() is null unless the fragment is shown as a dialog, so showing it any other
        // way fails here.
        getDialog().setTitle("Legend");
        return inflater.inflate(R.layout.result_grid_info_dialog, container);
    }
}
