package com.jaltaLor.exercices.catalog;

import android.app.Fragment;

import com.jaltaLor.exercices.utils.FragmentHostActivity;

/**
 * The main menu: hosts SliderFragment as its only content.
 */
public class SliderActivity extends FragmentHostActivity {

    /**
     * Supplies the fragment this host shows, a new one on each call.
     */
    @Override
    protected Fragment createFragment() {
        return new SliderFragment();
    }
}
