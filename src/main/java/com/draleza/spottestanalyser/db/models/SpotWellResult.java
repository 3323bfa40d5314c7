/*
 * Decides whether a sample well reads positive, negative or undetermined. The control-based
 * constructor measures how far the sample's average hue lies from the negative and the positive
 * control, and it stores spectral RMSE values through calculateResult. The sample-only constructor
 * keeps the magnitude of the average saturation as intensity. getResult picks the hue branch or
 * the intensity branch from mRefType and compares the chosen value against a per-instance
 * tolerance, which defaults to DEFAULT_TOLERANCE.
 */
package com.draleza.spottestanalyser.db.models;

import com.draleza.spottestanalyser.utilities.RMSE;
import com.draleza.spottestanalyser.utilities.SpectralGenerator;

public class SpotWellResult {

    public static final int RESULT_UNDETERMINED = 0;
    public static final int RESULT_POSITIVE = 1;
    public static final int RESULT_NEGATIVE = -1;

    /**
     * getResult tests only for REF_TYPE_CONTROL_NONE. Any other value, REF_TYPE_CONTROL_UNSET
     * included, takes the hue-distance branch.
     */
    public static final int REF_TYPE_CONTROL_WELLS = 0;
    public static final int REF_TYPE_CONTROL_ROWS = 2;
    public static final int REF_TYPE_CONTROL_COLS = 1;
    public static final int REF_TYPE_CONTROL_COLORS = 3;
    public static final int REF_TYPE_CONTROL_NONE = 4;

    public static final int REF_TYPE_CONTROL_UNSET = -1;

    public SpotWellData sample;
    public SpotWellData positiveControl;
    public SpotWellData negativeControl;

    public float intensity;

    private float mTolerance = DEFAULT_TOLERANCE;

    /**
     * These stay at -1 unless the control-based constructor computes them.
     */
    public double colorCPDistance = -1;
    public double colorCNDistance = -1;

    /**
     * These stay at 100 unless calculateResult computes them. getResult does not read them.
     */
    public double pcRMSE = 100;
    public double ncRMSE = 100;

    /**
     * Set by the control-based constructor; a result without controls keeps none, so getResult
     * takes the intensity branch.
     */
    public int mRefType = REF_TYPE_CONTROL_NONE;

    public SpotWellResult(SpotWellData sample, SpotWellData negativeControl, SpotWellData positiveControl, int refType) {
        mRefType = refType;

        double hDist;
        // This is the circular hue gap in degrees, scaled so that identical hues give 0 and
        // opposite hues give 1. For example, a control at 350 and a sample at 10 give min(340, 20)
        // / 180 ≈ 0.111.
        hDist = Math.min(Math.abs(negativeControl.avg_h - sample.avg_h), 360 - Math.abs(negativeControl.avg_h - sample.avg_h)) / 180.0;
        hDist = hDist*hDist;
        this.colorCNDistance = Math.sqrt(hDist);

        hDist = Math.min(Math.abs(positiveControl.avg_h - sample.avg_h), 360 - Math.abs(positiveControl.avg_h - sample.avg_h)) / 180.0;

        hDist = hDist*hDist;
        this.colorCPDistance = Math.sqrt(hDist);

        this.sample = sample;
        this.positiveControl = positiveControl;
        this.negativeControl = negativeControl;

        // The wells must be assigned first, because calculateResult reads all three of them.
        calculateResult();
    }

    private void calculateResult(){
        // Each well's normalized RGB averages go through SpectralGenerator.LHTSS, and the sample's
        // spectrum is then compared with each control's spectrum by RMSE.
        double[] sampleSpectrum = SpectralGenerator.LHTSS(new double[]{sample.avg_r_n, sample.avg_g_n, sample.avg_b_n});
        double[] ncSpectrum = SpectralGenerator.LHTSS(new double[]{negativeControl.avg_r_n, negativeControl.avg_g_n, negativeControl.avg_b_n});
        double[] pcSpectrum = SpectralGenerator.LHTSS(new double[]{positiveControl.avg_r_n, positiveControl.avg_g_n, positiveControl.avg_b_n});

        pcRMSE = RMSE.getRMSE(sampleSpectrum, pcSpectrum);
        ncRMSE = RMSE.getRMSE(sampleSpectrum, ncSpectrum);
    }

    public SpotWellResult(SpotWellData sample) {
        // This equals |avg_s|; for example, -0.2 gives 0.2. mRefType keeps REF_TYPE_CONTROL_NONE,
        // so getResult uses this value.
        this.intensity = (float)Math.sqrt(sample.avg_s*sample.avg_s);
        this.sample = sample;

        positiveControl = null;
        negativeControl = null;
    }

    public int getResult() {
        int result;

        if (mRefType != REF_TYPE_CONTROL_NONE) {
            // Positive needs the sample nearer the positive control and within tolerance. The next
            // line can only override this with negative, and the two strict conditions cannot both
            // hold. With tolerance 0.15, CP 0.05 and CN 0.4 give positive; CP 0.2 and CN 0.3 give
            // undetermined; equal distances give undetermined.
            result = colorCNDistance > colorCPDistance && colorCPDistance < mTolerance ? RESULT_POSITIVE : RESULT_UNDETERMINED;
            result = colorCPDistance > colorCNDistance && colorCNDistance < mTolerance ? RESULT_NEGATIVE : result;
        } else {
            // Any number falls on one side, so undetermined comes only from NaN. An intensity of
            // exactly 0.15 counts as negative.
            result = intensity > mTolerance ? RESULT_POSITIVE : intensity <= mTolerance ? RESULT_NEGATIVE : RESULT_UNDETERMINED;
        }

        return result;
    }

    /**
     * This is mutable and is read when each instance initializes mTolerance, so a change affects
     * only results created afterwards.
     */
    public static float DEFAULT_TOLERANCE = 0.15f;

    public float getTolerance() {
        return mTolerance;
    }

    public void setTolerance(float mTolerance) {
        this.mTolerance = mTolerance;
    }
}
