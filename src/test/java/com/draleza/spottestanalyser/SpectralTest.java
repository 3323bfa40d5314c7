/*
 * Plain JUnit checks of the spectral helpers and the Matrix class. LHTSS turns an sRGB triple into
 * 36 reflectance bands, and T_LHTTS maps those bands back to linear RGB. ILLSS solves for bands
 * that reproduce an RGB column through T, with each band at most 1. Matrix operations reject
 * shapes that do not match.
 */
package com.draleza.spottestanalyser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.draleza.spottestanalyser.utilities.Matrix;
import com.draleza.spottestanalyser.utilities.SpectralGenerator;

import org.junit.Test;

public class SpectralTest {
    @Test
    public void reflectanceReproducesTheLinearisedRgb() {
        // Each of 176, 128 and 40 divided by 255 is above 0.04045, so the expected value is the
        // power branch of sRGB decoding: ((c / 255 + 0.055) / 1.055) ^ 2.4.
        double[] reflectance = SpectralGenerator.LHTSS(new double[]{176, 128, 40});
        // The 36 bands are packed into a 36 x 1 column so that the 3 x 36 matrix can multiply
        // them.
        double[][] column = new double[36][1];
        for (int i = 0; i < 36; i++) {
            column[i][0] = reflectance[i];
        }
        Matrix rgb = SpectralGenerator.T_LHTTS.mult(new Matrix(column));
        assertEquals(Math.pow((176 / 255.0 + 0.055) / 1.055, 2.4), rgb.get(0, 0), 1e-6);
        assertEquals(Math.pow((128 / 255.0 + 0.055) / 1.055, 2.4), rgb.get(1, 0), 1e-6);
        assertEquals(Math.pow((40 / 255.0 + 0.055) / 1.055, 2.4), rgb.get(2, 0), 1e-6);
    }

    /**
     * The timeout is 120 seconds, so a solve that fails to stop fails the test rather than
     * hanging.
     */
    @Test(timeout = 120000)
    public void illssFixesBandsAtOneAndEndsWhenNoStepConverges() {
        // Channels such as 12 are large enough that unbounded bands would exceed 1, so the solver
        // has to fix bands at 1 and still match T * reflectance to within 1e-6.
        Matrix rgb = new Matrix(new double[][]{{12}, {3}, {1}});
        Matrix reflectance = SpectralGenerator.ILLSS(rgb);
        Matrix back = SpectralGenerator.T.mult(reflectance);
        for (int i = 0; i < 3; i++) {
            assertEquals(rgb.get(i, 0), back.get(i, 0), 1e-6);
        }
        for (double band : reflectance.col(0)) {
            assertTrue(band <= 1 + 1e-6);
        }
        // No reflectance gives a channel of zero, so no inner solve converges.
        assertEquals(36, SpectralGenerator.ILLSS(new Matrix(new double[][]{{0.5}, {0}, {0}})).rows());
    }

    @Test
    public void matrixShapesMustAgree() {
        Matrix a = Matrix.init(2, 3, 1);
        // A 2 x 3 matrix can multiply only one with 3 rows, and elemMult needs identical shapes,
        // so both calls throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> a.mult(Matrix.init(2, 2, 1)));
        assertThrows(IllegalArgumentException.class, () -> a.elemMult(Matrix.init(3, 3, 1)));
        // Joining a 2 x 0 matrix on the left adds no columns, so the result equals a: 3 columns,
        // with 1 at (1, 2).
        Matrix joined = Matrix.init(2, 0, 0).hConcat(a);
        assertEquals(3, joined.cols());
        assertEquals(1, joined.get(1, 2), 0);
    }
}
