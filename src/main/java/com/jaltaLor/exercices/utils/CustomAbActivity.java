package com.jaltaLor.exercices.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.jaltaLor.exercices.R;

/**
 * Activity whose action bar shows a custom view; its title line starts with the activity's title.
 */
public class CustomAbActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActionBar() returns null under themes without an action bar, so every subclass needs
        // a theme that has one.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar);
        ((TextView) actionBar.getCustomView().findViewById(R.id.text_view_action_bar_title))
                .setText(getTitle());
    }
}
