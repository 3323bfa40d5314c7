/*
 * Estimates a 36-band reflectance curve whose product with a 3-row matrix reproduces a given
 * three-channel colour. Each estimate is built by repeated steps, and each step uses mlDivide on a
 * bordered system made from a smoothness term and the colour constraint. ILLSS works on log
 * reflectance with T and adds outer rounds that pin bands which reach 1. LHTSS first linearises an
 * sRGB triple and uses a tanh mapping with T_LHTTS, so every band stays between 0 and 1. Both
 * build the same 36x36 delta matrix, and no state is kept between calls.
 */
package com.draleza.spottestanalyser.utilities;

import com.draleza.spottestanalyser.utilities.Matrix.BooleanExpression;
import com.draleza.spottestanalyser.utilities.Matrix.TransformExpression;

import java.util.Arrays;

public class SpectralGenerator {
    /**
     * Has three rows and 36 columns, so T.mult of a 36x1 curve gives the three values that ILLSS
     * compares with rgb.
     */
    public static final Matrix T = new Matrix(new double[][]{
            {0.021592459, 0.020293111, 0.021807906, 0.023803297, 0.025208132, 0.025414957, 0.024621282, 0.020973705, 0.015752802, 0.01116804, 0.008578277, 0.006581877, 0.005171723, 0.004545205, 0.00414512, 0.004343112, 0.005238155, 0.007251939, 0.012543656, 0.028067132, 0.091342277, 0.484081092, 0.870378324, 0.939513128, 0.960926994, 0.968623763, 0.971263883, 0.972285819, 0.971898742, 0.972691859, 0.971734812, 0.97234454, 0.97150339, 0.970857997, 0.970553866, 0.969671404},
            {0.010542406, 0.010878976, 0.011063512, 0.010736566, 0.011681813, 0.012434719, 0.014986907, 0.020100392, 0.030356263, 0.063388962, 0.173423837, 0.568321142, 0.827791998, 0.916560468, 0.952002841, 0.964096452, 0.970590861, 0.972502542, 0.969148203, 0.955344651, 0.892637233, 0.5003641, 0.116236717, 0.047951391, 0.027873526, 0.020057963, 0.017382174, 0.015429109, 0.01543808, 0.014546826, 0.015197773, 0.014285896, 0.015069123, 0.015506263, 0.015545797, 0.016302839},
            {0.967865135, 0.968827912, 0.967128582, 0.965460137, 0.963110055, 0.962150324, 0.960391811, 0.958925903, 0.953890935, 0.925442998, 0.817997886, 0.42509696, 0.167036273, 0.078894327, 0.043852038, 0.031560435, 0.024170984, 0.020245519, 0.01830814, 0.016588218, 0.01602049, 0.015554808, 0.013384959, 0.012535491, 0.011199484, 0.011318274, 0.011353953, 0.012285073, 0.012663188, 0.012761325, 0.013067426, 0.013369566, 0.013427487, 0.01363574, 0.013893597, 0.014025757}
    });

    /**
     * Has the same 3x36 shape as T but is used only by LHTSS, where it is compared against linear
     * RGB rather than raw input.
     */
    public static final Matrix T_LHTTS = new Matrix(new double[][]{
            {5.47813e-05, 0.000184722, 0.000935514, 0.003096265, 0.009507714, 0.017351596, 0.022073595, 0.016353161, 0.002002407, -0.016177731, -0.033929391, -0.046158952, -0.06381706, -0.083911194, -0.091832385, -0.08258148, -0.052950086, -0.012727224, 0.037413037, 0.091701812, 0.147964686, 0.181542886, 0.210684154, 0.210058081, 0.181312094, 0.132064724, 0.093723787, 0.057159281, 0.033469657, 0.018235464, 0.009298756, 0.004023687, 0.002068643, 0.00109484, 0.000454231, 0.000255925},
            {-4.65552e-05, -0.000157894, -0.000806935, -0.002707449, -0.008477628, -0.016058258, -0.02200529, -0.020027434, -0.011137726, 0.003784809, 0.022138944, 0.038965605, 0.063361718, 0.095981626, 0.126280277, 0.148575844, 0.149044804, 0.14239936, 0.122084916, 0.09544734, 0.067421931, 0.035691251, 0.01313278, -0.002384996, -0.009409573, -0.009888983, -0.008379513, -0.005606153, -0.003444663, -0.001921041, -0.000995333, -0.000435322, -0.000224537, -0.000118838, -4.93038e-05, -2.77789e-05},
            {0.00032594, 0.001107914, 0.005677477, 0.01918448, 0.060978641, 0.121348231, 0.184875618, 0.208804428, 0.197318551, 0.147233899, 0.091819086, 0.046485543, 0.022982618, 0.00665036, -0.005816014, -0.012450334, -0.015524259, -0.016712927, -0.01570093, -0.013647887, -0.011317812, -0.008077223, -0.005863171, -0.003943485, -0.002490472, -0.001440876, -0.000852895, -0.000458929, -0.000248389, -0.000129773, -6.41985e-05, -2.71982e-05, -1.38913e-05, -7.35203e-06, -3.05024e-06, -1.71858e-06}
    });

