/*
 * Options screen that edits the stored profile choices and alarm settings, committing them to the
 * default SharedPreferences only when save is pressed. onCreateView loads the stored values into
 * the spinners, the alarm time text, the on/off switch and the days array, and broadcasts
 * ACTION_START so AlarmReceiver schedules from the stored settings. The alarm button opens
 * AlarmOptionsFragment with the current time and days. Its answer comes back through
 * onActivityResult, which updates the widgets and days in memory only. Save writes every value,
 * broadcasts ACTION_START again to reschedule, and ends with RESULT_OK; leaving any other way
 * keeps RESULT_CANCELED.
 */
package com.jaltaLor.exercices.options;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.jaltaLor.exercices.R;
import com.jaltaLor.exercices.utils.MyApplication;

public class OptionsFragment extends Fragment {

	//ключи SP
	private static final String KEY_SP_IS_ALARM_ACTIVE  = "key_sp_is_alarm_active";
	private static final String KEY_SP_ALARM_TIME       = "key_sp_alarm_time";
	private static final String KEY_SP_ALARM_DAY_X      = "key_sp_alarm_day_";
	private static final String KEY_SP_AGE_ITEM			= "key_sp_age_item";
	private static final String KEY_SP_MF_ITEM			= "key_sp_mf_item";

	private static final String DEFAULT_ALARM           = "20:13";
	private static final int REQUEST_CODE_ALARM_OPT		= 45224;
	private static final int DAYS_COUNT					= 7;

	private RelativeLayout		mBanner;
	private Spinner				mfSpinner;
	private Spinner				ageSpinner;
	private SwitchButton		alarmSwitchButton;
	private TextView			alarmTextView;
	private TextView			daysTextView;
	private ImageButton			alarmOptButton;
	private Button				cancelButton;
	private Button				saveButton;

	private boolean[]			days;
	private SharedPreferences	sp;

