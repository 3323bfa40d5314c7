/*
 * Robolectric tests of the result detail screen for one well of a stored capture. Each test first
 * stores a capture, launches the activity with its uid and a sample row and column, and waits
 * until the result text has loaded. The tests then read the labels and the spectra chart, open the
 * more-detail dialog, and check how back presses and recreation close the screen or dialog.
 */
package com.draleza.spottestanalyser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.ui.activities.ResultDetailActivity;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ResultDetailTest {
    private ResultDetailActivity activity;
    private ActivityController<ResultDetailActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Runs before every test through @Before, so each test starts from a freshly reset factory
        // before it opens its own activity.
        TestSupport.resetViewModelFactory();
    }

    private void open(int row, int col) throws Exception {
        // ResultsGridTest stores a capture with this same argument list and finds its well at
        // position 5 (B3) negative and B2 marked "+", which matches what the first test here
        // expects.
        SpotPlateCapture capture = TestSupport.storeCapture(false, 1, -1, 1, 1, -1, 0);
        // setup() takes the activity through create, start and resume; the three extras choose the
        // capture and the well whose detail is shown.
        controller = Robolectric.buildActivity(ResultDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResultDetailActivity.class)
                        .putExtra("result_uid", capture.uid).putExtra("sample_row", row).putExtra("sample_col", col))
                .setup();
        activity = controller.get();
        // The result is not loaded when setup() returns, so every later read of a view waits here
        // until tv_result is non-empty.
        TestSupport.waitFor(() -> text(activity.findViewById(R.id.tv_result)).length() > 0);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Opens the more-detail dialog and returns its root view once it exists.
     */
    private View moreDetail() throws InterruptedException {
        activity.findViewById(R.id.btn_more).performClick();
        // Both checks are needed: the fragment can be found by its tag before its view has been
        // created, and getView() is null until then.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name") != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name")).getView() != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name")).getView();
    }

    @Test
    public void detailShowsTheWellItsControlsAndSpectra() throws Exception {
        // Row 1, column 2 is well B3: the row gives the letter and the zero-based column gives the
        // number plus one.
        open(1, 2);
        assertEquals("B3 \u2022 Negative", text(activity.findViewById(R.id.tv_result)));
        assertEquals("B2", text(activity.findViewById(R.id.tv_posCircle)));
        assertEquals("B1", text(activity.findViewById(R.id.tv_negCircle)));
        assertEquals(3, ((LineChart) activity.findViewById(R.id.spectraChart)).getData().getDataSets().size());

        View dialog = moreDetail();
        assertEquals("HSV(2.0,0.8,0.9)", text(dialog.findViewById(R.id.hsv_raw_txt)));
        String explainer = text(dialog.findViewById(R.id.explainer_txt));
        // The explainer is passed as the failure message, so a mismatch shows the whole text
        // rather than just false.
        assertTrue(explainer, explainer.startsWith("B2 +VE Ctrl  Variance: 0.29\nB1 -VE Ctrl  Variance: 0.01\n"));

        activity.onBack(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningTheScreenClosesTheMoreDetailDialog() throws Exception {
        open(1, 2);
        moreDetail();
        // recreate() rebuilds the activity as after a rotation; the dialog must be gone afterwards
        // instead of being restored by the fragment manager.
        activity = controller.recreate().get();
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name") == null);
    }

    @Test
    public void aControlWellSaysSo() throws Exception {
        // A1 is the well that ResultsGridTest labels "-", so its explainer is this single line
        // rather than the variance lines.
        open(0, 0);
        assertEquals("Negative Control Well", text(moreDetail().findViewById(R.id.explainer_txt)));
    }
}
