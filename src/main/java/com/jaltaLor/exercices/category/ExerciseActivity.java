/*
 * Shows one exercise of a category: a looping video in a surface sized to the screen, the exercise
 * name with its position out of the total, and the repeat, set and pause counts, each followed by
 * the word form that fits its number. All values come from the launching Intent's extras. A
 * background loader fetches the category's exercises from the database, and their thumbnails fill
 * a list. Tapping a thumbnail writes that exercise's extras into the same Intent and launches it
 * again. Tapping the video opens a full-screen player, and the info button opens InfoFragment. The
 * media player exists only between surfaceCreated and surfaceDestroyed.
 */
package com.jaltaLor.exercices.category;

import android.app.ActionBar;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jaltaLor.exercices.R;
import com.jaltaLor.exercices.data.DatabaseHelper;
import com.jaltaLor.exercices.data.SQLiteCursorLoader;
import com.jaltaLor.exercices.utils.CustomAbActivity;
import com.jaltaLor.exercices.video.VideoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

public class ExerciseActivity extends CustomAbActivity implements
        LoaderManager.LoaderCallbacks<Cursor>,
        SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener {

    /**
     * Intent extra keys read here and set by callers, by the thumbnail taps and for the
     * full-screen player; KEY_EXES_DESC_RES_ID holds the same string as InfoFragment's key of that
     * name.
     */
    public static final String KEY_EXERCISE_POSITION = "exercise_position",
            KEY_EXERCISES_COUNT = "exercises_count",
            KEY_CAT_NAME = "cat_name",
            KEY_CAT_ID = "cat_id",
            KEY_CAT_EXES_REPEAT = "repeat",
            KEY_CAT_EXES_SET = "set",
            KEY_CAT_EXES_PAUSE = "pause",
            KEY_EXES_NAME_RES_ID = "exes_name_res_id",
            KEY_EXES_DESC_RES_ID = "exes_name_desc_id",
            KEY_EXES_LINK = "exes_link";
    /**
     * Preference key for the level used by the loader; 0 is used when it was never stored.
     */
    private static final String KEY_SP_LEVEL_ITEM = "key_sp_level_item";
    /**
     * Sizing constants: 16 and 9 give the 16:9 ratio of video and thumbnails; the paddings are in
     * dp and are scaled by screen density; the *_DISP values are how many thumbnails span the
     * screen width; TOP_THUMBNAIL_WIDTH_MAX_LAND caps landscape video at that many landscape
     * thumbnail widths.
     */
    private static final int TOP_THUMBNAIL_WIDTH_MAX_LAND = 3,
            TOP_THUMBNAILS_WIDTH_SIZE = 16,
            THUMBNAILS_HEIGHT_SIZE = 9,
            TOP_THUMBNAIL_PADDINGS = 30,
            TOP_THUMBNAIL_PADDINGS_LAND = 20,
            THUMBNAILS_WIDTH_PORT_DISP = 3,
            THUMBNAILS_WIDTH_LAND_DISP = 6;
    private static final int LOADER_EXERCISE = 3;
    /**
     * The launching Intent, kept because the surface callback, the loader and the click listeners
     * read it later, and thumbnail taps edit it and launch it again.
     */
    private Intent intent;
    private TextView repeatCount, setCount, pauseCount, exerciseName,
            postRepeat, postSet, postPause;
    private ImageButton infoButton;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_exercise);

        intent = getIntent();

        ActionBar actionBar = getActionBar();
        // Relies on CustomAbActivity having set a custom action bar view that holds this title
        // TextView.
        TextView titleTextView = (TextView) actionBar.getCustomView().
                findViewById(R.id.text_view_action_bar_title);
        titleTextView.setText(intent.getStringExtra(KEY_CAT_NAME));

        // Look up the AdView as a resource and load a request.
        mAdView = (AdView) findViewById(R.id.adView);
        // The emulator and the two listed device ids receive test ads, not live ones.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("13A317D5FEB921EC813490F7260D269E")
                .addTestDevice("3C0AC77542CF86604B018B2AE5B2B903")
                .build();
        mAdView.loadAd(adRequest);

        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceHolder = surfaceView.getHolder();
        // With the callback registered, the player is built in surfaceCreated, once the surface
        // exists to be passed to setDisplay.
        surfaceHolder.addCallback(this);

        surfaceView.setLayoutParams(getVideoParams());
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fullscreen = new Intent(ExerciseActivity.this, VideoActivity.class);
                // The full-screen player gets the same link plus ".mp4" that surfaceCreated
                // resolves through getAssetPath.
                fullscreen.putExtra(KEY_EXES_LINK, intent.getStringExtra(KEY_EXES_LINK) + ".mp4");
                startActivity(fullscreen);
            }
        });

        exerciseName = (TextView) findViewById(R.id.text_view_exercise_name);
        // Position is 1-based, so the second of seven exercises reads "Name (2/7)".
        exerciseName.setText(getString(intent.getIntExtra(KEY_EXES_NAME_RES_ID, 0)) +
                " (" + intent.getIntExtra(KEY_EXERCISE_POSITION, 0) + "/" +
                intent.getIntExtra(KEY_EXERCISES_COUNT, 0) + ")");

        // Set exercise repeat
        repeatCount = (TextView) findViewById(R.id.text_view_exercise_repeat);
        // Each count goes through the TextView's text and is parsed again in getPost; for example,
        // a repeat of 3 picks the text_view_repeat_x2_x4 form.
        repeatCount.setText(String.valueOf(intent.getIntExtra(KEY_CAT_EXES_REPEAT, 0)));
        postRepeat = (TextView) findViewById(R.id.text_view_exercise_repeat_d);
        postRepeat.setText(getPost(repeatCount.getText().toString(),
                getString(R.string.text_view_repeat_1),
                getString(R.string.text_view_repeat_x2_x4),
                getString(R.string.text_view_repeat_x4_x10)));
        // Set exercise set
        setCount = (TextView) findViewById(R.id.text_view_exercise_set);
        setCount.setText(String.valueOf(intent.getIntExtra(KEY_CAT_EXES_SET, 0)));
        postSet = (TextView) findViewById(R.id.text_view_exercise_set_d);
        postSet.setText(getPost(setCount.getText().toString(),
                getString(R.string.text_view_set),
                getString(R.string.text_view_set_x2_x4),
                getString(R.string.text_view_set_x4_x10)));
        // Set exercise pause
        pauseCount = (TextView) findViewById(R.id.text_view_exercise_pause);
        pauseCount.setText(String.valueOf(intent.getIntExtra(KEY_CAT_EXES_PAUSE, 0)));
        postPause = (TextView) findViewById(R.id.text_view_exercise_pause_d);
        postPause.setText(getPost(pauseCount.getText().toString(),
                getString(R.string.text_view_pause_1),
                getString(R.string.text_view_pause_x2_x4),
                getString(R.string.text_view_pause_x5_x10)));

        infoButton = (ImageButton) findViewById(R.id.image_button_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counts go under InfoFragment's keys; the description id goes under this
                // class's key, which is the same string InfoFragment reads.
                InfoFragment fragment = new InfoFragment();
                Bundle args_info = new Bundle();
                args_info.putInt(InfoFragment.KEY_CAT_EXES_REPEAT,
                        intent.getIntExtra(KEY_CAT_EXES_REPEAT, 0));
                args_info.putInt(InfoFragment.KEY_CAT_EXES_SET,
                        intent.getIntExtra(KEY_CAT_EXES_SET, 0));
                args_info.putInt(InfoFragment.KEY_CAT_EXES_PAUSE,
                        intent.getIntExtra(KEY_CAT_EXES_PAUSE, 0));
                args_info.putInt(KEY_EXES_DESC_RES_ID,
                        intent.getIntExtra(KEY_EXES_DESC_RES_ID, 0));
                fragment.setArguments(args_info);
                fragment.show(getFragmentManager(), "InfoFragment");
            }
        });

        // restartLoader drops any earlier loader with this id and queries again, so every launch,
        // including one from a thumbnail tap, gets a fresh cursor.
        getLoaderManager().restartLoader(LOADER_EXERCISE, null, this);
    }

    /**
     * Each new surface gets a new player; its data source is the cached copy of the asset, because
     * setDataSource is given a file path and the asset inside "raw/" is not one; onPrepared,
     * registered before prepare, starts playback, and looping repeats the video until the surface
     * goes away; on IOException the player stays in the field, so surfaceDestroyed still releases
     * it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setDataSource(getAssetPath(this, intent.getStringExtra(KEY_EXES_LINK) + ".mp4"));
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Nothing to do here; the surface's layout size is set once, from getVideoParams in onCreate.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // surfaceCreated makes a new player each time, so this one is released with its surface.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Starts the video as soon as the player reports it is prepared.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    /**
     * Returns a path in the cache directory for the asset, copying "raw/<name>" from the assets
     * through one in-memory buffer sized by available() on first use; once a file of that name
     * exists it is returned as is, with no check against the asset. On failure the copy is
     * deleted, but the path is still returned.
     */
    public static String getAssetPath(Context context, String assetName) {
        File cacheFile = new File(context.getCacheDir() + "/" + assetName);
        if (!cacheFile.exists()) {
            try {
                InputStream inputStream = context.getAssets().open("raw/" + assetName);
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                FileOutputStream fos = new FileOutputStream(cacheFile);
                try {
                    fos.write(buffer);
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                // A partly written file would be reused by every later call.
                cacheFile.delete();
                Log.d("Sport", e.toString());
            }
        }
        return cacheFile.getPath();
    }

    /**
     * Only LOADER_EXERCISE is known; any other id gets null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case LOADER_EXERCISE:
                loader = new ExercisesCursorLoader(this, intent);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // On an empty cursor moveToFirst leaves it after the last row, so the test below hides the
        // list.
        cursor.moveToFirst();
        View listView = findViewById(R.id.horizontal_list_view);
        // The list view's class is taken at run time and its methods are called by reflection; if
        // one is not found or fails, the rest of the setup is skipped, because the exceptions are
        // caught and ignored.
        Class listViewClasses = listView.getClass();

        if (!(cursor.isAfterLast() || cursor.isBeforeFirst())) {
            // With CLEAR_TOP on the reused Intent, a thumbnail tap that launches this activity
            // replaces the current instance, so taps do not pile up screens on the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            try {
                try {
                    CursorAdapter adapter = new ExercisesCursorAdapter(this, cursor);
                    listViewClasses.getMethod("setAdapter", ListAdapter.class)
                            .invoke(listView, adapter);
                    // setSelection takes a 0-based row, while the extra is 1-based: exercise 2
                    // scrolls to row 1.
                    listViewClasses.getMethod("setSelection", int.class).invoke(listView,
                            intent.getIntExtra(KEY_EXERCISE_POSITION, 0) - 1);
                    int width, height;
                    // Portrait makes the list a full-width strip one thumbnail high; landscape
                    // makes it a full-height column one thumbnail wide.
                    if (getResources().getConfiguration().orientation ==
                            Configuration.ORIENTATION_PORTRAIT) {
                        width = ViewGroup.LayoutParams.MATCH_PARENT;
                        height = getThumbnailParams().height;
                    } else {
                        width = getThumbnailParams().width;
                        height = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                    listViewClasses.getMethod("setLayoutParams", ViewGroup.LayoutParams.class)
                            .invoke(listView, new LinearLayout.LayoutParams(width, height));
                    listViewClasses.getMethod("setSaveEnabled", boolean.class)
                            .invoke(listView, false);
                    listViewClasses.getMethod("setFastScrollEnabled", boolean.class)
                            .invoke(listView, false);
                } catch (NoSuchMethodException e) { }
            } catch (InvocationTargetException | IllegalAccessException e) { }
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Thumbnail size: screen width divided by the thumbnails per screen, height at 16:9 with
     * integer division; a 1080 px portrait width gives 1080/3 = 360 wide and 360*9/16 = 202 high.
     */
    private LinearLayout.LayoutParams getThumbnailParams() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        int width_p = displayMetrics.widthPixels;
        int height_p;

        int dis_size;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            dis_size = THUMBNAILS_WIDTH_PORT_DISP;
        } else {
            dis_size = THUMBNAILS_WIDTH_LAND_DISP;
        }

        width_p = width_p / dis_size;
        height_p = width_p * THUMBNAILS_HEIGHT_SIZE / TOP_THUMBNAILS_WIDTH_SIZE;

        return new LinearLayout.LayoutParams(width_p, height_p);
    }

    /**
     * Portrait: width is the screen width minus 30 dp, height 9/16 of it. Landscape: height is the
     * screen height minus 20 dp, width 16/9 of that, capped at three sixths of the screen width.
     * For 1920x1080 at density 3: height 1080-60 = 1020, width 1813, cap 1920/6*3 = 960, so the
     * result is 960x540.
     */
    private LinearLayout.LayoutParams getVideoParams() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        int width_p, height_p;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width_p = displayMetrics.widthPixels -
                    (int)(TOP_THUMBNAIL_PADDINGS * displayMetrics.density);
            height_p = width_p * THUMBNAILS_HEIGHT_SIZE / TOP_THUMBNAILS_WIDTH_SIZE;
        } else {
            height_p = displayMetrics.heightPixels -
                    (int)(TOP_THUMBNAIL_PADDINGS_LAND * displayMetrics.density);
            width_p = height_p * TOP_THUMBNAILS_WIDTH_SIZE / THUMBNAILS_HEIGHT_SIZE;
            int width_proposed = displayMetrics.widthPixels / THUMBNAILS_WIDTH_LAND_DISP *
                    TOP_THUMBNAIL_WIDTH_MAX_LAND;
            if (width_p > width_proposed) {
                width_p = width_proposed;
                height_p = width_p * THUMBNAILS_HEIGHT_SIZE / TOP_THUMBNAILS_WIDTH_SIZE;
            }
        }

        return new LinearLayout.LayoutParams(width_p, height_p);
    }

    /**
     * Resolves a string resource by its name; getIdentifier returns 0 when no resource matches.
     */
    private int getStringId(String stringName) {
        return getResources().getIdentifier(stringName, "string", getPackageName());
    }

    /**
     * Chooses among three word forms by the last digits: 1, 21, 31 (but not 11) take post1;
     * endings 2 to 4, except 12 to 14, take post2_4; everything else, including 0 and 11 to 14,
     * takes post5__xx. For 23: 23%10 = 3 and 23%100 = 23 > 14, so post2_4.
     */
    private String getPost(String number, String post1, String post2_4, String post5__xx) {
        int count_rep = Integer.valueOf(number);
        String result;
        if (count_rep % 10 == 1 && count_rep % 100 != 11) {
            result = post1;
        } else if (count_rep % 10 >= 2 && count_rep % 10 <= 4 &&
                (count_rep % 100 < 11 || count_rep % 100 > 14)) {
            result = post2_4;
        } else {
            result = post5__xx;
        }
        return result;
    }

    /**
     * Destroys the ad and releases any player still held in case surfaceDestroyed did not run
     * first.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();


        if (mAdView != null) {
            mAdView.destroy();
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * The ad is paused before super.onPause, mirroring onResume, which resumes it after
     * super.onResume.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Static nested loader, so it has no implicit reference to the activity; it keeps the Intent
     * only to read the category id.
     */
    private static class ExercisesCursorLoader extends SQLiteCursorLoader {
        private Intent intent;

        public ExercisesCursorLoader(Context context, Intent intent) {
            super(context);
            this.intent = intent;
        }

        @Override
        protected Cursor loadCursor() {
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(getContext());
            // Level comes from preferences; age and mf are fixed at 0 and passed as query filters
            // with the category id.
            int levelItem = sharedPreferences.getInt(KEY_SP_LEVEL_ITEM, 0);

            int mf = 0;
            int age = 0;

            int cat_id = intent.getIntExtra(KEY_CAT_ID, 0);
            DatabaseHelper dbHelper = new DatabaseHelper(getContext());
            // createDatabase runs before open; if open throws SQLException, the error is only
            // printed and the query is still issued.
            dbHelper.createDatabase();
            try {
                dbHelper.open();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            return dbHelper.queryExerciseBy(levelItem, age, mf, cat_id);
        }
    }

    /**
     * Inner class, because it uses the activity's Intent, resources, getStringId and
     * getThumbnailParams.
     */
    private class ExercisesCursorAdapter extends CursorAdapter {
        /**
         * Holds the two stacked images of a cell so bindView can reach them without searching the
         * FrameLayout.
         */
        private class ViewHolder {
            public ImageView imageView;
            public ImageView mirror;
        }

        public ExercisesCursorAdapter(Context context, Cursor c) {
            super(context, c, 0);
        }

        /**
         * Each cell is a thumbnail-sized FrameLayout: the exercise image underneath, first showing
         * video_play, and an overlay image on top that bindView sets.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            FrameLayout frameLayout = new FrameLayout(ExerciseActivity.this);
            frameLayout.setLayoutParams(getThumbnailParams());
            ViewHolder viewHolder = new ViewHolder();

            ImageView imageView = new ImageView(ExerciseActivity.this);
            imageView.setLayoutParams(getThumbnailParams());
            imageView.setImageResource(R.drawable.video_play);
            frameLayout.addView(imageView);
            viewHolder.imageView= imageView;

            ImageView mirror = new ImageView(ExerciseActivity.this);
            mirror.setLayoutParams(getThumbnailParams());
            frameLayout.addView(mirror);
            viewHolder.mirror = mirror;

            frameLayout.setTag(viewHolder);
            return frameLayout;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            cursor.getInt(cursor.getColumnIndex("_id"));
            final int exesNameResId = getStringId(
                    cursor.getString(cursor.getColumnIndex("name_res_id")));
            final int exesDescResId = getStringId(
                    cursor.getString(cursor.getColumnIndex("desc_res_id")));
            final String link = cursor.getString(cursor.getColumnIndex("link"));
            // 1-based to match KEY_EXERCISE_POSITION; the exercise now shown gets the white
            // overlay, the others the dark one.
            final int pos = cursor.getPosition() + 1;

            ViewHolder viewHolder = (ViewHolder)view.getTag();

            if (intent.getIntExtra(KEY_EXERCISE_POSITION, -1) == pos) {
                viewHolder.mirror.setImageResource(R.drawable.video_play_white);
            } else {
                viewHolder.mirror.setImageResource(R.drawable.video_play_dark);
            }

            // The link string names both the drawable for the thumbnail and the asset for the
            // video.
            viewHolder.imageView.setImageResource(getResources()
                    .getIdentifier(link, "drawable", getPackageName()));

            // Copies this row's position, name, description and link into the shared Intent, then
            // starts it; the category and the repeat, set and pause counts stay as they were.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.putExtra(KEY_EXERCISE_POSITION, pos);
                    intent.putExtra(KEY_EXES_NAME_RES_ID, exesNameResId);
                    intent.putExtra(KEY_EXES_DESC_RES_ID, exesDescResId);
                    intent.putExtra(KEY_EXES_LINK, link);
                    startActivity(intent);
                }
            });
        }
    }
}
