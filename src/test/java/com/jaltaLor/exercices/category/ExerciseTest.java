/*
 * Checks the exercise screen opened for the abs category: the counted title and plural units, the
 * info dialog, the thumbnail strip that restarts the screen on another exercise, video playback on
 * the inline surface and full screen, and the plural picker. Tests drive the activity through
 * Robolectric shadows and reach private members, the mediaPlayer field and the getPost method, by
 * reflection.
 */
package com.jaltaLor.exercices.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jaltaLor.exercices.AppTest;
import com.jaltaLor.exercices.R;
import com.jaltaLor.exercices.video.VideoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ExerciseTest extends AppTest {

    /** The abs category (crunch, leg_raise) opened from the menu. */
    private ExerciseActivity openAbs() {
        // Starts ExerciseActivity from the intent that the second menu line sends; every test in
        // this class begins here.
        return start(ExerciseActivity.class, tapCategory(1));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryOpensWithItsCounts() {
        ExerciseActivity activity = openAbs();
        // The category label from the menu intent ends up in the custom action bar's title view.
        assertEquals("Пресс", text(activity.getActionBar().getCustomView(), R.id.text_view_action_bar_title));
        View root = activity.getWindow().getDecorView();
        // The name is followed by the 1-based position and the category's exercise count; each
        // count is checked together with the unit word placed after it, whose form depends on the
        // count.
        assertEquals("Скручивания (1/2)", text(root, R.id.text_view_exercise_name));
        assertEquals("12 повторов", text(root, R.id.text_view_exercise_repeat) + " "
                + text(root, R.id.text_view_exercise_repeat_d));
        assertEquals("2 подхода", text(root, R.id.text_view_exercise_set) + " "
                + text(root, R.id.text_view_exercise_set_d));
        assertEquals("45 секунд отдыха", text(root, R.id.text_view_exercise_pause) + " "
                + text(root, R.id.text_view_exercise_pause_d));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void infoShowsTheLongTextsAndClosesOnTap() {
        ExerciseActivity activity = openAbs();
        // The info button adds a DialogFragment tagged InfoFragment; idle lets the fragment
        // transaction run before the lookup.
        activity.findViewById(R.id.image_button_info).performClick();
        idle();
        DialogFragment info = (DialogFragment) activity.getFragmentManager().findFragmentByTag("InfoFragment");
        View root = info.getDialog().findViewById(R.id.linear_layout_full);
        assertEquals("Повторений в подходе: 12", text(root, R.id.text_view_exercise_repeat));
        assertEquals("Количество подходов: 2", text(root, R.id.text_view_exercise_set));
        assertEquals("Отдых между подходами: 45 секунд", text(root, R.id.text_view_exercise_pause));
        assertEquals(activity.getString(R.string.desc_crunch), text(root, R.id.text_view_exercise_desc));
        // A tap on the dialog's root layout dismisses it, so the tag lookup then returns null.
        root.performClick();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("InfoFragment"));
    }

    @Test
    public void thumbnailTapRestartsOnThatExercise() {
        ExerciseActivity activity = openAbs();
        ListView list = activity.findViewById(R.id.horizontal_list_view);
        assertEquals(2, list.getAdapter().getCount());
        // Views are built straight from the adapter; layer 0 is the exercise picture and layer 1
        // the play icon, white on the current exercise and dark on the others.
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals(R.drawable.crunch, drawable(first, 0));
        assertEquals(R.drawable.video_play_white, drawable(first, 1));
        assertEquals(R.drawable.leg_raise, drawable(second, 0));
        assertEquals(R.drawable.video_play_dark, drawable(second, 1));

        second.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // CLEAR_TOP is masked out because other flags may be set as well; with it, the new
        // instance replaces the current screen instead of piling up above it on the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ExerciseActivity next = start(ExerciseActivity.class, intent);
        assertEquals("Подъём ног (2/2)", text(next.getWindow().getDecorView(), R.id.text_view_exercise_name));
        assertEquals("leg_raise", intent.getStringExtra(ExerciseActivity.KEY_EXES_LINK));
    }

    private static int drawable(View thumbnail, int layer) {
        ImageView image = (ImageView) ((FrameLayout) thumbnail).getChildAt(layer);
        // getCreatedFromResId tells which drawable resource the ImageView was given.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void createdSurfacePlaysTheCachedAssetLooping() throws Exception {
        ExerciseActivity activity = openAbs();
        File cached = new File(activity.getCacheDir(), "crunch.mp4");
        // The shadow player can only prepare a data source it has media info for: 1000 ms long,
        // prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        SurfaceView surface = activity.findViewById(R.id.surface_view);
        // Robolectric does not create a real surface, so every registered callback is called by
        // hand.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        idle();
        // The asset is copied into the cache before playback; equal sizes show the whole file was
        // written.
        assertEquals(activity.getAssets().open("raw/crunch.mp4").available(), cached.length());
        Field field = ExerciseActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        // mediaPlayer is private and is read by reflection to get the player the activity built.
        MediaPlayer player = (MediaPlayer) field.get(activity);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        // Back from the fullscreen video: the surface is recreated and the old player released.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
            callback.surfaceCreated(surface.getHolder());
        }
        idle();
        // END means the first player was released; the field now holds a new player that is
        // playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(((MediaPlayer) field.get(activity)).isPlaying());
    }

    @Test
    public void videoTapPlaysItFullScreenLooping() {
        ExerciseActivity activity = openAbs();
        activity.findViewById(R.id.surface_view).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        // The link passed on includes the .mp4 extension, unlike the exes_link extra of the
        // exercise intent.
        assertEquals("crunch.mp4", intent.getStringExtra(VideoActivity.KEY_EXES_LINK));

        VideoActivity video = start(VideoActivity.class, intent);
        VideoView view = (VideoView) ((ViewGroup) video.findViewById(R.id.frame_container)).getChildAt(0);
        // The resolved path is the cached copy in the cache directory, and that copy is not empty.
        File played = new File(shadowOf(view).getVideoPath());
        assertEquals(new File(video.getCacheDir(), "crunch.mp4"), played);
        assertTrue(played.length() > 0);
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        MediaPlayer player = new MediaPlayer();
        // Calling the prepared listener with any MediaPlayer shows that it turns looping on.
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());
    }

    @Test
    public void getPostPicksTheRussianPluralForm() throws Exception {
        ExerciseActivity activity = openAbs();
        Method getPost = ExerciseActivity.class.getDeclaredMethod("getPost",
                String.class, String.class, String.class, String.class);
        getPost.setAccessible(true);
        // Pairs of count and expected form: counts ending in 1 except 11 take the first form,
        // counts ending in 2 to 4 except 12 to 14 take the second, and the rest, 0 included, take
        // the third, so 21 gives a and 22 gives b.
        String[][] cases = {{"1", "a"}, {"2", "b"}, {"4", "b"}, {"5", "c"}, {"11", "c"},
                {"12", "c"}, {"14", "c"}, {"21", "a"}, {"22", "b"}, {"0", "c"}};
        for (String[] c : cases) {
            // The count is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], getPost.invoke(activity, c[0], "a", "b", "c"));
        }
    }
}
