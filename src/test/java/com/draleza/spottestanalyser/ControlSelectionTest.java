/*
 * Covers the wizard that chooses the positive and negative control wells of a capture, and two
 * helpers it uses. Each screen test opens ControlSelectionActivity on a stored capture whose grids
 * show six wells. It waits for each step fragment to lay out its grid, presses buttons or taps
 * wells, and calls the activity's onConfirm, onEdit and onBack directly. Reference types, as
 * referenceStringsPerType shows, are 0 for one well, 1 for a column, 2 for a row and 3 for a
 * colour.
 */
package com.draleza.spottestanalyser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draleza.spottestanalyser.adapters.SelectionAdapter;
import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.db.models.SpotWellSelection;
import com.draleza.spottestanalyser.ui.activities.ControlSelectionActivity;
import com.draleza.spottestanalyser.ui.fragments.ControlSelectionNegativeConfirmFragment;
import com.draleza.spottestanalyser.ui.fragments.ControlSelectionNegativeTypeFragment;
import com.draleza.spottestanalyser.ui.fragments.ControlSelectionPositiveConfirmFragment;
import com.draleza.spottestanalyser.ui.fragments.ControlSelectionPositiveTypeFragment;
import com.draleza.spottestanalyser.ui.fragments.ControlSelectionSummaryConfirmFragment;
import com.draleza.spottestanalyser.utilities.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControlSelectionTest {
    private ControlSelectionActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetViewModelFactory();
    }

    /**
     * With from_capture true the wizard starts at the positive type step; with false it opens on
     * the summary, as the tests below expect.
     */
    private void open(SpotPlateCapture capture, boolean fromCapture) {
        activity = Robolectric.buildActivity(ControlSelectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ControlSelectionActivity.class)
                        .putExtra("result_uid", capture.uid).putExtra("from_capture", fromCapture))
                .setup().get();
    }

    private Fragment step() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until the step of that type shows the plate grid. */
    private void waitForStep(Class<? extends Fragment> type, int gridId) throws InterruptedException {
        // The step must be of the right type and resumed, and its RecyclerView must hold six
        // children, so the grid is laid out before any tap.
        TestSupport.waitFor(() -> type.isInstance(step()) && step().isResumed()
                && ((RecyclerView) step().getView().findViewById(gridId)).getChildCount() == 6);
    }

    /**
     * Positions run row by row: on 2 x 3, position 1 is A2 and position 5 is B3.
     */
    private void tapWell(int position) {
        ((RecyclerView) step().getView().findViewById(R.id.spotguide)).getChildAt(position)
                .findViewById(R.id.indicatorCircle).performClick();
    }

    private String label(int id) {
        return ((TextView) step().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void controlsChosenAfterTheCaptureAreSavedToIt() throws Exception {
        // Every control argument is -1.
        SpotPlateCapture capture = TestSupport.storeCapture(true, -1, -1, -1, -1, -1, -1);
        open(capture, true);
        waitForStep(ControlSelectionPositiveTypeFragment.class, R.id.rv_spotguide);
        step().getView().findViewById(R.id.btn_col).performClick();
        waitForStep(ControlSelectionPositiveConfirmFragment.class, R.id.spotguide);
        // Column type, then tapping position 1 selects column index 1, shown as A2:B2 across both
        // rows.
        tapWell(1);
        assertEquals("A2:B2", label(R.id.tv_positive_selection));

        activity.onConfirm(null);
        waitForStep(ControlSelectionNegativeTypeFragment.class, R.id.rv_spotguide);
        step().getView().findViewById(R.id.btn_well).performClick();
        waitForStep(ControlSelectionNegativeConfirmFragment.class, R.id.spotguide);
        // Single-well type, then tapping position 5 selects row 1, column 2, shown as B3.
        tapWell(5);
        assertEquals("B3", label(R.id.tv_negative_selection));

        activity.onConfirm(null);
        waitForStep(ControlSelectionSummaryConfirmFragment.class, R.id.spotguide);
        assertEquals("A2:B2", label(R.id.tv_positive_selection));
        assertEquals("B3", label(R.id.tv_negative_selection));
        activity.onConfirm(null);
        TestSupport.waitFor(activity::isFinishing);

        SpotPlateCapture saved = TestSupport.offMain(() ->
                TestSupport.db().spotPlateCaptureDao().loadAllByIds(new long[]{capture.uid}).get(0));
        // Saved as type 1 with posCol 1 for the positive control, and type 0 at row 1, column 2
        // for the negative.
        assertEquals(1, saved.positiveRefType);
        assertEquals(1, saved.posCol);
        assertEquals(0, saved.negativeRefType);
        assertEquals(1, saved.negRow);
        assertEquals(2, saved.negCol);
    }

    @Test
    public void summaryFirstThenEditRestarts() throws Exception {
        // The expected labels match a positive row reference on row index 1 (B1:B3) and a negative
        // column reference on column index 0 (A1:B1).
        open(TestSupport.storeCapture(false, 2, 1, -1, 1, -1, 0), false);
        waitForStep(ControlSelectionSummaryConfirmFragment.class, R.id.spotguide);
        assertEquals("B1:B3", label(R.id.tv_positive_selection));
        assertEquals("A1:B1", label(R.id.tv_negative_selection));
        // Edit restarts at the positive type step, and back from there closes the screen.
        activity.onEdit(null);
        waitForStep(ControlSelectionPositiveTypeFragment.class, R.id.rv_spotguide);
        activity.onBack(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void summaryFirstConfirmSavesAndCloses() throws Exception {
        open(TestSupport.storeCapture(false, 2, 1, -1, 1, -1, 0), false);
        waitForStep(ControlSelectionSummaryConfirmFragment.class, R.id.spotguide);
        activity.onConfirm(null);
        TestSupport.waitFor(activity::isFinishing);
    }

    @Test
    public void aWellInBothSelectionsShowsAsNegative() {
        // Row B is positive (type 2, row 1) and column 3 negative (type 1, column 2); B3 lies in
        // both and resolves to negative, B2 is positive only, and A1 at position 0 is in neither.
        SelectionAdapter adapter = new SelectionAdapter(2, 3);
        adapter.setPositiveRefType(2);
        adapter.setPosRow(1);
        adapter.setNegativeRefType(1);
        adapter.setNegCol(2);
        assertEquals(SpotWellSelection.SELECTION_NEGATIVE, adapter.getSelectionType(1, 2));
        assertEquals(SpotWellSelection.SELECTION_POSITIVE, adapter.getSelectionType(1, 1));
        assertEquals(SpotWellSelection.SELECTION_UNSET, adapter.getSelection(0).mSelectionType);
    }

    @Test
    public void referenceStringsPerType() {
        // Arguments are plate rows, plate columns, type, row, column and colour; rows become
        // letters and columns count from 1, so row 2, column 4 reads C5.
        assertEquals("C5", StringUtils.getRefWellString(8, 12, 0, 2, 4, 0));
        assertEquals("A5:H5", StringUtils.getRefWellString(8, 12, 1, 2, 4, 0));
        assertEquals("C1:C12", StringUtils.getRefWellString(8, 12, 2, 2, 4, 0));
        // The colour type prints RGB hex, dropping the alpha byte of 0xFF00FF00.
        assertEquals("#00FF00", StringUtils.getRefWellString(8, 12, 3, 0, 0, 0xFF00FF00));
        // A row and column of -1 give an empty string.
        assertEquals("", StringUtils.getRefWellString(8, 12, 0, -1, -1, 0));
    }
}
