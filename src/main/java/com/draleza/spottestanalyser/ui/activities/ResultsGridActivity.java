/*
 * Shows the analysis results of one stored capture, chosen by the long "result_uid" extra. The uid
 * goes into a view model scoped to this activity, and a ResultsGridFragment is hosted in
 * R.id.container. The buttons send the uid on to ControlSelectionActivity, mark the capture as
 * finished and write it to the database, hand exporting to the fragment, or close the screen.
 */
package com.draleza.spottestanalyser.ui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.draleza.spottestanalyser.LampReaderApp;
import com.draleza.spottestanalyser.R;
import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.ui.fragments.ResultsGridFragment;
import com.draleza.spottestanalyser.ui.viewmodels.ResultsFragmentViewModel;

public class ResultsGridActivity extends AppCompatActivity {

    private ResultsFragmentViewModel mViewModel;
    private ResultsGridFragment mResultGridFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.results_activity);
        mViewModel = ViewModelProviders.of(this).get(ResultsFragmentViewModel.class);

        Intent intent = getIntent();
        // -1 is the fallback when the extra is absent; it is only logged and is still passed to
        // the view model below.
        long uid = intent.getLongExtra("result_uid", -1);

        if(uid == -1){
            Log.d("ResultsActivity", "uid < 0");
        }

        // The view model comes from ViewModelProviders.of(this), so it is kept across
        // configuration changes and the uid set here stays with it.
        mViewModel.setSpotPlateUID(uid);

        mResultGridFragment = ResultsGridFragment.newInstance();
        // Only on a fresh start; after recreation the fragment manager restores the old fragment,
        // which then takes the new instance's place.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, mResultGridFragment)
                    .commitNow();
        } else {
            mResultGridFragment = (ResultsGridFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }

    }

    public void onSettingsClicked(View view) {
        // Read from the intent again rather than from a field, and forwarded unchanged, including
        // -1.
        long uid = getIntent().getLongExtra("result_uid", -1);
        Intent intent = new Intent(ResultsGridActivity.this, ControlSelectionActivity.class);
        intent.putExtra("result_uid", uid);
        startActivity(intent);
    }

    public void onSaveClicked(View view) {
        // Nothing to save until the stored capture has loaded.
        if (mViewModel.getStoredSpotPlateCapture().getValue() == null) {
            return;
        }
        final SpotPlateCapture updateCapture = mViewModel.getStoredSpotPlateCapture().getValue().spotPlateCapture;
        // The flag is cleared on the loaded object itself, before the background write that stores
        // it.
        updateCapture.inProgress = false;

        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... voids) {
                ((LampReaderApp) ResultsGridActivity.this.getApplication()).getAppDatabase().spotPlateCaptureDao().updateSpotPlateCapture(updateCapture);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs on the main thread, which is why setValue on the in-progress
                // value is called here and not in doInBackground.
                mViewModel.getInProgress().setValue(false);
            }
        }.execute();
    }

    public void onBack(View view) {
        finish();
    }

    public void onListClicked(View view) {
        Toast.makeText(this, "Not Implemented", Toast.LENGTH_LONG).show();
    }

    public void onExportClicked(View view) {
        // Uses the fragment set in onCreate, which after recreation is the restored instance.
        mResultGridFragment.exportResult();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
