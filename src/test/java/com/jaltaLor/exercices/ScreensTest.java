/*
 * Walks three screens reached from the main menu: recommendations, level choice and sharing. Each
 * test takes the intent from a menu tap, starts the target activity with it and checks toasts,
 * stored preferences, result codes and finishing; the level test then restarts the menu to see the
 * saved level reach an exercise.
 */
package com.jaltaLor.exercices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltaLor.exercices.category.ExerciseActivity;
import com.jaltaLor.exercices.level.LevelActivity;
import com.jaltaLor.exercices.recomendation.RecommendActivity;
import com.jaltaLor.exercices.recomendation.ShareActivity;
import com.jaltaLor.exercices.utils.MyApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {

    @Test
    public void recommendationsToastLinksAndCloseWithTheAnswer() {
        Intent intent = tapMenu(R.id.relative_layout_rec);
        RecommendActivity activity = start(RecommendActivity.class, intent);
        // Each reference link only shows a toast; no started activity is checked for.
        activity.findViewById(R.id.text_view_ref_one).performClick();
        assertEquals("Ссылка 1 открывается", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.text_view_ref_two).performClick();
        assertEquals("Ссылка 2 открывается", ShadowToast.getTextOfLatestToast());
        // Agree and back are told apart by the result code the caller receives.
        activity.findViewById(R.id.button_i_agree).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // A second instance from the same intent, since the first one is already finishing.
        RecommendActivity back = start(RecommendActivity.class, intent);
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }

    @Test
    public void chosenLevelIsSavedAndReachesMenuAndExercise() {
        LevelActivity level = start(LevelActivity.class, tapMenu(R.id.relative_layout_level));
        // LevelActivity sets the ListView as its content view, so it is the first child of
        // android.R.id.content.
        ListView list = (ListView) ((ViewGroup) level.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Любитель", list.getAdapter().getItem(1));
        // Position 1 is the second of the three levels; the view argument may be null because the
        // listener uses only the position.
        list.performItemClick(null, 1, 1);
        assertTrue(level.isFinishing());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(level).getInt("key_sp_level_item", 0));
        assertFalse(((MyApplication) level.getApplication()).isSliderActual());

        // LevelActivity finishing does not bring the menu back here, so the lifecycle is driven by
        // hand to let the menu rebuild from the new level.
        menu.pause().stop().restart().start().resume();
        idle();
        // At level 1 the first exercise of the first category reads 15 repeats, 3 sets and a 45
        // second pause from the database.
        ExerciseActivity exercise = start(ExerciseActivity.class, tapCategory(0));
        assertEquals("15", ((TextView) exercise.findViewById(R.id.text_view_exercise_repeat)).getText());
        assertEquals("3", ((TextView) exercise.findViewById(R.id.text_view_exercise_set)).getText());
        assertEquals("45", ((TextView) exercise.findViewById(R.id.text_view_exercise_pause)).getText());
    }

    @Test
    public void shareOpensChooserWithStoreLinkAndRemembersIt() {
        Intent intent = tapMenu(R.id.relative_layout_share);
        ShareActivity activity = start(ShareActivity.class, intent);
        // Continue wraps a plain-text ACTION_SEND in a chooser, records the share in preferences
        // and returns RESULT_OK.
        activity.findViewById(R.id.button_continue).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is the text_share string followed directly by the store address for the
        // app's package, with nothing between them.
        assertEquals(activity.getString(R.string.text_share)
                        + "https://play.google.com/store/apps/details?id=com.jaltaLor.exercices",
                send.getStringExtra(Intent.EXTRA_TEXT));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(sp.getBoolean("key_sp_is_shared", false));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Not now finishes with RESULT_OK as well, so the caller cannot tell the two buttons apart
        // by result code.
        ShareActivity notNow = start(ShareActivity.class, intent);
        notNow.findViewById(R.id.button_not_now).performClick();
        assertTrue(notNow.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(notNow).getResultCode());
    }
}
