/*
 * Builds a VideoView for the file named by the KEY_EXES_LINK argument, resolved through
 * ExerciseActivity.getAssetPath, and starts it at once, switching looping on when the player is
 * ready.
 */
package com.jaltaLor.exercices.video;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.jaltaLor.exercices.category.ExerciseActivity;

/**
 * Plays the asset "raw/<link>" full screen, looping.
 */
public class VideoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VideoView videoView = new VideoView(getActivity());
        // The arguments must carry the link, with its file extension; without arguments this line
        // throws NullPointerException.
        videoView.setVideoPath(ExerciseActivity.getAssetPath(getActivity(),
                getArguments().getString(VideoActivity.KEY_EXES_LINK)));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set here because the MediaPlayer is only handed out once preparation
                // completes.
                mp.setLooping(true);
            }
        });
        videoView.start();
        return videoView;
    }
}
