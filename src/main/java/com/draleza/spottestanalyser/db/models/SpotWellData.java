/*
 * Holds one analysed well, stored as a row keyed by capture id, row and column, and deleted
 * together with its parent capture. The constructors that take pixels reduce them to per-channel
 * medians: a hue median taken around the circular mean, a fixed-saturation colour from that hue,
 * and linearised sRGB values. The spectra methods turn those figures into modelled spectra through
 * SpectralGenerator. Rows read back from the database carry only the stored figures, because the
 * pixel list is not persisted.
 */
package com.draleza.spottestanalyser.db.models;

import android.graphics.Color;
import android.graphics.Point;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;

import com.draleza.spottestanalyser.utilities.Matrix;
import com.draleza.spottestanalyser.utilities.SpectralGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//analysed data from spot plate well
@Entity(foreignKeys = @ForeignKey(entity = SpotPlateCapture.class,
        parentColumns = "uid",
        childColumns = "spotPlateCaptureId",
        onDelete = ForeignKey.CASCADE),
        primaryKeys = {"spotPlateCaptureId", "row", "column"})
public class SpotWellData {

    // Must hold the parent capture's uid before insertion, since it is both part of the primary
    // key and the foreign key.
    public long spotPlateCaptureId = 0;
    public int column = -1;
    public int row = -1;
    public Point wellCenter;
    // Not persisted, so it is an empty list on every row read from the database.
    @Ignore
    public List<SpotWellPixel> wellPixels = new ArrayList<>();
    public int pixelCount = 0;
    public int discardedPixelCount = 0;
    public int avg_r = 0;
    public int avg_g = 0;
    public int avg_b = 0;
    // Red, green and blue of the colour built from avg_h at saturation and value 0.8, so these
    // three depend on avg_h alone.
    public int avg_r_n = 0;
    public int avg_g_n = 0;
    public int avg_b_n = 0;
    // Medians converted to linear light by the sRGB transfer function, each in the range 0 to 1.
    public float avg_sr = 0;
    public float avg_sg = 0;
    public float avg_sb = 0;
    public float avg_h = 0;
    public float avg_s = 0;
    public float avg_v = 0;
    
    // Takes one of the WELL_TYPE constants; the constructors without a wellType argument leave it
    // 0, which is WELL_TYPE_SAMPLE.
    public int wellType;
    public final static int WELL_TYPE_SAMPLE = 0;
    public final static int WELL_TYPE_POSITIVE_CONTROL = 1;
    public final static int WELL_TYPE_NEGATIVE_CONTROL = -1;
    public final static int WELL_TYPE_CALIBRATION_BUFFER = 2;
    
    public SpotWellData() {
    
    }
    
    public SpotWellData(Point wellCenter, List<SpotWellPixel> wellPixels, int column, int row, int wellType) {
        this.wellPixels = wellPixels;
        this.column = column;
        this.row = row;
        this.wellType = wellType;
        this.wellCenter = wellCenter;
        calculate_averages();
    }
    
    public SpotWellData(Point wellCenter, SpotWellPixel pixel, int column, int row, int wellType) {
        wellPixels = new ArrayList<>(1);
        wellPixels.add(pixel);
        this.column = column;
        this.row = row;
        this.wellType = wellType;
        this.wellCenter = wellCenter;
        calculate_averages();
    }
    
    // Leaves column and row at -1 and wellType at 0.
    public SpotWellData(List<SpotWellPixel> wellPixels) {
        this.wellPixels = wellPixels;
        calculate_averages();
    }
    
