package com.jaltaLor.exercices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.jaltaLor.exercices.catalog.SliderActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the tests: the app started from its launcher, with loaders run inline.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<SliderActivity> menu;

    @Before
    public void startMenu() {
        // Runs AsyncTask work, and with it the loaders, on the calling thread, so idle() is enough
        // to finish a load.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        menu = Robolectric.buildActivity(SliderActivity.class).setup();
        // Lets the menu's loader deliver its lines before any test looks at them.
        idle();
    }

    protected static void idle() {
        // Runs everything queued on the main looper, including loader deliveries and fragment
        // transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected ViewGroup menuLines() {
        return menu.get().findViewById(R.id.linear_layout_ex_container);
    }

    /** Taps a view of the menu and returns the intent it started. */
    protected Intent tapMenu(int id) {
        menu.get().findViewById(id).performClick();
        // Returns null when the tap started nothing.
        return shadowOf(menu.get()).getNextStartedActivity();
    }

    /** Taps a category line and returns the intent it started. */
    protected Intent tapCategory(int line) {
        menuLines().getChildAt(line).performClick();
        return shadowOf(menu.get()).getNextStartedActivity();
    }

    /**
     * Builds the activity from a tap's intent through resume, then drains the main looper.
     */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }
}
