/*
 * Shows the level names from a string array in a list built in code; a tap stores the tapped
 * position in the default shared preferences, clears the application's slider flag and closes the
 * screen. The main menu and the exercise screens read the stored value afterwards, as the tests
 * show.
 */
package com.jaltaLor.exercices.level;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jaltaLor.exercices.R;
import com.jaltaLor.exercices.utils.CustomAbActivity;
import com.jaltaLor.exercices.utils.MyApplication;

/**
 * Lists the training levels; the chosen index is saved as the level the exercise queries use,
 * and the main menu is marked for rebuilding.
 */
public class LevelActivity extends CustomAbActivity {

    private static final String KEY_SP_LEVEL_ITEM = "key_sp_level_item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.array_levels)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // commit writes synchronously, so the new position is stored before finish hands
                // control back to the menu.
                PreferenceManager.getDefaultSharedPreferences(LevelActivity.this).edit()
                        .putInt(KEY_SP_LEVEL_ITEM, position)
                        .commit();
                ((MyApplication) getApplication()).setIsSliderActual(false);
                finish();
            }
        });
        setContentView(listView);
    }
}
