package com.draleza.spottestanalyser.utilities;

import java.lang.reflect.Array;
import java.util.Arrays;

import la.matrix.DenseMatrix;

import ml.utils.Matlab;

/**
 * A row-major double matrix. A null values array marks an empty matrix, which still keeps its rows
 * and cols counts.
 */
public class Matrix {
    public interface BooleanExpression {
        public boolean isTrue(double value);
    }

    public interface TransformExpression {
        public double transform(double value);
    }

    public double[][] values = null;
    public int rows;
    public int cols;

    private Matrix() {
    }


    public Matrix(double[][] values, int rows, int cols) {
        this.values = values;
        this.rows = rows;
        this.cols = cols;
    }

    public Matrix(double[][] values) {
        // Takes the column count from the first row, so a matrix with no rows throws here. The
        // array is not copied.
        this(values, values.length, values[0].length);
    }

    public static Matrix empty(int rows, int cols) {
        // An empty matrix has dimensions but no storage, so set ignores writes, and get, row and
        // col throw.
        return new Matrix(null, rows, cols);
    }

    /**
     * Returns a new rows x cols matrix with all elements set to the given value
     * @param rows number of rows in the final matrix
     * @param cols number of columns in the final matrix
     * @param value value to set each element to
     * @return a matrix with all elements set to the given value
     */
    public static Matrix init(int rows, int cols, double value) {
        // A zero dimension gives an empty matrix rather than a zero-size array.
        if (rows == 0 || cols == 0) {
            return empty(rows,cols);
        }
        double[][] data = new double[rows][cols];
        for (int i = 0; i < rows; i++) {
            Arrays.fill(data[i], value);
        }

        return new Matrix(data);
    }

    public static Matrix diag(double[] values) {
        return diag(values, null);
    }

    /**
     * Creates a diagonal matrix from the given values, with any attached expression applied
     * @param values values for the diagonal
     * @param expression expression to apply to the values for the diagonal
     * @return matrix with provided values (or transformed values) along the diagonal
     */
    public static Matrix diag(double[] values, TransformExpression expression) {
        // An empty values array gives an empty 0x0 matrix, and set then does nothing.
        Matrix diag = Matrix.init(values.length, values.length, 0);
        for(int i = 0; i < values.length; i++) {
            diag.set(i, i, (expression != null) ? expression.transform(values[i]) : values[i]);
        }

        return diag;
    }

    /**
     * Creates a tri-diagonal matrix with the given values
     * @param size length of matrix
     * @param above value above diagonal
     * @param on value on diagonal
     * @param below value below diagonal
     * @return size x size matrix containing the given values and zero elsewhere
     */
    public static Matrix triDiag(int size, double above, double on, double below) {
        Matrix triDiag = Matrix.init(size,size,0);
        for (int i = 0; i < size; i++) {
            triDiag.set(i,i,on);
            // set takes row then column, so "above" goes in row i-1 and "below" in row i+1 of
            // column i. For size 3, above is placed at (0,1) and (1,2).
            if (i-1 >= 0) { triDiag.set(i-1, i, above); }
            if (i+1 < size) { triDiag.set(i+1, i, below); }
        }
        return triDiag;
    }

    public boolean isEmpty() {
        return values == null;
    }

    private boolean hasSameDimensions(Matrix otherMatrix) {
        return this.rows() == otherMatrix.rows() &&
                this.cols() == otherMatrix.cols();
    }


    private double[][] copy(TransformExpression expr) {
        // Deep copy: each row is cloned, so changes to the result never reach this matrix. An
        // empty matrix throws here.
        double[][] newValues = values.clone();

        for (int i = 0; i < values.length; i++) {
            newValues[i] = values[i].clone();
            if (expr != null) {
                for (int j = 0; j < newValues[i].length; j++) {
                    newValues[i][j] = expr.transform(newValues[i][j]);
                }
            }
        }
        return newValues;
    }

    private double dot(double[] v1, double[] v2) {
        double value = 0;
        // Goes by v1's length, so v2 must be at least as long.
        for (int i = 0; i < v1.length; i++) {
            value += v1[i] * v2[i];
        }
        return value;
    }

