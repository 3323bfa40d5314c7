/*
 * Edits the plate-grid and analysis settings kept in the shared preferences named by
 * R.string.prefs_name. onCreate binds the views and wires their listeners, then populateEditFields
 * copies the stored values, or SpotPlateSettings defaults, into them. The save button runs
 * saveInfo, which parses and checks the fields, writes every key and closes the screen. The preset
 * methods only fill the views and save nothing. Reference columns are stored 0-based and shown
 * 1-based, the colour filter is stored as a bitmask of the six checkboxes, and the tolerance is
 * seek bar progress divided by 100.
 */
package com.draleza.spottestanalyser.ui.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.draleza.spottestanalyser.R;
import com.draleza.spottestanalyser.db.models.SpotWellPixel;
import com.draleza.spottestanalyser.db.models.SpotWellResult;
import com.draleza.spottestanalyser.utilities.SpotPlateSettings;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Opened once in onCreate; populateEditFields reads from it and saveInfo writes to it.
     */
    private SharedPreferences prefs;

    //Views:
    private EditText rows_et;
    private EditText cols_et;
    private EditText row_spacing_et;
    private EditText col_spacing_et;
    private EditText well_diameter_et;

    private FloatingActionButton floatingSaveButton;

    private EditText samples_et;
    private CheckBox max_samples_cb;

    private EditText neg_ref_col_et;
    private EditText pos_ref_col_et;

    private SeekBar tolerance_sb;
    private TextView tolerance_tv;

    private CheckBox filter_red_cb;
    private CheckBox filter_orange_cb;
    private CheckBox filter_yellow_cb;
    private CheckBox filter_green_cb;
    private CheckBox filter_blue_cb;
    private CheckBox filter_violet_cb;

    private RadioGroup ref_type_rg;

    private ViewGroup col_layout;
    private ViewGroup color_layout;

    private View neg_ref_color_view;
    private View pos_ref_color_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        prefs = getSharedPreferences(getString(R.string.prefs_name), Context.MODE_PRIVATE);

        rows_et = findViewById(R.id.rows_et);
        cols_et = findViewById(R.id.columns_et);
        row_spacing_et = findViewById(R.id.row_spacing_et);
        col_spacing_et = findViewById(R.id.column_spacing_et);
        well_diameter_et = findViewById(R.id.well_diameter_et);

        samples_et = findViewById(R.id.pixel_samples_et);
        max_samples_cb = findViewById(R.id.max_samples_cb);
        // A checked box means all pixels are used, so the count field is disabled and saveInfo
        // stores -1 instead of its text.
        max_samples_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if(checked){
                    samples_et.setEnabled(false);
                }else{
                    samples_et.setEnabled(true);
                }
            }
        });

        tolerance_tv = findViewById(R.id.tolerance_tv);
        tolerance_sb = findViewById(R.id.tolerance_sb);
        tolerance_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress is shown as a fraction of 100, e.g. progress 37 shows "0.37".
                tolerance_tv.setText(String.valueOf(i/100.0f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ref_type_rg = findViewById(R.id.ref_type_rg);
        // This listener uses col_layout and color_layout, which are only assigned further down, so
        // no radio button may be checked before those lookups. populateEditFields runs last in
        // onCreate for that reason.
        ref_type_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // If the radiobutton that has changed in check state is now checked...
                RadioButton radioButton = group.findViewById(checkedId);
                if (radioButton.isChecked()) {

                    // "None" hides both panels, "columns" shows the column inputs, and any other
                    // button shows the colour swatches.
                    if(R.id.ref_none_rb == checkedId){
                        col_layout.setVisibility(View.GONE);
                        color_layout.setVisibility(View.GONE);
                    }else if (R.id.ref_cols_rb == checkedId){
                        col_layout.setVisibility(View.VISIBLE);
                        color_layout.setVisibility(View.GONE);
                    }else{
                        col_layout.setVisibility(View.GONE);
                        color_layout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        col_layout = findViewById(R.id.col_layout);
        pos_ref_col_et = findViewById(R.id.pos_ref_col_et);
        neg_ref_col_et = findViewById(R.id.neg_ref_col_et);

        color_layout = findViewById(R.id.color_layout);
        pos_ref_color_view = findViewById(R.id.pos_ref_color_view);
        neg_ref_color_view = findViewById(R.id.neg_ref_color_view);

        filter_red_cb = findViewById(R.id.cb_filter_red);
        filter_orange_cb = findViewById(R.id.cb_filter_orange);
        filter_yellow_cb = findViewById(R.id.cb_filter_yellow);
        filter_green_cb = findViewById(R.id.cb_filter_green);
        filter_blue_cb = findViewById(R.id.cb_filter_blue);
        filter_violet_cb = findViewById(R.id.cb_filter_violet);


        floatingSaveButton = findViewById(R.id.save_btn);
        floatingSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveInfo();
            }
        });

        // Must come after every findViewById above, because it sets all of these views and its
        // radio check fires the listener.
        populateEditFields();
    }

    public void populateEditFields(){
        // Each read falls back to the static SpotPlateSettings value when the key has never been
        // saved.
        int row_value = prefs.getInt(SpotPlateSettings.SPGS_ROWS, SpotPlateSettings.mRows);
        int col_value = prefs.getInt(SpotPlateSettings.SPGS_COLS, SpotPlateSettings.mColumns);
        int row_spacing_value = prefs.getInt(SpotPlateSettings.SPGS_ROW_SPACING, SpotPlateSettings.mRowSpacing);
        int col_spacing_value = prefs.getInt(SpotPlateSettings.SPGS_COL_SPACING, SpotPlateSettings.mColumnSpacing);
        int well_diameter_value = prefs.getInt(SpotPlateSettings.SPGS_WELL_DIAMETER, SpotPlateSettings.mWellDiameter);

        rows_et.setText(String.valueOf(row_value));
        cols_et.setText(String.valueOf(col_value));
        row_spacing_et.setText(String.valueOf(row_spacing_value));
        col_spacing_et.setText(String.valueOf(col_spacing_value));
        well_diameter_et.setText(String.valueOf(well_diameter_value));

        //ref type
        int ref_type_value = prefs.getInt(SpotPlateSettings.SPGS_REF_TYPE, 0);
        setRefType(ref_type_value);

        // With nothing saved, the first column is the negative control and the second the positive
        // one.
        int neg_ref_value = prefs.getInt(SpotPlateSettings.SPGS_NC_REF_COL, 0);
        int pos_ref_value = prefs.getInt(SpotPlateSettings.SPGS_PC_REF_COL, 1);
        neg_ref_col_et.setText(String.valueOf(neg_ref_value + 1));  //start counting from 1 for humans
        pos_ref_col_et.setText(String.valueOf(pos_ref_value + 1)); //start counting from 1 for humans

        // The two colours are only displayed; saveInfo never writes these keys, so they keep their
        // stored or default values.
        int pos_color = prefs.getInt(SpotPlateSettings.SPGS_POSITIVE_REF_COLOR, Color.HSVToColor(255, new float[]{53.0f, 0.58f, 1.0f}));
        int neg_color = prefs.getInt(SpotPlateSettings.SPGS_NEGATIVE_REF_COLOR, Color.HSVToColor(255, new float[]{351.0f, 0.68f, 0.8f}));

        neg_ref_color_view.setBackgroundColor(neg_color);
        pos_ref_color_view.setBackgroundColor(pos_color);

        //Max Sample Size (-1 means use all pixels):
        int sample_size_value = prefs.getInt(SpotPlateSettings.SPGS_SAMPLE_SIZE, 250);
        // For -1 the box is checked and 250 is placed in the disabled field, so unchecking the box
        // leaves a usable number.
        if(sample_size_value == -1){
            samples_et.setText(String.valueOf(250));
            max_samples_cb.setChecked(true);
        }else{
            samples_et.setText(String.valueOf(sample_size_value));
            max_samples_cb.setChecked(false);
        }

        //Filter:
        int filter = SpotWellPixel.PIXEL_PASSS_NO_FILTER;
        filter = prefs.getInt(SpotPlateSettings.SPGS_BAND_PASS_FILTER, filter);
        // Only the low 8 bits are kept, matching the byte that getFilterValue builds; this also
        // drops any sign extension from that byte.
        byte filter_byte = (byte) (filter & 0xff);
        updateColorChecksBoxes(filter_byte);

        //Tolerance:
        float tolerance_value = SpotWellResult.DEFAULT_TOLERANCE;
        tolerance_value = prefs.getFloat(SpotPlateSettings.SPGS_TOLERANCE, tolerance_value);
        // Setting 0 first makes the next call a real change for any nonzero value, so
        // onProgressChanged refreshes tolerance_tv. For example, 0.25 gives progress 25 and the
        // label "0.25".
        tolerance_sb.setProgress(0);
        tolerance_sb.setProgress((int)(tolerance_value*100f));
    }

    private void updateColorChecksBoxes(int filter_values){
        // Each box is checked only when every bit of its colour mask is set in the value.
        filter_red_cb.setChecked((filter_values & SpotWellPixel.PIXEL_PASSS_FILTER_RED) == SpotWellPixel.PIXEL_PASSS_FILTER_RED);
        filter_orange_cb.setChecked((filter_values & SpotWellPixel.PIXEL_PASSS_FILTER_ORANGE) == SpotWellPixel.PIXEL_PASSS_FILTER_ORANGE);
        filter_yellow_cb.setChecked((filter_values & SpotWellPixel.PIXEL_PASSS_FILTER_YELLOW) == SpotWellPixel.PIXEL_PASSS_FILTER_YELLOW);
        filter_green_cb.setChecked((filter_values & SpotWellPixel.PIXEL_PASSS_FILTER_GREEN) == SpotWellPixel.PIXEL_PASSS_FILTER_GREEN);
        filter_blue_cb.setChecked((filter_values & SpotWellPixel.PIXEL_PASSS_FILTER_BLUE) == SpotWellPixel.PIXEL_PASSS_FILTER_BLUE);
        filter_violet_cb.setChecked((filter_values & SpotWellPixel.PIXEL_PASSS_FILTER_VIOLET) == SpotWellPixel.PIXEL_PASSS_FILTER_VIOLET);
    }

    private int getFilterValue(){
        // Starts from the no-filter value and ORs in the bit of each checked colour. The byte is
        // sign-extended when it is returned as an int, which the 0xff mask in populateEditFields
        // undoes on reading.
        byte filter_byte = SpotWellPixel.PIXEL_PASSS_NO_FILTER;
        filter_byte |= filter_red_cb.isChecked() ? SpotWellPixel.PIXEL_PASSS_FILTER_RED : 0;
        filter_byte |= filter_orange_cb.isChecked() ? SpotWellPixel.PIXEL_PASSS_FILTER_ORANGE : 0;
        filter_byte |= filter_yellow_cb.isChecked() ? SpotWellPixel.PIXEL_PASSS_FILTER_YELLOW : 0;
        filter_byte |= filter_green_cb.isChecked() ? SpotWellPixel.PIXEL_PASSS_FILTER_GREEN : 0;
        filter_byte |= filter_blue_cb.isChecked() ? SpotWellPixel.PIXEL_PASSS_FILTER_BLUE : 0;
        filter_byte |= filter_violet_cb.isChecked() ? SpotWellPixel.PIXEL_PASSS_FILTER_VIOLET : 0;

        return filter_byte;
    }


    // Ref types: 0 = control columns, 3 = control colors, anything else = none
    private void setRefType(int refType){
        // For example, the 4 that getRefType stores for "none" falls to the default case.
        int id = R.id.ref_none_rb;

        switch (refType){
            case 0:
                id = R.id.ref_cols_rb;
                break;

            case 3:
                id = R.id.ref_colors_rb;
                break;

            default:
                id = R.id.ref_none_rb;
                break;
        }

        ref_type_rg.check(id);
    }

    private int getRefType(){
        // 4 is returned when "none" is checked or no button is checked; setRefType maps it back to
        // "none".
        int ref_type = 4;

        int id = ref_type_rg.getCheckedRadioButtonId();

        switch (id){
            case R.id.ref_cols_rb:
                ref_type = 0;
                break;

            case R.id.ref_colors_rb:
                ref_type = 3;
                break;

            case  R.id.ref_none_rb:
            default:
                break;
        }

        return ref_type;
    }

    public void saveInfo(){
        // Each field must hold an integer; empty or non-numeric text shows an alert before
        // anything is saved.
        int rows, cols, row_spacing, col_spacing, well_diameter, neg_ref_col, pos_ref_col, sample_pixel_size;
        try {
            rows = Integer.valueOf(rows_et.getText().toString().trim());
            cols = Integer.valueOf(cols_et.getText().toString().trim());
            row_spacing = Integer.valueOf(row_spacing_et.getText().toString().trim());
            col_spacing = Integer.valueOf(col_spacing_et.getText().toString().trim());
            well_diameter = Integer.valueOf(well_diameter_et.getText().toString().trim());
            neg_ref_col = Integer.valueOf(neg_ref_col_et.getText().toString().trim());
            pos_ref_col = Integer.valueOf(pos_ref_col_et.getText().toString().trim());
            sample_pixel_size = max_samples_cb.isChecked()
                    ? -1
                    :  Integer.valueOf(samples_et.getText().toString().trim());
        } catch (NumberFormatException e) {
            new AlertDialog.Builder(this).setTitle("Settings Invalid")
                    .setMessage("Each number field needs a whole number, please correct before saving.").show();
            return;
        }
        // Reading the radio group gives the same value here and in the write below, since nothing
        // changes it in between.
        int ref_type = getRefType();

        // Only column references are checked, against 1 and the column count; the values are
        // still 1-based at this point.
        if(ref_type == 0){
            // For example, with 12 columns a negative column of 13, or 0, raises the alert. The
            // two columns may be equal.
            if(neg_ref_col > cols || pos_ref_col > cols || neg_ref_col < 1 || pos_ref_col < 1){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Ref. Columns Invalid")
                        .setMessage("Columns for controls incorrect for plate setup, please correct before saving.").show();
                return;
            }
        }

        // Each key gets its own editor and apply(); the values are visible to later reads at once,
        // while the disk write happens in the background.
        prefs.edit().putInt(SpotPlateSettings.SPGS_ROWS, rows).apply();
        prefs.edit().putInt(SpotPlateSettings.SPGS_COLS, cols).apply();
        prefs.edit().putInt(SpotPlateSettings.SPGS_ROW_SPACING, row_spacing).apply();
        prefs.edit().putInt(SpotPlateSettings.SPGS_COL_SPACING, col_spacing).apply();
        prefs.edit().putInt(SpotPlateSettings.SPGS_WELL_DIAMETER, well_diameter).apply();
        prefs.edit().putInt(SpotPlateSettings.SPGS_REF_TYPE, getRefType()).apply();
        // Converted back to 0-based, e.g. an entry of "1" is stored as 0.
        prefs.edit().putInt(SpotPlateSettings.SPGS_NC_REF_COL, neg_ref_col - 1).apply();
        prefs.edit().putInt(SpotPlateSettings.SPGS_PC_REF_COL, pos_ref_col - 1).apply();

        // This is -1 when the all-pixels box is checked, and the typed count otherwise.
        prefs.edit().putInt(SpotPlateSettings.SPGS_SAMPLE_SIZE, sample_pixel_size).apply();

        int filter_value = getFilterValue();
        prefs.edit().putInt(SpotPlateSettings.SPGS_BAND_PASS_FILTER, filter_value).apply();

        // For example, progress 37 is stored as 0.37f.
        float tolerance_value = tolerance_sb.getProgress()/100f;
        prefs.edit().putFloat(SpotPlateSettings.SPGS_TOLERANCE, tolerance_value).apply();

        // Only reached once every check has passed; an invalid entry returns earlier and leaves
        // the screen open with the user's input.
        finish();
    }

    /**
     * Fills the grid and reference fields but leaves the sample-size and filter boxes as they are.
     * Nothing is stored until saveInfo runs.
     */
    public void presetLM(View view) {

        rows_et.setText(String.valueOf(8));
        cols_et.setText(String.valueOf(12));
        row_spacing_et.setText(String.valueOf(3));
        col_spacing_et.setText(String.valueOf(3));
        well_diameter_et.setText(String.valueOf(7));

        // Checking the button fires the radio listener, which shows the column inputs.
        ref_type_rg.check(R.id.ref_cols_rb);

        neg_ref_col_et.setText(String.valueOf(1));
        pos_ref_col_et.setText(String.valueOf(2));
    }

    public void preset96MLab(View view) {
        rows_et.setText(String.valueOf(8));
        cols_et.setText(String.valueOf(12));
        row_spacing_et.setText(String.valueOf(3));
        col_spacing_et.setText(String.valueOf(3));
        well_diameter_et.setText(String.valueOf(11));

        ref_type_rg.check(R.id.ref_cols_rb);

        neg_ref_col_et.setText(String.valueOf(12));
        pos_ref_col_et.setText(String.valueOf(11));

        // Checking this box disables the sample-count field through its listener.
        max_samples_cb.setChecked(true);

        // These three boxes are only turned on; green, blue and violet keep whatever state they
        // had.
        filter_red_cb.setChecked(true);
        filter_orange_cb.setChecked(true);
        filter_yellow_cb.setChecked(true);
    }

    public void preset7x1MLab(View view) {
        rows_et.setText(String.valueOf(1));
        cols_et.setText(String.valueOf(8));
        row_spacing_et.setText(String.valueOf(0));
        col_spacing_et.setText(String.valueOf(85));
        well_diameter_et.setText(String.valueOf(50));

        ref_type_rg.check(R.id.ref_cols_rb);

        neg_ref_col_et.setText(String.valueOf(6));
        pos_ref_col_et.setText(String.valueOf(7));

        max_samples_cb.setChecked(true);

        filter_red_cb.setChecked(true);
        filter_orange_cb.setChecked(true);
        filter_yellow_cb.setChecked(true);
    }

    public void preset2x8Well(View view) {
        rows_et.setText(String.valueOf(2));
        cols_et.setText(String.valueOf(8));
        row_spacing_et.setText(String.valueOf(10));
        col_spacing_et.setText(String.valueOf(10));
        well_diameter_et.setText(String.valueOf(40));

        ref_type_rg.check(R.id.ref_cols_rb);

        neg_ref_col_et.setText(String.valueOf(6));
        pos_ref_col_et.setText(String.valueOf(7));
    }
}
