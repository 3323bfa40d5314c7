/*
 * Robolectric tests of the onboarding activity's navigation. The intro button first swaps in the
 * second intro page, then opens the stored results screen and finishes onboarding. The setup
 * action opens the grid setup screen.
 */
package com.draleza.spottestanalyser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.draleza.spottestanalyser.ui.activities.GridSetupActivity;
import com.draleza.spottestanalyser.ui.activities.OnboardingActivity;
import com.draleza.spottestanalyser.ui.activities.StoredResultsActivity;
import com.draleza.spottestanalyser.ui.fragments.OnboardingFragment2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        // Runs before each test, so both tests start after a fresh reset.
        TestSupport.resetViewModelFactory();
    }

    @Test
    public void introPagesLeadToStoredResults() throws Exception {
        OnboardingActivity activity = Robolectric.setupActivity(OnboardingActivity.class);
        // The first click replaces the container with the second intro page without leaving the
        // activity.
        activity.findViewById(R.id.fab_intro).performClick();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OnboardingFragment2);

        // A second click, made on that last page, starts the stored results screen and finishes
        // onboarding, so a back press cannot return to it.
        activity.findViewById(R.id.fab_intro).performClick();
        assertEquals(StoredResultsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setupButtonOpensGridSetup() {
        OnboardingActivity activity = Robolectric.setupActivity(OnboardingActivity.class);
        // The handler ignores its view argument, so passing null works and starts grid setup
        // directly.
        activity.onClickSetup(null);
        assertEquals(GridSetupActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
