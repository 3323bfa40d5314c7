/*
 * Robolectric tests of the settings screen and of the "spot_plate_settings" preferences it writes.
 * The tests check the defaults shown, how typed values are converted when saved, the refusals for
 * invalid input, and the round trip of the filter bit mask and the reference type. They also check
 * that presets only fill the fields. One test then opens MainActivity to confirm that the saved
 * grid size reaches its well guide view.
 */
package com.draleza.spottestanalyser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draleza.spottestanalyser.ui.activities.MainActivity;
import com.draleza.spottestanalyser.ui.activities.SettingsActivity;
import com.draleza.spottestanalyser.utilities.SpotPlateSettings;
import com.draleza.spottestanalyser.views.SpotPlateWellGuideView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SettingsActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so this store starts empty; the isEmpty
        // checks below rely on that.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("spot_plate_settings", Context.MODE_PRIVATE);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private boolean checked(int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    @Test
    public void editAndSaveReachTheCameraScreen() throws Exception {
        activity = Robolectric.setupActivity(SettingsActivity.class);
        // With nothing stored, the screen shows the defaults: a 4 x 6 plate, reference columns 1
        // and 2, 250 pixel samples and tolerance 0.15. The column layout is shown and the colour
        // layout is hidden.
        assertEquals("4", text(R.id.rows_et));
        assertEquals("6", text(R.id.columns_et));
        assertEquals("1", text(R.id.neg_ref_col_et));
        assertEquals("2", text(R.id.pos_ref_col_et));
        assertEquals("250", text(R.id.pixel_samples_et));
        assertEquals("0.15", text(R.id.tolerance_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.col_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.color_layout).getVisibility());

        type(R.id.rows_et, "8");
        type(R.id.columns_et, "12");
        type(R.id.well_diameter_et, "40");
        type(R.id.neg_ref_col_et, "12");
        type(R.id.pos_ref_col_et, "11");
        ((CheckBox) activity.findViewById(R.id.max_samples_cb)).setChecked(true);
        assertFalse(activity.findViewById(R.id.pixel_samples_et).isEnabled());
        ((SeekBar) activity.findViewById(R.id.tolerance_sb)).setProgress(35);
        assertEquals("0.35", text(R.id.tolerance_tv));
        activity.findViewById(R.id.save_btn).performClick();

        assertTrue(activity.isFinishing());
        // Columns are shown one-based but stored zero-based: typed 12 is saved as 11 and typed 11
        // as 10.
        assertEquals(11, prefs.getInt(SpotPlateSettings.SPGS_NC_REF_COL, -1));
        assertEquals(10, prefs.getInt(SpotPlateSettings.SPGS_PC_REF_COL, -1));
        assertEquals(0, prefs.getInt(SpotPlateSettings.SPGS_REF_TYPE, -1));
        assertEquals(-1, prefs.getInt(SpotPlateSettings.SPGS_SAMPLE_SIZE, 0));
        assertEquals(0.35f, prefs.getFloat(SpotPlateSettings.SPGS_TOLERANCE, 0), 1e-6);

        // A new MainActivity reads the saved rows, columns and well diameter into its guide view.
        SpotPlateWellGuideView guide = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.spotguide);
        assertEquals(8, guide.getRows());
        assertEquals(12, guide.getColumns());
        assertEquals(40, guide.getWellDiameter());
    }

    /**
     * Presses Save and returns the title of the latest dialog, which is the refusal shown for
     * invalid input.
     */
    private String refusal() {
        activity.findViewById(R.id.save_btn).performClick();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    @Test
    public void invalidFieldsAreRefusedBeforeAnythingIsStored() {
        activity = Robolectric.setupActivity(SettingsActivity.class);
        // Column 7 exceeds the default 6 columns, so the reference columns are refused.
        type(R.id.neg_ref_col_et, "7");
        assertEquals("Ref. Columns Invalid", refusal());
        type(R.id.neg_ref_col_et, "1");
        type(R.id.rows_et, "");
        assertEquals("Settings Invalid", refusal());
        type(R.id.rows_et, "4");
        type(R.id.pixel_samples_et, "");
        assertEquals("Settings Invalid", refusal());
        // Neither refusal stores anything nor closes the screen.
        assertFalse(activity.isFinishing());
        assertTrue(prefs.getAll().isEmpty());

        // The trailing space is accepted, and 300 is stored.
        type(R.id.pixel_samples_et, "300 ");
        activity.findViewById(R.id.save_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(300, prefs.getInt(SpotPlateSettings.SPGS_SAMPLE_SIZE, 0));
    }

    @Test
    public void filterBitsAndReferenceTypeRoundTrip() {
        // 0x2A is 32 + 8 + 2, so bits 1, 3 and 5 are set: orange, green and violet are checked,
        // while red (1), yellow (4) and blue (16) are not.
        prefs.edit().putInt(SpotPlateSettings.SPGS_BAND_PASS_FILTER, 0x2A).putInt(SpotPlateSettings.SPGS_REF_TYPE, 3).commit();
        activity = Robolectric.setupActivity(SettingsActivity.class);
        assertFalse(checked(R.id.cb_filter_red));
        assertTrue(checked(R.id.cb_filter_orange));
        assertFalse(checked(R.id.cb_filter_yellow));
        assertTrue(checked(R.id.cb_filter_green));
        assertFalse(checked(R.id.cb_filter_blue));
        assertTrue(checked(R.id.cb_filter_violet));
        // A stored reference type of 3 shows the colour layout in place of the column layout.
        assertEquals(View.GONE, activity.findViewById(R.id.col_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.color_layout).getVisibility());

        ((RadioGroup) activity.findViewById(R.id.ref_type_rg)).check(R.id.ref_none_rb);
        assertEquals(View.GONE, activity.findViewById(R.id.color_layout).getVisibility());
        activity.findViewById(R.id.save_btn).performClick();
        assertEquals(0x2A, prefs.getInt(SpotPlateSettings.SPGS_BAND_PASS_FILTER, 0));
        // Choosing the none option stores reference type 4, and the filter mask is written back
        // unchanged.
        assertEquals(4, prefs.getInt(SpotPlateSettings.SPGS_REF_TYPE, 0));
    }

    @Test
    public void presetsFillTheFieldsAndStoreNothing() {
        activity = Robolectric.setupActivity(SettingsActivity.class);
        // Presets fill the fields but store nothing; Save was never pressed, so the store stays
        // empty. The last preset applied, 2 x 8, sets the rows to 2.
        activity.preset96MLab(null);
        assertEquals("8", text(R.id.rows_et));
        assertEquals("12", text(R.id.columns_et));
        assertEquals("11", text(R.id.well_diameter_et));
        assertEquals("12", text(R.id.neg_ref_col_et));
        assertTrue(checked(R.id.max_samples_cb));
        assertTrue(checked(R.id.cb_filter_yellow));
        activity.presetLM(null);
        activity.preset7x1MLab(null);
        activity.preset2x8Well(null);
        assertEquals("2", text(R.id.rows_et));
        assertTrue(prefs.getAll().isEmpty());
    }
}
