/*
 * Checks the plate rules outside the UI: which well serves as a sample's positive or negative
 * control for each reference type, how a well that falls in both control sets is classed, how a
 * sample's result is decided from its two controls and the tolerance, and how hue is averaged
 * across the wrap at zero. The plates are built in memory, and the wells from TestSupport are
 * compared by identity or by their result constant.
 */
package com.draleza.spottestanalyser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Color;

import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.db.models.SpotPlateCaptureWithData;
import com.draleza.spottestanalyser.db.models.SpotWellData;
import com.draleza.spottestanalyser.db.models.SpotWellPixel;
import com.draleza.spottestanalyser.db.models.SpotWellResult;
import com.draleza.spottestanalyser.utilities.PlateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultRulesTest {

    /** A 3 x 4 plate whose wells are stored row-major. */
    private static SpotPlateCaptureWithData plate() {
        SpotPlateCaptureWithData plate = new SpotPlateCaptureWithData();
        plate.spotPlateCapture = new SpotPlateCapture();
        plate.spotPlateCapture.rows = 3;
        plate.spotPlateCapture.cols = 4;
        plate.spotWellDatas = new ArrayList<>();
        // Twelve empty wells; well (r, c) is at index r * 4 + c, so (2, 1) is 9 and (1, 2) is 6.
        for (int i = 0; i < 12; i++) {
            plate.spotWellDatas.add(new SpotWellData());
        }
        return plate;
    }

    @Test
    public void controlsAreLookedUpByReferenceType() {
        SpotPlateCaptureWithData plate = plate();
        SpotPlateCapture capture = plate.spotPlateCapture;
        capture.posRow = 2;
        capture.posCol = 1;
        capture.negRow = 0;
        capture.negCol = 3;

        // For sample (1, 2) with posRow 2 and posCol 1: type 0 gives the fixed well (2, 1), index
        // 9; type 1 keeps the sample's row with posCol, (1, 1), index 5; type 2 keeps the sample's
        // column with posRow, (2, 2), index 10.
        capture.positiveRefType = 0;
        assertSame(plate.spotWellDatas.get(9), PlateUtils.positiveControlForSample(plate, 1, 2));
        capture.positiveRefType = 1;
        assertSame(plate.spotWellDatas.get(5), PlateUtils.positiveControlForSample(plate, 1, 2));
        capture.positiveRefType = 2;
        assertSame(plate.spotWellDatas.get(10), PlateUtils.positiveControlForSample(plate, 1, 2));
        // The negative lookup follows the same pattern: type 1 gives (1, negCol 3), index 7, and
        // type 2 gives (negRow 0, 2), index 2.
        capture.negativeRefType = 1;
        assertSame(plate.spotWellDatas.get(7), PlateUtils.negativeControlForSample(plate, 1, 2));
        capture.negativeRefType = 2;
        assertSame(plate.spotWellDatas.get(2), PlateUtils.negativeControlForSample(plate, 1, 2));

        // Type 3 finds no plate well; the result carries the posColor green channel, 200, and its
        // position has no well name.
        capture.positiveRefType = 3;
        capture.posColor = Color.rgb(10, 200, 30);
        SpotWellData colour = PlateUtils.positiveControlForSample(plate, 1, 2);
        assertEquals(200, colour.avg_g);
        assertEquals("", PlateUtils.getWellName(colour.row, colour.column));
    }

    @Test
    public void aWellThatIsBothControlsCountsAsNegative() {
        SpotPlateCaptureWithData plate = plate();
        // With type 2 and posRow 1, all of row 1 is positive; with type 1 and negCol 3, all of
        // column 3 is negative, so only (1, 3) lies in both.
        plate.spotPlateCapture.positiveRefType = 2;
        plate.spotPlateCapture.posRow = 1;
        plate.spotPlateCapture.negativeRefType = 1;
        plate.spotPlateCapture.negCol = 3;
        assertEquals(SpotWellData.WELL_TYPE_NEGATIVE_CONTROL, PlateUtils.getWellType(plate, 1, 3));
        assertEquals(SpotWellData.WELL_TYPE_POSITIVE_CONTROL, PlateUtils.getWellType(plate, 1, 2));
        assertEquals(SpotWellData.WELL_TYPE_SAMPLE, PlateUtils.getWellType(plate, 0, 2));
    }

    @Test
    public void resultIsTheNearerControlWithinTolerance() {
        // Only the first argument of the sample well changes between cases; with the last
        // constructor argument at 1, the value 120 stays undetermined until setTolerance(0.5f)
        // widens the match.
        SpotWellData negative = TestSupport.well(0f, 0, 0);
        SpotWellData positive = TestSupport.well(55f, 0, 0);
        assertEquals(SpotWellResult.RESULT_POSITIVE, new SpotWellResult(TestSupport.well(60f, 0, 0), negative, positive, 1).getResult());
        assertEquals(SpotWellResult.RESULT_NEGATIVE, new SpotWellResult(TestSupport.well(350f, 0, 0), negative, positive, 1).getResult());
        assertEquals(SpotWellResult.RESULT_UNDETERMINED, new SpotWellResult(TestSupport.well(120f, 0, 0), negative, positive, 1).getResult());
        SpotWellResult loose = new SpotWellResult(TestSupport.well(120f, 0, 0), negative, positive, 1);
        loose.setTolerance(0.5f);
        assertEquals(SpotWellResult.RESULT_POSITIVE, loose.getResult());
        // Without controls the intensity decides, whatever results were built before.
        assertEquals(SpotWellResult.RESULT_POSITIVE, new SpotWellResult(TestSupport.well(120f, 0, 0)).getResult());
    }

    @Test
    public void hueMedianWrapsAroundZero() {
        // Around the circle the hues order as 350, 356, 6, 8; the middle pair 356 and 6 lie 10
        // apart, so the median is 356 + 5 = 361, which wraps to 1. A plain sort would give (8 +
        // 350) / 2 = 179 instead.
        List<SpotWellPixel> pixels = new ArrayList<>();
        for (float hue : new float[]{350f, 356f, 6f, 8f}) {
            pixels.add(new SpotWellPixel(200, 40, 40, hue, 0.8f, 0.9f, SpotWellPixel.PIXEL_PASSS_NO_FILTER));
        }
        assertEquals(1f, new SpotWellData(pixels).avg_h, 1e-3);
    }
}
