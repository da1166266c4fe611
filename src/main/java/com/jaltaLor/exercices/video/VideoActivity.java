/*
 * Plays video by hosting a single VideoFragment. The fragment receives the video link forwarded
 * from the launching intent's extra under KEY_EXES_LINK.
 */
package com.jaltaLor.exercices.video;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.jaltaLor.exercices.R;

/**
 * Активити для отображения экрана воспроизведения видео
 */

public class VideoActivity extends Activity {
    /**
     * The same key reads the intent extra and stores the fragment argument, so launchers and
     * VideoFragment must use this constant.
     */
    public static final String KEY_EXES_LINK = "exes_link";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        // добавляем один единственный фрагмент, передав в аргументы полученную ссылку на видео
        FragmentManager fm = getFragmentManager();
        // Skipped after recreation, because the restored fragment keeps the arguments it was
        // given.
        if((fm.findFragmentById(R.id.frame_container)) == null) {
            Fragment f = new VideoFragment();
            Bundle args = new Bundle();
            // If the intent has no such extra, null is stored and passed on to the fragment.
            args.putString(KEY_EXES_LINK, getIntent().getStringExtra(KEY_EXES_LINK));
            f.setArguments(args);
            fm.beginTransaction()
                    .add(R.id.frame_container, f)
                    .commit();
        }
    }
}
