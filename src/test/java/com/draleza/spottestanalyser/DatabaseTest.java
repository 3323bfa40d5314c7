/*
 * Checks Room storage of a capture and its wells: Date and Point fields survive a write and a
 * read, and deleting the capture removes its wells too. Each DAO call is wrapped in
 * TestSupport.offMain.
 */
package com.draleza.spottestanalyser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.db.models.SpotWellData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    @Test
    public void captureWithWellsRoundTripsAndDeletesInCascade() throws Exception {
        SpotPlateCapture capture = new SpotPlateCapture();
        capture.label = "Plate";
        // The date passes through DateTypeConverter as epoch milliseconds and must come back
        // equal.
        capture.captureDateTime = new Date(1234567890L);
        // The generated id is stored on the capture so both wells can point at it.
        capture.uid = TestSupport.offMain(() -> TestSupport.db().spotPlateCaptureDao().insert(capture));

        SpotWellData well = new SpotWellData();
        well.spotPlateCaptureId = capture.uid;
        well.row = 1;
        well.column = 2;
        well.wellCenter = new Point(30, 40);
        // The second well leaves row, column and centre unset.
        SpotWellData other = new SpotWellData();
        other.spotPlateCaptureId = capture.uid;
        TestSupport.offMain(() -> {
            TestSupport.db().spotWellDataDao().insertAll(Arrays.asList(well, other));
            return null;
        });

        SpotPlateCapture read = TestSupport.offMain(() ->
                TestSupport.db().spotPlateCaptureDao().loadAllByIds(new long[]{capture.uid}).get(0));
        assertEquals(new Date(1234567890L), read.captureDateTime);
        List<SpotWellData> wells = TestSupport.offMain(() ->
                TestSupport.db().spotWellDataDao().getBySpotPlateId((int) capture.uid));
        assertEquals(2, wells.size());
        // Read order is not assumed; the well with row 1 is the one given a centre.
        SpotWellData readWell = wells.get(0).row == 1 ? wells.get(0) : wells.get(1);
        assertEquals(new Point(30, 40), readWell.wellCenter);

        TestSupport.offMain(() -> {
            TestSupport.db().spotPlateCaptureDao().delete(read);
            return null;
        });
        // No well may remain once its capture is deleted.
        assertTrue(TestSupport.offMain(() -> TestSupport.db().spotWellDataDao().getBySpotPlateId((int) capture.uid)).isEmpty());
    }
}
