/*
 * Base activity that inflates a single-container layout and fills it with the fragment a subclass
 * supplies through createFragment. The null check in onCreate keeps the fragment the framework
 * restores after recreation, so createFragment runs only when the container is empty.
 */
package com.jaltaLor.exercices.utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.jaltaLor.exercices.R;

public abstract class FragmentHostActivity extends CustomAbActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.frame_container);
        if (fragment == null) {
            fm.beginTransaction()
                    .add(R.id.frame_container, createFragment())
                    .commit();
        }
    }

    /**
     * For subclasses for specific fragment
     *
     * @return Fragment to show in the Activity
     */
    protected abstract Fragment createFragment();
}