    /**
     * Creates a new matrix of this matrix with an expression applied
     * @param expr expression to apply to each element in the matrix
     * @return an expression with the expression based on element values applied
     */
    public Matrix transform(TransformExpression expr) {
        return new Matrix(copy(expr));
    }

    /**
     * @return an absolute value version of this matrix
     */
    public Matrix abs() {
        return transform(new TransformExpression() {
            @Override
            public double transform(double value) {
                return Math.abs(value);
            }
        });
    }

    /**
     * @param row index of row to retrieve
     * @return a row of the matrix, assumes you aren't editing the row
     */
    public double[] row(int row) {
        // Returns the row array itself, not a copy, so writing to it changes the matrix.
        return values[row];
    }

    /**
     * Generates a column of values from this matrix
     * @param col index of column
     * @return column values of column specified
     */
    public double[] col(int col) {
        double[] nCol = new double[this.rows()];
        for (int i = 0; i < nCol.length; i++) {
            nCol[i] = values[i][col];
        }
        return nCol;
    }

    /**
     * Multiplies this matrix by another matrix. i.e. A*B
     * Where B is argument and A is this matrix.
     * @param mat matrix to multiply against
     * @return this matrix by other matrix.
     */
    public Matrix mult(Matrix mat) {
        // The inner dimensions must agree, also when either side is empty.
        if (this.cols() != mat.rows()) {
            throw new IllegalArgumentException("Matrices are not compatible");
        } else if (mat.isEmpty() || this.isEmpty()) {
            // If either side is empty the product is all zeros with shape this.rows by mat.cols.
            return Matrix.init(this.rows, mat.cols(), 0);
        }


        double[][] solution = new double[this.rows()][mat.cols()];
        for (int i = 0; i < solution.length; i++) {
            for (int j = 0; j < solution[0].length; j++) {
                // mat.col(j) builds a new column array for every (i, j) pair.
                solution[i][j] = dot(this.values[i], mat.col(j));
            }
        }
        return new Matrix(solution);
    }

    /**
     * Parson notation addition operator.
     * @param otherMatrix matrix to add to current matrix
     * @return new matrix of two matrices added together
     */
    public Matrix add(Matrix otherMatrix) {
        if (otherMatrix.isEmpty()) {
            // Returns this object itself, not a copy.
            return this;
        } else if (this.hasSameDimensions(otherMatrix)) {
            double[][] newValues = new double[this.rows()][this.cols()];
            for (int i = 0; i < newValues.length; i++) {
                for (int j = 0; j < newValues[0].length; j++) {
                    newValues[i][j] = this.values[i][j] + otherMatrix.get(i, j);
                }
            }
            return new Matrix(newValues);
        } else {
            throw new IllegalArgumentException("Matrices are not compatible");
        }
    }

    /**
     * Transposes the matrix.
     * @return transpose of matrix
     */
    public Matrix transpose() {
        if (this.isEmpty()) {
            // Keeps the swapped dimensions even when there is no storage.
            return Matrix.empty(this.cols, this.rows);
        }
        double[][] nValues = new double[this.cols()][this.rows()];
        for (int i = 0; i < this.rows(); i++) {
            for (int j = 0; j < this.cols(); j++) {
                nValues[j][i] = this.values[i][j];
            }
        }
        return new Matrix(nValues);
    }

    /**
     * Get values of the matrix.  Probably should make this immutable.
     * @return double values of matrix.
     */
    public double[][] getValues() {
        // Returns the backing array itself, not a copy.
        return this.values;
    }

    /**
     * Concatenate otherMatrix to this matrix vertically (add new rows)
     * @param otherMatrix matrix to add
     * @return vertical concacenation of the two matrices
     */
    public Matrix vConcat(Matrix otherMatrix) {
        if (otherMatrix.isEmpty()) {
            // Returns this when the other matrix is empty. When this matrix is empty and the other
            // is not, this.values is null and the copy loop throws.
            return this;
        } else if (this.cols() != otherMatrix.cols()) {
            throw new IllegalArgumentException("Matrices do not have same column count");
        }

        int thisRows = this.rows();
        int thisCols = this.cols();

        int oRows = otherMatrix.rows();
        double[][] nMat = new double[thisRows + oRows][thisCols];
        double[][] otherMat = otherMatrix.getValues();
        for (int i = 0; i < thisRows; i++) {
            nMat[i] = this.values[i].clone();
        }

        for (int i = thisRows; i < thisRows + oRows; i++) {
            nMat[i] = otherMat[i-thisRows].clone();
        }

        return new Matrix(nMat);
    }

