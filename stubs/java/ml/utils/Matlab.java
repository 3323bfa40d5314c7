/* Stand-in for LAML (not served by the registries reached here): only the members the app calls, solving through Apache commons-math3. */
package ml.utils;

import la.matrix.DenseMatrix;
import la.matrix.Matrix;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.QRDecomposition;
import org.apache.commons.math3.linear.RealMatrix;

public class Matlab {
    /**
     * X = A \ B as MATLAB solves it: LU with partial pivoting for a square A, least squares
     * through QR otherwise.
     */
    public static Matrix mldivide(Matrix A, Matrix B) {
        RealMatrix a = new Array2DRowRealMatrix(A.getData(), false);
        RealMatrix b = new Array2DRowRealMatrix(B.getData(), false);
        RealMatrix x = a.isSquare()
                ? new LUDecomposition(a).getSolver().solve(b)
                : new QRDecomposition(a).getSolver().solve(b);
        return new DenseMatrix(x.getData());
    }
}
