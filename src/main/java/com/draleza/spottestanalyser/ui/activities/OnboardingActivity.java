/*
 * Shows two intro pages and then leaves for another screen. The floating button moves from the
 * first page to the second, and from the second opens StoredResultsActivity. onClickSetup opens
 * GridSetupActivity and onClickStoredResults opens StoredResultsActivity. Each exit finishes this
 * activity, so Back does not return to the intro.
 */
package com.draleza.spottestanalyser.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.draleza.spottestanalyser.R;
import com.draleza.spottestanalyser.ui.fragments.OnboardingFragment;
import com.draleza.spottestanalyser.ui.fragments.OnboardingFragment2;

public class OnboardingActivity extends AppCompatActivity {

    ImageButton mFab;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_activity);

        // The first page is added only on a fresh start, but the button listener is attached on
        // every create.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, OnboardingFragment.newInstance(), "FRAG1")
                    .commitNow();
        }

        mFab = findViewById(R.id.fab_intro);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second page is added without a tag. Once it replaces the first page, this
                // lookup returns null and the else branch runs.
                Fragment frag = getSupportFragmentManager().findFragmentByTag("FRAG1");

                if (frag != null && frag.isVisible()) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, OnboardingFragment2.newInstance())
                            .commitNow();
                }
                else {
                    Intent intent = new Intent(OnboardingActivity.this, StoredResultsActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    public void onClickSetup(View v) {
        Intent intent = new Intent(OnboardingActivity.this, GridSetupActivity.class);
        startActivity(intent);
        finish();
    }

    public void onClickStoredResults(View v) {
        Intent intent = new Intent(OnboardingActivity.this, StoredResultsActivity.class);
        startActivity(intent);
        finish();
    }
}
