/*
 * Guides the user through three grid steps (rows, then columns, then spacing), with GridViewModel
 * holding the shared values. onCreate seeds the view model from shared preferences, defaulting to
 * 2 rows and 4 columns and to SpotPlateSettings for spacing and diameter. onConfirm moves forward
 * one step per tap. On the last step it saves to preferences, copies the grid onto the in-progress
 * capture on a background thread if one exists, then opens MainActivity. onBack moves back one
 * step. On the first step it instead asks whether to cancel, and on OK deletes the in-progress
 * capture.
 */
package com.draleza.spottestanalyser.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.draleza.spottestanalyser.LampReaderApp;
import com.draleza.spottestanalyser.R;
import com.draleza.spottestanalyser.db.SpotPlateCaptureDB;
import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.ui.fragments.GridSetupColFragment;
import com.draleza.spottestanalyser.ui.fragments.GridSetupRowFragment;
import com.draleza.spottestanalyser.ui.fragments.GridSetupSpacingFragment;
import com.draleza.spottestanalyser.ui.viewmodels.GridViewModel;
import com.draleza.spottestanalyser.utilities.SpotPlateSettings;

public class GridSetupActivity extends AppCompatActivity {

    private GridViewModel mViewModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_setup_activity);
        mViewModel = ViewModelProviders.of(this).get(GridViewModel.class);

        SharedPreferences sharedPrefs = getSharedPreferences(getString(R.string.prefs_name), Context.MODE_PRIVATE);

        int row_count = sharedPrefs.getInt(SpotPlateSettings.SPGS_ROWS, 2);
        int col_count = sharedPrefs.getInt(SpotPlateSettings.SPGS_COLS, 4);

        int row_spacing = sharedPrefs.getInt(SpotPlateSettings.SPGS_ROW_SPACING, SpotPlateSettings.mRowSpacing);
        int col_spacing = sharedPrefs.getInt(SpotPlateSettings.SPGS_COL_SPACING, SpotPlateSettings.mColumnSpacing);
        int well_diameter = sharedPrefs.getInt(SpotPlateSettings.SPGS_WELL_DIAMETER, SpotPlateSettings.mWellDiameter);

        mViewModel.getRowCountLiveData().setValue(row_count);
        mViewModel.getColCountLiveData().setValue(col_count);

        mViewModel.getWellDiameterLiveData().setValue(well_diameter);
        // The view model keeps one spacing for both axes. It is seeded from the stored row
        // spacing, and on save it is written as both the row and the column spacing.
        mViewModel.getWellSpacingLiveData().setValue(row_spacing);

        // The row step is added only on a fresh start; after recreation the restored step is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, GridSetupRowFragment.newInstance(), "ROW_FRAG")
                    .commitNow();
        }
    }
    /**
     * Depth picks the step: 0 is the row step, so a tap pushes columns; 1 is the column step, so a
     * tap pushes spacing; 2 is the spacing step, so a tap saves. The else-if chain acts on exactly
     * one step per tap.
     */
    public void onConfirm(View v) {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, GridSetupColFragment.newInstance(), "COL_FRAG")
                    .addToBackStack(null)
                    .commit();
        }
        else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, GridSetupSpacingFragment.newInstance(), "SPACING_FRAG")
                    .addToBackStack(null)
                    .commit();
        }
        else if ((getSupportFragmentManager().getBackStackEntryCount() == 2)){
            SharedPreferences sharedPrefs = getSharedPreferences(getString(R.string.prefs_name), Context.MODE_PRIVATE);
            // Each value uses its own editor, and apply writes it to disk asynchronously.
            sharedPrefs.edit().putInt(SpotPlateSettings.SPGS_ROWS, mViewModel.getRowCountLiveData().getValue()).apply();
            sharedPrefs.edit().putInt(SpotPlateSettings.SPGS_COLS, mViewModel.getColCountLiveData().getValue()).apply();

            sharedPrefs.edit().putInt(SpotPlateSettings.SPGS_ROW_SPACING, mViewModel.getWellSpacingLiveData().getValue()).apply();
            sharedPrefs.edit().putInt(SpotPlateSettings.SPGS_COL_SPACING, mViewModel.getWellSpacingLiveData().getValue()).apply();
            sharedPrefs.edit().putInt(SpotPlateSettings.SPGS_WELL_DIAMETER, mViewModel.getWellDiameterLiveData().getValue()).apply();
            
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    SpotPlateCaptureDB appDb = ((LampReaderApp)getApplication()).getAppDatabase();
                    // The grid belongs on the capture that New scan inserted; setup opened from
                    // the intro has none, and nothing is stored.
                    SpotPlateCapture spotPlate = appDb.spotPlateCaptureDao().loadInProgressSync();
                    if (spotPlate == null) {
                        return null;
                    }
                    spotPlate.rows = mViewModel.getRowCountLiveData().getValue();
                    spotPlate.cols = mViewModel.getColCountLiveData().getValue();
                    spotPlate.rowSpacing = mViewModel.getWellSpacingLiveData().getValue();
                    spotPlate.colSpacing = mViewModel.getWellSpacingLiveData().getValue();
                    spotPlate.wellDiameter = mViewModel.getWellDiameterLiveData().getValue();
                    appDb.spotPlateCaptureDao().updateSpotPlateCapture(spotPlate);

                    return null;
                }

                // This runs after the background work whether or not a capture was found.
                // Finishing removes setup from the back stack once MainActivity is opened.
                @Override
                protected void onPostExecute(Void result) {
                    Intent captureActivity = new Intent(GridSetupActivity.this, MainActivity.class);
                    startActivity(captureActivity);
                    finish();
                }
            }.execute();
        }
    }
    public void onBack(View v) {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // OK deletes any in-progress capture off the main thread and then finishes. Cancel
            // only dismisses the dialog.
            AlertDialog dialog =  new AlertDialog.Builder(this)
                    .setTitle("Cancel Capture?")
                    .setMessage("Cancel capture and return to home screen.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... params) {
                                    SpotPlateCaptureDB appDb = ((LampReaderApp)getApplication()).getAppDatabase();
                                    // Setup reached without New scan has no in-progress capture,
                                    // so there may be nothing to delete.
                                    SpotPlateCapture spotPlateCapture = appDb.spotPlateCaptureDao().loadInProgressSync();
                                    if (spotPlateCapture != null) {
                                        appDb.spotPlateCaptureDao().delete(spotPlateCapture);
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    finish();
                                }
                            }.execute();

                        }})
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing.
                        }
                    }).create();
            dialog.show();

        } else {
            getSupportFragmentManager().popBackStack();
        }
    }
}
