/* Stand-in for LAML (not served by the registries reached here): only the members the app calls, solving through Apache commons-math3. */
package la.matrix;

public interface Matrix {
    double[][] getData();
}
