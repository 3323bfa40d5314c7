/*
 * Walks through the three-step plate setup in GridSetupActivity: rows, then columns, then spacing,
 * each a fragment tagged ROW_FRAG, COL_FRAG or SPACING_FRAG in R.id.container. Tests press a
 * step's increment and decrement buttons, read its counter, and move on with onConfirm or go back
 * with onBack. They then check shared preferences, the stored capture, the out-of-range toasts,
 * the well guide and a pinch gesture. With a capture in progress, the last confirm writes the
 * plate size onto it; without one nothing is stored, and cancelling deletes it.
 */
package com.draleza.spottestanalyser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.ui.activities.GridSetupActivity;
import com.draleza.spottestanalyser.ui.activities.MainActivity;
import com.draleza.spottestanalyser.utilities.SpotPlateSettings;
import com.draleza.spottestanalyser.views.SpotPlateWellGuideView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GridSetupTest {
    private GridSetupActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetViewModelFactory();
    }

    private Fragment step() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void click(int id) {
        step().getView().findViewById(id).performClick();
    }

    private String counter(int id) {
        return ((TextView) step().getView().findViewById(id)).getText().toString();
    }

    /**
     * A null nextTag marks the last step, where confirm leaves the activity rather than showing a
     * new fragment, so there is nothing to wait for.
     */
    private void confirm(String nextTag) throws InterruptedException {
        activity.onConfirm(null);
        // Waits for the new fragment to be in place and resumed, so its views are ready for the
        // next click.
        TestSupport.waitFor(() -> nextTag == null || (nextTag.equals(step().getTag()) && step().isResumed()));
    }

    @Test
    public void setupSizesThePlateAndStoresItOnTheCaptureInProgress() throws Exception {
        // An in-progress capture from StoredResultsTest's helper, which the last step must update.
        long uid = StoredResultsTest.insertCapture("Plate", 1000L, true);
        activity = Robolectric.setupActivity(GridSetupActivity.class);
        // From the defaults these assertions expect, 2 rows, 4 columns and spacing 10, one press
        // each gives 3, 3 and 11.
        click(R.id.btn_inc);
        assertEquals("3", counter(R.id.tv_rows_num));
        confirm("COL_FRAG");
        click(R.id.btn_dec);
        assertEquals("3", counter(R.id.tv_cols_num));
        confirm("SPACING_FRAG");
        click(R.id.btn_inc);
        assertEquals("11", counter(R.id.tv_spacing_num));
        confirm(null);
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        assertEquals(3, prefs.getInt(SpotPlateSettings.SPGS_ROWS, 0));
        assertEquals(3, prefs.getInt(SpotPlateSettings.SPGS_COLS, 0));
        // The single spacing counter sets both the row and the column spacing.
        assertEquals(11, prefs.getInt(SpotPlateSettings.SPGS_ROW_SPACING, 0));
        assertEquals(11, prefs.getInt(SpotPlateSettings.SPGS_COL_SPACING, 0));
        SpotPlateCapture capture = TestSupport.offMain(() ->
                TestSupport.db().spotPlateCaptureDao().loadAllByIds(new long[]{uid}).get(0));
        assertEquals(3, capture.rows);
        assertEquals(3, capture.cols);
        assertEquals(11, capture.rowSpacing);
        assertEquals(11, capture.colSpacing);
        // No step sets the well diameter; it is copied from SpotPlateSettings.
        assertEquals(SpotPlateSettings.mWellDiameter, capture.wellDiameter);
    }

    @Test
    public void setupFromTheIntroStoresNoCapture() throws Exception {
        activity = Robolectric.setupActivity(GridSetupActivity.class);
        confirm("COL_FRAG");
        confirm("SPACING_FRAG");
        confirm(null);
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // No capture was inserted, so the setup must not create one.
        assertTrue(TestSupport.offMain(() -> TestSupport.db().spotPlateCaptureDao().getAllSync()).isEmpty());
    }

    @Test
    public void backOnTheFirstStepCancelsTheCapture() throws Exception {
        long uid = StoredResultsTest.insertCapture("Plate", 1000L, true);
        activity = Robolectric.setupActivity(GridSetupActivity.class);
        confirm("COL_FRAG");
        // Back from the column step returns to ROW_FRAG; back again there asks whether to cancel.
        activity.onBack(null);
        TestSupport.waitFor(() -> "ROW_FRAG".equals(step().getTag()));

        activity.onBack(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cancel Capture?", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // Confirming the cancel finishes the screen and deletes the capture in progress.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> activity.isFinishing());
        assertNull(TestSupport.offMain(() -> TestSupport.db().spotPlateCaptureDao().loadInProgressSync()));
        assertTrue(TestSupport.offMain(() -> TestSupport.db().spotPlateCaptureDao().loadAllByIds(new long[]{uid})).isEmpty());
    }

    @Test
    public void cancelWithNoCaptureInProgressCloses() throws Exception {
        activity = Robolectric.setupActivity(GridSetupActivity.class);
        // Even with nothing in progress, confirming the cancel dialog closes the screen.
        activity.onBack(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> activity.isFinishing());
    }

    @Test
    public void countsStayWithinTheirBounds() throws Exception {
        // This first activity is built only to reach the preferences file; the second activity
        // reads the edited values.
        SharedPreferences prefs = Robolectric.setupActivity(GridSetupActivity.class)
                .getSharedPreferences("spot_plate_settings", Context.MODE_PRIVATE);
        // Rows sit at their upper bound of 24, columns at 1 and spacing at 0, so each press below
        // would go out of range.
        prefs.edit().putInt(SpotPlateSettings.SPGS_ROWS, 24).putInt(SpotPlateSettings.SPGS_COLS, 1)
                .putInt(SpotPlateSettings.SPGS_ROW_SPACING, 0).commit();
        activity = Robolectric.setupActivity(GridSetupActivity.class);
        click(R.id.btn_inc);
        // An out-of-range press shows a toast and leaves the counter as it was: 24, 1 and 0.
        assertEquals("Value must be < 24", ShadowToast.getTextOfLatestToast());
        assertEquals("24", counter(R.id.tv_rows_num));
        confirm("COL_FRAG");
        click(R.id.btn_dec);
        assertEquals("Value must be > 0", ShadowToast.getTextOfLatestToast());
        assertEquals("1", counter(R.id.tv_cols_num));
        confirm("SPACING_FRAG");
        click(R.id.btn_dec);
        assertEquals("Value must be >= 0", ShadowToast.getTextOfLatestToast());
        assertEquals("0", counter(R.id.tv_spacing_num));
    }

    @Test
    public void guideIsRebuiltForTheGridBeingSet() throws Exception {
        activity = Robolectric.setupActivity(GridSetupActivity.class);
        SpotPlateWellGuideView guide = step().getView().findViewById(R.id.spotguide);
        // Four presses from 2 rows give 6, and the guide must follow at once, before any confirm.
        for (int i = 0; i < 4; i++) {
            click(R.id.btn_inc);
        }
        assertEquals(6, guide.getRows());
        // Six rows of diameter 100 and spacing 10 centred on the plate: row 5 is 2.5 steps below.
        float scale = guide.getUnitScaleFactor();
        // The row offset is expected on the x coordinate, negative here, and scaled by the guide's
        // unit factor.
        Point last = guide.getWellTranslation(5, 0);
        assertEquals((int) (-275 * scale), last.x);
        // Drawing to an off-screen bitmap only checks that the rebuilt guide draws without
        // throwing.
        guide.draw(new Canvas(Bitmap.createBitmap(guide.getWidth(), guide.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void pinchOnTheGuideChangesTheSpacing() throws Exception {
        activity = Robolectric.setupActivity(GridSetupActivity.class);
        confirm("COL_FRAG");
        confirm("SPACING_FRAG");
        SpotPlateWellGuideView guide = step().getView().findViewById(R.id.spotguide);
        // Two pointers with ids 0 and 1 make up the pinch.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // The first finger goes down alone before the second joins it.
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Finger pairs on the diagonal: their distance grows from about 283 to 424 to 566 pixels,
        // doubling the span.
        float[][] spans = {{100, 300}, {50, 350}, {0, 400}};
        for (int i = 0; i < spans.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = at[0].y = spans[i][0];
            at[1].x = at[1].y = spans[i][1];
            // The first event puts down pointer index 1 using ACTION_POINTER_INDEX_SHIFT; later
            // events move both fingers, 10 ms apart.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            guide.dispatchTouchEvent(MotionEvent.obtain(0, 10 * (i + 1), action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // Spreading the fingers must raise the spacing above its default of 10.
        assertTrue(Integer.parseInt(counter(R.id.tv_spacing_num)) > 10);
    }
}
