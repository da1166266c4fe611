/*
 * Offers sharing of the app. The share button builds a message from a string resource plus a store
 * link with this app's package name, and sends it as plain text through the system chooser. It
 * then records in default shared preferences that sharing happened, while the other button just
 * navigates back. The host result is set to OK as soon as the view is created, so either exit
 * reports OK.
 */
package com.jaltaLor.exercices.recomendation;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jaltaLor.exercices.R;

public class ShareFragment extends Fragment {

    private Button shareButton, notNowButton;
    /**
     * Preference key that is set to true after the share chooser is launched; nothing here reads
     * it or sets it back to false.
     */
    private static final String KEY_SP_IS_SHARED = "key_sp_is_shared";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_share, container, false);

        getActivity().setResult(Activity.RESULT_OK);

        shareButton = (Button) v.findViewById(R.id.button_continue);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String share_text = getString(R.string.text_share);
                // The link is appended with no separator, so any space or line break before it
                // must come from the resource text.
                share_text = share_text + "https://play.google.com/store/apps/details?id="
                        + getActivity().getApplicationInfo().packageName;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, share_text);
                startActivity(Intent.createChooser(intent, "Share using"));
                // Written right after the chooser starts, so it is stored even if the user then
                // closes the chooser; commit writes synchronously on the calling thread.
                PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .edit()
                        .putBoolean(KEY_SP_IS_SHARED, true)
                        .commit();
            }
        });

        notNowButton = (Button) v.findViewById(R.id.button_not_now);
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return v;
    }
}
