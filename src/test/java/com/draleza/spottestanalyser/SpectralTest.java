package com.draleza.spottestanalyser;

import static org.junit.Assert.assertEquals;

import com.draleza.spottestanalyser.utilities.Matrix;
import com.draleza.spottestanalyser.utilities.SpectralGenerator;

import org.junit.Test;

public class SpectralTest {
    @Test
    public void reflectanceReproducesTheLinearisedRgb() {
        double[] reflectance = SpectralGenerator.LHTSS(new double[]{176, 128, 40});
        double[][] column = new double[36][1];
        for (int i = 0; i < 36; i++) {
            column[i][0] = reflectance[i];
        }
        Matrix rgb = SpectralGenerator.T_LHTTS.mult(new Matrix(column));
        assertEquals(Math.pow((176 / 255.0 + 0.055) / 1.055, 2.4), rgb.get(0, 0), 1e-6);
        assertEquals(Math.pow((128 / 255.0 + 0.055) / 1.055, 2.4), rgb.get(1, 0), 1e-6);
        assertEquals(Math.pow((40 / 255.0 + 0.055) / 1.055, 2.4), rgb.get(2, 0), 1e-6);
    }
}