    /**
     * Concatenate matrices horizontally
     * @param otherMatrix matrix to concatenate
     * @return this matrix + otherMatrix, on the horizontal
     */
    public Matrix hConcat(Matrix otherMatrix) {
        if (otherMatrix.isEmpty()) {
            return this;
        } else if (this.rows() != otherMatrix.rows()) {
            throw new IllegalArgumentException("Matrices do not have same row count");
        }

        double[][] newMat = new double[this.rows()][this.cols() + otherMatrix.cols()];
        double[][] otherValues = otherMatrix.getValues();
        for (int i = 0; i < this.rows(); i++) {
            // An empty matrix has no rows to copy; its columns stay zero.
            if (!this.isEmpty()) {
                System.arraycopy(this.values[i], 0, newMat[i], 0, this.cols());
            }
            System.arraycopy(otherValues[i], 0, newMat[i], this.cols(), otherValues[i].length);
        }

        return new Matrix(newMat);
    }

    /**
     * Returns true if any value in the matrix is true.  Assumes only 1.0's are true.
     * Used for binary matrices
     * @return
     */
    public boolean any() {
        return any(new BooleanExpression() {
            @Override
            public boolean isTrue(double value) {
                // Only exactly 1.0 counts as true, so 0.999 is false.
                return value == 1;
            }
        });
    }

    /**
     * If all values in the matrix are true.  Assumes only 1.0's are true, used for binary matrices.
     * @return
     */
    public boolean all() {
        return all(new BooleanExpression() {
            @Override
            public boolean isTrue(double value) {
                return value == 1;
            }
        });
    }

