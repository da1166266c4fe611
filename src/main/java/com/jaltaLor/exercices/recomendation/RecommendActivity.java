/*
 * Hosts a RecommendFragment as the only screen content, through the shared fragment host setup.
 */
package com.jaltaLor.exercices.recomendation;

import android.app.Fragment;

import com.jaltaLor.exercices.utils.FragmentHostActivity;

public class RecommendActivity extends FragmentHostActivity {
    @Override
    protected Fragment createFragment() {
        return new RecommendFragment();
    }
}
