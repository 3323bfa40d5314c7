/*
 * Hosts ResultListFragment in the container. It adds the fragment synchronously, and only on a
 * fresh start, since after recreation the fragment manager restores the existing one.
 */
package com.draleza.spottestanalyser.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.draleza.spottestanalyser.R;
import com.draleza.spottestanalyser.ui.fragments.ResultListFragment;

public class ResultListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result_list_activity);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, ResultListFragment.newInstance())
                    .commitNow();
        }

    }
}
