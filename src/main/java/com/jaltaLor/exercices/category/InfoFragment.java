/*
 * Builds a dialog that shows an exercise's repeat, set and pause counts after long labels, the
 * pause in seconds, and its description. The counts and the description's string resource id come
 * from the arguments Bundle the caller sets. Tapping the full layout removes the fragment.
 */
package com.jaltaLor.exercices.category;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltaLor.exercices.R;

public class InfoFragment extends DialogFragment {
    /**
     * These strings match ExerciseActivity's extra keys, so a value can be stored under either
     * class's constant.
     */
    public static final String KEY_CAT_EXES_REPEAT = "repeat",
            KEY_CAT_EXES_SET = "set",
            KEY_CAT_EXES_PAUSE = "pause",
            KEY_EXES_DESC_RES_ID = "exes_name_desc_id";
    private LinearLayout linearLayout;
    private TextView repeatTextView, setTextView, pauseTextView, descTextView;
    private Bundle args;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_info, null, false);

        linearLayout = (LinearLayout) v.findViewById(R.id.linear_layout_full);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the fragment through a transaction, which also takes its dialog away.
                getFragmentManager().beginTransaction().remove(InfoFragment.this).commit();
            }
        });

        // getInt returns 0 for any missing key.
        args = getArguments();

        repeatTextView = (TextView) v.findViewById(R.id.text_view_exercise_repeat);
        repeatTextView.setText(getString(R.string.text_view_repeat_long) + " " +
                args.getInt(KEY_CAT_EXES_REPEAT));

        setTextView = (TextView) v.findViewById(R.id.text_view_exercise_set);
        setTextView.setText(getString(R.string.text_view_set_long) + " " +
                args.getInt(KEY_CAT_EXES_SET));

        pauseTextView = (TextView) v.findViewById(R.id.text_view_exercise_pause);
        pauseTextView.setText(getString(R.string.text_view_pause_long) + " " +
                args.getInt(KEY_CAT_EXES_PAUSE) + " " + getString(R.string.text_view_seconds));

        descTextView = (TextView) v.findViewById(R.id.text_view_exercise_desc);
        // setText with an int treats it as a string resource id, not as a number to show.
        descTextView.setText(args.getInt(KEY_EXES_DESC_RES_ID));

        return new AlertDialog.Builder(getActivity()).setView(v).create();
    }
}
