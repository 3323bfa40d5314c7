/*
 * Lets the user choose the positive and negative reference controls for one stored plate capture
 * and writes the choices back. onCreate hands the "result_uid" extra to ControlSelectionViewModel,
 * and an observer copies the capture's ref types, rows, columns and colors into the view model's
 * live values. The flow starts at the positive-type step when "from_capture" is set, and at the
 * summary otherwise. onConfirm, onEdit and onBack choose their step by back-stack depth.
 * saveResults copies ref types, rows and columns onto the loaded capture, updates it on a
 * background thread, then finishes.
 */
package com.draleza.spottestanalyser.ui.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.draleza.spottestanalyser.LampReaderApp;
import com.draleza.spottestanalyser.R;
import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.ui.fragments.ControlSelectionNegativeTypeFragment;
import com.draleza.spottestanalyser.ui.fragments.ControlSelectionPositiveTypeFragment;
import com.draleza.spottestanalyser.ui.fragments.ControlSelectionSummaryConfirmFragment;
import com.draleza.spottestanalyser.ui.viewmodels.ControlSelectionViewModel;

public class ControlSelectionActivity extends AppCompatActivity {

    private ControlSelectionViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.control_selection_activity);

        mViewModel = ViewModelProviders.of(this).get(ControlSelectionViewModel.class);

        // A missing uid becomes -1. It is only logged and is still passed to the view model.
        long resultDetailUID = getIntent().getLongExtra("result_uid", -1);
        boolean fromCapture = getIntent().getBooleanExtra("from_capture", false);

        if (resultDetailUID == -1) {
            Log.d("ResultsActivity", "uid < 0");
        }
        mViewModel.setSpotPlateUID(resultDetailUID);

        // Every emission of the stored capture overwrites all eight values, including any the user
        // already changed in the fragments.
        mViewModel.getStoredSpotPlateCaptures().observe(this, new Observer<SpotPlateCapture>() {
            @Override
            public void onChanged(SpotPlateCapture spotPlateCapture) {
                mViewModel.getNegativeRefType().setValue(spotPlateCapture.negativeRefType);
                mViewModel.getPositiveRefType().setValue(spotPlateCapture.positiveRefType);

                mViewModel.getNegCol().setValue(spotPlateCapture.negCol);
                mViewModel.getPosCol().setValue(spotPlateCapture.posCol);

                mViewModel.getNegRow().setValue(spotPlateCapture.negRow);
                mViewModel.getPosRow().setValue(spotPlateCapture.posRow);

                mViewModel.getNegColor().setValue(spotPlateCapture.negColor);
                mViewModel.getPosColor().setValue(spotPlateCapture.posColor);
            }
        });

        // This runs only on a fresh start; after recreation the fragment manager restores
        // whichever step was showing.
        if (savedInstanceState == null) {
            if (fromCapture) {
                // No back-stack entry is added here, so this first step sits at depth 0 and onBack
                // from it finishes the activity.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, ControlSelectionPositiveTypeFragment.newInstance()).commitNow();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, ControlSelectionSummaryConfirmFragment.newInstance()).commit();
            }
        }
    }

    public void onBack(View view) {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    public void onConfirm(View view) {
        // At the root only the summary has a confirm button: it saves the stored choices.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            saveResults();
        }
        // The three checks are independent ifs. popBackStack and commit are asynchronous, so the
        // count read by a later check still reflects the depth before this tap. For example, at
        // depth 1 this branch queues the pop and the push of NEG_TYPE_FRAG, and the depth-2 check
        // below still reads 1.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            getSupportFragmentManager().popBackStack();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, ControlSelectionNegativeTypeFragment.newInstance(), "NEG_TYPE_FRAG")
                    .addToBackStack("NEG_TYPE_FRAG")
                    .commit();
        }
       // At depth 2, a present summary fragment means the user is confirming the summary, so the
       // choices are saved. Otherwise the top step is replaced by the summary tagged CONF_FRAG,
       // which makes the next confirm save.
       if(getSupportFragmentManager().getBackStackEntryCount() == 2){
            if(getSupportFragmentManager().findFragmentByTag("CONF_FRAG") != null){
                saveResults();
            }else {
                getSupportFragmentManager().popBackStack();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, ControlSelectionSummaryConfirmFragment.newInstance(), "CONF_FRAG")
                        .addToBackStack("CONF_FRAG")
                        .commit();
            }
        }
    }

    /**
     * At the root, the summary is swapped synchronously for the positive-type step, with no
     * back-stack entry. Deeper in, everything down to and including the NEG_TYPE_FRAG entry is
     * popped.
     */
    public void onEdit(View view) {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, ControlSelectionPositiveTypeFragment.newInstance()).commitNow();
        }
        else {
            getSupportFragmentManager().popBackStack("NEG_TYPE_FRAG", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void saveResults() {
        // This needs the capture to have loaded into the LiveData, because its fields are written
        // directly onto that object.
        final SpotPlateCapture updatePlateDetails = mViewModel.getStoredSpotPlateCaptures().getValue();

        updatePlateDetails.positiveRefType = mViewModel.getPositiveRefType().getValue();
        updatePlateDetails.negativeRefType = mViewModel.getNegativeRefType().getValue();

        updatePlateDetails.posRow = mViewModel.getPosRow().getValue();
        updatePlateDetails.posCol = mViewModel.getPosCol().getValue();
        updatePlateDetails.negRow = mViewModel.getNegRow().getValue();
        updatePlateDetails.negCol = mViewModel.getNegCol().getValue();

        // Both branches run the Room update in doInBackground, off the main thread, and call
        // finish in onPostExecute only after the update completes.
        if (mViewModel.getStoredSpotPlateCaptures().getValue().inProgress) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // The database is reached through the application object, cast to
                    // LampReaderApp.
                    LampReaderApp appGlobal = (LampReaderApp) getApplication();
                    appGlobal.getAppDatabase().spotPlateCaptureDao().updateSpotPlateCapture(updatePlateDetails);

                    return null;
                }

                @Override
                protected void onPostExecute(Void param) {
                    finish();
                }
            }.execute();
        }
        else {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    LampReaderApp appGlobal = (LampReaderApp) getApplication();
                    appGlobal.getAppDatabase().spotPlateCaptureDao().updateSpotPlateCapture(updatePlateDetails);
                    return null;
                }

                @Override
                protected void onPostExecute(Void param) {
                    finish();
                }
            }.execute();
        }

    }
}
