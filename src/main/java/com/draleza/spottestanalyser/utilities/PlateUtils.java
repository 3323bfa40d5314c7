package com.draleza.spottestanalyser.utilities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Environment;
import android.text.format.DateFormat;

import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.db.models.SpotPlateCaptureWithData;
import com.draleza.spottestanalyser.db.models.SpotWellData;
import com.draleza.spottestanalyser.db.models.SpotWellPixel;
import com.draleza.spottestanalyser.db.models.SpotWellResult;

import java.io.File;
import java.util.Date;

public class PlateUtils {
    public static final String DATA_FILE_POSTFIX = "_PlateAnalysis.csv";
    public static final String EXPORT_FILE_POSTFIX = "_Export.zip";
    public static final String IMAGE_FILE_POSTFIX = "_PlateImage.jpg";

    /*****************************************************************
     * Utility method to provide the linear position for row (point.x) and col (point.y)
     * @param rows
     * @param cols
     * @param point
     *****************************************************************/
    public static int pointToPosition(int rows, int cols, Point point) {
        // Row-major layout: on a 4x6 plate, row 2 col 3 maps to 2*6+3 = 15. The rows argument is
        // never read, and no bounds check is made.
        int position = point.x * cols + point.y;

        return position;
    }
    /*****************************************************************
     * Utility method to provide row (point.x) and col (point.y) for linear position
     * @param rows
     * @param cols
     * @param position
     *****************************************************************/
    public static Point positionToPoint(int rows, int cols, int position) {
        // Inverse of pointToPosition: position 15 with 6 columns gives row 2, col 3. Dividing by
        // zero columns throws ArithmeticException.
        int row = position / cols;
        int col = position % cols;
        Point point = new Point(row, col);

        return point;
    }

    /*****************************************************************
     * Method to provide the SpotWellData matching the positive control settings for the given result,
     * taking into account the row and column.
     * @param result
     * @param row
     * @param col
     *****************************************************************/
    public static SpotWellData positiveControlForSample(SpotPlateCaptureWithData result, int row, int col) {
        SpotWellData positiveControl = null;

        // A single well reference uses that well, a column takes this sample's row with the
        // control column, a row takes the control row with this sample's column, and a color
        // builds a synthetic well from the stored color. Any other value returns null.
        switch (result.spotPlateCapture.positiveRefType) {
            case SpotWellResult.REF_TYPE_CONTROL_WELLS:
                int position = pointToPosition(result.spotPlateCapture.rows, result.spotPlateCapture.cols, new Point(result.spotPlateCapture.posRow, result.spotPlateCapture.posCol));
                // spotWellDatas must be ordered row-major with rows*cols entries. Otherwise the
                // index points at the wrong well or throws.
                positiveControl = result.spotWellDatas.get(position);
                break;

            case SpotWellResult.REF_TYPE_CONTROL_COLS:
                int positionForColumn = pointToPosition(result.spotPlateCapture.rows, result.spotPlateCapture.cols, new Point(row, result.spotPlateCapture.posCol));
                positiveControl = result.spotWellDatas.get(positionForColumn);
                break;

            case SpotWellResult.REF_TYPE_CONTROL_ROWS:
                int positionForRow = pointToPosition(result.spotPlateCapture.rows, result.spotPlateCapture.cols, new Point(result.spotPlateCapture.posRow, col));
                positiveControl = result.spotWellDatas.get(positionForRow);
                break;

            // The color case has no real well, so the reference pixel is built from the stored RGB
            // plus its HSV conversion, with no filter applied.
            case SpotWellResult.REF_TYPE_CONTROL_COLORS:
                float[] hsv = new float[3];
                Color.colorToHSV(result.spotPlateCapture.posColor, hsv);
                SpotWellPixel refPixel = new SpotWellPixel(Color.red(result.spotPlateCapture.posColor), Color.green(result.spotPlateCapture.posColor),
                        Color.blue(result.spotPlateCapture.posColor), hsv[0], hsv[1], hsv[2],
                        SpotWellPixel.PIXEL_PASSS_NO_FILTER);
                // The synthetic well uses -1 for both row and col, so getWellName gives "" for it.
                positiveControl = new SpotWellData(new Point(), refPixel, -1, -1, SpotWellData.WELL_TYPE_POSITIVE_CONTROL);
                break;
        }

        return positiveControl;
    }

    /*****************************************************************
     * Method to provide the SpotWellData matching the negative control settings,
     * taking into account the row and column.
     * @param result
     * @param row
     * @param col
     *****************************************************************/
    public static SpotWellData negativeControlForSample(SpotPlateCaptureWithData result, int row, int col) {
        SpotWellData negativeControl = null;

        // Uses the same reference type codes as positiveControlForSample, but reads the negative
        // settings. An unknown type gives null.
        switch (result.spotPlateCapture.negativeRefType) {
            case SpotWellResult.REF_TYPE_CONTROL_WELLS:
                int position = pointToPosition(result.spotPlateCapture.rows, result.spotPlateCapture.cols, new Point(result.spotPlateCapture.negRow, result.spotPlateCapture.negCol));
                negativeControl = result.spotWellDatas.get(position);
                break;

            case SpotWellResult.REF_TYPE_CONTROL_COLS:
                int positionForColumn = pointToPosition(result.spotPlateCapture.rows, result.spotPlateCapture.cols, new Point(row, result.spotPlateCapture.negCol));
                negativeControl = result.spotWellDatas.get(positionForColumn);
                break;

            case SpotWellResult.REF_TYPE_CONTROL_ROWS:
                int positionForRow = pointToPosition(result.spotPlateCapture.rows, result.spotPlateCapture.cols, new Point(result.spotPlateCapture.negRow, col));
                negativeControl = result.spotWellDatas.get(positionForRow);
                break;

            case SpotWellResult.REF_TYPE_CONTROL_COLORS:
                float[] hsv = new float[3];
                Color.colorToHSV(result.spotPlateCapture.negColor, hsv);
                SpotWellPixel refPixel = new SpotWellPixel(Color.red(result.spotPlateCapture.negColor), Color.green(result.spotPlateCapture.negColor),
                        Color.blue(result.spotPlateCapture.negColor), hsv[0], hsv[1], hsv[2],
                        SpotWellPixel.PIXEL_PASSS_NO_FILTER);
                negativeControl = new SpotWellData(new Point(), refPixel, -1, -1, SpotWellData.WELL_TYPE_NEGATIVE_CONTROL);
                break;
        }

        return negativeControl;
    }

