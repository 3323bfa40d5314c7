/*
 * Drives the camera screen end to end under Robolectric on a 2 x 3 plate set in shared
 * preferences. Each capture test opens MainActivity, paints a scene with one coloured disc where
 * the guide places each well, hands it to HostCamera as YUV planes plus a JPEG, presses the main
 * button twice and reads back the CSV written to external storage. CSV rows are looked up by well
 * name or by label, and their cells are checked by column index against the disc colours,
 * reference type and filters. Other tests check the stored capture, the saved image, the toasts
 * for failed writes, the preview buttons and a refused camera permission. Order matters: setUp,
 * then openCamera, then showPlate, since showPlate reads well positions from the open activity's
 * guide.
 */
package com.draleza.spottestanalyser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.camera2.CaptureRequest;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.db.models.SpotWellData;
import com.draleza.spottestanalyser.db.models.SpotWellPixel;
import com.draleza.spottestanalyser.ui.activities.MainActivity;
import com.draleza.spottestanalyser.ui.activities.ResultsGridActivity;
import com.draleza.spottestanalyser.ui.activities.SettingsActivity;
import com.draleza.spottestanalyser.utilities.PlateUtils;
import com.draleza.spottestanalyser.utilities.SpotPlateSettings;
import com.draleza.spottestanalyser.views.SpotPlateWellGuideView;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    /** Disc colours of a 2 x 3 plate, row by row; the background is grey unless a test sets it; no well keeps grey. */
    static final int[][] DISCS = {
            {Color.rgb(200, 40, 40), Color.rgb(40, 180, 60), Color.rgb(220, 200, 30)},
            {Color.rgb(40, 60, 200), Color.rgb(230, 120, 20), Color.rgb(140, 40, 200)}};

    /**
     * Set by openCamera; every helper after it finds its views in this activity, so openCamera has
     * to run first.
     */
    private MainActivity activity;
    private SharedPreferences prefs;
    /**
     * JPEG bytes from the last showPlate; tests compare the saved image file against them, by
     * length or byte for byte.
     */
    private byte[] jpeg;
    /**
     * Fill for each pixel no disc covers; JUnit makes a new instance per test, so a test that
     * changes it affects only itself.
     */
    private int background = Color.GRAY;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetViewModelFactory();
        // The camera permission is granted up front so MainActivity can open the camera;
        // deniedCameraClosesTheScreen overrides this with a denial.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("spot_plate_settings", Context.MODE_PRIVATE);
        // commit writes synchronously, so the 2 x 3 size is in place before any activity reads it;
        // every loop over two rows and three columns and every count of 6 below depends on it.
        prefs.edit().putInt(SpotPlateSettings.SPGS_ROWS, 2).putInt(SpotPlateSettings.SPGS_COLS, 3).commit();
    }

    private void openCamera() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        // Waits until a repeating request has reached HostCamera; previewControls later reads the
        // flash mode from this same request.
        TestSupport.waitFor(() -> HostCamera.lastRepeatingRequest != null);
    }

    /** Puts a disc of each colour at the well centres the guide shows, as the lens would see it. */
    private void showPlate() throws Exception {
        SpotPlateWellGuideView guide = activity.findViewById(R.id.spotguide);
        // Scales view pixels to image pixels by dividing the image width by the texture view's
        // height, so guide offsets land in the scene's coordinates.
        float toImage = HostCamera.WIDTH / (float) ((TextureView) activity.findViewById(R.id.texture)).getHeight();
        // The disc is 90% of the guide's well radius in image pixels, leaving a rim of background
        // inside each well outline.
        float radius = guide.getWellDiameter() / 2f * guide.getUnitScaleFactor() * toImage * 0.9f;
        int w = HostCamera.WIDTH;
        int h = HostCamera.HEIGHT;
        int[] rgb = new int[w * h];
        java.util.Arrays.fill(rgb, background);
        for (int r = 0; r < DISCS.length; r++) {
            for (int c = 0; c < DISCS[r].length; c++) {
                // Well offsets are relative to the view centre, so each disc centre is the image
                // centre plus the scaled offset.
                Point p = guide.getWellTranslation(r, c, false);
                float cx = w / 2f + p.x * toImage;
                float cy = h / 2f + p.y * toImage;
                // Every pixel is tested against every disc; where discs overlap, the later one
                // wins.
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        if ((x - cx) * (x - cx) + (y - cy) * (y - cy) < radius * radius) {
                            rgb[y * w + x] = DISCS[r][c];
                        }
                    }
                }
            }
        }
        // The scene is also given as 4:2:0 planes: a full-size luma plane and two chroma planes a
        // quarter of that size, one U and one V per 2 x 2 block; a 4 x 4 image gives 16 Y bytes
        // and 4 each of U and V.
        byte[] yPlane = new byte[w * h];
        byte[] uPlane = new byte[w * h / 4];
        byte[] vPlane = new byte[w * h / 4];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = rgb[y * w + x];
                // Luma uses the 0.299/0.587/0.114 weights; for Color.GRAY, which is (136, 136,
                // 136), it is 136, and both chroma values come out at 128.
                double luma = 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c);
                // The byte cast keeps the low 8 bits, so a luma of 200 is stored as -56 and reads
                // back as 200 when treated as unsigned.
                yPlane[y * w + x] = (byte) Math.round(luma);
                // Only the top-left pixel of each 2 x 2 block sets that block's chroma, at index
                // (y/2)*(w/2)+x/2.
                if (x % 2 == 0 && y % 2 == 0) {
                    uPlane[(y / 2) * (w / 2) + x / 2] = (byte) Math.round((Color.blue(c) - luma) / 1.732446 + 128);
                    vPlane[(y / 2) * (w / 2) + x / 2] = (byte) Math.round((Color.red(c) - luma) / 1.370705 + 128);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The JPEG is compressed from the same RGB pixels at quality 90, not built from the
        // planes.
        Bitmap.createBitmap(rgb, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        jpeg = out.toByteArray();
        HostCamera.setScene(yPlane, uPlane, vPlane, jpeg);
    }

    /** Both presses of the main button; returns the CSV rows by well name. */
    private Map<String, String[]> captureAndAnalyse() throws Exception {
        // The test expects the button to be disabled while each press's work runs; it waits for it
        // to come back before pressing again.
        View button = activity.findViewById(R.id.fab);
        button.performClick();
        TestSupport.waitFor(button::isEnabled);
        button.performClick();
        // The second wait also needs the CSV to exist, so it returns only once analysis has
        // written it.
        TestSupport.waitFor(() -> button.isEnabled() && csv() != null);
        Map<String, String[]> rows = new HashMap<>();
        for (String line : Files.readAllLines(csv().toPath())) {
            // Limit -1 keeps trailing empty cells, so indexes such as 19 stay valid on rows whose
            // last cells are blank.
            String[] cells = line.split(",", -1);
            // Rows whose first cell is NA are keyed by their second cell and all others by their
            // first, so "Ref Type:,Ref Columns" is found under "Ref Type:"; a repeated key keeps
            // the last row read.
            rows.put(cells[0].equals("NA") ? cells[1] : cells[0], cells);
        }
        return rows;
    }

    private static File csv() {
        // listFiles returns null when the directory is missing or unreadable; with several matches
        // the first one listed is taken, in no set order.
        File[] files = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith("_SpotPlateAnalysisData.csv"));
        return files == null || files.length == 0 ? null : files[0];
    }

    private static void assertColour(int expected, String[] row) {
        // Columns 5 to 7 hold red, green and blue; a tolerance of 3 absorbs the rounding through
        // YUV, JPEG and back.
        assertEquals(Color.red(expected), Integer.parseInt(row[5]), 3);
        assertEquals(Color.green(expected), Integer.parseInt(row[6]), 3);
        assertEquals(Color.blue(expected), Integer.parseInt(row[7]), 3);
    }

    @Test
    public void captureAnalysesEveryWellAndShowsTheGrid() throws Exception {
        openCamera();
        showPlate();
        Map<String, String[]> rows = captureAndAnalyse();

        for (int r = 0; r < 2; r++) {
            for (int c = 0; c < 3; c++) {
                // Each of the six wells must read back its own disc colour, looked up by the name
                // PlateUtils.getWellName gives it.
                assertColour(DISCS[r][c], rows.get(PlateUtils.getWellName(r, c)));
            }
        }
        // Under Ref Columns, cell 19 of A1 and cell 8 of B2 read n/a, while A3 gets one of three
        // verdicts without this test fixing which.
        assertEquals("n/a", rows.get("A1")[19]);
        assertEquals("n/a", rows.get("B2")[8]);
        assertTrue(rows.get("A3")[19].matches("\\+VE|-VE|outside tolerance"));
        assertEquals("Ref Columns", rows.get("Ref Type:")[1]);
        assertEquals("2x3", rows.get("Plate Size:")[1]);
        // The saved plate image must be the JPEG handed to the camera, compared here by size.
        assertEquals(jpeg.length, Environment.getExternalStorageDirectory()
                .listFiles((dir, name) -> name.endsWith("_spot_plate.jpg"))[0].length());

        RecyclerView grid = activity.findViewById(R.id.result_list);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(6, grid.getAdapter().getItemCount());
        // Children exist only after the RecyclerView lays them out, so the test waits for all six
        // before clicking.
        TestSupport.waitFor(() -> grid.getChildCount() == 6);
        // The sixth laid-out cell is expected to be well A3; its dialog title ends in the well
        // name and its chart holds three data sets.
        grid.getChildAt(5).findViewById(R.id.indicatorCircle).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString().endsWith("(A3)"));
        assertEquals(3, ((LineChart) dialog.findViewById(R.id.spectraChart)).getData().getDataSets().size());
    }

    @Test
    public void analysisHandsTheWellsToTheCaptureInProgress() throws Exception {
        // A stored capture carrying the plate size stands for the capture in progress; its
        // generated uid is what the results screen must receive.
        SpotPlateCapture capture = new SpotPlateCapture();
        capture.rows = 2;
        capture.cols = 3;
        long uid = TestSupport.offMain(() -> TestSupport.db().spotPlateCaptureDao().insert(capture));
        openCamera();
        showPlate();
        captureAndAnalyse();
        // Waits until MainActivity starts the next screen.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultsGridActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uid, next.getLongExtra("result_uid", -1));
        assertTrue(activity.isFinishing());
        SpotPlateCapture stored = TestSupport.offMain(() -> TestSupport.db().spotPlateCaptureDao().loadAllByIds(new long[]{uid}).get(0));
        assertNotNull(stored.captureDateTime);
        // Wells come back in grid position order: PlateUtils.positionToPoint gives the row in x
        // and the column in y for each position 0 to 5.
        List<SpotWellData> wells = TestSupport.offMain(() -> TestSupport.db().spotWellDataDao().getBySpotPlateId((int) uid));
        assertEquals(6, wells.size());
        for (int position = 0; position < 6; position++) {
            Point well = PlateUtils.positionToPoint(2, 3, position);
            assertEquals(well.x, wells.get(position).row);
            assertEquals(well.y, wells.get(position).column);
            // Only red is checked per well, to within 3.
            assertEquals(Color.red(DISCS[well.x][well.y]), wells.get(position).avg_r, 3);
        }
        // The image file found through the stored capture must hold the JPEG bytes unchanged.
        assertArrayEquals(jpeg, Files.readAllBytes(PlateUtils.getImageFileName(activity, stored).toPath()));
    }

    @Test
    public void aPlateImageThatCannotBeStoredStillOpensTheResults() throws Exception {
        SpotPlateCapture capture = new SpotPlateCapture();
        capture.rows = 2;
        capture.cols = 3;
        TestSupport.offMain(() -> TestSupport.db().spotPlateCaptureDao().insert(capture));
        // Replaces the app's external files directory with a plain file so nothing can be written
        // under it; the assert checks that both steps took effect.
        File files = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        assertTrue(files.delete() && files.createNewFile());
        openCamera();
        showPlate();
        captureAndAnalyse();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(ResultsGridActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Failing to store the image only raises a toast; the results screen still opens.
        assertTrue(ShadowToast.showedToast("Could not store the plate image, error logged"));
    }

    @Test
    public void colourFiltersDropPixelsOutsideTheirBand() throws Exception {
        // A red band-pass filter with reference type 4, which the CSV labels none/intesity.
        prefs.edit().putInt(SpotPlateSettings.SPGS_BAND_PASS_FILTER, SpotWellPixel.PIXEL_PASSS_FILTER_RED)
                .putInt(SpotPlateSettings.SPGS_REF_TYPE, 4).commit();
        openCamera();
        showPlate();
        Map<String, String[]> rows = captureAndAnalyse();

        assertColour(DISCS[0][0], rows.get("A1"));
        // The green disc at A2 passes no pixels through the red filter, so its column 14 reads 0
        // and its verdict is Not Enough Samples, while the red disc at A1 keeps its colour.
        assertEquals("0", rows.get("A2")[14]);
        assertEquals("Not Enough Samples", rows.get("A2")[19]);
        assertEquals("n/a", rows.get("A1")[8]);
        assertEquals("none/intesity", rows.get("Ref Type:")[1]);
        assertEquals("1", rows.get("Color Filters:")[1]);
    }

    @Test
    public void wellsOutsideTheImageSampleNothing() throws Exception {
        background = Color.BLUE;
        openCamera();
        View guide = activity.findViewById(R.id.spotguide);
        // A vertical drag of 120 view pixels, from y 400 to 280, moves the guide before showPlate
        // reads the well positions; the test then expects A1 to sample nothing and B2 still to
        // read its disc.
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 280, 0));
        showPlate();
        Map<String, String[]> rows = captureAndAnalyse();

        assertEquals("0", rows.get("A1")[14]);
        assertColour(DISCS[1][1], rows.get("B2"));
    }

    @Test
    public void unwritableStorageShowsNoResultsAndSaysSoBeforeStartingAgain() throws Exception {
        // No directory can be created under /dev/null, so every write to external storage fails.
        ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get("/dev/null", "sd"));
        openCamera();
        showPlate();
        View button = activity.findViewById(R.id.fab);
        button.performClick();
        TestSupport.waitFor(button::isEnabled);
        button.performClick();
        // No CSV appears, so only the button's return is awaited.
        TestSupport.waitFor(button::isEnabled);

        // The results grid stays hidden and the guide stays shown, and the success toast must
        // never have appeared.
        assertEquals(View.GONE, activity.findViewById(R.id.result_list).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spotguide).getVisibility());
        assertTrue(ShadowToast.showedToast("Could not save CSV to SD Card, error logged"));
        assertTrue(ShadowToast.showedToast("Could not save Image to SD Card, error logged"));
        assertFalse(ShadowToast.showedToast("Saved CSV and Image to SD Card"));
    }

    @Test
    public void referenceColoursAreTheControls() throws Exception {
        // Reference type 3 uses fixed colours: positive is A3's disc and negative is A1's, so
        // those two wells must read +VE and -VE.
        prefs.edit().putInt(SpotPlateSettings.SPGS_REF_TYPE, 3)
                .putInt(SpotPlateSettings.SPGS_POSITIVE_REF_COLOR, DISCS[0][2])
                .putInt(SpotPlateSettings.SPGS_NEGATIVE_REF_COLOR, DISCS[0][0]).commit();
        openCamera();
        showPlate();
        Map<String, String[]> rows = captureAndAnalyse();

        assertEquals("Ref Colors", rows.get("Ref Type:")[1]);
        // The negative colour is written as its components, and DISCS[0][0] is 200, 40, 40.
        assertEquals("R200G40B40", rows.get("Ref -Neg:")[1]);
        assertEquals("+VE", rows.get("A3")[19]);
        assertEquals("-VE", rows.get("A1")[19]);
    }

    @Test
    public void previewControls() throws Exception {
        openCamera();
        activity.findViewById(R.id.flashBtn).performClick();
        // Each flash press must send a new repeating request, switching between torch and off.
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) HostCamera.lastRepeatingRequest.get(CaptureRequest.FLASH_MODE));
        activity.findViewById(R.id.flashBtn).performClick();
        assertEquals(CaptureRequest.FLASH_MODE_OFF, (int) HostCamera.lastRepeatingRequest.get(CaptureRequest.FLASH_MODE));

        // The colour button swaps the guide for the comparison chart.
        activity.findViewById(R.id.colorBtn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.colorCompareChart).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.spotguide).getVisibility());

        activity.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedCameraClosesTheScreen() throws Exception {
        // Storage is granted and only the camera is denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.setupActivity(MainActivity.class);
        // Waits for the permission request that MainActivity makes as it starts.
        TestSupport.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The reply passes two denials along with the permissions that were asked for.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Sorry!!!, you can't use this app without granting permission", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
