/* Stand-in for LAML (not served by the registries reached here): only the members the app calls, solving through Apache commons-math3. */
package la.matrix;

public class DenseMatrix implements Matrix {
    private final double[][] data;

    public DenseMatrix(double[][] data) {
        this.data = data;
    }

    public double[][] getData() {
        return data;
    }
}
