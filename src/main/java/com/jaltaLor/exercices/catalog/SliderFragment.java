/*
 * Builds a side menu in which four fixed rows open the recommendation, level, options and share
 * screens, and a container below lists one row per exercise category read from the database. The
 * category cursor is kept on the application object with an "is actual" flag. onCreateView reuses
 * a cached cursor, or restarts the loader if that cursor is closed, while onStart reloads whenever
 * the flag is false. The loader reads the saved level from default shared preferences and queries
 * the database helper. refreshUI turns the cursor into rows, each of which starts ExerciseActivity
 * at the first exercise of its category.
 */
package com.jaltaLor.exercices.catalog;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltaLor.exercices.R;
import com.jaltaLor.exercices.category.ExerciseActivity;
import com.jaltaLor.exercices.data.DatabaseHelper;
import com.jaltaLor.exercices.data.SQLiteCursorLoader;
import com.jaltaLor.exercices.level.LevelActivity;
import com.jaltaLor.exercices.options.OptionsActivity;
import com.jaltaLor.exercices.recomendation.RecommendActivity;
import com.jaltaLor.exercices.recomendation.ShareActivity;
import com.jaltaLor.exercices.utils.MyApplication;

import java.sql.SQLException;

public class SliderFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Preference key holding the selected level id; the loader falls back to 0 when nothing is
     * stored.
     */
    private static final String KEY_SP_LEVEL_ITEM = "key_sp_level_item";
    /**
     * The only loader id onCreateLoader knows; any other id yields a null loader.
     */
    private static final int LOADER_CATEGORY = 1;

    private TextView loadingTextView;
    private LinearLayout containerL;
    private RelativeLayout recLayout, levelLayout, optLayout, shareLayout;
    /**
     * Application object that holds the cursor and flag across fragment instances, so a recreated
     * view can skip the query.
     */
    private MyApplication app;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // The cast throws ClassCastException unless the manifest's application class is
        // MyApplication.
        app = (MyApplication) getActivity().getApplication ();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate (R.layout.fragment_slider, container, false);

        recLayout = (RelativeLayout) v.findViewById (R.id.relative_layout_rec);
        recLayout.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                final Intent intent = new Intent (getActivity (), RecommendActivity.class);
                startActivity (intent);
            }
        });

        levelLayout = (RelativeLayout) v.findViewById (R.id.relative_layout_level);
        levelLayout.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                final Intent intent = new Intent (getActivity (), LevelActivity.class);
                startActivity (intent);
            }
        });

        optLayout = (RelativeLayout) v.findViewById (R.id.relative_layout_opt);
        optLayout.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                final Intent intent = new Intent (getActivity (), OptionsActivity.class);
                startActivity (intent);
            }
        });

        shareLayout = (RelativeLayout) v.findViewById (R.id.relative_layout_share);
        shareLayout.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                final Intent intent = new Intent (getActivity (), ShareActivity.class);
                startActivity (intent);
            }
        });

        containerL = (LinearLayout) v.findViewById (R.id.linear_layout_ex_container);

        // Reuse happens only when the list is marked current and a cursor is cached; a "loading"
        // line is shown first and is replaced by refreshUI.
        if (app.isSliderActual () && app.getSliderCursor () != null) {
            containerL.removeAllViews ();
            loadingTextView = (TextView) LayoutInflater.from (getActivity ()).inflate (R.layout
                    .menu_line_category, null, false);
            loadingTextView.setText (getString (R.string.loading));
            containerL.addView (loadingTextView);
            // A closed cursor can no longer be read, so the query runs again and onLoadFinished
            // redraws the list.
            if (app.getSliderCursor ().isClosed ()) {
                getLoaderManager ().restartLoader (LOADER_CATEGORY, null, this);
            } else {
                refreshUI (app.getSliderCursor ());
            }
        }

        return v;
    }

    @Override
    public void onStart () {
        super.onStart ();

        // onStart runs after onCreateView, so whenever the flag is false (for example before any
        // list has been built) this placeholder and reload take over from the cached path.
        if (!app.isSliderActual ()) {

            containerL.removeAllViews ();
            loadingTextView = (TextView) LayoutInflater.from (getActivity ()).inflate (R.layout
                    .menu_line_category, null, false);
            loadingTextView.setText (getString (R.string.loading));
            containerL.addView (loadingTextView);
            getLoaderManager ().restartLoader (LOADER_CATEGORY, null, this);
        }
    }

    @Override
    public Loader onCreateLoader (int id, Bundle args) {
        Loader cl = null;
        switch (id) {
            case LOADER_CATEGORY:
                cl = new ExercisesCursorLoader (getActivity ());
                break;
        }
        return cl;
    }

    @Override
    public void onLoadFinished (Loader<Cursor> loader, Cursor cursor) {
        // The cursor is cached before drawing, so the next onCreateView can show the same rows
        // without querying.
        app.setSliderCursor (cursor);
        refreshUI (cursor);
    }

    @Override
    public void onLoaderReset (Loader loader) {
    }

    // One menu line per category; rows are grouped by cat_id, the first row of each group
    // supplies the exercise that is opened first.
    private void refreshUI (Cursor cursor) {
        // Rows sharing a cat_id must be adjacent, because a group ends as soon as cat_id changes.
        // Example with cat_ids 1,1,2: row 1 differs from the initial -1 but count is 0, so it only
        // records the first exercise; row 2 raises count to 2; row 3 differs, so category 1 is
        // emitted with count 2. After the loop, category 2 is emitted with count 1.
        containerL.removeAllViews ();
        cursor.moveToFirst ();
        // -1 makes the first row always start a group; this assumes -1 is never a real cat_id.
        int categoryId = -1;
        int count = 0;
        int firstExesNameResId = 0, firstExesDescResId = 0, firstRepeat = 0,
                firstSet = 0, firstPause = 0;
        String firstLink = null;
        while (!cursor.isAfterLast ()) {
            int id = cursor.getInt (cursor.getColumnIndex ("cat_id"));
            if (categoryId != id) {
                if (count != 0) {
                    // Steps back one row because the category name and id come from the last row
                    // of the group just finished. The matching moveToNext below returns to the
                    // current row before its fields are read.
                    cursor.moveToPrevious ();
                    final String lastCatName = getString (getStringId (cursor.getString (cursor.getColumnIndex ("cat_name_res_id"))));
                    final int lastCatId = cursor.getInt (cursor.getColumnIndex ("cat_id"));
                    // Final copies are needed because the listener captures them, while the loop
                    // variables keep changing for later groups.
                    final int finalCount = count;
                    final int finalFirstExesNameResId = firstExesNameResId,
                            finalFirstExesDescResId = firstExesDescResId,
                            finalFirstRepeat = firstRepeat,
                            finalFirstSet = firstSet,
                            finalFirstPause = firstPause;
                    final String finalFirstLink = firstLink;

                    TextView textView = (TextView) LayoutInflater.from (getActivity ()).inflate
                            (R.layout.menu_line_category, null, false);
                    textView.setText (lastCatName);
                    textView.setOnClickListener (new View.OnClickListener () {
                        @Override
                        public void onClick (View view) {
                            final Intent intent = new Intent (getActivity (), ExerciseActivity.class);
                            intent.putExtra ("cat_name", lastCatName);
                            intent.putExtra ("cat_id", lastCatId);
                            intent.putExtra ("exes_name_res_id", finalFirstExesNameResId);
                            intent.putExtra ("exes_name_desc_id", finalFirstExesDescResId);
                            intent.putExtra ("exes_link", finalFirstLink);
                            intent.putExtra ("repeat", finalFirstRepeat);
                            intent.putExtra ("set", finalFirstSet);
                            intent.putExtra ("pause", finalFirstPause);
                            // Always 1, since the extras describe the group's first exercise, and
                            // exercises_count tells the next screen how many follow.
                            intent.putExtra ("exercise_position", 1);
                            intent.putExtra ("exercises_count", finalCount);
                            startActivity (intent);
                        }
                    });
                    containerL.addView (textView);
                    // Reset here; the count++ below then counts the current row as the first of
                    // the new group.
                    count = 0;
                    cursor.moveToNext ();
                }
                firstExesNameResId = getStringId (cursor.getString (cursor.getColumnIndex ("name_res_id")));
                firstExesDescResId = getStringId (cursor.getString (cursor.getColumnIndex ("desc_res_id")));
                firstLink = cursor.getString (cursor.getColumnIndex ("link"));
                firstPause = cursor.getInt (cursor.getColumnIndex ("pause"));
                firstRepeat = cursor.getInt (cursor.getColumnIndex ("repeat"));
                firstSet = cursor.getInt (cursor.getColumnIndex ("sets"));
            }
            count++;
            categoryId = id;
            cursor.moveToNext ();
        }
        // After the loop the cursor is past the end, so stepping back lands on the last row to
        // emit the final group. On an empty cursor the step back lands before the first row, and
        // the check skips the row.
        cursor.moveToPrevious ();
        if (!cursor.isBeforeFirst () && !cursor.isAfterLast ()) {
            final String lastCatName = getString (getStringId (cursor.getString (cursor.getColumnIndex ("cat_name_res_id"))));
            final int lastCatId = cursor.getInt (cursor.getColumnIndex ("cat_id"));
            final int finalCount = count;
            final int finalFirstExesNameResId = firstExesNameResId,
                    finalFirstExesDescResId = firstExesDescResId,
                    finalFirstRepeat = firstRepeat,
                    finalFirstSet = firstSet,
                    finalFirstPause = firstPause;
            final String finalFirstLink = firstLink;

            TextView textView = (TextView) LayoutInflater.from (getActivity ()).inflate
                    (R.layout.menu_line_category, null, false);
            textView.setText (lastCatName);
            textView.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View view) {
                    final Intent intent = new Intent (getActivity (), ExerciseActivity.class);
                    intent.putExtra ("cat_name", lastCatName);
                    intent.putExtra ("cat_id", lastCatId);
                    intent.putExtra ("exes_name_res_id", finalFirstExesNameResId);
                    intent.putExtra ("exes_name_desc_id", finalFirstExesDescResId);
                    intent.putExtra ("exes_link", finalFirstLink);
                    intent.putExtra ("repeat", finalFirstRepeat);
                    intent.putExtra ("set", finalFirstSet);
                    intent.putExtra ("pause", finalFirstPause);
                    intent.putExtra ("exercise_position", 1);
                    intent.putExtra ("exercises_count", finalCount);
                    startActivity (intent);
                }
            });
            containerL.addView (textView);
        }
        // Marks the list current so onStart does not reload on the next start.
        app.setIsSliderActual (true);
    }

    /**
     * Turns a resource name stored in the database into a string resource id in this package;
     * getIdentifier returns 0 when no such name exists.
     */
    private int getStringId (String name) {
        return getResources ().getIdentifier (name, "string", getActivity ()
                .getPackageName ());
    }

    /**
     * Static so the loader keeps no reference to the fragment, which can be recreated while
     * loading runs.
     */
    private static class ExercisesCursorLoader extends SQLiteCursorLoader {

        public ExercisesCursorLoader (Context context) {
            super (context);
        }

        @Override
        protected Cursor loadCursor () {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences (getContext ());
            // The same key and default as KEY_SP_LEVEL_ITEM above, so the query follows whatever
            // level is stored.
            int levelId = preferences.getInt (KEY_SP_LEVEL_ITEM, 0);
            DatabaseHelper dbHelper;
            // Age and the mf value stay 0 here and are passed to the query unchanged.
            int age = 0, mf = 0;

            dbHelper = new DatabaseHelper (getContext ());

            // createDatabase is called before open, and the shown code keeps that order on every
            // load.
            dbHelper.createDatabase ();

            // A failed open is only printed; execution still goes on to the query.
            try {
                dbHelper.open ();
            } catch (SQLException sqle) {
                sqle.printStackTrace ();
            }

            // The returned cursor reaches onLoadFinished, which caches it on the application and
            // builds the rows.
            return dbHelper.queryExerciseBy (levelId, age, mf);
        }
    }
}