    private void calculate_averages() {
        
        // With no pixels every average keeps its current value, which is why recomputing is
        // harmless on rows loaded from the database.
        if (wellPixels.size() < 1) {
            return;
        }
        
        double[] r = new double[wellPixels.size()];
        double[] g = new double[wellPixels.size()];
        double[] b = new double[wellPixels.size()];
        double[] h = new double[wellPixels.size()];
        double[] s = new double[wellPixels.size()];
        double[] v = new double[wellPixels.size()];
        
        int index = 0;
        for (SpotWellPixel p : wellPixels) {
            r[index] = p.r;
            g[index] = p.g;
            b[index] = p.b;
            h[index] = p.h;
            s[index] = p.s;
            v[index] = p.v;
            index++;
        }
        
        // Hue is an angle, so each hue is first taken within 180 degrees of the hues' circular
        // mean: hues 358 and 4 then have the median 1, not 181.
        double sin = 0;
        double cos = 0;
        for (double hue : h) {
            sin += Math.sin(Math.toRadians(hue));
            cos += Math.cos(Math.toRadians(hue));
        }
        // atan2 gives the circular mean in -180 to 180 degrees; for hues 358 and 4 the summed
        // vectors point at 1 degree.
        double mean = Math.toDegrees(Math.atan2(sin, cos));
        for (int i = 0; i < h.length; i++) {
            // Java's % keeps the sign, so adding 540 keeps the inner value positive before the
            // second modulo; for mean 1 and hue 358 this gives (357 + 540) % 360 - 180 = -3, which
            // places the hue at -2.
            h[i] = mean + ((h[i] - mean) % 360 + 540) % 360 - 180;
        }

        // Each channel is sorted separately because median reads middle positions, so the medians
        // may come from different pixels.
        Arrays.sort(r);
        Arrays.sort(g);
        Arrays.sort(b);
        Arrays.sort(h);
        Arrays.sort(s);
        Arrays.sort(v);
        
        avg_r = (int) median(r);
        avg_g = (int) median(g);
        avg_b = (int) median(b);
        // Unwrapped hues can fall below 0 or above 360; adding 360 and taking the remainder brings
        // the median back into 0 to 360, so a median of -2 becomes 358.
        avg_h = (float) ((median(h) + 360) % 360);
        
        avg_s = (float) median(s);
        avg_v = (float) median(v);
        
        float[] c = new float[3];
        c[0] = avg_h;
        c[1] = 0.8f;
        c[2] = 0.8f;
        
        int rgb = Color.HSVToColor(c);
        avg_r_n = Color.red(rgb);
        avg_g_n = Color.green(rgb);
        avg_b_n = Color.blue(rgb);
        
        // Integer medians are scaled to 0 to 1 before linearisation; a median of 255 gives 1 and 0
        // gives 0, the two values the spectra methods treat as special.
        float r_srgb = ((float) avg_r / 255f);
        float g_srgb = ((float) avg_g / 255f);
        float b_srgb = ((float) avg_b / 255f);
        
        //gamma correction based limits
        if (r_srgb < 0.04045) {
            // Below the 0.04045 threshold the sRGB transfer function is its linear segment; above
            // it the power curve applies.
            avg_sr = r_srgb / 12.92f;
        } else {
            avg_sr = (float) Math.pow((r_srgb + 0.055f) / 1.055f, 2.4);
        }
        if (g_srgb < 0.04045) {
            avg_sg = g_srgb / 12.92f;
        } else {
            avg_sg = (float) Math.pow((g_srgb + 0.055) / 1.055, 2.4);
        }
        if (b_srgb < 0.04045) {
            avg_sb = b_srgb / 12.92f;
        } else {
            avg_sb = (float) Math.pow((b_srgb + 0.055) / 1.055, 2.4);
        }
        
        // Counts every pixel passed in; the number of discarded pixels is kept apart through
        // setDiscardedPixels.
        if (wellPixels != null && wellPixels.size() > 0) {
            pixelCount = wellPixels.size();
        }
    }
    
    // Expects a sorted, non-empty array; for even lengths it averages the two middle entries, so
    // {1, 2, 3, 4} gives (2 + 3) / 2 = 2.5.
    public static double median(double[] array) {
        // As expected in case of one item
        if (array.length == 1) {
            return array[0];
        }
        
        int mid = array.length / 2;
        // If odd size of array
        if (array.length % 2 == 1) {
            return array[mid];
        }
        
        // If even size of array
        double sumOfMiddleElements = array[mid - 1] + array[mid];
        return sumOfMiddleElements / 2;
    }
    
