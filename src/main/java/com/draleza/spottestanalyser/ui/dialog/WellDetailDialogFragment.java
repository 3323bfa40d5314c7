/*
 * Shows a dialog describing one analysed well: inflates the well_detail_dialogue layout, then
 * onViewCreated fills its text views with the averaged HSV and RGB values, a hue-based wavelength
 * estimate and a summary of the control comparison, and colours two swatches. The result has to be
 * handed in through newInstance or setResult before the view is created, because onViewCreated
 * reads only the field. Without a result the dialog dismisses itself. The corrected swatch keeps
 * the sample's hue but fixes saturation and value, so wells can be compared by hue alone.
 */
package com.draleza.spottestanalyser.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.draleza.spottestanalyser.R;
import com.draleza.spottestanalyser.db.models.SpotWellData;
import com.draleza.spottestanalyser.db.models.SpotWellResult;
import com.draleza.spottestanalyser.utilities.StringUtils;

import java.util.Locale;

public class WellDetailDialogFragment extends DialogFragment {

    /**
     * The well being described; read only in onViewCreated, and a null value makes the dialog
     * close.
     */
    SpotWellResult mResult;

    View mActual;
    View mNormalised;
    TextView mHSVRaw;
    TextView mHSVCorrected;
    TextView mRGBRaw;
    TextView mWavelengthEstimate;
    TextView mExplainer;
    TextView mWavelengthhighlighted;

    static public WellDetailDialogFragment newInstance(SpotWellResult result) {
        WellDetailDialogFragment f = new WellDetailDialogFragment();
        // The result is held in a field rather than fragment arguments, so it is not restored if
        // the system recreates the dialog; such a dialog closes.
        f.setResult(result);
        return f;
    }

    public void setResult(SpotWellResult result) {
        mResult = result;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.well_detail_dialogue, container);
        return v;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Checked before any view lookup so that no line below dereferences a missing result.
        if (mResult == null) {
            dismiss();
            return;
        }
        getDialog().setTitle("Details");
        mActual = view.findViewById(R.id.actual_sample);
        mNormalised = view.findViewById(R.id.corrected_sample);
        mHSVRaw = view.findViewById(R.id.hsv_raw_txt);
        mHSVCorrected = view.findViewById(R.id.hsv_corrected_txt);
        mRGBRaw = view.findViewById(R.id.rgb_raw_txt);
        mWavelengthEstimate = view.findViewById(R.id.wavelength_estimate_txt);
        mExplainer = view.findViewById(R.id.explainer_txt);
        mHSVRaw.setText("HSV(" + mResult.sample.avg_h + "," + mResult.sample.avg_s + "," + mResult.sample.avg_v + ")");
        // Only the hue comes from the sample; 0.8 and 0.9 match the constants used for the
        // corrected swatch below, so changing one means changing the other.
        mHSVCorrected.setText("HSV_NORM(" + mResult.sample.avg_h + ",0.8,0.9)");
        mRGBRaw.setText("RGB(" + mResult.sample.avg_r + "," + mResult.sample.avg_g + "," + mResult.sample.avg_b + ")");
        // The estimate comes from SpotWellData.getWavelength and is shown with an "nm" suffix.
        mWavelengthEstimate.setText("WL Hue Approx. " + mResult.sample.getWavelength() + "nm");

        // Each control line names its own control well, e.g. row 1, column 2 gives "B3".
        String stdTxt = StringUtils.getCharForNumber(mResult.positiveControl.row) + (mResult.positiveControl.column + 1) +
                " +VE Ctrl  Variance: " +
                String.format(Locale.UK, "%.2f", mResult.colorCPDistance) + "\n" +
                StringUtils.getCharForNumber(mResult.negativeControl.row) + (mResult.negativeControl.column + 1) +
                " -VE Ctrl  Variance: " + String.format(Locale.UK, "%.2f", mResult.colorCNDistance) + "\n" +
                "Tolerance:" + mResult.getTolerance() +
                "\nSampled Valid Pixels: " + mResult.sample.getPixelSampleSize() +
                "\nCenter: (" + mResult.sample.wellCenter.x + "," + mResult.sample.wellCenter.y + ")";

        // Any well type other than sample or positive control reads as a negative control.
        if (mResult.sample.wellType != SpotWellData.WELL_TYPE_SAMPLE)
            stdTxt = (mResult.sample.wellType == SpotWellData.WELL_TYPE_POSITIVE_CONTROL) ? "Positive Control Well" : "Negative Control Well";

        // For a control well the label holds just the well type, replacing the comparison summary
        // built above.
        mExplainer.setText(stdTxt);

        // The cast needs the swatch backgrounds in the layout to be GradientDrawable shapes; any
        // other drawable type throws ClassCastException here.
        GradientDrawable bgShape = (GradientDrawable) mNormalised.getBackground();
        // Alpha 255 makes the swatch opaque; for example, hue 120 gives a green at 80% saturation
        // and 90% brightness.
        int hsvColor = Color.HSVToColor(255, new float[]{mResult.sample.avg_h, 0.8F, 0.9F});
        bgShape.setColor(hsvColor);

        bgShape = (GradientDrawable) mActual.getBackground();
        // Color.rgb takes 0 to 255 channel values, so this swatch shows the averaged colour as it
        // was measured.
        int rgbColor = Color.rgb(mResult.sample.avg_r, mResult.sample.avg_g, mResult.sample.avg_b);
        bgShape.setColor(rgbColor);
    }

}
