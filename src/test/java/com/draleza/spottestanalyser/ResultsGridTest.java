/*
 * Robolectric tests of the results grid for a stored capture. open() launches the activity with
 * the capture uid, and most tests then wait until the RecyclerView shows all six wells of the 2 x
 * 3 plate. The tests cover the setup prompt shown when controls are unset, cell labels and
 * results, the navigation intents, saving an in-progress capture, and export. Export starts an
 * ACTION_CREATE_DOCUMENT pick, the test feeds a document uri back as the result, and the activity
 * writes a zip with the plate image and a CSV, then shares it by mail intent. The zip is read back
 * to check its entries and rows.
 */
package com.draleza.spottestanalyser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.recyclerview.widget.RecyclerView;

import com.draleza.spottestanalyser.adapters.ResultsGridAdapter;
import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.db.models.SpotWellResult;
import com.draleza.spottestanalyser.ui.activities.ControlSelectionActivity;
import com.draleza.spottestanalyser.ui.activities.ResultDetailActivity;
import com.draleza.spottestanalyser.ui.activities.ResultsGridActivity;
import com.draleza.spottestanalyser.ui.dialog.ResultGridInfoDialogFragment;
import com.draleza.spottestanalyser.utilities.PlateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class ResultsGridTest {
    private ResultsGridActivity activity;
    private ActivityController<ResultsGridActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test opens its activity after a fresh reset.
        TestSupport.resetViewModelFactory();
    }

    private void open(SpotPlateCapture capture) {
        controller = Robolectric.buildActivity(ResultsGridActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResultsGridActivity.class).putExtra("result_uid", capture.uid))
                .setup();
        activity = controller.get();
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.rv_results);
    }

    private void waitForResults() throws InterruptedException {
        // Six children means every well of the stored 2 x 3 plate has been bound, so results and
        // labels can be read.
        TestSupport.waitFor(() -> grid().getChildCount() == 6);
    }

    @Test
    public void unsetControlsOfferSetupAndNoCloses() throws Exception {
        // With every position argument at -1 the controls are unset, which makes the activity show
        // the calibration prompt instead of results.
        SpotPlateCapture capture = TestSupport.storeCapture(false, -1, -1, -1, -1, -1, -1);
        open(capture);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Control Calibration Needs Setup", ((TextView) prompt.findViewById(R.id.alertTitle)).getText().toString());
        // The positive button opens control selection for this capture, with from_capture true;
        // the prompt object is kept so that its negative button can be pressed afterwards.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent setup = shadowOf(activity).getNextStartedActivity();
        assertEquals(ControlSelectionActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals(capture.uid, setup.getLongExtra("result_uid", -1));
        assertTrue(setup.getBooleanExtra("from_capture", false));

        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button finishes the grid activity; waitFor is used because the finish is
        // not checked synchronously.
        TestSupport.waitFor(activity::isFinishing);
    }

    @Test
    public void resultsGridShowsEachWellAgainstItsControls() throws Exception {
        open(TestSupport.storeCapture(false, 1, -1, 1, 1, -1, 0));
        waitForResults();
        // The title is built from the capture's date and its name, joined by a bullet.
        assertEquals("2023/11/14 \u2022 Plate", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        ResultsGridAdapter adapter = (ResultsGridAdapter) grid().getAdapter();
        // Adapter positions are row-major across the 3 columns, so position 2 is A3 and position 5
        // is B3.
        assertEquals(SpotWellResult.RESULT_POSITIVE, adapter.getResult(2).getResult());
        assertEquals(SpotWellResult.RESULT_NEGATIVE, adapter.getResult(5).getResult());
        // Controls show a sign in ctrlLabel: A1 is the negative control and B2, child 4, is the
        // positive one. The sample A3 has its control circle hidden.
        assertEquals("-", ((TextView) grid().getChildAt(0).findViewById(R.id.ctrlLabel)).getText().toString());
        assertEquals("+", ((TextView) grid().getChildAt(4).findViewById(R.id.ctrlLabel)).getText().toString());
        assertEquals(View.GONE, grid().getChildAt(2).findViewById(R.id.ctrlCircle).getVisibility());
        assertEquals("A1", ((TextView) grid().getChildAt(0).findViewById(R.id.indicatorLabel)).getText().toString());

        activity.findViewById(R.id.btn_show_info).performClick();
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_info") instanceof ResultGridInfoDialogFragment);

        // Clicking B3's indicator opens the detail screen with its zero-based row 1 and column 2.
        grid().getChildAt(5).findViewById(R.id.indicatorCircle).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("sample_row", -1));
        assertEquals(2, detail.getIntExtra("sample_col", -1));

        // Settings reaches the same control selection screen as the setup prompt, but with
        // from_capture false.
        activity.onSettingsClicked(null);
        Intent controls = shadowOf(activity).getNextStartedActivity();
        assertEquals(ControlSelectionActivity.class.getName(), controls.getComponent().getClassName());
        assertFalse(controls.getBooleanExtra("from_capture", false));
        activity.onListClicked(null);
        assertEquals("Not Implemented", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveFinishesTheCaptureSoItIsListed() throws Exception {
        // The first argument being true gives an in-progress capture, which shows Save instead of
        // Export.
        SpotPlateCapture capture = TestSupport.storeCapture(true, 0, 0, 1, 0, 0, 0);
        open(capture);
        waitForResults();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_save).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_export).getVisibility());
        activity.findViewById(R.id.btn_save).performClick();
        // After the save completes, the buttons swap: Export becomes visible and Save is hidden.
        TestSupport.waitFor(() -> activity.findViewById(R.id.btn_export).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_save).getVisibility());
        // Room refuses queries on the main thread by default, so the DAO read goes through
        // TestSupport.offMain; the saved capture must come back first from getAllSync.
        assertEquals(capture.uid, (long) TestSupport.offMain(() -> TestSupport.db().spotPlateCaptureDao().getAllSync()).get(0).uid);
    }

    @Test
    public void saveBeforeTheCaptureLoadsAndExportAfterRecreation() throws Exception {
        SpotPlateCapture capture = TestSupport.storeCapture(true, 1, -1, 1, 1, -1, 0);
        // Room's queries wait, so the capture has not loaded when Save is pressed.
        List<Runnable> held = new ArrayList<>();
        // Room's LiveData queries run on ArchTaskExecutor's disk-IO executor, so holding those
        // runnables keeps the capture unloaded while Save is clicked.
        ArchTaskExecutor.getInstance().setDelegate(new DefaultTaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                held.add(runnable);
            }
        });
        try {
            open(capture);
            activity.findViewById(R.id.btn_save).performClick();
        } finally {
            // Restores the default executor before replaying the held queries, so they run for
            // real; the finally block ensures later tests get the default executor even if open()
            // throws.
            ArchTaskExecutor.getInstance().setDelegate(null);
            held.forEach(ArchTaskExecutor.getInstance()::executeOnDiskIO);
        }
        waitForResults();
        // A Save click made before the capture loaded has no effect, so Save is still shown once
        // the results appear.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_save).getVisibility());

        // Marking the stored capture finished and recreating the activity makes it load as a saved
        // capture, which shows Export.
        capture.inProgress = false;
        TestSupport.offMain(() -> {
            TestSupport.db().spotPlateCaptureDao().updateSpotPlateCapture(capture);
            return null;
        });
        activity = controller.recreate().get();
        waitForResults();
        activity.findViewById(R.id.btn_export).performClick();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void exportWithoutThePlateImageSharesNothing() throws Exception {
        open(TestSupport.storeCapture(false, 1, -1, 1, 1, -1, 0));
        waitForResults();
        activity.findViewById(R.id.btn_export).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Starting for a result is also recorded in the plain started-activity queue; popping it
        // here leaves that queue empty, so the later peek sees only what follows the result.
        shadowOf(activity).getNextStartedActivity();
        // No plate image file is written in this test, so the export has no image to pack.
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "export.zip");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        // Idling every looper runs all pending work from the result handling before checking that
        // no share activity was started.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void cellsAreSizedAgainWhenTheCountChanges() throws Exception {
        open(TestSupport.storeCapture(false, 1, -1, 1, 1, -1, 0));
        waitForResults();
        ResultsGridAdapter adapter = (ResultsGridAdapter) grid().getAdapter();
        List<SpotWellResult> four = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            four.add(adapter.getResult(i));
        }
        ((GridLayoutManager) grid().getLayoutManager()).setSpanCount(2);
        adapter.updateResult(four, 2);
        // Waits for both the new child count and a finished layout, because cell widths are
        // assigned during layout.
        TestSupport.waitFor(() -> grid().getChildCount() == 4 && !grid().isLayoutRequested());
        // The inner width excludes padding; with two spans each cell's layout width is its integer
        // half.
        int width = grid().getWidth() - grid().getPaddingLeft() - grid().getPaddingRight();
        for (int i = 0; i < 4; i++) {
            assertEquals(width / 2, grid().getChildAt(i).getLayoutParams().width);
        }
    }

    @Test
    public void exportWritesTheImageAndCsvIntoTheChosenDocumentAndShares() throws Exception {
        SpotPlateCapture capture = TestSupport.storeCapture(false, 1, -1, 1, 1, -1, 0);
        File image = PlateUtils.getImageFileName(RuntimeEnvironment.getApplication(), capture);
        // Any bytes will do; the test only checks that a file of this name is packed first into
        // the zip.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        Intent email = new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:"));
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        // Registers a mail app for ACTION_SENDTO with the mailto scheme, so that the share intent
        // can resolve.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter mailFilter = new IntentFilter(Intent.ACTION_SENDTO);
        mailFilter.addDataScheme("mailto");
        mailFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mailApp, mailFilter);
        open(capture);
        waitForResults();

        activity.findViewById(R.id.btn_export).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
        assertEquals("application/zip", pick.getType());
        // The suggested document title is the name of the capture's export file.
        assertEquals(PlateUtils.getExportFile(activity, capture).getName(), pick.getStringExtra(Intent.EXTRA_TITLE));
        File zip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "export.zip");
        // A FileProvider uri is used, so the activity can open the "chosen document" for writing
        // and the share can grant read access to it.
        Uri document = FileProvider.getUriForFile(activity, "com.draleza.spottestanalyser.fileprovider", zip);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(document));
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, share.getAction());
        // The share carries the same document uri in EXTRA_STREAM and grants read permission on
        // it.
        assertEquals(document, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        List<String> entries = new ArrayList<>();
        List<String> csv = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.add(entry.getName());
                if (entry.getName().endsWith(".csv")) {
                    // The reader is not closed, because closing it would close the zip stream;
                    // readLine() returns null at the end of the current entry, and the loop then
                    // moves to the next entry.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        csv.add(line);
                    }
                }
            }
        }
        // The zip holds the image first and the CSV second.
        assertEquals(image.getName(), entries.get(0));
        assertTrue(entries.get(1).endsWith(PlateUtils.DATA_FILE_POSTFIX));
        // CSV row 1 is well A1 and row 3 is well A3. The wells follow the header in row-major
        // order, and each row starts with a column that is "NA" for these wells.
        assertTrue(csv.get(1).startsWith("NA,A1,0.0,0.8,0.9,"));
        assertTrue(csv.get(1).endsWith(",n/a,n/a,n/a,n/a,n/a,n/a,100,n/a,n/a,0.0,0-0,n/a"));
        assertTrue(csv.get(3).startsWith("NA,A3,54.0,"));
        assertTrue(csv.get(3).endsWith(",Positive"));
        // The footer rows after the well rows hold the plate settings, each padded with empty
        // fields to the width of the table; the reference types show the well ranges A1:B1 and
        // A2:B2.
        assertEquals("Plate Barcode:,4711,,,,,,,,,,,,,,,,,", csv.get(8));
        assertEquals("Plate Size:,2x3,,,,,,,,,,,,,,,,,", csv.get(9));
        assertEquals("-Neg Ref Type:,Column,A1:B1,,,,,,,,,,,,,,,,", csv.get(10));
        assertEquals("+Pos Ref Type:,Column,A2:B2,,,,,,,,,,,,,,,,", csv.get(11));
        assertEquals("Tolerance:,15,,,,,,,,,,,,,,,,,", csv.get(12));
    }
}
