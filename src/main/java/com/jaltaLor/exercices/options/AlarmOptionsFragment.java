/*
 * Shows a dialog for picking the alarm time and the weekdays it may fire. It is pre-filled from
 * the arguments KEY_HOUR, KEY_MINUTE and KEY_DAYS_ARRAY, which the caller must set. The weekday
 * checkboxes sit in rows spread over two layouts, and both init and getDays number them by running
 * through the first layout and carrying the index on into the second. Save packs the picker values
 * and getDays into an Intent and passes it straight to the target fragment's onActivityResult with
 * RESULT_OK, so setTargetFragment must be called before show. Both buttons then remove the dialog.
 */
package com.jaltaLor.exercices.options;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jaltaLor.exercices.R;

public class AlarmOptionsFragment extends DialogFragment {

    public static final String KEY_HOUR			= "key_hour";
    public static final String KEY_MINUTE		= "key_minute";
    public static final String KEY_DAYS_ARRAY	= "key_days_array";

    private static final int DAYS_COUNT			= 7;

    private LinearLayout		daysBlocOne;
    private LinearLayout		daysBlocTwo;
    private TimePicker			timePicker;
    private TextView			saveButton;
    private TextView			cancelButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_alarm_options, null, false);

        timePicker = (TimePicker) v.findViewById(R.id.time_picker);
        // The 24-hour view matches the "HH:MM" text that OptionsFragment parses to build these
        // arguments and rebuilds from the result.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(getArguments().getInt(KEY_HOUR));
        timePicker.setCurrentMinute(getArguments().getInt(KEY_MINUTE));

        daysBlocOne = (LinearLayout) v.findViewById(R.id.linear_bloc_1);
        init(daysBlocOne, 0, getArguments().getBooleanArray(KEY_DAYS_ARRAY));

        daysBlocTwo = (LinearLayout) v.findViewById(R.id.linear_bloc_2);
        // Indices in the second block start after the first block's rows: four rows in block one
        // put block two's rows at days[4], days[5] and days[6].
        init(daysBlocTwo, daysBlocOne.getChildCount(), getArguments().getBooleanArray(KEY_DAYS_ARRAY));

        cancelButton = (TextView) v.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        saveButton = (TextView) v.findViewById(R.id.button_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra(KEY_HOUR, timePicker.getCurrentHour());
                result.putExtra(KEY_MINUTE, timePicker.getCurrentMinute());
                result.putExtra(KEY_DAYS_ARRAY, getDays());
                // The result goes in by calling the target's callback directly; cancel skips this
                // step, so the caller keeps its earlier values.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
                closeFragment();
            }
        });

        return new AlertDialog.Builder(getActivity()).setView(v).create();
    }

    /**
     * Each child of bloc must be a LinearLayout whose first child is a CheckBox, and days needs an
     * entry for beginInd plus every row; tapping anywhere on a row flips its box.
     */
    private void init(LinearLayout bloc, int beginInd, boolean[] days) {
        for (int i = 0; i < bloc.getChildCount(); i++) {
            LinearLayout line = (LinearLayout) bloc.getChildAt(i);
            CheckBox cb = (CheckBox) line.getChildAt(0);
            cb.setChecked(days[beginInd + i]);
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox check = (CheckBox) (((LinearLayout) v).getChildAt(0));
                    check.setChecked(!check.isChecked());
                }
            });
        }
    }

    /**
     * Reads the checkboxes back in the same order init filled them; the two blocks together must
     * hold no more than DAYS_COUNT rows, and any index left unfilled stays false.
     */
    private boolean[] getDays() {
        boolean[] result = new boolean[DAYS_COUNT];
        int sizeOne = daysBlocOne.getChildCount();
        for (int i = 0; i < sizeOne; i++) {
            LinearLayout line = (LinearLayout) daysBlocOne.getChildAt(i);
            result[i] = ((CheckBox) line.getChildAt(0)).isChecked();
        }
        for (int i = 0; i < daysBlocTwo.getChildCount(); i++) {
            LinearLayout line = (LinearLayout) daysBlocTwo.getChildAt(i);
            result[i + sizeOne] = ((CheckBox) line.getChildAt(0)).isChecked();
        }
        return result;
    }

    private void closeFragment() {
        getFragmentManager().beginTransaction().remove(this).commit();
    }

}
