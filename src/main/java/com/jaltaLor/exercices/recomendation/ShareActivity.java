/*
 * Gives FragmentHostActivity a fresh ShareFragment to place as this screen's content.
 */
package com.jaltaLor.exercices.recomendation;

import android.app.Fragment;

import com.jaltaLor.exercices.utils.FragmentHostActivity;

/**
 * Hosts a single ShareFragment.
 */
public class ShareActivity extends FragmentHostActivity {
    @Override
    protected Fragment createFragment() {
        return new ShareFragment();
    }
}