    /**
     * Sees if any element meets the given boolean expression
     * @param expr expression to apply to each element in matrix
     * @return true if any element meets the boolean expression, false otherwise
     */
    public boolean any(BooleanExpression expr) {
        for (int i = 0; i < this.rows(); i++) {
            for (int j = 0; j < this.cols(); j++) {
                if (expr.isTrue(this.values[i][j])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if all values in matrix are true for the given boolean expression
     * @param expr expression to apply to ecah element in the matrix
     * @return true if all elements meet the given boolean expression, false otherwise
     */
    public boolean all(BooleanExpression expr) {
        for (int i = 0; i < this.rows(); i++) {
            for (int j = 0; j < this.cols(); j++) {
                if (!expr.isTrue(this.values[i][j])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * sets the value of the matrix at the given coordinates
     * @param row
     * @param col
     * @param value
     */
    public void set(int row, int col, double value) {
        // Writes to an empty matrix are dropped without any error.
        if (isEmpty()) { return; }
        this.values[row][col] = value;
    }

    /**
     * Returns the value at the given coordinates
     * @param row
     * @param col
     * @return value in matrix
     */
    public double get(int row, int col) {
        return this.values[row][col];
    }


    /**
     * Returns number of rows in matrix
     * @return number of rows
     */
    public int rows() {
        return this.rows;
    }

    /**
     * Returns number of columns in matrix
     * @return number of cols
     */
    public int cols() {
        return this.cols;
    }

    /**
     * Find's the indices for each value that match the BoolExpr expected in the matrix.
     * Returned as flattened indices, i.e.
     *  0 1 2
     *  3 4 5
     *  6 7 8
     *
     *  0 3 6
     *  1 4 7
     *  2 5 8
     * @param expression expression that returns if it's a true value or not
     * @return indices with the flattened indices, i.e. flattened[i] = this[i,j]
     */
    public int[] find(BooleanExpression expression) {
        int rows = this.rows();
        int cols = this.cols();
        // Indices are column-major, as the comment above shows. In a 3x3 matrix, element (1,2)
        // gives 2*3+1 = 7. The result is cut down to the number of matches.
        int[] indices = new int[rows * cols];
        int idx = 0;
        for (int j = 0; j < cols; j++) {
            for (int i = 0; i < rows; i++) {
                if (expression.isTrue(this.values[i][j])) {
                    indices[idx] = (j * rows) + i;
                    idx++;
                }
            }
        }
        return Arrays.copyOfRange(indices,0,idx);
    }


    /**
     * Prints the contents of this matrix as a row x col matrix
     */
    public void output() {
        for (int i = 0; i < this.rows(); i++) {
            for (int j = 0; j < this.cols(); j++) {
                System.out.printf("%8.4f", this.values[i][j]);
            }
            System.out.println();
        }
    }

    /// MATRIX OPERATIONS

    /**
     * Wrapper used to solve Ax = B where A is this matrix and B is Y
     * @param Y matrices to solve against
     * @return X matrix result of this matrix organised with B
     */
    public Matrix mlDivide(Matrix Y) {
        // Solves through the la library's mldivide, which takes the place of MATLAB's A\B.
        la.matrix.Matrix A = new DenseMatrix(this.values);
        la.matrix.Matrix B = new DenseMatrix(Y.getValues());
        la.matrix.Matrix x = Matlab.mldivide(A, B);
        // The data is passed in as returned by getData, without a copy.
        return new Matrix(x.getData());
    }

    /**
     * Subtraction that follows Parson Notation
     * @param other matrix to subtract from this matrix
     * @return matrix of this matrix and the other
     */
    public Matrix minus(Matrix other) {
        if (other.isEmpty()) {
            // Returns this object itself, not a copy.
            return this;
        } else if (this.hasSameDimensions(other)) {
            double[][] newValues = new double[this.rows()][this.cols()];
            for (int i = 0; i < newValues.length; i++) {
                for (int j = 0; j < newValues[0].length; j++) {
                    newValues[i][j] = this.values[i][j] - other.get(i, j);
                }
            }
            return new Matrix(newValues);
        } else {
            throw new IllegalArgumentException("Matrices are not compatible");
        }
    }

    /**
     * returns a subMatrix of the current matrix with the given indices.
     * @param rowStart starting row index
     * @param colStart start column index
     * @param rowEnd end row index (inclusive)
     * @param colEnd end col index (inclusive)
     * @return matrix of matrix from given indices
     */
    public Matrix subMatrix(int rowStart, int colStart, int rowEnd, int colEnd) {
        // The ends are inclusive, so rows 1..3 give rowLen 2 and 3 rows of output. Only the start
        // indices are checked, so an end past the bounds throws in arraycopy.
        int colLen = colEnd - colStart;
        int rowLen = rowEnd - rowStart;
        if(rowStart < 0 || rowStart >= this.values.length ) { return Matrix.empty(0,0); }
        if(colStart < 0 || colStart >= this.cols()) { return Matrix.empty(0,0); }

        double[][] subMat = new double[rowLen+1][colLen+1];
        for (int i = rowStart; i <= rowEnd; i++) {
            System.arraycopy(this.values[i], colStart, subMat[i-rowStart], 0, colLen + 1);
        }
        return new Matrix(subMat);
    }


    /**
     * Returns matrix which is a new matrix that elements in A (this matrix) multiplied by the
     * element in B (the matrix passed in)
     * i.e. a(i,j) * b(i,j)
     * Matrices must be of same dimensions
     * @param B matrix to multiply against
     * @return new matrix which is element wise multiplication of A by B
     */
    public Matrix elemMult(Matrix B) {
        // Throws when either dimension differs.
        if (this.rows != B.rows() || this.cols != B.cols()) {
            throw new IllegalArgumentException("Matrices are not compatible");
        }

        double[][] newVals = new double[this.rows][this.cols];
        for (int i = 0; i < this.rows; i++) {
            for (int j = 0; j < this.cols; j++) {
                newVals[i][j] = this.get(i,j) * B.get(i,j);
            }
        }
        return new Matrix(newVals);
    }



}