	private int firstAge;
	private int	firstMf;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_options, container, false);
		Typeface robotoL = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		getActivity().setResult(Activity.RESULT_CANCELED);	//результат по умолчанию, пока не нажато "сохранить"

		// This reschedules from the values already committed, not from anything shown on screen.
		getActivity().sendBroadcast(new Intent(AlarmReceiver.ACTION_START));	//активация буд-ка
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

		mBanner = (RelativeLayout) v.findViewById(R.id.banner_buy);
		mBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri address = Uri.parse("https://play.google.com/store/apps/");
				Intent openlink = new Intent(Intent.ACTION_VIEW, address);
				startActivity(openlink);
			}
		});

		//спинер мужчина/женщина
		mfSpinner = (Spinner) v.findViewById(R.id.spinner_mf);
		firstMf = sp.getInt(KEY_SP_MF_ITEM, 0);
		mfSpinner.setSelection(firstMf);

		//спинер по возрасту
		ageSpinner = (Spinner) v.findViewById(R.id.spinner_age);
		firstAge = sp.getInt(KEY_SP_AGE_ITEM, 0);
		ageSpinner.setSelection(firstAge);

		//текст-ключ для будильника
		alarmTextView = (TextView) v.findViewById(R.id.text_view_alarm_clock);
		alarmTextView.setTypeface(robotoL);
		alarmTextView.setText(sp.getString(KEY_SP_ALARM_TIME, DEFAULT_ALARM));

		//свитч-кнопка, активирует/деактивирует будильник
		alarmSwitchButton = (SwitchButton) v.findViewById(R.id.switch_alarm_clock);
		alarmSwitchButton.setChecked(sp.getBoolean(KEY_SP_IS_ALARM_ACTIVE, true));

		//дни недели в которые сработает будильник
		daysTextView = (TextView) v.findViewById(R.id.text_view_days);
		// Days default to enabled, and AlarmReceiver uses the same true default for missing keys,
		// so both agree before anything is saved.
		days = new boolean[DAYS_COUNT];
		for (int i = 0; i < DAYS_COUNT; i++)
			days[i] = sp.getBoolean(KEY_SP_ALARM_DAY_X + i, true);
		daysTextView.setText(getDateStr(days));

		//кнопка вызывает AlarmOptionsFragment
		alarmOptButton = (ImageButton) v.findViewById(R.id.button_alarm_opt);
		alarmOptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment fragment = new AlarmOptionsFragment();
				// The target fragment and request code send the dialog's result to
				// onActivityResult below, under REQUEST_CODE_ALARM_OPT.
				fragment.setTargetFragment(OptionsFragment.this, REQUEST_CODE_ALARM_OPT);
				Bundle args = new Bundle();
				// Hour and minute are parsed back from the displayed text, so the dialog opens
				// with any unsaved edit from an earlier dialog rather than the stored time.
				args.putInt(AlarmOptionsFragment.KEY_HOUR, getTime(true));
				args.putInt(AlarmOptionsFragment.KEY_MINUTE, getTime(false));
				args.putBooleanArray(AlarmOptionsFragment.KEY_DAYS_ARRAY, days);
				fragment.setArguments(args);
				fragment.show(getFragmentManager(), "alarmOptions");
			}
		});

		//кнопка "отмена"
		cancelButton = (Button) v.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		//кнопка "сохранить"
		saveButton = (Button) v.findViewById(R.id.button_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = sp.edit();
				MyApplication ma = (MyApplication) getActivity().getApplication();

				//нулевая позиция заменяется значением по умолчанию
				int selected = mfSpinner.getSelectedItemPosition();
				// Position 0 is saved as 1 here and as 2 for age, so once saved, a reopened screen
				// never shows position 0.
				if (selected == 0)
					selected = 1;
				editor.putInt(KEY_SP_MF_ITEM, selected).commit();

				//нулевая позиция заменяется значением по умолчанию
				selected = ageSpinner.getSelectedItemPosition();
				if (selected == 0)
					selected = 2;
				editor.putInt(KEY_SP_AGE_ITEM, selected).commit();

				//сохраняем данные по будильнику
				editor.putBoolean(KEY_SP_IS_ALARM_ACTIVE, alarmSwitchButton.isChecked()).commit();
				editor.putString(KEY_SP_ALARM_TIME, alarmTextView.getText().toString()).commit();
				for (int i = 0; i < DAYS_COUNT; i++)
					editor.putBoolean(KEY_SP_ALARM_DAY_X + i, days[i]).commit();

				// The commits above finish before this broadcast, so AlarmReceiver reschedules
				// from the new values; sending it first would schedule from the old ones.
				getActivity().sendBroadcast(new Intent(AlarmReceiver.ACTION_START));	//активация буд-ка
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().onBackPressed();
			}
		});

		return v;
	}

	/**
	 * Uses the same "HH:MM" split as AlarmReceiver, but on the on-screen text; "07:05" gives 7 and
	 * 5.
	 */
	private int getTime(boolean isHour) {
		String alarmText = alarmTextView.getText().toString();
		int indexDuo = alarmText.indexOf(":");
		if (isHour)	return new Integer(alarmText.substring(0, indexDuo));
		else		return new Integer(alarmText.substring(indexDuo + 1));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_ALARM_OPT:
					// Values are zero-padded to two digits, so hour 7 and minute 5 become "07:05",
					// the format both parsers expect.
					String hour = getTimeDuo(String.valueOf(data.getIntExtra(AlarmOptionsFragment.KEY_HOUR, 0)));
					String minute = getTimeDuo(String.valueOf(data.getIntExtra(AlarmOptionsFragment.KEY_MINUTE, 0)));
					alarmTextView.setText(hour + ":" + minute);
					days = data.getBooleanArrayExtra(AlarmOptionsFragment.KEY_DAYS_ARRAY);
					String buf = getDateStr(days);
					daysTextView.setText(buf);
					// Choosing no weekday leaves an empty summary, which turns the switch off; any
					// chosen day turns it on, and nothing is stored until save.
					alarmSwitchButton.setChecked(buf.equals("") ? false : true);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Joins the names from R.array.array_days at each true index with ", ", so true at 0 and 2
	 * gives the first and third names; all false gives an empty string, and the names' order must
	 * follow the Monday-first indices AlarmReceiver uses.
	 */
	private String getDateStr(boolean[] days) {
		String result = "";
		String[] daysNames = getResources().getStringArray(R.array.array_days);
		for (int i = 0; i < days.length; i++) {
			if (days[i]) {
				if (result.equals(""))
					result += daysNames[i];
				else
					result += ", " + daysNames[i];
			}
		}
		return result;
	}

	/**
	 * Pads a one-digit value with a leading zero and returns a two-character string as it is.
	 */
	private String getTimeDuo(String hm) {
		return hm.length() == 2 ? hm : "0" + hm;
	}
}
