/*
 * Checks the main menu that SliderFragment builds: one line per category read from the database at
 * the stored level, intents carrying the tapped category's first exercise, and each menu entry
 * opening its screen. The last test bypasses the database by feeding hand-made cursors to the
 * private refreshUI method through reflection.
 */
package com.jaltaLor.exercices.catalog;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.MatrixCursor;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.jaltaLor.exercices.AppTest;
import com.jaltaLor.exercices.R;
import com.jaltaLor.exercices.category.ExerciseActivity;
import com.jaltaLor.exercices.level.LevelActivity;
import com.jaltaLor.exercices.options.OptionsActivity;
import com.jaltaLor.exercices.recomendation.RecommendActivity;
import com.jaltaLor.exercices.recomendation.ShareActivity;
import com.jaltaLor.exercices.utils.MyApplication;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuTest extends AppTest {

    /**
     * Reads every child of the category container as a TextView label, in display order.
     */
    private List<String> lines() {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < menuLines().getChildCount(); i++) {
            result.add(((TextView) menuLines().getChildAt(i)).getText().toString());
        }
        return result;
    }

    @Test
    public void menuShowsTheSavedLevelsCategoriesAndOpensThem() {
        assertEquals(Arrays.asList("Ноги", "Пресс", "Руки"), lines());
        Intent intent = tapCategory(1);
        assertEquals(ExerciseActivity.class.getName(), intent.getComponent().getClassName());
        // The extras carry the category label and id plus the first exercise's resources, link and
        // counts; exercise_position is 1 here for the first of exercises_count exercises.
        assertEquals("Пресс", intent.getStringExtra("cat_name"));
        assertEquals(2, intent.getIntExtra("cat_id", 0));
        assertEquals(R.string.exes_crunch, intent.getIntExtra("exes_name_res_id", 0));
        assertEquals(R.string.desc_crunch, intent.getIntExtra("exes_name_desc_id", 0));
        assertEquals("crunch", intent.getStringExtra("exes_link"));
        assertEquals(1, intent.getIntExtra("exercise_position", 0));
        assertEquals(2, intent.getIntExtra("exercises_count", 0));
        assertEquals(12, intent.getIntExtra("repeat", 0));

        // Writing the level straight to preferences and clearing the application flag repeats what
        // LevelActivity does on a tap.
        PreferenceManager.getDefaultSharedPreferences(menu.get()).edit()
                .putInt("key_sp_level_item", 2).commit();
        ((MyApplication) menu.get().getApplication()).setIsSliderActual(false);
        // The restart reloads the menu; the category names stay the same and only the exercise
        // counts change with the level.
        menu.pause().stop().restart().start().resume();
        idle();
        assertEquals(Arrays.asList("Ноги", "Пресс", "Руки"), lines());
        intent = tapCategory(1);
        assertEquals(25, intent.getIntExtra("repeat", 0));
        assertEquals(4, intent.getIntExtra("set", 0));
        assertEquals(30, intent.getIntExtra("pause", 0));
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        assertEquals(RecommendActivity.class.getName(),
                tapMenu(R.id.relative_layout_rec).getComponent().getClassName());
        assertEquals(LevelActivity.class.getName(),
                tapMenu(R.id.relative_layout_level).getComponent().getClassName());
        assertEquals(OptionsActivity.class.getName(),
                tapMenu(R.id.relative_layout_opt).getComponent().getClassName());
        assertEquals(ShareActivity.class.getName(),
                tapMenu(R.id.relative_layout_share).getComponent().getClassName());
    }

    @Test
    public void rowsAreGroupedIntoOneLinePerCategory() throws Exception {
        String[] columns = {"cat_id", "cat_name_res_id", "name_res_id", "desc_res_id", "link",
                "repeat", "sets", "pause"};
        MatrixCursor rows = new MatrixCursor(columns);
        // The res_id columns hold resource entry names, which refreshUI resolves to the labels
        // checked below; the cursor has no _id column, so refreshUI does not need one.
        rows.addRow(new Object[]{1, "cat_legs", "exes_squat", "desc_squat", "squat", 10, 2, 60});
        rows.addRow(new Object[]{1, "cat_legs", "exes_lunge", "desc_lunge", "lunge", 10, 2, 60});
        rows.addRow(new Object[]{2, "cat_abs", "exes_crunch", "desc_crunch", "crunch", 12, 2, 45});
        // Three rows in two categories: the two cat_id 1 rows merge into one line with an exercise
        // count of 2, and the cat_id 2 row gets a line of its own with a count of 1.
        refreshUI(rows);
        assertEquals(Arrays.asList("Ноги", "Пресс"), lines());
        assertEquals(2, tapCategory(0).getIntExtra("exercises_count", 0));
        Intent second = tapCategory(1);
        assertEquals(1, second.getIntExtra("exercises_count", 0));
        assertEquals("crunch", second.getStringExtra("exes_link"));

        // An empty cursor leaves no lines, so lines from the previous call are not kept.
        refreshUI(new MatrixCursor(columns));
        assertEquals(0, menuLines().getChildCount());
    }

    private void refreshUI(MatrixCursor cursor) throws Exception {
        // refreshUI is private; it is called on the fragment that the host activity placed in
        // frame_container.
        Method refresh = SliderFragment.class.getDeclaredMethod("refreshUI", android.database.Cursor.class);
        refresh.setAccessible(true);
        refresh.invoke(menu.get().getFragmentManager().findFragmentById(R.id.frame_container), cursor);
    }
}