    /*****************************************************************
     * Iteratively estimates a 36-band reflectance curve (36x1) from an RGB column vector
     *****************************************************************/
    public static Matrix ILLSS(Matrix rgb) {
        // Threshold applied to every entry of both the step lo and the residual offSet before the
        // inner loop accepts l.
        double tol = 1.0e-8;
        Matrix rx = Matrix.init(36, 1, 0.0);
        // Smoothness matrix with 4 on the diagonal and -2 beside it; the two corners are lowered
        // to 2, so every row sums to zero. delta.mult(l) is then zero for a flat l, so only uneven
        // curves are penalised.
        Matrix delta = Matrix.triDiag(36, -2, 4, -2);
        delta.set(0, 0, 2);
        delta.set(delta.rows() - 1, delta.cols() - 1, 2);
        // Maps a value to 1 when it is above 1 and to 0 otherwise, so any() on the result asks
        // whether some band exceeds 1.
        TransformExpression getPositive = new TransformExpression() {
            @Override
            public double transform(double value) {
                return value > 1 ? 1 : 0;
            }
        };
        // Marks exact zeros with 1, so all() on the result is true only while rx is still the
        // all-zero starting vector.
        TransformExpression getZero = new TransformExpression() {
            @Override
            public double transform(double value) {
                return value == 0 ? 1 : 0;
            }
        };

        int i = 0;
        // The loop repeats while some band is above 1 or rx is still all zero, as it is on entry,
        // for at most 11 rounds.
        while ((rx.transform(getPositive).any() || rx.transform(getZero).all()) && i <= 10) {
            // B uses >= while getPositive uses >, so a band at exactly 1 is pinned but does not by
            // itself force another round.
            int[] B = rx.find(new BooleanExpression() {
                @Override
                public boolean isTrue(double value) {
                    return value >= 1;
                }
            });
            int nB = B.length;
            // H has one row per band already at or above 1, which fixes that band. On the first
            // pass B is empty (nB = 0) and H has no rows.
            Matrix H = Matrix.init(nB, 36, 0.0);
            for (int k = 0; k < nB; ++k) {
                H.set(k, B[k], 1);
            }
            // Each round restarts from l = 0, where every band is exp(0) = 1, with zero
            // multipliers v for the three colour rows and u for the pinned bands.
            Matrix l = Matrix.init(36, 1, 0.0);
            Matrix v = Matrix.init(3, 1, 0.0);
            Matrix u = Matrix.init(nB, 1, 0.0);

            int j;
            // Allows up to 51 steps (j = 0..50). l holds log reflectance, so rx2 = exp(l) is
            // always positive.
            for (j = 0; j <= 50; ++j) {
                // Update rx
                Matrix rx2 = l.transform(new TransformExpression() {
                    @Override
                    public double transform(double value) {
                        return Math.exp(value);
                    }
                });

                // t1 is 36x1: each band's rx2 times minus its row of T transposed times v, which
                // is the colour-constraint part of the gradient.
                Matrix t1 = Matrix.diag(rx2.col(0), new TransformExpression() {
                    @Override
                    public double transform(double value) {
                        return -value;
                    }
                })
                        .mult(T.transpose())
                        .mult(v);
                // Minus non-log rx absolute
                Matrix t2 = T
                        .transform(new TransformExpression() {
                            // Negating T makes t2 = rgb - T·rx2, the colour mismatch, which is
                            // zero when the curve reproduces rgb exactly.
                            @Override
                            public double transform(double value) {
                                return -value;
                            }
                        })
                        .mult(rx2);
                // Plus rgb
                t2 = t2.add(rgb);

                // Minus non-log rx absolute multiplied by diag(rx)
                Matrix t3 = T
                        .transform(new TransformExpression() {
                            // t3 = -T·diag(rx2), a 3x36 block, is the derivative of t2 with
                            // respect to l, because exp(l) is its own derivative.
                            @Override
                            public double transform(double value) {
                                return -value;
                            }
                        })
                        .mult(Matrix.diag(rx2.col(0)));

                // offSet stacks 36 gradient rows, 3 mismatch rows and nB rows of H·l, giving 39 +
                // nB rows. H·l is zero only when each pinned band has l = 0, which is reflectance
                // exactly 1.
                Matrix offSet = delta.mult(l)
                        .add(t1)
                        .add(H.transpose().mult(u))
                        .vConcat(t2)
                        .vConcat(H.mult(l));
                // J is (39 + nB)-square: delta + diag(t1) bordered by t3 and H, with a zero block
                // in the corner. With nB = 0 it is 39x39.
                Matrix J = delta.add(Matrix.diag(t1.col(0)))
                        .hConcat(t3.transpose().hConcat(H.transpose()))
                        .vConcat(t3.vConcat(H).hConcat(Matrix.init(3 + nB, 3 + nB, 0.0)));
                // The step lo comes from J.mlDivide of -offSet. Its rows split as 0..35 for l,
                // 36..38 for v and 39 onward for u, and this split must match the order offSet was
                // stacked in.
                Matrix lo = J.mlDivide(offSet.transform(new TransformExpression() {
                    @Override
                    public double transform(double value) {
                        return -value;
                    }
                }));
                l = l.add(lo.subMatrix(0, 0, 35, 0));
                v = v.add(lo.subMatrix(36, 0, 38, 0));
                u = u.add(lo.subMatrix(39, 0, lo.rows() - 1, 0));

                // The step size alone is not enough; the residual tested below must also be small.
                boolean tLo = lo.abs().all(new BooleanExpression() {
                    @Override
                    public boolean isTrue(double value) {
                        return value < tol;
                    }
                });
                boolean tOffset = offSet.abs().all(new BooleanExpression() {
                    @Override
                    public boolean isTrue(double value) {
                        return value < tol;
                    }
                });

                if (tOffset && tLo) {
                    System.out.println("Inner loop solution found after " + j + " iterations");

                    // rx changes only on inner convergence. If all 51 steps fail, rx keeps the
                    // previous round's value and the next round rebuilds H from it.
                    rx = l.transform(new TransformExpression() {
                        @Override
                        public double transform(double value) {
                            return Math.exp(value);
                        }
                    });
                    break;
                }
            }
            // j exceeds 50 only when the for loop ran to its end without break.
            if (j > 50) {
                System.out.println("No inner loop solution found after 50 iterations");
            }
            ++i;
        }
        // i counts completed rounds and ends between 1 and 11.
        if (i < 10) {
            System.out.println("Outer loop solution found after " + i + " iterations");
        } else {
            System.out.println("No outer loop solution found after " + 10 + " iterations");
        }
        // Returned as a 36x1 Matrix, unlike LHTSS, which returns a double array.
        return rx;
    }

