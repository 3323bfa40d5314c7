/*
 * Hosts the main screen in R.id.container and switches, by fragment tag, between the
 * stored-results list and a get-started fragment, depending on whether the view model's list of
 * stored captures is empty. A new-scan fragment is pushed onto the back stack on request. Barcode
 * scans started through the ZXing IntentIntegrator come back in onActivityResult, and their text
 * is passed to that fragment.
 */
package com.draleza.spottestanalyser.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.draleza.spottestanalyser.R;
import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.ui.fragments.NewScanFragment;
import com.draleza.spottestanalyser.ui.fragments.OnboardingFragment3;
import com.draleza.spottestanalyser.ui.fragments.StoredResultsFragment;
import com.draleza.spottestanalyser.ui.viewmodels.StoredResultsMainViewModel;

import java.util.List;

public class StoredResultsActivity extends AppCompatActivity {

    private StoredResultsMainViewModel mViewModel;

    /**
     * The three fragments that take turns in R.id.container; the observer in onResume compares
     * against the first two.
     */
    StoredResultsFragment mStoredResultsFragment;
    OnboardingFragment3 mGetStartedFragment;
    NewScanFragment mNewScanFragment;

    ImageButton mFab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stored_results_activity);

        mStoredResultsFragment = StoredResultsFragment.newInstance();
        // Always created, but only added to the container once the capture list turns out to be
        // empty.
        mGetStartedFragment = OnboardingFragment3.newInstance();


        // Only added on a fresh start; after recreation the fragment manager restores its own
        // instances, which the fields then take.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, mStoredResultsFragment, "RESULTS_FRAG")
                    .commitNow();
        } else {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("RESULTS_FRAG");
            // When a tag is not found, the instance created above is kept, so the fields are never
            // null.
            mStoredResultsFragment = restored != null ? (StoredResultsFragment) restored : mStoredResultsFragment;
            restored = getSupportFragmentManager().findFragmentByTag("STARTED_FRAG");
            mGetStartedFragment = restored != null ? (OnboardingFragment3) restored : mGetStartedFragment;
        }

        mViewModel = ViewModelProviders.of(this).get(StoredResultsMainViewModel.class);
    }

    /**
     * Each click creates a new fragment and back-stack entry under the tag "FRAG"; onBackClicked
     * or the system back pops it.
     */
    public void onNewScanClicked(View view) {
        //show new scan fragment
        mNewScanFragment = NewScanFragment.newInstance();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, mNewScanFragment, "FRAG")
                .addToBackStack("FRAG")
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on every resume, so the observer of the last resume goes first.
        mViewModel.getStoredSpotPlateCaptures().removeObservers(this);
        mViewModel.getStoredSpotPlateCaptures().observe(this, new Observer<List<SpotPlateCapture>>() {
            @Override
            public void onChanged(List<SpotPlateCapture> spotPlateCaptures) {
                // An empty list while the results are showing swaps in the get-started fragment,
                // and a non-empty list while it is showing swaps the results back. When neither is
                // visible, for example while the new-scan fragment is on top, nothing changes.
                // These swaps are not added to the back stack.
                if(mStoredResultsFragment.isVisible() && spotPlateCaptures.size() == 0){
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, mGetStartedFragment, "STARTED_FRAG")
                            .commit();
                } else if (mGetStartedFragment.isVisible() && spotPlateCaptures.size() > 0){
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, mStoredResultsFragment, "RESULTS_FRAG")
                            .commit();
                }
            }
        });
    }

    public void onBackClicked(View view) {
        // Pops the last back-stack entry, which is the new-scan fragment; with an empty stack
        // nothing happens.
        getSupportFragmentManager().popBackStack();
    }

    public void onScanBarcodeClicked(View view){
        // Starts the scanner; its result comes back through onActivityResult.
        IntentIntegrator scanIntegrator = new IntentIntegrator(this);
        scanIntegrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns null for results that do not belong to the integrator; those go to super below.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(
                requestCode, resultCode, intent);

        if (scanningResult != null) {
            String scanContent = scanningResult.getContents();
            // Null contents means the user cancelled the scan.
            if(scanContent == null){
                Toast toast = Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG);
                toast.show();
            }else{
                Toast toast = Toast.makeText(this, "Scanned: " + scanContent , Toast.LENGTH_LONG);
                toast.show();
                // The new-scan screen showing, if any, takes the result; after recreation it is
                // the restored one.
                mNewScanFragment = (NewScanFragment) getSupportFragmentManager().findFragmentByTag("FRAG");
                if (mNewScanFragment != null) {
                    mNewScanFragment.setBarcodeResult(scanContent);
                }
            }
        }else{
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void onClickStoredResults(View view) {
        // Does the same thing as the new-scan button.
        onNewScanClicked(view);
    }


}
