/*
 * Supplies a new OptionsFragment through FragmentHostActivity's createFragment override.
 */
package com.jaltaLor.exercices.options;

import android.app.Fragment;

import com.jaltaLor.exercices.utils.FragmentHostActivity;

public class OptionsActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment() {
		return new OptionsFragment();
	}
}