    /**
     * LHTSS uses sech(l)^2 / 2, the slope of (tanh(l) + 1) / 2.
     */
    public static double sech(double x) {
        return 1 / Math.cosh(x);
    }

    /*****************************************************************
     * Estimates a 36-band reflectance curve from an sRGB triple (0-255)
     *****************************************************************/
    public static double[] LHTSS(double[] myRgb) {
        // myRgb becomes a 1x3 row that is transposed below into a 3x1 column, and it should hold
        // three values from 0 to 255.
        Matrix rgb = new Matrix( new double[][] {
                myRgb
        });
        // The tanh mapping keeps reflectance strictly inside (0, 1), so black and white are
        // answered directly: black as 0.001 in every band and white as 1.
        if (rgb.all(new BooleanExpression() {
            @Override
            public boolean isTrue(double value) {
                return value == 0;
            }
        })) {
            double[] zero = new double[36];
            Arrays.fill(zero, 0.001);
            return zero;
        }
        if (rgb.all(new BooleanExpression() {
            @Override
            public boolean isTrue(double value) {
                return value == 255;
            }
        })) {
            double[] one = new double[36];
            Arrays.fill(one, 1);
            return one;
        }

        // v is the residual threshold, and v2 below holds the three colour multipliers.
        double v = 1e-8;
        int maxItr = 100;
        Matrix rx = Matrix.init(36, 1, 0.0);
        Matrix delta = Matrix.triDiag(36, -2, 4, -2);
        delta.set(0, 0, 2);
        delta.set(delta.rows() - 1, delta.cols() - 1, 2);
        Matrix rgb2 = rgb.transpose().transform(new TransformExpression() {
            @Override
            public double transform(double value) {
                return value / 255.0;
            }
        });
        // Convert sRGB to linear RGB
        Matrix rgb_rgb = Matrix.init(3,1,0.0);
        // For example, 128 gives 128 / 255 = 0.502, which is above 0.04045, so ((0.502 + 0.055) /
        // 1.055)^2.4 ≈ 0.216. Smaller values use the linear /12.92 branch.
        for (int i=0; i<3; ++i) {
            if (rgb2.get(i, 0) < 0.04045) {
                rgb_rgb.set(i, 0, rgb2.get(i, 0)/12.92);
            } else {
                rgb_rgb.set(i, 0, Math.pow((rgb2.get(i, 0) + 0.055) / (1 + 0.055), 2.4));
            }
        }
        Matrix l = Matrix.init(36, 1, 0.0);
        Matrix v2 = Matrix.init(3, 1, 0.0);
        Matrix A = T_LHTTS;
        Matrix AT = A.transpose();

        // Runs for i from 0 up to and including maxItr, taking one step per pass.
        for (int i = 0; i <= maxItr; ++i) {
            // rx2 is the slope of reflectance with respect to l. At the starting l = 0, every band
            // has reflectance 0.5 and rx2 = 0.5.
            Matrix rx2 = l.transform(new TransformExpression() {
                @Override
                public double transform(double value) {
                    return Math.pow(sech(value), 2) / 2;
                }
            });
            Matrix S = l.transform(new TransformExpression() {
                @Override
                public double transform(double value) {
                    return Math.tanh(value);
                }
            });
            // tanh stays within (-1, 1), so reflectance stays strictly between 0 and 1 for any l.
            Matrix reflectance = S.transform(new TransformExpression() {
                @Override
                public double transform(double value) {
                    return (value + 1) / 2;
                }
            });

            Matrix D = Matrix.diag(rx2.col(0));
            Matrix t3 = Matrix.diag(
                    rx2.transform(new TransformExpression() {
                        @Override
                        public double transform(double value) {
                            return -value;
                        }
                    })
                            .elemMult(S)
                            .col(0));
            // biasedRGB is the linear RGB the current curve gives, and the bottom rows of offSet
            // are zero once it equals rgb_rgb.
            Matrix biasedRGB = A.mult(reflectance);

            // offSet has 39 rows: 36 for smoothness plus constraint and 3 for colour mismatch.
            // There are no pinned bands here, unlike ILLSS.
            Matrix offSet = delta.mult(l)
                    .add(D.mult(AT).mult(v2))
                    .vConcat(biasedRGB.minus(rgb_rgb));

            // J is 39x39 with a 3x3 zero corner, and its block layout must follow the row order of
            // offSet.
            Matrix J= delta.add(Matrix.diag(t3.mult(AT).mult(v2).col(0)))
                    .hConcat(D.mult(AT))
                    .vConcat(A.mult(D).hConcat(Matrix.init(3,3,0.0)));

            Matrix lo = J.mlDivide(offSet.transform(new TransformExpression() {
                @Override
                public double transform(double value) {
                    return -value;
                }
            }));

            // Rows 0..35 of lo update l, and rows 36..38 update v2.
            l= l.add(lo.subMatrix(0, 0, 35,0));
            v2=v2.add(lo.subMatrix(36, 0, 38,0));

            // Only the residual is tested, and it is the residual computed before this pass's
            // update.
            boolean tOffset = offSet.abs().all(new BooleanExpression() {
                @Override
                public boolean isTrue(double value) {
                    return value < v;
                }
            });

            // Returns the updated l mapped back to reflectance as a 36-value array.
            if (tOffset)
                return l.transform(new TransformExpression() {
                    @Override
                    public double transform(double value) {
                        return (Math.tanh(value) + 1) / 2;
                    }
                }).col(0);
        }
        // Without convergence the method returns rx, which nothing here reassigns, so the caller
        // gets 36 zeros.
        System.out.println("No solution found in " + maxItr + " iterations");
        return rx.col(0);
    }
}
