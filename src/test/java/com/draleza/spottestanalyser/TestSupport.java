package com.draleza.spottestanalyser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.draleza.spottestanalyser.db.SpotPlateCaptureDB;
import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.db.models.SpotWellData;
import com.draleza.spottestanalyser.db.models.SpotWellPixel;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the app's database, work off the main thread, waiting on the UI. */
public class TestSupport {

    /**
     * The same database the app's screens use, so rows stored here are what they show; the
     * application must be a LampReaderApp or the cast throws.
     */
    public static SpotPlateCaptureDB db() {
        return ((LampReaderApp) RuntimeEnvironment.getApplication()).getAppDatabase();
    }

    /** Room refuses the main thread, which is the test's thread. */
    public static <T> T offMain(Callable<T> work) throws Exception {
        // One-element arrays carry the result and failure out of the lambda, which can only
        // capture effectively final locals.
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        Thread thread = new Thread(() -> {
            try {
                result[0] = work.call();
            } catch (Exception e) {
                // Only Exceptions are passed on; an Error ends the thread and offMain then returns
                // null.
                failure[0] = e;
            }
        });
        thread.start();
        // join makes the call synchronous, and everything the thread wrote is visible once it
        // returns.
        thread.join();
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    /** Runs the main looper until the condition holds: Room and AsyncTask post back to it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1500 rounds of at least 10 ms give about 15 s before the final assertion fails.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The pause lets background threads such as Room's make progress between idles.
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** A sampled well of that hue (saturation 0.8, value 0.9), centred at 10 px per row and column. */
    public static SpotWellData well(float hue, int row, int col) {
        int rgb = Color.HSVToColor(new float[]{hue, 0.8f, 0.9f});
        // The column gives x and the row y: row 1, column 2 is centred at (20, 10).
        return new SpotWellData(new Point(10 * col, 10 * row), new SpotWellPixel(Color.red(rgb), Color.green(rgb),
                Color.blue(rgb), hue, 0.8f, 0.9f, SpotWellPixel.PIXEL_PASSS_NO_FILTER), col, row, 0);
    }

    /** Hues of a stored 2 x 3 plate, row by row: red, yellow, then a sample near each. */
    public static final float[][] HUES = {{0f, 55f, 54f}, {0f, 55f, 2f}};

    /**
     * Stores a 2 x 3 capture with its wells through the app's DAOs; controls by type, row and
     * column (-1 unset).
     */
    public static SpotPlateCapture storeCapture(boolean inProgress, int posType, int posRow, int posCol,
                                                int negType, int negRow, int negCol) throws Exception {
        SpotPlateCapture capture = new SpotPlateCapture();
        capture.label = "Plate";
        capture.barcode = "4711";
        capture.rows = 2;
        capture.cols = 3;
        capture.captureDateTime = new Date(1700000000000L);
        capture.inProgress = inProgress;
        capture.positiveRefType = posType;
        capture.posRow = posRow;
        capture.posCol = posCol;
        capture.negativeRefType = negType;
        capture.negRow = negRow;
        capture.negCol = negCol;
        // The uid is taken before the wells are built, since each well points at it.
        capture.uid = offMain(() -> db().spotPlateCaptureDao().insert(capture));
        List<SpotWellData> wells = new ArrayList<>();
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 3; col++) {
                SpotWellData well = well(HUES[row][col], row, col);
                well.spotPlateCaptureId = capture.uid;
                well.pixelCount = 100;
                wells.add(well);
            }
        }
        offMain(() -> {
            db().spotWellDataDao().insertAll(wells);
            return null;
        });
        return capture;
    }

    /** ViewModelProviders keeps one factory for the JVM, holding the first test's Application. */
    public static void resetViewModelFactory() throws Exception {
        // The private field is reached by name; if the lifecycle library names it otherwise, this
        // throws NoSuchFieldException.
        Field instance = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // A static field, so no instance is passed.
        instance.set(null, null);
    }
}