    /*****************************************************************
     * Returns the type of the well - positive (1), negative (-1) or sample (0)
     * @param result
     * @param row
     * @param col
     *****************************************************************/
    public static int getWellType(SpotPlateCaptureWithData result, int row, int col) {
        // Work out if the well is a positive control
        boolean isPositiveControl = false;
        // A color reference matches no well, so no well on the plate counts as a control of that
        // type.
        switch (result.spotPlateCapture.positiveRefType) {
            case SpotWellResult.REF_TYPE_CONTROL_WELLS:
                isPositiveControl = (row == result.spotPlateCapture.posRow) && (col == result.spotPlateCapture.posCol);
                break;
            case SpotWellResult.REF_TYPE_CONTROL_ROWS:
                isPositiveControl = (row == result.spotPlateCapture.posRow);
                break;
            case SpotWellResult.REF_TYPE_CONTROL_COLS:
                isPositiveControl = (col == result.spotPlateCapture.posCol);
                break;
        }

        // Work out if the well is a negative control
        boolean isNegativeControl = false;
        switch (result.spotPlateCapture.negativeRefType) {
            case SpotWellResult.REF_TYPE_CONTROL_WELLS:
                isNegativeControl = (row == result.spotPlateCapture.negRow) && (col == result.spotPlateCapture.negCol);
                break;
            case SpotWellResult.REF_TYPE_CONTROL_ROWS:
                isNegativeControl = (row == result.spotPlateCapture.negRow);
                break;
            case SpotWellResult.REF_TYPE_CONTROL_COLS:
                isNegativeControl = (col == result.spotPlateCapture.negCol);
                break;
        }

        int wellType;
        // A well that matches both the negative and the positive settings is reported as negative.
        if (isNegativeControl) {
            wellType = SpotWellData.WELL_TYPE_NEGATIVE_CONTROL;
        } else if (isPositiveControl) {
            wellType = SpotWellData.WELL_TYPE_POSITIVE_CONTROL;
        } else {
            wellType = SpotWellData.WELL_TYPE_SAMPLE;
        }

        return wellType;
    }

    /**
     * Row becomes a letter and column a 1-based number, so (0,2) gives "A3". Negative indices give
     * "" and rows above 25 give "?".
     */
    public static String getWellName(int row, int col) {
        if (row < 0 || col < 0) {
            return "";
        } else {
            return StringUtils.getCharForNumber(row) + (col + 1);
        }
    }

    /*****************************************************************
     * Gets the base directory used for export files
     */
    public static String getBaseDir(Context context) {
        // The context argument is unused. The folder sits in shared external storage, unlike the
        // data and image files, which go to the app-specific directory.
        return Environment.getExternalStorageDirectory() + File.separator + "LampReader" + File.separator;
    }

    /*****************************************************************
     * Gets the core of the data, image and export filenames
     */
    public static String getBaseFileName(SpotPlateCapture spotPlateCapture) {
        String output = "";
        final Date captureDate = spotPlateCapture.captureDateTime;
        // Adding the epoch milliseconds keeps names unique for two captures of the same plate on
        // the same day.
        String dateString = DateFormat.format("yyyy-MM-dd", captureDate).toString() + "_" + String.valueOf(captureDate.getTime());
        // The data, image and export file names all share this stem, so changing it breaks the
        // lookup of files written earlier.
        output += spotPlateCapture.uid + "_" +  dateString;

        return output;
    }

    /*****************************************************************
     * Gets the location of the data file
     */
    public static File getDataFileName(Context context, SpotPlateCapture spotPlateCapture) {

        // getExternalFilesDir may return null when storage is unavailable. File then resolves the
        // name relative to the working directory.
        return new File(context.getExternalFilesDir(null), getBaseFileName(spotPlateCapture) + DATA_FILE_POSTFIX);
    }

    /*****************************************************************
     * Gets the location of the image file
     */
    public static File getImageFileName(Context context, SpotPlateCapture spotPlateCapture) {
        return new File(context.getExternalFilesDir(null), getBaseFileName(spotPlateCapture) + IMAGE_FILE_POSTFIX);
    }

    /*****************************************************************
     * Gets the location of the export file (zip file)
     */
    public static File getExportFile(Context context, SpotPlateCapture spotPlateCapture) {
        // Export zips go under getBaseDir, not the app-specific directory used by the data and
        // image files.
        return new File(PlateUtils.getBaseDir(context), getBaseFileName(spotPlateCapture) + EXPORT_FILE_POSTFIX);
    }
}
