/*
 * Drives the stored-results screen through Robolectric against the app's real Room database. Each
 * test starts the activity, interacts through its public click handlers, views and dialogs, and
 * pumps the main looper with TestSupport.waitFor until asynchronous work has posted back. It then
 * checks the rows, toasts, dialogs, started intents or stored data that result. Captures are
 * seeded with insertCapture before the activity starts, so its list loads them on first display.
 * Two tests recreate the activity mid-operation and expect the plate or the delete to survive the
 * rotation.
 */
package com.draleza.spottestanalyser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draleza.spottestanalyser.adapters.SpotPlateCaptureAdapter;
import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.db.models.SpotWellData;
import com.draleza.spottestanalyser.ui.activities.GridSetupActivity;
import com.draleza.spottestanalyser.ui.activities.ResultsGridActivity;
import com.draleza.spottestanalyser.ui.activities.StoredResultsActivity;
import com.draleza.spottestanalyser.ui.fragments.OnboardingFragment3;
import com.google.zxing.client.android.Intents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoredResultsTest {
    /**
     * Reassigned after each recreate, so shown() always reads the live activity's fragment manager
     * rather than the destroyed one.
     */
    private StoredResultsActivity activity;

    @Before
    public void setUp() throws Exception {
        // Without this reset, view models in later tests would be built with the first test's
        // Application and its database.
        TestSupport.resetViewModelFactory();
    }

    /**
     * Looked up fresh on every call because the container's fragment is replaced as the flow moves
     * between screens.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Returns the row id that the DAO's insert gives back; the insert runs on a worker thread
     * because Room rejects the main thread.
     */
    static long insertCapture(String label, long time, boolean inProgress) throws Exception {
        SpotPlateCapture capture = new SpotPlateCapture();
        capture.label = label;
        capture.captureDateTime = new Date(time);
        capture.inProgress = inProgress;
        return TestSupport.offMain(() -> TestSupport.db().spotPlateCaptureDao().insert(capture));
    }

    @Test
    public void newScanChecksTheNameAddsTheBarcodeAndStoresAnInProgressCapture() throws Exception {
        activity = Robolectric.setupActivity(StoredResultsActivity.class);
        // The onboarding fragment is what the activity shows first; waiting for it to be visible
        // keeps the scan from racing the initial fragment commit.
        TestSupport.waitFor(() -> shown() instanceof OnboardingFragment3 && shown().isVisible());
        activity.onScanBarcodeClicked(null);
        // The scanner intent is answered directly with a fake result extra; no scanner activity
        // runs.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "99"));
        assertEquals("Scanned: 99", ShadowToast.getTextOfLatestToast());

        activity.onClickStoredResults(null);
        TestSupport.waitFor(() -> shown().getView() != null && shown().getView().findViewById(R.id.et_platename) != null);
        EditText name = shown().getView().findViewById(R.id.et_platename);
        name.setText("ab");
        shown().getView().findViewById(R.id.btn_create).performClick();
        // "ab" has two characters, which fails the length check, so a dialog appears instead of a
        // stored capture.
        assertEquals("Plate names should be > 3 characters long",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        name.setText("Plate");
        activity.onScanBarcodeClicked(null);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intents.Scan.ACTION, scan.getAction());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "123"));
        assertEquals("Scanned: 123", ShadowToast.getTextOfLatestToast());
        // The scanned code is appended to the typed name in parentheses: "Plate" plus "123" gives
        // "Plate(123)".
        assertEquals("Plate(123)", name.getText().toString());

        shown().getView().findViewById(R.id.btn_create).performClick();
        // Creation stores the capture asynchronously before starting grid setup, so the looper
        // must run until that start appears.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(GridSetupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SpotPlateCapture stored = TestSupport.offMain(() -> TestSupport.db().spotPlateCaptureDao().loadInProgressSync());
        assertEquals("Plate(123)", stored.label);
        assertEquals("123", stored.barcode);
        // The new capture is in progress, and getAllSync is expected to leave it out.
        assertTrue(TestSupport.offMain(() -> TestSupport.db().spotPlateCaptureDao().getAllSync()).isEmpty());
    }

    @Test
    public void cancelledScanLeavesTheName() throws Exception {
        activity = Robolectric.setupActivity(StoredResultsActivity.class);
        activity.onNewScanClicked(null);
        TestSupport.waitFor(() -> shown().getView() != null && shown().getView().findViewById(R.id.et_platename) != null);
        activity.onScanBarcodeClicked(null);
        // A cancelled scan carries no data intent, so null stands in for one here.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) shown().getView().findViewById(R.id.et_platename)).getText().toString());
    }

    @Test
    public void listShowsFinishedCapturesNewestFirstAndOpensOne() throws Exception {
        // Times are in milliseconds; the unfinished capture is newest at 3000 but in progress, so
        // only two rows are expected, with Newer above Older.
        long older = insertCapture("Older", 1000L, false);
        long newer = insertCapture("Newer", 2000L, false);
        insertCapture("Unfinished", 3000L, true);
        activity = Robolectric.setupActivity(StoredResultsActivity.class);
        RecyclerView list = activity.findViewById(R.id.rv_storeresults);
        TestSupport.waitFor(() -> list.getChildCount() == 2);

        assertEquals("Newer", ((TextView) list.getChildAt(0).findViewById(R.id.resultLabel)).getText().toString());
        // Expected even though insertCapture sets no grid size.
        assertEquals("4 x 6", ((TextView) list.getChildAt(0).findViewById(R.id.resultGridLabel)).getText().toString());
        assertEquals("Older", ((TextView) list.getChildAt(1).findViewById(R.id.resultLabel)).getText().toString());
        list.getChildAt(0).findViewById(R.id.storedResultCard).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultsGridActivity.class.getName(), open.getComponent().getClassName());
        // The -1 default makes a missing extra fail the comparison instead of passing as zero.
        assertEquals(newer, open.getLongExtra("result_uid", -1));

        // A row below a removed one opens its own capture.
        ((SpotPlateCaptureAdapter) list.getAdapter()).removeData(0);
        list.getChildAt(1).findViewById(R.id.storedResultCard).performClick();
        assertEquals(older, shadowOf(activity).getNextStartedActivity().getLongExtra("result_uid", -1));
    }

    @Test
    public void turningWhileANewScanIsStoredKeepsThePlate() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is queued into held instead of running, so the store started by
        // btn_create is still pending when the activity is recreated.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<StoredResultsActivity> controller = Robolectric.buildActivity(StoredResultsActivity.class).setup();
        activity = controller.get();
        activity.onNewScanClicked(null);
        TestSupport.waitFor(() -> shown().getView() != null && shown().getView().findViewById(R.id.et_platename) != null);
        ((EditText) shown().getView().findViewById(R.id.et_platename)).setText("Turned");
        shown().getView().findViewById(R.id.btn_create).performClick();
        activity = controller.recreate().get();
        // The default executor is restored before the held tasks are drained, so any work they
        // queue runs normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Drained on a worker thread because the held tasks touch Room.
        TestSupport.offMain(() -> {
            held.forEach(Runnable::run);
            return null;
        });
        // Delivers the results the drained tasks posted to the main looper, which now reach the
        // recreated activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Turned", TestSupport.offMain(() -> TestSupport.db().spotPlateCaptureDao().loadInProgressSync()).label);
    }

    @Test
    public void longPressDeletesTheCaptureWithItsWells() throws Exception {
        // One well references the capture's uid, so the delete must remove child rows as well as
        // the capture.
        long uid = insertCapture("Doomed", 1000L, false);
        SpotWellData well = new SpotWellData();
        well.spotPlateCaptureId = uid;
        TestSupport.offMain(() -> {
            TestSupport.db().spotWellDataDao().insertAll(Collections.singletonList(well));
            return null;
        });
        ActivityController<StoredResultsActivity> controller = Robolectric.buildActivity(StoredResultsActivity.class).setup();
        activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rv_storeresults);
        TestSupport.waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).findViewById(R.id.storedResultCard).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button leaves the capture in place; the list still shows its single row.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        // The screen turns before the delete.
        activity = controller.recreate().get();
        RecyclerView restored = activity.findViewById(R.id.rv_storeresults);
        TestSupport.waitFor(() -> restored.getChildCount() == 1);
        restored.getChildAt(0).findViewById(R.id.storedResultCard).performLongClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is the one that deletes, and it is pressed on the recreated
        // activity's dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Once the last row is gone, the activity falls back to the onboarding fragment.
        TestSupport.waitFor(() -> shown() instanceof OnboardingFragment3);
        // The uid is narrowed to int for this DAO's parameter.
        List<SpotWellData> wells = TestSupport.offMain(() -> TestSupport.db().spotWellDataDao().getBySpotPlateId((int) uid));
        assertTrue(wells.isEmpty());
        assertTrue(TestSupport.offMain(() -> TestSupport.db().spotPlateCaptureDao().loadAllByIds(new long[]{uid})).isEmpty());
    }
}
