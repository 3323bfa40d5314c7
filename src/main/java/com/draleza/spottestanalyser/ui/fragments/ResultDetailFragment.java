/*
 * Shows the analysis result for one well of a captured spot plate. The well position comes from
 * the fragment arguments, and the plate capture comes from a view model scoped to the activity.
 * Whenever that capture changes, updateDisplay builds a SpotWellResult from the sample well and
 * its positive and negative control wells. That result fills the label, the colour swatch, the
 * control well names and a three-line spectra chart, and the button hands the same result to a
 * detail dialog. onCreateView reads the position and onViewCreated binds the views, and both run
 * before onActivityCreated registers the observer that first calls updateDisplay.
 */
package com.draleza.spottestanalyser.ui.fragments;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.draleza.spottestanalyser.R;
import com.draleza.spottestanalyser.db.models.SpotPlateCaptureWithData;
import com.draleza.spottestanalyser.db.models.SpotWellData;
import com.draleza.spottestanalyser.db.models.SpotWellResult;
import com.draleza.spottestanalyser.ui.dialog.WellDetailDialogFragment;
import com.draleza.spottestanalyser.ui.viewmodels.ResultsFragmentViewModel;
import com.draleza.spottestanalyser.utilities.PlateUtils;
import com.draleza.spottestanalyser.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ResultDetailFragment extends Fragment {

    LineChart mChart;
    private TextView mSampleLabelTV;
    private ImageView mSampleIV;
    private TextView mPosCtrlTV;
    private TextView mNegCtrlTV;
    private Button mMoreDetailBtn;

    private ResultsFragmentViewModel mViewModel;

    /**
     * Built anew by each updateDisplay call and null before the first one, so the button passes
     * whatever result is current at click time.
     */
    private SpotWellResult mCreatedResult;

    /**
     * -1 means no position was supplied, and it stays -1 if the arguments lack the key.
     */
    private int mRow = -1;
    private int mColumn = -1;

    public static ResultDetailFragment newInstance() {
        return new ResultDetailFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() must be non-null here, so whoever creates this fragment must attach a
        // Bundle with "sample_row" and "sample_col", because newInstance attaches none.
        mRow = getArguments().getInt("sample_row", -1);
        mColumn = getArguments().getInt("sample_col", -1);

        return inflater.inflate(R.layout.result_detail_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asking the activity's provider returns the instance shared with any other fragment that
        // asks the same activity for this view model.
        mViewModel = ViewModelProviders.of(getActivity()).get(ResultsFragmentViewModel.class);

        // Tied to the view lifecycle, so updates arrive only while the view exists and the
        // observer is dropped when the view is destroyed, keeping updateDisplay away from released
        // views.
        mViewModel.getStoredSpotPlateCapture().observe(getViewLifecycleOwner(), new Observer<SpotPlateCaptureWithData>() {
            @Override
            public void onChanged(SpotPlateCaptureWithData spotPlateCaptureWithData) {
                updateDisplay(spotPlateCaptureWithData);
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mSampleLabelTV = view.findViewById(R.id.tv_result);
        mSampleIV = view.findViewById(R.id.iv_sampleColor);
        mPosCtrlTV = view.findViewById(R.id.tv_posCircle);
        mNegCtrlTV = view.findViewById(R.id.tv_negCircle);
        mChart = view.findViewById(R.id.spectraChart);
        mMoreDetailBtn = view.findViewById(R.id.btn_more);

        mMoreDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                WellDetailDialogFragment wellDetailDialogFragment = WellDetailDialogFragment.newInstance(mCreatedResult);
                // Sets the target fragment of the dialog
                wellDetailDialogFragment.setTargetFragment(ResultDetailFragment.this, 300);
                wellDetailDialogFragment.show(fm, "fragment_edit_name");
            }
        });
    }

    public void updateDisplay(SpotPlateCaptureWithData plateCapture) {

        // Turns (row, column) into the flat index of spotWellDatas using the plate's rows and
        // cols; the Point carries the row as x and the column as y.
        int wellIndex = PlateUtils.pointToPosition(plateCapture.spotPlateCapture.rows, plateCapture.spotPlateCapture.cols, new Point(mRow, mColumn));
        SpotWellData this_data = plateCapture.spotWellDatas.get(wellIndex);
        // Sets the type on the object held in the capture's list itself, so the change is visible
        // to anything else holding that capture.
        this_data.wellType = PlateUtils.getWellType(plateCapture, mRow, mColumn);

        // Arguments go in the order sample, negative control, positive control, well type.
        mCreatedResult = new SpotWellResult(this_data,
                PlateUtils.negativeControlForSample(plateCapture, mRow, mColumn),
                PlateUtils.positiveControlForSample(plateCapture, mRow, mColumn),
                this_data.wellType);

        // Joins the well name and the result text with a bullet character, giving "<well name> •
        // <result>".
        String resultLabel = String.format("%s \u2022 %s", PlateUtils.getWellName(mRow, mColumn), StringUtils.getResultString(mCreatedResult.getResult()));
        mSampleLabelTV.setText(resultLabel);
        // Color.rgb packs the averaged channels into an opaque colour and expects each one in
        // 0–255.
        int color = Color.rgb(this_data.avg_r, this_data.avg_g, this_data.avg_b);
        mSampleIV.getDrawable().setTint(color);

        mPosCtrlTV.setText(PlateUtils.getWellName(mCreatedResult.positiveControl.row, mCreatedResult.positiveControl.column));
        mNegCtrlTV.setText(PlateUtils.getWellName(mCreatedResult.negativeControl.row, mCreatedResult.negativeControl.column));

        LineDataSet positiveCs = createSpectraDataSet(mCreatedResult.positiveControl.getSpectraLHTTS(), "Positive", ContextCompat.getColor(getContext(), R.color.colorPositive));
        LineDataSet negativeCs = createSpectraDataSet(mCreatedResult.negativeControl.getSpectraLHTTS(), "Negative", ContextCompat.getColor(getContext(), R.color.colorNegative));
        // Each well's spectrum becomes one line, coloured from the positive, negative and neutral
        // resources.
        LineDataSet sample = createSpectraDataSet(mCreatedResult.sample.getSpectraLHTTS(), "Sample", ContextCompat.getColor(getContext(), R.color.colorNeutral));

        // Only the sample line stays selectable, so taps on the chart highlight sample values
        // alone.
        positiveCs.setHighlightEnabled(false);
        negativeCs.setHighlightEnabled(false);

        List<ILineDataSet> datasets = new ArrayList<>();
        // The chart draws data sets in list order, so the sample, added last, is drawn on top of
        // both controls.
        datasets.add(negativeCs);
        datasets.add(positiveCs);
        datasets.add(sample);

        LineData lineData = new LineData(datasets);

        mChart.setData(lineData);
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });

        // Without this redraw the chart keeps showing its previous data until something else
        // invalidates it.
        mChart.invalidate();
    }

    /**
     * Point i is plotted at x = 380 + 10·i, so index 0 sits at 380, index 1 at 390, and a 40-value
     * array ends at 770; y is the value narrowed to float.
     */
    public LineDataSet createSpectraDataSet(double[] spectra, String ds_name, int color) {

        List<Entry> spectra_values = new ArrayList<>();
        for(int i = 0; i < spectra.length; i++) {
            spectra_values.add(new Entry(i*10 + 380, (float)spectra[i]));
        }
        LineDataSet lineDS = new LineDataSet(spectra_values, ds_name);
        // The style draws only a 1px line, with no icons, point circles, value labels or fill; the
        // circle colour is set even though circles are off.
        lineDS.setDrawIcons(false);
        lineDS.setDrawCircles(false);
        lineDS.setDrawValues(false);

        lineDS.setColor(color);
        lineDS.setCircleColor(color);
        lineDS.setLineWidth(1f);
        lineDS.setDrawCircleHole(false);
        lineDS.setDrawFilled(false);
        lineDS.setFormLineWidth(1f);
        return lineDS;
    }

}
