/*
 * Shows one stored result in detail. The "result_uid" extra goes to ResultsFragmentViewModel, and
 * ResultDetailFragment is hosted with all of the intent extras as its arguments.
 */
package com.draleza.spottestanalyser.ui.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.draleza.spottestanalyser.R;
import com.draleza.spottestanalyser.ui.fragments.ResultDetailFragment;
import com.draleza.spottestanalyser.ui.viewmodels.ResultsFragmentViewModel;

public class ResultDetailActivity extends AppCompatActivity {

    private ResultsFragmentViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result_detail_activity);

        // The view model is scoped to this activity, so a fragment that requests it with this
        // activity as owner gets the same instance, with the uid already set.
        mViewModel = ViewModelProviders.of(this).get(ResultsFragmentViewModel.class);

        // A missing uid defaults to -1 and is only logged.
        long resultDetailUID = getIntent().getLongExtra("result_uid", -1);

        if (resultDetailUID == -1) {
            Log.d("ResultsActivity", "uid < 0");
        }
        mViewModel.setSpotPlateUID(resultDetailUID);

        if (savedInstanceState == null) {
            ResultDetailFragment fragment = ResultDetailFragment.newInstance();
            // Forwarding the extras gives the fragment the same "result_uid" along with anything
            // else the caller sent.
            fragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitNow();
        }
    }

    /**
     * Returns to the previous screen by finishing, since this activity hosts only one fragment.
     */
    public void onBack(View view) {
        finish();
    }
}