    public int getPixelSampleSize() {
        return pixelCount;
    }
    
    public int getWavelength() {
        // A linear map from hue to nanometres: hue 0 gives 650, and hue 270 gives 650 - 250 = 400;
        // the cast truncates.
        return (int) (650.0f - (avg_h * 0.9259259f));
    }
    
    public void setDiscardedPixels(int discardedPixelCount) {
        this.discardedPixelCount = discardedPixelCount;
    }
    
    //get ILLSS based modeled spectra from linear rgb
    public double[] getSpectraILLS() {
        // A black well, with all linear channels at 0, yields a flat 0.0001 spectrum, and a white
        // one, with all at 1, yields a flat 1, without calling SpectralGenerator.
        double[] interpolated_spectra = new double[36];
        if (avg_sr == 0 && avg_sg == 0 && avg_sb == 0) {
            for (int i = 0; i < interpolated_spectra.length; i++) {
                interpolated_spectra[i] = 0.0001;
            }
            return interpolated_spectra;
        } else if (avg_sr == 1 && avg_sg == 1 && avg_sb == 1) {
            for (int i = 0; i < interpolated_spectra.length; i++) {
                interpolated_spectra[i] = 1;
            }
            return interpolated_spectra;
        } else {
            double[][] rgb = {{avg_sr, avg_sg, avg_sb}};
            // The 1x3 row of linear values is transposed into a 3x1 column for ILLSS, and the
            // first column of its result is returned.
            interpolated_spectra = SpectralGenerator.ILLSS(new Matrix(rgb).transpose()).col(0);
        }
        return interpolated_spectra;
    }
    
    //get LHTSS based modeled spectra
    public double[] getSpectraLHTTS() {
        // Recomputes from wellPixels first; on a well read from the database that list is empty,
        // so the stored averages are used unchanged.
        calculate_averages();
        double[] interpolated_spectra = new double[36];
        if (avg_sr == 0 && avg_sg == 0 && avg_sb == 0) {
            
            for (int i = 0; i < interpolated_spectra.length; i++) {
                interpolated_spectra[i] = 0.0001;
            }
            return interpolated_spectra;
        } else if (avg_sr == 1 && avg_sg == 1 && avg_sb == 1) {
            
            for (int i = 0; i < interpolated_spectra.length; i++) {
                interpolated_spectra[i] = 1;
            }
            return interpolated_spectra;
        } else {
            // Unlike getSpectraILLS, this passes LHTSS the 0 to 255 medians, while the black and
            // white checks above still test the linearised values.
            double[] rgb = {avg_r, avg_g, avg_b};
            interpolated_spectra = SpectralGenerator.LHTSS(rgb);
            return interpolated_spectra;
        }
    }
    
    //get LHTSS based modeled spectra from normalised rgb
    public double[] getNormalisedSpectraLHTTS() {
        double[] interpolated_spectra = new double[36];
        if (avg_sr == 0 && avg_sg == 0 && avg_sb == 0) {
            for (int i = 0; i < interpolated_spectra.length; i++) {
                interpolated_spectra[i] = 0.0001;
            }
            return interpolated_spectra;
        } else if (avg_sr == 1 && avg_sg == 1 && avg_sb == 1) {
            for (int i = 0; i < interpolated_spectra.length; i++) {
                interpolated_spectra[i] = 1;
            }
            return interpolated_spectra;
        } else {
            // Feeds LHTSS the fixed-saturation colour from the median hue, so apart from the black
            // and white cases, wells with equal hue give the same spectrum whatever their
            // brightness.
            double[] rgb = {avg_r_n, avg_g_n, avg_b_n};
            interpolated_spectra = SpectralGenerator.LHTSS(rgb);
            return interpolated_spectra;
        }
    }
}
